/*
 * Builds the delivery-choice list: for each merchant, a header row followed by that merchant's
 * cart offers, with its shipping options attached under the last offer. The outer adapter flattens
 * positions across an ordered map of inner adapters. Each section gets one extra row for its
 * header, and each section's view types are shifted so they stay distinct. Each inner adapter
 * loads shipping methods from the shared CartCarriers by store id, lists pick-and-go methods
 * first, and marks itself invalid when its carrier reports problems. The chosen method for each
 * store is kept in ChooseShipperFragment's static shippingList_by_merchant, which clicks write and
 * every bind reads.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.AmazonMapActivity;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.ChooseShipperFragment;
import com.fenvotix.fragment.MapRelayFragment;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.cart.CartCarrier;
import com.fenvotix.model.cart.CartCarriers;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.ItemRelay;
import com.fenvotix.model.cart.Message;
import com.fenvotix.model.cart.Shipping;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is an adapter which contains custom operations to populate an AdapterView containing Shippers for
 * offers in the CartConfirmation/Shipper choice screen
 * 
 *
 */
public class CartConfirmationChooseDeliveryAdapter extends BaseAdapter {

	/** The activity. */
	private Activity activity;
	
	/** The merchant list. */
	private List<String> merchantList;
	
	/** The map merchant_ details. */
	private HashMap<String, List<CartDetail>> mapMerchant_Details;
	
	/** The headers. */
	public final ArrayAdapter<String> headers;
	
	/** The sections. */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	
	/** The Cart Carriers to fill the inner adapter and allow choosing. */
	private CartCarriers carriers;
	
	/** The Constant TYPE_SECTION_HEADER. */
	private static int TYPE_SECTION_HEADER = 0;
	
	/** The address used when loading the relay map. */
	private Address address;
	
	/** bold HTML format. */
	private static final String BOLD_FORMAT = "<b>%s</b>";
	
	/**
	 * Instantiates a new cart confirmation choose delivery adapter.
	 *
	 * @param activity the activity
	 * @param merchantList the merchant list
	 * @param mapMerchant_Details the map merchant_ details
	 * @param list the list
	 * @param address the address
	 */
	public CartConfirmationChooseDeliveryAdapter(Activity activity, List<String> merchantList, 
			HashMap<String, List<CartDetail>> mapMerchant_Details, final CartCarriers list, Address address) {
		this.activity = activity;
		this.mapMerchant_Details = mapMerchant_Details;
		this.merchantList = merchantList;
		this.carriers = list;
		
		// Header captions sit in a plain ArrayAdapter so getView can hand header rows to its
		// default view by section index.
		this.headers = new ArrayAdapter<String>(activity, R.layout.item_group_merchant_cart_choose_shipper);
		this.address = address;		
			
		// Runs last because building each inner adapter reads carriers, merchantList and
		// mapMerchant_Details, so all must already be assigned.
		init();
	}
	
	/**
	 * Inits the.
	 */
	public void init() {
		// One section per merchant, in merchantList order; the LinkedHashMap keeps that order,
		// which headers depends on because getView indexes it by how many sections it has passed.
		Iterator<String> it = merchantList.iterator();
		while(it.hasNext()) {
			String merchantName = (String) it.next();

			Adapter adapter = new CartConfirmChooseInnerAdapter(activity, mapMerchant_Details.get(merchantName), merchantName);
			addSection(merchantName, adapter);
		}
	}

