/*
 * Lets the user pick a shipping method for each merchant in the cart and submits those choices. On
 * startup it requests the account's addresses and places a delivery address into the shared cart.
 * It redirects to the profile or address screen when the account or the delivery is incomplete;
 * otherwise it groups cart items by store, fetches carriers and posts the billing address. The
 * carrier response feeds a list adapter shown under a delivery-address header and above a footer
 * holding the validate button. Validation sends one shipment request per selected store and opens
 * the recap once every request has answered successfully.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.CartConfirmationChooseDeliveryAdapter;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartAddress;
import com.fenvotix.model.cart.CartCarrier;
import com.fenvotix.model.cart.CartCarriers;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.Relay;
import com.fenvotix.model.cart.ShipMethod;
import com.fenvotix.model.cart.Shipping;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * ChooseShipperFragment This fragment allows to user to choose the shipping method
 *
 */
@EFragment(R.layout.screen_carrier_cart_fragment)
public class ChooseShipperFragment extends Fragment implements android.view.View.OnClickListener {

    /**
     * Host activity captured in init; every navigation call in this class casts it to
     * BaseFragmentActivity.
     */
    private Activity activity;

    /**
     * Injected list that receives the delivery header, the footer and the carrier adapter.
     */
    @ViewById(R.id.list_shipmethod_per_merchant_cart)

    protected ListView elv;

    /**
     * Found inside the footer; a click runs sendData through onClick.
     */
    private Button validate_cart;

    /**
     * The delivery header shows the chosen delivery address; the footer holds the validate button
     * and the help label.
     */
    private RelativeLayout delivery, footer;
    private TextView label_call_help_cart;
    
    /**
     * Store names in first-seen order, kept parallel to merchantIdList.
     */
    private List<String> merchantList;

    /**
     * Cart items grouped under their store name.
     */
    private HashMap<String, List<CartDetail>> mapMerchant_Details;
    /**
     * Store ids in the same order as merchantList; sendData only sends stores listed here.
     */
    private List<Integer> merchantIdList;
    /**
     * Latest carrier response; populateView may insert a placeholder entry into its list.
     */
    private CartCarriers carriers;

    /**
     * Selected shipping per store id; this class only reads it: sendData walks its keys,
     * getDataToSend reads one entry and containsRelay scans its values.
     */
    public static HashMap<Integer, Shipping> shippingList_by_merchant = new HashMap<Integer, Shipping>();

    private CartConfirmationChooseDeliveryAdapter adapter;
    /**
     * Set to true whenever completeProfileIfNecessary navigates away; being static, it outlives
     * this instance.
     */
    private static boolean profileIncomplete = false;

    /**
     * Stored by callbackRelayGet on a successful relay response.
     */
    private static Relay relay = null;
    /**
     * When non-null, store 178 is sent as a relay delivery and isRelaySet passes.
     */
    private static String relayId = null;

    /**
     * Shipment answers per store id: a null value means the request was sent but no successful
     * answer has arrived yet.
     */
    private HashMap<Integer, ShipMethod> asyncShipResults = new HashMap<Integer, ShipMethod>();

    /**
     * Only reached through the static accessors below.
     */
    private static int selectedShippingId;

    /**
     * True only while updateFragment reruns init, so the header and footer are not rebuilt.
     */
    private boolean fromRefresh = false;

    /**
     * Runs after view injection and again from updateFragment; initListeners needs the header and
     * footer built here on the first run.
     */
    @AfterViews
    protected void init() {

        activity = getActivity();
        ALog.d("CHOOSE_SHIPPER_FRAGMENT");

        ((BaseFragmentActivity) activity).getSupportActionBar().setTitle(
                R.string.title_carrier_cart);

        // On refresh the header and footer are already attached, and adding them again would put
        // second copies into the list.
        if (!fromRefresh)
            initHeaderAndFooter();
        initListeners();
        // Starts the chain: addresses, then delivery choice, then carriers, then the list.
        loadData();
        XitiHelper.setPage("CHECK-OUT::CO-ADDRESS");

    }

