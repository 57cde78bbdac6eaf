/*
 * Stand-in for Google Play services (com.google.android.gms.maps.model.Marker), not served in the
 * old form this app calls: a marker kept on the stand-in GoogleMap, with its place and icon.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
