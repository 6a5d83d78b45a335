/*
 * Shows a daily report as three swipeable tabs for today, yesterday and two days ago, each its own
 * fragment, and lets the user narrow all three tabs by up to three classification lists. On
 * creation it installs a default font, builds the pager and tabs, and reads the company, user,
 * setting, classification and guide-flag strings from the "CompanyDetails" preferences through
 * UtilHelper.decodeData. It then loads a help page into a WebView and may open the guide overlay.
 * The options menu opens a filter dialog; confirming it maps each chosen name back to its numeric
 * id, remembers the spinner positions and has every tab regenerate its lists with the three ids.
 * showBallon toggles the guide overlay, including its dark backdrop and button.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.zalmedor.hz07.ezcloud.fragment.TodayDailyFragment;
import com.zalmedor.hz07.ezcloud.fragment.TwoDaysAgoDailyFragment;
import com.zalmedor.hz07.ezcloud.fragment.YesterdayDailyFragment;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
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

public class DailyReportRevActivity extends AppCompatActivity{

    Toolbar myToolbar;
    /**
     * Kept as a field so the filter dialog's callback can reach the three fragment instances
     * through it.
     */
    ViewPagerAdapter adapter;
    ViewPager viewPager;
    /**
     * Decoded preference strings; dataSetting and dataPembagian1 to 3 are parsed as JSON arrays in
     * the filter dialog, while dataCompany and dataGuide are parsed as JSON objects in initialize.
     */
    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3, dataGuide;
    /**
     * Three filter entries from getJSONArray, at positions 0, 1 and 2 for the pembagian1,
     * pembagian2 and pembagian3 columns; it is rebuilt empty at each confirm before the chosen ids
     * are written in.
     */
    JSONArray dataFilter;
    /**
     * Saved in onCreateOptionsMenu so the filter callback can swap the icon of item 0.
     */
    private Menu menu;
    /**
     * Last confirmed spinner positions, reapplied each time the dialog opens; 0 is the "All" entry
     * each spinner gets first, so the default means no filter.
     */
    Integer pembagian1Index = 0, pembagian2Index = 0, pembagian3Index = 0;

    private ImageView fb_guide_second;
    private RelativeLayout layout_main;
    private LinearLayout layout_guide;
    private FrameLayout layout_black;
    private ViewGroup parent_layout;
    private WebView content_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor is set up before setContentView so that this layout's inflation
        // goes through it; initialize must also run before initToolbar, which uses the myToolbar
        // it assigns.
        initFont();
        setContentView(R.layout.activity_daily_report_rev);
        initialize();
        initToolbar();
    }

    private void initFont() {
        // ViewPump.init sets a process-wide configuration, so each call replaces the previous one;
        // views fall back to the default font unless they set the fontPath attribute.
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
        // Wrapping the base context routes view inflation through the ViewPump interceptors
        // configured in initFont.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    void initialize(){
        viewPager = findViewById(R.id.viewpager_report);
        // With three pages, a limit of 2 keeps every page within reach of the current one, so all
        // three fragments stay attached whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        PagerSlidingTabStrip tabs = findViewById(R.id.tabs_report);
        // The strip takes its tab labels from the adapter's getPageTitle.
        tabs.setViewPager(viewPager);
        myToolbar = findViewById(R.id.my_toolbar);

        SharedPreferences sp = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        // Each key falls back to the same fixed string when it is absent, and the result always
        // passes through UtilHelper.decodeData.
        dataCompany = UtilHelper.decodeData(sp.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        dataUser = UtilHelper.decodeData(sp.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sp.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        dataPembagian1 = UtilHelper.decodeData(sp.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sp.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(sp.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(sp.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        dataFilter = getJSONArray();

        fb_guide_second = findViewById(R.id.fb_guide_second);
        parent_layout = findViewById(R.id.parent_layout);
        layout_guide = findViewById(R.id.layout_guide);
        layout_main = findViewById(R.id.layout_main);
        layout_black = findViewById(R.id.layout_black);
        content_guide = findViewById(R.id.content_guide);

        try {
            // The company's "vkey" ends the guide URL, whose language path is "en" when the device
            // language is English and "id" otherwise; if the company JSON does not parse or lacks
            // "vkey", the error is printed and nothing is loaded.
            JSONObject objCompany = new JSONObject(dataCompany);
            if(Locale.getDefault().getLanguage().equals("en")){
                content_guide.loadUrl(UtilHelper.getUrl()+"guide/daily_report/en/"+objCompany.getString("vkey"));
            }else{
                content_guide.loadUrl(UtilHelper.getUrl()+"guide/daily_report/id/"+objCompany.getString("vkey"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button flips the overlay; since it is only visible while the guide
                // is open, in practice it closes it.
                showBallon();
            }
        });

        try {
            JSONObject getFlagMenu = new JSONObject(dataGuide);
            // The guide opens by itself only when the "daily_report" flag equals 1; a missing key
            // throws, and the guide stays closed.
            if(getFlagMenu.getInt("daily_report") == 1){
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

        // The back arrow is tinted white with SRC_ATOP so it matches the white title; a tap on it
        // goes through onBackPressed.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        myToolbar.setNavigationIcon(upArrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(R.string.daily_report);
    }

    /**
     * Holds the fragments and their titles in two parallel lists indexed by page position, so
     * addFragment must be called for every page before the adapter is set on the pager.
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

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The order of addFragment calls fixes the positions 0, 1 and 2 that the filter callback casts
     * to today, yesterday and two days ago.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TodayDailyFragment(), getString(R.string.today));
        adapter.addFragment(new YesterdayDailyFragment(), getString(R.string.yesterday));
        adapter.addFragment(new TwoDaysAgoDailyFragment(), getString(R.string.two_days_ago));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.filter_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // No item id is checked, so every selected options item builds and shows a fresh filter
        // dialog with new spinners and labels.
        final View viewDialog = View.inflate(this, R.layout.dialog_filter, null);

        LinearLayout layout_dialog = viewDialog.findViewById(R.id.layout_dialog);

        final NiceSpinner spinnerPembagian1 = (NiceSpinner) View.inflate(DailyReportRevActivity.this, R.layout.material_spinner_custom, null);
        spinnerPembagian1.setTextColor(Color.BLACK);
        spinnerPembagian1.setLinkTextColor(Color.BLACK);

        final NiceSpinner spinnerPembagian2 = (NiceSpinner) View.inflate(DailyReportRevActivity.this, R.layout.material_spinner_custom, null);
        spinnerPembagian2.setTextColor(Color.BLACK);
        spinnerPembagian2.setLinkTextColor(Color.BLACK);

        final NiceSpinner spinnerPembagian3 = (NiceSpinner) View.inflate(DailyReportRevActivity.this, R.layout.material_spinner_custom, null);
        spinnerPembagian3.setTextColor(Color.BLACK);
        spinnerPembagian3.setLinkTextColor(Color.BLACK);

        // Labels start with the string resources and are replaced by the setting's "param_value"
        // when a matching setting row exists.
        TextView label1 = new TextView(this);
        label1.setText(R.string.classification1);

        TextView label2 = new TextView(this);
        label2.setText(R.string.classification2);

        TextView label3 = new TextView(this);
        label3.setText(R.string.classification3);

        try {
            JSONArray arrSetting = new JSONArray(dataSetting);
            JSONArray arrPembagian1 = new JSONArray(dataPembagian1);
            JSONArray arrPembagian2 = new JSONArray(dataPembagian2);
            JSONArray arrPembagian3 = new JSONArray(dataPembagian3);

            // A setting row whose "param_name" is pembagianN_judul fills spinner N with "All"
            // followed by each name in array order, so spinner index k above 0 is array element
            // k-1; e.g. names "A" and "B" give ["All", "A", "B"], and any other "param_name" is
            // ignored.
            for(int i = 0; i < arrSetting.length(); i++){
                List<String> spinnerArray =  new ArrayList<String>();

                JSONObject objSetting = arrSetting.getJSONObject(i);

                switch (objSetting.getString("param_name")){
                    case "pembagian1_judul":
                        spinnerArray.add("All");
                        for(int j = 0; j < arrPembagian1.length(); j++){
                            JSONObject objPembagian = arrPembagian1.getJSONObject(j);
                            spinnerArray.add(objPembagian.getString("pembagian1_nama"));
                        }
                        label1.setText(objSetting.getString("param_value"));
                        spinnerPembagian1.attachDataSource(spinnerArray);
                        break;
                    case "pembagian2_judul":
                        spinnerArray.add("All");
                        for(int j = 0; j < arrPembagian2.length(); j++){
                            JSONObject objPembagian = arrPembagian2.getJSONObject(j);
                            spinnerArray.add(objPembagian.getString("pembagian2_nama"));
                        }
                        spinnerPembagian2.attachDataSource(spinnerArray);
                        label2.setText(objSetting.getString("param_value"));
                        break;
                    case "pembagian3_judul":
                        spinnerArray.add("All");
                        for(int j = 0; j < arrPembagian3.length(); j++){
                            JSONObject objPembagian = arrPembagian3.getJSONObject(j);
                            spinnerArray.add(objPembagian.getString("pembagian3_nama"));
                        }
                        spinnerPembagian3.attachDataSource(spinnerArray);
                        label3.setText(objSetting.getString("param_value"));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Restores the positions stored at the last confirm; indexes are not checked against the
        // new list length.
        spinnerPembagian1.setSelectedIndex(pembagian1Index);
        spinnerPembagian2.setSelectedIndex(pembagian2Index);
        spinnerPembagian3.setSelectedIndex(pembagian3Index);

        System.out.println(dataSetting);
        System.out.println(dataPembagian1);
        System.out.println(dataPembagian2);
        System.out.println(dataPembagian3);

        // Each label is added just before its spinner, so the dialog reads label, list, in the
        // order 1, 2, 3.
        layout_dialog.addView(label1);
        layout_dialog.addView(spinnerPembagian1);

        layout_dialog.addView(label2);
        layout_dialog.addView(spinnerPembagian2);

        layout_dialog.addView(label3);
        layout_dialog.addView(spinnerPembagian3);

        MaterialDialog dialogFilter;
        // The custom view is wrapped in a scroll view, the second argument of customView.
        dialogFilter = new MaterialDialog.Builder(this)
                .title("Filter")
                .customView(viewDialog, true)
                .positiveText("Ok")
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        try {
                            // A fresh array is built on every confirm, so an id written at an
                            // earlier confirm does not survive when the user returns to "All".
                            dataFilter = getJSONArray();
                            JSONObject objFilter;
                            JSONArray arrPembagian1, arrPembagian2, arrPembagian3;
                            String pembagian1ID = "", pembagian2ID = "", pembagian3ID = "";

                            // Entry 0 is the pembagian1_id filter; entries 1 and 2 follow for the
                            // other two lists.
                            objFilter = dataFilter.getJSONObject(0);
                            arrPembagian1 = new JSONArray(dataPembagian1);
                            // "All" leaves the id empty; otherwise the id is found by name, not by
                            // index, and if several entries share the name the last match wins,
                            // e.g. choosing "B" whose id is 7 yields "7".
                            if(!spinnerPembagian1.getText().toString().equals("All")){
                                for(int i = 0; i < arrPembagian1.length(); i++){
                                    JSONObject objPembagian1 = arrPembagian1.getJSONObject(i);
                                    if(objPembagian1.getString("pembagian1_nama").equals(spinnerPembagian1.getText().toString())){
                                        objFilter.put("value", String.valueOf(objPembagian1.getInt("pembagian1_id")));
                                        pembagian1ID = String.valueOf(objPembagian1.getInt("pembagian1_id"));
                                    }
                                }
                            }
                            // Stored whatever was chosen, so the next dialog opens at this
                            // position even when it is "All".
                            pembagian1Index = spinnerPembagian1.getSelectedIndex();


                            // Same name-to-id lookup for the second classification, writing into
                            // filter entry 1.
                            objFilter = dataFilter.getJSONObject(1);
                            arrPembagian2 = new JSONArray(dataPembagian2);
                            if(!spinnerPembagian2.getText().toString().equals("All")){
                                for(int i = 0; i < arrPembagian2.length(); i++){
                                    JSONObject objPembagian2 = arrPembagian2.getJSONObject(i);
                                    if(objPembagian2.getString("pembagian2_nama").equals(spinnerPembagian2.getText().toString())){
                                        objFilter.put("value", String.valueOf(objPembagian2.getInt("pembagian2_id")));
                                        pembagian2ID = String.valueOf(objPembagian2.getInt("pembagian2_id"));
                                    }
                                }
                            }
                            pembagian2Index = spinnerPembagian2.getSelectedIndex();

                            // Same name-to-id lookup for the third classification, writing into
                            // filter entry 2.
                            objFilter = dataFilter.getJSONObject(2);
                            arrPembagian3 = new JSONArray(dataPembagian3);
                            if(!spinnerPembagian3.getText().toString().equals("All")){
                                for(int i = 0; i < arrPembagian3.length(); i++){
                                    JSONObject objPembagian3 = arrPembagian3.getJSONObject(i);
                                    if(objPembagian3.getString("pembagian3_nama").equals(spinnerPembagian3.getText().toString())){
                                        objFilter.put("value", String.valueOf(objPembagian3.getInt("pembagian3_id")));
                                        pembagian3ID = String.valueOf(objPembagian3.getInt("pembagian3_id"));
                                    }
                                }
                            }
                            pembagian3Index = spinnerPembagian3.getSelectedIndex();

                            // These are the instances currently attached to the pager, in the
                            // order of setupViewPager, so the casts below follow that order.
                            Fragment f1 = (Fragment) adapter.instantiateItem(viewPager, 0);
                            Fragment f2 = (Fragment) adapter.instantiateItem(viewPager, 1);
                            Fragment f3 = (Fragment) adapter.instantiateItem(viewPager, 2);

                            ((TodayDailyFragment)f1).generateFirstList(pembagian1ID, pembagian2ID, pembagian3ID);
                            ((TodayDailyFragment)f1).generateAttendance(pembagian1ID, pembagian2ID, pembagian3ID);

                            ((YesterdayDailyFragment)f2).generateFirstList(pembagian1ID, pembagian2ID, pembagian3ID);
                            ((YesterdayDailyFragment)f2).generateAttendance(pembagian1ID, pembagian2ID, pembagian3ID);

                            ((TwoDaysAgoDailyFragment)f3).generateFirstList(pembagian1ID, pembagian2ID, pembagian3ID);
                            ((TwoDaysAgoDailyFragment)f3).generateAttendance(pembagian1ID, pembagian2ID, pembagian3ID);

                            // Green icon marks an active filter
                            if(pembagian1ID.equals("") && pembagian2ID.equals("") && pembagian3ID.equals("")){
                                // Reached when each spinner was on "All" or no name matched.
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_white));
                            }else{
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_green));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling leaves the stored indexes and the menu icon untouched, so the
                        // next dialog opens at the last confirmed choice.
                        dialog.dismiss();
                    }
                }).show();

        // The dialog is already shown at this point; the result comes from the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    // Empty filter entries for the three classification columns
    private JSONArray getJSONArray() {
        // Each entry pairs an empty "value" with its "column" name and the type "list"; the filter
        // callback later writes a chosen id into "value" by position.
        JSONArray array = new JSONArray();
        JSONObject objPembagian1 = new JSONObject();
        JSONObject objPembagian2 = new JSONObject();
        JSONObject objPembagian3 = new JSONObject();
        try {
            objPembagian1.put("value", "");
            objPembagian1.put("column", "pembagian1_id");
            objPembagian1.put("type", "list");
            array.put(objPembagian1);

            objPembagian2.put("value", "");
            objPembagian2.put("column", "pembagian2_id");
            objPembagian2.put("type", "list");
            array.put(objPembagian2);

            objPembagian3.put("value", "");
            objPembagian3.put("column", "pembagian3_id");
            objPembagian3.put("type", "list");
            array.put(objPembagian3);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Toggles the guide overlay based on the current visibility of layout_guide, so repeated calls
     * open and close it in turn.
     */
    public void showBallon() {

        // The interpolator is chosen before the flip: opening from INVISIBLE uses LinearOutSlowIn,
        // and closing uses Bounce.
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE ?
                        new LinearOutSlowInInterpolator() :
                        new BounceInterpolator());

        // The delayed transition must begin before the visibility changes below so that the Fade
        // animates them.
        TransitionManager.beginDelayedTransition(parent_layout, set);

        // Only INVISIBLE counts as hidden; any other state, including GONE, becomes INVISIBLE.
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE ?
                View.VISIBLE :
                View.INVISIBLE);

        // Closing re-enables the main layout and removes the dark backdrop and the guide button;
        // opening disables the main layout and shows both.
        if(layout_guide.getVisibility() == View.INVISIBLE){
            layout_main.setEnabled(true);
            layout_black.setVisibility(View.GONE);
            fb_guide_second.setVisibility(View.GONE);
        }else{
            layout_main.setEnabled(false);
            layout_black.setVisibility(View.VISIBLE);
            fb_guide_second.setVisibility(View.VISIBLE);
        }

    }

}
