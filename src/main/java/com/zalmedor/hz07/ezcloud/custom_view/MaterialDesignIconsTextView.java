package com.zalmedor.hz07.ezcloud.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

//text view that shows its text in the icon font fonts/MaterialDesignIcons.ttf
public class MaterialDesignIconsTextView extends AppCompatTextView {

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MaterialDesignIcons.ttf"));
    }
}
