/*
 * Shows a four-tab attendance summary whose pages can be narrowed by up to three classification
 * filters, with a guide overlay on top. onCreate configures the font interceptor before inflating
 * the layout. initialize then reads encoded company, user, setting, classification and guide data
 * from the CompanyDetails preferences, builds the pager and loads the guide page for the device
 * language. The options menu opens a dialog whose three spinners are filled from the setting and
 * classification lists. Confirming it maps the chosen names to ids, saves the spinner positions
 * for the next dialog and passes the ids to all four fragments.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.zalmedor.hz07.ezcloud.fragment.BestAndWorstAttendanceFragment;
import com.zalmedor.hz07.ezcloud.fragment.DashboardFragment;
import com.zalmedor.hz07.ezcloud.fragment.IndisiplinerFragment;
import com.zalmedor.hz07.ezcloud.fragment.TidakHadirFragment;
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

public class ReportActivity extends AppCompatActivity {
    Toolbar myToolbar;
    ViewPager viewPager;
    /**
     * Decoded JSON texts read once in initialize. dataSetting and the three dataPembagian strings
     * are parsed again each time the filter dialog opens or is confirmed, so they must hold JSON
     * arrays; dataCompany and dataGuide are parsed as JSON objects.
     */
    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3, dataGuide;
    ViewPagerAdapter adapter;
    /**
     * Holds one filter entry per classification column, in the order 1, 2, 3. The confirm callback
     * rebuilds it and writes into entries 0 to 2 by position, so that order must not change.
     */
    JSONArray dataFilter;
    /**
     * Spinner positions from the last confirmed filter, put back into the new spinners each time
     * the dialog opens; 0 is the All entry, so the first dialog shows no filter.
     */
    Integer pembagian1Index = 0, pembagian2Index = 0, pembagian3Index = 0;
    private ViewGroup parent_layout;
    private LinearLayout layout_guide;
    private RelativeLayout layout_main;
    private FrameLayout layout_black;
    private WebView content_guide;
    private ImageView fb_guide_second;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is configured before setContentView so the default font applies to the views
        // this layout inflates.
        initFont();
        setContentView(R.layout.activity_report);
        initialize();
        initToolbar();
    }

    private void initFont() {
        // Registers one Calligraphy interceptor that uses the semi-bold Segoe UI asset as the
        // default font, with the fontPath attribute letting a view name its own font.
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
        // Wrapping the base context is what routes this activity's inflation through ViewPump;
        // without it the font settings from initFont have no effect here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    void initialize() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_report);
        // The adapter is set on the pager before the tab strip is attached, because the strip
        // takes its tab titles from that adapter.
        setupViewPager(viewPager);
        // All four tabs are kept added, so the filter reaches the ones not shown yet.
        viewPager.setOffscreenPageLimit(3);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_report);
        tabs.setViewPager(viewPager);

        myToolbar = findViewById(R.id.my_toolbar);
        SharedPreferences sharedPreferences = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        // Each preference is stored encoded and goes through UtilHelper.decodeData. A missing key
        // falls back to the same fixed encoded string for all seven values.
        dataCompany = UtilHelper.decodeData(sharedPreferences.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sharedPreferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sharedPreferences.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(sharedPreferences.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sharedPreferences.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(sharedPreferences.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(sharedPreferences.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        fb_guide_second = findViewById(R.id.fb_guide_second);
        parent_layout = findViewById(R.id.parent_layout);
        layout_guide = findViewById(R.id.layout_guide);
        layout_main = findViewById(R.id.layout_main);
        layout_black = findViewById(R.id.layout_black);

        content_guide = findViewById(R.id.content_guide);
        try {
            // The company's vkey selects the guide page. An English device locale gets the en
            // path, and every other language gets the id path. If the JSON fails to parse or has
            // no vkey, the error is printed and no page is loaded.
            JSONObject json = new JSONObject(dataCompany);
            if (Locale.getDefault().getLanguage().equals("en"))
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/summary/en/" + json.getString("vkey"));
            else
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/summary/id/" + json.getString("vkey"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts with all three filter values empty, which matches an unfiltered report.
        dataFilter = getJSONArray();
        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });

        try {
            // showBallon toggles the overlay at start only when the flag_menu JSON has summary
            // equal to 1. A missing key or bad JSON prints the error and leaves the overlay as
            // laid out.
            JSONObject json = new JSONObject(dataGuide);
            if (json.getInt("summary") == 1)
                showBallon();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        // setSupportActionBar has to run first so that getSupportActionBar returns an action bar
        // backed by this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        // The back arrow is tinted white with SRC_ATOP so it matches the white title.
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(arrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.summary);
    }

    /**
     * This call order fixes pages 0 to 3. The filter callback depends on it when it casts the
     * instantiateItem results to the Dashboard, Indisipliner, TidakHadir and
     * BestAndWorstAttendance fragments, so reordering these calls would make those casts fail.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DashboardFragment(), "Dashboard");
        adapter.addFragment(new IndisiplinerFragment(), "Indisipliner");
        adapter.addFragment(new TidakHadirFragment(), getString(R.string.absent));
        adapter.addFragment(new BestAndWorstAttendanceFragment(), getString(R.string.best_and_worst_attendance));
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds the fragment instances created once in setupViewPager. getItem returns the stored
     * instance rather than a new one. The filter callback gets the attached instances through
     * instantiateItem, which also returns restored fragments.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * addFragment grows both lists together, so one position picks out a fragment and its tab
         * title.
         */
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        // Kept for the filter callback, which swaps the icon of menu item 0.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each selection builds a new dialog view and three new spinners. The only thing carried
        // over from an earlier dialog is the saved indices.
        View secondDialogContent = View.inflate(this, R.layout.dialog_filter, null);
        LinearLayout layoutDialog = secondDialogContent.findViewById(R.id.layout_dialog);

        NiceSpinner spinnerPembagian1 = (NiceSpinner) View.inflate(this, R.layout.material_spinner_custom, null);
        spinnerPembagian1.setTextColor(Color.BLACK);
        spinnerPembagian1.setLinkTextColor(Color.BLACK);
        NiceSpinner spinnerPembagian2 = (NiceSpinner) View.inflate(this, R.layout.material_spinner_custom, null);
        spinnerPembagian2.setTextColor(Color.BLACK);
        spinnerPembagian2.setLinkTextColor(Color.BLACK);
        NiceSpinner spinnerPembagian3 = (NiceSpinner) View.inflate(this, R.layout.material_spinner_custom, null);
        spinnerPembagian3.setTextColor(Color.BLACK);
        spinnerPembagian3.setLinkTextColor(Color.BLACK);

        // The labels start from string resources. Each is replaced by the param_value of the
        // matching setting entry when one is found.
        TextView tvP1 = new TextView(this);
        tvP1.setText(R.string.classification1);
        TextView tvP2 = new TextView(this);
        tvP2.setText(R.string.classification2);
        TextView tvP3 = new TextView(this);
        tvP3.setText(R.string.classification3);

        try {
            JSONArray jsonArray = new JSONArray(dataSetting);
            JSONArray p1Array = new JSONArray(dataPembagian1);
            JSONArray p2Array = new JSONArray(dataPembagian2);
            JSONArray p3Array = new JSONArray(dataPembagian3);

            // Each setting entry whose param_name is a classification title fills that spinner
            // with All followed by every name in the matching list, in order, so spinner index k ≥
            // 1 is list entry k−1. For example, names A and B give All, A, B. Other param_name
            // values are ignored.
            for (int i = 0; i < jsonArray.length(); i++) {
                List<String> dataset = new ArrayList<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                switch (jsonObject.getString("param_name")) {
                    case "pembagian1_judul":
                        dataset.add("All");
                        for (int j = 0; j < p1Array.length(); j++) {
                            dataset.add(p1Array.getJSONObject(j).getString("pembagian1_nama"));
                        }
                        tvP1.setText(jsonObject.getString("param_value"));
                        spinnerPembagian1.attachDataSource(dataset);
                        break;
                    case "pembagian2_judul":
                        dataset.add("All");
                        for (int j = 0; j < p2Array.length(); j++) {
                            dataset.add(p2Array.getJSONObject(j).getString("pembagian2_nama"));
                        }
                        spinnerPembagian2.attachDataSource(dataset);
                        tvP2.setText(jsonObject.getString("param_value"));
                        break;
                    case "pembagian3_judul":
                        dataset.add("All");
                        for (int j = 0; j < p3Array.length(); j++) {
                            dataset.add(p3Array.getJSONObject(j).getString("pembagian3_nama"));
                        }
                        spinnerPembagian3.attachDataSource(dataset);
                        tvP3.setText(jsonObject.getString("param_value"));
                        break;
                }
            }
        } catch (JSONException e) {
            // A parse error stops the filling at that point. Spinners keep whatever was attached
            // before it, and the dialog still opens.
            e.printStackTrace();
        }
        // Restores the positions saved by the last confirm, so the dialog reopens on the previous
        // filter.
        spinnerPembagian1.setSelectedIndex(pembagian1Index);
        spinnerPembagian2.setSelectedIndex(pembagian2Index);
        spinnerPembagian3.setSelectedIndex(pembagian3Index);

        System.out.println(dataSetting);
        System.out.println(dataPembagian1);
        System.out.println(dataPembagian2);
        System.out.println(dataPembagian3);

        // Each label is added directly above its spinner, in classification order 1 to 3.
        layoutDialog.addView(tvP1);
        layoutDialog.addView(spinnerPembagian1);
        layoutDialog.addView(tvP2);
        layoutDialog.addView(spinnerPembagian2);
        layoutDialog.addView(tvP3);
        layoutDialog.addView(spinnerPembagian3);

        // Passing true to customView makes the dialog wrap the filter content in a scroll view.
        new MaterialDialog.Builder(this)
                .title("Filter")
                .customView(secondDialogContent, true)
                .positiveText("Ok")
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Rebuilding the array clears the values of any earlier confirm before
                            // the new ones are written.
                            dataFilter = getJSONArray();
                            String p1Id = "", p2Id = "", p3Id = "";
                            // For each classification, the spinner text is compared with every
                            // name in its list, and All leaves the id empty. If names repeat, the
                            // last match wins because the loop keeps overwriting. For example,
                            // text B with list [A id 4, B id 7] sets both value and p1Id to "7".
                            JSONObject temp = dataFilter.getJSONObject(0);
                            JSONArray jsonArray = new JSONArray(dataPembagian1);
                            if (!spinnerPembagian1.getText().toString().equals("All")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (jsonArray.getJSONObject(i).getString("pembagian1_nama").equals(spinnerPembagian1.getText().toString())) {
                                        temp.put("value", String.valueOf(jsonArray.getJSONObject(i).getInt("pembagian1_id")));
                                        p1Id = String.valueOf(jsonArray.getJSONObject(i).getInt("pembagian1_id"));
                                    }
                                }
                            }
                            // The index is saved even when no name matched, so the next dialog
                            // shows the same choice.
                            pembagian1Index = spinnerPembagian1.getSelectedIndex();

                            temp = dataFilter.getJSONObject(1);
                            jsonArray = new JSONArray(dataPembagian2);
                            if (!spinnerPembagian2.getText().toString().equals("All")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (jsonArray.getJSONObject(i).getString("pembagian2_nama").equals(spinnerPembagian2.getText().toString())) {
                                        temp.put("value", String.valueOf(jsonArray.getJSONObject(i).getInt("pembagian2_id")));
                                        p2Id = String.valueOf(jsonArray.getJSONObject(i).getInt("pembagian2_id"));
                                    }
                                }
                            }
                            pembagian2Index = spinnerPembagian2.getSelectedIndex();

                            temp = dataFilter.getJSONObject(2);
                            jsonArray = new JSONArray(dataPembagian3);
                            if (!spinnerPembagian3.getText().toString().equals("All")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (jsonArray.getJSONObject(i).getString("pembagian3_nama").equals(spinnerPembagian3.getText().toString())) {
                                        temp.put("value", String.valueOf(jsonArray.getJSONObject(i).getInt("pembagian3_id")));
                                        p3Id = String.valueOf(jsonArray.getJSONObject(i).getInt("pembagian3_id"));
                                    }
                                }
                            }
                            pembagian3Index = spinnerPembagian3.getSelectedIndex();

                            // startUpdate and finishUpdate bracket the instantiateItem calls as
                            // the adapter protocol requires. With the offscreen limit of 3 all
                            // four pages are already attached, so instantiateItem returns those
                            // instances instead of creating new ones.
                            adapter.startUpdate(viewPager);
                            // Positions 0 to 3 follow setupViewPager's order. All four fragments
                            // then get the same p1Id, p2Id and p3Id, where an empty string means
                            // no filter for that classification.
                            Fragment report1 = (Fragment) adapter.instantiateItem(viewPager, 0);
                            Fragment report2 = (Fragment) adapter.instantiateItem(viewPager, 1);
                            Fragment report3 = (Fragment) adapter.instantiateItem(viewPager, 2);
                            Fragment report4 = (Fragment) adapter.instantiateItem(viewPager, 3);
                            adapter.finishUpdate(viewPager);

                            ((DashboardFragment) report1).generateDashboard(p1Id, p2Id, p3Id);
                            ((IndisiplinerFragment) report2).generateDataFilter(p1Id, p2Id, p3Id);
                            ((TidakHadirFragment) report3).generateDataFilter(p1Id, p2Id, p3Id);
                            ((BestAndWorstAttendanceFragment) report4).generateList(p1Id, p2Id, p3Id);

                            // Highlight the filter icon while any filter is active
                            if (p1Id.equals("") && p2Id.equals("") && p3Id.equals(""))
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_white));
                            else
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_green));
                        } catch (JSONException e) {
                            // A parse error in the id lookup ends the callback before the
                            // fragments or the icon are updated.
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

        // The dialog opens for any item chosen from this menu, and the superclass result is
        // returned unchanged.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the unfiltered array of three list-type entries for pembagian1_id, pembagian2_id and
     * pembagian3_id, each with an empty value. A new array is returned on every call, so writing
     * values never touches an earlier one.
     */
    private JSONArray getJSONArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", "");
            jsonObject.put("column", "pembagian1_id");
            jsonObject.put("type", "list");
            jsonArray.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("value", "");
            jsonObject.put("column", "pembagian2_id");
            jsonObject.put("type", "list");
            jsonArray.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("value", "");
            jsonObject.put("column", "pembagian3_id");
            jsonObject.put("type", "list");
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Toggles the guide overlay. The interpolator is chosen from the state before the toggle:
     * LinearOutSlowIn when opening, a bounce when closing. While the guide is visible the main
     * layout is disabled and the dark layer and second guide button are shown. Closing hides both
     * and enables the main layout again.
     */
    public void showBallon() {
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE ? new LinearOutSlowInInterpolator() :
                        new BounceInterpolator());
        // The transition has to begin before the visibility changes so that the fade animates
        // them.
        TransitionManager.beginDelayedTransition(parent_layout, set);
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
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
}