    /**
     * Builds the delivery header and the footer once and attaches both to the list before
     * populateView sets any adapter.
     */
    private void initHeaderAndFooter() {

        LayoutInflater inflater = (LayoutInflater)activity.getLayoutInflater();

        delivery = (RelativeLayout) inflater.inflate(R.layout.item_view_child_address_delivery, null);
        // The header reuses an address item layout, so its selection checkbox and separator are
        // hidden.
        delivery.findViewById(R.id.checkbox).setVisibility(View.GONE);
        delivery.findViewById(R.id.separator).setVisibility(View.GONE);

        footer = (RelativeLayout) inflater.inflate(R.layout.cart_carriers_footer, null);

        validate_cart = (Button) footer.findViewById(R.id.btn_valid_shipmethod_per_merchant_cart);
        label_call_help_cart = (TextView) footer.findViewById(R.id.label_call_help_cart);
        elv.addHeaderView(delivery);
        elv.addFooterView(footer);
    }

    private void loadData() {
        // Dropping pending answers makes a reload start counting shipment replies from zero.
        this.asyncShipResults.clear();
        String token = Constants.getAccountInstance().getToken_id();
        Constants.getAccountInstance().network_helper.getAddresses(activity,callbackAccountAddress, token,true, getString(R.string.load_delivery_addresses));
    }

    private void loadCart(){
        boolean hasCart = CartUtility.loadCart(activity, callbackCartGet, callbackCartHeaderGet, false,true);
        // When CartUtility.loadCart reports no cart, the footer is hidden and the stored cart is
        // reset.
        if (!hasCart) {
            footer.setVisibility(View.INVISIBLE);
            CartUtility.reset(activity);
        }

    }

    /**
     * Guarded by isAdded rather than protectCallback, so a result arriving after the fragment is
     * detached is dropped.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callbackAccountAddress = new ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>() {
        @Override
        public void onResult(ACLApiResult<Addresses> result) {
            if (isAdded())
            onResultCallbackAddress(result.getResult());
        }

        // Errors are ignored, so neither the carrier request nor the billing request is started.
        @Override
        public void onError() {

        }
    };

    /**
     * On status 1 it stores the header and cart id, then loads the full cart; any other result is
     * ignored.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCartHeaderGet = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {
        @Override
        public void onResult(ACLApiResult<Cart> result) {
            if (result.getResult()!=null && result.getResult().getStatusCode() == 1) {
                CartUtility.setCartHeader(result.getResult().getHeader());
                String cart_id = Integer.toString(result.getResult().getHeader().getId());
                SharedPreferencesUtility.setCartId(activity, cart_id);
                loadCart();
            }
        }

        @Override
        public void onError() {

        }
    });

    /**
     * Handles four outcomes: invalid cart, unlocked cart, locked cart, and a failed or missing
     * response.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCartGet = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {
        @Override
        public void onResult(ACLApiResult<Cart> result) {

            if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
                // An invalid cart sends the user back to the cart screen.
                if(!result.getResult().isValid()){
                    Crouton.show(activity, R.string.invalidcart, Style.ALERT);
                    ((BaseFragmentActivity) activity).loadCartFragment();
                }else if (!result.getResult().getHeader().isLocked()) {
                    // An unlocked cart becomes the current cart, and the address request is
                    // repeated, which restarts the delivery and carrier chain.
                    CartUtility.setCart(result.getResult());
                    SharedPreferencesUtility.setCartId(activity, Integer.toString(CartUtility.CART.getHeader().getId()));
                    String token = Constants.getAccountInstance().getToken_id();
                    Constants.getAccountInstance().network_helper.getAddresses(activity,callbackAccountAddress, token, true, getString(R.string.load_delivery_addresses));
                } else {
                    // A locked cart hides the list, clears the stored cart and counter, and
                    // returns to the cart screen.
                    elv.setVisibility(View.INVISIBLE);
                    CartUtility.reset(activity);
                    ((BaseFragmentActivity)activity).setCounter("0");
                    ((BaseFragmentActivity) activity).loadCartFragment();
                }
            } else {
                // The failure message is anchored to crouton_container before returning to the
                // cart screen.
                Crouton.show(activity, getString(R.string.load_cart_ko),
                        Style.ALERT, R.id.crouton_container);
                elv.setVisibility(View.INVISIBLE);
                CartUtility.reset(activity);
                ((BaseFragmentActivity) activity).loadCartFragment();
            }
        }

        @Override
        public void onError() {
        }
    });


    /**
     * Forwards the response as is, even a null one; a request error only shows a message.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<CartCarriers>> callbackCartCarriers = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<CartCarriers>>() {
        @Override
        public void onResult(ACLApiResult<CartCarriers> result) {
            onResultCallbackCartCarriers(result.getResult());
        }

        @Override
        public void onError() {
            Crouton.show(activity, R.string.requestfailed, Style.ALERT);
        }
    });


    /**
     * On status 1 the relay is stored statically; otherwise a message is anchored to
     * expandablelistview_cart.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Relay>> callbackRelayGet = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Relay>>() {

        @Override
        public void onResult(ACLApiResult<Relay> result) {
            if (result.getResult() != null && result.getResult().getStatusCode() == 1)
                setRelay(result.getResult());
            else {
                Crouton.show(activity, getString(R.string.load_relay_ko), Style.ALERT, R.id.expandablelistview_cart);
            }
        }

        @Override
        public void onError() {
        }
    });

    /**
     * On error the store's entry in asyncShipResults stays null, so this round of sending never
     * opens the recap.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<ShipMethod>> callbackShipmentMethod = CheckFragmentACLCallback.protectCallback(this,new ACLAsyncTaskCompleteCallback<ACLApiResult<ShipMethod>>() {
        @Override
        public void onResult(ACLApiResult<ShipMethod> result) {
            onResultCallbackShipmentMethod(result.getResult());
        }

        @Override
        public void onError() {
            Crouton.show(activity, getString(R.string.shipmethod_ko), Style.ALERT);
        }
    });

    /**
     * The billing update's response and errors are both ignored.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<CartAddress>> callbackCartBilling = CheckFragmentACLCallback.protectCallback(this,new ACLAsyncTaskCompleteCallback<ACLApiResult<CartAddress>>() {
        @Override
        public void onResult(ACLApiResult<CartAddress> result) {
        }

        @Override
        public void onError() {
        }
    });

    /**
     * Uses the cart's delivery address id; the delivery is non-null here because
     * completeProfileIfNecessary returned false.
     */
    private void getMerchantShipmentDetails() {

        CartUtility.CART.network_helper.getCartCarriers(activity,
                callbackCartCarriers,
                Constants.getAccountInstance().getAuthentification().getToken_id(),
                String.valueOf(CartUtility.CART.getId()),
                String.valueOf(CartUtility.CART.getDelivery().getAddress_id()),
                true,
                getString(R.string.loading));

    }

