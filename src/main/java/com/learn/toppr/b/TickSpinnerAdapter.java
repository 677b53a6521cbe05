/*
 * Extends ArrayAdapter so that each row shows the item text plus a tick view whose visibility is
 * set on every call.
 */
package com.learn.toppr.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.learn.toppr.R;

/**
 * A list of choices with a tick on the one equal to the current selection.
 */
public class TickSpinnerAdapter extends ArrayAdapter<String> {
    private String selected;

    public TickSpinnerAdapter(Context context, String selected, String[] items) {
        super(context, R.layout.item_tick_spinner, R.id.tick_spinner_text, items);
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View tick = view.findViewById(R.id.tick_spinner_tick);
        // Set in both cases because rows are recycled. INVISIBLE keeps the tick's space so the
        // texts stay aligned, and a null selected ticks nothing.
        tick.setVisibility(getItem(position).equals(selected) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
