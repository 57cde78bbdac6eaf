package com.fenvotix.model;

/**
 * A product entry of the "products" array of Search/Product, as ProductAPICall reads it. The
 * entries have the shape of BrandProduct, whose exposed fields Gson fills.
 */
public class Product extends BrandProduct {

	private static final long serialVersionUID = -1915386434521869010L;

}
