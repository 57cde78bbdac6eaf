package com.fenvotix.model;

import java.io.Serializable;

/**
 * The user held in the rdc_user cookie (ConstantsWeb.extractRDC_user decodes it with Gson). No
 * caller reads any field of it.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 4660963530139203513L;

}
