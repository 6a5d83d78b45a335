// Stand-in for SwipeMenuRecyclerView of the swipemenu-recyclerview library, which no registry here
// serves. The app uses it only through RecyclerView's own API, so it is a plain RecyclerView.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
