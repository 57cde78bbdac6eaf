/*
 * Shows one customer order: a header with status and addresses, price totals, and one block per
 * merchant listing its products, attached warranties, shipping cost and tracking link. Data
 * arrives through a chain of callbacks: init calls populateView, which fetches the order if only
 * an id was given; the shippings fetch follows, and when it succeeds the details fetch runs, which
 * fills totals and the merchant blocks. Each step relies on fields set by the previous one,
 * chiefly order, order_id and warranties. Invoice or proof PDFs are downloaded through
 * DownloadManager with the session cookies as a header, and a receiver opens the finished file.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.api.OrderGetInvoiceApiCall;
import com.fenvotix.api.OrderGetPurchaseProofApiCall;
import com.fenvotix.model.RDCCookie;
import com.fenvotix.model.account.Detail;
import com.fenvotix.model.account.DocumentRequests;
import com.fenvotix.model.account.NotShippedItem;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.OrderDetail;
import com.fenvotix.model.account.OrderInvoice;
import com.fenvotix.model.account.OrderPurchaseProof;
import com.fenvotix.model.account.ShippedItem;
import com.fenvotix.model.account.ShippedItemProduct;
import com.fenvotix.model.account.Shipping;
import com.fenvotix.model.account.Shippings;
import com.fenvotix.model.account.StatusOrder;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_order_content_fragment)
public class ContentOrderFragment extends Fragment {

    /**
     * Output pattern for the order date; the quoted ' / ' pieces are literal, so day, month and
     * year come out separated by a spaced slash.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("dd' / 'MM' / 'yyyy");
    /**
     * Pattern that the order's order_date text must match; any other shape makes parse throw, and
     * populateAddressOrderView then leaves the date view as the layout had it.
     */
    private static final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Platform line separator that ends every line of the two formatted addresses, including the
     * last one.
     */
    private final static String eol = System.getProperty("line.separator");

    /**
     * Argument keys; each one written by a factory is read back under the same key in init, so the
     * two sides must stay in step.
     */
    private static final String POSITION = "position";
    private static final String ORDER_ID = "order_id";
    private static final String ORDER = "order";
    private static final String UPLOAD_ENABLED = "uploadEnabled";
    private static final String DOCUMENT_REQUESTS = "document_requests";

    /**
     * The download is saved as order_id plus this extension, so a second download for the same
     * order targets the same file name.
     */
    private static final String PDF_EXTENSION = ".pdf";
    private static final String MIMETYPE_PDF = "application/pdf";

    /**
     * Name of the HTTP request header that carries the joined session cookies on each download.
     */
    private static final String COOKIE_TAG = "Cookie";

    /**
     * Warranty details keyed by their option_of_product_id; inflateProduct looks them up with a
     * product's detail_id, so a warranty shows under the product whose detail_id equals that
     * option id. Recreated empty on each init.
     */
    private HashMap<String, Detail> warranties;

    /**
     * Host activity cached in init; the network calls, the receiver, the download service and view
     * inflation all go through it.
     */
    private Activity activity;

    /**
     * The order on screen; it comes from the arguments or from callbackOrderGet, and the shippings
     * and details callbacks then add to it.
     */
    private Order order;

    /**
     * Order id sent to every network call and used as the download file name; taken from the order
     * when one was passed, else from the arguments.
     */
    private String order_id;

    @ViewById(R.id.text_title_order_status)
    TextView titleOrderStatus;

    @ViewById(R.id.text_desc_order_status)
    TextView descOrderStatus;

    @ViewById(R.id.text_title_order_id)
    TextView titleOrderId;

    @ViewById(R.id.text_title_order_date)
    TextView titleOrderDate;

    @ViewById(R.id.text_user_name)
    TextView titleUserName;

    @ViewById(R.id.text_user_ref)
    TextView titleUserRef;

    @ViewById(R.id.layout_offer_detail)
    LinearLayout layoutContentOrder;

    @ViewById(R.id.text_price_euros_order_products)
    TextView productsPriceEuros;

    @ViewById(R.id.text_price_cents_order_products)
    TextView productsPriceCents;

    @ViewById(R.id.text_price_euros_order_delivery)
    TextView shipmentTotalPriceEuros;

    @ViewById(R.id.text_price_cents_order_delivery)
    TextView shipmentTotalPriceCents;

    @ViewById(R.id.text_price_euros_gold)
    TextView goldPriceEuros;

    @ViewById(R.id.text_price_cents_gold)
    TextView goldPriceCents;

    @ViewById(R.id.text_price_euros_order_total_ttc)
    TextView totalPriceEuros;

    @ViewById(R.id.text_price_cents_order_total_ttc)
    TextView totalPriceCents;

    @ViewById(R.id.label_gold_warranty)
    TextView label_gold_warranty;

    @ViewById(R.id.text_order_livraison)
    TextView textAddrDelivery;

    @ViewById(R.id.text_order_facturation)
    TextView textAddrFact;

    @ViewById(R.id.img_call_sav)
    ImageView callSav;

    /**
     * Index in the account's shared orders list at which callbackOrderGet stores the fetched
     * order.
     */
    private int postionOrder;

    /**
     * When true, every merchant block shows the button that opens the document upload screen.
     */
    private boolean uploadEnabled;

    /**
     * Passed unchanged to the upload screen when its button is clicked.
     */
    private DocumentRequests documentRequests;

    /**
     * Builds the fragment from an order id only; ORDER stays absent, so init sees a null order and
     * populateView fetches it through callbackOrderGet.
     */
    public static final ContentOrderFragment newInstance(int position, String order_id,
            boolean isUploadEnabled, DocumentRequests documentRequests) {
        ContentOrderFragment f = new ContentOrderFragment_();

        Bundle bundle = new Bundle(2);
        bundle.putInt(POSITION, position);
        bundle.putString(ORDER_ID, order_id);
        bundle.putBoolean(UPLOAD_ENABLED, isUploadEnabled);
        bundle.putSerializable(DOCUMENT_REQUESTS, documentRequests);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Builds the fragment from an order already held; ORDER_ID stays absent, and init takes the id
     * from the order itself, so no order fetch happens.
     */
    public static final ContentOrderFragment newInstance(int position, Order order,
            boolean isUploadEnabled, DocumentRequests documentRequests) {
        ContentOrderFragment f = new ContentOrderFragment_();

        Bundle bundle = new Bundle(2);
        bundle.putInt(POSITION, position);
        bundle.putBoolean(UPLOAD_ENABLED, isUploadEnabled);
        bundle.putSerializable(ORDER, order);
        bundle.putSerializable(DOCUMENT_REQUESTS, documentRequests);
        f.setArguments(bundle);

        return f;

    }


    /**
     * Second step of the load chain: stores the order's shippings and only then asks for the
     * details, because populateLayoutOrderPerMerchant iterates the shippings once the details
     * arrive.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Shippings>> callbackOrderShippingGetList = CheckFragmentACLCallback.protectCallback(
            this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Shippings>>() {

                @Override
                public void onResult(ACLApiResult<Shippings> result) {
                    // A status code of 1 is the only success case; any other result, or a null
                    // body, stops the chain here, so neither totals nor merchant blocks get built.
                    if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
                        order.setShippings(result.getResult().getShippings());

                        checkOrderDetail();
                    }
                }

                @Override
                public void onError() {

                }
            });

    /**
     * Last step of the load chain: indexes warranties, stores the details, fills totals, then
     * builds the merchant blocks.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<OrderDetail>> callbackOrderDetailGetList = CheckFragmentACLCallback.protectCallback(
            this, new ACLAsyncTaskCompleteCallback<ACLApiResult<OrderDetail>>() {

                @Override
                public void onResult(ACLApiResult<OrderDetail> result) {
                    if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
                        List<Detail> details = result.getResult().getItems();

                        // Only details with a non-null type and an option_of_product_id other than
                        // "0" go into warranties; one option id seen twice keeps the later detail.
                        for (Detail d : details) {
                            if (d.getType() != null && !d.getOption_of_product_id().equals("0")) {
                                warranties.put(d.getOption_of_product_id(), d);
                            }
                        }

                        // The details are stored before populateTotals, which reads them through
                        // order.getDetails.
                        order.setDetails(details);

                        populateTotals();

                    }

                    // Runs even when the details call failed; the order then has no details,
                    // populateLayoutOrderPerMerchant substitutes an empty list and product rows
                    // fall back to the shipping data alone.
                    populateLayoutOrderPerMerchant();

                }

                @Override
                public void onError() {

                }
            });

    /**
     * First step of the load chain when only an id was given: keeps the fetched order, shows the
     * header and addresses, then starts the shippings fetch.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Order>> callbackOrderGet = CheckFragmentACLCallback.protectCallback(
            this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Order>>() {

                @Override
                public void onResult(ACLApiResult<Order> result) {
                    if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
                        order = result.getResult();
                        // Replaces the entry at postionOrder in the account's shared orders list,
                        // so that list holds the same object this screen shows; postionOrder must
                        // be a valid index in it.
                        Constants.getAccountInstance().getOrders().set(postionOrder, order);
                        populateAddressOrderView();
                        checkOrderShippings();
                    } else {
                        // On failure the user sees the load_command_detail_ko message and no
                        // further fetch starts.
                        Crouton.show(activity, getString(R.string.load_command_detail_ko),
                                Style.ALERT);
                    }
                }

                @Override
                public void onError() {

                }
            });

    /**
     * Download service and id of the last enqueued request; set by the download methods and read
     * by the receiver to find the finished file.
     */
    private DownloadManager dm;

    private long enqueue;

    /**
     * Session cookie data built in initCookies from the account's user id, email and token; its
     * cookie list becomes the Cookie header on downloads.
     */
    private RDCCookie cookie;

    /**
     * Shared listener for the upload and tracking buttons of every merchant block, told apart by
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the upload screen for the whole order with the stored documentRequests;
                // the same order goes whichever block's button was clicked.
                case R.id.btn_go_to_upload:
                    ((BaseFragmentActivity) getActivity()).loadDocumentsUploadFragment(order,
                            false, false, "", documentRequests);
                    break;

                case R.id.btn_see_tracking_order:
                    // The tag holds the first shipped parcel's tracking URL, set in
                    // inflateLayoutOrderForAMerchant; no tag means nothing happens, an empty URL
                    // shows an error message, and anything else opens the tracking web dialog.
                    if(v.getTag()!=null){
                        String url = (String) v.getTag();
                        if (!url.equals("")) {
                            ALog.d("webviewdialog");
                            ViewUtils.showWebViewSuiviColisDialog(getActivity(), url);
                        } else {
                            Crouton.show(getActivity(), getString(R.string.erroroccured), Style.ALERT);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles the invoice list: an empty list shows the server's simple message as a confirmation,
     * a non-empty one starts the download of its first invoice, and a null body shows a generic
     * error.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<OrderInvoice>> getInvoiceCallback =
        CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<OrderInvoice>>() {

            @Override
            public void onResult(ACLApiResult<OrderInvoice> result) {
                OrderInvoice oi = result.getResult();
                if (oi != null) {
                    List<OrderInvoice.Invoice> invoices = oi.getInvoices();
                    if (invoices.isEmpty()) {
                        Crouton.show(activity, oi.getSimpleMessage(), Style.CONFIRM);
                    } else {
                        downloadInvoices(invoices);
                    }
                } else {
                    Crouton.show(activity, R.string.erroroccured, Style.ALERT);
                }

                ALog.d("call back result " + result.getResult());
            }

            @Override
            public void onError() {

            }
        });

    /**
     * Handles purchase proofs the same way as getInvoiceCallback handles invoices: empty list
     * shows the message, otherwise the first proof is downloaded.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<OrderPurchaseProof>> getPurchaseProofCallback =
        CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<OrderPurchaseProof>>() {

            @Override
            public void onResult(ACLApiResult<OrderPurchaseProof> result) {
                OrderPurchaseProof op = result.getResult();
                if (op != null) {
                    List<OrderPurchaseProof.PurchaseProof> proofs = op.getPurchase_proofs();
                    if (proofs.isEmpty()) {
                        Crouton.show(activity, op.getSimpleMessage(), Style.CONFIRM);
                    } else {
                        downloadPurchase(proofs);
                    }
                } else {
                    Crouton.show(activity, R.string.erroroccured, Style.ALERT);
                }

                ALog.d("call back result " + result.getResult());
            }

            @Override
            public void onError() {

            }
        });

    /**
     * Download completion receiver, created and registered in initBroadcastReceiver, then
     * unregistered and registered again in onPause and onResume.
     */
    private BroadcastReceiver receiver;

    /**
     * Runs once the views are bound: reads every argument, resets warranties, prepares cookies and
     * the receiver, then starts the load. updateFragment calls it again to reload.
     */
    @AfterViews
    void init() {
        order = (Order) getArguments().getSerializable(ORDER);

        // The passed order, when present, wins over the ORDER_ID argument, so exactly one source
        // gives the id.
        order_id = order != null ? order.getOrder_id() : getArguments().getString(ORDER_ID);

        postionOrder = getArguments().getInt(POSITION);

        uploadEnabled = getArguments().getBoolean(UPLOAD_ENABLED);

        documentRequests =
                (DocumentRequests) getArguments().getSerializable(DOCUMENT_REQUESTS);

        activity = getActivity();

        // A fresh map on each run keeps warranties from an earlier load out of the rebuilt product
        // rows.
        warranties = new HashMap<String, Detail>();

        XitiHelper.setPage("MYORDERS::ORDERS-ONEORDERDETAILLED");

        // Cookies must exist before any download, since both download methods read
        // cookie.getCookies.
        initCookies();

        initBroadcastReceiver();

        // The load starts last, after warranties, cookie and activity are set, because its
        // callbacks use them.
        populateView();
    }

    /**
     * Creates the cookie sync manager that onPause and onResume stop and start, then builds the
     * session cookie from the account's authentication and customer data and hands it the
     * activity.
     */
    private void initCookies() {
        CookieSyncManager.createInstance(getActivity());

        cookie = new RDCCookie();
        cookie.setUser_id(Constants.getAccountInstance().getAuthentification().getUser_id());
        cookie.setEmail(Constants.getAccountInstance().getCustomer().getEmail());
        cookie.setToken(Constants.getAccountInstance().getAuthentification().getToken_id());
        cookie.setInvoiceCookies(getActivity());
    }

    private void initBroadcastReceiver() {

        // On each completion broadcast it queries DownloadManager for the id stored in enqueue,
        // not for the id carried in the intent, so only the most recent download started here is
        // opened.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // check that the broadcast is a download completion
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);
                    Cursor c = dm.query(query);
                    // An empty cursor means that id is not known to the download service, and
                    // nothing is shown.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Only a successful download is opened; failed or other states end
                        // silently.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                            String uriString =
                                    c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            CroutonHelper.makeInfo(activity, R.string.file_available);

                            // Opens the local file URI with any app that handles viewing it.
                            Intent launchintent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                            // Any exception, such as ActivityNotFoundException when no app can
                            // view the file, is swallowed, so the user keeps only the info
                            // message.
                            try {
                                activity.startActivity(launchintent);
                            } catch (Exception e) {

                            }
                        }
                    }
                }

            }
        };
        // Listens only for completion broadcasts.
        activity.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * With an order already present the header is shown at once and the shippings fetch starts;
     * otherwise the order fetch runs first and its callback does both steps.
     */
    private void populateView() {

        if (order != null) {
            populateAddressOrderView();

            checkOrderShippings();

        } else {
            // The account's token authenticates every request; the true flag and text go with each
            // network call as a progress display option and its message.
            String token = Constants.getAccountInstance().getAuthentification().getToken_id();
            Constants.getAccountInstance().network_helper.getOrder(activity, callbackOrderGet,
                    token, order_id, true, getString(R.string.load_command_detail));
        }
    }

    /**
     * Fills the header and both addresses; a null order leaves every view untouched.
     */
    private void populateAddressOrderView() {
        if (order != null) {
            // Entête de commande
            titleUserName.setText(order.getDelivery_first_name() + " "
                    + order.getDelivery_last_name());
            titleUserRef.setText(String.format(getString(R.string.client_number), order.getUser_id()));

            titleOrderId.setText(String.format(getString(R.string.text_title_order_id),
                    order.getOrder_id()));

            // Parses order_date with format2 and shows it through format inside the order_date
            // string; a parse failure leaves the date view as laid out.
            try {
                Date date = format2.parse(order.getOrder_date());
                titleOrderDate.setText(String.format(getString(R.string.order_date),
                        format.format(date.getTime())));
            } catch (Exception e) {

            }

            // The first entry of the status list is the one shown, so the order needs at least one
            // status.
            String status = order.getStatusArray().get(0).getTitle();

            titleOrderStatus.setText(status);

            int idResStatus = getResourceImgByTitleStatusOrder(status);

            // Icon and colour change only when the title matches a known status string; since a
            // match implies a non-empty title, the colour lookup then never returns -1.
            if (idResStatus != -1) {
                titleOrderStatus.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(idResStatus), null, null, null);

                int color = getTextColorByTitleStatusOrder(status);
                titleOrderStatus.setTextColor(getResources().getColor(color));
                descOrderStatus.setTextColor(getResources().getColor(color));
            }

            // A null description hides the description view; otherwise it is shown with the status
            // colour set above.
            if (order.getStatusArray().get(0).getDescription() != null) {
                descOrderStatus.setText(order.getStatusArray().get(0).getDescription());
            } else {
                descOrderStatus.setVisibility(View.GONE);
            }

            textAddrDelivery.setText(formatDeliveryAddress());
            textAddrFact.setText(formatInvoiceAddress());
        }

    }


    /**
     * Sums each detail's price_with_vat into three buckets: area title "CONTRAT OR" in any case
     * goes to gold, univers_id "-1" to shipment, everything else to products. For example details
     * 199.99, 5.90 with univers "-1" and 29.00 with that area title give products 199.99, shipment
     * 5.90, gold 29.00 and total 234.89.
     */
    private void populateTotals() {
        double productsTotalPrice = 0;
        double shipmentTotalPrice = 0;
        double goldPrice = 0;

        for (Detail d : order.getDetails()) {
            // The area title check comes first, so a gold detail is never counted as shipment even
            // if its univers_id is "-1".
            if (d.getArea_title() != null
                    && d.getArea_title().equalsIgnoreCase("CONTRAT OR")) {
                        goldPrice += Double.parseDouble(d.getPrice_with_vat());
                    } else {
                        // Each detail needs a non-null univers_id and a price text that
                        // Double.parseDouble accepts; a bad price throws out of this method.
                        if (!d.getUnivers_id().equals("-1")) {
                            productsTotalPrice += Double.parseDouble(d.getPrice_with_vat());
                        } else {
                            shipmentTotalPrice += Double.parseDouble(d.getPrice_with_vat());
                        }
                    }
        }

        String[] productsTotalPriceTab = formatPrice(productsTotalPrice);
        productsPriceEuros.setText(productsTotalPriceTab[0]);
        productsPriceCents.setText("€" + productsTotalPriceTab[1]);

        String[] shipmentTotalPriceTab = formatPrice(shipmentTotalPrice);
        shipmentTotalPriceEuros.setText(shipmentTotalPriceTab[0]);
        shipmentTotalPriceCents.setText("€" + shipmentTotalPriceTab[1]);

        // With no gold amount the label and both gold price views are hidden rather than showing
        // zero.
        if (goldPrice > 0) {
            String[] goldWarrantyTab = formatPrice(goldPrice);
            goldPriceEuros.setText(goldWarrantyTab[0]);
            goldPriceCents.setText("€" + goldWarrantyTab[1]);
        }  else {
            label_gold_warranty.setVisibility(View.GONE);
            goldPriceEuros.setVisibility(View.GONE);
            goldPriceCents.setVisibility(View.GONE);
        }

        // The total is recomputed here from the three sums, not read from the order.
        double totalPrice = goldPrice + productsTotalPrice + shipmentTotalPrice;

        String[] totalPriceTab = formatPrice(totalPrice);
        totalPriceEuros.setText(totalPriceTab[0]);
        totalPriceCents.setText("€" + totalPriceTab[1]);
    }

    /**
     * Splits the formatted price at "€": index 0 is the text before it, index 1 the text after, so
     * callers need a formatted price with text on both sides of the sign.
     */
    private String[] formatPrice(double price) {
        return Constants.getPriceFormatted(price).split("€");
    }

    /**
     * Builds the delivery address lines; the company line appears only when the company is not
     * null, empty, "null" or "<null>", then name, street, zip with city and country follow, each
     * ending in eol.
     */
    private String formatDeliveryAddress() {
        String textAddress = "";
        if (order.getDelivery_company() != null && !order.getDelivery_company().equals("")
                && !order.getDelivery_company().equals("null")
                && !order.getDelivery_company().equals("<null>"))
            textAddress = order.getDelivery_company() + eol;
        textAddress += order.getDelivery_first_name() + " " + order.getDelivery_last_name() + eol;
        textAddress += order.getDelivery_address() + eol;
        textAddress += order.getDelivery_zip_code() + " " + order.getDelivery_city() + eol;
        textAddress += order.getDelivery_country() + eol;
        return textAddress;
    }

    /**
     * Same layout as formatDeliveryAddress, built from the invoice fields.
     */
    private String formatInvoiceAddress() {
        String textAddress = "";
        if (order.getInvoice_company() != null && !order.getInvoice_company().equals("")
                && !order.getInvoice_company().equals("null")
                && !order.getInvoice_company().equals("<null>"))
            textAddress = order.getInvoice_company() + eol;
        textAddress += order.getInvoice_first_name() + " " + order.getInvoice_last_name() + eol;
        textAddress += order.getInvoice_address() + eol;
        textAddress += order.getInvoice_zip_code() + " " + order.getInvoice_city() + eol;
        textAddress += order.getInvoice_country() + eol;
        return textAddress;
    }

    /**
     * Hands the call to the host activity, which must be a BaseFragmentActivity.
     */
    private void callSav() {
        ((BaseFragmentActivity) activity).callSav();
    }

    /**
     * Starts the details fetch whose result goes to callbackOrderDetailGetList; called only from
     * the shippings callback, after shippings are stored.
     */
    private void checkOrderDetail() {
        String token = Constants.getAccountInstance().getAuthentification().getToken_id();
        Constants.getAccountInstance().network_helper.getDetails(activity, callbackOrderDetailGetList, token, order_id, true, getString(R.string.load_command_detail));
    }

    /**
     * Starts the shippings fetch for order_id; its callback goes on to checkOrderDetail.
     */
    private void checkOrderShippings() {
        String token = Constants.getAccountInstance().getAuthentification().getToken_id();
        Constants.getAccountInstance().network_helper.getShippings(activity, callbackOrderShippingGetList, token, order_id, true, getString(R.string.load_command_detail));
    }

    /**
     * The call goes out only when the host activity reports click-to-call as enabled; otherwise an
     * info message says calling is unavailable.
     */
    @Click(R.id.img_call_sav)
    void img_call_sav() {
        if (((BaseFragmentActivity) getActivity()).isClickToCallEnabled()) {
            callSav();
        } else {
            CroutonHelper.makeInfo(getActivity(), R.string.calling_unavailable);
        }
    }

    /**
     * Builds one block per shipping in order; a block that fails to inflate comes back null and is
     * skipped, so the others still show.
     */
    private void populateLayoutOrderPerMerchant() {

        // A reload builds the blocks again, so the earlier ones go first.
        layoutContentOrder.removeAllViews();

        // seeDetail is decided before the null case is replaced by an empty list, so it stays
        // false when the details fetch failed or came back empty.
        boolean seeDetail = (order.getDetails() != null && order.getDetails().size() > 0) ? true : false;
        if (order.getDetails() == null) {
            order.setDetails(new ArrayList<Detail>());
        }
        // Every merchant block shows the order's first status, not a status of its own.
        StatusOrder status = order.getStatusArray().get(0);

        for (Shipping shipping : order.getShippings()) {
            View v = inflateLayoutOrderForAMerchant(shipping, status, seeDetail);
            if (v != null) {
                layoutContentOrder.addView(v);
            }
        }

    }

    /**
     * Inflates one merchant block: title with the merchant name, order status with icon and
     * colour, optional upload, tracking and document buttons, then the products and shipping line.
     * Any exception is logged and null returned.
     */
    private View inflateLayoutOrderForAMerchant(Shipping shipping,
            StatusOrder status,
            boolean seeDetail) {

        try {

            View v = activity.getLayoutInflater().inflate(R.layout.view_order_detail_per_merchant,
                    null);

            TextView title = (TextView) v.findViewById(R.id.title_order_delivery);

            title.setText(String.format(getString(R.string.order_sold_and_shipped_by),
                    shipping.getMerchant_name()));

            TextView textStatus = (TextView) v.findViewById(R.id.text_status_order);

            // The status text is set even when no icon matches; only icon, padding and colour
            // depend on a match.
            textStatus.setText(status.getTitle());

            int idResStatus = getResourceImgByTitleStatusOrder(status.getTitle());

            if (idResStatus != -1) {
                textStatus.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(idResStatus), null, null, null);
                textStatus.setCompoundDrawablePadding(10);

                int color = getTextColorByTitleStatusOrder(status.getTitle());
                textStatus.setTextColor(getResources().getColor(color));
            }

            TextView textDesc = (TextView) v.findViewById(R.id.text_desc_order);

            if (idResStatus != -1) {
                int color = getTextColorByTitleStatusOrder(status.getTitle());
                textDesc.setTextColor(getResources().getColor(color));
            }

            // The description is shown only when it equals the waiting_payment string; every other
            // description hides the view.
            if (status.getDescription() != null
                    && status.getDescription().equals(
                            getString(R.string.content_order_waiting_payment))) {
                textDesc.setText(status.getDescription());
            } else {
                textDesc.setVisibility(View.GONE);
            }

            // The upload button is visible only when uploadEnabled; its click goes to the shared
            // onClickListener.
            if (uploadEnabled) {
                Button goToUpload = (Button) v.findViewById(R.id.btn_go_to_upload);
                goToUpload.setVisibility(View.VISIBLE);
                goToUpload.setOnClickListener(onClickListener);
            }

            // Tracking appears only when the shipping has shipped items, and only the first one's
            // parcel URL is used.
            if (shipping.getShipped() != null && shipping.getShipped().size() > 0) {
                Button seeTrackingOrder = (Button) v.findViewById(R.id.btn_see_tracking_order);
                seeTrackingOrder.setTag(shipping.getShipped().get(0).getParcel_tracking_url());
                seeTrackingOrder.setVisibility(View.VISIBLE);
                seeTrackingOrder.setOnClickListener(onClickListener);
            }

            // True only when the merchant name equals the app's own merchant literal,
            // case-sensitive; it picks the invoice wording over the proof wording for the button
            // and its dialog.
            final boolean rdcCommand = "FenvoTix".equals(shipping.getMerchant_name());

            Button getInvoice = (Button) v.findViewById(R.id.btn_get_invoice);
            if (rdcCommand) {
                getInvoice.setText(R.string.btn_get_invoice);
            } else {
                getInvoice.setText(R.string.btn_get_proof);
            }
            String stat = status.getStatus();

            // The document button stays visible only for status codes "statusXP", "statusR0",
            // "statusR!" and "statusO"; any other code, null included, hides it.
            if(!"statusXP".equals(stat) && !"statusR0".equals(stat) && !"statusR!".equals(stat) && !"statusO".equals(stat)){
                getInvoice.setVisibility(View.GONE);
            }

            // The click shows an information dialog with get_invoice or get_proof text, chosen by
            // rdcCommand.
            getInvoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rdcCommand) {
                        showAlert(R.string.get_invoice);
                    } else {
                        showAlert(R.string.get_proof);
                    }
                }
            });

            // Products come before the shipping line, and both read order.getDetails, which
            // populateLayoutOrderPerMerchant has made non-null.
            inflateProductList(v, shipping, seeDetail);

            inflateShipping(v, shipping);

            return v;

        } catch (Exception e) {
            ALog.e(e);
        }

        return null;
    }

    /**
     * Shows a dialog built from the alert layout with the given string resource; its confirm
     * button only dismisses it.
     */
    private void showAlert(int text) {
        final Activity activity = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.alert, null);

        final Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);

        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);

        alert.setView(layout);

        final AlertDialog dialog = alert.create();

        // The listener captures the dialog created just above, so it must be created before the
        // listener is set.
        btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the shipping mode name and the shipping price for one merchant, taken from the details
     * rather than the shipping data.
     */
    private void inflateShipping(View v, Shipping shipping) {
        LinearLayout layoutShipping = (LinearLayout) v.findViewById(R.id.layout_shipping);

        TextView titleShipping = (TextView) layoutShipping.findViewById(R.id.text_shipping_title);
        TextView shippingPriceEuros = (TextView) layoutShipping
                .findViewById(R.id.text_shipping_price_euros);
        TextView shippingPriceCents = (TextView) layoutShipping
                .findViewById(R.id.text_shipping_price_cents);

        double shippingPrice = 0;

        String merchantName = shipping.getMerchant_name();

        // Details list this merchant under a different short label, so the name is swapped before
        // matching; other names are compared as they are, ignoring case.
        if (merchantName.equalsIgnoreCase("FenvoTix")) {
            merchantName = "RDC";
        }

        // The first detail of this merchant with univers_id "-1" gives the price; with none the
        // price stays 0 and is shown formatted as zero.
        for (Detail d : order.getDetails()) {
            if (d.getMerchantName().equalsIgnoreCase(merchantName)) {
                if (d.getUnivers_id().equals("-1")) {
                    shippingPrice = Double.parseDouble(d.getPrice_with_vat());
                    break;
               }
            }
        }

        String[] shippingPriceTab = formatPrice(shippingPrice);
        shippingPriceEuros.setText(shippingPriceTab[0]);
        shippingPriceCents.setText("€" + shippingPriceTab[1]);

        titleShipping.setText(shipping.getShipping().getShipping_mode_name());

    }

    /**
     * Downloads the first invoice only: builds a request with the cookie header, saves it as
     * order_id plus .pdf in the public Downloads directory, and stores the returned id in enqueue
     * for the receiver.
     */
    private void downloadInvoices(List<OrderInvoice.Invoice> invoices) {
        for (OrderInvoice.Invoice invoice : invoices) {

            Uri url = Uri.parse(invoice.link);

            ALog.d(url.toString());

            dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(url);
            String cookieString = "";
            // Joins the cookies with ";" and no trailing separator; cookies "a=1", "b=2" and "c=3"
            // give "a=1;b=2;c=3", and an empty list gives an empty header value.
            for (int i = 0; i < cookie.getCookies().size(); i++) {
                cookieString += i != cookie.getCookies().size() - 1 ?
                        cookie.getCookies().get(i) + ";" : cookie.getCookies().get(i);
            }

            request.addRequestHeader(COOKIE_TAG, cookieString);

            // Destination in the shared Downloads directory, named after the order id, not after
            // the link.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, order_id
                    + PDF_EXTENSION);
            request.setMimeType(MIMETYPE_PDF);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);

            // Overwrites any earlier id, so the receiver only reacts to this latest download.
            enqueue = dm.enqueue(request);
            CroutonHelper.makeInfo(activity, R.string.load_invoice);
            // only the first file is downloaded
            break;
        }

    }

    /**
     * Same steps as downloadInvoices for the first purchase proof, with the same file name,
     * header, notification and info message.
     */
    private void downloadPurchase(List<OrderPurchaseProof.PurchaseProof> proofs) {
        for (OrderPurchaseProof.PurchaseProof proof : proofs) {

            Uri url = Uri.parse(proof.link);

            ALog.d(url.toString());

            dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(url);
            String cookieString = "";
            for (int i = 0; i < cookie.getCookies().size(); i++) {
                cookieString += i != cookie.getCookies().size() - 1 ?
                        cookie.getCookies().get(i) + ";" : cookie.getCookies().get(i);
            }

            request.addRequestHeader(COOKIE_TAG, cookieString);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, order_id
                    + PDF_EXTENSION);
            request.setMimeType(MIMETYPE_PDF);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);

            enqueue = dm.enqueue(request);
            CroutonHelper.makeInfo(activity, R.string.load_invoice);
            // only the first file is downloaded
            break;
        }

    }

    /**
     * Runs the invoice request for order_id with the account's token and user id in an
     * ACLAsyncTask; the callback receives the result, with the progress dialog shown or not as
     * asked.
     */
    private void callGetInvoice(ACLAsyncTaskCompleteCallback<ACLApiResult<OrderInvoice>> callback,
                    boolean progressEnabled, String progressText) {
                String token = Constants.getAccountInstance().getAuthentification().getToken_id();
                String user_id = Constants.getAccountInstance().getAuthentification().getUser_id();

                OrderGetInvoiceApiCall acApiCall = new OrderGetInvoiceApiCall(activity, 0, token,
                        user_id, order_id);

                ACLAsyncTask<ACLApiResult<OrderInvoice>> acAPIAsyncTask =
                    new ACLAsyncTask<ACLApiResult<OrderInvoice>>(activity);

                acAPIAsyncTask.setCallback(callback);
                acAPIAsyncTask.showProgressDialog(progressEnabled);
                acAPIAsyncTask.setProgressText(progressText);
                acAPIAsyncTask.execute(acApiCall);
            }

    /**
     * Runs the purchase proof request the same way as callGetInvoice, with its own API call and
     * result type.
     */
    private void callGetPurchaseProof(ACLAsyncTaskCompleteCallback<ACLApiResult<OrderPurchaseProof>> callback,
                boolean progressEnabled,
                String progressText) {
            String token = Constants.getAccountInstance().getAuthentification().getToken_id();
            String user_id = Constants.getAccountInstance().getAuthentification().getUser_id();

            OrderGetPurchaseProofApiCall acApiCall = new OrderGetPurchaseProofApiCall(activity, 0,
                    token, user_id, order_id);

            ACLAsyncTask<ACLApiResult<OrderPurchaseProof>> acAPIAsyncTask =
                new ACLAsyncTask<ACLApiResult<OrderPurchaseProof>>(activity);

            acAPIAsyncTask.setCallback(callback);
            acAPIAsyncTask.showProgressDialog(progressEnabled);
            acAPIAsyncTask.setProgressText(progressText);
            acAPIAsyncTask.execute(acApiCall);
        }

    /**
     * Adds a row for every product of every shipped item, then for every item not yet shipped;
     * null or empty lists are skipped, so a shipping with neither gets an empty product list.
     */
    private void inflateProductList(View v, Shipping shipping, boolean seeDetail) {

        LinearLayout layoutProducts = (LinearLayout) v.findViewById(R.id.layout_products_list);

        if (shipping.getShipped() != null && shipping.getShipped().size() > 0) {

            for (ShippedItem shippedItem : shipping.getShipped()) {
                if (shippedItem.getProducts() != null && shippedItem.getProducts().size() > 0) {
                    for (ShippedItemProduct product : shippedItem.getProducts()) {
                        inflateProduct(layoutProducts, product, seeDetail);
                    }
                }
            }
        }

        // Unshipped products come after shipped ones, and both kinds use the same row layout.
        if (shipping.getNot_shipped() != null && shipping.getNot_shipped().size() > 0) {

            for (NotShippedItem notShippedItem : shipping.getNot_shipped()) {
                if (notShippedItem.getItems() != null && notShippedItem.getItems().size() > 0) {
                    for (ShippedItemProduct product : notShippedItem.getItems()) {
                        inflateProduct(layoutProducts, product, seeDetail);
                    }
                }
            }
        }

    }

    /**
     * Fills one product row from the shipping product and the matching detail, found by product
     * reference, then appends it. Status, price, brand and warranty all come from that detail.
     */
    private void inflateProduct(LinearLayout layoutProducts,
            ShippedItemProduct product,
            boolean seeDetail) {
        View productView =
                activity.getLayoutInflater().inflate(R.layout.view_product_order_content, null);

        TextView status = (TextView) productView.findViewById(R.id.product_status);

        TextView brand = (TextView) productView.findViewById(R.id.text_brand_product);
        TextView title = (TextView) productView.findViewById(R.id.text_title_product);

        TextView priceEuros = (TextView) productView.findViewById(R.id.text_product_price_euros);
        TextView priceCents = (TextView) productView.findViewById(R.id.text_product_price_cents);
        TextView refProduct = (TextView) productView.findViewById(R.id.text_ref_product);
        TextView quantityProduct = (TextView) productView.findViewById(R.id.text_quantity_product);

        LinearLayout layoutWarranty = (LinearLayout) productView.findViewById(R.id.layout_warranty);
        TextView titleWarranty = (TextView) productView.findViewById(R.id.text_title_warranty);
        TextView priceWarrantyEuros = (TextView) productView
                .findViewById(R.id.text_warranty_price_euros);
        TextView priceWarrantyCents = (TextView) productView
                .findViewById(R.id.text_warranty_price_cents);

        // A null title from getTitleStatusProduct, when no detail matches, shows an empty status.
        status.setText(getTitleStatusProduct(product.getProduct_reference()));

        // The status code drives both icon and colour; an unmatched reference gives null, so no
        // icon and default colour.
        int idResStatus =
                getResourceImgByTitleStatusProduct(getStatusProduct(product.getProduct_reference()));
        if (idResStatus != -1) {
            status.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(idResStatus), null, null, null);
            status.setCompoundDrawablePadding(10);

            int color = getTextColorByTitleStatusProduct(getStatusProduct(product
                    .getProduct_reference()));
            status.setTextColor(getResources().getColor(color));
        }

        // With details loaded, brand and title come from the matching detail and the brand is
        // upper-cased, which needs a non-null brand; without a match or without details the
        // shipping's own title is shown and the brand hidden.
        if (seeDetail) {
            String[] title_brand = getTitleAndBrandProduct(product.getProduct_reference());
            if (title_brand != null) {
                brand.setText(title_brand[1].toUpperCase());
                title.setText(title_brand[0]);
            } else {
                brand.setVisibility(View.GONE);
                title.setText(product.getProduct_title());
            }
        } else {
            brand.setVisibility(View.GONE);
            title.setText(product.getProduct_title());
        }

        refProduct.setText(String.format(getString(R.string.order_product_ref),
                product.getProduct_reference()));
        quantityProduct.setText(String.format(getString(R.string.order_product_quantity),
                product.getProduct_quantity()));

        // getPriceProduct returns null when no detail has this reference; the price then stays
        // empty.
        String[] price = getPriceProduct(product.getProduct_reference());

        if (price != null) {
            priceEuros.setText(price[0]);
            priceCents.setText("€" + price[1]);
        }

        // getDetailId returns the product's detail_id, and a warranty stored under that id shows
        // the warranty layout.
        Detail warranty = warranties.get(getDetailId(product.getProduct_reference()));

        if (warranty != null) {
            layoutWarranty.setVisibility(View.VISIBLE);
            titleWarranty.setText(warranty.getProduct_title());

            // The warranty price must be parseable text, and formatPrice needs the formatted text
            // split in two around the euro sign.
            String[] priceWarranty = formatPrice(Double.parseDouble(warranty.getPrice_with_vat()));

            priceWarrantyEuros.setText(priceWarranty[0]);
            priceWarrantyCents.setText("€" + priceWarranty[1]);
        }

        layoutProducts.addView(productView);
    }

    /**
     * Returns the detail_id of the first detail whose ref number equals the reference; with no
     * match it returns an empty string. The reference must be non-null because it is the receiver
     * of equals.
     */
    private String	getDetailId(String productReference) {
        for (Detail detail : order.getDetails()) {
            if (productReference.equals(detail.getProduct_ref_number())) {
                return detail.getDetail_id();
            }
        }

        return "";
    }

    /**
     * Returns title then brand, in that order, from the first matching detail, or null when none
     * matches; inflateProduct reads index 1 as brand.
     */
    private String[] getTitleAndBrandProduct(String productReference) {
        for (Detail detail : order.getDetails()) {
            if (productReference.equals(detail.getProduct_ref_number())) {
                String[] titleAndBrand = new String[] {
                        detail.getProduct_title(), detail.getBrand()
                };
                return titleAndBrand;
            }
        }

        return null;
    }

    /**
     * Returns the first matching detail's status code, or null when no detail has this reference.
     */
    private String getStatusProduct(String productReference) {
        for (Detail detail : order.getDetails()) {
            if (productReference.equals(detail.getProduct_ref_number())) {
                return detail.getStatus();
            }
        }

        return null;
    }

    /**
     * Returns the first matching detail's status title, shown as the product status text.
     */
    private String getTitleStatusProduct(String productReference) {
        for (Detail detail : order.getDetails()) {
            if (productReference.equals(detail.getProduct_ref_number())) {
                return detail.getStatusTitle();
            }
        }

        return null;
    }

    /**
     * Formats the first matching detail's price text and splits it at the euro sign, as
     * formatPrice does for numbers.
     */
    private String[] getPriceProduct(String productReference) {
        for (Detail detail : order.getDetails()) {
            if (productReference.equals(detail.getProduct_ref_number())) {
                return Constants.getPriceFormated(detail.getPrice_with_vat()).split("€");
            }
        }

        return null;
    }

    /**
     * Maps an order status title to an icon by comparing it with localized status strings:
     * cancelled, the alert group, the delay group, the processing group and shipped; any other
     * title gives -1.
     */
    private int getResourceImgByTitleStatusOrder(String titleStatusOrder) {

        int idRes = -1;

        // Null or empty titles give -1, and callers then skip both icon and colour.
        if (titleStatusOrder != null && !titleStatusOrder.equals("")) {

            if (titleStatusOrder.equals(getString(R.string.content_order_cancelled))) {

                idRes = R.drawable.blt_interdi;

            } else if (titleStatusOrder.equals(getString(R.string.content_order_waiting_documents))
                    || titleStatusOrder.equals(getString(R.string.content_order_technical_incident))
                    || titleStatusOrder.equals(getString(R.string.content_order_cancelling))
                    || titleStatusOrder.equals(getString(R.string.content_order_payment_incident))
                    || titleStatusOrder.equals(getString(R.string.content_order_waiting_payment))
                    || titleStatusOrder.equals(getString(R.string.content_order_unavailable_item))) {

                idRes = R.drawable.blt_alerm;

            } else if (titleStatusOrder.equals(getString(R.string.content_order_delayed_shipment))
                    || titleStatusOrder.equals(getString(R.string.content_order_resupplying))) {

                idRes = R.drawable.blt_horaires_bleu;

            } else if (titleStatusOrder.equals(getString(R.string.content_order_processing))
                    || titleStatusOrder.equals(getString(R.string.content_order_preparing))) {

                idRes = R.drawable.blt_colis;

            } else if (titleStatusOrder.equals(getString(R.string.content_order_shipped))) {

                idRes = R.drawable.blt_expedie;
            }

        }

        return idRes;
    }

    /**
     * Maps a product status code to an icon: "" alert, "B" forbidden, "C" or "P" parcel, "M"
     * shipped; null and any other code give -1.
     */
    private int getResourceImgByTitleStatusProduct(String statusProduct) {

        int idRes = -1;

        if (statusProduct != null) {

            if (statusProduct.equals("")) {

                idRes = R.drawable.blt_alerm;

            } else if (statusProduct.equals("B")) {

                idRes = R.drawable.blt_interdi;

            } else if (statusProduct.equals("C") || statusProduct.equals("P")) {

                idRes = R.drawable.blt_colis;

            } else if (statusProduct.equals("M")) {

                idRes = R.drawable.blt_expedie;
            }
        }

        return idRes;
    }

    /**
     * Maps a product status code to a colour: "" gets the highlight colour, "B" red, any other
     * non-null code blue; null gives -1 but only reaches here with a code that matched an icon.
     */
    private int getTextColorByTitleStatusProduct(String statusProduct) {

        int idRes = -1;

        if (statusProduct != null) {

            if (statusProduct.equals("")) {

                idRes = R.color.variable_importante;

            } else if (statusProduct.equals("B")) {

                idRes = R.color.red;

            } else {
                idRes = R.color.main_blue_rdc;
            }
        }

        return idRes;
    }

    /**
     * Colour for an order status title, in the same groups as the icon: cancelled red, the alert
     * group highlight, every other non-empty title blue; null or empty gives -1.
     */
    private int getTextColorByTitleStatusOrder(String titleStatusOrder) {
        int idRes = -1;

        if (titleStatusOrder != null && !titleStatusOrder.equals("")) {

            if (titleStatusOrder.equals(getString(R.string.content_order_cancelled))) {

                idRes = R.color.red;

            } else if (titleStatusOrder.equals(getString(R.string.content_order_waiting_documents))
                    || titleStatusOrder.equals(getString(R.string.content_order_technical_incident))
                    || titleStatusOrder.equals(getString(R.string.content_order_cancelling))
                    || titleStatusOrder.equals(getString(R.string.content_order_payment_incident))
                    || titleStatusOrder.equals(getString(R.string.content_order_waiting_payment))
                    || titleStatusOrder.equals(getString(R.string.content_order_unavailable_item))) {

                idRes = R.color.variable_importante;

            } else {
                idRes = R.color.main_blue_rdc;
            }
        }

        return idRes;
    }

    /**
     * Stops cookie syncing and unregisters the download receiver while the fragment is paused, so
     * completions arriving then are not handled.
     */
    @Override
    public void onPause() {
        super.onPause();

        CookieSyncManager.getInstance().stopSync();

        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }

    }

    /**
     * Restarts cookie syncing and registers the receiver again so completions are handled while
     * the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        CookieSyncManager.getInstance().startSync();

        if (receiver != null) {
            activity.registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Reloads by running init again: arguments are reread, warranties and cookie rebuilt, a new
     * receiver replaces the field, and the fetch chain restarts.
     */
    public void updateFragment() {
        init();
    }

}
