/*
 * Shows a tabbed approval screen with two fragments (a device list and a permit list), a filter
 * dialog over three pembagian levels, a guide web page shown as an overlay, and a binding to
 * SocketService. On creation, `initialize` reads encoded company, user, setting, pembagian and
 * guide-flag JSON strings from SharedPreferences and builds the pager and guide. Choosing a menu
 * item builds the filter dialog from those strings. Confirming it turns the chosen names into ids
 * and reloads both fragments. `onStart` and `onStop` bind and unbind the service, which
 * `sendRespon` uses to forward JSON. The decoded strings and the three remembered spinner indices
 * are shared between the dialog and its callback.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.custom_view.SwipeViewPager;
import com.zalmedor.hz07.ezcloud.fragment.ApprovalDeviceFragment;
import com.zalmedor.hz07.ezcloud.fragment.ApprovalPermitFragment;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.service.SocketService;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalActivity extends AppCompatActivity {
    /**
     * Set by `initialize` and read by `initToolbar`, so `initialize` must run first.
     */
    Toolbar myToolbar;
    SwipeViewPager viewPager;
    ViewPagerAdapter adapter;
    SocketService socketService;
    /**
     * Selected spinner positions from the last confirmed filter. 0 is the "All" entry, so a fresh
     * screen starts unfiltered and the dialog reopens where the user left it.
     */
    Integer pembagian1Index = 0, pembagian2Index = 0, pembagian3Index = 0;
    /**
     * Three filter descriptors built by `getJSONArray`, in the order pembagian1, pembagian2,
     * pembagian3.
     */
    JSONArray dataFilter;
    String dataCompany, dataUser;
    /**
     * Decoded JSON text. The three pembagian strings and the setting string are re-parsed each
     * time the dialog opens or is confirmed.
     */
    String dataSetting, dataPembagian1, dataPembagian2, dataPembagian3, dataGuide;
    /**
     * Kept from `onCreateOptionsMenu` so the filter callback can recolour the first menu item.
     */
    private Menu menu;
    private ImageView fb_guide_second;
    private ViewGroup parent_layout;
    private LinearLayout layout_guide;
    private RelativeLayout layout_main;
    private FrameLayout layout_black;
    private WebView content_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);

        initialize();
        // Registers a Calligraphy interceptor on the process-wide ViewPump, so inflation through
        // the context wrapped in `attachBaseContext` applies the default font and the fontPath
        // attribute.
        initFont();
        initToolbar();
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
        // Wraps the base context so layout inflation for this activity passes through ViewPump
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    void initialize() {
        viewPager = findViewById(R.id.viewpager_report);
        viewPager.setPagingEnabled(false);
        // The adapter must be attached before the tab strip is bound on the next lines, because
        // the strip reads its pages from the pager's adapter.
        setupViewPager(viewPager);

        PagerSlidingTabStrip tabsStrip = findViewById(R.id.tabs_report);
        tabsStrip.setViewPager(viewPager);

        // Only the presence of the extra matters; its value is never read here.
        if (getIntent().hasExtra("data")) {
            viewPager.setCurrentItem(1);
        }


        myToolbar = findViewById(R.id.my_toolbar);

        SharedPreferences pref = getSharedPreferences("CompanyDetails", 0);
        // Each key falls back to the same fixed string when absent, and every stored value goes
        // through `UtilHelper.decodeData` before it is parsed as JSON.
        dataCompany = UtilHelper.decodeData(pref.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(pref.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(pref.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(pref.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(pref.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(pref.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(pref.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        fb_guide_second = findViewById(R.id.fb_guide_second);
        parent_layout = findViewById(R.id.parent_layout);
        layout_guide = findViewById(R.id.layout_guide);
        layout_main = findViewById(R.id.layout_main);
        layout_black = findViewById(R.id.layout_black);
        content_guide = findViewById(R.id.content_guide);

        try {
            JSONObject dataCompanyJsonObject = new JSONObject(dataCompany);

            // Any language other than English gets the "id" guide. For example, with language "en"
            // and vkey "abc" the URL is `getUrl()` + "guide/approval/en/abc".
            if (Locale.getDefault().getLanguage().equals("en")) {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/approval/en/" + dataCompanyJsonObject.getString("vkey"));
            } else {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/approval/id/" + dataCompanyJsonObject.getString("vkey"));
            }


        } catch (JSONException e) {
            // If the company JSON or its vkey is unusable, the guide view is simply left without a
            // page.
            e.printStackTrace();
        }

        // Starts with all three filter values empty; the OK callback rebuilds this anyway.
        dataFilter = getJSONArray();

        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });

        try {
            // The guide opens automatically only when the flag object has "approval" equal to 1. A
            // missing key throws and is caught, so no guide is shown.
            JSONObject flagGuide = new JSONObject(dataGuide);

            if (flagGuide.getInt("approval") == 1) {
                showBallon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        // `getSupportActionBar` is non-null here only because `setSupportActionBar` was just
        // called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(drawable);
        // Back navigation is handled by this listener directly and does not go through
        // `onOptionsItemSelected`.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(R.string.approval);
    }

    /**
     * Tab order is relied on elsewhere. The filter callback casts the pager's fragments at 0 and 1
     * to these two fragment types, and the "data" extra selects index 1 as the permit tab. Reordering
     * these calls breaks both.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new ApprovalDeviceFragment(), getString(R.string.duplicate_pin));
        // The permit tab is at index 1, which the "data" extra check and the filter callback both
        // rely on.
        adapter.addFragment(new ApprovalPermitFragment(), getString(R.string.permit));

        viewPager.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        // `onOptionsItemSelected` runs only after this, so the field is set by the time the filter
        // callback uses it.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh dialog view and three new spinners are built on every call, whichever menu item
        // was chosen.
        View dialogView = View.inflate(ApprovalActivity.this, R.layout.dialog_filter, null);
        LinearLayout linearLayout = dialogView.findViewById(R.id.layout_dialog);
        final NiceSpinner spinnerPembagian1 = (NiceSpinner) View.inflate(ApprovalActivity.this, R.layout.material_spinner_custom, null);
        spinnerPembagian1.setTextColor(Color.BLACK);
        spinnerPembagian1.setLinkTextColor(Color.BLACK);
        final NiceSpinner spinnerPembagian2 = (NiceSpinner) View.inflate(ApprovalActivity.this, R.layout.material_spinner_custom, null);
        spinnerPembagian2.setTextColor(Color.BLACK);
        spinnerPembagian2.setLinkTextColor(Color.BLACK);
        final NiceSpinner spinnerPembagian3 = (NiceSpinner) View.inflate(ApprovalActivity.this, R.layout.material_spinner_custom, null);
        spinnerPembagian3.setTextColor(Color.BLACK);
        spinnerPembagian3.setLinkTextColor(Color.BLACK);
        final TextView textView1 = new TextView(ApprovalActivity.this);
        textView1.setText(getResources().getString(R.string.classification1));
        final TextView textView2 = new TextView(ApprovalActivity.this);
        textView2.setText(getResources().getString(R.string.classification2));
        final TextView textView3 = new TextView(ApprovalActivity.this);
        textView3.setText(getResources().getString(R.string.classification3));

        try {
            // If any of these four strings fails to parse, the exception skips the whole loop and
            // the spinners stay empty with their default labels.
            final JSONArray jsonArraySetting = new JSONArray(dataSetting);
            final JSONArray jsonArrayPembagian1 = new JSONArray(dataPembagian1);
            final JSONArray jsonArrayPembagian2 = new JSONArray(dataPembagian2);
            final JSONArray jsonArrayPembagian3 = new JSONArray(dataPembagian3);

            for (int i = 0; i < jsonArraySetting.length(); i++) {
                List<String> list = new ArrayList<>();
                JSONObject settingObject = jsonArraySetting.getJSONObject(i);

                // Each setting entry fills at most one spinner and renames its label. Entries with
                // other `param_name` values are ignored. A level with no matching entry gets no
                // data source.
                switch (settingObject.getString("param_name")) {
                    case "pembagian1_judul":

                        // "All" always occupies index 0, so the item from the JSON array at index
                        // j appears at spinner index j+1.
                        list.add("All");
                        for (int j = 0; j < jsonArrayPembagian1.length(); j++) {
                            JSONObject pembagian1Object = (JSONObject) jsonArrayPembagian1.getJSONObject(j);

                            list.add(pembagian1Object.getString("pembagian1_nama"));
                        }

                        textView1.setText(settingObject.getString("param_value"));
                        spinnerPembagian1.attachDataSource(list);

                        break;
                    case "pembagian2_judul":
                        list.add("All");
                        for (int j = 0; j < jsonArrayPembagian2.length(); j++) {
                            JSONObject pembagian2Object = (JSONObject) jsonArrayPembagian2.getJSONObject(j);

                            list.add(pembagian2Object.getString("pembagian2_nama"));
                        }
                        spinnerPembagian2.attachDataSource(list);
                        textView2.setText(settingObject.getString("param_value"));

                        break;
                    case "pembagian3_judul":
                        list.add("All");
                        for (int j = 0; j < jsonArrayPembagian3.length(); j++) {
                            JSONObject pembagian3Object = (JSONObject) jsonArrayPembagian3.getJSONObject(j);

                            list.add(pembagian3Object.getString("pembagian3_nama"));
                        }

                        spinnerPembagian3.attachDataSource(list);
                        textView3.setText(settingObject.getString("param_value"));
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Restores the previous choice by position, which stays in step because the lists are
        // rebuilt from the same stored strings each time.
        spinnerPembagian1.setSelectedIndex(pembagian1Index);
        spinnerPembagian2.setSelectedIndex(pembagian2Index);
        spinnerPembagian3.setSelectedIndex(pembagian3Index);

        Log.d("Log", dataSetting);
        Log.d("Log", dataPembagian1);
        Log.d("Log", dataPembagian2);
        Log.d("Log", dataPembagian3);

        linearLayout.addView(textView1);
        linearLayout.addView(spinnerPembagian1);
        linearLayout.addView(textView2);
        linearLayout.addView(spinnerPembagian2);
        linearLayout.addView(textView3);
        linearLayout.addView(spinnerPembagian3);
        new MaterialDialog.Builder(ApprovalActivity.this)
                .title("Filter")
                .customView(dialogView, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // An empty string is what a level passes on when "All" is chosen or no
                        // name matches.
                        String pembagian1Value = "", pembagian2Value = "", pembagian3Value = "";
                        try {
                            // Rebuilt so that ids from an earlier confirmation do not remain in
                            // the descriptors.
                            dataFilter = getJSONArray();

                            // Index 0 is the pembagian1 descriptor, following the insertion order
                            // in `getJSONArray`.
                            JSONObject jsonObjectPembagian1 = dataFilter.getJSONObject(0);
                            JSONArray jsonArrayPembagian1 = new JSONArray(dataPembagian1);

                            if (!spinnerPembagian1.getText().toString().equals("All")) {
                                pembagian1Value = "";

                                for (int i = 0; i < jsonArrayPembagian1.length(); i++) {
                                    // The loop does not stop at a match, so with duplicate names
                                    // the last one wins. Example: with
                                    // [{"pembagian1_id":5,"pembagian1_nama":"North"}] and "North"
                                    // selected, both the descriptor value and pembagian1Value
                                    // become "5" and the stored index is 1.
                                    if (jsonArrayPembagian1.getJSONObject(i).getString("pembagian1_nama").equals(spinnerPembagian1.getText().toString())) {
                                        jsonObjectPembagian1.put("value", String.valueOf(jsonArrayPembagian1.getJSONObject(i).getInt("pembagian1_id")));

                                        pembagian1Value = String.valueOf(jsonArrayPembagian1.getJSONObject(i).getInt("pembagian1_id"));
                                    }
                                }
                            }
                            // Stored even when the name matched nothing, so the dialog reopens at
                            // the same position.
                            pembagian1Index = spinnerPembagian1.getSelectedIndex();

                            // Same lookup as level 1, using the pembagian2 keys and descriptor
                            // index 1.
                            JSONObject jsonObjectPembagian2 = dataFilter.getJSONObject(1);
                            JSONArray jsonArrayPembagian2 = new JSONArray(dataPembagian2);

                            if (!spinnerPembagian2.getText().toString().equals("All")) {
                                pembagian2Value = "";

                                for (int i = 0; i < jsonArrayPembagian2.length(); i++) {
                                    if (jsonArrayPembagian2.getJSONObject(i).getString("pembagian2_nama").equals(spinnerPembagian2.getText().toString())) {
                                        jsonObjectPembagian2.put("value", String.valueOf(jsonArrayPembagian2.getJSONObject(i).getInt("pembagian2_id")));

                                        pembagian2Value = String.valueOf(jsonArrayPembagian2.getJSONObject(i).getInt("pembagian2_id"));
                                    }
                                }
                            }
                            pembagian2Index = spinnerPembagian2.getSelectedIndex();

                            // Same lookup again for level 3, using descriptor index 2.
                            JSONObject jsonObjectPembagian3 = dataFilter.getJSONObject(2);
                            JSONArray jsonArrayPembagian3 = new JSONArray(dataPembagian3);

                            if (!spinnerPembagian3.getText().toString().equals("All")) {
                                pembagian3Value = "";

                                for (int i = 0; i < jsonArrayPembagian3.length(); i++) {
                                    if (jsonArrayPembagian3.getJSONObject(i).getString("pembagian3_nama").equals(spinnerPembagian3.getText().toString())) {
                                        jsonObjectPembagian3.put("value", String.valueOf(jsonArrayPembagian3.getJSONObject(i).getInt("pembagian3_id")));

                                        pembagian3Value = String.valueOf(jsonArrayPembagian3.getJSONObject(i).getInt("pembagian3_id"));
                                    }
                                }
                            }
                            pembagian3Index = spinnerPembagian3.getSelectedIndex();

                            // These are the instances the pager currently holds. The casts
                            // depend on the tab order fixed in setupViewPager.
                            Fragment fragmentDevice = (Fragment) adapter.instantiateItem(viewPager, 0);
                            // The same three id strings go to both fragments, so both lists reload
                            // with one filter.
                            Fragment fragmentPermit = (Fragment) adapter.instantiateItem(viewPager, 1);

                            ((ApprovalDeviceFragment) fragmentDevice).generateFirstList(pembagian1Value, pembagian2Value, pembagian3Value);
                            ((ApprovalPermitFragment) fragmentPermit).generateFirstList(pembagian1Value, pembagian2Value, pembagian3Value);

                            // Item 0 of filter_menu is white when every level is "All" or
                            // unmatched, and green when any level carries an id.
                            if (pembagian1Value.equals("") && pembagian2Value.equals("") && pembagian3Value.equals("")) {
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_white));
                            } else {
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_green));
                            }

                        } catch (JSONException e) {
                            // A parse failure here stops the callback before the fragments reload,
                            // so the earlier filter and icon stay in place.
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
        // The dialog is shown asynchronously; this returns at once with the default handling
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a new array on each call, with one descriptor per pembagian level. Each has an empty
     * value, its id column name and the type "list". Callers read it by position 0 to 2, so this
     * order is required.
     */
    private JSONArray getJSONArray() {

        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject jsonObjectPembagian1 = new JSONObject();
            jsonObjectPembagian1.put("value", "");
            jsonObjectPembagian1.put("column", "pembagian1_id");
            jsonObjectPembagian1.put("type", "list");
            jsonArray.put(jsonObjectPembagian1);

            JSONObject jsonObjectPembagian2 = new JSONObject();
            jsonObjectPembagian2.put("value", "");
            jsonObjectPembagian2.put("column", "pembagian2_id");
            jsonObjectPembagian2.put("type", "list");
            jsonArray.put(jsonObjectPembagian2);

            JSONObject jsonObjectPembagian3 = new JSONObject();
            jsonObjectPembagian3.put("value", "");
            jsonObjectPembagian3.put("column", "pembagian3_id");
            jsonObjectPembagian3.put("type", "list");
            jsonArray.put(jsonObjectPembagian3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    public void showBallon() {
        // The interpolator is picked from the state before the toggle: opening the guide eases
        // out, and closing it bounces.
        TransitionSet transition = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE
                        ? new LinearOutSlowInInterpolator()
                        : new BounceInterpolator());
        TransitionManager.beginDelayedTransition(parent_layout, transition);
        // Any state other than INVISIBLE, including GONE, is treated as shown and becomes
        // INVISIBLE.
        layout_guide.setVisibility(
                layout_guide.getVisibility() == View.INVISIBLE
                        ? View.VISIBLE
                        : View.INVISIBLE);

        // While the guide is visible, the main layout is disabled, the dark backdrop is shown and
        // the second guide button appears. Hiding the guide reverses all three.
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            layout_main.setEnabled(true);
            layout_black.setVisibility(View.GONE);
            fb_guide_second.setVisibility(View.GONE);
        } else {
            layout_main.setEnabled(false);
            layout_black.setVisibility(View.VISIBLE);
            fb_guide_second.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only after onServiceConnected has run.
     */
    boolean mBounded;
    /**
     * True while a bindService call from onStart is in effect. onStop checks it, so unbindService
     * is called at most once per binding.
     */
    private boolean mBindRequested;
    /**
     * Tracks the SocketService binding. `sendRespon` depends on `socketService` being set here.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            // Clearing the reference makes later `sendRespon` calls fall into its catch branch
            // instead of using a dead service.
            socketService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The cast holds only for the in-process binder that SocketService returns.
            SocketService.LocalBinder binder = (SocketService.LocalBinder) service;
            socketService = binder.getSocketServiceIntance();

            try {
                JSONObject jsonCompany = new JSONObject(dataCompany);
                JSONObject jsonUser = new JSONObject(dataUser);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Intent mIntent = new Intent(this, SocketService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. A false result means no
        // binding exists, so `onStop` must not unbind.
        mBindRequested = bindService(mIntent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Binding in `onStart` and unbinding in `onStop` keeps the service reference only while
        // the activity is visible.
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            mBounded = false;
        }
    }

    /**
     * Forwards a JSON response to the bound service, logging it first.
     */
    public void sendRespon(JSONObject object) {

        try {
            Log.i("Kirim Socket Permit", object.toString());

            // Any exception, including the one thrown while `socketService` is still null before
            // the connection completes, is caught and reported with a long toast.
            socketService.sendRespon(object);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Not Connect to Internet", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Serves the fragments added through `addFragment`, in insertion order, with titles for the
     * tab strip.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Parallel to `mFragmentTitleList`: the fragment and its title share an index.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added earlier rather than creating a new one. An index outside
            // the list throws.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is attached to the pager, since the page count is read
         * from these lists.
         */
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
