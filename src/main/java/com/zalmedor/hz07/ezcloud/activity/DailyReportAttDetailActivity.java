/*
 * Shows one employee in three swipeable tabs: profile, lost time rate and permit history. The tabs
 * are held in a ViewPager whose page titles label a PagerSlidingTabStrip. The toolbar carries a
 * white back arrow that calls onBackPressed and uses the employee's name as its title.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.fragment.EmployeeLostTimeRateFragment;
import com.zalmedor.hz07.ezcloud.fragment.EmployeeProfilFragment;
import com.zalmedor.hz07.ezcloud.fragment.PermitHistoryFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One employee's detail, opened with the extra "dataDetail" (JSON text holding emp_id and
 * pegawai_id). The three tabs read that extra themselves.
 */
public class DailyReportAttDetailActivity extends AppCompatActivity {
    /**
     * Both are looked up in onCreate, and initToolbar depends on myToolbar already being found.
     */
    Toolbar myToolbar;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report_att_detail);

        viewPager = findViewById(R.id.viewpager_report);
        // Tabs appear in the order they are added, and each title becomes that tab's label through
        // getPageTitle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new EmployeeProfilFragment(), getString(R.string.tab_profile));
        adapter.addFragment(new EmployeeLostTimeRateFragment(), getString(R.string.tab_lost_time_rate));
        adapter.addFragment(new PermitHistoryFragment(), getString(R.string.tab_permit_history));
        viewPager.setAdapter(adapter);
        PagerSlidingTabStrip tabs = findViewById(R.id.tabs_report);
        // The strip takes its labels from the adapter, which is already set on the pager at this
        // point.
        tabs.setViewPager(viewPager);

        myToolbar = findViewById(R.id.my_toolbar);
        // Fonts are set up before the toolbar, and the toolbar only after myToolbar is found.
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
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        // The drawable is tinted white with SRC_ATOP to match the white title text.
        Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(arrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title is the employee's name from the extra, or no_name when it has none.
        try {
            // new JSONObject fails when the extra is not valid JSON text, and getString fails when
            // full_name is missing. Both throw JSONException and fall through to the fallback
            // title.
            getSupportActionBar().setTitle(new JSONObject(getIntent().getStringExtra("dataDetail")).getString("full_name"));
        } catch (JSONException e) {
            getSupportActionBar().setTitle(R.string.no_name);
            e.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in two lists that are always filled together, so one position
     * picks the same tab in both.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in onCreate. A position past the end of the list throws
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The tab count is the number of addFragment calls, three here.
            return mFragmentList.size();
        }

        /**
         * Adding to both lists together keeps their lengths equal, which getPageTitle relies on.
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
