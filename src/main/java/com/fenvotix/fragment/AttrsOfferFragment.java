/*
 * Shows one offer's product images and its attribute choices (for example size or colour) so the
 * user can switch between the offer's variants. onCreateView reads the Offer from the arguments,
 * finds the views, builds lookup tables from the variants listed in getOffers_different(), then
 * binds the pager and the expandable list. Clicking a list child makes another variant current:
 * enabled and selected flags on the shared ItemAttr objects are recomputed, and images come from
 * the cache or from an API call. The two buttons hand either the chosen variant's reference or the
 * original reference to the hosting BaseFragmentActivity.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.AttrsOfferExpandableListAdatper;
import com.fenvotix.adapters.ImagePagerAdapter;
import com.fenvotix.interfaces.OnScrollListenerCustom;
import com.fenvotix.model.offer.Attribute;
import com.fenvotix.model.offer.ItemAttr;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.model.offer.OtherOffers;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.widgets.Crouton;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AttrsOfferFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the Offer and onCreateView reads it back.
	 */
	private static final String OFFER = "offer";
	/**
	 * Passes the offer through the argument Bundle rather than a field, so the fragment can be
	 * rebuilt from its arguments alone.
	 */
	public final static AttrsOfferFragment newInstance(Offer offer) {

		AttrsOfferFragment f = new AttrsOfferFragment();
		
		Bundle bundle = new Bundle(1);
		bundle.putSerializable(OFFER, offer);
		f.setArguments(bundle);

		return f;
	}

	private OnScrollListenerCustom listener;
	private ViewPager viewPagerImageProduct;
	private CirclePageIndicator circlePageIndicator;
	private ImageView ribbonTypeOffer;
	private ExpandableListView attrsOfferELV;
	private AttrsOfferExpandableListAdatper adapter;
	private Button validChoice, cancel;
	private Offer offer;
	private View currentView;
	/**
	 * Variant reference to the ItemAttr objects of that variant, one entry per attribute it
	 * carries.
	 */
	private HashMap<String, List<ItemAttr>> mapOfferRefItemAttr;
	/**
	 * Attribute label to the distinct ItemAttr values seen under that label; these are the list's
	 * children.
	 */
	private HashMap<String, List<ItemAttr>> mapAttrs;
	/**
	 * Labels in first-seen order; a group position indexes this list, and its label then keys
	 * mapAttrs.
	 */
	private List<String> attrNameList;
	/**
	 * Every distinct ItemAttr, used to reset all flags before the states are recomputed.
	 */
	private List<ItemAttr> itemAttrList;

	/**
	 * The validate button opens the currently chosen variant; any other view (the cancel button)
	 * reopens the original offer.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==validChoice.getId()){
				loadOfferFragment(true);
			} else {
				loadOfferFragment(false);
			}
			
		}
	};
	
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Goes from group and child position to the ItemAttr through attrNameList and
			// mapAttrs, so it relies on the adapter using the same ordering.
			ItemAttr item = mapAttrs.get(attrNameList.get(groupPosition)).get(childPosition);
			// An item that is both enabled and selected belongs to the current variant, so the
			// click is left unconsumed and nothing changes.
			if(item.isEnable() && item.isSelected()){
				return false;
			} else {
				// Otherwise switches to the first variant listed for this item, whether or not the
				// item is enabled.
				String offer_ref = item.getListOfferRef().get(0);
				updateItemAttrs(offer_ref, item);
			}
			return true;
		}
	};

	/**
	 * Variant reference to its full Offer, or null until that offer has been loaded; it works as
	 * the image cache for updateItemAttrs.
	 */
	private HashMap<String, Offer> mapOffers;

	/**
	 * The variant whose attribute items are currently shown as selected.
	 */
	private OtherOffers currentOtherOffer;
	/**
	 * API results for a variant are routed to onResultCallApiOffer; an error is ignored and the
	 * current images stay.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Offer>> callbackOffer = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Offer>>() {

				@Override
				public void onResult(ACLApiResult<Offer> result) {
					onResultCallApiOffer(result);
				}

				@Override
				public void onError() {
					
				}

			});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		offer = (Offer) getArguments().getSerializable(OFFER);

		View v = inflater.inflate(R.layout.screen_attrs_offer_fragment, null);
		currentView = v;
		initView(v);
		
		// initData has to run before populateView, because the adapter is built from the lists
		// that initData fills.
		initData();
		populateView();
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		
		initMapOffer(offer);
		
		initDataAttr(offer);
		
		// Clears every flag first, so only the current variant and the variants compatible with it
		// are switched on again below.
		for (Iterator<ItemAttr> iterator = itemAttrList.iterator(); iterator
				.hasNext();) {
			ItemAttr item = iterator.next();
			item.setEnable(false);
			item.setSelected(false);
		}
		
		
		checkItemAttrStateByOffer4();
	}

	/**
	 * Maps every variant reference to null, except the one equal to the main offer's reference,
	 * which maps to the offer already held and becomes currentOtherOffer.
	 */
	private void initMapOffer(Offer offer){
		if(mapOffers== null){
			mapOffers = new HashMap<String, Offer>();
		} else {
			mapOffers.clear();
		}
		for (Iterator<OtherOffers> iterator = offer.getOffers_different()
				.iterator(); iterator.hasNext();) {
			OtherOffers otheroffer = iterator.next();
			if(otheroffer!= null){
				if(otheroffer.getOffer_reference()!= null && otheroffer.getOffer_reference().equals(offer.getOffer_reference())){
					mapOffers.put(otheroffer.getOffer_reference(), offer);
					currentOtherOffer = otheroffer;
				} else {
					mapOffers.put(otheroffer.getOffer_reference(), null);
				}
			}
		}
	}

	private void initView(View v) {
		initimageViewPager(v);
		initExpandListView(v);
		initButtonView(v);
	}

	private void initimageViewPager(View v) {
		ribbonTypeOffer = (ImageView) v.findViewById(R.id.image_ribbon_attrs_offer_type);
		viewPagerImageProduct = (ViewPager) v.findViewById(R.id.pager_image_attrs_offer_product);
		circlePageIndicator = (CirclePageIndicator) v.findViewById(R.id.circle_pager_indicator_image_attrs_offer_product);
		circlePageIndicator.setFillColor(getActivity().getResources().getColor(R.color.main_blue_rdc));
		circlePageIndicator.setPageColor(getActivity().getResources().getColor(R.color.texte_principal));
		circlePageIndicator.setStrokeColor(0);
	}

	private void initButtonView(View v) {
		validChoice = (Button) v.findViewById(R.id.btn_creation_compte);
		cancel = (Button) v.findViewById(R.id.btn_cancel_creation_compte);

	}

	private void initExpandListView(View v) {
		attrsOfferELV = (ExpandableListView) v.findViewById(R.id.attrs_expandableList);
		
	}

	private void populateView() {
		populateViewPager();
		populateAttrsExpandableListView();
		populateButtonView();
	}

	private void populateViewPager() {
		setTypeOffer(offer);
		setViewPager(offer);
	}

	/**
	 * The ribbon is picked in a fixed priority order: destock, then private, flash and sales; if
	 * none applies it is hidden but still takes its space.
	 */
	private void setTypeOffer(Offer offer) {
		if(offer!= null && ribbonTypeOffer!= null){
			ribbonTypeOffer.setVisibility(View.VISIBLE);
			if(offer.is_destock()){
				ribbonTypeOffer.setImageResource(R.drawable.blt_destockage);
			} else if(offer.is_private()){
				ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_privees);
			} else if(offer.is_flash()){
				ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_flash_big);
			} else if(offer.is_sales()){
				ribbonTypeOffer.setImageResource(R.drawable.blt_soldes);
			} else {
				ribbonTypeOffer.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setViewPager(Offer offer) {
		if(offer!= null && viewPagerImageProduct!= null && circlePageIndicator!= null){
			// Images are replaced only when the product has a non-empty main image URL and at
			// least one image; otherwise the pager keeps what it showed before.
			if( offer.getProduct()!= null && 
				offer.getProduct().getImg_url()!= null && ! offer.getProduct().getImg_url().equals("") && 
				offer.getProduct().getImages()!= null && offer.getProduct().getImages().size()>0){
			
				ImagePagerAdapter adapter;
				
				if(viewPagerImageProduct.getAdapter()== null ){
					adapter = new ImagePagerAdapter(getActivity(), offer.getProduct().getImg_url(), offer.getProduct().getImages());
				} else {
					// An existing adapter is detached, refilled and attached again, so the pager
					// rebuilds its pages from the new data.
					adapter = (ImagePagerAdapter) viewPagerImageProduct.getAdapter();
					viewPagerImageProduct.setAdapter(null);
					adapter.setData(offer.getProduct().getImg_url(), offer.getProduct().getImages());
					adapter.notifyDataSetChanged();
				}
				viewPagerImageProduct.setAdapter(adapter);
				viewPagerImageProduct.invalidate();
				
				circlePageIndicator.setViewPager(viewPagerImageProduct);
				// The indicator goes back to the first page for the new image set.
				circlePageIndicator.setCurrentItem(0);
				circlePageIndicator.invalidate();
			
			}
		}
	}

	private void populateAttrsExpandableListView() {
		if(adapter== null){
			// The adapter is created only once, from the same list and map objects that
			// updateItemAttrs later changes before calling notifyDataSetChanged.
			adapter = new AttrsOfferExpandableListAdatper(getActivity(), attrNameList, mapAttrs, itemAttrList);
		} 
			attrsOfferELV.setAdapter(adapter);
		
		attrsOfferELV.setOnChildClickListener(onChildClickListener);
		
		// The scroll callback has an empty body here.
		listener = new OnScrollListenerCustom(getActivity()) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void perfomTaskOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {}
		};
		attrsOfferELV.setOnScrollListener(listener);
	}

	private void populateButtonView() {
		validChoice.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
	}

	private void loadOfferFragment(boolean b) {
		
		// Navigation happens only when both a current variant and the original offer are known.
		if(currentOtherOffer!= null && offer!= null ){
			if(b){
				((BaseFragmentActivity) getActivity()).loadOfferFragment(currentOtherOffer.getOffer_reference());
			} else {
				((BaseFragmentActivity) getActivity()).loadOfferFragment(offer.getOffer_reference());
			}
		} 
	}

	private void initDataAttr(Offer offer) {
		
		// The table is cleared so that a repeated call rebuilds it from scratch.
		if(this.mapOfferRefItemAttr== null){
			this.mapOfferRefItemAttr = new HashMap<String, List<ItemAttr>>();
		} else {
			this.mapOfferRefItemAttr.clear();
		}
		
		for (Iterator<OtherOffers> iterator = offer.getOffers_different().iterator(); iterator
				.hasNext();) {
			OtherOffers otherOffers = iterator.next();
			sortDataAttr(offer.getOffer_reference(), otherOffers);
		}
		
	}

	private void sortDataAttr(String mainOfferRef, OtherOffers otherOffers) {
		for (Iterator<Attribute> iterator = otherOffers.getAttrs().iterator(); iterator
				.hasNext();) {
			Attribute attr = iterator.next();
			sortAttr(mainOfferRef, otherOffers, attr);
		}
	}

	/**
	 * Adds one attribute of one variant to every lookup table, so that a value shared by several
	 * variants becomes a single ItemAttr.
	 */
	private void sortAttr(String mainOfferRef, OtherOffers otherOffers, Attribute attr) {
		
		ItemAttr itemattr;
		// These collections are created on first use only and are not cleared here.
		if(this.mapAttrs== null){
			this.mapAttrs = new HashMap<String, List<ItemAttr>>();
		}
		
		if(this.attrNameList== null){
			this.attrNameList = new ArrayList<String>();
		}
		
		if(this.itemAttrList== null){
			this.itemAttrList = new ArrayList<ItemAttr>();
		}
		
		if(!this.mapOfferRefItemAttr.containsKey(otherOffers.getOffer_reference())){
			this.mapOfferRefItemAttr.put(otherOffers.getOffer_reference(), new ArrayList<ItemAttr>());
		} 
		
		// A new label becomes a new group, added at the end of attrNameList.
		if(! this.mapAttrs.containsKey(attr.getLabel())){
			this.mapAttrs.put(attr.getLabel(), new ArrayList<ItemAttr>());
			this.attrNameList.add(attr.getLabel());
		}
		
		// Items match when id, label and value are all equal; a match is reused, otherwise a new
		// ItemAttr is added to its group and to itemAttrList.
		Object[] resContainsAttrs = containsAttrs(attr, this.mapAttrs.get(attr.getLabel()));
		
		if((Boolean) resContainsAttrs[0]){
			itemattr = (ItemAttr) resContainsAttrs[1];
		} else {
			
			itemattr = new ItemAttr(attr);
			this.mapAttrs.get(attr.getLabel()).add(itemattr);
			this.itemAttrList.add(itemattr);
		}
		
		int positionOfferRef=-1;
		try {
			positionOfferRef = itemattr.getListOfferRef().indexOf(otherOffers.getOffer_reference());
		} catch (Exception e) {}
		// A variant reference is added to an item only once, so getListOfferRef() holds each
		// variant at most one time.
		if(positionOfferRef==-1){
			itemattr.getListOfferRef().add(otherOffers.getOffer_reference());
		}
		
		this.mapOfferRefItemAttr.get(otherOffers.getOffer_reference()).add(itemattr);
		
	}

	/**
	 * Marks every item of the current variant as enabled and selected, then uses each of them in
	 * turn as the pivot to enable values from compatible variants.
	 */
	private void checkItemAttrStateByOffer4() {
		if(currentOtherOffer!=null){
			List<ItemAttr> items = mapOfferRefItemAttr.get(currentOtherOffer.getOffer_reference());
			for (Iterator<ItemAttr> iterator = items.iterator(); iterator.hasNext();) {
				ItemAttr item = iterator.next();
				item.setEnable(true);
				item.setSelected(true);
				checkItemAttrStateByItemAttr(item, items, currentOtherOffer);
			}
		}
	}
	
	/**
	 * For every other variant that agrees with the current one on all labels except the pivot's
	 * label, enables that variant's value under the pivot label, unselected; items that are
	 * already on are not touched.
	 */
	private void checkItemAttrStateByItemAttr(ItemAttr pivot, List<ItemAttr> items, OtherOffers currentOffer) {
		
		for (Iterator<OtherOffers> iteratorOfferDiff = offer.getOffers_different()
				.iterator(); iteratorOfferDiff.hasNext();) {
			OtherOffers offerDiff = iteratorOfferDiff.next();
			if(!offerDiff.getOffer_reference().equals(currentOffer.getOffer_reference())){
				List<ItemAttr> itemsFromOfferDiff = mapOfferRefItemAttr.get(offerDiff.getOffer_reference());
				boolean isOfferCompatbible = isOfferDiffCompatible(pivot, items, itemsFromOfferDiff);
				
				if(isOfferCompatbible){
					
					for (Iterator<ItemAttr> iterator = itemsFromOfferDiff.iterator(); iterator
							.hasNext();) {
						ItemAttr itemFromOfferDiff = iterator.next();
						if(sameItemByLabel(pivot, itemFromOfferDiff)){
							if(!itemFromOfferDiff.isEnable() && ! itemFromOfferDiff.isSelected()){
								itemFromOfferDiff.setEnable(true);
								itemFromOfferDiff.setSelected(false);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Counts the current variant's non-pivot items that have a same-label, same-value partner
	 * among the other variant's non-pivot items. Example: current size M and colour Red, other
	 * size L and colour Red, pivot size: Red matches, count 1 equals 2 minus 1, so it is
	 * compatible; for size L and colour Blue the count is 0.
	 */
	private boolean isOfferDiffCompatible(ItemAttr pivot, List<ItemAttr> items, List<ItemAttr> itemsFromOfferDiff) {
		int countItemAttr = 0;
		for (Iterator<ItemAttr> iterator = itemsFromOfferDiff.iterator(); iterator
				.hasNext();) {
			ItemAttr itemFromOfferDiff = iterator.next();
			if(!sameItemByLabel(pivot, itemFromOfferDiff)){
				for (Iterator<ItemAttr> iterator2 = items.iterator(); iterator2
						.hasNext();) {
					ItemAttr item = iterator2.next();
					if(!sameItemByLabel(pivot, item)){
						if(sameItemByLabel(itemFromOfferDiff, item) && sameItemByValue(itemFromOfferDiff, item)){
							countItemAttr++;
						}
					}
				}
			}
		}
		
		return countItemAttr == items.size()-1;
	}

	private boolean sameItemByLabel(ItemAttr item1, ItemAttr item2) {
		return (item1.getAttr().getLabel().equals( item2.getAttr().getLabel() ));
	}
	private boolean sameItemByValue(ItemAttr item1, ItemAttr item2) {
		return (item1.getAttr().getValue().equals( item2.getAttr().getValue() ));
	}

	/**
	 * Selects the current variant's items, and when the pivot is shared by several variants,
	 * enables those variants' items under labels other than the pivot's.
	 */
	private void checkItemAttrStateByOffer3(ItemAttr itemAttrPivot) {
		for (Iterator<ItemAttr> iterator = mapOfferRefItemAttr.get(currentOtherOffer.getOffer_reference()).iterator(); iterator
				.hasNext();) {
			ItemAttr item = iterator.next();
			item.setEnable(true);
			item.setSelected(true);
		}
		if(itemAttrPivot.getListOfferRef().size() > 1){
			for (Iterator<String> iterator2 = itemAttrPivot.getListOfferRef().iterator(); iterator2
					.hasNext();) {
				String offerRef = iterator2.next();
				if(!offerRef.equals(currentOtherOffer.getOffer_reference())){
					List<ItemAttr> itemsNotCurrent = mapOfferRefItemAttr.get(offerRef);
					for (Iterator<ItemAttr> iterator3 = itemsNotCurrent.iterator(); iterator3
							.hasNext();) {
						ItemAttr item = iterator3.next();
						if(!item.getAttr().getLabel().equals(itemAttrPivot.getAttr().getLabel())){
							if(!item.isEnable() && ! item.isSelected()){
								item.setEnable(true);
								item.setSelected(false);
							}
						}
					}
				}
				
			}
		}
	}
	
	// return !=  null
	private Object[] containsAttrs(Attribute attr, List<ItemAttr> list){
		
		// Slot 0 holds a Boolean found flag and slot 1 holds the matching ItemAttr, or null when
		// there is no match.
		Object[] os = new Object[2];
		for (Iterator<ItemAttr> iterator = list.iterator(); iterator.hasNext();) {
			ItemAttr item = iterator.next();
			if(item.getAttr().getAttritube_id().equals(attr.getAttritube_id())
					&& item.getAttr().getLabel().equals(attr.getLabel()) 
					&& item.getAttr().getValue().equals(attr.getValue())){
				
				os[0] = true;
				os[1] = item;
				
				return os;
			}
		}
		os[0] = false;
		os[1] = null;
		
		return os;
	}
	
	/**
	 * Linear search over the variants by reference; it returns null when no variant has that
	 * reference.
	 */
	private OtherOffers getCurrentOtherOffer(String offer_ref){
		for (Iterator<OtherOffers> iterator = offer.getOffers_different().iterator(); iterator
				.hasNext();) {
			OtherOffers offers = iterator.next();
			if(offers.getOffer_reference().equals(offer_ref)){
				return offers;
			}
		}
		return null;
	}
	
	/**
	 * An unknown reference leaves everything unchanged; otherwise the variant becomes current
	 * before the images and states are updated.
	 */
	private void updateItemAttrs(String offer_ref, ItemAttr pivot) {
		OtherOffers o = getCurrentOtherOffer(offer_ref);
		if(o!= null){
			currentOtherOffer = o;
			CroutonHelper.makeInfo(getActivity(), R.string.load_update_images_offer);
			// A cached Offer is shown at once; otherwise the images change later, when the API
			// result arrives.
			if(mapOffers.get(offer_ref)!= null){
				updateImageViewPager(mapOffers.get(offer_ref));
			}else{
				callOfferApi(offer_ref);
			}
			
			// Same reset as in initData, so flags from the previous variant are not carried over
			// before the recomputation.
			for(int i=0;i<itemAttrList.size();i++){
				ItemAttr item = itemAttrList.get(i);
				item.setEnable(false);
				item.setSelected(false);
			}
			checkItemAttrStateByOffer4();
			adapter.notifyDataSetChanged();
		} 
	}

	/**
	 * The result arrives through callbackOffer.
	 */
	private void callOfferApi(String offer_reference){
		new Offer().network_helper.getOffer(getActivity(), callbackOffer, offer_reference, false, "");
	}
	
	private void onResultCallApiOffer(ACLApiResult<Offer> result) {
		if (result.getResult() != null) {
			Offer tmpOffer = result.getResult();
			// Only a status code of 1 is cached, and shown if its variant is still selected. Other
			// codes leave the current images in place.
			if (tmpOffer.getStatusCode() == 1) {
				mapOffers.put(tmpOffer.getOffer_reference(), tmpOffer);
				if (currentOtherOffer != null && currentOtherOffer.getOffer_reference().equals(tmpOffer.getOffer_reference())) {
					updateImageViewPager(tmpOffer);
				}
			}
		} else {
			setNoPhotoOnImageViewPager();
		}
	}
	
	private void updateImageViewPager(Offer offer) {
		setViewPager(offer);
		setTypeOffer(offer);
	}

	private void setNoPhotoOnImageViewPager() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the pending info message from updateItemAttrs so it does not show over the next
		// screen.
		Crouton.cancelAllCroutons();
	}
	
	/**
	 * Only finds the views again in the stored root view; the data and the listeners are not
	 * rebuilt.
	 */
	public void updateFragment() {
		initView(currentView);
		
	}
}
