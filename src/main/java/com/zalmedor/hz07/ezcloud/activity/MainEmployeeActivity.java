/*
 * Runs the employee's main screen. onCreate starts SocketService and registers validationReceiver
 * for the local "Validation" broadcast. showContent then picks the waiting layout or the tab pager
 * from the validated flag in EmployeeDetails, and the receiver calls it again whenever that state
 * changes. Between onStart and onStop the activity binds the service, and the first connection
 * made while not validated sends the login request once. Each clickRequestPermit rebuilds the
 * leave form from encoded lists in EmployeeDetails; on Send, sendReqPermit turns the form into one
 * JSON item and hands it to the bound service.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerCutiAdapter;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerIzinJenisAdapter;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerIzinKategoriAdapter;
import com.zalmedor.hz07.ezcloud.fragment.AttendanceEmployeeFragment;
import com.zalmedor.hz07.ezcloud.fragment.EmployeeLostTimeRateFragment;
import com.zalmedor.hz07.ezcloud.fragment.EmployeeProfilFragment;
import com.zalmedor.hz07.ezcloud.fragment.EmployeeSettingFragment;
import com.zalmedor.hz07.ezcloud.fragment.TodayFragment;
import com.zalmedor.hz07.ezcloud.fragment.YesterdayFragment;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.service.SocketService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The employee's home. It starts and binds SocketService, asks the company's admins to allow this
 * login while EmployeeDetails validated is 0, and then shows the employee's tabs, the leave request
 * form and, when scan_gps allows it, the GPS scan.
 */
public class MainEmployeeActivity extends AppCompatActivity {
    Toolbar myToolbar;
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    LinearLayout layout_waiting, layout_content;
    FloatingActionButton fab_scan;
    SharedPreferences spEmployee;
    /**
     * socketService is usable only between onServiceConnected and onServiceDisconnected or onStop,
     * and mBounded follows the same span. mBindRegistered records whether bindService succeeded,
     * so onStop unbinds only a connection that was actually registered.
     */
    SocketService socketService;
    boolean mBounded;
    private boolean mBindRegistered;