    /**
     * Replaces the previous response and rebuilds the list from it.
     */
    protected void onResultCallbackCartCarriers(CartCarriers result){

        carriers = null;
        carriers = result;
        populateView();

    }

    /**
     * Returns true when it navigated away; an incomplete account is checked before a missing
     * delivery, and both cases set profileIncomplete.
     */
    private boolean completeProfileIfNecessary() {

        boolean redirected = false;

        if (!Constants.getAccountInstance().isComplete()) {
            ((BaseFragmentActivity) activity).loadProfilFragment(true);
            setProfileIncomplete(true);
            redirected = true;
        } else if (CartUtility.CART.getDelivery() == null) {
            ((BaseFragmentActivity) activity).loadAddressDeliveryFragment(true);
            setProfileIncomplete(true);
            redirected = true;
        }

        return redirected;
    }

    private void onResultCallbackAddress(Addresses result) {

        if (result!= null) {

            // Status -1 is a request failure, 1 or 200 is success, and any other code shows the
            // server's reason phrase.
            if (result.getStatusCode() == -1)
                Crouton.show(activity, R.string.requestfailed,
                        Style.ALERT);

            else if (result.getStatusCode() == 1 || result.getStatusCode() == 200)
                populateViewAddresses(result.getAddresses());

            else {
                String reasonPhrase = result.getReasonPhrase();
                // A null or empty reason phrase falls back to the generic error text.
                if (reasonPhrase != null && !reasonPhrase.equals("")) {
                    Crouton.show(activity, reasonPhrase, Style.ALERT);
                } else {
                    Crouton.show(activity, R.string.erroroccured,
                            Style.ALERT);
                }
            }
        }
        // Runs even when the result was null or failed, using whatever delivery the cart already
        // holds; carrier and billing requests start only when no redirect happened.
        if (!completeProfileIfNecessary()) {
            sortDetailsByMerchant();
            getMerchantShipmentDetails();
            postBillingAddress();
        }
    }

