/*
 * Stand-in for the Amazon Maps API (com.amazon.geo.maps), a device map service no registry serves:
 * a plain FrameLayout, usable from a layout, drawing no map; it keeps its overlays and controller, and
 * hands a tap at a point to its overlays (performTap), as a finger on the real map would.
 */
package com.amazon.geo.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * A tap on the map at this point, offered to the overlays from the topmost down until one
	 * handles it; true when one did.
	 */
	public boolean performTap(GeoPoint point) {
		List<Overlay> topmostFirst = new ArrayList<>(overlays);
		for (int i = topmostFirst.size() - 1; i >= 0; i--) {
			if (topmostFirst.get(i).onTap(point, this)) {
				return true;
			}
		}
		return false;
	}

	/** The stand-in shows no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}
}