    /**
     * These leave form views are replaced on every initializeDialogPermit, so they always point
     * into the form opened last.
     */
    View dialog_permit;
    Spinner permissionSpinner, permissionKatSpinner, leaveNormativeSpinner;
    /**
     * spinnerIzinKatArray is the same list object that spinnerIzinKatAdapter holds, so
     * generateKatIzin must refill it in place rather than assign a new list.
     */
    ArrayList<JSONObject> spinnerIzinArray, spinnerIzinKatArray, spinnerCutiArray;
    SpinnerIzinKategoriAdapter spinnerIzinKatAdapter;
    LinearLayout layout_time, layout_leave_normative, layout_not_scan_time;
    TextView start_date, end_date, time1, time2, not_scan_time;
    EditText add_other, add_permit_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_employee);

        myToolbar = findViewById(R.id.my_toolbar);
        viewPager = findViewById(R.id.viewpager_employee);
        tabs = findViewById(R.id.tabs_employee);
        layout_waiting = findViewById(R.id.layout_waiting);
        layout_content = findViewById(R.id.layout_content);
        fab_scan = findViewById(R.id.fab_scan);
        // EmployeeDetails holds the login state (validated, login_request), the identity fields
        // sent with a request and the encoded lists the leave form reads.
        spEmployee = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);

        initFont();
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(Color.WHITE);

        // Started as well as bound, so the employee's channel stays up while this screen is
        // stopped.
        startService(new Intent(this, SocketService.class));
        // The receiver is registered in onCreate and removed in onDestroy, not tied to onStart and
        // onStop, so validation changes still reach this screen while it is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(validationReceiver,
                new IntentFilter("Validation"));
        showContent();
    }

    /**
     * Installs a process-wide ViewPump with a Calligraphy interceptor. attachBaseContext wraps the
     * context so that inflation passes through it, and views without their own fontPath attribute
     * get the default font.
     */
    private void initFont() {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/segoe_ui_semi_bold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows the waiting message until the login is allowed, then the tabs built afresh from the
     * stored employee data.
     */
    private void showContent() {
        // When full_name was never stored, the title falls back to the no_name string.
        getSupportActionBar().setTitle(spEmployee.getString("full_name", getString(R.string.no_name)));
        // Only a stored validated of exactly 1 shows the tabs. A value of 0 or any other value
        // keeps the waiting layout.
        if (spEmployee.getInt("validated", 0) == 1) {
            layout_waiting.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
            // The scan button shows for any nonzero scan_gps, not only for 1.
            fab_scan.setVisibility(spEmployee.getInt("scan_gps", 0) != 0 ? View.VISIBLE : View.GONE);

            // Each call builds a new adapter with new fragments. A refresh (validate 200)
            // therefore replaces the six pages instead of appending another six.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new AttendanceEmployeeFragment(), getString(R.string.attendance));
            adapter.addFragment(new TodayFragment(), getString(R.string.today));
            adapter.addFragment(new YesterdayFragment(), getString(R.string.yesterday));
            adapter.addFragment(new EmployeeProfilFragment(), getString(R.string.tab_profile));
            adapter.addFragment(new EmployeeLostTimeRateFragment(), getString(R.string.tab_lost_time_rate));
            adapter.addFragment(new EmployeeSettingFragment(), getString(R.string.reminder));
            viewPager.setAdapter(adapter);
            tabs.setViewPager(viewPager);
        } else {
            layout_waiting.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
        }
    }

    /**
     * SocketService sends "Validation" with validate 1 when an admin allowed the login, 100 when
     * the employee was logged out or declined (it has already cleared the stored data) and 200
     * when the employee's data were refreshed.
     */
    private BroadcastReceiver validationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other code, including a missing extra read as 0, is ignored.
            switch (intent.getIntExtra("validate", 0)) {
                case 1:
                    // The flag is stored before showContent runs, because showContent reads it
                    // back from the preferences rather than from the broadcast.
                    spEmployee.edit().putInt("validated", 1).apply();
                    showContent();
                    break;
                case 100:
                    // finish takes this screen off the back stack, so pressing back on the login
                    // screen does not return to a logged-out home.
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                    break;
                case 200:
                    showContent();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(validationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bindService returns false when no binding could be made. Keeping that result lets onStop
        // skip unbindService, which would otherwise be called for a connection never registered.
        mBindRegistered = bindService(new Intent(this, SocketService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBindRegistered) {
            unbindService(mConnection);
            mBindRegistered = false;
            mBounded = false;
        }
    }

    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The binder is SocketService's in-process LocalBinder, so the cast yields the running
            // service instance itself.
            socketService = ((SocketService.LocalBinder) service).getSocketServiceIntance();
            // The admins are asked once per login: login_request is 0 only until the request
            // has gone out.
            if (spEmployee.getInt("validated", 0) == 0 && spEmployee.getInt("login_request", 0) == 0) {
                socketService.sendRequestLogin();
                spEmployee.edit().putInt("login_request", 1).apply();
            }
        }
    };

    public void clickScanGPS(View view) {
        startActivity(new Intent(getApplicationContext(), NewScanGPSActivity.class));
    }

    /**
     * Opens the leave request form. Like the admin's form it opens only when the company has leave
     * types, categories for the first type and normative leaves.
     */
    public void clickRequestPermit(View view) {
        // The form is inflated afresh on each tap, so values from a cancelled form never carry
        // into the next one.
        initializeDialogPermit();
        // The category list checked here is the one generateKatIzin just filled for the type
        // preselected in the spinner, not the full stored category list.
        if (spinnerIzinArray.size() != 0 && spinnerIzinKatArray.size() != 0 && spinnerCutiArray.size() != 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.request_leave)
                    .customView(dialog_permit, true)
                    .positiveText(R.string.send)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // sendReqPermit shows its own message on success or failure. The form
                            // is dismissed either way, so a rejected date range means filling the
                            // form in again.
                            sendReqPermit();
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
        } else {
            showMessage(getString(R.string.permission_not_configured));
        }
    }

    private void initializeDialogPermit() {
        // The view is inflated without a parent. customView with true wraps it in a scroll view
        // when the dialog shows it.
        dialog_permit = View.inflate(this, R.layout.dialog_req_permit, null);
        permissionSpinner = dialog_permit.findViewById(R.id.permission_spinner);
        permissionKatSpinner = dialog_permit.findViewById(R.id.permission_kat_spinner);
        leaveNormativeSpinner = dialog_permit.findViewById(R.id.leave_normative_spinner);
        layout_time = dialog_permit.findViewById(R.id.layout_time);
        layout_leave_normative = dialog_permit.findViewById(R.id.layout_leave_normative);
        layout_not_scan_time = dialog_permit.findViewById(R.id.layout_not_scan_time);
        start_date = dialog_permit.findViewById(R.id.add_permit_date_start);
        end_date = dialog_permit.findViewById(R.id.add_permit_date_end);
        time1 = dialog_permit.findViewById(R.id.time1);
        time2 = dialog_permit.findViewById(R.id.time2);
        not_scan_time = dialog_permit.findViewById(R.id.not_scan_time);
        add_other = dialog_permit.findViewById(R.id.add_other);
        add_permit_note = dialog_permit.findViewById(R.id.add_permit_note);

        // Only types and normative leaves are read here. Categories are read from kategori_izin in
        // generateKatIzin each time the type changes.
        spinnerIzinArray = getStoredList("jns_izin");
        spinnerIzinKatArray = new ArrayList<>();
        spinnerCutiArray = getStoredList("cuti_normatif");
        permissionSpinner.setAdapter(new SpinnerIzinJenisAdapter(this, R.layout.spinner_list_item, spinnerIzinArray));
        spinnerIzinKatAdapter = new SpinnerIzinKategoriAdapter(this, R.layout.spinner_list_item, spinnerIzinKatArray);
        permissionKatSpinner.setAdapter(spinnerIzinKatAdapter);
        leaveNormativeSpinner.setAdapter(new SpinnerCutiAdapter(this, R.layout.spinner_list_item, spinnerCutiArray));
        // The list is filled here so that clickRequestPermit can check its size right away. The
        // listener below calls generateKatIzin again on every type change.
        generateKatIzin();

        // Type 60 needs the two times, 100 to 105 the missed scan time, 80 the normative leave and
        // 110 a free text.
        permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                generateKatIzin();
                // i indexes spinnerIzinArray directly because the type spinner's adapter was built
                // on that same list.
                int id = spinnerIzinArray.get(i).optInt("izin_jenis_id");
                // Hidden sections keep their text. sendReqPermit still sends the time, missed-scan
                // and free-text fields for every type, and only cuti_n_id depends on which section
                // is visible.
                layout_time.setVisibility(id == 60 ? View.VISIBLE : View.GONE);
                layout_not_scan_time.setVisibility(id >= 100 && id <= 105 ? View.VISIBLE : View.GONE);
                layout_leave_normative.setVisibility(id == 80 ? View.VISIBLE : View.GONE);
                add_other.setVisibility(id == 110 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Start and end begin with the same value, so a form sent without touching the dates gives
        // dayCount 1.
        start_date.setText(UtilHelper.getDate());
        end_date.setText(UtilHelper.getDate());
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate(start_date);
            }
        });
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate(end_date);
            }
        });
        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(time1);
            }
        });
        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(time2);
            }
        });
        not_scan_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(not_scan_time);
            }
        });
    }

    /**
     * Reads an encoded JSON array of EmployeeDetails. A missing or bad value gives an empty list.
     */
    private ArrayList<JSONObject> getStoredList(String key) {
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(UtilHelper.decodeData(spEmployee.getString(key,
                    "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            for (int i = 0; i < data.length(); i++) {
                // getJSONObject throws on an entry that is not an object. That stops reading, but
                // the entries already added are kept and returned.
                list.add(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps only the categories of the selected leave type.
     */
    private void generateKatIzin() {
        // The list is cleared and refilled in place because the category adapter holds this same
        // list.
        spinnerIzinKatArray.clear();
        // The selected item is null when the type list is empty, and the category list then stays
        // empty.
        JSONObject izin = (JSONObject) permissionSpinner.getSelectedItem();
        if (izin != null) {
            for (JSONObject kategori : getStoredList("kategori_izin")) {
                // Both ids are compared as strings through optString, so a numeric 10 in one
                // object still matches a string "10" in the other.
                if (kategori.optString("izin_jenis_id").equals(izin.optString("izin_jenis_id"))) {
                    spinnerIzinKatArray.add(kategori);
                }
            }
        }
        // Without this notification, the category spinner would keep showing rows from the
        // previous type.
        spinnerIzinKatAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one request for the whole date range: izin_tgl lists every day, comma separated, as
     * the admin's notification and the employee's log expect.
     */
    private void sendReqPermit() {
        JSONObject item = new JSONObject();
        try {
            // parseDateTime throws on any text not in yyyy-MM-dd, and the catch below handles it.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
            DateTime start = dtf.parseDateTime(start_date.getText().toString());
            DateTime end = dtf.parseDateTime(end_date.getText().toString());
            // daysBetween counts whole days, and adding one makes the range inclusive. A start on
            // the 1st and an end on the 3rd of a month give 2 + 1 = 3. An end one day before the
            // start gives -1 + 1 = 0 and is refused.
            int dayCount = Days.daysBetween(start, end).getDays() + 1;
            if (dayCount < 1) {
                showMessage(getString(R.string.end_date_not_valid));
                return;
            }
            // With a start on the 1st and dayCount 3, the loop appends the 2nd and 3rd. The result
            // is three yyyy-MM-dd dates joined by commas, in order.
            String dates = dtf.print(start);
            for (int i = 1; i < dayCount; i++) {
                dates += "," + dtf.print(start.plusDays(i));
            }

            // If the type lacks izin_jenis_name or izin_jenis_id, getString throws and the catch
            // below handles it.
            JSONObject izin = (JSONObject) permissionSpinner.getSelectedItem();
            // Missing identity values go out as 0 or an empty string instead of stopping the
            // request.
            item.put("account_id", spEmployee.getInt("account_id", 0));
            item.put("pegawai_id", spEmployee.getInt("pegawai_id", 0));
            item.put("emp_id", spEmployee.getInt("emp_id", 0));
            item.put("emp_pin", spEmployee.getString("emp_pin", ""));
            item.put("izin_urutan", "0");
            item.put("izin_jenis_name", izin.getString("izin_jenis_name"));
            item.put("izin_tgl_pengajuan", UtilHelper.getDateTime());
            item.put("izin_tgl", dates);
            item.put("izin_jenis_id", izin.getString("izin_jenis_id"));
            item.put("izin_catatan", add_permit_note.getText().toString());
            item.put("izin_status", 0);
            // The time picker writes HH:mm, so appending :00 gives HH:mm:ss. A field never picked
            // sends whatever text it holds plus :00.
            item.put("izin_tinggal_t1", time1.getText().toString() + ":00");
            item.put("izin_tinggal_t2", time2.getText().toString() + ":00");
            // Visibility here stands in for the type-80 check made by the type listener.
            if (layout_leave_normative.getVisibility() == View.VISIBLE) {
                item.put("cuti_n_id", ((JSONObject) leaveNormativeSpinner.getSelectedItem()).getString("cuti_n_id"));
            } else {
                item.put("cuti_n_id", "0");
            }
            item.put("izin_ket_lain", add_other.getText().toString());
            item.put("izin_noscan_time", not_scan_time.getText().toString() + ":00");
            item.put("kat_izin_id", ((JSONObject) permissionKatSpinner.getSelectedItem()).getString("kat_izin_id"));
            item.put("ket_status", "");
        } catch (Exception e) {
            // An empty or unreadable date, or a type without a category, lands here.
            showMessage(getString(R.string.start_date_end_date));
            e.printStackTrace();
            return;
        }

        try {
            // The item is complete before this call, so any failure while building it returns
            // early and never reaches the service.
            socketService.sendReqPermit(item, spEmployee.getString("full_name", ""));
            showMessage(getString(R.string.leave_request_sent));
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Not Connect to Internet", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * The picker opens at the current date, not at the date in the field. Its result replaces the
     * field in yyyy-MM-dd, the pattern sendReqPermit parses.
     */
    void getDate(final TextView textView) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based.
                textView.setText(String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                .show(getFragmentManager(), "Datepickerdialog");
    }

    void getTime(final TextView textView) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                // The picker runs in 24-hour mode, and both parts are zero-padded: 9:05 becomes
                // 09:05.
                textView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true)
                .show(getFragmentManager(), "Timepickerdialog");
    }

    private void showMessage(String content) {
        new MaterialDialog.Builder(this)
                .content(content)
                .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * addFragment appends to both lists together, so they always have the same length and one
     * position indexes both the page and its title.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The same fragment instance is returned each time the pager asks again for a page it
            // had released.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
