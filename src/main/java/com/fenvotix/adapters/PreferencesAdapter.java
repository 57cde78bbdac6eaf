/*
 * Shows PreferenceDataType items in the item_view_preferences layout, and ArrayAdapter puts each
 * item's toString into its text_preference view.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fenvotix.R;

import java.util.List;

public class PreferencesAdapter extends ArrayAdapter<PreferenceDataType> {

	public PreferencesAdapter(Context context, List<PreferenceDataType> objects) {
		super(context, R.layout.item_view_preferences , R.id.text_preference, objects);
	}

	
}
