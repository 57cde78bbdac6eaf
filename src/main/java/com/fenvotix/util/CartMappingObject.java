/*
 * Maps Gson JSON trees onto cross-sell model objects. setCartDetailCrossSell walks an array of
 * item objects and sorts each into a service or offer list by its type field. Each item is filled
 * through setItemCrossSell, and both lists are then stored on the given CrossSell.
 */
package com.fenvotix.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvotix.model.cart.AdditionnalData;
import com.fenvotix.model.offer.CrossSell;
import com.fenvotix.model.offer.ItemCrossSell;
import com.fenvotix.model.offer.OfferCrossSell;
import com.fenvotix.model.offer.ServiceCrossSell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CartMappingObject {
	
	public static void setAdditionnalData(JsonObject jObj, AdditionnalData additionnalData){
	}
	
	/**
	 * Copies eight known fields and skips any that are JSON null, so the item keeps its prior
	 * value for those. Every key must be present, because Gson's get returns Java null for a
	 * missing member.
	 */
	private static void setItemCrossSell(JsonObject jsonObj,ItemCrossSell item){
		
		if(!jsonObj.get("img_url").isJsonNull()){
			item.setImg_url(jsonObj.get("img_url").getAsString());	
		}
		if(!jsonObj.get("reference").isJsonNull()){
			item.setReference(jsonObj.get("reference").getAsString());		
		}
		if(!jsonObj.get("cart_id").isJsonNull()){
			item.setCart_id(jsonObj.get("cart_id").getAsString());		
		}
		if(!jsonObj.get("title").isJsonNull()){
			item.setTitle(jsonObj.get("title").getAsString());			
		}
		if(!jsonObj.get("price").isJsonNull()){
			item.setPrice(jsonObj.get("price").getAsDouble());			
		}
		if(!jsonObj.get("tax").isJsonNull()){
			item.setTax(jsonObj.get("tax").getAsDouble());			
		}
		if(!jsonObj.get("img_s").isJsonNull()){
			item.setImg_s(jsonObj.get("img_s").getAsString());			
		}
		if(!jsonObj.get("brand").isJsonNull()){
			item.setBrand(jsonObj.get("brand").getAsString());		
		}
	}
	
	public static void setCartDetailCrossSell(JsonArray jArray,CrossSell cross_sell){
		
		Iterator<JsonElement> iterator = jArray.iterator();
		JsonElement jsonElmt = null;
		JsonObject jObject = null;
		ItemCrossSell item = null;
		List<OfferCrossSell> listOffer = new ArrayList<OfferCrossSell>();
		List<ServiceCrossSell> listService = new ArrayList<ServiceCrossSell>();
		
		// Every element must be a JSON object with a type key. Types other than "service" or
		// "product", and a null type, are dropped, and input order is kept within each list.
		while(iterator.hasNext()){
			jsonElmt = iterator.next();
			jObject = jsonElmt.getAsJsonObject();
			if(!jObject.get("type").isJsonNull()){
				if(jObject.get("type").getAsString().equals("service")){
					item = new ServiceCrossSell();
					setItemCrossSell(jObject,item);	
					listService.add( (ServiceCrossSell) item);
				}else if(jObject.get("type").getAsString().equals("product")){
					item = new OfferCrossSell();
					setItemCrossSell(jObject,item);
					listOffer.add( (OfferCrossSell) item);
				}
			}
		}
		// Both lists replace what the CrossSell held; they are empty when the array is empty or no
		// element matched.
		cross_sell.setServices(listService);
		cross_sell.setOffers(listOffer);
		
		
	}
	
	
}
