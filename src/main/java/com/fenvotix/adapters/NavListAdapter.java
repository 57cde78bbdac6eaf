/*
 * Lists navigation entries as single text rows, each showing its label. The colour of the label,
 * and whether the entry's item count is added to it, depend on the entry and on the group name
 * given at construction. getView recycles rows through a tagged ViewHolder, and setHolder does the
 * binding.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.model.Nav;

import java.util.List;

public class NavListAdapter extends ArrayAdapter<Nav> {

	private static final String MAIN_GROUP_ITEM = "Voir tout le catalogue";
	private Context context;
	private LayoutInflater mInflater;
	private List<Nav> navs;
	private String mGroupItem;

	public NavListAdapter(Context context, String groupItem, List<Nav> navs) {
		super(context, 0, navs);
		this.context = context;
		// A null group name becomes empty so the equals check in setHolder never runs on null.
		this.mGroupItem = (groupItem == null) ? "" : groupItem;
		this.navs = navs;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Nav getItem(int position) {
		return navs.get(position);
	}

	@Override
	public int getCount() {
		return navs.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandable_listitem, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.exp_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setHolder(holder, position);
		return convertView;
	}

	private void setHolder(ViewHolder holder, int position) {

		String labelNbItem = "";
		// Entries whose label matches either category-action string are drawn in blue and never
		// get a count.
		if (navs.get(position).getLabel().equals(context.getString(R.string.view_this_category))
				|| navs.get(position).getLabel().equals(context.getString(R.string.choose_this_category))) {
			holder.text.setTextColor(context.getResources().getColor(R.color.main_blue_rdc));
		} else {
			// Example: a label of Shoes with a count of 12 shows as Shoes  (12), except under the
			// full-catalogue group, where counts are left off.
			if (!mGroupItem.equals(MAIN_GROUP_ITEM)) {
				labelNbItem = "  (" + navs.get(position).getCount() + ")";
			}

			holder.text.setTextColor(context.getResources().getColor(R.color.black));
		}

		// The suffix is empty for blue entries and for the full-catalogue group, so only the label
		// is shown there.
		holder.text.setText(navs.get(position).getLabel() + labelNbItem);
	}

	private static class ViewHolder {

		private TextView text;
	}
}
