/*
 * Shows a map of pickup relays near the delivery address from the fragment arguments, and lets the
 * user search again by typed text or by the device's last known location. Google Play services
 * availability gates all setup. When available, the map, views, first load and listeners are set
 * up in that order; otherwise an error dialog and a store button appear instead. Each relay
 * request returns through callbackRelayGet, which stores the response in the static relay field,
 * mirrors it into ChooseShipperFragment, moves the camera and redraws markers. The markers map
 * ties each drawn marker to its ItemRelay, so a click fills the detail panel, and the choose
 * button hands the picked code back.
 */
package com.fenvotix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.cart.ItemRelay;
import com.fenvotix.model.cart.Relay;
import com.fenvotix.model.cart.Schedules;
import com.fenvotix.model.cart.Shipping;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class MapRelayFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, GoogleMap.OnMarkerClickListener,
		View.OnClickListener, TextView.OnEditorActionListener, GoogleMap.OnMyLocationButtonClickListener,
       GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Packs address and shipping as Serializable arguments so onCreateView can read them back,
	 * including when the system recreates the fragment from its saved arguments.
	 */
	public static MapRelayFragment newInstance(Address address, Shipping shipping) {
		MapRelayFragment f = new MapRelayFragment();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable(MapRelayFragment.TAG_ADDRESS, address);
		bundle.putSerializable(MapRelayFragment.TAG_SHIPPING, shipping);
		f.setArguments(bundle);
		return f;
	}

	private static final String TAG_ADDRESS = "address";
	private static final String TAG_SHIPPING = "ship";
	/**
	 * Static, so the last successful response outlives this instance and is readable through
	 * getRelay and setRelay.
	 */
	private static Relay relay;
	private Address address;
	private Shipping shipping;
	private MapView mapView;
	private GoogleMap map;
	private RelativeLayout container;
	private TextView relay_name;
	private TextView relay_address;
	private TextView relay_city;
	private TextView hours_monday;
	private TextView hours_tuesday;
	private TextView hours_wednesday;
	private TextView hours_thursday;
	private TextView hours_friday;
	private TextView hours_saturday;
	private TextView hours_sunday;
	private RelativeLayout relay_hours_layout;
	private CheckBox cb_expand_collapse;
	private Button choose_relay;
	private TextView text_choose_relay;
	private EditText search_edit;
	/**
	 * Links each relay marker drawn by drawMarkers to its item. The searched-point marker is never
	 * added, so onMarkerClick ignores clicks on it. Cleared on each successful load and in
	 * onDestroy.
	 */
	private HashMap<Marker, ItemRelay> markers = new HashMap<>();
	/**
	 * Set only by setCurrentRelay. Stays null until a marker is clicked or a preselected non-crf
	 * relay is drawn, and while null the choose button shows an alert instead.
	 */
	private ItemRelay chosen_relay;
	private Dialog showAlertRelayDialog;
	private Button update_google_services;
	private LocationClient locationClient;
	/**
	 * Kept so onResume can run initMap later with the same bundle when services become available
	 * after onCreateView.
	 */
	private Bundle savedInstanceState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		address = (Address) getArguments().getSerializable(TAG_ADDRESS);
		shipping = (Shipping) getArguments().getSerializable(TAG_SHIPPING);
		View v = inflater.inflate(R.layout.screen_map_relay_fragment, container, false);
		// The root view is kept so deferred setup in onResume can look up views in it.
		this.container = (RelativeLayout) v;
		this.savedInstanceState = savedInstanceState;
		((BaseFragmentActivity) getActivity()).getSupportActionBar().show();
		initAll(v, savedInstanceState);
        return v;
	}

   @Override
   public void onStart()
   {
      super.onStart();
      // locationClient is only created in initMap, which runs only after this same availability
      // check succeeds, so connect is guarded the same way and waits until the client exists.
      Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
      if(resultCode==ConnectionResult.SUCCESS && locationClient != null)
      {
         locationClient.connect();
      }
   }

   @Override
   public void onStop()
   {
      // Mirrors the availability check in onStart, so the client is disconnected before the
      // fragment stops.
      Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
      if(resultCode==ConnectionResult.SUCCESS)
      {
         locationClient.disconnect();
      }
      super.onStop();
   }

	private void initAll(final View v, Bundle savedInstanceState) {
      Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
      // Order matters: initMap creates map and locationClient, which loadRelays and initListeners
      // use, and initView must fill the view fields before initListeners attaches to them.
      if(resultCode==ConnectionResult.SUCCESS){
		initMap(v, savedInstanceState);
		initView(v);
		loadRelays(null);
		initListeners();
      }  else {
         // getErrorDialog can return null, so the dialog is shown only when one exists.
         Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);
         if(dialog!=null) {
            dialog.show();
         }
         // Gives the user a manual way to install or update Play services. initView hides this
         // button again once setup succeeds, for example in onResume.
         update_google_services = (Button)v.findViewById(R.id.mapview_is_out_of_date);
         update_google_services.setVisibility(View.VISIBLE);
         update_google_services.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(final View v)
            {
               // try to launch Play
               try
               {
                  startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.google.android.gms")));
               }
               catch (ActivityNotFoundException anfe)
               {
                  // Play Store app missing, open the web store instead
                  startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms")));
               }
            }
         });
      }
	}

	private void initView(View v) {
		text_choose_relay = (TextView) v.findViewById(R.id.text_choose_relay);
		cb_expand_collapse = (CheckBox) v.findViewById(R.id.cb_expand_collapse);
		relay_hours_layout = (RelativeLayout) v.findViewById(R.id.relay_hours_layout);
		relay_name = (TextView) v.findViewById(R.id.text_relay_name);
		relay_address = (TextView) v.findViewById(R.id.text_relay_address);
		relay_city = (TextView) v.findViewById(R.id.text_relay_city);
		hours_monday = (TextView) v.findViewById(R.id.hours_monday);
		hours_tuesday = (TextView) v.findViewById(R.id.hours_tuesday);
		hours_wednesday = (TextView) v.findViewById(R.id.hours_wednesday);
		hours_thursday = (TextView) v.findViewById(R.id.hours_thursday);
		hours_friday = (TextView) v.findViewById(R.id.hours_friday);
		hours_saturday = (TextView) v.findViewById(R.id.hours_saturday);
		hours_sunday = (TextView) v.findViewById(R.id.hours_sunday);
		choose_relay = (Button) v.findViewById(R.id.btn_choose_relay);
		search_edit = (EditText) v.findViewById(R.id.search_edtxt);
		v.findViewById(R.id.mapview_is_out_of_date).setVisibility(View.GONE);

		if (Utils.isShippingFromCarrefour(shipping.getShipping_type_id())) {
			text_choose_relay.setText(R.string.label_map_relay_choose_carouf);
		} else {
			text_choose_relay.setText(R.string.label_map_relay_choose);
		}
	}

	private void initMap(final View v, Bundle savedInstanceState) {
		mapView = (MapView) v.findViewById(R.id.mapview);
		// MapView needs the fragment lifecycle forwarded to it: onCreate here, with onResume,
		// onDestroy and onLowMemory in the matching callbacks.
		mapView.onCreate(savedInstanceState);

		map = mapView.getMap();
      // The button is enabled here but appears only after onConnected turns on the my-location
      // layer.
      map.getUiSettings().setMyLocationButtonEnabled(true);

		// This fragment serves as both the connection callbacks and the failure listener. onStart
		// and onResume connect the client.
		locationClient = new LocationClient(this.getActivity(), this, this);

		try {
			// Any failure here is only printed, and setup goes on.
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With null, searches around the argument address, sending its string, city and zip with
	 * geoloc 0. With typed text, sends only the text with geoloc 1; for example "Lyon" gives city
	 * and zip "" and geoloc 1. Latitude and longitude are always empty here.
	 */
	private void loadRelays(String address_edit) {
		// Old markers are removed before the request, so a failed load leaves an empty map.
		map.clear();
		Utils.hideSoftKeyboard(getActivity());
		String city = "";
		String zip = "";
		String country = "";
		String shippingTypeId = "";
		String storeId = "";
		int geoloc = 0;
		if (address_edit == null) {
			address_edit = address.getAddressAsString();
			city = address.getCity();
			zip = address.getZip();
		} else {
			geoloc = 1;
		}
		// Shipping may be null here; the type id, store id and country then stay empty.
		if (shipping != null) {
			shippingTypeId = String.valueOf(shipping.getId());
			storeId = String.valueOf(shipping.getStore_id());
			country = shipping.getZone_code();
		}
		CartUtility.CART.network_helper.getRelays(getActivity(), callbackRelayGet, address_edit, Constants
				.getAccountInstance().getAuthentification().getToken_id(), city, zip, country, shippingTypeId, storeId,
				"", "", geoloc, true, getString(R.string.loading));
	}
	
	/**
	 * Coordinate search: the address text, city, zip and country are always empty, the given lat
	 * and lng are sent, and geoloc is 1.
	 */
	private void loadRelays(String lat, String lng) {
		map.clear();
		String city = "";
		String zip = "";
		String country = "";
		String shippingTypeId = "";
		String storeId = "";
		if (shipping != null) {
			shippingTypeId = String.valueOf(shipping.getId());
			storeId = String.valueOf(shipping.getStore_id());
		}
		CartUtility.CART.network_helper.getRelays(getActivity(), callbackRelayGet, "", Constants
				.getAccountInstance().getAuthentification().getToken_id(), city, zip, country, shippingTypeId, storeId,
				lat, lng, 1, true, getString(R.string.loading));
	}
	
	private void initListeners() {
		cb_expand_collapse.setOnCheckedChangeListener(this);
		map.setOnMarkerClickListener(this);
      map.setOnMyLocationButtonClickListener(this);
		choose_relay.setOnClickListener(this);
		search_edit.setOnClickListener(this);
		search_edit.setOnEditorActionListener(this);
	}

	/**
	 * Built at field initialisation, wrapped with this fragment. onError does nothing, so
	 * transport errors show no message.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Relay>> callbackRelayGet = CheckFragmentACLCallback.protectCallback(
			this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Relay>>() {

				@Override
				public void onError() {
				}

				@Override
				public void onResult(ACLApiResult<Relay> result) {
					// Only a non-null result with status code 1 counts as success; anything else
					// shows the load_relay_ko alert.
					if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
						markers.clear();
						relay = result.getResult();
						ChooseShipperFragment.setRelay(relay);
						// Centres on the searched point from the response at zoom level 14.
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(relay.getLat(), relay
								.getLng()), 14);
						map.animateCamera(cameraUpdate);
						drawMarkers();
					} else {
						Crouton.show(getActivity(), getString(R.string.load_relay_ko), Style.ALERT);
					}

				}
			});

	/**
	 * Fills the detail panel; the city line joins zip and city with a space, so "69001" and "Lyon"
	 * give "69001 Lyon". Every day of the schedule is read, so hours and each day must be present.
	 */
	private void setCurrentRelay(ItemRelay item) {
		relay_name.setText(item.getLabel());
		relay_address.setText(item.getStreet());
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

	/**
	 * First drops an untracked marker at the searched point, then one marker per relay. Crf items
	 * get a drawable chosen by carrier code. Other items get the selected icon when their code
	 * matches the stored relay id, and the available icon otherwise.
	 */
	private void drawMarkers() {
		// searched location
		map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_point)).position(
				new LatLng(relay.getLat(), relay.getLng())));
		// relays
		for (ItemRelay item : relay.getRelays()) {
			Marker m = null;
			if (item.isCrf()) {
				// Each pair of codes shares one drawable. A code outside these pairs leaves m
				// null, so that item gets no marker.
				switch (item.getCarrierCode()) {
				case "38-1":
				case "26-1":
					m = map.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_hyper)).position(
							new LatLng(item.getLat(), item.getLng())));
					break;
				case "38-2":
				case "26-2":
					m = map.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_market)).position(
							new LatLng(item.getLat(), item.getLng())));
					break;
				case "38-3":
				case "26-3":
					m = map.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_express)).position(
							new LatLng(item.getLat(), item.getLng())));
					break;
				case "38-5":
				case "26-5":
					m = map.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_city)).position(
							new LatLng(item.getLat(), item.getLng())));
					break;
				case "38-6":
				case "26-6":
					m = map.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_contact)).position(
							new LatLng(item.getLat(), item.getLng())));
					break;
				}

			} else {
				// The id stored by onClick on a previous visit, so reloading preselects the
				// earlier pick and fills the panel with it.
				String id = ChooseShipperFragment.getRelayId();
				if (id != null && item.getCode().equals(id)) {
					m = map.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_relais_select)).position(
							new LatLng(item.getLat(), item.getLng())));
					setCurrentRelay(item);
				} else {
					m = map.addMarker(new MarkerOptions().icon(
							BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_relais_dispo)).position(
							new LatLng(item.getLat(), item.getLng())));
				}
			}
			// Only items that received a marker are tracked, so onMarkerClick and
			// reinitOtherMarkers see nothing else.
			if (m != null) {
				markers.put(m, item);
			}
		}
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
      Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// Deferred setup. If services were missing in onCreateView, mapView is still null. Once
		// they become available, for example after an update from the store, the full setup runs
		// here, the map is resumed and the client is connected, since onStart skipped it.
		if ((resultCode==ConnectionResult.SUCCESS) && mapView == null) {
			initMap(container, savedInstanceState);
			initView(container);
			loadRelays(null);
			initListeners();
			mapView.onResume();
			locationClient.connect();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		// Drops marker references together with the destroyed map.
		markers.clear();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox alone shows or hides the opening-hours panel.
		relay_hours_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	public static Relay getRelay() {
		return relay;
	}

	public static void setRelay(Relay relay) {
		MapRelayFragment.relay = relay;
	}

	@Override
	public boolean onMarkerClick(Marker currentMarker) {
		// Only tracked relay markers react; the searched-point marker falls through. Returning
		// false keeps the map's default marker behaviour of centring and showing the info window.
		if (markers.containsKey(currentMarker)) {
			boolean isCrf = markers.get(currentMarker).isCrf();
			if (!isCrf) {
				currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_relais_select));
			} else {
				// Crf relays use geoloc_bleu when selected, while others use the relay-select
				// icon.
				currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.geoloc_bleu));
			}
			reinitOtherMarkers(currentMarker, isCrf);
			setCurrentRelay(markers.get(currentMarker));
		}
		return false;
	}

	/**
	 * Resets every other tracked marker to an unselected icon. The clicked marker's crf flag
	 * decides the style for all of them: after a non-crf click every other marker gets the
	 * available icon, and after a crf click each is restyled by its own carrier code. Markers are
	 * matched by hashCode.
	 */
	private void reinitOtherMarkers(Marker currentMarker, boolean isCrf) {
		for (Marker marker : markers.keySet()) {
			if (marker.hashCode() != currentMarker.hashCode()) {
				if (!isCrf) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_relais_dispo));
				} else {
					ItemRelay itemRelay = markers.get(marker);
					switch (itemRelay.getCarrierCode()) {
					case "38-1":
					case "26-1":
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_hyper));
						break;
					case "38-2":
					case "26-2":
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_market));
						break;
					case "38-3":
					case "26-3":
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_express));
						break;
					case "38-5":
					case "26-5":
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_city));
						break;
					case "38-6":
					case "26-6":
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.geoloc_crf_contact));
						break;
					}

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_edtxt:
			// Unchecking goes through onCheckedChanged and hides the hours panel.
			cb_expand_collapse.setChecked(false);
			break;
		case R.id.btn_choose_relay:
			// Stores the picked code in ChooseShipperFragment, where drawMarkers reads it on the
			// next load, then returns to the previous screen.
			if (chosen_relay != null) {
				ALog.d(chosen_relay.toString());
				ChooseShipperFragment.setRelayId(chosen_relay.getCode());
				((BaseFragmentActivity) getActivity()).onBackPressed();
			} else {
				showAlertRelay();
			}
			break;
		}
	}

	/**
	 * The dialog is kept in a field so the confirm button's listener can dismiss it.
	 */
	private void showAlertRelay() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.view_choose_relay, null);
		Button btnConfirmAccess = (Button) v.findViewById(R.id.btn_confirm_access);
		btnConfirmAccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertRelayDialog.dismiss();
			}
		});
		alert.setView(v);
		showAlertRelayDialog = alert.create();
		showAlertRelayDialog.show();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.search_edtxt:
			// Only the search IME action starts a text search. Returning false leaves the event
			// unconsumed for default editor handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				loadRelays(v.getText().toString());
			}
			break;
		}
		return false;
	}

   @Override
   public boolean onMyLocationButtonClick()
   {
      boolean result;
      // getLastLocation gives null when no fix is available, which the else branch reports.
      Location myLocation = locationClient.getLastLocation();
      if(myLocation!=null)
      {
         // Coordinates are sent as decimal strings with a dot separator, such as "45.76".
         String latFormated = String.valueOf(myLocation.getLatitude()).replace(',', '.');
         String lngFormated = String.valueOf(myLocation.getLongitude()).replace(',', '.');
         loadRelays(latFormated, lngFormated);
         // Returning true consumes the click, so the map does not jump to the user; the camera
         // moves when the relay response arrives.
         result = true;
      }
      else
      {
         Crouton.show(getActivity(), getString(R.string.location_ko), Style.ALERT);
         result = false;
      }
      return result;
   }


   @Override
   public void onConnectionFailed(ConnectionResult connectionResult)
   {
      if(connectionResult.hasResolution())
      {
         try
         {
            // Starts the Play services resolution flow on the host activity with request code 200.
            connectionResult.startResolutionForResult(this.getActivity(), 200);
         }
         catch (IntentSender.SendIntentException e)
         {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onConnected(Bundle bundle)
   {
      // The my-location layer is on only while the location client is connected.
      map.setMyLocationEnabled(true);
   }

   @Override
   public void onDisconnected()
   {
      map.setMyLocationEnabled(false);
   }

   /**
    * Public reload around the argument address, the same request as the first load. It needs map
    * to exist, so it only works after successful setup.
    */
   public void updateFragment()
   {
      loadRelays(null);
   }
}