    /**
     * Picks the delivery: an existing one is kept, else the first default "L" address, else the
     * first "L" address. With [non-"L" default, "L" non-default, "L" default] the third is chosen;
     * without the third, the second.
     */
    private void populateViewAddresses(List<Address> addresses) {
        if (addresses != null) {
            // The full list is stored on the account, and the fallback below scans that stored
            // list.
            Constants.getAccountInstance().setAddresses(addresses);
            for (int i = 0; i < addresses.size(); i++) {
                Address current = addresses.get(i);
                // Because the delivery must still be null, only the first matching default is
                // taken.
                if (CartUtility.CART.getDelivery() == null
                        && current.getAddress_type().equals("L")
                        && current.getDefault().equals("1"))
                    setDelivery(current);
            }

            // no default delivery address: fall back to the first delivery address
            if (CartUtility.CART.getDelivery() == null) {
                if (Constants.getAccountInstance().getAddresses() != null
                        && Constants.getAccountInstance().getAddresses().size() > 0) {
                    for (Address address : Constants.getAccountInstance().getAddresses()) {
                        if (address.getAddress_type().equals("L")) {
                            CartUtility.CART.setDelivery(address);
                            break;
                        }
                    }
                }
            }
            // The header is refreshed in both branches; a null list leaves the cart's delivery
            // unchanged.
            setAddress(delivery, CartUtility.CART.getDelivery());
        } else {
            setAddress(delivery, CartUtility.CART.getDelivery());
        }
    }

    private void setDelivery(Address address) {
        CartUtility.CART.setDelivery(address);
    }

    /**
     * The colour is always applied, but text only for a non-null address, so a missing delivery
     * keeps the layout's texts.
     */
    private void setAddress(View v, Address address) {
        TextView nameAddress = (TextView) v.findViewById(R.id.text_name_address_delivery);
        TextView infoAddress = (TextView) v.findViewById(R.id.text_info_address_delivery);
        nameAddress.setTextColor(getResources().getColor(R.color.main_blue_rdc));
        if (address != null) {
            nameAddress.setText(getString(R.string.delivery_address));
            infoAddress.setText(Utils.formatTextAddress(address));
        }
    }

    public static void setProfileIncomplete(boolean _profileIncomplete) {
        profileIncomplete = _profileIncomplete;
    }

    public static boolean isProfileIncomplete() {
        return profileIncomplete;
    }

    /**
     * Rebuilds the grouping from items without ContratOR. Items A(5,"X"), B(7,"Y"), C(5,"X") give
     * merchantList [X, Y], merchantIdList [5, 7] and X→[A, C], Y→[B].
     */
    private void sortDetailsByMerchant() {

        if (this.merchantList == null)
            this.merchantList = new ArrayList<String>();
        else
            this.merchantList.clear();

        if (this.mapMerchant_Details == null) {
            this.mapMerchant_Details = new HashMap<String, List<CartDetail>>();
        } else
            this.mapMerchant_Details.clear();

        if (this.merchantIdList == null)
            this.merchantIdList = new ArrayList<Integer>();
        else
            this.merchantIdList.clear();

        for (CartDetail cDetail : CartUtility.CART.getDetails().getItemsWithoutContratOR()) {
            int id = cDetail.getStore_id();
            String currentKey = cDetail.getStore_name();
            // Grouping is by store name, so the id is recorded only for the first item of each
            // name.
            if (!mapMerchant_Details.containsKey(currentKey)) {
                this.merchantIdList.add(id);
                this.merchantList.add(currentKey);
                mapMerchant_Details.put(currentKey, new ArrayList<CartDetail>());
            }
            mapMerchant_Details.get(currentKey).add(cDetail);
        }
    }

    private void initListeners() {
        delivery.setOnClickListener(this);
	    validate_cart.setOnClickListener(this);
    }

