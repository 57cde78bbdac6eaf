/*
 * Adapts a list of ServiceItem cross-sell services to rows whose root view is a
 * CheckableOfferCrossServiceView, filling in its title, price and image URL. Construction and
 * setData share initData, which caches the list, its size and an inflater; setData then triggers a
 * redraw.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvotix.R;
import com.fenvotix.model.offer.ServiceItem;
import com.fenvotix.widgets.CheckableOfferCrossServiceView;

import java.util.List;

public class OfferCrossSellServiceAdapter extends BaseAdapter {

	private int count;
	private List<ServiceItem> crossSellServices;
	private LayoutInflater inflater;
	private Activity activity;

	private void initData(Activity activity, List<ServiceItem> crossSellServices) {

		this.activity = activity;
		this.crossSellServices = crossSellServices;
		// Count is read once here, so the list must not be null and later changes to it need
		// another setData call.
		count = crossSellServices.size();
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setData(Activity activity, List<ServiceItem> crossSellServices) {

		initData(activity, crossSellServices);
		notifyDataSetChanged();
	}

	public OfferCrossSellServiceAdapter(Activity activity, List<ServiceItem> crossSellServices) {

		initData(activity, crossSellServices);
	}

	@Override
	public int getCount() {

		return count;
	}

	@Override
	public Object getItem(int id) {

		return crossSellServices.get(id);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}
	
	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CheckableOfferCrossServiceView v = null;

		// Nothing is built when the list is empty, and null is returned.
		if (count != 0) {

			if (convertView == null) {

				// The layout's root must be a CheckableOfferCrossServiceView, because recycled
				// views are cast to it directly.
				v = (CheckableOfferCrossServiceView) inflater.inflate(R.layout.item_view_cross_sell_service_offer,
						null);
			} else {

				v = (CheckableOfferCrossServiceView) convertView;
			}
			ServiceItem cross_sell = crossSellServices.get(position);

			// A null service leaves a recycled view showing its earlier contents.
			if (cross_sell != null) {

				setView(v, cross_sell);
			}
		}

		return v;
	}

	private void setView(CheckableOfferCrossServiceView holder, ServiceItem cross_sell) {

		String titleLabel = cross_sell.getTitle();

		// When a period is present, its string is appended to the title after a single space.
		if (cross_sell.getPeriod() != null){
			titleLabel += " " + cross_sell.getPeriod().getPeriodString();
		}
		
		holder.setTitleLabel(titleLabel);

		// The price is boxed as a Double so it can fill the format_price resource pattern.
		String price = activity.getString(R.string.format_price, Double.valueOf(cross_sell.getPrice()));
		holder.setPriceLabel(price);

		String imageServiceUrl = "";

		// If reading the image URL throws, the view still receives the initial empty string.
		try {

			imageServiceUrl = cross_sell.getImg_s();
		} catch (Exception e) {

			/*
			 * don't handle this exception. We don't care about an exception
			 * here.
			 */
		}

		holder.setImageServiceUrl(imageServiceUrl);
	}
}
