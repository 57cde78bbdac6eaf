/*
 * Shows relay pickup points on an Amazon map around the stored delivery address, the device's last
 * known position or a typed search. Every lookup goes through the cart network helper to
 * callbackRelayGet. On success it stores the Relay in the static field and in
 * ChooseShipperFragment, recenters the map and redraws the markers. displayInfos and
 * reinitOtherMarkers take an overlay item: one fills the detail panel, the other highlights the
 * matching relay. The choose button hands the picked relay's code to ChooseShipperFragment and
 * closes the screen.
 */
package com.fenvotix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapActivity;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.Overlay;
import com.amazon.geo.maps.OverlayItem;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.adapters.AmazonMapOverlay;
import com.fenvotix.fragment.ChooseShipperFragment;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.cart.ItemRelay;
import com.fenvotix.model.cart.Relay;
import com.fenvotix.model.cart.Schedules;
import com.fenvotix.model.cart.Shipping;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.NetworkStatus;
import com.fenvotix.util.Utils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;

public class AmazonMapActivity extends MapActivity {

	/**
	 * Zoom level applied after each successful relay load.
	 */
	private static final int FINDME_ZOOM = 17;
	private ImageView btnMyLocation;
	private Address address;
	private Shipping shipping;
	private OverlayItem addressItem;
	/**
	 * Maps each relay overlay item to its ItemRelay so displayInfos can resolve a marker; the
	 * centre point item is never a key.
	 */
	private HashMap<OverlayItem, ItemRelay> markers = new HashMap<OverlayItem, ItemRelay>();
	private MapView mMapView;
	private MapController map;
	/**
	 * Kept so onResume can repeat the map setup with the same bundle.
	 */
	private Bundle savedInstanceState;
	/**
	 * Static, so the last loaded Relay outlives this activity instance and is shared through
	 * getRelay/setRelay; drawMarkers and reinitOtherMarkers read it without a null check.
	 */
	private static Relay relay;
	private CheckBox cb_expand_collapse;
	private Button choose_relay;
	private RelativeLayout relay_hours_layout;
	private TextView relay_name, relay_address, relay_city;
	private TextView hours_monday, hours_tuesday, hours_wednesday, hours_thursday, hours_friday, hours_saturday, hours_sunday;
	private EditText search_edit;
	/**
	 * Stays null until a marker is shown in the panel, so the choose button does nothing before
	 * that.
	 */
	private ItemRelay chosen_relay;

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Relay>> callbackRelayGet = new ACLAsyncTaskCompleteCallback<ACLApiResult<Relay>>() {
		@Override
		public void onResult(ACLApiResult<Relay> result) {
			// Only status code 1 counts as success; a null result or any other code shows the load
			// error instead.
			if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
				markers.clear();
				relay = result.getResult();
				ChooseShipperFragment.setRelay(relay);
				// GeoPoint takes microdegrees: a latitude of 48.8566 becomes round(48856600.0) =
				// 48856600.
				GeoPoint position = new GeoPoint((int) Math.round(relay.getLat() * 1E6), (int) Math.round(relay.getLng() * 1E6));
				map.animateTo(position);
				map.setZoom(FINDME_ZOOM);
				drawMarkers();

			} else {
				showCrouton(R.string.load_relay_ko);
			}

		}

