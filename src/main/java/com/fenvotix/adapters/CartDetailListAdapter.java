/*
 * Shows a shopping cart grouped by merchant as one flat list, where each merchant gets a header
 * row followed by its cart lines. The outer adapter keeps two things in the same order: one inner
 * CartDetailInnerAdapter per merchant, and an ArrayAdapter of header captions. It maps every flat
 * list position to either a header or a row of one inner adapter. Inner rows are bound through a
 * ViewHolder, show stock, price and availability messages as HTML, and switch their layout between
 * product and service lines. The remove and quantity widgets carry a tag of merchant name and row
 * index and report to listeners supplied by the caller, and setData rebuilds every section.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.Message;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartDetailListAdapter extends BaseAdapter {
    /**
     * Section name to inner adapter. A LinkedHashMap keeps insertion order, which must match the
     * order of captions in headers, because getView finds a header by counting sections in key
     * order.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    /**
     * Header captions, indexed by section order. No text view id is given, so ArrayAdapter binds
     * each caption to the layout's root view, which must therefore be a TextView.
     */
    public final ArrayAdapter<String> headers;
    private static int TYPE_SECTION_HEADER = 0;
    private static final String PREFIX_TEXT_GROUP = "VENDU ET EXPEDIE PAR ";
    private static final String BOLD_FORMAT = "<b>%s</b>";

    /**
     * Cart lines per merchant name. init looks up one list for each entry of merchantList.
     */
    private HashMap<String, List<CartDetail>> mapMerchant_Details;
    private List<String> merchantList;
    private Activity activity;
    private View.OnClickListener clickListener;
    private TextView.OnEditorActionListener editorActionListener;

    /**
     * The constructor stores the data and listeners, then builds every section at once. The
     * activity is used for inflating and for string resources.
     */
    public CartDetailListAdapter(Activity activity, List<String> merchantList, HashMap<String, List<CartDetail>> mapMerchant_Details,
                                 View.OnClickListener clickListener, TextView.OnEditorActionListener actionListener) {
        this.activity = activity;
        this.mapMerchant_Details = mapMerchant_Details;
        this.merchantList = merchantList;
        this.clickListener = clickListener;
        this.editorActionListener = actionListener;
        headers = new ArrayAdapter<String>(activity, R.layout.item_group_merchant_cart);
        init();
    }

    /**
     * Creates one inner adapter per merchant, in merchantList order. Each merchant name needs a
     * list in the map: a null list makes the ArrayList copy in the inner constructor throw
     * NullPointerException.
     */
    public void init() {
        CartDetailInnerAdapter childAdapter;
        for (String merchantName : this.merchantList) {
            childAdapter = new CartDetailInnerAdapter(activity, mapMerchant_Details.get(merchantName), merchantName);
            addSection(merchantName, childAdapter);
        }
    }

    /**
     * Adds a caption and an adapter together so that header index and section order stay aligned.
     * A repeated section name appends another caption but only replaces the adapter under the
     * existing key, so the two then differ in length.
     */
    public void addSection(String section, Adapter adapter) {
        headers.add(PREFIX_TEXT_GROUP + section);
        sections.put(section, adapter);
    }

    /**
     * Walks the sections, treating each as one header plus its rows, and subtracts each section's
     * size until the position falls inside one. For example, with sections A (2 rows) and B (3
     * rows), position 4 skips A (size 3) and becomes 1 in B, so B's row 0 is returned. A header
     * position returns the section name, and a position past the end returns null.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    /**
     * With sections of 2 and 3 rows the total is 3 + 4 = 7.
     */
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        // Each inner ArrayAdapter reports a single view type, so two sections give 1 + 1 + 1 = 3
        // types, numbered 0 to 2.
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are type 0. Each section's row types are shifted by the type counts of the
        // sections before it, so that in the example section A's rows are type 1 and section B's
        // rows are type 2. Distinct types let the ListView hand getView only recycled views of the
        // same kind.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            // Move the type offset past this section's types before checking the next section.
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected. Only rows of the inner adapters are enabled.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same position walk as getItem. sectionnum counts the sections skipped, so it is
        // the index of the header caption in headers.
        int sectionnum = 0;
        for (String name : this.sections.keySet()) {
            Adapter adapter = sections.get(name);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return headers.getView(sectionnum, convertView, parent);
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    /**
     * Inflates the merchant header layout once and reuses its title through a ViewHolderHeader.
     * The caption comes from merchantList at index, with the same prefix that addSection uses.
     */
    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
        ViewHolderHeader viewHolder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_group_merchant_cart, parent, false);

            viewHolder = new ViewHolderHeader();
            viewHolder.title = (TextView) convertView.findViewById(R.id.text_merchant_cart);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHeader) convertView.getTag();
        }
        viewHolder.title.setText(PREFIX_TEXT_GROUP + merchantList.get(index));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Wraps text in bold tags for use inside the HTML message text.
     */
    private String toBoldText(String string) {
        return String.format(BOLD_FORMAT, string);
    }

    static class ViewHolderHeader {
        private TextView title;
    }

    /**
     * Holds the row widgets found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView error_text;
        Button addServiceOrAccessory;
        private TextView brand;
        private TextView ecoTax;
        private TextView copyTax;
        private TextView title;
        private TextView statusStock;
        private TextView price;
        private ImageView iconService;
        private ImageView imgOffer;
        private ImageButton remove;
        private EditText quantity;
        private ImageView trait;
        /**
         * The RIGHT_OF anchor id from the inflated layout (0 when the rule is absent), saved so
         * product rows can restore it after a service row has pointed the title at the service
         * icon.
         */
        private int titleRightOf;
        private int priceRightOf;
    }

    /**
     * Binds the cart lines of one merchant. groupName is that merchant's name, placed in the
     * widget tags so listeners know which list a row belongs to.
     */
    public class CartDetailInnerAdapter extends ArrayAdapter<CartDetail> {

        private String groupName;
        private List<CartDetail> objects;

        public CartDetailInnerAdapter(Context context, List<CartDetail> cartDetailList, String groupName) {
            super(context, 0, cartDetailList);
            this.groupName = groupName;
            // getView reads this copy, while the item count comes from the list given to the
            // superclass.
            this.objects = new ArrayList<CartDetail>(cartDetailList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_child_offer_cart, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.error_text = (TextView) convertView.findViewById(R.id.error_text);
                viewHolder.addServiceOrAccessory = (Button) convertView.findViewById(R.id.btn_add_accessory_or_service);
                viewHolder.brand = (TextView) convertView.findViewById(R.id.text_brand_offer_cart);
                viewHolder.ecoTax = (TextView) convertView.findViewById(R.id.text_ecotax_offer_cart);
                viewHolder.copyTax = (TextView) convertView.findViewById(R.id.text_copytax_offer_cart);
                viewHolder.title = (TextView) convertView.findViewById(R.id.text_title_offer_cart);
                viewHolder.statusStock = (TextView) convertView.findViewById(R.id.text_status_stock_offer_cart);
                viewHolder.price = (TextView) convertView.findViewById(R.id.text_price_offer_cart);
                viewHolder.iconService = (ImageView) convertView.findViewById(R.id.icon_service_cart);
                viewHolder.imgOffer = (ImageView) convertView.findViewById(R.id.img_offer_cart);
                viewHolder.remove = (ImageButton) convertView.findViewById(R.id.img_btn_remove_item_cart);
                viewHolder.quantity = (EditText) convertView.findViewById(R.id.edittext_quantity_offer_cart);
                viewHolder.trait = (ImageView) convertView.findViewById(R.id.trait);
                // Read before any row changes its layout params, so this holds the layout's own
                // anchor.
                viewHolder.titleRightOf = ((RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF];
                viewHolder.priceRightOf = ((RelativeLayout.LayoutParams) viewHolder.price.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF];
                // The add-accessory button is hidden once at inflation, and no bind step makes it
                // visible again.
                viewHolder.addServiceOrAccessory.setVisibility(View.GONE);
                viewHolder.quantity.setOnFocusChangeListener(getFocusChangeListener(viewHolder));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final CartDetail cartDetail = objects.get(position);
            if (cartDetail != null) {

                ALog.d(cartDetail.toString());

                // display the message (or messages)
                if (cartDetail.getMessages() != null && !cartDetail.getMessages().isEmpty()) {
                    List<Message> messageList = cartDetail.getMessages();
                    // Builds one HTML string from the recognised message codes, with a line break
                    // between entries. Codes that match none of the three resources are skipped,
                    // and if none match the error text is hidden.
                    String messageContent = "";

                    // The offer name is bolded once and reused in every message.
                    String offerTitle = toBoldText(cartDetail.getName());
                    int index = 0;
                    for (int i = 0; i < messageList.size(); i++) {
                        if (messageList.get(i).getCode().equals(activity.getString(R.string.stock_exhausted_code))) {
                            // stock exhausted
                            if (index != 0) messageContent += "<br>"; // paragraph if more than 1 message
                            index++;
                            messageContent += String.format(activity.getString(R.string.stock_exhausted), offerTitle);
                        } else if (messageList.get(i).getCode().equals(activity.getString(R.string.price_change_code))) {
                            // price change
                            if (index != 0) messageContent += "<br>"; // paragraph if more than 1 message
                            index++;

                            // fall back to the default message if the data is not a map of prices
                            try {
                                // The cast only checks that the data is a Map. A value that is not
                                // a Double fails when it is unboxed, and both cases fall to the
                                // catch and the default price-change text.
                                Map<String, Double> messageData = (Map<String, Double>) messageList.get(i).getData();
                                messageContent += String.format(activity.getString(R.string.price_change), offerTitle,
                                                toBoldText(Constants.getPriceFormatted(messageData.get("old_price").doubleValue())),
                                                toBoldText(Constants.getPriceFormatted(messageData.get("new_price").doubleValue()))
                                );
                            } catch (ClassCastException e) {
                                messageContent += String.format(activity.getString(R.string.price_change_default), offerTitle);
                            }
                        } else if (messageList.get(i).getCode().equals(activity.getString(R.string.not_available_code))) {
                            // not available anymore
                            if (index != 0) messageContent += "<br>"; // paragraph if more than 1 message
                            index++;
                            messageContent += String.format(activity.getString(R.string.cart_not_available), offerTitle);
                        }
                    }

                    if (!messageContent.equals("")) {
                        viewHolder.error_text.setVisibility(View.VISIBLE);
                        viewHolder.error_text.setText(Html.fromHtml(messageContent));
                    } else {
                        viewHolder.error_text.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.error_text.setVisibility(View.GONE);
                }

                // Product rows show brand, taxes, stock status and an editable quantity. Every
                // view a service row hides is made visible again here, because rows are recycled
                // between both kinds.
                if (cartDetail.getOffer_type() != null && cartDetail.getOffer_type().equals("product")) {

                    // position is the row index within this merchant's list, so the separator is
                    // hidden on the merchant's first row.
                    if (position == 0) {
                        viewHolder.trait.setVisibility(View.GONE);
                    } else {
                        viewHolder.trait.setVisibility(View.VISIBLE);
                    }
                    // Display brand
                    viewHolder.brand.setVisibility(View.VISIBLE);
                    viewHolder.brand.setText(cartDetail.getBrand());

                    // display ecotax
                    if(cartDetail.getTax() != 0 && cartDetail.getTax() > 0){
                        viewHolder.ecoTax.setText("(inclus eco-tax : " + Constants.getPriceFormatted(cartDetail.getTax()) + ")");
                        viewHolder.ecoTax.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ecoTax.setVisibility(View.GONE);
                    }

                    // display copy tax
                    if(cartDetail.getPrivate_copying_levy() > 0){
                        viewHolder.copyTax.setText("(inclus taxe copie privée : " + Constants.getPriceFormatted(cartDetail.getPrivate_copying_levy()) + ")");
                        viewHolder.copyTax.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.copyTax.setVisibility(View.GONE);
                    }

                    viewHolder.quantity.setFocusable(true);
                    viewHolder.quantity.setClickable(true);

                    RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams();
                    // Restores the anchor from the layout, undoing the icon_service_cart anchor a
                    // service row may have set.
                    paramsTitle.addRule(RelativeLayout.RIGHT_OF, viewHolder.titleRightOf);
                    viewHolder.title.setLayoutParams(paramsTitle);

                    RelativeLayout.LayoutParams paramsPrice = (RelativeLayout.LayoutParams) viewHolder.price.getLayoutParams();
                    paramsPrice.addRule(RelativeLayout.RIGHT_OF, viewHolder.priceRightOf);
                    viewHolder.price.setLayoutParams(paramsPrice);

                    // A non-empty parent id marks a line attached to another offer, which shows
                    // the service icon instead of the offer image.
                    if (cartDetail.getParent_id() != null && !cartDetail.getParent_id().equals("")) { // is an accessory or a service
                        viewHolder.imgOffer.setVisibility(View.GONE);
                        viewHolder.iconService.setVisibility(View.VISIBLE);
                    } else { // is not accessory or service

                        viewHolder.iconService.setVisibility(View.GONE);
                        viewHolder.imgOffer.setVisibility(View.VISIBLE);

                        // retrieve picture if not null
                        if (cartDetail.getImages() != null && cartDetail.getImages().getL() != null) {
                            // The image URL is the shared prefix plus the large-image path.
                            RDCApplication.IMAGE_LOADER.displayImage(CartUtility.urlPrefixImageOffer + cartDetail.getImages().getL(), viewHolder.imgOffer);
                        } else {
                            // Clearing the drawable keeps a recycled row from showing the previous
                            // offer's picture.
                            viewHolder.imgOffer.setImageDrawable(null);
                        }

                    }

                    viewHolder.statusStock.setVisibility(View.VISIBLE);

                    if (cartDetail.getAvailability() != null) {
                        viewHolder.statusStock.setText(CartUtility.getStatusCode(cartDetail.getAvailability()));
                    }
                } else if (cartDetail.getOffer_type() != null && cartDetail.getOffer_type().equals("service")) {
                    // Service rows hide product details and lock the quantity field, so its editor
                    // listener cannot be triggered by editing.
                    viewHolder.trait.setVisibility(View.GONE);
                    // Remove brand
                    viewHolder.brand.setVisibility(View.GONE);
                    viewHolder.ecoTax.setVisibility(View.GONE);
                    viewHolder.copyTax.setVisibility(View.GONE);
                    viewHolder.imgOffer.setVisibility(View.GONE);
                    viewHolder.iconService.setVisibility(View.VISIBLE);
                    viewHolder.statusStock.setVisibility(View.GONE);
                    viewHolder.quantity.setFocusable(false);
                    viewHolder.quantity.setClickable(false);

                    RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams();
                    // Service rows place title and price to the right of the service icon. Product
                    // rows set these rules back from the saved anchors.
                    paramsTitle.addRule(RelativeLayout.RIGHT_OF, R.id.icon_service_cart);
                    viewHolder.title.setLayoutParams(paramsTitle);

                    RelativeLayout.LayoutParams paramsPrice = (RelativeLayout.LayoutParams) viewHolder.price.getLayoutParams();
                    paramsPrice.addRule(RelativeLayout.RIGHT_OF, R.id.icon_service_cart);
                    viewHolder.price.setLayoutParams(paramsPrice);
                }

                // Set texts
                if (cartDetail.getName() != null) viewHolder.title.setText(Html.fromHtml(cartDetail.getName()));
                if (cartDetail.getPrice() != 0)
                    viewHolder.price.setText(Constants.getPriceFormatted(cartDetail.getPrice()));
                if (cartDetail.getQuantity() != 0) viewHolder.quantity.setText(Integer.toString(cartDetail.getQuantity()));

                // set listener to remove product
                Object[] positionDetail = new Object[2];
                positionDetail[0] = groupName;
                positionDetail[1] = position;

                viewHolder.quantity.setTag(positionDetail);
                viewHolder.remove.setTag(positionDetail);
                viewHolder.quantity.setOnEditorActionListener(editorActionListener);
                viewHolder.remove.setOnClickListener(clickListener);
            }

            return convertView;
        }

        /**
         * When the quantity field gains focus its cursor is shown. When it loses focus, focus
         * moves to the activity's drawer layout, which requires the activity to be a
         * BaseFragmentActivity or the cast throws ClassCastException.
         */
        private View.OnFocusChangeListener getFocusChangeListener(final ViewHolder viewHolder) {
            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.quantity.setCursorVisible(hasFocus);
                    } else {
                        ((BaseFragmentActivity)activity).getDrawerLayout().requestFocus();
                    }
                }
            };
            return focusChangeListener;
        }
    }

    /**
     * Replaces the data and rebuilds from scratch. Both sections and headers are cleared first so
     * that init produces them again in matching order, and notifyDataSetChanged then redraws the
     * list.
     */
    private void setData(List<String> merchantList, HashMap<String, List<CartDetail>> mapMerchant_Details) {
        this.merchantList = merchantList;
        this.mapMerchant_Details = mapMerchant_Details;
        sections.clear();
        headers.clear();
        init();
        notifyDataSetChanged();
    }

    /**
     * Also swaps the listeners. Rows bound from now on get the new listeners through getView.
     */
    public void setData(List<String> merchantList, HashMap<String, List<CartDetail>> mapMerchant_Details, View.OnClickListener clickListener, TextView.OnEditorActionListener actionListener) {
        this.clickListener = clickListener;
        this.editorActionListener = actionListener;
        setData(merchantList, mapMerchant_Details);
    }
}
