/*
 * Stand-in for the Amazon Maps API (com.amazon.geo.maps), a device map service no registry serves:
 * one item of an overlay, at a point (the app gives it no title or snippet).
 */
package com.amazon.geo.maps;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
