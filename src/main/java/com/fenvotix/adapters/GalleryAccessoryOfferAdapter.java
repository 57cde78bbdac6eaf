/*
 * Shows a product's accessories as a horizontal ViewPager strip with four pages per screen; each
 * page shows a truncated title, a formatted price and an image loaded by the shared image loader.
 * Each page's tag holds its position. A click reads that tag to pick the accessory, records the
 * current offer in OfferFragment and sets a static flag, then asks the hosting activity to open
 * the accessory's offer. setData swaps the list and forces every page to be rebuilt.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.OfferFragment;
import com.fenvotix.model.offer.Accessory;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.util.ALog;

import java.util.List;

public class GalleryAccessoryOfferAdapter extends PagerAdapter{
	
	private LayoutInflater inflater;
	private Activity activity;
	private SparseArray<View> views;
	private int count;
	private List<Accessory> accessories;
	private static final int MAX_LENGTH_TITLE = 17;
	private Offer currentOffer;
	public static boolean fromAccessoryViewPager = false;
	
	public GalleryAccessoryOfferAdapter(Activity activity, List<Accessory> accessories, Offer currentOffer){
		this.activity = activity;
		this.accessories = accessories;
		views = new SparseArray<View>();
		// count is cached from the list and changes only through setData.
		count = accessories.size();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	initListView();
    	this.currentOffer = currentOffer;
	}
	
	/**
	 * Fills the view cache with one inflated layout per accessory; instantiateItem later
	 * overwrites each entry with the view it actually attaches.
	 */
	private void initListView(){
    	int sizeView = 0;
        sizeView = count;
        
        for(int i=0; i<sizeView; i++){
        	views.put(i, this.inflater.inflate(R.layout.item_view_accessory_offer, null)); 
        }
	}
	
	/**
	 * Replaces the list and the count before notifying, so the pages are rebuilt against the new
	 * list.
	 */
	public void setData(List<Accessory> listProduct){		   
		this.accessories = listProduct;
		this.count = listProduct.size();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt on notifyDataSetChanged so their content and tags match the current list.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity, because instantiateItem returns the page view itself as
		// its key.
		return view == object;
	}
	
	//Custom view pager offset dimension
	@Override
	public float getPageWidth(int position) {
	    // Each page takes a quarter of the pager's width, so four accessories are visible at once.
	    return (1f / 4f);
	}


	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// No page is built when there is no activity or no accessory.
		if(activity == null)
    		return null;
    	
    	if(count == 0)
    		return null;
    	
    	View view = this.inflater.inflate(R.layout.item_view_accessory_offer, null);
    	
    	ViewHolder holder = new ViewHolder();
    	holder.image = (ImageView)view.findViewById(R.id.image_accessory_offer);
    	holder.title = (TextView)view.findViewById(R.id.text_title_accessory_offer);
    	holder.price = (TextView)view.findViewById(R.id.text_price_accessory_offer);
    	
    	// -1 is MATCH_PARENT for both width and height.
    	view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    	// The position stored here is what the click listener parses back to find the accessory.
    	view.setTag(position);
    	
        views.put(position, view);
        
    	Accessory accessory = this.accessories.get(position);
    	
    	//title
    	String text = accessory.getTitle();
    	// Titles over 17 characters keep their first 14 and gain "...": a 20-character title
    	// becomes 14 + 3 = 17 characters.
    	if(text.length()>MAX_LENGTH_TITLE) text= text.substring(0, MAX_LENGTH_TITLE - 3) + "...";
		holder.title.setText(text);
		
		//Price
		text = Constants.getPriceFormatted(accessory.getPrice());
		holder.price.setText(text);
		
		//Image product
		String url = accessory.getImg_s();
		ALog.d("gallery accessory "+url);
		RDCApplication.IMAGE_LOADER.displayImage(url, holder.image, RDCApplication.OPTIONS_IMAGE_LOADER);
	    
	    //Listener
		view.setOnClickListener(onClickListener);
	    container.addView(view);
		return view;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View)object);
      // Drops the cached view of the destroyed page.
      views.remove(position);
    }
     
	private class ViewHolder {
		private ImageView image;
		private TextView title;
		private TextView price;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(activity != null){
				// Relies on the tag set in instantiateItem; the activity must be a
				// BaseFragmentActivity for the cast below.
				int tag = Integer.parseInt(v.getTag().toString());
				Accessory offer = accessories.get(tag);
				// Static state read elsewhere: the offer being left, and a flag marking that
				// navigation came from this strip.
				OfferFragment.previousOffer = currentOffer;
				fromAccessoryViewPager = true;
				((BaseFragmentActivity)activity).loadOfferFragmentFromOfferFragment(offer.getOffer_reference());
			}
		}
	};
}
