/*
 * Shows the support screen with a white back-arrow toolbar. clickAddSupport opens a send and
 * cancel dialog around a content view inflated once in initalize, and both buttons just dismiss
 * it.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;

public class SupportActivity extends AppCompatActivity {
    Toolbar myToolbar;
    /**
     * Inflated once with no parent in initalize and given to every dialog that clickAddSupport
     * builds.
     */
    View dialog_add_support;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // initalize has to run before initToolbar, because initToolbar uses the toolbar that
        // initalize finds.
        initalize();
        initToolbar();
    }

    private void initalize() {
        dialog_add_support = getLayoutInflater().inflate(R.layout.dialog_support_add, null);
        myToolbar = findViewById(R.id.my_toolbar);
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(arrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("Support");
    }

    /**
     * Public with a single View argument, the signature Android needs for an onClick handler named
     * in XML; no code in this class calls it.
     */
    public void clickAddSupport(View v) {
        new MaterialDialog.Builder(this)
                .customView(dialog_add_support, false)
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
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
