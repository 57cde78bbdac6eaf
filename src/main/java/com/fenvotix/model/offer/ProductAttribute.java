package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 
 * Used to store specific product attributes that we can't define in same class
 * 
 *
 */
public class ProductAttribute implements Serializable {
	
	/**
	 * Not a Model, so it has no table of its own. Both fields are null when the response omits
	 * them.
	 */
	@Expose
	private String energyLabel;
	
	@Expose
	private String energyLabelGroup;

	public String getEnergyLabel() {
		return energyLabel;
	}

	public void setEnergyLabel(String energyLabel) {
		this.energyLabel = energyLabel;
	}

	public String getEnergyLabelGroup() {
		return energyLabelGroup;
	}

	public void setEnergyLabelGroup(String energyLabelGroup) {
		this.energyLabelGroup = energyLabelGroup;
	}
}