	/**
	 * Adds the section.
	 *
	 * @param caption the caption
	 * @param adapter the adapter
	 */
	public void addSection(String caption, Adapter adapter) {
		// Caption and section are added together, so index i in headers matches the i-th section
		// entry.
		headers.add(String.format(activity.getString(R.string.text_shipped_by), caption));
		sections.put(caption, adapter);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Walks sections in order, each covering one header row plus its items. Example: sections
		// with 2 and 3 offers cover rows 0 to 2 and 3 to 6. For position 4, the first section
		// fails (4 is not below 3) and position becomes 1. The second section then returns
		// adapter.getItem(0). A header row returns the section key, the merchant name.
		Iterator it = sections.keySet().iterator();
		while(it.hasNext()) {
			Object section = it.next();
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if(position == 0) return section;
			if(position < size) return adapter.getItem(position - 1);
			position -= size;
			
		}
		// Only reached for positions at or past getCount().
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// One extra row per section for its header: sections with 2 and 3 offers give 7 rows, and
		// no sections give 0.
		int total = 0;
		Iterator<Adapter> it = sections.values().iterator();
		while(it.hasNext()) {
			Adapter adapter = it.next();
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the header type, then adds each section's own type count. Two
		// single-type inner adapters give 3.
		int total = 1;
		Iterator it = sections.values().iterator();
		while(it.hasNext()) {
			Adapter adapter = (Adapter) it.next();
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// A section's types start after the header type and all earlier sections' types. With two
		// single-type sections, the first section's items get 1 and the second's get 2, so
		// recycled views never cross between sections.
		int type = 1;
		Iterator it = sections.keySet().iterator();
		while(it.hasNext()) {
			Object section = it.next();
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if(position == 0) return TYPE_SECTION_HEADER;
			if(position < size) return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Positions beyond getCount() give -1.
		return -1;
	}

	public boolean areAllItemsSelectable() {
		// Header rows are disabled, so not every row is selectable.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Header rows (type 0) cannot be clicked or selected; item rows of every section can.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Same position walk as getItem. sectionnum counts the sections passed so the matching
		// caption is taken from headers, and item rows reach their section's adapter with the
		// header row removed from the index.
		int sectionnum = 0;
		Iterator it = sections.keySet().iterator();
		while(it.hasNext()) {
			Object section = it.next();
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if(position == 0) return headers.getView(sectionnum, convertView, parent);
			if(position < size) return sections.get(section).getView(position - 1, convertView, parent);
			
			position -= size;
			sectionnum++;
		}
		return null;
	}
	
	/**
	 * Gets the header view.
	 *
	 * @param caption the caption
	 * @param sectionnum the sectionnum
	 * @param convertView the convert view
	 * @param parent the parent
	 * @return the header view
	 */
	protected View getHeaderView(final String caption, int sectionnum, View convertView, ViewGroup parent) {
		ViewHolderHeader holder;
		if(convertView == null) {
			// Inflates only when nothing is recycled; recycled views carry their holder in the
			// tag.
			convertView = activity.getLayoutInflater().inflate(R.layout.item_group_merchant_cart, parent, false);
			holder = new ViewHolderHeader();
			holder.title = (TextView) convertView.findViewById(R.id.text_merchant_cart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderHeader) convertView.getTag();
		}
		
		// The caption is looked up by index in merchantList, so sectionnum must follow the order
		// used to build sections.
		holder.title.setText(String.format(activity.getString(R.string.text_shipped_by), merchantList.get(sectionnum)));
		return convertView;
	}
	
	/**
	 * Sets the data.
	 *
	 * @param merchantList the merchant list
	 * @param mapMerchant_Details the map merchant_ details
	 * @param list the list
	 * @param address the address
	 */
	public void setData(List<String> merchantList, HashMap<String, List<CartDetail>> mapMerchant_Details, CartCarriers list, Address address) {
		// Replaces the data sources only. The sections and headers built by init are kept, so the
		// listed merchants stay those from construction and each inner adapter reloads by its own
		// group name.
		this.merchantList = merchantList;
		this.mapMerchant_Details = mapMerchant_Details;
		this.carriers = list;
		this.address = address;
		// Invalidates first, then the overridden notifyDataSetChanged pushes the new offer lists
		// into every inner adapter.
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// Observers are told first. Then each inner adapter reloads offers and shipping options
		// from mapMerchant_Details by group name, which resets its valid flag to true until its
		// rows bind again. The click handlers in getInnerView also call this, so each choice
		// rebuilds the option lists.
		super.notifyDataSetChanged();
		
		Iterator<?> it = this.sections.entrySet().iterator();
		
		while(it.hasNext()) {
			Map.Entry<String, Adapter> pairs = (Map.Entry<String, Adapter>) it.next();
			Adapter adapter = pairs.getValue();
			if(adapter instanceof CartConfirmChooseInnerAdapter) {
				((CartConfirmChooseInnerAdapter) adapter).setData(mapMerchant_Details.get(((CartConfirmChooseInnerAdapter) adapter).getGroupName()), ((CartConfirmChooseInnerAdapter) adapter).getGroupName());
				
			}
		}
	}
	
	/**
	 * Checks if is valid.
	 *
	 * @return true, if is valid
	 */
	public boolean isValid() {
		// Returns false as soon as one inner adapter has flagged a carrier problem, and true with
		// no sections. The flag is only cleared by setData and only set while binding rows, so the
		// result reflects rows bound since the last refresh.
		Iterator<?> it = this.sections.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, Adapter> pairs = (Map.Entry<String, Adapter>) it.next();
			Adapter adapter = pairs.getValue();
			if(adapter instanceof CartConfirmChooseInnerAdapter) {
				if(!((CartConfirmChooseInnerAdapter) adapter).isValid()) return false;
			}
		}

		return true;
	}
	
	/**
	 * Gets the list.
	 *
	 * @return the list
	 */
	public CartCarriers getList() {
		// Carriers as last set by the constructor or setData.
		return carriers;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, matching hasStableIds returning false.
		return position;
	}
	
	/**
	 * The Class CartConfirmChooseInnerAdapter.
	 */
	public class CartConfirmChooseInnerAdapter extends ArrayAdapter<CartDetail> {

		/** The shipment_options. */
		private List<Shipping> shipment_options;

		/** The current shipping. */
		private Shipping current;
		
		/** The group name. */
		private String groupName;
		
		/** The objects which cotain offers informations. */
		private List<CartDetail> objects;
		
		/** The hasRelay if the merchant has a carrier using a Relay Point for shipping. */
		private boolean hasRelay = false;
		
		/** The valid. */
		private boolean valid = true;
		
		/**
		 * Gets the group name.
		 *
		 * @return the group name
		 */
		public String getGroupName() {
			return groupName;
		}
		
		/**
		 * Sets the group name.
		 *
		 * @param groupName the new group name
		 */
		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}
		
		/**
		 * Instantiates a new cart confirm choose inner adapter.
		 *
		 * @param context the context
		 * @param objects the objects
		 * @param groupName the group name
		 */
		public CartConfirmChooseInnerAdapter(Context context, List<CartDetail> objects, String groupName) {
			// Resource id 0 is given because getView inflates its own layout and never uses
			// ArrayAdapter's default view; objects is also kept locally for direct indexing.
			super(context, 0, objects);
			this.groupName = groupName;
			this.objects = objects;
			// Store id 0 means no offer names a store, so there are no options. Otherwise the
			// carrier with that id supplies the options, copied into a new list so reordering
			// leaves the carrier's own list untouched.
			if(getDetailStoreId() != 0) {
				this.shipment_options = new ArrayList<Shipping>(carriers.findCarrierById(getDetailStoreId()).getShipping());
				// Each pick-and-go option found during the scan is moved to index 0, so relay
				// delivery is listed first and becomes the default when nothing is chosen yet.
				for(int i = 0; i < shipment_options.size(); i++) {
					if(shipment_options.get(i).is_pickandgo()) {
						Shipping temp = shipment_options.get(i);
						shipment_options.remove(i);
						shipment_options.add(0, temp);
					}
				}
			} else {
				this.shipment_options = new ArrayList<Shipping>();
			}
		}
		
		/**
		 * Gets the detail store id.
		 *
		 * @return the detail store id
		 */
		private int getDetailStoreId() {
			// Returns the first nonzero store id among the offers in list order, or 0 when there
			// is none or the list is empty.
			for(CartDetail detail : objects) {
				if(detail.getStore_id() != 0) return detail.getStore_id();
			}
			
			return 0;
		}
		
		/**
		 * Sets the data from the objects and the group name.
		 *
		 * @param objects the objects
		 * @param groupName the group name
		 */
		public void setData(List<CartDetail> objects, String groupName) {
			// Repeats the constructor's option loading, then clears the invalid flag so problems
			// are evaluated again on the next bind.
			this.groupName = groupName;
			this.objects = objects;
			if(getDetailStoreId() != 0) {
				this.shipment_options = new ArrayList<Shipping>(carriers.findCarrierById(getDetailStoreId()).getShipping());
				for(int i = 0; i < shipment_options.size(); i++) {
					if(shipment_options.get(i).is_pickandgo()) {
						Shipping temp = shipment_options.get(i);
						shipment_options.remove(i);
						shipment_options.add(0, temp);
					}
				}
			} else {
				this.shipment_options = new ArrayList<Shipping>();
			}
			this.valid = true;
			notifyDataSetChanged();
		}
		
		/**
		 * Gets the shipping.
		 *
		 * @return the shipping
		 */
		public Shipping getShipping() {
			// The choice for this merchant, set by a click or by the reconciliation in
			// getInnerView; null until an option row binds.
			return current;
		}
		
		/**
		 * To bold text.
		 *
		 * @param text the text
		 * @return the string
		 */
		private String toBoldText(final String text) {
			// Wraps text in b tags for Html.fromHtml, so "X" becomes "<b>X</b>".
			return String.format(BOLD_FORMAT, text);
		}

		/**
		 * Gets the list.
		 *
		 * @return the list
		 */
		public List<Shipping> getList() {
			return shipment_options;
		}
		
		/**
		 * Checks if is valid.
		 *
		 * @return true, if is valid
		 */
		public boolean isValid() {
			return valid;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderChild holder;
			if(convertView == null) {
				// Views are looked up once per inflated row and cached in the tag for recycling.
				convertView = activity.getLayoutInflater().inflate(R.layout.item_child_cart_confirm, parent, false);
				holder = new ViewHolderChild();
				holder.layout_detail_cart_confirmation = (LinearLayout) convertView.findViewById(R.id.layout_detail_cart_confirmation);
				holder.error_text = (TextView) convertView.findViewById(R.id.error_text);
				holder.brand = (TextView) convertView.findViewById(R.id.text_brand_offer_cart);
				holder.title = (TextView) convertView.findViewById(R.id.text_title_offer_cart);
				holder.iconService = (ImageView) convertView.findViewById(R.id.icon_service_cart);
				holder.imgOffer = (ImageView) convertView.findViewById(R.id.img_offer_cart);
				holder.quantity = (EditText) convertView.findViewById(R.id.edittext_quantity_offer_cart);
				holder.container = (LinearLayout) convertView.findViewById(R.id.container);
				holder.trait = (LinearLayout) convertView.findViewById(R.id.trait);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderChild) convertView.getTag();
			}

			// The carrier is picked by this merchant's index in merchantList, so
			// carriers.getCarriers() must be in the same order as merchantList.
			CartCarrier carrier = carriers.getCarriers().get(merchantList.indexOf(groupName));
			// Hidden first so a recycled row does not keep another merchant's message.
			holder.error_text.setVisibility(View.GONE);
			if(carrier.getProblems() != null && !carrier.getProblems().isEmpty()) {
				// Any problem marks the adapter invalid, even when none of its codes is recognised
				// and no text appears.
				valid = false;
				List<Message> problems = carrier.getProblems();
				String error = "";
				int count = 0;
				for(int i = 0; i < problems.size(); i++) {
					// Known problem codes are appended with a line break between them. Unknown or
					// null codes add nothing.
					String code = problems.get(i).getCode();
					if(code != null) {
						if(code.equals(activity.getString(R.string.store_orphan_shipping_method_code))) {
							if(count != 0) {
								error += "<br>";
							}
							count++;
							error += activity.getString(R.string.store_orphan_shipping_method);
						} else if(code.equals(activity.getString(R.string.store_no_ship_in_zone_code))) {
							if(count != 0) {
								error += "<br>";
							}
							count++;
							try {
								@SuppressWarnings("unchecked")
								ArrayList<ArrayList<String>> data = (ArrayList<ArrayList<String>>) problems.get(i).getData();
								error += String.format(activity.getString(R.string.store_no_ship_in_zone), toBoldText(data.get(0).get(0)));
							} catch (ClassCastException cce) {
								error += activity.getString(R.string.store_no_ship_in_zone_default);
							}
						} else if(code.equals(activity.getString(R.string.cart_min_amount_not_reached_code))) {
							if(count != 0) {
								error += "<br>";
							}
							count++;
							// The data is unboxed as an Integer and placed into the format string;
							// the quantity case below works the same way.
							int data = (Integer) problems.get(i).getData();
							error += String.format(activity.getString(R.string.cart_min_amount_not_reached), data);
						} else if(code.equals(activity.getString(R.string.cart_min_quantity_not_reached_code))) {
							if(count != 0) {
								error += "<br>";
							}
							count++;
							int data = (Integer) problems.get(i).getData();
							error += String.format(activity.getString(R.string.cart_min_quantity_not_reached), data);
						} else if(code.equals(activity.getString(R.string.undeliverable_zone_code))) {
							if(count != 0) {
								error += "<br>";
							}
							count++;
							error += activity.getString(R.string.undeliverable_zone);
						}
					}
				}
				
				// The message is shown only when at least one recognised code added text.
				if(!error.equals("")) {
					holder.error_text.setVisibility(View.VISIBLE);
					holder.error_text.setText(Html.fromHtml(error));
				}
			} 
			
			// The offer type decides which views show; types other than product and service keep
			// the visibility left by a recycled row.
			final CartDetail detail = objects.get(position);
			if(detail.getOffer_type().equals("product")) {
				try {
					holder.brand.setVisibility(View.VISIBLE);
					// A missing brand throws NullPointerException here, which is caught so the
					// brand is left blank.
					holder.brand.setText(detail.getBrand().toUpperCase());
				} catch (NullPointerException e) {
					holder.brand.setText("");
					e.printStackTrace();
				}

				// A non-empty parent id marks a sub-item: it shows the service icon instead of a
				// picture and has no divider.
				if((detail.getParent_id() != null) && !detail.getParent_id().equals("")) {
					holder.imgOffer.setVisibility(View.GONE);
					holder.iconService.setVisibility(View.VISIBLE);
					holder.trait.setVisibility(View.GONE);
				} else {
					holder.trait.setVisibility(View.VISIBLE);
					holder.iconService.setVisibility(View.GONE);					
					holder.imgOffer.setVisibility(View.VISIBLE);
					if((detail != null)
							&& (detail.getImages() != null)
							&& (detail.getImages().getL() != null)) {
						// The image URL is CartUtility.urlPrefixImageOffer plus the large image
						// path. Without one the drawable is cleared so a recycled picture does not
						// remain.
						RDCApplication.IMAGE_LOADER.displayImage(CartUtility.urlPrefixImageOffer + detail.getImages().getL(), holder.imgOffer);
					} else {
						holder.imgOffer.setImageDrawable(null);
					}
				}
			} else if(detail.getOffer_type().equals("service")) {
				holder.brand.setVisibility(View.GONE);
				holder.imgOffer.setVisibility(View.GONE);
				holder.iconService.setVisibility(View.VISIBLE);
				
				if(detail.getParent_id() != null && !detail.getParent_id().equals("")) {
					holder.trait.setVisibility(View.GONE);
				} else {
					holder.trait.setVisibility(View.VISIBLE);
				}
				
			}
			if(!detail.getOffer_type().equals("service")) {
				// Non-service rows take zero width with weight 1 to share the line. Service rows
				// span the full width and put the formatted price under the name.
				holder.layout_detail_cart_confirmation.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				holder.title.setText(Html.fromHtml(detail.getName()));
			} 
			else {
				holder.layout_detail_cart_confirmation.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				holder.title.setText(Html.fromHtml(detail.getName()) + "\n" + Constants.getPriceFormatted(detail.getPrice()));
			}
			holder.quantity.setText(Integer.toString(detail.getQuantity()));
			
			
			// Shipping rows are rebuilt on every bind, so views left by a recycled row are removed
			// first.
			holder.container.removeAllViews();
			holder.shippers.clear();
			holder.container.setOrientation(LinearLayout.VERTICAL);

			// The shipping options are only shown below the last offer of the merchant
			if(position == objects.size() - 1) {
				// The container was just emptied, so getChildAt returns null and getInnerView
				// inflates each option row fresh, setting hasRelay when an option is pick-and-go.
				for(int i = 0; i < shipment_options.size(); i++) {
					RelativeLayout shipper = (RelativeLayout) getInnerView(i, holder.container.getChildAt(position), holder.container);
					holder.shippers.add(shipper);
				}
				
				// The relay summary is added only when some pick-and-go row has been built and the
				// fragment holds relay data.
				if(ChooseShipperFragment.getRelay() != null && hasRelay) {
					holder.shippers.add(getRelayDetailsView());
				}
					
			}
			
			// The collected rows are attached under the last offer only, in option order with any
			// relay summary last.
			if(position == objects.size() - 1 && holder.container.getChildCount() == 0){
				for(int i = 0; i < holder.shippers.size(); i++) {
					holder.container.addView(holder.shippers.get(i));
				}
			}
			
			// The first offer sits directly under the header, so it gets no divider.
			if(position == 0) {
				holder.trait.setVisibility(View.GONE);
			}
			
			return convertView;

		}

		/**
		 * Gets the relay details view.
		 *
		 * @return the relay details view
		 */
		private RelativeLayout getRelayDetailsView() {
			// Inflated without a parent; the caller's addView supplies the layout params.
			RelativeLayout view = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.view_relais_item, null);
			
			// A stored relay id means one was already picked: the title then reads chosen_relay,
			// otherwise nearest_relay, underlined and bold over its full length.
			boolean isRelaySelected = ChooseShipperFragment.getRelayId() != null; 
			
			SpannableString spanString = new SpannableString(
					isRelaySelected ? activity.getString(R.string.chosen_relay) : activity.getString(R.string.nearest_relay));
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);
			
