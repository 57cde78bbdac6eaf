/*
 * Shows BrandProduct items as grid cells, inflating item_home_content_product_grid and keeping its
 * child views in a ViewHolder stored as the cell's tag. Cells are bound either by getView, which
 * asks the base class whether the position is loaded, or by the getLoadedItemView and
 * getNotLoadedItemView overrides, which share prepareViewHolder. Every path ends in setView for a
 * product or setEmptyView for a placeholder. The hideBottomInfos flag is read by both and hides
 * the title and price rows, and changing it redraws the grid. The click listener opens an offer
 * screen when the adapter's context is a BaseFragmentActivity.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.BrandProduct;

import java.util.List;

public class GridProductAdapter extends ProductAdapter {

    /**
     * Brands longer than this are cut to MAX_SIZE_BRAND - 3 characters with no ellipsis; a
     * 20-character brand shows its first 13 characters uppercased, while a 16-character brand
     * shows in full.
     */
    private static final int MAX_SIZE_BRAND = 16;
    private boolean hideBottomInfos;
    /**
     * Handed out by getOnItemClickListener for the grid to register; a tap does nothing when
     * getItem returns null or when the context is not a BaseFragmentActivity.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Assumes the items returned by getItem are BrandProduct instances, since a
            // ClassCastException would be thrown otherwise.
            BrandProduct product = (BrandProduct) getItem(position);
            if (product != null) {
                if (context instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) context).loadOfferFragment(product.getOffer_reference());
                }
            }
        }
    };

    public GridProductAdapter(Context context, List<BrandProduct> allProducts) {
        super(context, allProducts);
    }

    public GridProductAdapter(Context context) {
        super(context);
    }

    public boolean isHideBottomInfos() {
        return hideBottomInfos;
    }

    /**
     * notifyDataSetChanged makes the grid rebind the cells already on screen, so the new flag also
     * shows on those, not only on cells created later.
     */
    public void setHideBottomInfos(boolean hideBottomInfos) {
        this.hideBottomInfos = hideBottomInfos;
        notifyDataSetChanged();
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Inflates a cell only when none is recycled, then binds the product if the position is
     * loaded, or the placeholder if not.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_content_product_grid, parent, false);
            holder = new ViewHolder();
            holder.delete_image = (ImageView) convertView.findViewById(R.id.delete_image);
            holder.img_xl = (ImageView) convertView.findViewById(R.id.img_xl_product);
            holder.price1 = (TextView) convertView.findViewById(R.id.text_price_product1);
            holder.price2 = (TextView) convertView.findViewById(R.id.text_price_product2);
            holder.ribbon_type_offer = (ImageView) convertView.findViewById(R.id.type_offer_product);
            holder.sub_ref_product = (TextView) convertView.findViewById(R.id.text_sub_ref);
            holder.title_product = (TextView) convertView.findViewById(R.id.text_title_product);
            holder.product_infos = (LinearLayout) convertView.findViewById(R.id.layout_produit_infos);
            holder.product_price = (LinearLayout) convertView.findViewById(R.id.layout_price_product);
            // Text colour and strike-through are set once per inflated view; recycled views keep
            // them, so the reuse branch does not repeat them.
            holder.price1.setTextColor(context.getResources().getColor(R.color.red));
            holder.price2.setPaintFlags(holder.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.img_xl.setImageResource(R.drawable.sta_defaut_vignette_big);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Resets the picture before rebinding, so a recycled cell does not show the previous
            // product's image while the new one is requested.
            holder.img_xl.setImageResource(R.drawable.sta_defaut_vignette_big);
        }
        // INVISIBLE rather than GONE keeps the delete icon's space, so the cell layout stays the
        // same when edit mode toggles.
        holder.delete_image.setVisibility(isMode_edit() ? View.VISIBLE : View.INVISIBLE);
        if (isItemLoaded(position)) {
            BrandProduct product = getProduct(position);
            setView(holder, product);
        } else {
            setEmptyView(holder);
        }
        return convertView;
    }

    private void setView(ViewHolder holder, BrandProduct product) {
        // A null product leaves the cell as prepared, with only the placeholder image and
        // delete-icon state applied.
        if (product != null) {
            if (!hideBottomInfos) {
                setTitleAndRefProduct(holder, product);
                setPriceProduct(holder, product);
            } else {
                // Blanks the recycled cell's texts. The info block is removed from layout (GONE),
                // while the price row only goes INVISIBLE and so keeps its space.
                holder.title_product.setText(" ");
                holder.sub_ref_product.setText(" ");
                holder.product_infos.setVisibility(View.GONE);
                holder.product_price.setVisibility(View.INVISIBLE);
                holder.price1.setText(" ");
                holder.price2.setText(" ");
            }
            setRibbonTypeOffer(holder, product);
            // With no base URL, img_l is used as the whole address. Otherwise img_l is appended to
            // the base as is, with no separator added.
            String imgUrl = getImgUrl();
            String url;
            if (TextUtils.isEmpty(imgUrl)) {
                url = product.getImg_l();
            } else {
                url = imgUrl + product.getImg_l();
            }
            RDCApplication.IMAGE_LOADER.displayImage(url, holder.img_xl, RDCApplication.OPTIONS_IMAGE_LOADER);
        }
    }

    /**
     * Placeholder for a position whose data is not loaded yet. It resets every field a bound
     * product may have set, including ribbon, second price and image, so no data from a recycled
     * cell stays visible.
     */
    private void setEmptyView(ViewHolder holder) {
        holder.title_product.setText(" ");
        holder.sub_ref_product.setText(" ");
        if (hideBottomInfos) {
            holder.product_infos.setVisibility(View.GONE);
            holder.product_price.setVisibility(View.INVISIBLE);
        } else {
            holder.product_infos.setVisibility(View.VISIBLE);
            holder.product_price.setVisibility(View.VISIBLE);
        }
        holder.ribbon_type_offer.setVisibility(View.INVISIBLE);
        holder.price1.setText(" ");
        holder.price2.setVisibility(View.GONE);
        holder.img_xl.setImageResource(R.drawable.sta_defaut_vignette_big);
    }

    private void setTitleAndRefProduct(ViewHolder holder, BrandProduct product) {
        holder.product_infos.setVisibility(View.VISIBLE);
        // The length check and cut run on the raw brand, and uppercasing happens afterwards.
        if (product.getBrand().length() > MAX_SIZE_BRAND) {
            holder.title_product.setText("" + product.getBrand().subSequence(0, MAX_SIZE_BRAND - 3).toString().toUpperCase());
        } else {
            holder.title_product.setText(product.getBrand().toUpperCase());
        }
        holder.sub_ref_product.setText(product.getTitle());
    }

    private void setPriceProduct(ViewHolder holder, BrandProduct product) {
        holder.product_price.setVisibility(View.VISIBLE);
        // The struck-through base price is shown only when price_base is non-null, non-empty and
        // parses above zero. For example, price "19.90" with base "29.90" shows both prices, while
        // a base of "0" or "" hides price2. A non-numeric base makes Double.valueOf throw
        // NumberFormatException, which is not caught here.
        if (product.getPrice_base() != null && !product.getPrice_base().equals("") && Double.valueOf(product.getPrice_base()) > 0.0) {
            String price = Constants.getPriceFormated(product.getPrice());
            String price_base = Constants.getPriceFormated(product.getPrice_base());
            holder.price1.setText(price);
            holder.price2.setVisibility(View.VISIBLE);
            holder.price2.setText(price_base);
        } else {
            String price = Constants.getPriceFormated(product.getPrice());
            holder.price1.setText(price);
            holder.price2.setVisibility(View.GONE);
        }
    }

    /**
     * Flags are checked in a fixed priority: destock, then private, then flash, then sale. A
     * product that is both private and flash gets the private ribbon, and with no flag the ribbon
     * goes invisible but keeps its space.
     */
    private void setRibbonTypeOffer(ViewHolder holder, BrandProduct product) {
        holder.ribbon_type_offer.setVisibility(View.VISIBLE);
        if (product.getIs_destock()) {
            holder.ribbon_type_offer.setImageResource(R.drawable.blt_destockage);
        } else if (product.getIs_private()) {
            holder.ribbon_type_offer.setImageResource(R.drawable.blt_ventes_privees);
        } else if (product.getIs_flash()) {
            holder.ribbon_type_offer.setImageResource(R.drawable.blt_ventes_flash_big);
        } else if (product.getIs_sale()) {
            holder.ribbon_type_offer.setImageResource(R.drawable.blt_soldes);
        } else {
            holder.ribbon_type_offer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same setup as the inline branch in getView. newView must be true only for a view just
     * inflated, because a recycled view is expected to carry a ViewHolder tag; with a fresh view
     * and false, getTag gives null and the next line throws NullPointerException.
     */
    private ViewHolder prepareViewHolder(final View convertView, final boolean newView) {
        ViewHolder holder;
        if (newView) {
            holder = new ViewHolder();
            holder.delete_image = (ImageView) convertView.findViewById(R.id.delete_image);
            holder.img_xl = (ImageView) convertView.findViewById(R.id.img_xl_product);
            holder.price1 = (TextView) convertView.findViewById(R.id.text_price_product1);
            holder.price2 = (TextView) convertView.findViewById(R.id.text_price_product2);
            holder.ribbon_type_offer = (ImageView) convertView.findViewById(R.id.type_offer_product);
            holder.sub_ref_product = (TextView) convertView.findViewById(R.id.text_sub_ref);
            holder.title_product = (TextView) convertView.findViewById(R.id.text_title_product);
            holder.product_infos = (LinearLayout) convertView.findViewById(R.id.layout_produit_infos);
            holder.product_price = (LinearLayout) convertView.findViewById(R.id.layout_price_product);
            holder.price1.setTextColor(context.getResources().getColor(R.color.red));
            holder.price2.setPaintFlags(holder.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.img_xl.setImageResource(R.drawable.sta_defaut_vignette_big);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.img_xl.setImageResource(R.drawable.sta_defaut_vignette_big);
        }
        holder.delete_image.setVisibility(isMode_edit() ? View.VISIBLE : View.INVISIBLE);
        return holder;
    }

    /**
     * Binds a product that the caller already resolved, recycling convertView when it is given and
     * inflating a new cell otherwise.
     */
    @Override
    protected View getLoadedItemView(final BrandProduct product, View convertView, ViewGroup parent) {
        boolean newView = false;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_content_product_grid, parent, false);
            newView = true;
        }
        ViewHolder viewHolder = prepareViewHolder(convertView, newView);
        setView(viewHolder, product);

        return convertView;
    }

    /**
     * Counterpart for positions whose data is not loaded, producing the same placeholder as
     * getView's else branch.
     */
    @Override
    protected View getNotLoadedItemView(View convertView, ViewGroup parent) {
        boolean newView = false;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_content_product_grid, parent, false);
            newView = true;
        }
        ViewHolder viewHolder = prepareViewHolder(convertView, newView);
        setEmptyView(viewHolder);
        return convertView;
    }

    /**
     * Caches the findViewById lookups, so rebinding a recycled cell does not search its view tree
     * again.
     */
    private static class ViewHolder {
        private ImageView delete_image;
        private ImageView img_xl;
        private TextView price1;
        private TextView price2;
        private TextView sub_ref_product;
        private TextView title_product;
        private ImageView ribbon_type_offer;
        private LinearLayout product_infos;
        private LinearLayout product_price;
    }
}
