/*
 * Shows the signed-in user's delivery addresses in a single-choice list and lets them pick one,
 * either as the account default or, when opened from the cart, as the cart's delivery address.
 * Loading starts in onActivityCreated via loadData, whose result callback caches, sorts and
 * filters the list before populateViewAddresses builds the adapter and installs a checked-change
 * listener. Row clicks open the edit screen outside the cart flow, while radio checks either PATCH
 * the default flag or write CartUtility.CART and pop back. The fromCart argument must be set
 * through newInstance before init runs, and init mirrors it into the static currentFromCart.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.AdressDeliveryAdapter;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;

@EFragment(R.layout.screen_address_delivery_fragment)
public class AddressDeliveryFragment extends ListFragment {

	/**
	 * Delivers the address list fetch, which is also reused after a successful status-only
	 * response; errors are ignored, so the list stays as it is.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>		callbackAccountAddress = CheckFragmentACLCallback.protectCallback(
				this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>() {

					@Override
					public void onResult(ACLApiResult<Addresses> result) {
						onResultCallbackAddress(result.getResult());
					}

					@Override
					public void onError() {
					}
				});
	/**
	 * Receives the PATCH that sets the default address; on failure it warns and reloads the list,
	 * so the radio state shown is replaced by what the server returns.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Address>>			callbackChangeDefaultAddress = CheckFragmentACLCallback.protectCallback(
				this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Address>>() {

					@Override
					public void onResult(ACLApiResult<Address> result) {
						onResultCallbackChangeDefaultAddress(result.getResult());
					}

					@Override
					public void onError() {
						Crouton.show(getActivity(), R.string.requestfailed, Style.ALERT);
						loadData();
					}
				});

	@ViewById(R.id.btn_add_new_address)
	protected Button													btnAddNewAddress;
	/**
	 * Static copy of the most recent instance's fromCart, written in init; it is shared by all
	 * instances, so the last initialised fragment wins.
	 */
	public static boolean												currentFromCart	= false;

	private static final String											FROM_CART		= "FROM_CART";

	private boolean fromCart;
	/**
	 * Index of the cart's current delivery address in the list, set in populateViewAddresses when
	 * fromCart; picking a different index resets the shipper selection.
	 */
	private int cartAddressPosition;

	public static final AddressDeliveryFragment newInstance(
			boolean fromCart) {
		// Instantiates the AndroidAnnotations subclass so the @AfterViews and @Click methods are
		// wired; constructing this class directly would skip init and leave fromCart unset.
		AddressDeliveryFragment f = new AddressDeliveryFragment_();
		Bundle bundle = new Bundle(1);
		bundle.putBoolean(FROM_CART, fromCart);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.screen_address_delivery_fragment, container, false);
		
		return v;
	}
	
	
	@AfterViews
	protected void init() {

		// getArguments is read without a null check, so the fragment must be built through
		// newInstance.
		fromCart = getArguments().getBoolean(FROM_CART);
		currentFromCart = fromCart;
		
		ALog.d("ADDRESS_DELIVERY_FRAGMENT");
		ALog.d("FROM_CART "+fromCart);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
				
		// Single choice mode lets setItemChecked and isItemChecked track one selected row, which
		// the checked-change listener relies on.
		getListView().setChoiceMode(
				ListView.CHOICE_MODE_SINGLE);

		loadData();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (!fromCart) {
			modifyAddress(position);

		} else { // From cart

			Address address = (Address) getListAdapter().getItem(position);

			// Addresses whose zip begins with "97" are refused for the cart; the cart is left
			// unchanged and an alert is shown.
			if (!address.getZip().startsWith("97")) {

				// This also pops the back stack when visible, so the reset below runs while the
				// fragment is leaving; the shared shipping state is cleared only when the user
				// picked a row other than the one already in the cart.
				updateCartAddress(address);
				if (position != cartAddressPosition) {
					ChooseShipperFragment.shippingList_by_merchant.clear();
					ChooseShipperFragment.setRelayId(null);
				}
			} else {

				Crouton.show(getActivity(),
						getString(R.string.label_invalid_field_bad_zipcode),
						Style.ALERT);

			}
		}
	}

	private void loadData() {
		// Without authentication nothing is requested, and the list keeps whatever adapter it had.
		if (Constants.getAccountInstance().getAuthentification() != null) {
			String token = Constants.getAccountInstance().getAuthentification().getToken_id();
			Constants.getAccountInstance().network_helper.getDeliveryAddresses(getActivity(),
					callbackAccountAddress, token, true, getString(R.string.load_delivery_addresses));
		}
	}

	@Click
	void btn_add_new_address() {
		loadEditFragment(null);
	}

	private void modifyAddress(int childPosition) {

		Address address = (Address) getListAdapter().getItem(childPosition);
		int selected = getListView().getSelectedItemPosition();
		// By Java precedence this reads (row is selected and not "1") or (row is first, not "0",
		// and another row is selected); when true the edit screen gets a copy with the flag
		// flipped, "1" becoming "0" and anything else "1", leaving the list's own object
		// untouched.
		if (selected == childPosition && !"1".equals(address.getDefault())
				|| (childPosition == 0
						&& !"0".equals(address.getDefault()) && selected > 0)) {

			try {
				address = address.clone();

				String defau = address.getDefault();
				if ("1".equals(defau)) {
					defau = "0";
				} else {
					defau = "1";
				}

				address.setDefault(defau);

			} catch (CloneNotSupportedException e) {
				ALog.e("Error while cloning address", e);
			}
		}

		loadEditFragment(address);
	}

	private void loadEditFragment(Address address) {

		BaseFragmentActivity act = (BaseFragmentActivity) getActivity();
		if (act != null && getListAdapter() != null) {
			// A null address means a new one; the flag tells the edit screen the list is empty, so
			// this would be the first address.
			act.loadEditAddressDeliveryFragment(address, getListAdapter()
					.getCount() == 0);
		}
	}

	/**
	 * Moves the first address flagged default "1" to index 0, then drops every address of type
	 * "F", in place. Example: [A, B(default), C(type F)] becomes [B, A, C] and then [B, A]. With
	 * no default, index 0 is removed and reinserted, so the order is kept; a default of type F is
	 * removed too.
	 */
	private void sortListAddressByGroup(List<Address> addresses) {
		if (addresses.size() > 0) {
			int pos = 0;

			for (int i = 0; i < addresses.size(); i++) {
				Address address = addresses.get(i);
				if ("1".equals(address.getDefault())) {
					pos = i;
					break;
				}
			}

			Address def = addresses.remove(pos);

			addresses.add(0, def);

			for (Iterator<Address> it = addresses.listIterator();it.hasNext();) {
				Address address = it.next();

				String type = address.getAddress_type();

				if ("F".equals(type)) {
					it.remove();
				}

			}
		}
	}

	private void callApiAccountAddressOnGET(String token) {
		Constants.getAccountInstance().network_helper.getDeliveryAddresses(getActivity(), 
				callbackAccountAddress, token, true, getString(R.string.loading));
	}

	private void callApiAccountAddressOnPATCH(String token, String idAddress, List<NameValuePair> params) {
		Constants.getAccountInstance().network_helper.modifyAddress(getActivity(), 
				callbackChangeDefaultAddress, token, idAddress, params, true,
				getString(R.string.adressupdate));

	}

	private void onResultCallbackAddress(Addresses result) {

		// Results arriving while the fragment is not visible are discarded.
		if (isVisible()) {
			if (result != null) {

				// An empty body is treated as a status-only reply: -1 is a failed request, 1 or
				// 200 reports success and refetches the list, and any other code is an error.
				if (result.isEmptyObject()) {

					if (result.getStatusCode() == -1) {

						Crouton.show(getActivity(), R.string.requestfailed, Style.ALERT);

					} else if (result.getStatusCode() == 1
							|| result.getStatusCode() == 200) {

						Crouton.show(getActivity(), R.string.profilupdatesucceded, Style.CONFIRM);

						String token = Constants.getAccountInstance().getAuthentification().getToken_id();
						callApiAccountAddressOnGET(token);

					} else {

						Crouton.show(getActivity(), R.string.erroroccured, Style.ALERT);
					}

				} else {

					// The list is handed to the account before sorting and filtering change it for
					// display.
					Constants.getAccountInstance().addAddresses(result.getAddresses());

					sortListAddressByGroup(result.getAddresses());
					populateViewAddresses(result.getAddresses());
				}

			} else {
				
				// A null result shows an empty list, so the empty-view text is set.
				populateViewAddresses(new ArrayList<Address>());
			}
		}
	}

	private void onResultCallbackChangeDefaultAddress(Address result) {
		
		if (result != null) {
			ALog.d("address:" + result.toString());

			if (result.getStatusCode() == -1) {

				Crouton.show(getActivity(), R.string.requestfailed, Style.ALERT);

			} else if (result.getStatusCode() == 1
					|| result.getStatusCode() == 200) {

				// On status 1 or 200 the screen is left when it was opened from the cart;
				// otherwise only a confirmation is shown.
				if (fromCart) { // Si cette vue est appelée depuis le panier

					BaseFragmentActivity act = (BaseFragmentActivity) getActivity();
					act.onBackPressed();

				} else {

					Crouton.show(getActivity(), R.string.profilupdatesucceded, Style.CONFIRM);
				}

			} else {

				Crouton.show(getActivity(), R.string.erroroccured, Style.ALERT);
			}
		}
	}

	/**
	 * Returns the row index whose address_id matches the cart delivery's address_id, or 0 when the
	 * cart has no delivery or nothing matches, so the first row is then checked.
	 */
	private int getCartAddressPosition() {

		ListAdapter adapter = getListAdapter();

		if(CartUtility.CART.getDelivery() != null){
			String cartAddressId = CartUtility.CART.getDelivery().getAddress_id();
			for (int i = 0; i < adapter.getCount(); i++) {
				Address address = (Address) adapter.getItem(i);
				if (address.getAddress_id().equals(cartAddressId)) {
					return i;
				}
			}

			return 0;

		} else return 0;
	}


	private void populateViewAddresses(List<Address> addresses) {

		final AdressDeliveryAdapter adapter = new AdressDeliveryAdapter(getActivity(), this, addresses);

		// The list's empty view is cast to TextView, so the layout must supply one.
		if(addresses.size() == 0){
			((TextView)getListView().getEmptyView()).setText(getString(R.string.label_no_delivery_address));
		}

		setListAdapter(adapter);		
		// The listener is cleared so the setItemChecked calls below run with no handler installed;
		// the real one is attached at the end.
		adapter.setOnCheckedChangeListener(null);

		if(adapter.getCount() > 0){

			if(!fromCart){
				getListView().setItemChecked(0, true);
			}
			else{

				cartAddressPosition = getCartAddressPosition();
				getListView().setItemChecked(cartAddressPosition, true);
			}
		}

		adapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				int position = getListView().getPositionForView(buttonView);
				Address address = (Address) adapter.getItem(position);

				// Unchecking a row the list still holds as checked re-checks it, so tapping a
				// selected radio cannot leave the list with no selection.
				if (!isChecked
						&& getListView().isItemChecked(position)) { //rester selectionne si le bouton radio est declecter de force

					getListView().setItemChecked(position, true);

				} else if(address.getZip().startsWith("97") && isChecked){

					Crouton.show(getActivity(), getString(R.string.label_invalid_field_bad_zipcode), Style.ALERT);
					getListView().setItemChecked(position, false);

				} else {

					getListView().setItemChecked(position, isChecked); //se checker soit meme si le bouton radio est checked

					if (isChecked) { //se mettre comme l'adresse par defaut si on est selectione
						
						if(fromCart && position != cartAddressPosition){

							updateCartAddress(address);
							ChooseShipperFragment.shippingList_by_merchant.clear();
							ChooseShipperFragment.setRelayId(null);

						} else if(!fromCart){

							// The local flag is set before the PATCH; callbackChangeDefaultAddress
							// reloads the list if the request fails.
							address.setDefault("1");
							updateDefaultDeliveryAddress(address);
						}

					} else { // deselectionne si le bouton radio est unselecter apres un autre clic
						if(!fromCart){
							// Unchecking only clears the local flag; no request is sent for the
							// unchecked row.
							address.setDefault("0");
						}
					}
				}
			}
		});

	}
	
	private void updateDefaultDeliveryAddress(Address address) {
	
		// The token is read without a null check, so a signed-in account is required here.
		String token = Constants.getAccountInstance().getAuthentification().getToken_id();
		String idAddress = address.getAddress_id();
		
		Map<String, String> map = new HashMap<String, String>();
		// Only the default field is sent, as a single name/value pair.
		map.put("default", "1");
		
		callApiAccountAddressOnPATCH(token, idAddress, Utils.hashmapToListNameValuePair(map));
	}
	
	private void updateCartAddress(Address address) {
		
		// The cart's delivery is replaced even when the fragment is not visible; the back
		// navigation happens only when it is visible.
		CartUtility.CART.setDelivery(address);
		if (isVisible()) {
			BaseFragmentActivity act = (BaseFragmentActivity) getActivity();
			act.onBackPressed();
		}
		
	}

	/**
	 * Public entry point that reloads the list from outside this class.
	 */
	public void updateFragment() {

		loadData();
	}

}
