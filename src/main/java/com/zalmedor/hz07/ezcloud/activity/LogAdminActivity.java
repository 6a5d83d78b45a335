/*
 * Shows an administrator log screen: a view pager with five tabbed fragments, plus a guide overlay
 * that a floating button or a stored flag can toggle. onCreate sets the layout, then initialize
 * wires the pager, tabs, guide views and toolbar field, reads stored company and menu data, loads
 * the guide page and may open the guide at once; initToolbar runs after it because it uses the
 * toolbar field that initialize assigns. onCreate then reads the stored "log_admin" JSON and
 * writes each entry of its five arrays to Logcat. The guide overlay's state lives only in the
 * visibility of layout_guide, which showBallon flips.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.fragment.LogAdminApprovalFragment;
import com.zalmedor.hz07.ezcloud.fragment.LogAdminDeviceFragment;
import com.zalmedor.hz07.ezcloud.fragment.LogAdminEmployeeFragment;
import com.zalmedor.hz07.ezcloud.fragment.LogAdminLeaveFragment;
import com.zalmedor.hz07.ezcloud.fragment.LogAdminUserFragment;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The font wrapping in attachBaseContext and the toolbar back arrow both apply to this activity.
 */
public class LogAdminActivity extends AppCompatActivity {

    /**
     * The pager and adapter are created in initialize via setupViewPager and are not replaced
     * later.
     */
    ViewPager viewPager;
    ViewPagerAdapter adapter;

    AlertDialog progressDialog;
    Toolbar myToolbar;


    /**
     * Each of these is decoded from the "CompanyDetails" preferences in initialize.
     */
    String jns_izin, kategori_izin, cuti_normatif;

    private RelativeLayout layout_main;
    private LinearLayout layout_guide;
    private FrameLayout layout_black;
    private ImageView fb_guide_second;
    private ViewGroup parent_layout;
    private WebView content_guide;

