// Stand-in for NiceSpinner of the nice-spinner library, which no registry here serves: a text view
// that shows the selected item and, when tapped, drops down the attached list.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

public class NiceSpinner extends TextView {
    private List<?> items;
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private ListPopupWindow dropDown;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void attachDataSource(List<?> items) {
        this.items = items;
        setSelectedIndex(0);
    }

    // Without an item at that place (no list attached yet) the text stays as it is.
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        if (items != null && position < items.size()) {
            setText(String.valueOf(items.get(position)));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    // A tap drops down the list, if one is attached, then runs the caller's click listener.
    @Override
    public boolean performClick() {
        if (items != null && !items.isEmpty()) {
            dropDown = new ListPopupWindow(getContext());
            dropDown.setAnchorView(this);
            dropDown.setModal(true);
            dropDown.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
            dropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedIndex(position);
                    dismissDropDown();
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(parent, view, position, id);
                    }
                }
            });
            dropDown.show();
        }
        return super.performClick();
    }

    public void dismissDropDown() {
        if (dropDown != null) {
            dropDown.dismiss();
        }
    }
}
