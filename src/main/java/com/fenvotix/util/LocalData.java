/*
 * Caches API results and account data in memory, shared through one instance kept in a static
 * field and created on first use. Each getter builds an empty default the first time it finds its
 * field null, so readers get an object even before anything was stored. Setters replace the cached
 * object outright, and storing null makes the next get build a fresh default. Nothing is written
 * to storage here, so the data lasts only as long as the process.
 */
package com.fenvotix.util;

import com.android.acl.api.ACLApiResult;
import com.fenvotix.model.Nav;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.Product;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.account.Search;
import com.fenvotix.model.account.SearchProduct;

import java.util.ArrayList;
import java.util.List;

public class LocalData {

	private static LocalData instance;
	private Preferences preferences;
	private ACLApiResult<List<Nav>> navigationDefault;
	private Customer customer;
	private Addresses addresses;
	
	private Search searchPreference;
	private SearchProduct searchProduct;
	
	private List<Product> products;
	
	private ACLApiResult<List<Nav>> navigationArea;
	private ACLApiResult<List<Nav>> navigationCategories;
	
	
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static LocalData getInstance() {
		if(instance == null)
			instance = new LocalData();
		
		return instance;
	}
	
	public Preferences getPreferencesApiResult() {

		// The default has empty brand, category and flash-sale category lists, so callers can
		// iterate them without null checks.
		if (preferences == null) {
			preferences = new Preferences();
			preferences.setBrands(new ArrayList<>());
			preferences.setCategories(new ArrayList<>());
			preferences.setFlashsales_categories(new ArrayList<>());
		}
		return preferences;
	}
	public void setPreferencesApiResult(Preferences preferencesApiResult) {
		this.preferences = preferencesApiResult;
	}
	
	
	
	public ACLApiResult<List<Nav>> getNavigationDefaultApiResult() {

		// The default result wraps an empty list with 0 as its first constructor argument; the
		// area and categories getters build the same default.
		if (navigationDefault == null) {
			navigationDefault = new ACLApiResult<List<Nav>>(0,
					new ArrayList<Nav>());
		}
		return navigationDefault;
	}
	/**
	 * Stores the value that getNavigationDefaultApiResult returns.
	 */
	public void setNavigationApiResult(ACLApiResult<List<Nav>> navigation) {
		this.navigationDefault = navigation;
	}

	

	public List<Product> getProductsApiResult() {
		if(products == null)
			products = new ArrayList<Product>();
		
		return products;
	}
	public void setProductsApiResult(List<Product> products) {
		this.products = products;
	}
	
	
	
	public Search getSearchPreferenceApiResult() {

		if (searchPreference == null) {
			searchPreference = new Search();
		}
		return searchPreference;
	}
	public void setSearchPreferenceApiResult(Search searchPreference) {
		this.searchPreference = searchPreference;
	}

	
	public ACLApiResult<List<Nav>> getNavigationAreaApiResult() {

		if (navigationArea == null) {
			navigationArea = new ACLApiResult<List<Nav>>(0,
					new ArrayList<Nav>());
		}
		return navigationArea;
	}
	public void setNavigationAreaApiResult(ACLApiResult<List<Nav>> navigationArea) {
		this.navigationArea = navigationArea;
	}
	
	
	public ACLApiResult<List<Nav>> getNavigationCategoriesApiResult() {

		if (navigationCategories == null) {
			navigationCategories = new ACLApiResult<List<Nav>>(0,
					new ArrayList<Nav>());
		}
		return navigationCategories;
	}
	public void setNavigationCategoriesApiResult(ACLApiResult<List<Nav>> navigationCategories) {
		this.navigationCategories = navigationCategories;
	}
	
	public void setAccountCustomer(Customer customer) {
		this.customer = customer;
	}
	public Customer getAccountCustomer() {
		// A blank Customer is built when none was set, and the getter keeps it, so changes made to
		// the returned object stay in the cache.
		if(customer == null) {
			customer = new Customer();
		}
		return customer;
	}
	
	public void setAccountAddress(Addresses address) {
		this.addresses = address;
	}
	public Addresses getAccountAddress() {
		if(addresses == null) {
			addresses = new Addresses();
		}
		return addresses;
	}
}
