/*
 * Shows the delivery step of checkout. When the view is ready it requests the account's addresses,
 * picks a billing address and a default delivery address, and fills two address blocks. Tapping a
 * block opens the delivery-address or profile screen, and the shipper button moves on only when
 * both addresses were found. After every successful address response, the account's completeness
 * is checked. If the account is incomplete, the profile screen is opened and a static flag is set
 * that other code can read through isProfileIncomplete.
 */
package com.fenvotix.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.util.Utils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_delivery_details_fragment)
public class DeliveryDetailsFragment extends Fragment {

    @ViewById(R.id.addr_delivery)
    LinearLayout delivery;

    @ViewById(R.id.addr_fact)
    LinearLayout billing;

    @ViewById(R.id.btn_choose_shipper)
    Button chooseShipper;

    private Address deliveryAddress;
    private Address billingAddress;
    /**
     * True if some information stored on the server is not complete.
     */
    private static boolean profileIncomplete = false;

    @AfterViews
    void init() {
        loadData();
    }

    /**
     * onError is empty, so on that path neither the addresses nor the completeness check are
     * handled.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callbackAccountAddress = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>() {

        @Override
        public void onResult(ACLApiResult<Addresses> acl_address) {
            onResultCallbackAddress(acl_address.getResult());
        }

        @Override
        public void onError() {
        }
    });

    private void loadData() {
        String token_id = Constants.getAccountInstance().getToken_id();
        Constants.getAccountInstance().network_helper.getAddressesByType(this.getActivity(), callbackAccountAddress, token_id, true, getString(R.string.load_delivery_addresses), 0);
    }

    /**
     * Test if the account is complete and ask the user to complete it.
     */
    private void completeProfileIfNecessary() {
        // The flag is raised before the profile screen is opened with argument true.
        if (!Constants.getAccountInstance().isComplete()) {
            profileIncomplete = true;
            ((BaseFragmentActivity) getActivity()).loadProfilFragment(true);
        }
    }

    private void onResultCallbackAddress(Addresses webServiceResult) {
        if (webServiceResult != null) {

            // -1 shows a generic request failure, while 1 or 200 means success. Any other code
            // shows the server's reason phrase when it is non-empty, and a generic error
            // otherwise.
            if (webServiceResult.getStatusCode() == -1) {
                Crouton.show(getActivity(), R.string.requestfailed, Style.ALERT);
            } else if (webServiceResult.getStatusCode() == 1 || webServiceResult.getStatusCode() == 200) {
                populateViewAddresses(webServiceResult);
            } else {
                if (webServiceResult.getReasonPhrase() != null && !webServiceResult.getReasonPhrase().equals("")) {
                    Crouton.show(getActivity(), webServiceResult.getReasonPhrase(), Style.ALERT);
                } else {
                    Crouton.show(getActivity(), R.string.erroroccured, Style.ALERT);
                }
            }
        }
        // Runs for null, failed and successful results alike.
        completeProfileIfNecessary();
    }

    private void populateViewAddresses(Addresses addresses) {
        Address current;
        if (addresses != null) {
            List<Address> addresses_ = addresses.getAddresses();

            // Billing takes the last "F" address in the list, and delivery takes the first "L"
            // address whose default is "1". For example, with [F a, L non-default b, L default c,
            // F d], billing is d and delivery is c. deliveryAddress is never reset, so a value
            // found by an earlier load is kept.
            for (int i = 0; i < addresses_.size(); i++) {
                current = addresses_.get(i);
                if (current.getAddress_type().equals("F")) { // Factu
                    billingAddress = current;
                }
                if (deliveryAddress == null && current.getAddress_type().equals("L") && current.getDefault().equals("1")) { // Deliv
                    deliveryAddress = current;
                }
            }
        }

        // A null address leaves its block's text as it was.
        setAddress(delivery, deliveryAddress);
        setAddress(billing, billingAddress);
    }

    private boolean areAddressesOk() {
        return (deliveryAddress != null && billingAddress != null);
    }

    /**
     * Both blocks use the same child ids, so each lookup is scoped to its own container v.
     */
    private void setAddress(View v, Address address) {
        TextView nameAddress = (TextView) v.findViewById(R.id.text_name_address_delivery);
        TextView infoAddress = (TextView) v.findViewById(R.id.text_info_address_delivery);
        if (address != null) {
            // The name is set only when present, while the formatted address text is always set
            // for a non-null address.
            if (address.getAddress_name() != null) {
                nameAddress.setText(address.getAddress_name());
            }
            infoAddress.setText(Utils.formatTextAddress(address));
        }
    }

    @Click
    void addr_delivery() {
        ((BaseFragmentActivity) getActivity()).loadAddressDeliveryFragment(true);
    }

    @Click
    void addr_fact() {
        ((BaseFragmentActivity) getActivity()).loadProfilFragment(true);
    }

    @Click
    void btn_choose_shipper() {
        // Both addresses must have been found by populateViewAddresses.
        if (areAddressesOk()) {
            ((BaseFragmentActivity) getActivity()).loadChooseShipperFragment();
        } else {
            Crouton.show(getActivity(), R.string.alert_addresses_nok, Style.ALERT);
        }
    }

    /**
     * Sets whether the user was asked to complete his profile.
     */
    public static void setProfileIncomplete(boolean profileIncomplete) {
        DeliveryDetailsFragment.profileIncomplete = profileIncomplete;
    }

    public static boolean isProfileIncomplete() {
        return profileIncomplete;
    }

}