    /**
     * dataCompany supplies the "vkey" used to build the guide URL, and dataGuide supplies the
     * "log" flag that decides whether the guide opens on start.
     */
    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3, dataGuide ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_admin);

        initialize();
        initFont();
        initToolbar();


        // The same preferences file initialize reads; the "log_admin" value here is used as plain
        // JSON, without decodeData.
        SharedPreferences sPref = getSharedPreferences("CompanyDetails", 0);


        try {
            // With the "{}" default, the first getJSONArray throws JSONException and nothing is
            // logged. If any one of the five keys is missing, the arrays after it are not logged
            // either.
            JSONObject jsonObject = new JSONObject(sPref.getString("log_admin", "{}"));

            JSONArray log_approval = jsonObject.getJSONArray("log_approval");
            JSONArray log_emp = jsonObject.getJSONArray("log_emp");
            JSONArray log_user = jsonObject.getJSONArray("log_user");
            JSONArray log_device = jsonObject.getJSONArray("log_device");
            JSONArray log_permit = jsonObject.getJSONArray("log_permit");

            // The length checks change nothing, since a zero-length loop runs no times. Each array
            // is logged under its own tag so the entries can be filtered by category.
            if(log_approval.length() != 0){
                for(int i = 0; i < log_approval.length(); i++){
                    Log.i("Approval", log_approval.getString(i));
                }
            }


            if(log_emp.length() != 0){
                for(int i = 0; i < log_emp.length(); i++){
                    Log.i("Emp", log_emp.getString(i));
                }
            }

            if(log_user.length() != 0){
                for(int i = 0; i < log_user.length(); i++){
                    Log.i("User", log_user.getString(i));
                }
            }

            if(log_device.length() != 0){
                for(int i = 0; i < log_device.length(); i++){
                    Log.i("Device", log_device.getString(i));
                }
            }

            if(log_permit.length() != 0){
                for(int i = 0; i < log_permit.length(); i++){
                    Log.i("Permit", log_permit.getString(i));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }




    }

    private void initialize() {

        viewPager = findViewById(R.id.viewpager_report);
        // With five tabs, a limit of 2 keeps up to two pages on each side of the current one
        // alive. From tab 0, for example, tabs 1 and 2 stay built.
        viewPager.setOffscreenPageLimit(2);
        // The adapter must be set before the tab strip is attached, because the strip reads page
        // count and titles from it.
        setupViewPager(viewPager);
        progressDialog = new SpotsDialog(this, R.style.ProgressDialogSaveData);

        PagerSlidingTabStrip tabs = findViewById(R.id.tabs_report);
        tabs.setViewPager(viewPager);

        fb_guide_second = findViewById(R.id.fb_guide_second);
        parent_layout = findViewById(R.id.parent_layout);
        layout_guide = findViewById(R.id.layout_guide);
        layout_main = findViewById(R.id.layout_main);
        layout_black = findViewById(R.id.layout_black);

        content_guide = findViewById(R.id.content_guide);


        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);


        // Every key falls back to the same encoded default when absent. Each value is then passed
        // through UtilHelper.decodeData.
        SharedPreferences sPref = getSharedPreferences("CompanyDetails", 0);
        dataCompany = UtilHelper.decodeData(sPref.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sPref.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sPref.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(sPref.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sPref.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(sPref.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        jns_izin = UtilHelper.decodeData(sPref.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        kategori_izin = UtilHelper.decodeData(sPref.getString("kategori_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        cuti_normatif = UtilHelper.decodeData(sPref.getString("cuti_normatif", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(sPref.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));


        try{
            JSONObject jsoncomp = new JSONObject(dataCompany);

            // Only an "en" device language gets the English guide path. Every other language, for
            // example "fr", gets the "id" path.
            if(Locale.getDefault().getLanguage().equals("en")){

                content_guide.loadUrl(UtilHelper.getUrl() + "guide/activity/en/" + jsoncomp.getString("vkey"));

            }
            else {

                content_guide.loadUrl(UtilHelper.getUrl() + "guide/activity/id/" + jsoncomp.getString("vkey"));

            }
        }catch (JSONException e){
            e.printStackTrace();
        }


        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });


        // The guide opens on start only when the stored menu flags hold "log" equal to 1. A
        // missing key or invalid JSON is caught here, so the screen opens with the guide hidden.
        try{
            JSONObject jsonObject = new JSONObject(dataGuide);

            if(jsonObject.getInt("log") == 1){
                showBallon();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    private void initToolbar() {

        setSupportActionBar(myToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the toolbar found in initialize.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        // The back arrow is tinted white with SRC_ATOP, so it matches the white title text.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(upArrow);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(getString(R.string.log_admin));
    }

    private void initFont () {

        // Registers a global ViewPump setup whose Calligraphy interceptor applies the default font
        // path, or the font given by the fontPath attribute, to inflated views.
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
        // Wrapping the base context is what lets the ViewPump interceptors act on views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void setupViewPager (ViewPager viewPager) {

        // Tab order follows the order of addFragment calls, so position 0 is the approval log,
        // which setCurrentItem(0) selects.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LogAdminApprovalFragment(), getString(R.string.approval));
        adapter.addFragment(new LogAdminEmployeeFragment(), getString(R.string.employee));
        adapter.addFragment(new LogAdminLeaveFragment(), getString(R.string.permit));
        adapter.addFragment(new LogAdminDeviceFragment(), getString(R.string.device));
        adapter.addFragment(new LogAdminUserFragment(), getString(R.string.manage_user));

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

    }

    public void showBallon () {
        // The interpolator is picked from the visibility before the toggle. Opening from INVISIBLE
        // eases in with LinearOutSlowIn, and closing uses Bounce.
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE ?
                        new LinearOutSlowInInterpolator() :
                        new BounceInterpolator());
        // The transition must begin before the visibility change so that change is animated within
        // parent_layout.
        TransitionManager.beginDelayedTransition(parent_layout, set);
        // Only INVISIBLE counts as closed. Any other state, including VISIBLE or GONE, is switched
        // to INVISIBLE.
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

        // The branch reads the state after the toggle. When the guide is now hidden, the main
        // layout is re-enabled and the dark overlay and guide button are removed. When it is now
        // shown, the main layout is disabled and both are displayed.
        if(layout_guide.getVisibility() == View.INVISIBLE) {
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
     * Holds two parallel lists where index i of each describes the same page. getItem and
     * getPageTitle rely on that pairing, and both throw IndexOutOfBoundsException for a position
     * at or beyond getCount.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together to keep them the same length. Calls happen before the
         * adapter is handed to the pager, so the count it reads is already final.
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
