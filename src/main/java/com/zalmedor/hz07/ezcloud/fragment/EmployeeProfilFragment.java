/*
 * Shows one employee's profile: identity, gender, the three pembagian labels, privilege, leave
 * balance, start date, length of work and photo. onCreateView fills the views at once from the
 * EmployeeDetails preferences, then may ask the server's employee/detail endpoint for fresh data
 * and overwrite the same views in an Ion callback. Which request runs depends on the host
 * activity's intent: generateProfilEmp takes the emp_id from a dataDetail extra, and
 * generateProfilEmpAPK takes both ids from stored preferences. Both callbacks share the view
 * fields set in onCreateView and call loadImageFromUrlCircle for the photo.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import de.hdodenhof.circleimageview.CircleImageView;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose view fields are bound once in onCreateView and then written both by the
 * synchronous preference pass and by later network callbacks, so onCreateView must run before
 * either request method.
 */
public class EmployeeProfilFragment extends Fragment{
    /**
     * Editable text inputs used here only as display fields; start_working and length_of_work are
     * filled only from a server response, never from preferences.
     */
    TextInputEditText privilege, leave_quota, start_working, length_of_work;
    TextView txt_pin, txt_full_name, txt_gender, txt_pembagian1, txt_pembagian2, txt_pembagian3;
    /**
     * Decoded preference strings; m_setting is parsed as a JSON array to decide whether the
     * pembagian labels are managed at all.
     */
    String m_setting, jns_izin, kategori_izin, cuti_normatif;
    CircleImageView photo_emp;
    String dataPembagian1, dataPembagian2, dataPembagian3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, shows cached profile data from preferences, then decides whether a
        // server refresh is started; the returned view is what the callbacks later update.
        View view = inflater.inflate(R.layout.fragment_employee_profil, container, false);

