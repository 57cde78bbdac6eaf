package com.fenvotix.model.offer;

import com.activeandroid.annotation.Table;

/**
 * Service cross sell item
 *
 */
@Table(name = "ServiceCrossSell")
public class ServiceCrossSell extends ItemCrossSell {

	private static final long serialVersionUID = 6055132774051935822L;

	/**
	 * Sets the item type to service
	 */
	public ServiceCrossSell() {
		// Runs on every no-arg construction, including loads by ActiveAndroid.
		setType("service");
	}

}
