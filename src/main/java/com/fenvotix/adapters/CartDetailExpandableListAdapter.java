/*
 * Shows cart lines grouped by merchant in an expandable list. merchantList fixes the order of the
 * groups, and mapMerchant_Details supplies each merchant's CartDetail rows, keyed by the same
 * merchant string. Child rows use a view holder and render differently for product and service
 * offers. Each row then tags its quantity field and remove button with its group and child
 * position, so the editor and click listeners supplied from outside can locate the item. setData
 * swaps the data and the listeners together and triggers a redraw.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.util.CartUtility;

import java.util.HashMap;
import java.util.List;

public class CartDetailExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<String> merchantList;
    /**
     * Every string in merchantList must be a key here: getChild, getChildrenCount and getChildView
     * look the list up by merchant name and call methods on the result without a null check.
     */
    private HashMap<String, List<CartDetail>> mapMerchant_Details;
    /**
     * Attached to each row's remove button; the button's tag identifies the row.
     */
    private View.OnClickListener clickListener;
    private TextView.OnEditorActionListener editorActionListener;

    public CartDetailExpandableListAdapter(Activity activity, List<String> merchantList,
            HashMap<String, List<CartDetail>> mapMerchant_Details,
            View.OnClickListener clickListener, TextView.OnEditorActionListener editorActionListener) {
        this.activity = activity;
        this.mapMerchant_Details = mapMerchant_Details;
        this.merchantList = merchantList;
        this.clickListener = clickListener;
        this.editorActionListener = editorActionListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-step lookup: the group position gives the merchant name, and the name gives that
        // merchant's detail list.
        return mapMerchant_Details.get(merchantList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isExpand, View convertView, ViewGroup parent) {
        ViewHolderChild holder;
        // Views and the focus listener are wired only when a row is inflated. Recycled rows reuse
        // the holder stored in the tag, so everything that varies per item must be set below on
        // every call.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_child_offer_cart, null);
            holder = new ViewHolderChild();
            holder.addServiceOrAccessory = (Button) convertView.findViewById(R.id.btn_add_accessory_or_service);
            holder.brand = (TextView) convertView.findViewById(R.id.text_brand_offer_cart);
            holder.ecoTax = (TextView) convertView.findViewById(R.id.text_ecotax_offer_cart);
            holder.copyTax = (TextView) convertView.findViewById(R.id.text_copytax_offer_cart);
            holder.title = (TextView) convertView.findViewById(R.id.text_title_offer_cart);
            holder.statusStock = (TextView) convertView.findViewById(R.id.text_status_stock_offer_cart);
            holder.price = (TextView) convertView.findViewById(R.id.text_price_offer_cart);
            holder.iconService = (ImageView) convertView.findViewById(R.id.icon_service_cart);
            holder.imgOffer = (ImageView) convertView.findViewById(R.id.img_offer_cart);
            holder.remove = (ImageButton) convertView.findViewById(R.id.img_btn_remove_item_cart);
            holder.quantity = (EditText) convertView.findViewById(R.id.edittext_quantity_offer_cart);

            // The add-service-or-accessory button is hidden when the row is created and is not
            // shown anywhere in this adapter.
            holder.addServiceOrAccessory.setVisibility(View.GONE);

            // The listener captures this holder, which stays bound to the same row view across
            // recycling.
            holder.quantity.setOnFocusChangeListener(getFocusChangeListener(holder));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        CartDetail detail = mapMerchant_Details.get(merchantList.get(groupPosition)).get(childPosition);
        if (detail.getOffer_type().equals("product")) {
            holder.brand.setVisibility(View.VISIBLE);
            holder.brand.setText(detail.getBrand());

            // Tax lines show only for a positive amount; otherwise the view is hidden, so a
            // recycled row does not keep another item's text.
            if (detail.getTax() > 0) {
                holder.ecoTax.setText("(inclus eco-tax : " + Constants.getPriceFormatted(detail.getTax()) + ")");
                holder.ecoTax.setVisibility(View.VISIBLE);
            } else {
                holder.ecoTax.setVisibility(View.GONE);
            }

            if (detail.getPrivate_copying_levy() > 0) {
                holder.copyTax.setText("(inclus taxe copie privée : " + Constants.getPriceFormatted(detail.getPrivate_copying_levy()) + ")");
                holder.copyTax.setVisibility(View.VISIBLE);
            } else {
                holder.copyTax.setVisibility(View.GONE);
            }

            // A non-empty parent id gets the service icon instead of the offer picture. The
            // picture URL is CartUtility.urlPrefixImageOffer followed by the large-image path from
            // detail.getImages().getL().
            if (detail.getParent_id() != null && !detail.getParent_id().equals("")) {
                holder.imgOffer.setVisibility(View.GONE);
                holder.iconService.setVisibility(View.VISIBLE);
            } else {
                holder.iconService.setVisibility(View.GONE);
                holder.imgOffer.setVisibility(View.VISIBLE);
                RDCApplication.IMAGE_LOADER.displayImage(CartUtility.urlPrefixImageOffer + detail.getImages().getL()
                        , holder.imgOffer);
            }

            holder.statusStock.setVisibility(View.VISIBLE);
            holder.statusStock.setText(CartUtility.getStatusCode(detail.getAvailability()));
            // Products keep the quantity field editable, while the service branch makes it
            // non-focusable and non-clickable.
            holder.quantity.setFocusable(true);
            holder.quantity.setClickable(true);
        } else if (detail.getOffer_type().equals("service")) {
            holder.brand.setVisibility(View.GONE);
            holder.ecoTax.setVisibility(View.GONE);
            holder.copyTax.setVisibility(View.GONE);
            holder.imgOffer.setVisibility(View.GONE);
            holder.iconService.setVisibility(View.VISIBLE);
            holder.statusStock.setVisibility(View.GONE);
            holder.quantity.setFocusable(false);
            holder.quantity.setClickable(false);
        }

        holder.title.setText(Html.fromHtml(detail.getName()));
        holder.price.setText(Constants.getPriceFormatted(detail.getPrice()));
        holder.quantity.setText(Integer.toString(detail.getQuantity()));
        // The tag is Object[]{groupPosition, childPosition} with autoboxed Integers; for example,
        // the second item of the first merchant carries {0, 1}. It is replaced on every bind, so a
        // recycled row never reports its previous position.
        Object[] positionDetail = new Object[]{groupPosition, childPosition};
        holder.quantity.setTag(positionDetail);
        holder.remove.setTag(positionDetail);

        // Listeners are set again on every bind, so rows pick up listeners replaced through
        // setData.
        holder.quantity.setOnEditorActionListener(editorActionListener);
        holder.remove.setOnClickListener(clickListener);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mapMerchant_Details.get(merchantList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return merchantList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return merchantList.size();
    }

    /**
     * Counts rows as if every group were expanded, with one row per merchant header plus every
     * item. For example, two merchants with 3 and 1 items give 2 + 4 = 6.
     */
    public int getCount() {
        int res = getGroupCount();
        for (int i = 0; i < getGroupCount(); i++) {
            res += getChildrenCount(i);
        }
        return res;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_group_merchant_cart, null);
            holder = new ViewHolderGroup();
            holder.title = (TextView) convertView.findViewById(R.id.text_merchant_cart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // The merchant name is appended directly after the sold-and-shipped string, so any space
        // between them must come from the resource text.
        holder.title.setText(activity.getString(R.string.sold_and_shipped_by) + merchantList.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions within merchantList and the detail lists, not identities of the cart
        // lines.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ViewHolderGroup {
        private TextView title;
    }

    private class ViewHolderChild {
        private TextView brand;
        private TextView title;
        private TextView statusStock;
        private TextView price;
        private TextView ecoTax;
        private TextView copyTax;
        private EditText quantity;
        private ImageView iconService;
        private ImageView imgOffer;
        private ImageButton remove;
        Button addServiceOrAccessory;
    }

    /**
     * Replaces the list and map references as given and calls notifyDataSetChanged so the list
     * redraws with the new data.
     */
    private void setData(List<String> merchantList,
            HashMap<String, List<CartDetail>> mapMerchant_Details) {
        this.merchantList = merchantList;
        this.mapMerchant_Details = mapMerchant_Details;
        notifyDataSetChanged();
    }

    public void setData(List<String> merchantList,
            HashMap<String, List<CartDetail>> mapMerchant_Details,
            View.OnClickListener clickListener, TextView.OnEditorActionListener editorActionListener) {
        // The listeners are assigned before the data swap, so rows bound during the redraw already
        // use the new listeners.
        this.clickListener = clickListener;
        this.editorActionListener = editorActionListener;
        setData(merchantList, mapMerchant_Details);
    }

    /**
     * The text cursor in the quantity field is visible only while the field has focus.
     */
    private View.OnFocusChangeListener getFocusChangeListener(final ViewHolderChild holder) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.quantity.setCursorVisible(hasFocus);
            }
        };
    }

}
