/*
 * Binds a list of brand products into cells showing brand, title, price with an optional
 * struck-through old price, an image and a sale-type ribbon. The type passed to the constructor
 * decides how the image URL is formed. Clicks are handled by a listener obtained from
 * getOnItemClickListener, which opens the product's offer in the hosting activity. Count is fixed
 * from the list given at construction.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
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
import com.fenvotix.util.ALog;

import java.util.List;

public class GalleryPreferedProductsAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Activity activity;
	private int count;
	private List<BrandProduct> products;
	private static final int MAX_LENGTH_TITLE = 17;
	private int typeProducts;
	/**
	 * Values for typeProducts; any other value leaves the image URL empty.
	 */
	public static final int PREFERED_PRODUCTS = 1;
	public static final int TOP_PRODUCTS = 2;
	private String urlPrefix;
	
	public GalleryPreferedProductsAdapter(Activity activity, List<BrandProduct> products, int typeProducts, String urlPrefix){
		this.activity = activity;
		this.products = products;
		count = products.size();
		inflater = activity.getLayoutInflater();
		this.typeProducts = typeProducts;
		this.urlPrefix = urlPrefix;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view is returned when there is no activity or the list is empty.
		if(activity == null)
    		return null;
    	
    	if(count == 0 )
    		return null;
    		   	
    	// New cells get a holder in their tag; recycled cells reuse the one already there.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.item_view_prefered_products, null);
        	ViewHolder holder = new ViewHolder();
        	holder.image = (ImageView)convertView.findViewById(R.id.image_prefered_product_item);
        	holder.ribbonTypeOffer = (ImageView)convertView.findViewById(R.id.image_ribbon_offer_type_prefered_product_item);
        	holder.title = (TextView)convertView.findViewById(R.id.text_title_prefered_product_item);
        	holder.price = (TextView)convertView.findViewById(R.id.txt_price_prefered_product_item);
        	holder.priceCents = (TextView)convertView.findViewById(R.id.txt_price_cents_prefered_product_item);
        	holder.oldPrice = (TextView)convertView.findViewById(R.id.txt_old_price_prefered_product_item);
        	holder.oldPriceCents = (TextView)convertView.findViewById(R.id.txt_old_price_cents_prefered_product_item);
        	holder.brand = (TextView)convertView.findViewById(R.id.text_brand_prefered_product_item);
        	
        	convertView.setTag(holder);
		}
    	
    	ViewHolder holder = (ViewHolder) convertView.getTag();
    	    	
    	BrandProduct product = this.products.get(position);
    	
    	//Brand
    	String brand = product.getBrand();
    	// Brand and title are each cut to 14 characters plus "..." when longer than 17, and the
    	// brand is upper-cased after truncation.
    	if(brand.length()>MAX_LENGTH_TITLE) brand= brand.substring(0, MAX_LENGTH_TITLE - 3) + "...";
    	holder.brand.setText(brand.toUpperCase());

    	//title
    	String text = product.getTitle();
    	if(text.length()>MAX_LENGTH_TITLE) text= text.substring(0, MAX_LENGTH_TITLE - 3) + "...";
		holder.title.setText(text);
		
		// Strike-through is OR-ed into the paint flags on every bind, so repeating it has no
		// further effect; it shows only while the old price views are visible.
		holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oldPriceCents.setPaintFlags(holder.oldPriceCents.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		//Price
		if(product.getPrice_base() != null && !product.getPrice_base().equals("") && (Double.parseDouble(product.getPrice_base()) > 0.0) && ((Double.parseDouble(product.getPrice_base()) != Double.parseDouble(product.getPrice())))){
			// Discount branch, taken only when price_base is non-empty, parses above zero and
			// differs from price: the current price is drawn in red and the base price is shown
			// struck through. Both strings must parse as doubles.
			String price = Constants.getPriceFormatted(Double.parseDouble(product.getPrice()));
			ALog.d(price+"");
			String oldPrice = Constants.getPriceFormatted(Double.parseDouble(product.getPrice_base()));
			ALog.d(oldPrice);
			// Each formatted price is split at its first euro sign: the text before it goes to the
			// main field, and the sign plus the rest goes to the cents field, so the formatted
			// text must contain "€" or the [1] index throws.
			String oldPriceA = oldPrice.split("€")[0];
			String oldPriceB = "€"+oldPrice.split("€")[1];
			String priceA = price.split("€")[0];
			String priceB = "€"+price.split("€")[1];
			holder.price.setText(priceA);
			holder.price.setTextColor(activity.getResources().getColor(R.color.red));
			holder.priceCents.setText(priceB);
			holder.priceCents.setTextColor(activity.getResources().getColor(R.color.red));
			holder.oldPrice.setVisibility(View.VISIBLE);
			holder.oldPriceCents.setVisibility(View.VISIBLE);
			holder.oldPrice.setText(oldPriceA);
			holder.oldPriceCents.setText(oldPriceB);
		}
		else {
			// Without a discount the price is black and the old price views are hidden, which
			// undoes any earlier red binding on a recycled cell.
			String price = Constants.getPriceFormatted(Double.parseDouble(product.getPrice()));
			String priceA = price.split("€")[0];
			String priceB = "€"+price.split("€")[1];
			holder.price.setText(priceA);
			holder.price.setTextColor(activity.getResources().getColor(R.color.black));
			holder.priceCents.setText(priceB);
			holder.priceCents.setTextColor(activity.getResources().getColor(R.color.black));
			holder.oldPrice.setVisibility(View.GONE);
			holder.oldPriceCents.setVisibility(View.GONE);
		}
		
		//Image product
    	String url = "";
    	// Preferred products build the URL from the product's base URL plus its large image path;
    	// top products use the large image path alone.
    	if(typeProducts == PREFERED_PRODUCTS)
    		url = product.getImg_url() + product.getImg_l();
    	else if(typeProducts == TOP_PRODUCTS)
    		url = product.getImg_l();
		ALog.d("gallery accessory "+url);
		RDCApplication.IMAGE_LOADER.displayImage(url, holder.image, RDCApplication.OPTIONS_IMAGE_LOADER);
		
		if(product!=null &&  holder.ribbonTypeOffer != null){
			holder.ribbonTypeOffer.setVisibility(View.VISIBLE);
			// Only one ribbon is shown, checked in the order destock, private sale, flash sale,
			// sale; with none of these the ribbon is made INVISIBLE, so it still keeps its space.
			if(product.getIs_destock()){
				holder.ribbonTypeOffer.setImageResource(R.drawable.blt_destockage);
			}
			else if(product.getIs_private()){
				holder.ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_privees);
			}
			else if(product.getIs_flash()){
				holder.ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_flash);
			}
			else if(product.getIs_sale()){
				holder.ribbonTypeOffer.setImageResource(R.drawable.blt_soldes);				
			}
			else
				holder.ribbonTypeOffer.setVisibility(View.INVISIBLE);
		}
	    
		return convertView;
	}


	private class ViewHolder {
		private ImageView image;
		private ImageView ribbonTypeOffer;
		private TextView title;
		private TextView price;
		private TextView priceCents;
		private TextView oldPrice;
		private TextView oldPriceCents;
		private TextView brand;
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if(activity != null){
				// pos is used directly as an index into products, the same mapping as getItem.
				BrandProduct product = products.get(pos);
				((BaseFragmentActivity)activity).loadOfferFragment(product.getOffer_reference(), true);
			}
		}
	};

	/**
	 * The view showing this adapter must register this listener itself to get clicks.
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener(){
		return onItemClickListener;
	}

}
