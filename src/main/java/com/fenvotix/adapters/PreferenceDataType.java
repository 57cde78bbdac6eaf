/*
 * Pairs one preference with a type (category or brand) and a position; toString gives the label a
 * list shows for it.
 */
package com.fenvotix.adapters;

import com.fenvotix.model.PreferencesData;

public class PreferenceDataType {
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_BRAND = 1;
	
	public PreferencesData data;
	public int type;
	public int position;
	

	@Override
	public String toString() {
		
		return type == TYPE_BRAND ? data.getItem().getBrand_name() : data.getItem().getTitle();
	}
}
