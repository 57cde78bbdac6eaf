package com.fenvotix.model.account;

import java.io.Serializable;

/**
 * A date object of a wishlist (created_date, last_modified_date), read by Gson. No caller
 * reads a field of it.
 */
public class CreatedDate implements Serializable {

	private static final long serialVersionUID = 401175366500755013L;
}
