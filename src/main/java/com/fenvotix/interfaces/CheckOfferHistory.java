package com.fenvotix.interfaces;

/**
 * checks if it is necessary to drop down the offerlist from history
 *
 */
public interface CheckOfferHistory {

	/**
	 * Implementers decide whether hiding is needed, so callers may call this without checking
	 * first.
	 */
	public void hideHistoryViewIfNecessary();

}
