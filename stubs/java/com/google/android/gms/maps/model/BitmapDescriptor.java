/*
 * Stand-in for Google Play services (com.google.android.gms.maps.model.BitmapDescriptor), not
 * served in the old form this app calls: the drawable resource a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
