/*
 * Stand-in for Google Play services' map settings (com.google.android.gms.maps.UiSettings), not
 * served in the old form this app calls: keeps whether the my-location button is shown.
 */
package com.google.android.gms.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
