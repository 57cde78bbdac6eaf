/*
 * Sends analytics tags through the ATParams tracking API for page views, search results, offer
 * views, clicks and confirmed orders. Each tag carries an "stc" parameter serialized from the
 * shared JSON object in RDCApplication.xitiStcJson, which setOriginSTC changes in place, so the
 * origin set there travels with every later tag. Page-type tags start from getXitiParamEnv, which
 * adds the page name and, when the account has an authentification, the visitor id. Each sending
 * method then adds its own fields, calls xt_sendTag, and catches and logs any exception so
 * tracking errors do not reach the caller.
 */
package com.fenvotix.util;

import com.at.ATParams;
import com.at.ATProductElement;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.offer.Offer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains all Xiti Tracking methods related
 */
public class XitiHelper {

	/**
	 * Method to get the shared Xiti stc JSON
	 */
	public static JSONObject getSTC() {
		// Returns the shared object itself, not a copy, so changes made through it affect every
		// later tag.
		return RDCApplication.xitiStcJson;
	}

	public static void setOriginSTC(int origin) {
		try {
			// Writes m_origin into the shared object, where it stays for every tag sent afterwards
			// until overwritten.
			RDCApplication.xitiStcJson.put("m_origin", origin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to initiate ATParams
	 * 
	 * @param page_string
	 *            Page Name
	 * @return ATParams with several common data
	 */
	private static ATParams getXitiParamEnv(String page_string) {
		// If the constructor throws, this returns null. If a later step throws, it returns the
		// partly built params; in both cases the caller's own catch handles what follows.
		ATParams atp = null;
		try {
			atp = new ATParams();
			Authentification auth = Constants.getAccountInstance()
					.getAuthentification();
			// The visitor is marked as identified only when the account holds an authentification.
			if (auth != null) {
				atp.setVisitorIdentified(true, auth.getUser_id(), "1");
			}
			atp.setPage(page_string);
			// The stc object is serialized now, so later changes to it do not affect this tag.
			atp.put("stc", getSTC().toString());
		} catch (Exception e) {
			ALog.e("Erreur Xiti", e);
		}
		return atp;
	}

	/**
	 * Method to send xiti view page tag
	 * 
	 * @param page_string
	 *            Page name
	 */
	public static void setPage(String page_string) {
		try {
			ATParams atp = getXitiParamEnv(page_string);
			atp.xt_sendTag();
		} catch (Exception e) {
			ALog.e("Erreur Xiti", e);
		}
	}

	/**
	 * Overload of previous methods with additionnal informations about search
	 * result
	 */
	public static void setPage(String page_string, String keywords,
			String number) {
		try {
			ATParams atp = getXitiParamEnv(page_string);
			// Adds the search keywords and the result count to the common page params before
			// sending.
			atp.setSearchEngineKeywords(keywords, number);
			atp.xt_sendTag();
		} catch (Exception e) {
			ALog.e("Erreur Xiti Search Result", e);
		}
	}


	/**
	 * Method to send Offer view via xiti tag
	 * 
	 * @param page_string
	 *            Page name
	 * @param offer
	 *            Offer model
	 */
	public static void setPage(String page_string, Offer offer) {
		try {
			ATParams atp = getXitiParamEnv(page_string);
			// Works on a copy of the shared stc JSON so the offer fields do not end up in tags
			// sent later.
			JSONObject stcOffer = new JSONObject(getSTC().toString());
			if (offer != null) {
				int merchant_id = Integer.parseInt(offer.getMerchant().getMerchant_id());

				stcOffer.accumulate("concatuniv", offer.getProduct().getUniverse().getId()+"-"+offer.getProduct().getArea().getId()+"-"+offer.getProduct().getCategory().getId());
				// Merchant 178 is tagged "DS" as its business; every other merchant gets "GM".
				if(merchant_id==178){
					stcOffer.accumulate("m_business", "DS");
				}else{
					stcOffer.accumulate("m_business", "GM");
				}
				stcOffer.accumulate("m_productid", offer.getProduct().getProduct_reference());
				stcOffer.accumulate("m_offerid", offer.getProduct().getOffer_reference());
				stcOffer.accumulate("m_productname", offer.getTitle());
				stcOffer.accumulate("m_productunitpriceati", offer.getPrice());
				stcOffer.accumulate("m_productbrandname", offer.getProduct().getBrand());
				stcOffer.accumulate("m_productmerchantname", offer.getMerchant().getLabel());
				stcOffer.accumulate("m_productmerchantid", merchant_id);
				String stock = offer.getStock_code();
				// Stock codes "S" and "L" count as in stock ("Y"); any other code gives "N".
				if (stock.contentEquals("S") || stock.contentEquals("L")) {
					stcOffer.accumulate("m_productstock", "Y");
				} else {
					stcOffer.accumulate("m_productstock", "N");
				}
			}
			atp.put("stc", stcOffer.toString());
			atp.xt_sendTag();
		} catch (Exception e) {
			ALog.e("Erreur Xiti Offer", e);

		}
	}

	/**
	 * Method to send clic event through xiti
	 * 
	 * @param click
	 *            Clic name to track
	 */
	public static void setClick(String click) {
		try {
			// Click tags skip getXitiParamEnv, so they carry the stc JSON but no page name or
			// visitor id.
			ATParams atp = new ATParams();
			atp.put("stc", getSTC().toString());
			atp.xt_click("", click, ATParams.clicType.navigation);
			atp.xt_sendTag();
		} catch (Exception e) {
			ALog.e("Erreur Xiti clic");
		}
	}

	/**
	 * Method to track a confirmed payment
	 * 
	 * @param pageTitle
	 *            Name of the page
	 * @param cart
	 *            Main cart
	 * @param delivery
	 *            Delivery type
	 */
	public static void setPaymentConfirmation(String pageTitle, Cart cart,
			String delivery) {
		try {
			ATParams atp = getXitiParamEnv(pageTitle);
			atp.setOrderId(String.valueOf(cart.getId()));
			atp.setOrderPrice(String.valueOf(cart.getHeader().getGrand_total()));
			for (CartDetail detail : cart.getDetails().getItems()) {
				ATProductElement prod = new ATProductElement();
				// Builds a product label of ids with codes in brackets, joined by "::". For
				// example, universe 3/A, area 7/B, category 9/C and item 42 named "T-shirt, blue!"
				// give "3[A]::7[B]::9[C]::42[Tshirt blue]", since ASCII punctuation is removed
				// from the name and spaces are kept.
				String detailName = detail.getUniverse_id() + "["+detail.getUniverse_code()+"]::"+detail.getArea_id()+"["+detail.getArea_code()+"]::"+detail.getCategory_id()+"["+detail.getCategory_code()+"]::"+detail.getId()+"["+detail.getName().replaceAll("\\p{Punct}", "")+"]";
				prod.xt_addProduct(detailName, String.valueOf(detail.getQuantity()), "",
						String.valueOf(detail.getPrice()), "", String.valueOf(detail.getDiscount_amount()), "");
				atp.xt_addProduct(prod);
			}
			atp.setDelivery(delivery);
			atp.setShippingCostWithoutTaxe("",
					String.valueOf(cart.getHeader().getShipping_total()));
			atp.setPaymentMethod("");
			atp.setDiscountWithTaxes(String.valueOf(cart.getHeader()
					.getDiscount_price_without_vat()),
					String.valueOf(cart.getHeader().getDiscount_price()));
			// The order is sent with status "3" and an empty payment method, after every cart line
			// has been added.
			atp.setStatus("3");
			atp.xt_sendTag();

		} catch (Exception e) {
			ALog.e("Erreur Xiti PaymentConfirmation", e);
		}
	}
}
