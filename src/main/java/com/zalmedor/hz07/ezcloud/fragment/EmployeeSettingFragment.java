/*
 * Shows the employee's reminders and lets each one be edited in a dialog. The reminders are kept
 * as a JSON array under "reminder_list" in the "EmployeeDetails" preferences. onCreateView seeds
 * four default reminders when the key is missing, loads the array into reminderArray for the
 * RecyclerView, and builds one reusable dialog view with a multi-select day spinner and a time
 * field. changeStatus and the save button in showDetail both write back the same way: replace the
 * array element whose index equals the reminder's "id", refill reminderArray in place, notify the
 * adapter and save the list. showDetail needs onCreateView to have run first, since it fills the
 * dialog fields created there.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.ReminderAdapter;
import com.google.android.material.textfield.TextInputEditText;
import com.thomashaertel.widget.MultiSpinner;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSettingFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
    View dialog_reminder;
    TextInputEditText label;
    NiceSpinner time;
    TextView days;
    private MultiSpinner daysSpinner;
    /**
     * Backing list handed to ReminderAdapter; it is always cleared and refilled in place rather
     * than replaced, so the adapter keeps reading the same list object.
     */
    List<JSONObject> reminderArray = new ArrayList<>();
    ReminderAdapter reminderAdapter;
    RecyclerView rv;
    /**
     * Day names in the order Monday to Sunday; position i here is position i in every boolean
     * array passed to or from daysSpinner.
     */
    private ArrayAdapter<String> daysArray;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_employee_setting, container, false);

        SharedPreferences sp = getActivity().getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE);
        // Runs only when the key is absent. It creates reminders with ids 0 to 3, so each id
        // equals its position in the array, which the put(id, ...) calls later rely on. Labels
        // read as the reminder string plus 1 to 4, and each starts with status 0 on the everyday
        // text.
        if (!sp.contains("reminder_list")) {
            JSONArray reminder_list = new JSONArray();
            for (int i = 0; i < 4; i++) {
                JSONObject reminder_object = new JSONObject();
                try {
                    reminder_object.put("id", i);
                    reminder_object.put("label", getActivity().getString(R.string.reminder) + " " + (i + 1));
                    // Stored as "HH:mm", as picked times are and as SocketService compares them.
                    reminder_object.put("time", "08:30");
                    reminder_object.put("days", getActivity().getString(R.string.everyday));
                    reminder_object.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reminder_list.put(reminder_object);
            }
            sp.edit().putString("reminder_list", reminder_list.toString()).apply();
        }

        try {
            // Falls back to an empty array text if the key is absent; a parse error leaves
            // reminderArray holding whatever was added before the failure.
            JSONArray jsonArray = new JSONArray(sp.getString("reminder_list", "[]"));
            reminderArray.clear();
            for (int i = 0; i < jsonArray.length(); i++)
                reminderArray.add(jsonArray.getJSONObject(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**REMINDER AREA**/

        //Setup layout
        reminderAdapter = new ReminderAdapter(reminderArray, null, getActivity().getApplicationContext(), this);
        // The adapter gets reminderArray and this fragment; the application context is used for
        // inflation and layout.
        rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setAdapter(reminderAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        rv.setLayoutManager(llm);

        //Setup dialog view
        dialog_reminder = View.inflate(getActivity(), R.layout.dialog_reminder, null);

        // The dialog view is inflated once here, and the same instance is given to every dialog
        // showDetail opens, so label, time and days always point at the fields being shown.
        label = (TextInputEditText) dialog_reminder.findViewById(R.id.label);
        time = (NiceSpinner) dialog_reminder.findViewById(R.id.time1);
        days = (TextView) dialog_reminder.findViewById(R.id.days);

        //Day Spinner
        daysSpinner = (MultiSpinner) dialog_reminder.findViewById(R.id.spinnerMulti1);
        daysArray = new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_spinner_item);

        // Items are added after setAdapter, and the selection array below is sized from the count
        // after all seven are in.
        daysSpinner.setAdapter(daysArray, false, onSelectedListener1);
        daysArray.add(getString(R.string.monday));
        daysArray.add(getString(R.string.tuesday));
        daysArray.add(getString(R.string.wednesday));
        daysArray.add(getString(R.string.thursday));
        daysArray.add(getString(R.string.friday));
        daysArray.add(getString(R.string.saturday));
        daysArray.add(getString(R.string.sunday));

        // Starts with no day ticked, which the listener reports as the everyday text.
        boolean[] selectedItems = new boolean[daysArray.getCount()];
        daysSpinner.setSelected(selectedItems);

        // Tapping the days text opens the multi-spinner's picker.
        days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daysSpinner.callOnClick();
            }
        });

        time.setTextColor(Color.BLACK);
        time.setLinkTextColor(Color.BLACK);
        // The spinner's own dropdown is closed and a time picker opens instead; its result
        // replaces the spinner text.
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.dismissDropDown();
                getTime(time);
            }
        });

        return view;
    }

    /**
     * Turns the spinner's boolean array into the text shown in days, which is also the text that
     * gets saved. With items 0 and 4 ticked, the builder holds "A, E, " (names abbreviated), and
     * dropping the last two characters gives "A, E". With nothing ticked the everyday string is
     * shown instead, so the substring never runs on an empty builder.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener1 = new MultiSpinner.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected) {

            StringBuilder builder = new StringBuilder();
            Integer selectedCount = 0;

            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    selectedCount++;
                    builder.append(daysArray.getItem(i));
                    builder.append(", ");
                }
            }

            if (selectedCount == 0) {
                days.setText(R.string.everyday);
            } else {
                days.setText(builder.substring(0, builder.length() - 2));
            }

        }
    };

    /**
     * Opens a picker preset to the current time with 24-hour mode off (last argument false);
     * hourOfDay still arrives as 0 to 23.
     */
    void getTime(final NiceSpinner niceSpinner) {
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                EmployeeSettingFragment.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.enableMinutes(true);
        // Pads hour and minute to two digits: 7:05 gives "07:05", 9:45 gives "09:45", 14:03 gives
        // "14:03", and 14:30 stays "14:30".
        tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                if (hourOfDay < 10 && minute < 10)
                    niceSpinner.setText("0" + hourOfDay + ":0" + minute);
                else if (hourOfDay < 10)
                    niceSpinner.setText("0" + hourOfDay + ":" + minute);
                else if (minute < 10)
                    niceSpinner.setText(hourOfDay + ":0" + minute);
                else
                    niceSpinner.setText(hourOfDay + ":" + minute);

            }
        });
        tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Does nothing; the fragment is passed to newInstance as listener, but the picked time is
     * written by the listener set in getTime.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
    }

    /**
     * Called with a reminder whose values were changed elsewhere. put(id, obj) overwrites the
     * element at index id, so id 2 replaces the third reminder. The whole list is then reread from
     * the array, shown, and saved as JSON text.
     */
    public void changeStatus(JSONObject jsonObject) {
        SharedPreferences sp = getActivity().getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE);
        try {
            JSONArray reminder_list = new JSONArray(sp.getString("reminder_list", "[]"));
            reminder_list.put(jsonObject.getInt("id"), jsonObject);

            reminderArray.clear();
            for (int i = 0; i < reminder_list.length(); i++) {
                reminderArray.add(reminder_list.getJSONObject(i));
            }

            reminderAdapter.notifyDataSetChanged();

            // The list's toString joins each JSONObject's JSON text between brackets, giving text
            // that the JSONArray constructor in onCreateView parses back.
            sp.edit().putString("reminder_list", reminderArray.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared dialog fields from the reminder and rebuilds the day ticks from its "days"
     * text. On save it writes the edited values both into the same object and into preferences.
     */
    public void showDetail(final JSONObject jsonObject) {
        try {
            label.setText(jsonObject.getString("label"));
            time.setText(jsonObject.getString("time"));

            boolean[] selectedItems = new boolean[daysArray.getCount()];
            days.setText(jsonObject.getString("days"));
            // Splits the stored text on commas and matches each trimmed part against the day
            // names: "A, E" ticks positions 0 and 4, while the everyday text matches no day and
            // leaves all unticked.
            String[] choosenDays = days.getText().toString().split(",");
            for (int x = 0; x < choosenDays.length; x++) {
                for (int i = 0; i < selectedItems.length; i++) {
                    if (choosenDays[x].trim().equals(daysArray.getItem(i).trim())) {
                        selectedItems[i] = true;
                    }
                }
            }
            daysSpinner.setSelected(selectedItems);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MaterialDialog.Builder(getActivity())
                .title("Detail Reminder")
                .customView(dialog_reminder, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferences sp = getActivity().getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE);
                        try {
                            // Rereads the stored list rather than using reminderArray. It copies
                            // the dialog values into the passed object and puts it at index id,
                            // then repeats the replace, refill, notify and save sequence of
                            // changeStatus.
                            JSONArray reminder_list = new JSONArray(sp.getString("reminder_list", "[]"));
                            jsonObject.put("label", label.getText().toString());
                            jsonObject.put("time", time.getText().toString());
                            jsonObject.put("days", days.getText().toString());
                            reminder_list.put(jsonObject.getInt("id"), jsonObject);

                            reminderArray.clear();
                            for (int i = 0; i < reminder_list.length(); i++) {
                                reminderArray.add(reminder_list.getJSONObject(i));
                            }

                            reminderAdapter.notifyDataSetChanged();

                            sp.edit().putString("reminder_list", reminderArray.toString()).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not saving threw, since the JSONException is caught
                        // above.
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
