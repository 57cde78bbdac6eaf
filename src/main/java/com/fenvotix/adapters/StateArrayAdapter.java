/*
 * Backs a spinner with a fixed State array, overriding count, item and view so that ArrayAdapter's
 * own storage goes unused. Each row shows the state name and carries the state id as the TextView
 * tag.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.model.State;

public class StateArrayAdapter extends ArrayAdapter<State> {

    private LayoutInflater mInflater;
    private State states[];
    private int count;

    /**
     * Leaves states null and count 0, so this adapter reports no rows.
     */
    public StateArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public StateArrayAdapter(Context context, int viewTextSpinner, State[] countryStateArrayInstance) {
        super(context, viewTextSpinner);
        this.states = countryStateArrayInstance;
        count = states.length;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public State getItem(final int position) {
        // Positions at or past the end return null. A negative position reaches the array and
        // throws.
        return position < count ? (State) states[position] : null;
    }

    /**
     * Inflates view_text_spinner.xml for each state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row is inflated on every call.
        final View view = mInflater.inflate(R.layout.view_text_spinner, null);
        final TextView text = (TextView) view.findViewById(R.id.text_item_spinner);
        final State state = (State) states[position];
        text.setText(state.name);
        // The id is stored as an Integer tag for code that reads the selected TextView.
        text.setTag(Integer.valueOf(state.id));

        return view;
    }
}
