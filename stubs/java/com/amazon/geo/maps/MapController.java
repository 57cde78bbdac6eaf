/*
 * Stand-in for the Amazon Maps API (com.amazon.geo.maps), a device map service no registry serves:
 * keeps where the map is centred and its zoom level.
 */
package com.amazon.geo.maps;

public class MapController {
	private GeoPoint center;
	private int zoom = 1;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public int getZoom() {
		return zoom;
	}
}
