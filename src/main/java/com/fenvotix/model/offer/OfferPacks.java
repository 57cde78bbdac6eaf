package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Object encapsulating offer which are pack, 
 * with the http response status
 */
public class OfferPacks implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable. Changing it breaks reading back earlier
	 * serialized objects.
	 */
	private static final long serialVersionUID = -9145901667507370765L;

	/*
	 * --------------------- Simple Web Object Definition -----------------------------
	 */

	/** list of pack offers */
	@Expose 
	private List<OfferPack> packs;

	/** marks an empty object */
	private boolean emptyObject = false; 

	/** http status code of the response */
	private int statusCode;

	/** reason associated to the status code */
	private String reasonPhrase;

	/**
	 * Gson can use this constructor, so emptyObject stays false and a parsed response never counts
	 * as empty.
	 */
	public OfferPacks() {}

	/**
	 * Init offer with empty object flag
	 * @param emptyObject true signal that current object is empty
	 */
	public OfferPacks(boolean emptyObject) {
		// A true value marks a placeholder. packs is left null, not set to an empty list.
		this.emptyObject = emptyObject;
	}

	public List<OfferPack> getPacks() {
		return packs;
	}

	public void setPacks(List<OfferPack> packs) {
		this.packs = packs;
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	public void setEmptyObject(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
