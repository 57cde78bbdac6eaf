/*
 * Serializable value object that pairs an offer type with a BrandProduct and can also carry an
 * entity type and a label. Only the constructors set the fields, since there are no setters, and
 * @Expose marks all four for Gson.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/*
 * All Entity data property set here
 */
public class RDCEntity implements Serializable{

	private static final long serialVersionUID = 260129086732024190L;

	@Expose
	private String typeOffer;
	@Expose
	private BrandProduct brandProduct;
	@Expose
	private String typeEntity;
	@Expose
	private String labelEntity;
	
	/**
	 * The two shorter overloads leave typeEntity and labelEntity null, so callers of those getters
	 * must allow for null.
	 */
	public RDCEntity(String offer, BrandProduct product) {
		this.typeOffer = offer;
		this.brandProduct = product;
	}
	
	public RDCEntity(String offer, BrandProduct product, String type) {
		this.typeOffer = offer;
		this.brandProduct = product;
		this.typeEntity = type;
	}
	
	public RDCEntity(String offer, BrandProduct product, String type, String label) {
		this.typeOffer = offer;
		this.brandProduct = product;
		this.typeEntity = type;
		this.labelEntity = label;
	}


	public BrandProduct getBrandProduct()
	{
		return brandProduct;
	}

	public String getTypeOffer()
	{
		return typeOffer;
	}

    public String getTypeEntity() {
        return typeEntity;
    }

    public String getLabelEntity() {
        return labelEntity;
    }


}
