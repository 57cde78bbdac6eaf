package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.PreferencesData;
import com.fenvotix.model.UniverseAreaCategory;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The brands and categories shown as tabs of the home screen, built from the customer's
 * Preferences. Both lists are never null.
 */
@Table(name = "HomeCategory")
public class HomeCategory extends Model implements Serializable {

	private static final long serialVersionUID = -7470418306913598251L;

	@Column(name = "brands")
	@Expose
	private List<SearchBrand> brands = new ArrayList<SearchBrand>();

	@Column(name = "categories")
	@Expose
	private List<SearchCategory> categories = new ArrayList<SearchCategory>();

	public HomeCategory() {
		super();
	}

	/**
	 * A brand tab searches on the brand name (m), a category tab on the ids of its universe, area
	 * and category joined by hyphens (a), as UniverseAreaCategory.getApiSearchId builds them. Each
	 * tab takes the image and site base urls of its first product.
	 */
	public HomeCategory(Preferences prefs) {
		super();
		if (prefs == null) {
			return;
		}
		if (prefs.getBrands() != null) {
			for (PreferencesData data : prefs.getBrands()) {
				if (data.getItem() == null) {
					continue;
				}
				SearchBrand brand = new SearchBrand();
				brand.setBrandName(data.getItem().getBrand_name());
				SearchParam param = new SearchParam();
				param.setM(data.getItem().getBrand_name());
				brand.setSearchParam(param);
				BrandProduct first = firstProduct(data);
				if (first != null) {
					brand.setImg_url(first.getImg_url());
					brand.setSite_url(first.getSite_url());
				}
				brands.add(brand);
			}
		}
		if (prefs.getCategories() != null) {
			for (PreferencesData data : prefs.getCategories()) {
				if (data.getItem() == null) {
					continue;
				}
				PreferencesData.Item item = data.getItem();
				SearchCategory category = new SearchCategory();
				category.setCategoryName(item.getTitle());
				SearchParam param = new SearchParam();
				param.setA(searchId(item.getUniverse(), item.getArea(), item.getCategory()));
				category.setSearchParam(param);
				BrandProduct first = firstProduct(data);
				if (first != null) {
					category.setImg_url(first.getImg_url());
					category.setSite_url(first.getSite_url());
				}
				categories.add(category);
			}
		}
	}

	private static BrandProduct firstProduct(PreferencesData data) {
		return data.getProducts() != null && !data.getProducts().isEmpty() ? data.getProducts().get(0) : null;
	}

	private static String searchId(UniverseAreaCategory.Data... levels) {
		String id = "";
		for (UniverseAreaCategory.Data level : levels) {
			if (level != null && level.getId() != null) {
				id += (id.length() > 0 ? "-" : "") + level.getId();
			}
		}
		return id;
	}

	public List<SearchBrand> getBrands() {
		return brands;
	}

	public List<SearchCategory> getCategories() {
		return categories;
	}
}
