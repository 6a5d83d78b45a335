/*
 * Shows a fixed list of employee JSON objects passed in the "dataEmp" intent extra, titled by the
 * "type" extra. Everything is built once in initialize from intent data, with no network request.
 * initToolbar then maps the type string to a local code, and that code to a title, using plain
 * "Detail" for unrecognised types.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.DailyEmployeeAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyDetailActivity extends AppCompatActivity {
    RecyclerView rv;
    Toolbar myToolbar;
    DailyEmployeeAdapter adapter;

    List<JSONObject> listEmp;

    /**
     * jenis comes from the "type" extra. initToolbar switches on it, so a missing extra, which
     * leaves it null, makes that switch throw a NullPointerException.
     */
    String dataUser, dataCompany, jenis = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_detail);
        // initialize must run first, because it sets jenis and myToolbar, both of which
        // initToolbar reads.
        initialize();
        initToolbar();
    }

    private void initialize() {
        SharedPreferences prefs = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        dataUser = UtilHelper.decodeData(prefs.getString("user",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataCompany = UtilHelper.decodeData(prefs.getString("company",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        listEmp = new ArrayList<>();
        jenis = getIntent().getStringExtra("type");

        // If parsing fails partway, objects added before the bad element stay in listEmp. If the
        // extra is not a JSON array at all, the list stays empty.
        JSONArray jArray = new JSONArray();
        try {
            jArray = new JSONArray(getIntent().getStringExtra("dataEmp"));
            System.out.println("Data Array : " + jArray.toString());
            for (int i = 0; i < jArray.length(); i++) {
                listEmp.add(jArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter receives the parsed objects, null as its second argument, and the type
        // string.
        adapter = new DailyEmployeeAdapter(listEmp, null, DailyDetailActivity.this, jenis);

        // The layout's approval_recycler view must be a SwipeMenuRecyclerView, or this cast throws
        // a ClassCastException.
        rv = (SwipeMenuRecyclerView) findViewById(R.id.approval_recycler);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Rows use the same alpha-then-scale wrapping as the attendance list, animating on every
        // bind.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        alphaAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        animationAdapter.setFirstOnly(false);
        rv.setAdapter(animationAdapter);

        final LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setTitleTextColor(Color.WHITE);

        Drawable myIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
        myIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(myIcon);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Final locals initialised with constants are compile-time constants, which is what lets
        // the second switch use them as case labels.
        final int late = 0, home_early = 1, more_rest = 2, alpha = 3, indisipliner = 4, izin_tidak_masuk = 5, lembur = 6;
        int tittle;
        // For example, "not_present" maps to izin_tidak_masuk, code 5, and the title becomes
        // "Detail " followed by the izin_tidak_masuk string.
        switch (jenis) {
            case "late":
                tittle = late;
                break;
            case "home_early":
                tittle = home_early;
                break;
            case "more_rest":
                tittle = more_rest;
                break;
            case "alpha":
                tittle = alpha;
                break;
            case "indisipliner":
                tittle = indisipliner;
                break;
            case "not_present":
                tittle = izin_tidak_masuk;
                break;
            case "overtime":
                tittle = lembur;
                break;
            default:
                tittle = -1;
        }

        // Every recognised code prefixes a string resource with "Detail ", except indisipliner,
        // which uses a literal.
        switch (tittle) {
            case late:
                getSupportActionBar().setTitle("Detail " + getString(R.string.late));
                break;
            case home_early:
                getSupportActionBar().setTitle("Detail " + getString(R.string.home_early));
                break;
            case more_rest:
                getSupportActionBar().setTitle("Detail " + getString(R.string.break_overtime));
                break;
            case alpha:
                getSupportActionBar().setTitle("Detail " + getString(R.string.absent));
                break;
            case indisipliner:
                getSupportActionBar().setTitle("Detail Indisipliner");
                break;
            case izin_tidak_masuk:
                getSupportActionBar().setTitle("Detail " + getString(R.string.izin_tidak_masuk));
                break;
            case lembur:
                getSupportActionBar().setTitle("Detail " + getString(R.string.lembur));
                break;
            // Unrecognised type strings reach this through code -1.
            default:
                getSupportActionBar().setTitle("Detail");
        }
    }

}