    /**
     * Does nothing unless the fragment is visible and the cart has items; the response still stays
     * in carriers.
     */
    private void populateView() {
        if (this.isVisible() && CartUtility.CART.getDetails().getItems().size() > 0) {
	        label_call_help_cart
			        .setText(R.string.text_contact_sav);
            if (carriers.getCarriers() != null) {
                // fewer carriers than merchants: insert an empty carrier with id 178 at the top
                if (carriers.getCarriers().size()<merchantList.size()){
                    // The placeholder goes into the response list itself: with 3 merchants and 2
                    // carriers c1, c2 the list becomes [178, c1, c2].
                    CartCarrier fakecarrier = new CartCarrier();
                    fakecarrier.setId(178);
                    fakecarrier.setShipping(new ArrayList<Shipping>());
                    carriers.getCarriers().add(0, fakecarrier);
                }
                // The adapter is created once and refilled with the new data on later calls.
                if (adapter == null) {
                    adapter = new CartConfirmationChooseDeliveryAdapter(activity, merchantList,
                            mapMerchant_Details, carriers, CartUtility.CART.getDelivery());
                } else
                    adapter.setData(merchantList, mapMerchant_Details, carriers, CartUtility.CART.getDelivery());

                elv.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_valid_shipmethod_per_merchant_cart:
                sendData();
                break;
            
            case R.id.addr_delivery:
            	// Cleared before leaving so a later init rebuilds nothing by mistake.
            	fromRefresh = false;
            	((BaseFragmentActivity) activity).loadAddressDeliveryFragment(true);
            	break;
            default:
                break;
        }
    }

    public static String getRelayId() {
        return relayId;
    }

    public static void setRelayId(String relayId) {
        ChooseShipperFragment.relayId = relayId;
    }

    /**
     * Sends one shipment request per selected store still in the cart; the recap opens from
     * onResultCallbackShipmentMethod.
     */
    public void sendData() {

        if (isRelaySet() && adapter.isValid() && addressIsValid()) {
            // With selections for stores 5 and 9 and merchantIdList [5], only store 5 is sent.
            for (Integer store_id : shippingList_by_merchant.keySet()) {
                if (merchantIdList.contains(store_id)) {
                    CartUtility.CART.network_helper.sendShipmentMethods(activity, callbackShipmentMethod,
                            Constants.getAccountInstance().getAuthentification().getToken_id(),
                            String.valueOf(CartUtility.CART.getId()),
                            String.valueOf(store_id),
                            getDataToSend(store_id), true, getString(R.string.loading));
                    // Marks the store as pending; onResultCallbackShipmentMethod counts these
                    // entries until none is null.
                    asyncShipResults.put(store_id, null);
                }
            }
        } else {

            // Messages follow a fixed priority: bad zip first, then missing relay, then invalid
            // shipping.
            if(!addressIsValid())
                Crouton.show(activity, getString(R.string.label_invalid_field_bad_zipcode), Style.ALERT);
            else if (!isRelaySet())
                Crouton.show(activity, getString(R.string.relay_ko), Style.ALERT);
            else
                Crouton.show(activity, getString(R.string.shipping_ko), Style.ALERT);
        }
    }

    /**
     * Builds the form fields from the store's selected Shipping; an entry for store_id must exist
     * and the cart must have a delivery.
     */
    public List<NameValuePair> getDataToSend(int store_id) {

        List<NameValuePair> data = new ArrayList<NameValuePair>();
        Shipping shipping = shippingList_by_merchant.get(store_id);
        String time = shipping.getEstimated().getDate();
        // The US locale makes day and month names parse the same on any device language.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        Calendar cal = Utils.convertStringToCalWithFormat(time, format);

        data.add(new BasicNameValuePair("shipping_type_id", String.valueOf(shipping.getId())));
        data.add(new BasicNameValuePair("shipping_method_id", String.valueOf(shipping.getMethod_id())));
        data.add(new BasicNameValuePair("method_delivery_id", String.valueOf(shipping.getMethod_delivery_id())));
        // The same method delivery id is sent under two field names, as the amount is below.
        data.add(new BasicNameValuePair("shipping_method_delivery_id", String.valueOf(shipping.getMethod_delivery_id())));
        data.add(new BasicNameValuePair("shipping_type_name", shipping.getType_name()));
        data.add(new BasicNameValuePair("shipping_amount", String.valueOf(shipping.getAmount())));
        data.add(new BasicNameValuePair("shipping_method_amount", String.valueOf(shipping.getAmount())));
        data.add(new BasicNameValuePair("user_address_shipping_id", CartUtility.CART.getDelivery().getAddress_id()));
        // Milliseconds become whole seconds by integer division: 86400999 gives "86400".
        data.add(new BasicNameValuePair("ts_estimated_delivery_date", String.valueOf(cal.getTimeInMillis()/1000L)));
        // Relay fields apply only to store 178 while relayId is set; other stores send "0" and
        // "NULL".
        data.add(new BasicNameValuePair("is_relay", ((relayId != null && store_id==178) ? "1" : "0")));
        data.add(new BasicNameValuePair("relay_id", ((relayId != null && store_id==178) ? relayId : "NULL")));

        String s;

        // The relay carrier type depends on whether the delivery country equals "67"; it is sent
        // only when the relay fields apply.
        if (CartUtility.CART.getDelivery().getCountry().equals(String.valueOf(67)))
            s = "sogep";
        else
            s = "kiala";

        data.add(new BasicNameValuePair("carrier_type", ((relayId != null && store_id==178) ? s : "NULL")));
        data.add(new BasicNameValuePair("installment_number", String.valueOf("1")));
        data.add(new BasicNameValuePair("store_eligible_for_special_financing", String.valueOf("1")));

        return data;
    }

    /**
     * Counts successful answers against pending entries. With stores 12 and 178 pending, the
     * answer for 12 gives size 2 and tempSize 1; the answer for 178 gives 2 and 2, which opens the
     * recap.
     */
    protected void onResultCallbackShipmentMethod(ShipMethod result) {

        // A failure leaves the map untouched, so that store stays pending and the recap is not
        // opened.
        if (result == null || !(result.getStatusCode() == 1 || result.getStatusCode() == 200))
            Crouton.show(activity, getString(R.string.shipmethod_ko), Style.ALERT);
        else {
            this.asyncShipResults.put(result.getStore_id(), result);
            int tempSize = 0;
            int size = this.asyncShipResults.size();

            // go to the recap once every store has answered
            for (Integer store_id : this.asyncShipResults.keySet()) {
                if (this.asyncShipResults.get(store_id) != null)
                    tempSize++;
                ALog.d("size : " + size + "\n" + "tempSize : " + tempSize);
            }

            if (size == tempSize) {
                ((BaseFragmentActivity) activity).loadCartRecapFragment();
            }
        }
    }

    /**
     * True as soon as any selected shipping is pick-and-go.
     */
    private boolean containsRelay() {
        for (Shipping shipping : shippingList_by_merchant.values())
            if (shipping.is_pickandgo())
                return true;
        return false;
    }

    /**
     * Passes when no pick-and-go shipping is selected, or when a relay id is already set.
     */
    private boolean isRelaySet() {
        return !containsRelay() || relayId != null;
    }

    /**
     * Rejects zip codes starting with "97": "97400" fails and "31000" passes; the delivery must be
     * non-null.
     */
    private boolean addressIsValid() {
        return !CartUtility.CART.getDelivery().getZip().startsWith("97");
    }

    public static Relay getRelay() {
        return relay;
    }

    public static void setRelay(Relay _relay) {
        relay = _relay;
    }

    public static void setSelectedShippingId(int _selectedShippingId) {
        selectedShippingId = _selectedShippingId;
    }

    public static int getSelecetdShippingId() {
        return selectedShippingId;
    }

    /**
     * Sends the account's billing address id for this cart; the account must have a billing
     * address.
     */
    private void postBillingAddress() {

        CartUtility.CART.network_helper.updateCartBilling(activity, callbackCartBilling,
                Constants.getAccountInstance().getAuthentification().getToken_id(),
        String.valueOf(CartUtility.CART.getId()),
                Constants.getAccountInstance().getBillingAddress().getAddress_id(),
                true,
                getString(R.string.loading)
        );
    }

	/**
	 * Must follow a first init, because initListeners uses the header and button created there.
	 */
	public void updateFragment() {
		fromRefresh = true;
		init();
		fromRefresh = false;
	}

}