			TextView title = (TextView) view.findViewById(R.id.relais_title);
			title.setText(spanString);

			TextView info = (TextView) view.findViewById(R.id.relais_info);

			// Loading the named MapView class by reflection decides which map screen holds the
			// relay list; any exception counts as absent.
			boolean KindleDevice = false;
			try {
				Class.forName("com.amazon.geo.maps.MapView");
				KindleDevice = true;
				ALog.i("Kindle device");
			} catch (Exception e) {
				KindleDevice = false;
				ALog.i("Not a kindle device");
			}
			if(!KindleDevice) {
				// A chosen relay is looked up by id in MapRelayFragment's data, or in
				// AmazonMapActivity's on the other branch. Without one, ChooseShipperFragment's
				// nearest relay is shown.
				info.setText(getNearestRelayAddress(isRelaySelected ? MapRelayFragment.getRelay().getRelayByCode(ChooseShipperFragment.getRelayId()) : ChooseShipperFragment.getRelay().getNearestRelay()));
			} else {
				info.setText(getNearestRelayAddress(isRelaySelected ? AmazonMapActivity.getRelay().getRelayByCode(ChooseShipperFragment.getRelayId()) : ChooseShipperFragment.getRelay().getNearestRelay()));
			}
			return view;
		}
		
		/**
		 * 
		 * @param 	itemRelay an optionnal object to display
		 * @return	nearest relay address formatted or unavailable message if no object is found
		 */
		private String getNearestRelayAddress(ItemRelay itemRelay) {
			String html;

			// Builds three lines: label, street, then zip and city joined by a space. A null relay
			// gives the info_unavailable text.
			if(itemRelay != null) {
				html = String.format("%s\n%s\n%s", itemRelay.getLabel(), itemRelay.getStreet(),
						itemRelay.getZip() + " " + itemRelay.getCity());
			} else {
				html = activity.getString(R.string.info_unavailable);
			}

			return html;
		}

		/**
		 * Gets the inner view for one shipping method.
		 *
		 * @param position the position
		 * @param convertView the convert view
		 * @param parent the parent
		 * @return the inner view
		 */
		public View getInnerView(final int position, View convertView, ViewGroup parent) {
			ViewChildHolder holder;
			if(convertView == null) {
				// The relay controls are built only at inflation, so a recycled row keeps whatever
				// it was inflated with.
				convertView = activity.getLayoutInflater().inflate(R.layout.item_child_shipment_options, parent, false);
				
				holder = new ViewChildHolder();
				
				holder.delivery_chooser = (RadioButton) convertView.findViewById(R.id.delivery_chooser);
				holder.delivery_price_euros = (TextView) convertView.findViewById(R.id.deliveryPriceEuros);
				holder.delivery_price_cents = (TextView) convertView.findViewById(R.id.deliveryPriceCents);
				holder.container = (LinearLayout) convertView.findViewById(R.id.container);
				if(shipment_options.get(position).is_pickandgo()) {
					// Marks this merchant as offering relay delivery, which lets getView append
					// the relay summary.
					hasRelay = true;
					holder.relais = new TextView(activity); 
					// With no relay chosen, the container shows blue prompt text plus an arrow,
					// aligned right and centred vertically. The arrow's left margin is 10 scaled
					// by Constants.SCREEN_DENSITY.
					if(ChooseShipperFragment.getRelayId() == null) {
						holder.container.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						holder.relais.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						holder.relais.setTextColor(activity.getResources().getColor(R.color.main_blue_rdc));
						
						ImageView imgFleche = new ImageView(activity);
						imgFleche.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						((LinearLayout.LayoutParams)imgFleche.getLayoutParams()).setMargins((int) (10 * Constants.SCREEN_DENSITY), 0, 0, 0);
						imgFleche.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_avancer_new));						

						holder.container.addView(holder.relais);
						holder.container.addView(imgFleche);
					} else {
						// With a relay chosen, the container shows black address text plus a blue
						// upper-case modify label filling the remaining space.
						holder.relais.setTextColor(activity.getResources().getColor(R.color.black));
						holder.relais.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						
						holder.modify = new TextView(activity);
						holder.modify.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
						holder.modify.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						holder.modify.setPadding(5, 5, 5, 5);
						holder.modify.setTextColor(activity.getResources().getColor(R.color.main_blue_rdc));
						holder.modify.setText(activity.getString(R.string.modify).toUpperCase());
						
						holder.container.addView(holder.relais);
						holder.container.addView(holder.modify);
					}
					
					holder.container.setVisibility(View.VISIBLE);
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewChildHolder) convertView.getTag();
			}

			// Everything from here runs for new and recycled rows alike.
			final Shipping shipping = shipment_options.get(position);

			if(shipping.is_pickandgo()) {
				// The chosen relay's address appears only on the option whose id equals the
				// selected shipping id; other pick-and-go options show the choose-relay prompt.
				if(ChooseShipperFragment.getRelayId() != null && (shipping.getId() == ChooseShipperFragment.getSelecetdShippingId())) {
					ItemRelay itemRelay = ChooseShipperFragment.getRelay().getRelayByCode(ChooseShipperFragment.getRelayId());
					holder.relais.setText(
							Html.fromHtml(
									"<u>" +activity.getString(R.string.chosen_relay)+ "</u>" + "<br>" + 
											itemRelay.getLabel() + "<br>" +
											itemRelay.getStreet() + "<br>" +
											itemRelay.getZip() + " " +itemRelay.getCity()
									)
							);
					
				} else {
					SpannableString textChooseRelay = new SpannableString(activity.getString(R.string.relais));
					// When Utils.isShippingFromCarrefour accepts the shipping type id, the prompt
					// uses the relais_carrouf string instead.
					if(Utils.isShippingFromCarrefour(shipping.getShipping_type_id())) {
						textChooseRelay = new SpannableString(activity.getString(R.string.relais_carrouf));
					}
					textChooseRelay.setSpan(new UnderlineSpan(), 0, textChooseRelay.length(), 0);
					holder.relais.setText(textChooseRelay);
				}
				

				// Tapping the relay area selects this option and records it both as the store's
				// choice and as the selected id. It then refreshes both adapters and has the host
				// activity, which must be a BaseFragmentActivity, open the relay map with the
				// stored address.
				holder.container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						current = shipping;

						// Setting isMapLoaded switches the alternative map branch below to
						// checking pick-and-go options.
						Constants.isMapLoaded = true;
						
						ChooseShipperFragment.setSelectedShippingId(current.getId());
						ChooseShipperFragment.shippingList_by_merchant.put(shipping.getStore_id(), shipping);
						CartConfirmationChooseDeliveryAdapter.this.notifyDataSetChanged();
						CartConfirmChooseInnerAdapter.this.notifyDataSetChanged();
						
						((BaseFragmentActivity) activity).loadMapFragment(address, shipping);
						
						
					}
				});
			}

			// The radio button records this option as the store's choice and refreshes both
			// adapters, without opening the map.
			holder.delivery_chooser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					current = shipping;
					
					ChooseShipperFragment.shippingList_by_merchant.put(shipping.getStore_id(), shipping);
					CartConfirmationChooseDeliveryAdapter.this.notifyDataSetChanged();
					CartConfirmChooseInnerAdapter.this.notifyDataSetChanged();
				}
			});
			
			// Reconciles the per-store choice while binding. Example: store 7 has options A then
			// B, and the map is empty. A binds with current null, so A becomes current and map[7]
			// becomes A. B then finds key 7 present and changes nothing, leaving A checked.
			if(ChooseShipperFragment.shippingList_by_merchant.containsValue(shipping)) {
				current = shipping;
			} else if(current == null) {
				current = shipping;
				ChooseShipperFragment.shippingList_by_merchant.put(current.getStore_id(), shipping);
			} else {
				// Another option of this store is already chosen, so current and the map stay
				// unchanged.
				if(ChooseShipperFragment.shippingList_by_merchant.containsKey(shipping.getStore_id())) {
					// Do not change anything
				} else {
					current = shipping;
					ChooseShipperFragment.shippingList_by_merchant.put(current.getStore_id(), shipping);
				}
			}
			
			// Same class probe as getRelayDetailsView, repeated for every bound option.
			boolean KindleDevice = false;
			try {
				Class.forName("com.amazon.geo.maps.MapView");
				KindleDevice = true;
				ALog.i("Kindle device");
			} catch (Exception e) {
				KindleDevice = false;
				ALog.i("Not a kindle device");
			}
			if(!KindleDevice) {
				// Checked when this option equals the stored choice for its store; both values are
				// logged.
				holder.delivery_chooser.setChecked(ChooseShipperFragment.shippingList_by_merchant.get(current.getStore_id()).equals(shipping));
				ALog.i(ChooseShipperFragment.shippingList_by_merchant.get(current.getStore_id()).toString());
				ALog.i(shipping.toString());
			} else {
				if(!Constants.isMapLoaded) {
					holder.delivery_chooser.setChecked(ChooseShipperFragment.shippingList_by_merchant.get(current.getStore_id()).equals(shipping));
				} else {
					// Once isMapLoaded is set on this path, every pick-and-go option shows checked
					// and the others unchecked.
					holder.delivery_chooser.setChecked((shipping.is_pickandgo() && Constants.isMapLoaded));
				}
			}
			
			try {
				// If the type name contains one of these titles, that title becomes the bold first
				// line, and the last match wins. Otherwise the whole type name is bold. The full
				// type name always follows on the next line.
				String[] shippingTitles = {"Chronopost", "Colissimo", "Relais Colis", "Fedex"};
				
				String livraison = "";
				for(String title : shippingTitles) {
					if(shipping.getType_name().contains(title)) {
						livraison = "<b>" + title + "</b><br>";
					}
				}
				if(livraison.equals("")) {
					livraison = "<b>" + shipping.getType_name() + "</b><br>";
				}

				livraison += shipping.getType_name();
				
				Spanned text;
				// With a minimum date, relay_date_between shows a date range; otherwise
				// relay_date_max shows only the latest date.
				if(shipping.getEstimated().getMin_date() != null) {
					text = Html.fromHtml(String.format(activity.getString(R.string.relay_date_between), livraison, shipping.getDateFormatted(shipping.getEstimated().getMin_date()), 
							shipping.getDateFormatted(shipping.getEstimated().getDate())));
				} else {
					text = Html.fromHtml(String.format(activity.getString(R.string.relay_date_max), livraison, 
							shipping.getDateFormatted(shipping.getEstimated().getDate())));
				}
				holder.delivery_chooser.setText(text);	
			} catch (ParseException e) {
				// A date that fails to parse leaves the radio label as it was.
				e.printStackTrace();
			}
			
			// Price text is split at the euro sign: if getPriceFormatted gave "12€50", the euros
			// view would show "12" and the cents view "€50". Zero or negative amounts show the
			// free string.
			if(shipping.getAmount() > 0) {
				String price = Constants.getPriceFormatted(shipping.getAmount());
				String priceEuros = price.split("€")[0];
				String priceCents = price.split("€")[1];
				holder.delivery_price_euros.setText(priceEuros);
				holder.delivery_price_cents.setText("€" + priceCents);
			} else {
				holder.delivery_price_euros.setText(activity.getResources().getString(R.string.free));
				holder.delivery_price_cents.setText("");
			}

			return convertView;
		}
	}

	/**
	 * The Class ViewChildHolder.
	 */
	static class ViewChildHolder {
		
		/** The delivery_chooser. */
		private RadioButton delivery_chooser;
		
		/** The relais. */
		private TextView relais;
		
		/** The modify. */
		private TextView modify;
		
		/** The delivery_price_euros. */
		private TextView delivery_price_euros;
		
		/** The delivery_price_cents. */
		private TextView delivery_price_cents;

		/** The container. */
		private LinearLayout container;
	}

	/**
	 * The Class ViewHolderChild.
	 */
	static class ViewHolderChild {

		/** The container. */
		private LinearLayout container;

		/** The shippers. */
		private ArrayList<RelativeLayout> shippers = new ArrayList<RelativeLayout>();

		/** The error_text. */
		private TextView error_text;

		/** The brand. */
		private TextView brand;

		/** The title. */
		private TextView title;

		/** The iconService. */
		private ImageView iconService;

		/** The imgOffer. */
		private ImageView imgOffer;

		/** The quantity. */
		private EditText quantity;
		
		/** The layout_detail_cart_confirmation. */
		private LinearLayout layout_detail_cart_confirmation;
		
		/**
		 * Divider line between offers, hidden on the first offer and on sub-items.
		 */
		private LinearLayout trait;
	}

	/**
	 * The Class ViewHolderHeader.
	 */
	static class ViewHolderHeader {

		/** The title. */
		private TextView title;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when sections change.
		return false;
	}
	
	/**
	 * Sets the address.
	 *
	 * @param address the new address
	 */
	public void setAddress(Address address) {
		// Used the next time a relay map opens; the list is not refreshed.
		this.address = address;
	}
}
