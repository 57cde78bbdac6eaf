/*
 * Builds the JSON request body for saving a user's brand and category preferences, and supplies
 * the callback that handles the server's reply. Both builders copy every brand, category and
 * flash-sale category from the current Preferences into private holders, swapping in one new value
 * at a given index, then serialise with the Gson from APIHelper. The callback stores the returned
 * Preferences on the shared account object, clears an input field, raises the caller's updated
 * flag and leaves the screen.
 */
package com.fenvotix.util;

import android.app.Activity;
import android.widget.EditText;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.fenvotix.Constants;
import com.fenvotix.interfaces.PreferencesUpdated;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.PreferencesData;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtility {
	
	/**
	 * Each builder sets all three lists before filling them, so the getters never return null
	 * while entries are being added.
	 */
	private static class PreferencesJsonObject
	{
		@Expose
		private List<Brand> brands;
		@Expose
		private List<Category> categories;
		@Expose
		private List<Category> flashsales_categories;
		public List<Brand> getBrands() {
			return brands;
		}
		public void setBrands(List<Brand> brands) {
			this.brands = brands;
		}
		public List<Category> getCategories() {
			return categories;
		}
		public void setCategories(List<Category> categories) {
			this.categories = categories;
		}
		public List<Category> getFlashsales_categories() {
			return flashsales_categories;
		}
		public void setFlashsales_categories(List<Category> flashsales_categories) {
			this.flashsales_categories = flashsales_categories;
		}
		
	}
	
	private static class Brand
	{
		@Expose
		String brand;
		
		public Brand(String b){
			this.brand = b;
		}
		
	}
	
	/**
	 * One category preference as a triple of numeric ids; 0 stands for a level the source entry
	 * did not have.
	 */
	private static class Category
	{
		@Expose
		public int universe;
		@Expose
		public int area;
		@Expose
		public int category;
		
		public Category(int universe, int area, int category) {
			super();
			this.universe = universe;
			this.area = area;
			this.category = category;
		}
		
	}
	
	/**
	 * Copies the brand list with the given brand name at positionToUpdate, and copies both
	 * category lists unchanged. The output has as many brands as prefs, so an index outside
	 * 0..size-1 (e.g. -1) replaces nothing and the current preferences are returned as they are.
	 */
	public static String getJsonPreferencesUpdatedForBrand(String brand, int positionToUpdate, Preferences prefs) {
		PreferencesJsonObject joPrefs = new PreferencesJsonObject();
		joPrefs.setBrands(new ArrayList<Brand>());
		joPrefs.setCategories(new ArrayList<Category>());
		joPrefs.setFlashsales_categories(new ArrayList<Category>());
		for(int i = 0; i < prefs.getBrands().size(); i++){
			if(i == positionToUpdate){
				joPrefs.getBrands().add( new Brand(brand));
			}
			else{
				joPrefs.getBrands().add( new Brand(prefs.getBrands().get(i).getItem().getBrand_name()));
			}
		}
		for(PreferencesData data : prefs.getCategories()){
			Integer universeId = getUniverseId(data);
			Integer areaId = getAreaId(data);
			Integer categoryId = getCategoryId(data);
			joPrefs.getCategories().add(new Category(universeId.intValue(), areaId.intValue(), categoryId.intValue()));
		}
		for(PreferencesData data : prefs.getFlashsales_categories()){
			Integer universeId = getUniverseId(data);
			Integer areaId = getAreaId(data);
			Integer categoryId = getCategoryId(data);
			joPrefs.getFlashsales_categories().add(new Category(universeId.intValue(), areaId.intValue(), categoryId.intValue()));
		}
		Gson gson = APIHelper.getGson();
		
		return gson.toJson(joPrefs);
		
	}
	
	/**
	 * Returns 0 when the item has no universe, so a missing level serialises as 0 rather than
	 * failing; the area and category helpers below follow the same rule.
	 */
	private static Integer getUniverseId(PreferencesData data){
		return data.getItem()
				.getUniverse() != null ? Integer.valueOf(data.getItem()
				.getUniverse().getId()) : 0;
	}
	
	private static Integer getAreaId(PreferencesData data){
		return data.getItem()
				.getArea() != null ? Integer.valueOf(data.getItem()
				.getArea().getId()) : 0;
	}
	
	private static Integer getCategoryId(PreferencesData data){
		return data.getItem()
				.getCategory() != null ? Integer.valueOf(data.getItem()
				.getCategory().getId()) : 0;
	}
	
	/**
	 * Keeps every brand and replaces the regular category at positionToUpdate with the given ids;
	 * flash-sale categories are copied unchanged. With three categories and positionToUpdate 1,
	 * the output is [old0, new, old2].
	 */
	public static String getJsonPreferencesUpdatedForBrand(int idUniverse, int idArea, int idCategory, int positionToUpdate, Preferences prefs) {
		PreferencesJsonObject joPrefs = new PreferencesJsonObject();
		joPrefs.setBrands(new ArrayList<Brand>());
		joPrefs.setCategories(new ArrayList<Category>());
		joPrefs.setFlashsales_categories(new ArrayList<Category>());
		for(int i = 0; i < prefs.getBrands().size(); i++){
			joPrefs.getBrands().add( new Brand(prefs.getBrands().get(i).getItem().getBrand_name()));
		}
		for(int i = 0; i < prefs.getCategories().size(); i++){
			if(i == positionToUpdate){
				joPrefs.getCategories().add(new Category(idUniverse, idArea, idCategory));
			}
			else{
				Integer universeId = getUniverseId(prefs.getCategories().get(i));
				Integer areaId = getAreaId(prefs.getCategories().get(i));
				Integer categoryId = getCategoryId(prefs.getCategories().get(i));
				joPrefs.getCategories().add(new Category(universeId.intValue(), areaId.intValue(), categoryId.intValue()));
			}
		}
		for(PreferencesData data : prefs.getFlashsales_categories()){
			Integer universeId = getUniverseId(data);
			Integer areaId = getAreaId(data);
			Integer categoryId = getCategoryId(data);
			joPrefs.getFlashsales_categories().add(new Category(universeId.intValue(), areaId.intValue(), categoryId.intValue()));
		}
		Gson gson = APIHelper.getGson();
		
		return gson.toJson(joPrefs);
		
	}
	
	/**
	 * activity and idView name the screen to close and the EditText to clear; prefUpdated may be
	 * null.
	 */
	public static ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>> getCallbackPreferencePost(
			final Activity activity, final int idView, final PreferencesUpdated prefUpdated){
		ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>> callback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>>() {

			@Override
			public void onResult(ACLApiResult<Preferences> result) {
				// A null result leaves the stored home category as it was, but the field is still
				// cleared and the screen still closed.
				if(result.getResult() != null){
					Constants.getAccountInstance().setHomeCategory(result.getResult());
				}
				// Any failure here, such as no view with idView or a view that is not an EditText,
				// is swallowed so the remaining steps still run.
				try{
					((EditText)activity.findViewById(idView)).setText("");
				}
				catch(Exception ex){}
				if(prefUpdated != null){
					prefUpdated.setUpdated(true);
				}
				activity.onBackPressed();
			}

			// Errors do nothing: the screen stays open and no flag is set.
			@Override
			public void onError() {
			}
		};
		return callback;
	}

}
