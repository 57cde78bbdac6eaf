/*
 * Gson-bound group of universe, area and category, each an id and label pair, whose ids combine
 * into one search key.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UniverseAreaCategory implements Serializable
{
	private static final long serialVersionUID = -1759510097168901287L;
	
	@Expose
    private Data universe;
    
    @Expose
    private Data area;
    
    @Expose
    private Data category;

    
    public Data getUniverse() {
		return universe;
	}

	public void setUniverse(Data universe) {
		this.universe = universe;
	}
	
   
	public Data getArea() {
		return area;
	}

	public void setArea(Data area) {
		this.area = area;
	}
	
	public Data getCategory() {
		return category;
	}

	public void setCategory(Data category) {
		this.category = category;
	}
	
	/**
	 * Joins the three ids with hyphens, so ids "3", "12" and "7" give "3-12-7". It throws
	 * NullPointerException if any of the three parts is null, and a null id prints as "null".
	 */
	public String getApiSearchId(){
		return universe.getId()+"-"+area.getId()+"-"+category.getId(); 
	}

	/**
	 * Non-static inner class, so each Data keeps a reference to its enclosing
	 * UniverseAreaCategory, and Java serialization writes that reference along with it.
	 */
	public class Data implements Serializable{

		private static final long serialVersionUID = -2662593074468518536L;

		@Expose
		private String id;
		
		@Expose
		private String label;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
		
	}
}
