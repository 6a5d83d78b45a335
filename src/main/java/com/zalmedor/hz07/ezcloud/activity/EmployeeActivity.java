/*
 * Shows the employee list, filled page by page from employee/list into listEmployee. The rows are
 * passed through alpha and scale animation wrappers into a swipe-menu recycler. Paging state is
 * held in start, limit, total and isLoading. listRequest numbers each fresh load, so replies to an
 * older load are dropped. Row actions build a body with getEmployeeBody, add their own fields and
 * post it through saveEmployee; once the user confirms, saveEmployee reloads the list and appends
 * an entry to the admin log kept in shared preferences. A web guide overlay is toggled by
 * showBallon.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.EmployeeAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Employee;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.tubb.smrv.SwipeMenuRecyclerView;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the account's employees in pages of 10, with search and pull to refresh. EmployeeAdapter
 * calls back into this activity to edit an employee, switch the app access and give a new app ID,
 * all three through employee/edit.
 */
public class EmployeeActivity extends AppCompatActivity {
    /**
     * myToolbar is the action bar with the back arrow and title. mySearch is a second toolbar that
     * carries search_menu.
     */
    Toolbar myToolbar, mySearch;
    /**
     * One progress dialog is reused, shown for the length of each employee/edit request.
     */
    AlertDialog progressDialog;

    /**
     * The adapter holds this same list instance. It is only cleared and appended to, never
     * replaced, so notifyDataSetChanged is enough to show changes.
     */
    List<Employee> listEmployee;
    EmployeeAdapter adapter;
    SwipeMenuRecyclerView rv;
    SwipeRefreshLayout swipeRefreshLayout;

    EditText editSearch;
    FrameLayout layout_loading, start_loading, layout_no_data;

    /**
     * start is the offset of the next page, limit is the page size and total is the row count
     * reported by the server.
     */
    Integer start = 0, limit = 10, total = 0;
    /**
     * isLoading is true from the moment a next-page request starts until its reply arrives, and it
     * gates the scroll listener.
     */
    Boolean isLoading = false;
    /**
     * listRequest is raised by each generateFirstList call, and every reply compares the number it
     * captured. For example, a refresh while page 2 is loading raises it from 1 to 2, so the
     * page-2 reply, which captured 1, is ignored.
     */
    int listRequest = 0;

    /**
     * Decoded JSON text of the company, the signed-in user and the guide flags, read in
     * initialize.
     */
    String dataCompany, dataUser, dataGuide;