        SharedPreferences empDetail = getActivity().getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
        // Each stored value passes through UtilHelper.decodeData; when the key is missing, the
        // fixed default string is decoded instead, so these fields are always the decoder's output
        // rather than null.
        jns_izin = UtilHelper.decodeData(empDetail.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        kategori_izin  = UtilHelper.decodeData(empDetail.getString("kategori_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        cuti_normatif = UtilHelper.decodeData(empDetail.getString("cuti_normatif", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // The employee's own m_setting takes priority; only when that key is absent is the
        // company-wide "setting" from CompanyDetails used.
        if (empDetail.contains("m_setting")){
            m_setting = UtilHelper.decodeData(empDetail.getString("m_setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        }else {
            SharedPreferences compDetail = getActivity().getSharedPreferences("CompanyDetails", MODE_PRIVATE);
            m_setting = UtilHelper.decodeData(compDetail.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        }
        // The views are looked up before any data is applied because both the preference pass
        // below and the network callbacks write straight into these fields.
        privilege = (TextInputEditText) view.findViewById(R.id.privilege);
        leave_quota = (TextInputEditText) view.findViewById(R.id.leave_quota);
        start_working = (TextInputEditText) view.findViewById(R.id.start_working);
        length_of_work = (TextInputEditText) view.findViewById(R.id.length_of_work);

        txt_pembagian1 = (TextView) view.findViewById(R.id.txt_pembagian1);
        txt_pembagian2 = (TextView) view.findViewById(R.id.txt_pembagian2);
        txt_pembagian3 = (TextView) view.findViewById(R.id.txt_pembagian3);
        txt_pin = (TextView) view.findViewById(R.id.txt_pin);
        txt_full_name = (TextView) view.findViewById(R.id.txt_full_name);
        txt_gender = (TextView) view.findViewById(R.id.txt_gender);
        photo_emp = (CircleImageView) view.findViewById(R.id.photo_emp);

        // The pembagian labels are only shown or hidden when m_setting parses to a non-empty JSON
        // array; for an empty array, or text that is not a JSON array (the exception is only
        // logged), the three views keep the visibility set in the layout.
        try {
            if (new JSONArray(m_setting).length() != 0){
                // A label is shown only if its name key exists in preferences; a stored key always
                // wins over the "-" default, so "-" cannot appear on this path.
                if (empDetail.contains("pembagian1_nama")){
                    txt_pembagian1.setVisibility(View.VISIBLE);
                    txt_pembagian1.setText(empDetail.getString("pembagian1_nama", "-"));
                }else {
                    txt_pembagian1.setVisibility(View.GONE);
                }

                if (empDetail.contains("pembagian2_nama")){
                    txt_pembagian2.setVisibility(View.VISIBLE);
                    txt_pembagian2.setText(empDetail.getString("pembagian2_nama", "-"));
                }else {
                    txt_pembagian2.setVisibility(View.GONE);
                }

                if (empDetail.contains("pembagian3_nama")){
                    txt_pembagian3.setVisibility(View.VISIBLE);
                    txt_pembagian3.setText(empDetail.getString("pembagian3_nama", "-"));
                }else {
                    txt_pembagian3.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cached values are shown first so the screen is filled even if the network request later
        // fails or never runs; "-" stands in for any missing key.
        txt_pin.setText(empDetail.getString("emp_pin", "-"));
        txt_full_name.setText(empDetail.getString("full_name", "-"));
        privilege.setText(empDetail.getString("device_privilege", "-"));

        // Gender is an int code: 1 maps to male, 2 to female, and any other value, including the
        // default 0 when the key is absent, to other.
        if (empDetail.getInt("gender", 0) == 1){
            txt_gender.setText(R.string.male);
        }else if (empDetail.getInt("gender", 0) == 2){
            txt_gender.setText(R.string.female);
        }else
            txt_gender.setText(R.string.other);

        // Both counts are stored as strings and parsed here; absent keys count as "0". The shown
        // balance is the difference, e.g. stored "12" and "5" show 7, and a larger second value
        // gives a negative number. A non-numeric string makes parseInt throw NumberFormatException
        // out of this method.
        Integer jatahCutiHak = Integer.parseInt(empDetail.getString("jatah_c_hak_jml", "0"));
        Integer jatahCutiAmbil = Integer.parseInt(empDetail.getString("jatah_c_ambil_jml", "0"));
        Integer jatahCuti = jatahCutiHak - jatahCutiAmbil;
        leave_quota.setText(jatahCuti + "");

        // Without a stored photo key the view keeps its layout image; otherwise the stored file
        // name is loaded from the server.
        if (empDetail.contains("photo"))
            loadImageFromUrlCircle(empDetail.getString("photo", ""), photo_emp);

        // dataDetail takes precedence and fetches the employee named in that extra. Without it,
        // the stored employee is fetched only if data_detail_emp is also absent; when
        // data_detail_emp is present and dataDetail is not, no request is made and only the cached
        // values above are shown.
        if (getActivity().getIntent().hasExtra("dataDetail")){
            generateProfilEmp();
        }else if (!getActivity().getIntent().hasExtra("data_detail_emp")) {
            generateProfilEmpAPK();
        }
        return view;
    }
    /**
     * Loads a profile photo asynchronously into the given view; callers pass only the file name,
     * and the method builds the full URL and handles failure by falling back to the default
     * drawable.
     */
    void loadImageFromUrlCircle(String image, final CircleImageView imgView){
        // The file name gets a fixed "employee/150_" prefix after the image base URL, e.g.
        // "abc.jpg" becomes the base followed by "employee/150_abc.jpg".
        String urlImage = UtilHelper.getUrlImage() + "employee/150_"+ image;
        FutureCallback<Bitmap> callback = new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                // Any load error, including a missing file, replaces the placeholder with the
                // default profile drawable so the view never stays empty.
                if(e != null) {
                    imgView.setImageResource(R.drawable.ic_default_photo_profile);
                    e.printStackTrace();
                }else {
                    Log.i("Berhasil", "image");
                    imgView.setImageBitmap(bitmap);
                }
            }
        };

        // noCache bypasses Ion's cache so a changed photo under the same name is fetched again;
        // the placeholder is shown until the callback above sets the final image.
        Ion.with(getActivity())
                .load(urlImage)
                .setTimeout(0)
                .noCache()
                .withBitmap()
                .placeholder(R.drawable.ic_default_photo_profile)
                .asBitmap()
                .setCallback(callback);
    }

    /**
     * Fetches the employee whose id comes from the dataDetail intent extra, using the company's
     * account_id from CompanyDetails, and on success overwrites every profile view with the server
     * data.
     */
    void generateProfilEmp(){
        JSONObject jsonObject = new JSONObject();

        try {
            // The extra must be a JSON object containing emp_id; if it or the stored company text
            // fails to parse, the exception is logged and the request is still sent with whatever
            // fields were put before the failure.
            JSONObject object = new JSONObject(getActivity().getIntent().getStringExtra("dataDetail"));
            SharedPreferences compDetails = getActivity().getSharedPreferences("CompanyDetails", MODE_PRIVATE);
            String company = UtilHelper.decodeData(compDetails.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            String setting = UtilHelper.decodeData(compDetails.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

            JSONObject jsonCompany = new JSONObject(company);
            // account_id is read as an int from the decoded company JSON; getInt throws
            // JSONException if the key is absent, which leaves the body without account_id or
            // emp_id.
            Integer accountId = jsonCompany.getInt("account_id");

            jsonObject.put("account_id", accountId);
            jsonObject.put("emp_id", object.getString("emp_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON body is passed through UtilHelper.encodeData and posted as a plain string; the
        // response arrives later on the callback, after onCreateView has already returned.
        Ion.with(getActivity().getApplicationContext())
                .load(UtilHelper.getUrl_server() + "employee/detail")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception means the request itself failed, which is handled
                        // in the else branch with a retry dialog; only a completed request is
                        // parsed here.
                        if (e == null){
                            try {
                                Log.i("Get Result Profile", result);
                                JSONObject res = new JSONObject(result);
                                // The server signals outcome with a "success" boolean; on true,
                                // the fields are read from the nested "data" object.
                                if (res.getBoolean("success")){
                                    JSONObject data = res.getJSONObject("data");
                                    // Here a JSON null or a missing key hides the label, unlike
                                    // the preference pass, which checks only whether the key
                                    // exists.
                                    if (data.isNull("pembagian1_nama")){
                                        txt_pembagian1.setVisibility(View.GONE);
                                    }else {
                                        txt_pembagian1.setVisibility(View.VISIBLE);
                                        txt_pembagian1.setText(data.getString("pembagian1_nama"));
                                    }

                                    if (data.isNull("pembagian2_nama")){
                                        txt_pembagian2.setVisibility(View.GONE);
                                    }else {
                                        txt_pembagian2.setVisibility(View.VISIBLE);
                                        txt_pembagian2.setText(data.getString("pembagian2_nama"));
                                    }

                                    if (data.isNull("pembagian3_nama")){
                                        txt_pembagian3.setVisibility(View.GONE);
                                    }else {
                                        txt_pembagian3.setVisibility(View.VISIBLE);
                                        txt_pembagian3.setText(data.getString("pembagian3_nama"));
                                    }

                                    // These getString and getInt calls throw JSONException when a
                                    // key is missing, which skips every later step of this branch,
                                    // including leave balance and photo.
                                    txt_pin.setText(data.getString("emp_pin"));
                                    txt_full_name.setText(data.getString("full_name"));
                                    privilege.setText(data.getString("device_privilege"));
                                    if (data.getInt("gender") == 1){
                                        txt_gender.setText(R.string.male);
                                    }else if (data.getInt("gender") == 2){
                                        txt_gender.setText(R.string.female);
                                    }else
                                        txt_gender.setText(R.string.other);

                                    // The raw start_working value is shown through
                                    // UtilHelper.getIndonesianDateString and is also parsed below
                                    // for the length of work.
                                    start_working.setText(UtilHelper.getIndonesianDateString(data.getString("start_working")));
                                    try {
                                        // Both today's date from UtilHelper.getDate and
                                        // start_working must match yyyy-MM-dd; any parse failure
                                        // lands in the catch below and shows "-".
                                        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
                                        DateTime curDate = dtf.parseDateTime(UtilHelper.getDate());//Tanggal Sekarang
                                        DateTime dateStartWork = dtf.parseDateTime(data.getString("start_working"));//Tanggal Masuk Kerja

                                        // Months.monthsBetween counts whole months only, so a
                                        // start on the 20th with today on the 19th of the next
                                        // month gives 0.
                                        Integer month = Months.monthsBetween(dateStartWork, curDate).getMonths();
                                        // getActivity is needed for the unit strings, so the text
                                        // is only set while the fragment is still attached to its
                                        // activity.
                                        if (isAdded())
                                        {
                                            // Negative values, for a start date in the future,
                                            // fall through to the day count like zero does.
                                            if (month > 0){
                                                // Splits months into years and remainder: 5 shows "5
                                                // month", 24 shows "2 year", 27 shows "2 year 3
                                                // month"; the month unit text is lowercased.
                                                if (month / 12 == 0 || month % 12 == 0 ){
                                                    if(month / 12 == 0){
                                                        length_of_work.setText(month % 12 + " " + getActivity().getString(R.string.month).toLowerCase());
                                                    }else{
                                                        length_of_work.setText(month / 12 + " " + getActivity().getString(R.string.year));
                                                    }
                                                }else {
                                                    length_of_work.setText(month / 12 + " " + getActivity().getString(R.string.year) + " " + month % 12 + " " + getActivity().getString(R.string.month).toLowerCase());
                                                }
                                            }else {
                                                // With less than one whole month, whole days are
                                                // counted instead, e.g. a start 10 days ago shows
                                                // "10 days".
                                                Integer day = Days.daysBetween(dateStartWork, curDate).getDays();
                                                if (day > 0){
                                                    length_of_work.setText(day + " " + getActivity().getString(R.string.days));
                                                }else {
                                                    // Zero or negative day counts, a start today or in
                                                    // the future, are shown as "1 days" so the field is
                                                    // never zero.
                                                    length_of_work.setText("1 " + getActivity().getString(R.string.days));
                                                }
                                            }
                                        }
                                    }catch (Exception ex){
                                        // Catches any failure of the date work, parse errors
                                        // included, so the rest of the profile is still filled;
                                        // the field then shows "-".
                                        ex.printStackTrace();
                                        length_of_work.setText("-");
                                    }

                                    // A JSON null or missing count is treated as 0; the balance
                                    // shown is the first minus the second, e.g. 12 and 5 show 7. A
                                    // non-numeric string makes parseInt throw
                                    // NumberFormatException, which this callback's JSONException
                                    // handler does not catch.
                                    Integer jatahCutiHak = 0;
                                    Integer jatahCutiAmbil = 0;
                                    if (!data.isNull("jatah_c_hak_jml"))
                                        jatahCutiHak = Integer.parseInt(data.getString("jatah_c_hak_jml"));

                                    if (!data.isNull("jatah_c_ambil_jml"))
                                        jatahCutiAmbil = Integer.parseInt(data.getString("jatah_c_ambil_jml"));

                                    Integer jatahCuti = jatahCutiHak - jatahCutiAmbil;
                                    leave_quota.setText(jatahCuti + "");

                                    // The photo file name from the response reloads the image even
                                    // if onCreateView already started a load from the cached name.
                                    loadImageFromUrlCircle(data.getString("photo"), photo_emp);

                                }else {
                                    // The dialogs need an attached activity; after the fragment is
                                    // detached a failed response is dropped silently.
                                    if (!isAdded())
                                        return;
                                    // Code 1 tells the user the employee was not found; any other
                                    // failure code gets the generic invalid data message.
                                    if (res.getInt("code") == 1){
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.emp_not_found)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }else {
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.data_not_valid)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }

                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }else {
                            // A failed request offers a retry only while the fragment is attached;
                            // the exception is logged either way.
                            if (isAdded()){
                                new MaterialDialog.Builder(getActivity())
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Retry sends a brand-new request by calling this
                                                // method again, reading the intent extra and company
                                                // preferences afresh.
                                                generateProfilEmp();
                                            }
                                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Same fetch as generateProfilEmp but for the employee stored in EmployeeDetails, and it also
     * writes the returned leave counts back to preferences so the next onCreateView shows them
     * from cache.
     */
    void generateProfilEmpAPK(){
        JSONObject jsonObject = new JSONObject();
        SharedPreferences empDetail = getActivity().getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
        try {
            // Ids are stored as ints and sent as strings; absent keys send "0". These puts cannot
            // realistically fail, so the body always carries both fields.
            jsonObject.put("account_id", "" + empDetail.getInt("account_id", 0));
            jsonObject.put("emp_id", "" + empDetail.getInt("emp_id", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the same employee/detail endpoint with the same encoding, so both methods share
        // one response format.
        Ion.with(getActivity().getApplicationContext())
                .load(UtilHelper.getUrl_server() + "employee/detail")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            try {
                                Log.i("Get Result Profile", result);
                                JSONObject res = new JSONObject(result);
                                // Success handling matches generateProfilEmp field for field; the
                                // only difference is the write-back of the leave counts below.
                                if (res.getBoolean("success")) {
                                    JSONObject data = res.getJSONObject("data");
                                    if (data.isNull("pembagian1_nama")) {
                                        txt_pembagian1.setVisibility(View.GONE);
                                    } else {
                                        txt_pembagian1.setVisibility(View.VISIBLE);
                                        txt_pembagian1.setText(data.getString("pembagian1_nama"));
                                    }

                                    if (data.isNull("pembagian2_nama")) {
                                        txt_pembagian2.setVisibility(View.GONE);
                                    } else {
                                        txt_pembagian2.setVisibility(View.VISIBLE);
                                        txt_pembagian2.setText(data.getString("pembagian2_nama"));
                                    }

                                    if (data.isNull("pembagian3_nama")) {
                                        txt_pembagian3.setVisibility(View.GONE);
                                    } else {
                                        txt_pembagian3.setVisibility(View.VISIBLE);
                                        txt_pembagian3.setText(data.getString("pembagian3_nama"));
                                    }

                                    txt_pin.setText(data.getString("emp_pin"));
                                    txt_full_name.setText(data.getString("full_name"));
                                    privilege.setText(data.getString("device_privilege"));

                                    if (data.getInt("gender") == 1) {
                                        txt_gender.setText(R.string.male);
                                    } else if (data.getInt("gender") == 2) {
                                        txt_gender.setText(R.string.female);
                                    } else {
                                        txt_gender.setText(R.string.other);
                                    }
                                    // Shown date and length of work follow the same yyyy-MM-dd
                                    // rules and month or day formatting as in generateProfilEmp,
                                    // with "-" on any parse failure.
                                    start_working.setText(UtilHelper.getIndonesianDateString(data.getString("start_working")));
                                    try {
                                        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
                                        DateTime curDate = dtf.parseDateTime(UtilHelper.getDate());//Tanggal Sekarang
                                        DateTime dateStartWork = dtf.parseDateTime(data.getString("start_working"));//Tanggal Masuk Kerja

                                        // Whole months from start to today; e.g. 14 months shows
                                        // "1 year 2 month", 12 shows "1 year".
                                        Integer month = Months.monthsBetween(dateStartWork, curDate).getMonths();

                                        if (isAdded()) {
                                            if (month > 0) {
                                                if (month / 12 == 0 || month % 12 == 0) {
                                                    if (month / 12 == 0) {
                                                        length_of_work.setText(month % 12 + " " + getActivity().getString(R.string.month).toLowerCase());
                                                    } else {
                                                        length_of_work.setText(month / 12 + " " + getActivity().getString(R.string.year));
                                                    }
                                                } else {
                                                    length_of_work.setText(month / 12 + " " + getActivity().getString(R.string.year) + " " + month % 12 + " " + getActivity().getString(R.string.month).toLowerCase());
                                                }
                                            } else {
                                                // Under one whole month the whole-day count is
                                                // shown, with "1 days" for zero or negative values.
                                                Integer day = Days.daysBetween(dateStartWork, curDate).getDays();
                                                if (day > 0) {
                                                    length_of_work.setText(day + " " + getActivity().getString(R.string.days));
                                                } else {
                                                    length_of_work.setText("1 " + getActivity().getString(R.string.days));
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        length_of_work.setText("-");
                                    }

                                    Integer jatahCutiHak = 0;
                                    Integer jatahCutiAmbil = 0;

                                    // Each count that is present is saved back as a decimal string
                                    // through apply, which writes asynchronously; a JSON null
                                    // leaves the stored value untouched even though 0 is used for
                                    // the display.
                                    if (!data.isNull("jatah_c_hak_jml")){
                                        jatahCutiHak = Integer.parseInt(data.getString("jatah_c_hak_jml"));
                                        empDetail.edit().putString("jatah_c_hak_jml", String.valueOf(jatahCutiHak)).apply();
                                    }

                                    if (!data.isNull("jatah_c_ambil_jml")){
                                        jatahCutiAmbil = Integer.parseInt(data.getString("jatah_c_ambil_jml"));
                                        empDetail.edit().putString("jatah_c_ambil_jml", String.valueOf(jatahCutiAmbil)).apply();
                                    }

                                    // The displayed balance uses the parsed response values, not
                                    // the preferences, so it is correct even before the
                                    // asynchronous save finishes.
                                    Integer jatahCuti = jatahCutiHak - jatahCutiAmbil;
                                    leave_quota.setText(jatahCuti + "");

                                    loadImageFromUrlCircle(data.getString("photo"), photo_emp);
                                } else {
                                    // Failure dialogs require an attached activity; without one,
                                    // the unsuccessful response is ignored.
                                    if (!isAdded())
                                        return;
                                    if (res.getInt("code") == 1) {
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.emp_not_found)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    } else {
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.data_not_valid)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }else {
                            // On a failed request, the retry dialog appears only if the fragment
                            // is still attached.
                            if (isAdded()){
                                new MaterialDialog.Builder(getActivity())
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Retry rereads both ids from preferences and issues
                                                // a new request through this same method.
                                                generateProfilEmpAPK();
                                            }
                                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }
}
