package com.fenvotix.interfaces;

/**
 *
 *      Definit si des donnee a entrer dans un fragment d'inscription est valid
 *
 */
public interface ValidForm {

	public boolean isValid();
	/**
	 * Validates the single entry at this position instead of the whole form.
	 */
	public boolean isValid(int position);
}
