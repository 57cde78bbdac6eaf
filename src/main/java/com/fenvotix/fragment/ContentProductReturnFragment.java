/*
 * Shows the details of one product return, whose id arrives in the fragment arguments. Loading is
 * a chain of three requests, each started by the previous callback: the return record, then the
 * order it belongs to, then that order's line items. The last step, populateViewAux, fills the
 * title, status, customer, order date and the matching product's brand, title and price. The
 * loaded return and order are kept in fields, so a later populateView renders the cached return
 * without fetching it again. Tapping the call icon asks the host activity to call support when
 * click-to-call is enabled, otherwise it shows an info message.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Detail;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.OrderDetail;
import com.fenvotix.model.account.ProductReturn;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_product_return_content_fragment)
public class ContentProductReturnFragment extends Fragment {

    /**
     * Key shared by newInstance, which writes the id, and init, which reads it back.
     */
    private static final String ID_PROD_RET = "id_prod_ret";

    @ViewById(R.id.title_product_return)
    TextView title;

    @ViewById(R.id.text_status_product_return)
    TextView status;

    @ViewById
    TextView text_product_return_brand;

    @ViewById
    TextView text_product_return_title;

    @ViewById
    TextView text_product_return_price_euros;

    @ViewById
    TextView text_product_return_price_cents;

    @ViewById
    TextView text_order_date;

    @ViewById
    TextView text_num_client;

    @ViewById
    TextView text_user_name;

    private Order correspondingOrder;
    private String idProductReturn;

    private ProductReturn prodReturn;

    /**
     * format renders a date as day / month / year with spaces around the slashes; format2 parses
     * the order date string the server sends as year-month-day hour:minute:second.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("dd' / 'MM' / 'yyyy");
    private static final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @AfterViews
    void init() {
        // Expects arguments set by newInstance; the id is read again on each init, including calls
        // through updateFragment.
        idProductReturn = getArguments().getString((ID_PROD_RET));
        populateView();
    }

    /**
     * Wrapped by CheckFragmentACLCallback.protectCallback with this fragment. The order is stored
     * only when non-null, but the details request is made in either case; onError does nothing, so
     * the chain stops there.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Order>> callbackOrderGet = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Order>>() {

        @Override
        public void onResult(ACLApiResult<Order> acl_order) {
            if (acl_order.getResult() != null) {
                correspondingOrder = acl_order.getResult();
            }

            // If no order was returned, correspondingOrder stays null, and the final render fills
            // only the title and status.
            getOrderDetails();
        }

        @Override
        public void onError() {
        }
    });

    private void getCorrespondingOrder() {
        String token_id = Constants.getAccountInstance().getAuthentification().getToken_id();
        // Uses the order id from prodReturn, so this must run only after callbackProductReturnGet
        // has stored the return.
        Constants.getAccountInstance().network_helper.getOrder(this.getActivity(), callbackOrderGet, token_id, prodReturn.getOrder_id(), true,
                getString(R.string.load_command_detail));
    }

    private ACLAsyncTaskCompleteCallback<ACLApiResult<OrderDetail>> callbackOrderDetailGetList = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<OrderDetail>>() {
        @Override
        public void onResult(ACLApiResult<OrderDetail> acl_orderdetail) {
            if (acl_orderdetail.getResult() != null) {
                // Line items are attached only on status code 1 with an order present;
                // populateViewAux still runs on any non-error response.
                if (acl_orderdetail.getResult().getStatusCode() == 1 && correspondingOrder != null) {
                    correspondingOrder.setDetails(acl_orderdetail.getResult().getItems());
                }
            }

            populateViewAux();
        }

        @Override
        public void onError() {
        }
    });

    private void getOrderDetails() {
        String token_id = Constants.getAccountInstance().getAuthentification().getToken_id();
        Constants.getAccountInstance().network_helper.getDetails(this.getActivity(), callbackOrderDetailGetList, token_id, prodReturn.getOrder_id(),
                true, getString(R.string.load_command_detail));
    }

    private ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturn>> callbackProductReturnGet = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturn>>() {
        @Override
        public void onResult(ACLApiResult<ProductReturn> acl_produtreturn) {
            // Status code 1 counts as success and continues the chain; any other result shows an
            // alert crouton inside layout_product_return and loading stops.
            if (acl_produtreturn.getResult() != null && acl_produtreturn.getResult().getStatusCode() == 1) {
                prodReturn = acl_produtreturn.getResult();
                getCorrespondingOrder();
            } else {
                Crouton.show(ContentProductReturnFragment.this.getActivity(), getString(R.string.load_return_product_ko), Style.ALERT, R.id.layout_product_return);
            }
        }

        @Override
        public void onError() {
        }
    });

    public static final ContentProductReturnFragment newInstance(String id_prod_ret) {
        // Instantiates ContentProductReturnFragment_ rather than this class, storing the id under
        // ID_PROD_RET in a one-entry bundle.
        ContentProductReturnFragment f = new ContentProductReturnFragment_();
        Bundle bdl = new Bundle(1);
        bdl.putString(ID_PROD_RET, id_prod_ret);
        f.setArguments(bdl);
        return f;
    }

    private void populateView() {
        // Fetches only on the first call; once prodReturn is set, it re-renders from the cached
        // return and order.
        if (prodReturn == null) {
            String token_id = Constants.getAccountInstance().getAuthentification().getToken_id();
            Constants.getAccountInstance().network_helper.getProductReturn(this.getActivity(), callbackProductReturnGet, token_id, idProductReturn, true,
                    getString(R.string.load_loading));
        } else {
            populateViewAux();
        }
    }

    private void populateViewAux() {
        // populate_title
        title.setText(getString(R.string.content_product_return_return) + prodReturn.getProductreturn_id());

        long dateTimestamp = Long.valueOf(prodReturn.getReturn_timestamp()) * 1000;

        // Populate username, client number and order date
        if (correspondingOrder != null) {
            text_user_name.setText(correspondingOrder.getDelivery_first_name() + " " + correspondingOrder.getDelivery_last_name());
            // The client_number resource is used as a format string that receives the order's user
            // id.
            text_num_client.setText(String.format(getString(R.string.client_number), correspondingOrder.getUser_id()));

            try {
                // On a ParseException the stack trace is printed and the date label keeps its
                // previous text.
                Date dateOrder = format2.parse(correspondingOrder.getOrder_date());
                text_order_date.setText(String.format(getString(R.string.order_date), format.format(dateOrder)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // populate status
        status.setText(prodReturn.getStatus());

        if (correspondingOrder != null && correspondingOrder.getDetails() != null) {
            for (Detail d : correspondingOrder.getDetails()) {
                // Matches a line item to the return by case-insensitive title equality; the first
                // match wins, and if none matches the product labels are left unchanged.
                if (d.getProduct_title().equalsIgnoreCase(prodReturn.getOffer_title())) {
                    // populate brand
                    text_product_return_brand.setText(d.getBrand().toUpperCase());

                    // populate title and price
                    text_product_return_title.setText(d.getProduct_title());
                    // Assumes the formatted price contains a euro sign with text after it. For
                    // example, if the formatted text were "12€50", the euros label would show "12"
                    // and the cents label "€50".
                    String[] priceTab = formatPrice(Double.parseDouble(d.getPrice_with_vat()));
                    text_product_return_price_euros.setText(priceTab[0]);
                    text_product_return_price_cents.setText("€" + priceTab[1]);
                    break;
                }
            }
        }
    }

    /**
     * Splits the formatted text on the euro sign, so element 0 is the part before the sign and
     * element 1 the part after it.
     */
    private String[] formatPrice(double prix) {
        return Constants.getPriceFormatted(prix).split("€");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page name to XitiHelper each time the fragment resumes.
        XitiHelper.setPage("MYORDERS::RETURNS-ONERETURNETAILLED");
    }

    @Click(R.id.img_call_sav)
    void img_call_sav() {
        // The cast requires the host activity to be a BaseFragmentActivity.
        if (((BaseFragmentActivity) getActivity()).isClickToCallEnabled()) {
            callSav();
        } else {
            CroutonHelper.makeInfo(getActivity(), R.string.calling_unavailable);
        }
    }

    private void callSav() {
        ((BaseFragmentActivity) getActivity()).callSav();
    }

    /**
     * Re-runs init. Because prodReturn is already cached, this re-renders without making any
     * request.
     */
    public void updateFragment() {
        init();
    }
}
