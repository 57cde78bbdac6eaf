/*
 * Stand-in for the Amazon Maps API (com.amazon.geo.maps), a device map service no registry serves:
 * a layer of a MapView; a tap on the map at a point is offered to each overlay through onTap.
 */
package com.amazon.geo.maps;

public abstract class Overlay {
	/** True when the overlay handled a tap at this point. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