    /**
     * These views make up the guide overlay that showBallon toggles.
     */
    private ViewGroup parent_layout;
    private LinearLayout layout_guide;
    private RelativeLayout layout_main;
    private FrameLayout layout_black;
    private ImageView fb_guide_second;
    private WebView content_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        initialize();
        initFont();
        initToolbar();
        generateFirstList();
    }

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
     * Must run before generateFirstList, because the request body reads editSearch, dataCompany
     * and dataUser set up here.
     */
    void initialize() {
        listEmployee = new ArrayList<>();
        // The adapter casts its context to EmployeeActivity for every row action.
        adapter = new EmployeeAdapter(listEmployee, null, this);
        myToolbar = findViewById(R.id.my_toolbar);
        mySearch = findViewById(R.id.my_search);
        rv = findViewById(R.id.employee_recycler);
        editSearch = findViewById(R.id.editSearch);
        progressDialog = new SpotsDialog(this, R.style.ProgressDialogSaveData);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateFirstList();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin, R.color.fbutton_color_sun_flower);

        layout_loading = findViewById(R.id.layout_loading);
        start_loading = findViewById(R.id.start_loading);
        layout_no_data = findViewById(R.id.layout_no_data);

        // The three values are stored encoded and go through UtilHelper.decodeData. A missing key
        // decodes the same literal fallback for all three.
        SharedPreferences settings = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(settings.getString("company",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(settings.getString("user",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(settings.getString("flag_menu",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // setFirstOnly(false) on both wrappers animates a row each time it is bound, not only the
        // first time.
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
        alphaInAnimationAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        scaleInAnimationAdapter.setFirstOnly(false);
        rv.setAdapter(scaleInAnimationAdapter);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the last row is on screen, one request at a
                // time, while fewer rows are held than the server's total.
                if (dy > 0 && !isLoading
                        && (llm.getChildCount() + llm.findFirstVisibleItemPosition()) >= llm.getItemCount()
                        && listEmployee.size() < total) {
                    isLoading = true;
                    layout_loading.setVisibility(View.VISIBLE);
                    // start moves forward before the request, so getListBody sends the new offset.
                    // With 10 rows held, the first visible row at 4 and 6 rows on screen, 4 + 6 >=
                    // 10 holds and start goes from 0 to 10. A failed reply subtracts limit again.
                    start += limit;
                    generateLoadMore();
                }
            }
        });

        // Only the Enter key-down reloads, using whatever text is in the search field. Returning
        // true consumes that key.
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    generateFirstList();
                    return true;
                }
                return false;
            }
        });

        fb_guide_second = findViewById(R.id.fb_guide_second);
        parent_layout = findViewById(R.id.parent_layout);
        layout_guide = findViewById(R.id.layout_guide);
        layout_main = findViewById(R.id.layout_main);
        layout_black = findViewById(R.id.layout_black);
        content_guide = findViewById(R.id.content_guide);

        // The guide page is the server URL, then guide/employee/en/ for an English locale or
        // guide/employee/id/ for any other, then the company's vkey. Without vkey, no page is
        // loaded.
        try {
            JSONObject jsonCompany = new JSONObject(dataCompany);
            if (Locale.getDefault().getLanguage().equals("en")) {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/employee/en/" + jsonCompany.getString("vkey"));
            } else {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/employee/id/" + jsonCompany.getString("vkey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });

        // The overlay opens at start only when the guide flag employee is 1. A missing key leaves
        // it hidden.
        try {
            JSONObject jsonGuide = new JSONObject(dataGuide);
            if (jsonGuide.getInt("employee") == 1) {
                showBallon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setTitleTextColor(Color.WHITE);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(upArrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(R.string.employee);

        // Search text is typed into editSearch. This menu only triggers a reload with that text.
        mySearch.inflateMenu(R.menu.search_menu);
        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the search item (order 0) is handled.
                if (item.getOrder() == 0) {
                    generateFirstList();
                }
                // Returning false leaves the click unconsumed after the reload starts.
                return false;
            }
        });
    }

    /**
     * The body of every employee/list request: the current page and the search text.
     */
    private JSONObject getListBody() {
        // The keys are put in order: account_id, user_id, start, limit, search, and an empty
        // filter array. A JSONException, for example when account_id is missing, skips the rest,
        // and the partly filled object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account_id", new JSONObject(dataCompany).getInt("account_id"));
            jsonObject.put("user_id", new JSONObject(dataUser).getInt("user_id"));
            jsonObject.put("start", start);
            jsonObject.put("limit", limit);
            jsonObject.put("search", editSearch.getText().toString());
            jsonObject.put("filter", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Each element is written back to text and mapped by Gson onto Employee. An element that is
     * not an object throws JSONException, and the rows added before it stay in the list.
     */
    private void addEmployees(JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            listEmployee.add(new Gson().fromJson(data.getJSONObject(i).toString(), Employee.class));
        }
    }

    /**
     * Empties the list and loads the first page again.
     */
    public void generateFirstList() {
        // The list is emptied at once and paging goes back to offset 0 before the request goes
        // out.
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        listEmployee.clear();
        adapter.notifyDataSetChanged();
        start = 0;
        isLoading = false;
        // The number captured here makes any reply to an older generateFirstList, or to a next
        // page started before this call, stale.
        final int request = ++listRequest;
        layout_loading.setVisibility(View.GONE);

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "employee/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(getListBody().toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A stale reply is dropped without touching the list or the spinners.
                        if (request != listRequest) {
                            return;
                        }
                        if (e == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                addEmployees(jsonArray);
                                // total comes from the server and caps further paging in the
                                // scroll listener.
                                total = jsonObject.getInt("total");
                                // An empty first page, or a reply that cannot be read, shows
                                // layout_no_data.
                                if (jsonArray.length() == 0) {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            new MaterialDialog.Builder(EmployeeActivity.this)
                                    .content(R.string.connection_time_out)
                                    .positiveText(R.string.try_again)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Try again repeats the whole fresh load, with a new
                                            // request number.
                                            generateFirstList();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            e.printStackTrace();
                        }
                        // The start spinner and the pull-to-refresh indicator are cleared after
                        // every reply that is not stale, whatever its result.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Unlike generateFirstList, this does not raise listRequest. It only captures the current
     * number, so a fresh load started meanwhile makes this reply stale.
     */
    void generateLoadMore() {
        final int request = listRequest;
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "employee/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(getListBody().toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (request != listRequest) {
                            return;
                        }
                        if (e == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                addEmployees(jsonObject.getJSONArray("data"));
                                total = jsonObject.getInt("total");
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e1) {
                                // The offset goes back one page, so the next scroll asks for the
                                // same rows again.
                                start -= limit;
                                e1.printStackTrace();
                            }
                        } else {
                            start -= limit;
                            e.printStackTrace();
                        }
                        // isLoading is cleared on success and on failure, so scrolling can ask for
                        // a page again. A stale reply returns early and leaves it as it is.
                        layout_loading.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });
    }

    /**
     * Opens dialog_employee_edit for the employee's alias, device password, device privilege and
     * status, and saves them through employee/edit.
     */
    public void employeeEditV2(final Employee employee) {
        View dialog_edit = View.inflate(this, R.layout.dialog_employee_edit, null);
        final NiceSpinner spinner_status = dialog_edit.findViewById(R.id.spinner_status);
        final NiceSpinner spinner_privilege = dialog_edit.findViewById(R.id.spinner_privilege);
        final EditText edit_alias = dialog_edit.findViewById(R.id.edit_alias);
        final EditText edit_password = dialog_edit.findViewById(R.id.edit_password);

        // Index 0 "Active" is employement_status 1 and index 1 "Non Active" is 0.
        spinner_status.attachDataSource(new LinkedList<>(Arrays.asList("Active", "Non Active")));
        // employement_status 0 selects index 1, "Non Active". Any other value, null included,
        // selects "Active". Integer.valueOf(0).equals also accepts null without unboxing.
        spinner_status.setSelectedIndex(Integer.valueOf(0).equals(employee.getEmployement_status()) ? 1 : 0);
        spinner_status.setTextColor(Color.BLACK);
        spinner_status.setLinkTextColor(Color.BLACK);
        spinner_privilege.attachDataSource(new LinkedList<>(Arrays.asList("USER", "ADMIN")));
        // With "ADMIN" as the receiver, a null privilege selects USER instead of throwing.
        spinner_privilege.setSelectedIndex("ADMIN".equalsIgnoreCase(employee.getDevice_privilege()) ? 1 : 0);
        spinner_privilege.setTextColor(Color.BLACK);
        spinner_privilege.setLinkTextColor(Color.BLACK);
        edit_alias.setText(employee.getAlias());
        edit_password.setText(employee.getPassword());

        new MaterialDialog.Builder(this)
                .title(R.string.edit_employee)
                .customView(dialog_edit, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        JSONObject dataJSON = getEmployeeBody(employee);
                        try {
                            dataJSON.put("alias", edit_alias.getText().toString());
                            dataJSON.put("password", edit_password.getText().toString());
                            // The privilege is sent as the shown text, "USER" or "ADMIN".
                            dataJSON.put("privilege", spinner_privilege.getText().toString());
                            // Status maps back: index 0 sends 1 and index 1 sends 0.
                            dataJSON.put("status", spinner_status.getSelectedIndex() == 0 ? 1 : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        saveEmployee(dataJSON, getString(R.string.edit_data_emp), employee);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Turns the employee's app access on when it is off (status_apk 0) and off otherwise.
     */
    public void setStatusAPK(Employee employee) {
        // The flag flips so that 0 sends 1, and 1 or any other value sends 0.
        JSONObject dataJSON = getEmployeeBody(employee);
        try {
            dataJSON.put("status_apk", employee.getStatus_apk() == 0 ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveEmployee(dataJSON, getString(R.string.change_app_access_emp), employee);
    }

    /**
     * Asks the server for a new app ID for the employee (an empty emp_id_apk). EmployeeAdapter has
     * already confirmed.
     */
    public void refreshAppID(Employee employee) {
        JSONObject dataJSON = getEmployeeBody(employee);
        try {
            // The emp_id_apk key is what saveEmployee checks to read the new ID out of the reply
            // and show it.
            dataJSON.put("emp_id_apk", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveEmployee(dataJSON, getString(R.string.change_app_id_emp), employee);
    }

    /**
     * Every employee/edit body starts with the company's account_id and the employee's emp_id. If
     * account_id cannot be read, emp_id is left out too.
     */
    private JSONObject getEmployeeBody(Employee employee) {
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("account_id", new JSONObject(dataCompany).getInt("account_id"));
            dataJSON.put("emp_id", employee.getEmp_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJSON;
    }

    /**
     * Posts one change to employee/edit. On success the list reloads once the message is
     * confirmed, and the change is logged into log_admin.log_emp with the given action text.
     */
    private void saveEmployee(final JSONObject dataJSON, final String action, final Employee employee) {
        // The progress dialog is dismissed as soon as any reply arrives, before the result is
        // read.
        progressDialog.show();
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "employee/edit")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        if (e == null) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // success false, or a reply that cannot be read, shows
                                // failed_to_edit_emp and does not reload.
                                if (object.getBoolean("success")) {
                                    String message = getString(R.string.success_save);
                                    // The new app ID is shown so the admin can pass it on.
                                    if (dataJSON.has("emp_id_apk")) {
                                        // The ID is read from data.emp_id_apk in the reply. If it
                                        // is missing, the catch below shows the failure message
                                        // even though the server reported success.
                                        message += "\nApp ID : " + object.getJSONObject("data").getString("emp_id_apk");
                                    }
                                    new MaterialDialog.Builder(EmployeeActivity.this)
                                            .content(message)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // The reload, the synthetic touch and the log entry
                                                    // all wait until the user taps Ok.
                                                    dialog.dismiss();
                                                    generateFirstList();
                                                    CallTouchRV();
                                                    logEmployee(action, employee);
                                                }
                                            }).show();
                                } else {
                                    showMessage(R.string.failed_to_edit_emp);
                                }
                            } catch (JSONException ex) {
                                showMessage(R.string.failed_to_edit_emp);
                                ex.printStackTrace();
                            }
                        } else {
                            new MaterialDialog.Builder(EmployeeActivity.this)
                                    .content(R.string.connection_time_out)
                                    .positiveText(R.string.try_again)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Try again posts the same body object with the same
                                            // action text.
                                            saveEmployee(dataJSON, action, employee);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A one-button dialog for a message given as a string resource.
     */
    private void showMessage(int content) {
        new MaterialDialog.Builder(this)
                .content(content)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void logEmployee(String action, Employee employee) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
            // The log lives under log_admin in CompanyDetails. When no log_emp array is stored,
            // getJSONArray throws and nothing is logged.
            JSONObject jsonObject = new JSONObject(sharedPreferences.getString("log_admin", "{}"));
            JSONArray jsonArrayLogEmp = jsonObject.getJSONArray("log_emp");

            LogAdmin data = new LogAdmin();
            data.setType("Employee");
            data.setAdmin_name(new JSONObject(dataUser).getString("name"));
            // The action text wraps the employee's name in a black font tag, for display as HTML.
            data.setAction(action + " <font color='black'>" + employee.getFull_name() + "</font> ");
            data.setDatetime(UtilHelper.getDateTime());
            // The entry is added as Gson's JSON text of the LogAdmin, a string element, and apply
            // saves it in the background.
            jsonArrayLogEmp.put(new Gson().toJson(data));

            sharedPreferences.edit().putString("log_admin", jsonObject.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the recycler a synthetic ACTION_DOWN at its top-left corner (0, 0), with an event time
     * 100 ms after the down time.
     */
    public void CallTouchRV() {
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0);
        rv.dispatchTouchEvent(motionEvent);
    }

    public void showBallon() {
        // The interpolator is picked from the state before the toggle: LinearOutSlowIn when the
        // guide appears, and Bounce when it hides.
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE
                        ? new LinearOutSlowInInterpolator()
                        : new BounceInterpolator());
        TransitionManager.beginDelayedTransition(parent_layout, set);
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE
                ? View.VISIBLE : View.INVISIBLE);

        // While the guide shows, the main layout and pull-to-refresh are disabled, and the dark
        // layer and the second guide button are shown. Hiding it undoes all four.
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            layout_main.setEnabled(true);
            layout_black.setVisibility(View.GONE);
            fb_guide_second.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(true);
        } else {
            layout_main.setEnabled(false);
            layout_black.setVisibility(View.VISIBLE);
            fb_guide_second.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
        }
    }
}
