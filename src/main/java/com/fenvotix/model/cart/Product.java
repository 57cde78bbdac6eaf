/*
 * Package-private Serializable class with no fields or methods; only its serial version id is
 * declared.
 */
package com.fenvotix.model.cart;

import java.io.Serializable;

class Product implements Serializable {

    private static final long serialVersionUID = 1134000753725449987L;

}
