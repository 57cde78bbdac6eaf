/*
 * Stand-in for the Amazon Maps API (com.amazon.geo.maps), a device map service no registry serves:
 * the activity a MapView lives in.
 */
package com.amazon.geo.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
