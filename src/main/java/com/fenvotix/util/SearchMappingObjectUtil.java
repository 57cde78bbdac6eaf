/*
 * Copies fields from Gson JSON trees into the app's autocomplete and search model objects. Each
 * scalar is read only when its key exists and is not JSON null, and each list only when the value
 * is really an array, so absent keys leave the target's existing value. Nested arrays are walked
 * element by element with a helper per element type; brands and merchants in search results are
 * bound by reflection through APIHelper's Gson, while products are handed to
 * AccountMappingObjectUtil. Type mismatches inside present values, such as an array element that
 * is not an object, are not caught, except for min_price.
 */
package com.fenvotix.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvotix.model.AutoCompleteProduct;
import com.fenvotix.model.AutoCompleteResult;
import com.fenvotix.model.Brand;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.Facet;
import com.fenvotix.model.Merchant;
import com.fenvotix.model.UniverseAreaCategory;
import com.fenvotix.model.account.SearchProduct;

import java.util.ArrayList;
import java.util.List;

public class SearchMappingObjectUtil {

	/**
	 * Always replaces all five lists of the result: a missing or non-array key yields an empty
	 * list rather than null, so callers can iterate without checks.
	 */
	public static void setAutoCompleteResult(JsonObject jObj, AutoCompleteResult result){
		List<String> keywords = new ArrayList<String> ();
		List<String> brands = new ArrayList<String> ();
		List<String> history = new ArrayList<String> ();
		List<UniverseAreaCategory> categories = new ArrayList<UniverseAreaCategory> ();
		List<AutoCompleteProduct> products = new ArrayList<AutoCompleteProduct> ();
		
		setBrands(jObj, brands);
		setCategories(jObj, categories);
		setHistory(jObj, history);
		setKeywords(jObj, keywords);
		setProducts(jObj, products);
		
		result.setBrands(brands);
		result.setCategories(categories);
		result.setHistory(history);
		result.setKeywords(keywords);
		result.setProducts(products);
	}

	/**
	 * Appends each array element under key as a string, so a number element 5 is added as "5". An
	 * absent, null or non-array value leaves list unchanged.
	 */
	private static void set(JsonObject jObj, List<String> list, String key) {
		if(jObj.has(key) && !jObj.get(key).isJsonNull()){
			if(jObj.get(key).isJsonArray()){
				JsonArray jArray = jObj.get(key).getAsJsonArray();
				
				for(JsonElement jElmt : jArray){
					list.add(jElmt.getAsString());
				}
				
			}
		}
	}

	private static void setKeywords(JsonObject jObj, List<String> keywords) {
		set(jObj, keywords, "keywords");
	}

	/**
	 * Each element must be a JSON object; getAsJsonObject throws for anything else, and one bad
	 * element aborts the whole mapping.
	 */
	private static void setCategories(JsonObject jObj, List<UniverseAreaCategory> categories) {
		if(jObj.has("categories") && !jObj.get("categories").isJsonNull()){
			if(jObj.get("categories").isJsonArray()){
				JsonArray jArray = jObj.get("categories").getAsJsonArray();
				
				for(JsonElement jElmt : jArray){
					UniverseAreaCategory uac = new UniverseAreaCategory();
					setUniverseAreaCategory(jElmt.getAsJsonObject(), uac);
					categories.add(uac);
				}
				
			}
		}
	}
	
	private static void setProducts(JsonObject jObj, List<AutoCompleteProduct> products) {
		if(jObj.has("products") && !jObj.get("products").isJsonNull()){
			if(jObj.get("products").isJsonArray()){
				JsonArray jArray = jObj.get("products").getAsJsonArray();
				
				for(JsonElement jElmt : jArray){
					AutoCompleteProduct product = new AutoCompleteProduct();
					setProduct(jElmt.getAsJsonObject(), product);
					products.add(product);
				}
				
			}
		}
	}
	
	/**
	 * Missing keys leave the product's fields at whatever a new AutoCompleteProduct starts with.
	 */
	private static void setProduct(JsonObject jObj, AutoCompleteProduct product) {
		if(jObj.has("title") && !jObj.get("title").isJsonNull()){
			product.setTitle(jObj.get("title").getAsString());
		}
		if(jObj.has("offer_reference") && !jObj.get("offer_reference").isJsonNull()){
			product.setOffer_reference(jObj.get("offer_reference").getAsString());
		}
		if(jObj.has("img_s") && !jObj.get("img_s").isJsonNull()){
			product.setImg_S(jObj.get("img_s").getAsString());
		}
	}

