/*
 * Stand-in for Google Play services (com.google.android.gms.maps.CameraUpdate), not served in the
 * old form this app calls: where a camera move goes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
