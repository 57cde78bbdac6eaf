package com.fenvotix.interfaces;

/**
 *
 *      Groupe des methodes lie avec l'arbre du menu lateral. Un fois
 *      context supplemente se detemine si le menu lateral va etre actualise
 *
 */
public interface NavDrawerItem {

	public int getType();
	public String getLabel();
	public boolean isEnabled();
	public int getId();
	public boolean isCheckable();
	/**
	 * Tells whether selecting this item should change the action bar title.
	 */
	public boolean updateActionBarTitle();
}
