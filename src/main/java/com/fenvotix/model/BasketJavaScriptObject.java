package com.fenvotix.model;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.fenvotix.ConstantsWeb;
import com.fenvotix.RDCApplication;
import com.fenvotix.util.SharedPreferencesUtility;

/**
 * Objet appele depuis Javascript. Lit la valeur du panier
 * et retourne les values pour syncronizer l'application
 *
 */
public class BasketJavaScriptObject {
    private final TextView basketCount;
    private String basketValue;
    /**
     * The stored value is shown at construction, so the counter is filled before any JavaScript
     * call.
     */
    public BasketJavaScriptObject(TextView basketCount, Context c) {
        this.basketCount = basketCount;
        basketValue = SharedPreferencesUtility.getBasketValue(c, "sharedPref:key_basket_value");
        this.basketCount.setText(basketValue);
    }


    public void changeBasket(String data, Context c) {
    	this.basketValue = data;
    	// Persists the value so the next instance starts with it. The TextView is not refreshed
    	// here.
    	SharedPreferencesUtility.setBasketValue(c, "sharedPref:key_basket_value", data);
    }

    public void updateBasketCountValue() {    	
    	/* Si le javascript de la boutique met à jour la value du panier dans un cookie,
    	 * l'application va lire cette valeur dans le cookie pour la mettre à jour.
    	 * */
		CookieSyncManager.getInstance().startSync(); // Forces sync “now”
    	CookieManager cookieManager = CookieManager.getInstance();
    	String cookie = cookieManager.getCookie("http://m.shop.example/panier");
    	// With no cookie nothing changes. An empty token is also ignored, so the displayed count
    	// stays as it was.
    	if(cookie != null) {	
    		String token = ConstantsWeb.extractBasketToken(cookie);
	    	if(token.length() > 0) {
	    		// The token is stored under its own key, separate from the basket value.
	    		SharedPreferencesUtility.setBasketValue(RDCApplication.getInstance(), "sharedPref:key_basket_token", token);
	    		RDCApplication.getInstance().updateBasketCountValue(basketCount);
	    	}		    	
    	} 
    } 
    
    public String getBasketValue() {
    	return basketValue;
    }
}
