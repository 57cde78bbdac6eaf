/*
 * Shows the products of a SearchProduct as rows with image, HTML title and formatted price. The
 * count and items are read live from products.getProducts() on each call, with no cached size. The
 * exposed click listener asks the hosting BaseFragmentActivity to open the clicked product's offer
 * by its reference, using the same list index as the rows.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.account.SearchProduct;

public class TopOffersPagerAdapter extends BaseAdapter {

    private Activity context;
    private SearchProduct products;
    /**
     * Casts the activity to BaseFragmentActivity, so the host must be one or the click throws
     * ClassCastException.
     */
    private AdapterView.OnItemClickListener onItemClickListener
            = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                        final int position, final long id) {
                    if (context != null) {
                        ((BaseFragmentActivity) context).loadOfferFragmentFromCatalogTopViewPager(
                                ((BrandProduct) products.getProducts().get(position)).getOffer_reference());
                    }
                }
            };

    public TopOffersPagerAdapter(Activity context, SearchProduct products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public Object getItem(int position) {
        return products.getProducts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return products.getProducts().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns no view when the activity is missing or the list is empty.
        if (context == null || getCount() == 0) {
            return null;
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Passing parent with false applies its layout parameters without attaching the row.
            convertView = context.getLayoutInflater().inflate(
                    R.layout.item_view_accessory_offer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image_accessory_offer);
            viewHolder.title = (TextView) convertView.findViewById(R.id.text_title_accessory_offer);
            viewHolder.price = (TextView) convertView.findViewById(R.id.text_price_accessory_offer);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BrandProduct product = (BrandProduct) products.getProducts().get(position);

        String title = product.getTitle();
        // The title may carry HTML markup, which Html.fromHtml turns into styled text.
        viewHolder.title.setText(Html.fromHtml(title));

        String price = Constants.getPriceFormatted(Double.valueOf(product.getPrice()));
        viewHolder.price.setText(price);

        final String url = product.getImg_m();
        // The image is loaded through the application-wide loader with its shared options, so URL
        // handling and caching are up to that loader.
        RDCApplication.IMAGE_LOADER.displayImage(
                url, viewHolder.image, RDCApplication.OPTIONS_IMAGE_LOADER);
        return convertView;
    }

    static class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView price;
    }

    /**
     * @return the onItemClickListener
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
