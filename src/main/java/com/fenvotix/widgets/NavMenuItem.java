package com.fenvotix.widgets;

import android.content.Context;

import com.fenvotix.interfaces.NavDrawerItem;

/**
 * Top-level row of the side menu: a label with an icon, shown as a group of the drawer's
 * expandable list. The icon is given by its drawable name and resolved once, at creation.
 */
public class NavMenuItem implements NavDrawerItem {

	public static final int ITEM_TYPE = 1;

	private int id;
	private String label;
	private int icon;
	private boolean updateActionBarTitle;
	private boolean checkable;

	private NavMenuItem() {
	}

	/**
	 * An icon name with no matching drawable gives icon 0, and the row then shows no icon.
	 */
	public static NavMenuItem create(int id, String label, String icon,
			boolean updateActionBarTitle, boolean checkable, Context context) {
		NavMenuItem item = new NavMenuItem();
		item.id = id;
		item.label = label;
		item.icon = context.getResources().getIdentifier(icon, "drawable",
				context.getPackageName());
		item.updateActionBarTitle = updateActionBarTitle;
		item.checkable = checkable;
		return item;
	}

	@Override
	public int getType() {
		return ITEM_TYPE;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIcon() {
		return icon;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public boolean isCheckable() {
		return checkable;
	}

	@Override
	public boolean updateActionBarTitle() {
		return updateActionBarTitle;
	}
}
