/*
 * Keeps a history of recently seen offers, oldest first, in a static list with a capacity of 30,
 * and stores it as JSON in shared preferences. An initOfferHistory overload must run before any
 * add, since adding reads the list without a null check. Each add converts the offer to a
 * BrandProduct and applies it on a new thread; adding and saving are synchronized on the class, so
 * they never interleave.
 */
package com.fenvotix.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.ImgItem;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.model.offer.OtherOffers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OfferHistoryUtils {
	private static final int CAPACITY_OFFER_HISTORY = 30;
	
	private static List<BrandProduct> OFFER_HISTORY = null;
	private static Type TYPE_LIST_OFFER_HISTORY = null;
	private static Gson gson = APIHelper.getGson();

	
	
	public static void initOfferHistory(){
		if(OFFER_HISTORY == null)
			OFFER_HISTORY = new ArrayList<BrandProduct>(CAPACITY_OFFER_HISTORY);
	}
	
	/**
	 * Replaces the in-memory list with the stored JSON when there is any; otherwise only creates
	 * an empty list if none exists yet.
	 */
	public static void initOfferHistory(Context c){
		gson = APIHelper.getGson();
		String jsonListHistory = SharedPreferencesUtility.getOfferHistory(c);
		if(jsonListHistory == null){
			if(OFFER_HISTORY == null)
				OFFER_HISTORY = new ArrayList<BrandProduct>(CAPACITY_OFFER_HISTORY);
		}else {
			if(TYPE_LIST_OFFER_HISTORY == null)
				TYPE_LIST_OFFER_HISTORY = new TypeToken<ArrayList<BrandProduct>>() {}.getType();
			OFFER_HISTORY = gson.fromJson(jsonListHistory,TYPE_LIST_OFFER_HISTORY);
		}
	}
	
	public static synchronized void saveOfferHistory(Context c){
		gson = APIHelper.getGson();
		if(TYPE_LIST_OFFER_HISTORY == null)
			TYPE_LIST_OFFER_HISTORY = new TypeToken<ArrayList<BrandProduct>>() {}.getType();
		
		// Nothing is written while the list is null, so the stored history stays as it was.
		if(OFFER_HISTORY != null){
			String jsonListHistory = gson.toJson(OFFER_HISTORY,TYPE_LIST_OFFER_HISTORY);
			SharedPreferencesUtility.saveOfferHistory(c,jsonListHistory);
		}
		
	}
	
	/**
	 * Returns the shared list itself, not a copy.
	 */
	public static List<BrandProduct> getOfferHistory(){
		return OFFER_HISTORY;
	}
	
	private static void addOnThread(final BrandProduct p){
		Thread t = new Thread(){
			public void run(){
				addOnThreadAux(p);
				this.interrupt();
			}
		};
		t.start();
	}
	
	
	private static int indexOf(BrandProduct e){
		for(int i = 0; i < OFFER_HISTORY.size(); i++){
			if(e.getOffer_reference().equals(OFFER_HISTORY.get(i).getOffer_reference()))
				return i;
		}
		return -1;
	}
	
	private static synchronized void addOnThreadAux(final BrandProduct p){

			int index_p = -1;

			// If the lookup throws, for instance when p has a null offer reference, index_p stays
			// -1 and p is added as a new entry.
			try{
				index_p = indexOf(p);
			}catch(Exception e){

			}

			if(index_p >= 0){ // l'item est déja dans l'historique
				OFFER_HISTORY.remove(index_p);
				OFFER_HISTORY.add(p);
			}else{ //l'item n'est pas dans l'historique (on le rajoute !)

				// An item already present is instead moved to the end by the branch above, so the
				// list holds each reference once.
				if(OFFER_HISTORY.size() < CAPACITY_OFFER_HISTORY) { //si l'historique n'est pas plein
					OFFER_HISTORY.add(p);
				}else{//l'historique est plein, on pop le premier, et on rajoute en fin.
					manageHistory(p);
				}
			}
		
		
	}
	private static void add(BrandProduct p){
		addOnThread(p);
	}
	
	
	/**
	 * For add item when history is full and item not in history
	 * @param p item to add
	 */
	private static void manageHistory(BrandProduct p){
		BrandProduct previous = OFFER_HISTORY.get(CAPACITY_OFFER_HISTORY-1);
		BrandProduct current = p;
		// Shifts every entry one slot toward index 0 and puts p last: for entries e0..e29 the loop
		// writes p at 29, e29 at 28, and so on down to e1 at 0, so e0 is dropped.
		for(int i = (CAPACITY_OFFER_HISTORY -1); i >= 0; i--){
			OFFER_HISTORY.set(i, current);
			current = previous;
			if(i > 0) previous = OFFER_HISTORY.get(i-1);
		}
	}
	
	
	public static void add(final Offer o){
		BrandProduct p = new BrandProduct();
		p.setBrand(o.getProduct().getBrand());
		p.setCart_id(o.getCart_id());
		p.setD3e(Double.toString(o.getD3e()));
		// Needs the product to have at least one image, since all three image sizes are read from
		// the first one.
		p.setImg_l(((ImgItem) o.getProduct().getImages().get(0)).getL());
		p.setImg_m(((ImgItem) o.getProduct().getImages().get(0)).getM());
		p.setImg_s(((ImgItem) o.getProduct().getImages().get(0)).getS());
		p.setIs_destock(o.is_destock());
		p.setIs_flash(o.is_flash());
		p.setIs_private(o.is_private());
		p.setIs_sale(o.is_sales());
		p.setIs_3x(o.isIs_3x());
		p.setOffer_reference(o.getOffer_reference());
		p.setImg_url(o.getProduct().getImg_url());
		// Prices are stored as Double.toString text, so 19.9 becomes "19.9".
		p.setPrice(Double.toString(o.getPrice()));
		p.setPrice_base(Double.toString(o.getPrice_base()));
		p.setPrice_3x(Double.toString(o.getPrice_3installments()));
		p.setTitle(o.getTitle());
		add(p);
	}
	
	/**
	 * pour les offers others du panier
	 * @param o l'objet othersOffers à ajouter dans l'historique
	 */
	public static void add(OtherOffers o){
		// Only cart id, D3E and the prices are filled; brand and title are empty strings and no
		// offer reference is set here.
		BrandProduct p = new BrandProduct();
		p.setBrand("");
		p.setCart_id(o.getCart_id());
		p.setD3e(Double.toString(o.getD3e()));
		p.setPrice(Double.toString(o.getPrice()));
		p.setPrice_base(Double.toString(o.getPrice_base()));
		p.setTitle("");
		add(p);
	}
	
}
