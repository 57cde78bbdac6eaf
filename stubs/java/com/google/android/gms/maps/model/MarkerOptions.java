/*
 * Stand-in for Google Play services (com.google.android.gms.maps.model.MarkerOptions), not served
 * in the old form this app calls: the icon and place of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	BitmapDescriptor icon;
	LatLng position;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