	private static void setHistory(JsonObject jObj, List<String> history) {
		set(jObj, history, "history");
	}

	private static void setBrands(JsonObject jObj, List<String> brands) {
		set(jObj, brands, "brands");
	}

	/**
	 * Each level is optional and set only when present, so an entry with just a universe leaves
	 * area and category unset. Data is an inner class, so each instance is created through auc.
	 */
	private static void setUniverseAreaCategory(JsonObject jObj, UniverseAreaCategory auc) {
		
		if(jObj.has("universe") && !jObj.get("universe").isJsonNull()){
			UniverseAreaCategory.Data data = auc.new Data();
			setCatalogData(jObj.get("universe").getAsJsonObject(), data);
			auc.setUniverse(data);
		}
		if(jObj.has("area") && !jObj.get("area").isJsonNull()){
			UniverseAreaCategory.Data data = auc.new Data();
			setCatalogData(jObj.get("area").getAsJsonObject(), data);
			auc.setArea(data);
		}
		if(jObj.has("category") && !jObj.get("category").isJsonNull()){
			UniverseAreaCategory.Data data = auc.new Data();
			setCatalogData(jObj.get("category").getAsJsonObject(), data);
			auc.setCategory(data);
		}
	}
	
	/**
	 * id is read as a string, so a numeric id 12 is stored as "12".
	 */
	private static void setCatalogData(JsonObject jObj, UniverseAreaCategory.Data data){
		if(jObj.has("id") && !jObj.get("id").isJsonNull()){
			data.setId(jObj.get("id").getAsString());
		}
		if(jObj.has("label") && !jObj.get("label").isJsonNull()){
			data.setLabel(jObj.get("label").getAsString());
		}
	}