		@Override
		public void onError() {
			showCrouton(R.string.load_relay_ko);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amazon_map);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		btnMyLocation = (ImageView) findViewById(R.id.find_me);
		btnMyLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findMe();
			}
		});
		// The intent must carry an "address" extra, because loadRelays(null) calls its getters;
		// "shipp" may be absent, since loadRelays checks shipping for null.
		address = (Address) getIntent().getExtras().get("address");
		shipping = (Shipping)getIntent().getExtras().get("shipp");
		this.savedInstanceState = savedInstanceState;
		initAll(savedInstanceState);
	}

	private void initAll(Bundle savedInstanceState) {
		// Without Amazon Maps, only a message is shown and the views, controller and listeners are
		// left unset.
		if (Utils.hasAmazonMap()) {
			initMap(savedInstanceState);
			initView();
			// A null argument makes the search use the stored delivery address.
			loadRelays(null);
			initListeners();
		} else {
			Crouton.show(this, "Amazon Maps n'est pas disponible sur cet appareil", Style.ALERT);
		}
	}

	private void initMap(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.mapview);
		map = mMapView.getController();
	}

	private void initView() {
		cb_expand_collapse = (CheckBox) findViewById(R.id.cb_expand_collapse);
		relay_hours_layout = (RelativeLayout) findViewById(R.id.relay_hours_layout);
		relay_name = (TextView) findViewById(R.id.text_relay_name);
		relay_address = (TextView) findViewById(R.id.text_relay_address);
		relay_city = (TextView) findViewById(R.id.text_relay_city);
		hours_monday = (TextView) findViewById(R.id.hours_monday);
		hours_tuesday = (TextView) findViewById(R.id.hours_tuesday);
		hours_wednesday = (TextView) findViewById(R.id.hours_wednesday);
		hours_thursday = (TextView) findViewById(R.id.hours_thursday);
		hours_friday = (TextView) findViewById(R.id.hours_friday);
		hours_saturday = (TextView) findViewById(R.id.hours_saturday);
		hours_sunday = (TextView) findViewById(R.id.hours_sunday);
		choose_relay = (Button) findViewById(R.id.btn_choose_relay);
		search_edit = (EditText) findViewById(R.id.search_edtxt);
		findViewById(R.id.mapview_is_out_of_date).setVisibility(View.GONE);
	}

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	private void findMe() {
		LocationManager lMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With enabledOnly false, the best provider is picked even if it is disabled, so the last
		// known location can be null and is checked below.
		String bestProvider = lMgr.getBestProvider(new Criteria(), false);
		Location location = lMgr.getLastKnownLocation(bestProvider);
		if (location == null) {
			CroutonHelper.makeInfo(this, R.string.position_not_found);
		} else {
			// Coordinates are sent as text with a dot as the decimal separator.
			String lat = String.valueOf(location.getLatitude()).replace(',', '.');
			String lng = String.valueOf(location.getLongitude()).replace(',', '.');
			loadRelays(lat, lng);
		}

	}

	/**
	 * A null argument searches around the stored address with its city and zip and geoloc 0; any
	 * other text is sent as a free address with empty city and zip and geoloc 1. Only this
	 * overload sends the shipping zone code as the country.
	 */
	private void loadRelays(String address_edit) {
		String city = "";
		String zip = "";
		String country = "";
		String shipping_type = "";
		String store_id = "";
		int geoloc = 0;
		if(address_edit==null){
			address_edit = address.getAddressAsString();
			city = address.getCity();
			zip = address.getZip();
		}else{
			geoloc = 1;
		}
		if(shipping != null){
			shipping_type = String.valueOf(shipping.getId());
			store_id = String.valueOf(shipping.getStore_id());
			country = shipping.getZone_code();
		}
		// The two empty strings fill the latitude and longitude slots that the coordinate overload
		// supplies.
		CartUtility.CART.network_helper.getRelays(this, callbackRelayGet, address_edit,Constants.getAccountInstance().getAuthentification().getToken_id(), city, zip,country,shipping_type, store_id, "", "", geoloc, true, getString(R.string.loading));
		
	}

	/**
	 * Searches by coordinates with an empty address, city, zip and country and geoloc 1; the
	 * result goes to the same callback as the address search.
	 */
	private void loadRelays(String lat, String lng) {
		String city = "";
		String zip = "";
		String country = "";
		String shipping_type = "";
		String store_id = "";
		if(shipping != null){
			shipping_type = String.valueOf(shipping.getId());
			store_id = String.valueOf(shipping.getStore_id());
		}
		CartUtility.CART.network_helper.getRelays(this, callbackRelayGet, "",Constants.getAccountInstance().getAuthentification().getToken_id(), city, zip,country,shipping_type, store_id, lat, lng, 1, true, getString(R.string.loading));
		
	}

	private void showCrouton(int message) {
		CroutonHelper.makeInfo(this, message);
	}

	/**
	 * Builds two overlays from the static relay: one point at the search centre and one overlay
	 * holding every relay. markers is refilled so each new item resolves again.
	 */
	private void drawMarkers() {
		mMapView.getOverlays().clear();
		markers.clear();
		List<Overlay> mapOverlays = mMapView.getOverlays();
		Drawable pointDrawable = getResources().getDrawable(R.drawable.ic_icon_point);
		AmazonMapOverlay pointOverlay = new AmazonMapOverlay(pointDrawable, this);
		OverlayItem point = new OverlayItem(new GeoPoint((int) Math.round(relay.getLat() * 1E6), (int) Math.round(relay.getLng() * 1E6)), null, null);
		// reinitOtherMarkers compares taps against this item's point, so taps on the centre point
		// do not change the selection.
		addressItem = point;
		pointOverlay.addOverlay(point);
		mapOverlays.add(pointOverlay);

		Drawable relayDrawable = getResources().getDrawable(R.drawable.ic_icon_relais_dispo);
		AmazonMapOverlay relayOverlay = new AmazonMapOverlay(relayDrawable, this);
		// The loop variable shadows the static field; the expression relay.getRelays() is outside
		// its scope, so it still reads the field.
		for (ItemRelay relay : relay.getRelays()) {
			OverlayItem relayOverlayItem = new OverlayItem(new GeoPoint((int) Math.round(relay.getLat() * 1E6), (int) Math.round(relay.getLng() * 1E6)), null, null);
			relayOverlay.addOverlay(relayOverlayItem);
			markers.put(relayOverlayItem, relay);
		}
		mapOverlays.add(relayOverlay);
	}

	private void initListeners() {
		cb_expand_collapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				relay_hours_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		choose_relay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chosen_relay != null) {
					// Only the relay code is passed back before the activity closes.
					ChooseShipperFragment.setRelayId(chosen_relay.getCode());
					finish();
				}
			}

		});

		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a lookup; returning false leaves the
				// event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					loadRelays(v.getText().toString());
				}
				return false;
			}
		});
	}

	public static Relay getRelay() {
		return relay;
	}

	public static void setRelay(Relay relay) {
		AmazonMapActivity.relay = relay;
	}

	public void displayInfos(OverlayItem markerRelay) {
		// Items that are not keys, such as the centre point, are ignored.
		if (markers.containsKey(markerRelay)) {
			setCurrentRelay(markers.get(markerRelay));
		}
	}

	/**
	 * Assumes the item has hours and an entry for every day; the item is remembered for the choose
	 * button.
	 */
	private void setCurrentRelay(ItemRelay item) {
		relay_name.setText(item.getLabel());
		relay_address.setText(item.getStreet());
		// For zip "75001" and city "Paris" this shows "75001 Paris".
		relay_city.setText(item.getZip() + " " + item.getCity());
		Schedules hours = item.getHours();
		hours_monday.setText(hours.getMon().getTimesByDayAsString());
		hours_tuesday.setText(hours.getTue().getTimesByDayAsString());
		hours_wednesday.setText(hours.getWed().getTimesByDayAsString());
		hours_thursday.setText(hours.getThu().getTimesByDayAsString());
		hours_friday.setText(hours.getFri().getTimesByDayAsString());
		hours_saturday.setText(hours.getSat().getTimesByDayAsString());
		hours_sunday.setText(hours.getSun().getTimesByDayAsString());
		chosen_relay = item;
	}

	@Override
	public void onResume() {
		// Repeats the setup from initAll, without the Amazon Maps check, when no map view has been
		// set.
		if (mMapView == null) {
			initMap(savedInstanceState);
			initView();
			loadRelays(null);
			initListeners();
		}
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver only runs while the screen
		// is in the foreground.
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Starts true, so a broadcast that finds the device online does not reload while no loss has
	 * been seen.
	 */
	private boolean connected = true;
	// Reloads the relays once the network comes back after a loss
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that finds the device offline clears the flag, so the next broadcast
			// that finds the device online reloads the relays.
			boolean online = NetworkStatus.getInstance().isOnline(context);
			if (online && !connected) {
				updateFragment();
			}
			connected = online;
		}
	};

	/**
	 * Rebuilds the overlays as drawMarkers does. A relay whose coordinates equal the tapped item's
	 * point gets its own overlay with the selected icon, added before the regular relay overlay. A
	 * tap on the centre point changes nothing.
	 */
	public void reinitOtherMarkers(OverlayItem overlay) {
		if (!overlay.getPoint().equals(addressItem.getPoint())) {
			mMapView.getOverlays().clear();
			markers.clear();
			List<Overlay> mapOverlays = mMapView.getOverlays();
			Drawable pointDrawable = getResources().getDrawable(R.drawable.ic_icon_point);
			AmazonMapOverlay pointOverlay = new AmazonMapOverlay(pointDrawable, this);
			OverlayItem point = new OverlayItem(new GeoPoint((int) Math.round(relay.getLat() * 1E6), (int) Math.round(relay.getLng() * 1E6)), null, null);
			pointOverlay.addOverlay(point);
			mapOverlays.add(pointOverlay);

			Drawable relayDrawable = getResources().getDrawable(R.drawable.ic_icon_relais_dispo);
			AmazonMapOverlay relayOverlay = new AmazonMapOverlay(relayDrawable, this);
			for (ItemRelay relay : relay.getRelays()) {
				OverlayItem relayOverlayItem = new OverlayItem(new GeoPoint((int) Math.round(relay.getLat() * 1E6), (int) Math.round(relay.getLng() * 1E6)), null,
						null);
				// The match is by coordinates, so several relays at the tapped spot all get the
				// selected icon, each in its own overlay.
				if (!overlay.getPoint().equals(relayOverlayItem.getPoint())) {
					relayOverlay.addOverlay(relayOverlayItem);
					markers.put(relayOverlayItem, relay);
				} else {
					Drawable relayDrawableChosen = getResources().getDrawable(R.drawable.ic_icon_relais_select);
					AmazonMapOverlay relayOverlayChosen = new AmazonMapOverlay(relayDrawableChosen, this);
					OverlayItem relayOverlayItemChosen = new OverlayItem(new GeoPoint((int) Math.round(relay.getLat() * 1E6), (int) Math.round(relay.getLng() * 1E6)),
							null, null);
					relayOverlayChosen.addOverlay(relayOverlayItemChosen);
					markers.put(relayOverlayItemChosen, relay);
					mapOverlays.add(relayOverlayChosen);
				}
			}
			mapOverlays.add(relayOverlay);
		}
	}
	
	/**
	 * Always reloads around the stored delivery address, not around the last search or position.
	 */
	private void updateFragment() {
		loadRelays(null);
	}

}
