package com.fenvotix.adapters;

import android.graphics.drawable.Drawable;

import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.OverlayItem;
import com.fenvotix.activities.AmazonMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Relay items of the Amazon map, all drawn with the marker given. A tap on an item shows that
 * relay in the activity, then redraws the markers with the tapped one selected.
 */
public class AmazonMapOverlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private AmazonMapActivity activity;

	public AmazonMapOverlay(Drawable defaultMarker, AmazonMapActivity activity) {
		super(defaultMarker);
		this.activity = activity;
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	/**
	 * displayInfos runs first: reinitOtherMarkers replaces every OverlayItem, so the tapped item is
	 * only known to the activity until then.
	 */
	@Override
	protected boolean onTap(int index) {
		OverlayItem item = items.get(index);
		activity.displayInfos(item);
		activity.reinitOtherMarkers(item);
		return true;
	}
}
