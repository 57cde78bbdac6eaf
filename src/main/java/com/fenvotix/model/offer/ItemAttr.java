package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * This object handles Attribute in a UI Boolean way, like :
 * "The Color X is present on this Phone from the offers [x,y,z]"
 * 
 * This way, we can try to hide some properties on the UI if the list of possible
 * Offers reference from that object is null or not ( Based on information contained into {@link Attribute}
 */

public class ItemAttr {

	@Expose private Attribute attr;
	@Expose private String offer_reference;
	
	/**
	 * Both flags start false until set.
	 */
	@Expose private boolean enable;
	@Expose private boolean selected;
	
	@Expose private List<String> listOfferRef;
	
	/**
	 * Single-reference form. listOfferRef is set to null, so adding to getListOfferRef() would
	 * throw.
	 */
	public ItemAttr(String offer_ref, Attribute attry)
	{
		this.attr = attry;
		this.offer_reference = offer_ref;
		this.listOfferRef = null;
	}
	
	/**
	 * Multi-reference form. It starts with an empty, mutable list for offer references, and
	 * offer_reference stays null.
	 */
	public ItemAttr(Attribute attry)
	{
		this.listOfferRef = new ArrayList<String>();
		this.attr = attry;
	}
	
	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}
	
	public Attribute getAttr() {
		return attr;
	}

	public void setAttr(Attribute attr) {
		this.attr = attr;
	}
	
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<String> getListOfferRef() {
		return listOfferRef;
	}

	public void setListOfferRef(List<String> listOfferRef) {
		this.listOfferRef = listOfferRef;
	}
	
}
