/*
 * Stand-in for Google Play services' map view (com.google.android.gms.maps.MapView), whose
 * getMap() is gone from every served version: a plain FrameLayout, usable from a layout, drawing
 * no map; it holds the GoogleMap that keeps the app's markers and listeners.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoogleMap getMap() {
		return map;
	}

	/* Lifecycle calls the real view needs; this one has no map tiles to load or free. */

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
