package com.fenvotix.widgets;

import com.fenvotix.interfaces.NavDrawerItem;

/**
 * Sub-entry of a side menu group (a child of the drawer's expandable list). Its label can be
 * changed in place, for example while the orders are loading.
 */
public class NavMenuSection implements NavDrawerItem {

	public static final int SECTION_TYPE = 0;

	private int id;
	private String label;

	private NavMenuSection() {
	}

	public static NavMenuSection create(int id, String label) {
		NavMenuSection section = new NavMenuSection();
		section.id = id;
		section.label = label;
		return section;
	}

	@Override
	public int getType() {
		return SECTION_TYPE;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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
		return false;
	}

	@Override
	public boolean updateActionBarTitle() {
		return false;
	}
}
