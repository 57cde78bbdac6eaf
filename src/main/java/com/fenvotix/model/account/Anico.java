package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One deal of the "offers" array of DEALS offers/Android, filled by
 * OfferMappingObject.setDealCurrentOffers.
 */
public class Anico implements Serializable {

	private static final long serialVersionUID = -2949629799872838822L;

	@Expose
	private int id;

	/** deal type: 1, 2, 3... */
	@Expose
	private int type;

	@Expose
	private String title;

	@Expose
	private String content;

	@Expose
	private String image;

	/** API link the deal opens (offer, selection or search) */
	@Expose
	private String apiLink;

	public void setId(int id) {
		this.id = id;
	}

	public int getType_deal_offer() {
		return type;
	}

	public void setType_deal_offer(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getApiLink() {
		return apiLink;
	}

	public void setApiLink(String apiLink) {
		this.apiLink = apiLink;
	}
}
