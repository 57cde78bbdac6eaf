package com.fenvotix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvotix.interfaces.NavDrawerItem;
import com.fenvotix.widgets.NavMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Side menu: the headers are the groups, in their list order, and each header's entries in the
 * menu map are its children. Group and child ids are the items' own menu ids, so a click can be
 * mapped back to its menu constant through getGroup / getChild(...).getId().
 */
public class NavExpandableDrawerAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<NavDrawerItem> headers;
	private Map<NavDrawerItem, List<NavDrawerItem>> menu;
	private int childPaddingLeft;

	public NavExpandableDrawerAdapter(Context context, List<NavDrawerItem> headers,
			Map<NavDrawerItem, List<NavDrawerItem>> menu) {
		this.inflater = LayoutInflater.from(context);
		this.headers = headers;
		this.menu = menu;
		this.childPaddingLeft = (int) (56 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Position of the group whose id is given, or -1 when no group has it.
	 */
	public int getGroupById(int groupId) {
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).getId() == groupId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Child with id childId in the group with id groupId, or null when there is none.
	 */
	public NavDrawerItem getItemById(int groupId, int childId) {
		int groupPosition = getGroupById(groupId);
		if (groupPosition != -1) {
			for (NavDrawerItem child : getChildren(groupPosition)) {
				if (child.getId() == childId) {
					return child;
				}
			}
		}
		return null;
	}

	private List<NavDrawerItem> getChildren(int groupPosition) {
		List<NavDrawerItem> children = menu.get(headers.get(groupPosition));
		return children != null ? children : new ArrayList<NavDrawerItem>();
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildren(groupPosition).size();
	}

	@Override
	public NavDrawerItem getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public NavDrawerItem getChild(int groupPosition, int childPosition) {
		return getChildren(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(android.R.layout.simple_expandable_list_item_1,
					parent, false);
			view.setCompoundDrawablePadding(view.getPaddingRight());
		}
		NavDrawerItem item = getGroup(groupPosition);
		view.setText(item.getLabel());
		int icon = item instanceof NavMenuItem ? ((NavMenuItem) item).getIcon() : 0;
		view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			view.setPadding(childPaddingLeft, view.getPaddingTop(), view.getPaddingRight(),
					view.getPaddingBottom());
		}
		NavDrawerItem item = getChild(groupPosition, childPosition);
		view.setText(item.getLabel());
		view.setEnabled(item.isEnabled());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).isEnabled();
	}
}
