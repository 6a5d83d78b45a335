// Stand-in for MultiSpinner of the multispinner library, which no registry here serves: a tap opens
// a multi-choice list of the adapter's items, and OK hands the choice to the listener.
package com.thomashaertel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

public class MultiSpinner extends TextView {
    private ArrayAdapter<String> adapter;
    private boolean[] selected;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter may have grown since the flags were set; new items start unchecked.
                final boolean[] checked = Arrays.copyOf(selected, adapter.getCount());
                String[] names = new String[adapter.getCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = adapter.getItem(i);
                }
                new AlertDialog.Builder(getContext())
                        .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checked[which] = isChecked;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selected = checked;
                                listener.onItemsSelected(checked);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    public void setAdapter(ArrayAdapter<String> adapter, boolean allSelected, MultiSpinnerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        selected = new boolean[adapter.getCount()];
        Arrays.fill(selected, allSelected);
    }

    // Sets the checked flags without calling the listener.
    public void setSelected(boolean[] selected) {
        this.selected = selected;
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
