/*
 * Fills search-result rows with brand product data on top of ProductAdapter, using the context,
 * inflater, items, image prefix and edit mode that ProductAdapter provides. Both overridden hooks
 * inflate the row layout when given no view, get a ViewHolder from prepareViewHolder, then either
 * fill it from a product through setView or blank it through setEmptyView. A separate item-click
 * listener opens the tapped product's offer when the context is a BaseFragmentActivity.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.util.ViewUtils;

import java.util.List;

public class ListProductAdapter extends ProductAdapter {

	public ListProductAdapter(Context context, List<BrandProduct> allProducts) {
		super(context, allProducts);
	}

	public ListProductAdapter(Context context) {
		super(context);
	}

	/**
	 * Blanks a row: texts become a single space, the offer icons and timer are hidden but keep
	 * their space, the 3x price is removed from layout with GONE and the image returns to the
	 * placeholder.
	 */
	public void setEmptyView(ViewHolder holder) {
		holder.brand_title.setText(" ");
		holder.price_3x.setVisibility(View.GONE);
		holder.price_new.setText(" ");
		holder.price_old.setText(" ");
		holder.product_img.setImageResource(R.drawable.sta_defaut_vignette_big);
		holder.ref_title.setText(" ");
		holder.timer_flash_sold.setVisibility(View.INVISIBLE);
		holder.type_offer.setVisibility(View.INVISIBLE);
		holder.type_offer_sold.setVisibility(View.INVISIBLE);

	}

	private void setView(ViewHolder holder, BrandProduct product) {
		// A null product leaves the row exactly as it was, including anything from the product it
		// last showed.
		if (product == null)
			return;
		// A brand over 16 characters is cut to its first 13, so a 20-letter brand shows 13
		// uppercase letters; a title over 54 keeps its first 51. getBrand() and getTitle() must
		// not be null.
		final int MAX_SIZE_BRAND = 16;
		final int MAX_SIZE_SUB_TITLE = 54;

		// set the brand title
		if (product.getBrand().length() > MAX_SIZE_BRAND) {
			holder.brand_title
					.setText(product.getBrand().subSequence(0, 13).toString()
							.toUpperCase());
		} else {
			holder.brand_title.setText(product.getBrand().toUpperCase());
		}

		// set the ref title
		if (product.getTitle().length() > MAX_SIZE_SUB_TITLE) {
			holder.ref_title.setText(ViewUtils.toHtml(""
					+ product.getTitle().subSequence(0, 51)));
		} else {
			holder.ref_title.setText(ViewUtils.toHtml(product.getTitle()));
		}

		// set the img promo
		holder.type_offer.setVisibility(View.VISIBLE);
		// Resetting these first keeps a recycled row from showing the big icon or timer of the
		// product it held before.
		holder.type_offer_sold.setVisibility(View.INVISIBLE);
		holder.timer_flash_sold.setVisibility(View.INVISIBLE);
		if (product.getIs_destock()) {
			holder.type_offer.setImageResource(R.drawable.blt_destockage_liste);
			holder.type_offer_sold.setImageResource(R.drawable.blt_destockage);
			holder.type_offer_sold.setVisibility(View.VISIBLE);
		} else if (product.getIs_private()) {
			holder.type_offer
					.setImageResource(R.drawable.blt_ventes_privees_liste);
			holder.type_offer_sold
					.setImageResource(R.drawable.blt_ventes_privees);
			holder.type_offer_sold.setVisibility(View.VISIBLE);
		} else if (product.getIs_flash()) {
			holder.type_offer
					.setImageResource(R.drawable.blt_ventes_flash_liste);
			holder.type_offer_sold
					.setImageResource(R.drawable.blt_ventes_flash_big);
			holder.type_offer_sold.setVisibility(View.VISIBLE);
			if (product.getFlash_sale_date_end() != null) {
				holder.timer_flash_sold.setVisibility(View.VISIBLE);
				// The end date must be a string holding a long; anything else makes Long.parseLong
				// throw NumberFormatException.
				ViewUtils.setCountDownTime(
						holder.timer_flash_sold,
						Long.parseLong(product.getFlash_sale_date_end()));
			}
		} else if (product.getIs_sale()) {
			holder.type_offer.setVisibility(View.VISIBLE);
			holder.type_offer.setImageResource(R.drawable.blt_soldes_liste);
			holder.type_offer_sold.setImageResource(R.drawable.blt_soldes);
			holder.type_offer_sold.setVisibility(View.VISIBLE);
		} else {
			holder.type_offer.setVisibility(View.INVISIBLE);
			holder.type_offer_sold.setVisibility(View.INVISIBLE);
		}
		// set the price new
		if (product.getPrice_base() != null
				&& !product.getPrice_base().equals("")
				&& Double.valueOf(product.getPrice_base()) > 0) {
			String price = Constants.getPriceFormated(product.getPrice());
			String price_base = Constants.getPriceFormated(product
					.getPrice_base());

			holder.price_new.setText(price);
			holder.price_old.setVisibility(View.VISIBLE);
			holder.price_old.setText(price_base);
		} else {
			String price = Constants.getPriceFormated(product.getPrice());
			holder.price_new.setText(price);
			holder.price_old.setVisibility(View.INVISIBLE);
		}
		// set the price 3x
		if (product.getIs_3x()) {
			String price3x = Constants.getPriceFormated(product.getPrice_3x());
			holder.price_3x.setText("ou en 3 fois " + price3x);
			holder.price_3x.setVisibility(View.VISIBLE);
		} else
			holder.price_3x.setVisibility(View.GONE);

		// set the image
		String img_url = getImgUrl();
		// With no prefix from getImgUrl, img_l is used as the whole URL; otherwise it is appended
		// to the prefix.
		if (TextUtils.isEmpty(img_url))
			img_url = product.getImg_l();
		else
			img_url = img_url + product.getImg_l();
		RDCApplication.IMAGE_LOADER.displayImage(img_url, holder.product_img,
				RDCApplication.OPTIONS_IMAGE_LOADER);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Nothing happens when getItem returns null or the context is not a
			// BaseFragmentActivity.
			BrandProduct product = (BrandProduct) getItem(position);
			if (product != null) {
				if (context instanceof BaseFragmentActivity)
					((BaseFragmentActivity) context)
							.loadOfferFragment(product.getOffer_reference());
			}
		}
	};

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	private static class ViewHolder {
		private ImageView image_delete;
		private TextView brand_title;
		private TextView price_3x;
		private TextView price_new;
		private TextView price_old;
		private ImageView product_img;
		private TextView ref_title;
		private TextView timer_flash_sold;
		private ImageView type_offer;
		private ImageView type_offer_sold;
	}

	/**
	 * isItemLoaded false means the view was just inflated and needs a new holder; a view passed in
	 * with true must already carry a ViewHolder tag built here, or the cast fails.
	 */
	private ViewHolder prepareViewHolder(View v, boolean isItemLoaded) {
		ViewHolder holder;
		if (v == null || !isItemLoaded) {
			holder = new ViewHolder();
			holder.image_delete = (ImageView) v.findViewById(R.id.delete_image);
			holder.brand_title = (TextView) v
					.findViewById(R.id.brand_title_product);
			holder.price_3x = (TextView) v.findViewById(R.id.text_price_3x);
			holder.price_new = (TextView) v.findViewById(R.id.text_price_new);
			holder.price_old = (TextView) v.findViewById(R.id.text_price_old);
			holder.product_img = (ImageView) v.findViewById(R.id.image_product);
			holder.ref_title = (TextView) v.findViewById(R.id.ref_title_product);
			holder.timer_flash_sold = (TextView) v
					.findViewById(R.id.text_timer_vente_flash);
			holder.type_offer = (ImageView) v
					.findViewById(R.id.image_type_product_list);
			holder.type_offer_sold = (ImageView) v
					.findViewById(R.id.type_offer_product_sold);

			holder.type_offer_sold.setVisibility(View.INVISIBLE);
			// The strike-through flag is added once, when the holder is built, and stays on the
			// reused view.
			holder.price_old.setPaintFlags(holder.price_old.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Runs on every bind, new or reused, so a change to ProductAdapter's edit mode shows or
		// hides the delete icon on the next bind.
		holder.image_delete.setVisibility(ProductAdapter.isMode_edit() ? View.VISIBLE
				: View.INVISIBLE);
		return holder;
	}

	@Override
	protected View getLoadedItemView(BrandProduct product, View v,
			ViewGroup parent) {
		boolean isItemLoaded = true;
		if (v == null) {
			isItemLoaded = false;
			// Inflating with the parent but not attaching gives the row the parent's layout params
			// while leaving attachment to the list.
			v = inflater.inflate(R.layout.item_product_list_view_search_result,
					parent, false);
		}

		ViewHolder viewHolder = prepareViewHolder(v, isItemLoaded);
		setView(viewHolder, product);
		return v;
	}

	@Override
	protected View getNotLoadedItemView(View v, ViewGroup parent) {
		boolean isItemLoaded = true;
		// Same pattern as getLoadedItemView: only a null view is inflated and marked for a fresh
		// holder.
		if (v == null) {
			isItemLoaded = false;
			v = inflater.inflate(R.layout.item_product_list_view_search_result,
					parent, false);
		}

		ViewHolder viewHolder = prepareViewHolder(v, isItemLoaded);
		setEmptyView(viewHolder);
		return v;
	}
}
