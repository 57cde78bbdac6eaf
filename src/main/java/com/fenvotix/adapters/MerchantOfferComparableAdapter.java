/*
 * Backs a list of competing offers for one product, one row per OtherOffers item, showing the
 * uppercased merchant name, the stock label, the price and the minimum shipping price. When a base
 * price is set, that base price is also shown struck through. The constructor and setData both go
 * through initData, which caches the list, its size and an inflater; setData then asks the view to
 * redraw. Rows are recycled through a ViewHolder kept as the view tag. A tap on a list row or on a
 * dialog choice ends in onClick, which opens the chosen offer on the hosting activity.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.offer.OtherOffers;

import java.util.List;

public class MerchantOfferComparableAdapter extends BaseAdapter {
	/**
	 * Labels longer than this are cut to SIZE_MERCHANT_NAME_MAX - 3 characters in setMerchantName.
	 */
	private static final int SIZE_MERCHANT_NAME_MAX = 25;

	private Activity activity;

	/**
	 * Size of the list as read in initData; it only changes when initData runs again.
	 */
	private int count;
	private List<OtherOffers> offersComparable;
	private LayoutInflater inflater;

	public MerchantOfferComparableAdapter(Activity activity, List<OtherOffers> offers_comparable) {

		initData(activity, offers_comparable);
	}

	/**
	 * Shared by the constructor and setData so the list, count and inflater are always replaced
	 * together; the list must not be null, since its size is read here.
	 */
	private void initData(Activity activity, List<OtherOffers> offers_comparable) {

		this.activity = activity;
		offersComparable = offers_comparable;
		count = offers_comparable.size();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * notifyDataSetChanged must come after initData so the view reads the new getCount and rebinds
	 * rows against the new list.
	 */
	public void setData(FragmentActivity activity, List<OtherOffers> offers_comparable) {

		initData(activity, offers_comparable);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return count;
	}

	@Override
	public Object getItem(int id) {

		return offersComparable.get(id);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		ViewHolder holder = null;

		// With an empty list no row is built and null is returned.
		if (count != 0) {

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_view_merchants_offer, null);

				holder = new ViewHolder();

				holder.price_new = (TextView) convertView.findViewById(R.id.text_price_new_offer_comparable);
				holder.price_old = (TextView) convertView.findViewById(R.id.text_price_old_offer_comparable);
				holder.merchant_name = (TextView) convertView.findViewById(R.id.text_merchant_name_offer_comparable);
				holder.status_code = (TextView) convertView.findViewById(R.id.text_stock_status_offer_comparable);
				holder.min_price_shipment = (TextView) convertView
						.findViewById(R.id.text_min_price_shipment_offer_comparable);
				holder.frais_label = (TextView) convertView.findViewById(R.id.text_frais_offer_comparable);

				// OR-ing in STRIKE_THRU_TEXT_FLAG keeps the other paint flags; it is set only when
				// a row is first inflated and stays on the view when the row is reused.
				holder.price_old.setPaintFlags(holder.price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				convertView.setTag(holder);
			} else {

				// A recycled row already carries the holder that was stored in its tag when it was
				// first inflated.
				holder = (ViewHolder) convertView.getTag();
			}

			OtherOffers item = offersComparable.get(position);

			setView(holder, item);

			v = convertView;
		}

		return v;
	}

	private void setView(ViewHolder holder, OtherOffers item) {

		// A null item leaves a recycled row showing whatever it was last bound to.
		if (item != null) {

			setMerchantName(holder, item);
			setStockStatus(holder, item);
			setPriceProduct(holder, item);
			setMinPriceShipment(holder, item);
		}

	}

	private void setMinPriceShipment(ViewHolder holder, OtherOffers item) {

		// The double is first turned into its Java string form, then reformatted by
		// Constants.getPriceFormated before it fills the minpricefrom resource pattern.
		String min_price_ship = Double.toString(item.getShip_min_price());

		min_price_ship = Constants.getPriceFormated(min_price_ship);

		holder.min_price_shipment.setText(String.format(activity.getString(R.string.minpricefrom), min_price_ship));
	}

	private void setStockStatus(ViewHolder holder, OtherOffers item) {

		holder.status_code.setText(item.getStock_label());
	}

	private void setMerchantName(ViewHolder holder, OtherOffers item) {

		// Example: a 30-character label is cut to its first 22 characters (25 - 3) and uppercased;
		// a label of 25 characters or fewer is shown whole.
		if (item.getMerchant().getLabel().length() > SIZE_MERCHANT_NAME_MAX) {

			holder.merchant_name.setText(item.getMerchant().getLabel().subSequence(0, SIZE_MERCHANT_NAME_MAX - 3)
					.toString().toUpperCase());
		} else {

			holder.merchant_name.setText(item.getMerchant().getLabel().toUpperCase());
		}
	}

	private void setPriceProduct(ViewHolder holder, OtherOffers item) {

		// A positive base price is shown struck through beside the current price; otherwise the
		// old-price view is hidden so a reused row does not keep an earlier value.
		if (item.getPrice_base() > 0) {

			String price = Constants.getPriceFormatted(item.getPrice());
			String price_base = Constants.getPriceFormatted(item.getPrice_base());

			holder.price_new.setText(price);
			holder.price_new.setTextColor(activity.getResources().getColor(R.color.red));

			holder.price_old.setVisibility(View.VISIBLE);
			holder.price_old.setText(price_base);

			holder.price_new.setTextColor(activity.getResources().getColor(R.color.red));
		} else {

			String price = Constants.getPriceFormatted(item.getPrice());
			holder.price_new.setText(price);
			holder.price_new.setTextColor(activity.getResources().getColor(R.color.red));

			holder.price_old.setVisibility(View.GONE);
		}
	}

	private class ViewHolder {

		private TextView price_new;
		private TextView price_old;
		private TextView merchant_name;
		private TextView status_code;
		private TextView min_price_shipment;
		private TextView frais_label;
	}

	/**
	 * The third argument is the tapped row position and is used as the index into the offer list.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View v, int id, long position) {

			MerchantOfferComparableAdapter.this.onClick(id);
		}
	};

	public AdapterView.OnItemClickListener getOnItemClickListener() {

		return onItemClickListener;
	}

	/**
	 * Dismisses the dialog before opening the offer; which is used as the index into the offer
	 * list, so the dialog's choices must follow the list's order.
	 */
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

			MerchantOfferComparableAdapter.this.onClick(which);
		}
	};

	public DialogInterface.OnClickListener getDialogInterfaceOnClickListener() {

		return clickListener;
	}

	/**
	 * Returns without action when there is no list, the index is past the end, or the host is not
	 * a BaseFragmentActivity; otherwise it loads the fragment for that offer's reference.
	 */
	private void onClick(int id) {

		if (offersComparable == null || id >= offersComparable.size() || !(activity instanceof BaseFragmentActivity)) {

			return;
		}

		((BaseFragmentActivity) activity).loadOfferFragment(offersComparable.get(id).getOffer_reference());
	}
}
