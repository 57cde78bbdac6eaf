/*
 * Builds one scrolling cart summary grouped by merchant: for each merchant name in the given list,
 * in order, a header row comes first, then one row per cart line from an inner adapter over that
 * merchant's CartDetails and ShipMethod. The outer adapter flattens the sections into a single
 * position range in which each section takes its item count plus one for its header. getItem,
 * getItemViewType and getView each walk the sections in insertion order, subtracting section sizes
 * until the position falls inside one. Header text comes from a parallel ArrayAdapter whose index
 * follows the section order. The last row of each section also shows that merchant's products
 * total, shipping amount and estimated delivery.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.CartDetails;
import com.fenvotix.model.cart.ShipMethod;
import com.fenvotix.util.CartUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FinalCartDetailListAdapter extends BaseAdapter{
	
	private Activity activity;
	private HashMap<String, CartDetails> mapMerchant_Details;
	/**
	 * Keyed by merchant name; the LinkedHashMap keeps the order of addSection calls, so the
	 * position walks visit sections in the same order as the header captions.
	 */
	public final Map<String,Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * Header captions, one per addSection call, looked up by section number in getView.
	 */
	public final ArrayAdapter<String> headers;
	/**
	 * View type 0 is reserved for headers; the row types of the sections are numbered upward from
	 * 1.
	 */
	private static int TYPE_SECTION_HEADER = 0;
	private HashMap<String, ShipMethod> mapMerchant_ShipDetails;
	private List<String> merchantList;
	private static final String PREFIX_TEXT_GROUP = "VENDU ET EXPEDIE PAR ";
	
	public FinalCartDetailListAdapter(Activity activity, List<String> merchants, HashMap<String, CartDetails>  mapMerchant_Details, HashMap<String, ShipMethod> maMerchant_ShipDetails){
		this.activity = activity;
		this.mapMerchant_Details = mapMerchant_Details;
		this.merchantList = merchants;
		this.mapMerchant_ShipDetails = maMerchant_ShipDetails;
		// The header adapter must exist before init runs, because addSection writes into it.
		headers = new ArrayAdapter<String>(activity, R.layout.item_group_merchant_cart); //Header group merchant 
		// Sections are built once, here, from the constructor's list and maps; a merchant missing
		// from either map gets null for that argument of its inner adapter, as HashMap.get returns
		// null.
		init();		
	}

	public void init(){
		for(String merchant : merchantList){
			this.addSection(merchant, new CartDetailInnerAdapter(activity, mapMerchant_Details.get(merchant),merchant, mapMerchant_ShipDetails.get(merchant)));	
		}		
	}

	/**
	 * Adds the caption and the section together, so header index i stays paired with the i-th
	 * section that the walks reach.
	 */
	public void addSection(String caption, Adapter adapter) { //Caption : string merchant 
		headers.add(PREFIX_TEXT_GROUP+caption);
		sections.put(caption, adapter);
	}
	
	@Override
	public Object getItem(int position) {
	    // Example with section A of 2 rows and section B of 3: position 4 skips A (size 3) and
	    // leaves 1, which maps to B's row 0; position 3 returns the key "B" itself, because a
	    // header row is represented by its merchant name.
	    for(Object section : this.sections.keySet()) {
	        Adapter adapter = sections.get(section);
	        int size = adapter.getCount() + 1;
	        
	        // check if position inside this section
	        if(position == 0) return section;
	        if(position < size) return adapter.getItem(position - 1);

	        // otherwise jump into next section
	        position -= size;
	    }
	    // Reached only when the position is at or past getCount().
	    return null;
	}

	@Override
	public int getCount() {
	    // total together all sections, plus one for each section header
	    int total = 0;
	    // For sections of 2 and 3 rows this gives 3 + 4 = 7.
	    for(Adapter adapter : this.sections.values())
	        total += adapter.getCount() + 1;
	    return total;
	}

	@Override
	public int getViewTypeCount() {
	    // assume that headers count as one, then total all sections
	    int total = 1;
	    // Every value returned by getItemViewType must be below this count, so it reserves type 0
	    // for headers and gives each section a block of its own types.
	    for(Adapter adapter : this.sections.values())
	        total += adapter.getViewTypeCount();
	    return total;
	}

	@Override
	public int getItemViewType(int position) {
	    // Types for the first section start at 1, and after each skipped section the base grows by
	    // that section's type count; with two single-type sections, rows of A get 1 and rows of B
	    // get 2, both below the getViewTypeCount() of 3.
	    int type = 1;
	    for(Object section : this.sections.keySet()) {
	        Adapter adapter = sections.get(section);
	        int size = adapter.getCount() + 1;
	        // check if position inside this section
	        if(position == 0) return TYPE_SECTION_HEADER;
	        if(position < size) return type + adapter.getItemViewType(position - 1);
	        // otherwise jump into next section
	        position -= size;
	        type += adapter.getViewTypeCount();
	    }
	    // Positions past the last section get -1.
	    return -1;
	}

	public boolean areAllItemsSelectable() {
	    return false;
	}

	@Override
	public boolean isEnabled(int position) {
	    // Header rows report type 0, so they cannot be clicked or selected.
	    return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Uses the same walk as getItem but also counts sections, so a header row in section n is
	    // drawn by headers.getView(n); the recycled view passed in fits the row because
	    // getItemViewType separates headers from item rows.
	    int sectionnum = 0;
	    for(Object section : this.sections.keySet()) {
	        Adapter adapter = sections.get(section);
	        //Nb offres de chaque marchands
	        int size = adapter.getCount() + 1;
	        // check if position inside this section
	        if(position == 0) return headers.getView(sectionnum, convertView, parent);
	        if(position < size) return adapter.getView(position - 1, convertView, parent);

	        // otherwise jump into next section
	        position -= size;
	        sectionnum++;
	    }
	    return null;
	}
	
	/**
	 * Inflates the merchant header layout, or reuses the given view through its tag holder, then
	 * sets the caption from merchantList at the given index with the same prefix that addSection
	 * uses.
	 */
	protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
        ViewHolderHeader holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_group_merchant_cart, parent, false);
            holder = new ViewHolderHeader();
            holder.title = (TextView) convertView.findViewById(R.id.text_merchant_cart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }
        //Text of view
		holder.title.setText(PREFIX_TEXT_GROUP+merchantList.get(index));

        return convertView;
    }

	static class ViewHolderHeader {
		private TextView title;
    }

	@Override
	public long getItemId(int position) {
		// Row ids are simply the flat positions, headers included.
		return position;
	}
	
	/**
	 * Adapter over one merchant's cart lines; the Context argument is not stored, and views are
	 * inflated through the enclosing adapter's activity.
	 */
	public class CartDetailInnerAdapter extends BaseAdapter{
		private CartDetails details;
		private ShipMethod shipMethod;
		private String groupName;

		public CartDetailInnerAdapter(Context context, CartDetails details, String groupName, ShipMethod shipMethod){
			this.groupName = groupName;
			this.details = details;
			this.shipMethod = shipMethod;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CartDetail cartDetail ;
			ViewHolder holder;
	        if (convertView == null) {
	            convertView = activity.getLayoutInflater().inflate(R.layout.item_child_offer_cart, parent, false);
	            holder = new ViewHolder();
	            holder.addServiceOrAccessory = (Button)convertView.findViewById(R.id.btn_add_accessory_or_service);
	            holder.remove = (ImageButton)convertView.findViewById(R.id.img_btn_remove_item_cart);
	            holder.brand = (TextView)convertView.findViewById(R.id.text_brand_offer_cart);
	            holder.title = (TextView)convertView.findViewById(R.id.text_title_offer_cart);
	            holder.ecoTax = (TextView)convertView.findViewById(R.id.text_ecotax_offer_cart);
	            holder.copyTax = (TextView)convertView.findViewById(R.id.text_copytax_offer_cart);
	            holder.price = (TextView)convertView.findViewById(R.id.text_price_offer_cart);
	            holder.quantity = (EditText)convertView.findViewById(R.id.edittext_quantity_offer_cart);
	            holder.iconService = (ImageView)convertView.findViewById(R.id.icon_service_cart); //Service icon
	            holder.imgOffer = (ImageView)convertView.findViewById(R.id.img_offer_cart);
	            holder.trait = (ImageView)convertView.findViewById(R.id.trait);
	            holder.text_status_stock_offer_cart =(TextView)convertView.findViewById(R.id.text_status_stock_offer_cart);
	            holder.container = (LinearLayout) convertView.findViewById(R.id.container);
	            // Records the RIGHT_OF anchors that the layout gives title and price, so a product
	            // row can restore them after the same recycled view was bound as a service row,
	            // which anchors both to the service icon.
	            holder.titleRightOf = ((RelativeLayout.LayoutParams)holder.title.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF];
	            holder.priceRightOf = ((RelativeLayout.LayoutParams)holder.price.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF];
	            
	            //CART RECAP MERCHANT ITEM
	            RelativeLayout items = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.sub_item_cart_recap_merchant, parent, false);
	            // The merchant recap block is inflated once per new row view and appended to its
	            // container; it is shown only on the last row of the section.
	            holder.estimated_delivery_date = (TextView)items.findViewById(R.id.text_estimated_delivery_date);
	            holder.amount_products_by_merchant = (TextView)items.findViewById(R.id.amount_total_products);
	            holder.amount_shipping_by_merchant = (TextView)items.findViewById(R.id.amount_total_shipping);
	            //Sets recap for each merchant between items
	            holder.recap = items;
	            holder.container.addView(items);
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Position is the row index within this merchant's items, already offset by the outer
	        // adapter.
	        cartDetail = details.getItems().get(position);
	        // Both buttons are hidden on every bind, whatever the offer type.
	        holder.addServiceOrAccessory.setVisibility(View.INVISIBLE);
	        holder.remove.setVisibility(View.INVISIBLE);
	        
	        //Offers products
	        if(cartDetail.getOffer_type().equals("product")){
	        	//Separator line hidden for the first offer
		        if(position == 0){
					// On product rows the separator is hidden only for the merchant's first line.
					holder.trait.setVisibility(View.GONE);
				}else{
					holder.trait.setVisibility(View.VISIBLE);
				}
	        	
				holder.text_status_stock_offer_cart.setVisibility(View.VISIBLE);
				holder.brand.setVisibility(View.VISIBLE);
				holder.brand.setText(cartDetail.getBrand());
				RelativeLayout.LayoutParams params_title = (RelativeLayout.LayoutParams)holder.title.getLayoutParams();
				// Restores the original anchors captured when the view was created.
				params_title.addRule(RelativeLayout.RIGHT_OF, holder.titleRightOf);
				holder.title.setLayoutParams(params_title);
				RelativeLayout.LayoutParams params_price = (RelativeLayout.LayoutParams)holder.price.getLayoutParams();
				params_price.addRule(RelativeLayout.RIGHT_OF, holder.priceRightOf);
				holder.price.setLayoutParams(params_price);
				// The eco-tax note is shown only for a strictly positive amount; zero or below
				// hides it, so a recycled view does not keep an old value.
				if(cartDetail.getTax()>0.0){
					holder.ecoTax.setText("(inclus eco-tax : "+Constants.getPriceFormatted(cartDetail.getTax())+")");
					holder.ecoTax.setVisibility(View.VISIBLE);
				}
				else holder.ecoTax.setVisibility(View.GONE);
				
				if(cartDetail.getPrivate_copying_levy()>0.0){
					holder.copyTax.setText("(inclus taxe copie privée : "+Constants.getPriceFormatted(cartDetail.getPrivate_copying_levy())+")");
					holder.copyTax.setVisibility(View.VISIBLE);
				}
				else holder.copyTax.setVisibility(View.GONE);
				
				//Is offer a service or product
				if(cartDetail.getParent_id()!=null && !cartDetail.getParent_id().equals("")){
					// A non-empty parent id marks this product line as attached to another offer,
					// so it shows the service icon instead of a picture.
					holder.imgOffer.setVisibility(View.GONE);
					holder.iconService.setVisibility(View.VISIBLE);
				}
				else {
					holder.iconService.setVisibility(View.GONE);
					holder.imgOffer.setVisibility(View.VISIBLE);
					
					//PROPERTY IMAGE : OFFER BLOCK
					if(cartDetail!=null && cartDetail.getImages() != null && cartDetail.getImages().getL() != null){
						// The image URL is the shared offer image prefix followed by the large
						// image path; when there is none, the drawable is cleared so a recycled
						// row does not show another offer's image.
						RDCApplication.IMAGE_LOADER.displayImage(CartUtility.urlPrefixImageOffer+cartDetail.getImages().getL(),holder.imgOffer);
					}
					else holder.imgOffer.setImageDrawable(null);
				}
				
			}
			else if(cartDetail.getOffer_type().equals("service")){
				// Service rows hide brand, stock status, both tax notes, picture and separator,
				// and anchor title and price to the service icon.
				holder.text_status_stock_offer_cart.setVisibility(View.GONE);
				holder.brand.setVisibility(View.GONE);
				holder.ecoTax.setVisibility(View.GONE);
				holder.copyTax.setVisibility(View.GONE);
				holder.imgOffer.setVisibility(View.GONE);
				holder.iconService.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params_title = (RelativeLayout.LayoutParams)holder.title.getLayoutParams();
				params_title.addRule(RelativeLayout.RIGHT_OF, R.id.icon_service_cart);
				holder.title.setLayoutParams(params_title);		
				RelativeLayout.LayoutParams params_price = (RelativeLayout.LayoutParams)holder.price.getLayoutParams();
				params_price.addRule(RelativeLayout.RIGHT_OF, R.id.icon_service_cart);
				holder.price.setLayoutParams(params_price);
				holder.trait.setVisibility(View.GONE);
			}
	        
			// The fields below are bound for every offer type.
			holder.price.setText(Constants.getPriceFormatted(cartDetail.getPrice()));
			holder.quantity.setText(Integer.toString(cartDetail.getQuantity()));	
			// Quantity is shown in an EditText but made unfocusable, so it cannot be edited in
			// this list.
			holder.quantity.setFocusable(false);
			// Html.fromHtml turns the name into styled text, so any tags in it are interpreted
			// rather than shown literally.
			holder.title.setText(Html.fromHtml(cartDetail.getName())); //No tag html in title
			
			//CART RECAP MERCHANT ITEM
			holder.recap.setVisibility(position == (details.getItems().size()-1) ? View.VISIBLE : View.GONE);
			// Recap on the last line, when a shipping method exists: the estimated delivery
			// timestamp string is parsed as a long (a non-numeric value throws
			// NumberFormatException) and formatted into the localized template together with the
			// shipping type name.
			if((position == (details.getItems().size()-1)) && (shipMethod != null)){
				String estimateDeliveryDate =  Constants.getDate(Long.parseLong(shipMethod.getTs_estimated_delivery_date()));
				String shipTypeName = shipMethod.getShipping_type_name();
				holder.estimated_delivery_date.setText(String.format(activity.getString(R.string.estimated_delivery_date),estimateDeliveryDate,shipTypeName));
	            
				holder.amount_products_by_merchant.setText(Constants.getPriceFormatted(details.getTotalPrice()));
				holder.amount_shipping_by_merchant.setText(Constants.getPriceFormatted(shipMethod.getShipping_amount()));
			}
			else if((position == (details.getItems().size()-1)) && (shipMethod == null)){
				// Without a shipping method only the products total is filled in, and the shipping
				// label and amount are hidden.
				holder.amount_products_by_merchant.setText(Constants.getPriceFormatted(details.getTotalPrice()));
				holder.container.findViewById(R.id.label_total_shipping).setVisibility(View.GONE);
				holder.amount_shipping_by_merchant.setVisibility(View.GONE);
			}
	        
			return convertView;
		}

		@Override
		public int getCount() {
			return details.getItems().size();
		}

		@Override
		public CartDetail getItem(int position) {
			return details.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the cart line itself, not from its position.
			return details.getItems().get(position).getId();
		}
	}
	
	 /**
	  * Holds a row's views together with the layout anchors read from the freshly inflated layout.
	  */
	 static class ViewHolder {
		   Button addServiceOrAccessory; //or Add service to offer
		   private ImageButton remove;
		   private TextView brand;
		   private TextView title;
		   private TextView ecoTax;
		   private TextView copyTax;
		   private TextView price;
		   private EditText quantity;
		   private ImageView iconService;
		   private ImageView imgOffer;
		   private ImageView trait;
		   private TextView text_status_stock_offer_cart;
		   private LinearLayout container;
		   private TextView estimated_delivery_date;
		   private TextView amount_products_by_merchant;
		   private TextView amount_shipping_by_merchant;
		   private RelativeLayout recap;
		   private int titleRightOf;
		   private int priceRightOf;
	 }
}
