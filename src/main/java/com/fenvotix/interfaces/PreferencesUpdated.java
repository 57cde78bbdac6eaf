package com.fenvotix.interfaces;

/**
 * Ce type de classe peut etre notifie (isUpdate) si les information dans les classes
 * de preferences a etre actualise
 */
public interface PreferencesUpdated {

	/**
	 * Returns the flag last passed to setUpdated; the implementer holds it.
	 */
	boolean isUpdated();

	void setUpdated(boolean updated);
}
