/*
 * Stand-in for Google Play services' map (com.google.android.gms.maps.GoogleMap), not served in
 * the old form this app calls: draws nothing, keeps the markers added and the listeners set, and
 * hands a tap on a marker or on the my-location button to them (performMarkerClick,
 * performMyLocationButtonClick), as a finger on the real map would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private OnMarkerClickListener onMarkerClickListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private boolean myLocationEnabled;
	private CameraUpdate camera;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The last camera move asked for, or null. */
	public CameraUpdate getCamera() {
		return camera;
	}

	/** A tap on the marker: its listener's answer, false when there is no listener. */
	public boolean performMarkerClick(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	/**
	 * A tap on the my-location button, which shows only while the my-location layer and the
	 * button are enabled: its listener's answer, false when the button is hidden or unheard.
	 */
	public boolean performMyLocationButtonClick() {
		return myLocationEnabled && uiSettings.isMyLocationButtonEnabled() && onMyLocationButtonClickListener != null
				&& onMyLocationButtonClickListener.onMyLocationButtonClick();
	}
}
