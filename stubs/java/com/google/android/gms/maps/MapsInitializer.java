/*
 * Stand-in for Google Play services (com.google.android.gms.maps.MapsInitializer), not served in
 * the old form this app calls: the stand-in maps need no setting up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static void initialize(Context context) {
	}
}
