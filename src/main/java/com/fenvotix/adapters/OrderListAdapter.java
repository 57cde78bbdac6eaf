/*
 * Shows either a user's orders or their product returns as rows holding a number and a dated
 * status line; the constructor picks which list is used by setting mode. When an entry has no
 * status yet, the adapter fetches that entry from the account network helper, replaces it in the
 * list on success and redraws. The per-position flags in currentlyDownloadOrder stop repeated
 * getView calls from starting the fetch again. Orders listed in the document requests show a
 * waiting-for-documents status instead, and a tap opens the matching order or return on the host
 * activity.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.DocumentRequest;
import com.fenvotix.model.account.DocumentRequests;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.Orders;
import com.fenvotix.model.account.ProductReturn;
import com.fenvotix.model.account.ProductReturns;
import com.fenvotix.model.account.StatusOrder;
import com.fenvotix.util.ALog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Order> orders;

	private LayoutInflater inflater;

	private int count;

	private Fragment fragment;

	private List<ProductReturn> returns;

	/**
	 * mode decides which of orders or returns every list method reads; the constructor for the
	 * other mode never sets the unused list.
	 */
	private static final int TYPE_PROD_RETURN = 1;
	private static final int DEFAULT_MODE = 0;

	private int mode;
	/**
	 * One flag per row, sized from count, marking the rows whose detail fetch has already been
	 * started.
	 */
	private boolean currentlyDownloadOrder[] = null;
	private DocumentRequests documentRequests;

	/**
	 * documentRequests may be null; in that case no order is treated as waiting for documents.
	 */
	public OrderListAdapter(Activity activity, Fragment fragment, Orders ords, DocumentRequests documentRequests) {

		this.activity = activity;
		this.fragment = fragment;

		inflater = activity.getLayoutInflater();
		mode = DEFAULT_MODE;
		orders = ords.getOrders();
		this.documentRequests = documentRequests;
		count = orders.size();

		initArrayDownloadStatus();
	}

	public OrderListAdapter(Activity activity, Fragment fragment, ProductReturns prodReturns) {

		this.activity = activity;
		this.fragment = fragment;

		inflater = activity.getLayoutInflater();

		mode = TYPE_PROD_RETURN;
		returns = prodReturns.getItems();
		count = returns.size();
		initArrayDownloadStatus();
	}

	/**
	 * Must run after count is set, because the array length comes from it; a new boolean array is
	 * already all false, so the loop only restates that.
	 */
	private void initArrayDownloadStatus() {

		currentlyDownloadOrder = new boolean[count];

		for (int i = 0; i < currentlyDownloadOrder.length; i++)
			currentlyDownloadOrder[i] = false;
	}

	@Override
	public int getCount() {

		return count;
	}

	@Override
	public Object getItem(int id) {
		if (mode == DEFAULT_MODE)
			return orders.get(id);
		else
			return returns.get(id);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_view_order, null);

			holder = new ViewHolder();

			holder.id = (TextView) convertView.findViewById(R.id.text_order_id);
			holder.status = (TextView) convertView.findViewById(R.id.text_order_status);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Binding goes to the overload for the list that mode selects.
		if (mode == DEFAULT_MODE)
			setViewHolder(holder, orders.get(position), position);
		else
			setViewHolder(holder, returns.get(position), position);

		v = convertView;
		return v;
	}

	private void setViewHolder(ViewHolder holder, Order order, int position) {
		Resources res = activity.getResources();
		holder.id.setText(res.getString(R.string.number) + order.getOrder_id());

		// Any exception, including an order date that does not parse, leaves the status text
		// empty.
		try {
			// The order date string must match format2; a parse failure goes to the catch below.
			Date date = format2.parse(order.getOrder_date());

			// Status priority: waiting for documents first, then the first status title, and
			// otherwise the loading text while a fetch runs.
			String fstatus = res.getString(R.string.loading);

			if (isOrderInDocumentRequests(order)) {
				fstatus = res.getString(R.string.content_order_waiting_documents);
			} else if (order.getStatusArray() != null && order.getStatusArray().size() > 0) {
				fstatus = ((StatusOrder) order.getStatusArray().get(0)).getTitle();
			} else {

				// fetch the full order once to get its status
				if (currentlyDownloadOrder[position] == false) {
					// The flag is set before the request so a redraw before the response does not
					// start a second one; this adapter never resets it.
					currentlyDownloadOrder[position] = true;
					callOrderGetApi(order, position);
				}
			}

			// Statuses that are null or the text null or <null> are shown as blank.
			if (fstatus == null || fstatus.equals("null") || fstatus.equals("<null>"))
				fstatus = "";

			// The row shows the date in dd / MM / yyyy form, a newline, then the status.
			String status = format.format(date.getTime()) + "\n" + fstatus;

			holder.status.setText(status);

		} catch (Exception e) {
			holder.status.setText("");
			ALog.e(e);
		}
	}

	private void callOrderGetApi(Order order, int position) {

		String tokenId = Constants.getAccountInstance().getAuthentification().getToken_id();
		Constants.getAccountInstance().network_helper.getOrder(activity, getCallOrder(position), tokenId,
				order.getOrder_id(), false,"");
	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Order>> getCallOrder(int position) {

		return CheckFragmentACLCallback.protectCallback(fragment, new ACLAsyncTaskCompleteCallback<ACLApiResult<Order>>() {

			@Override
			public void onResult(ACLApiResult<Order> result) {
				// Only a present result with status code 1 replaces the order at the position
				// captured when the fetch began, and notifyDataSetChanged rebinds the row from it.
				if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
					try {
						// set throws if the list has no entry at this position, and the catch logs
						// that.
						orders.set(position, result.getResult());
						OrderListAdapter.this.notifyDataSetChanged();
					} catch (Exception e) {
						ALog.e(e);
					}
				}
			}

			// On error the row keeps its loading text, and its flag stays set.
			@Override
			public void onError() {
			}
		});
	}

	private void setViewHolder(ViewHolder holder, ProductReturn returnProd, int position) {
		Resources res = activity.getResources();
		holder.id.setText(res.getString(R.string.number) + returnProd.getProductreturn_id());

		// The return timestamp is taken as seconds; for example, 1500 becomes 1500000 milliseconds
		// for the formatter.
		long timestamp = Long.valueOf(returnProd.getReturn_timestamp()) * 1000;

		String fstatus = res.getString(R.string.loading);
		// A return that has a status shows it directly; otherwise one fetch per position is
		// started, as for orders.
		if (returnProd.getStatus() != null) {
			fstatus = returnProd.getStatus();
		} else {
			if (currentlyDownloadOrder[position] == false) {
				currentlyDownloadOrder[position] = true;
				callProductReturnGetApi(returnProd, position);
			}
		}

		if (fstatus == null || fstatus.equals("null") || fstatus.equals("<null>"))
			fstatus = "";

		String status = format.format(timestamp) + "\n" + fstatus;

		holder.status.setText(status);
	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturn>> getCallbackProductReturn(int position) {

		return CheckFragmentACLCallback.protectCallback(fragment,
				new ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturn>>() {

					@Override
					public void onResult(ACLApiResult<ProductReturn> result) {

						// Same rule as for orders: only a present result with status code 1
						// replaces the entry at the captured position.
						if (result.getResult() != null && result.getResult().getStatusCode() == 1) {

							returns.set(position, result.getResult());
							OrderListAdapter.this.notifyDataSetChanged();
						}
					}

					@Override
					public void onError() {
					}
				});
	}

	private void callProductReturnGetApi(ProductReturn returnProd, int position) {

		String tokenId = Constants.getAccountInstance().getAuthentification().getToken_id();
		Constants.getAccountInstance().network_helper.getProductReturn(activity,
				getCallbackProductReturn(position), tokenId, returnProd.getProductreturn_id(), false,"");
	}

	private class ViewHolder {

		private TextView id;
		private TextView status;
	}

	/**
	 * In order mode, an order whose status array is already loaded is passed whole, and otherwise
	 * only its id is passed; in both cases the document-request flag and list go with it. In
	 * return mode only the return id is passed. The cast requires the host to be a
	 * BaseFragmentActivity.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (mode == DEFAULT_MODE) {

				if (orders.get(position).getStatusArray() != null) {
					((BaseFragmentActivity) activity).loadOrderContentFragment(position, orders.get(position), isOrderInDocumentRequests(orders.get(position)), documentRequests);
				} else {
					((BaseFragmentActivity) activity).loadOrderContentFragment(position, orders.get(position).getOrder_id(), isOrderInDocumentRequests(orders.get(position)), documentRequests);
				}

			} else {

				((BaseFragmentActivity) activity).loadProductReturnContentFragment(returns.get(position).getProductreturn_id());
			}
		}
	};
	/**
	 * Display pattern for the date at the start of each status line, shared by both modes.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("dd / MM / yyyy");
	/**
	 * Pattern that order date strings must follow to be parsed.
	 */
	private static final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public AdapterView.OnItemClickListener getOnItemClickListener() {

		return listener;
	}

	/**
	 * Compares each request's command number with the order id, ignoring case; a null
	 * documentRequests gives false.
	 */
	private boolean isOrderInDocumentRequests(Order ord) {
		boolean is = false;
		if (this.documentRequests != null) {
			for (DocumentRequest doc : this.documentRequests.getListDocumentRequest()) {
				if (doc.getCmd_num().equalsIgnoreCase(ord.getOrder_id())) {
					is = true;
					break;
				}
			}
		}
		return is;
	}

}