	/**
	 * Unlike the autocomplete mapping, lists are replaced only when present as arrays, so a reused
	 * SearchProduct keeps its old products, brands, merchants or facets when a response omits
	 * them.
	 */
	public static void setSearchProduct(JsonObject object,
			SearchProduct searchProduct) {
		
		if(object.has("refinement_mobile") && !object.get("refinement_mobile").isJsonNull()){
			searchProduct.setRefinementMobile(object.get("refinement_mobile").getAsString());
		}
		
		if(object.has("site_url") && !object.get("site_url").isJsonNull()){
			searchProduct.setSite_url(object.get("site_url").getAsString());
		}
		
		if(object.has("img_url") && !object.get("img_url").isJsonNull()){
			searchProduct.setImg_url(object.get("img_url").getAsString());
		}
		
		if(object.has("area_count") && !object.get("area_count").isJsonNull()){
			searchProduct.setArea_count(object.get("area_count").getAsInt());
		}
		
		if(object.has("category_count") && !object.get("category_count").isJsonNull()){
			searchProduct.setCategory_count(object.get("category_count").getAsInt());
		}
		
		if(object.has("count") && !object.get("count").isJsonNull()){
			searchProduct.setCount(object.get("count").getAsInt());
		}
		
		if(object.has("page_count") && !object.get("page_count").isJsonNull()){
			searchProduct.setPage_count(object.get("page_count").getAsInt());
		}
		
		if(object.has("page_number") && !object.get("page_number").isJsonNull()){
			searchProduct.setPage_number(object.get("page_number").getAsInt());
		}
		
		if(object.has("universe_count") && !object.get("universe_count").isJsonNull()){
			searchProduct.setUniverse_count(object.get("universe_count").getAsInt());
		}
		
		// Only min_price is guarded: if getAsInt fails, e.g. on a non-numeric string such as
		// "n/a", the value becomes 0 instead of throwing. A fractional number 12.5 does not fail;
		// it is truncated to 12.
		if(object.has("min_price") && !object.get("min_price").isJsonNull()){
			try{
				searchProduct.setMin_price(object.get("min_price").getAsInt());
			}
			catch(Exception ex){
				searchProduct.setMin_price(0);
			}
		}
		
		if(object.has("max_price") && !object.get("max_price").isJsonNull()){
			searchProduct.setMax_price(object.get("max_price").getAsInt());
		}
		
		if(object.has("has_3x") && !object.get("has_3x").isJsonNull()){
			searchProduct.setHas_3x(object.get("has_3x").getAsBoolean());
		}
		
		if(object.has("has_flash") && !object.get("has_flash").isJsonNull()){
			searchProduct.setHas_flash(object.get("has_flash").getAsBoolean());
		}
		
		if(object.has("has_sales") && !object.get("has_sales").isJsonNull()){
			searchProduct.setHas_sales(object.get("has_sales").getAsBoolean());
		}
		
		if(object.has("in_stock") && !object.get("in_stock").isJsonNull()){
			searchProduct.setIn_stock(object.get("in_stock").getAsBoolean());
		}
		
		// Each element becomes a fresh BrandProduct filled by
		// AccountMappingObjectUtil.setBrandProduct; list order follows the JSON array.
		if(object.has("products") && !object.get("products").isJsonNull()){
			if(object.get("products").isJsonArray()){
				List<BrandProduct> products = new ArrayList<BrandProduct>();
				JsonArray array = object.get("products").getAsJsonArray();
				
				for(JsonElement json2 : array){
					BrandProduct product = new BrandProduct();
					AccountMappingObjectUtil.setBrandProduct(json2.getAsJsonObject(), product);
					products.add(product);
				}
				
				searchProduct.setProducts(products);
			}
		}
		


		if(object.has("brands") && !object.get("brands").isJsonNull()){
			if(object.get("brands").isJsonArray()){
				JsonArray jArray = object.get("brands").getAsJsonArray();
				List<Brand> brands = new ArrayList<Brand>();
				for(JsonElement jElmt : jArray){
					// Brands and merchants are bound by Gson reflection rather than by hand, so
					// their JSON keys must match the model classes' fields as APIHelper's Gson
					// maps them.
					Brand brand = APIHelper.getGson().fromJson(jElmt, Brand.class);
					brands.add(brand);
				}
				searchProduct.setBrands(brands);
			}
		}
		
		if(object.has("merchants") && !object.get("merchants").isJsonNull()){
			if(object.get("merchants").isJsonArray()){
				JsonArray jArray = object.get("merchants").getAsJsonArray();
				List<Merchant> merchants = new ArrayList<Merchant>();
				for(JsonElement jElmt : jArray){
					Merchant merchant = APIHelper.getGson().fromJson(jElmt, Merchant.class);
					merchants.add(merchant);
				}
				searchProduct.setMerchants(merchants);
			}
		}
		
		if(object.has("facets") && !object.get("facets").isJsonNull()){
			if(object.get("facets").isJsonArray()){
				JsonArray jArray = object.get("facets").getAsJsonArray();
				List<Facet> facets = new ArrayList<Facet>();
				for(JsonElement jElmt : jArray){
					Facet facet = new Facet();
					setFacet(jElmt.getAsJsonObject(), facet);
					facets.add(facet);
				}
				searchProduct.setFacets(facets);
			}
		}

	}
	
	/**
	 * Copies id, label and order, then the values array; Value is an inner class, so each is
	 * created through facet. A facet whose JSON has no values array keeps whatever values it
	 * already had.
	 */
	private static void setFacet(JsonObject object, Facet facet){
		if(object.has("id") && !object.get("id").isJsonNull()){
			facet.setId(object.get("id").getAsString());
		}
		if(object.has("label") && !object.get("label").isJsonNull()){
			facet.setLabel(object.get("label").getAsString());
		}
		if(object.has("order") && !object.get("order").isJsonNull()){
			facet.setOrder(object.get("order").getAsInt());
		}
		if(object.has("values") && !object.get("values").isJsonNull()){
			if(object.get("values").isJsonArray()){
				JsonArray jArrayValues = object.get("values").getAsJsonArray();
				List<Facet.Value> values = new ArrayList<Facet.Value>();
				for(JsonElement jElmt : jArrayValues){
					Facet.Value value = facet.new Value();
					setValueFacet(jElmt.getAsJsonObject(), value);
					values.add(value);
				}
				facet.setValues(values);
			}
		}
	}
	
	/**
	 * Unlike the facet itself, a value's id is read as an int: both 3 and the string "3" give 3,
	 * but "abc" throws NumberFormatException.
	 */
	private static void setValueFacet(JsonObject object, Facet.Value value){
		if(object.has("id") && !object.get("id").isJsonNull()){
			value.setId(object.get("id").getAsInt());
		}
		if(object.has("label") && !object.get("label").isJsonNull()){
			value.setLabel(object.get("label").getAsString());
		}
		if(object.has("count") && !object.get("count").isJsonNull()){
			value.setCount(object.get("count").getAsInt());
		}
	}
	
	
	
}
