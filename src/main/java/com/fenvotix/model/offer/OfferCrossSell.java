/*
 * Cross-sell item mapped to table OfferCrossSell whose no-argument constructor sets its type to
 * "product".
 */
package com.fenvotix.model.offer;

import com.activeandroid.annotation.Table;

@Table(name = "OfferCrossSell")
public class OfferCrossSell extends ItemCrossSell {

	private static final long serialVersionUID = -4615993490886254326L;
	
	public OfferCrossSell() {
		super();
		this.setType("product");
	}

	
}
