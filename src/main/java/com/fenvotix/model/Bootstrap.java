/*
 * Models a startup configuration read from JSON. It holds a spec version string, an integer
 * version, a status code and a reason phrase. It also holds a list of BootstrapItem entries, each
 * with popup settings and app and OS version bounds. A list of Feature entries adds feature, app
 * and OS version bounds plus a state string. Nothing here checks any bound against a running
 * version; the classes only store and print them.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Bootstrap {

	@Expose
	private String bootstrap_spec_version;
	
	@Expose
	private int version;
		
	@Expose
	private List<BootstrapItem> bootstraps;
	
	@Expose
	private List<Feature> features;
	
	@Expose
	private int statusCode;
	
	@Expose
	private String reasonPhrase;
	
	@Expose
	private boolean emptyObject;
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this object; it stays
	 * null when the JSON had no bootstraps key.
	 */
	public List<BootstrapItem> getBootstraps() {
		return bootstraps;
	}

	public void setBootstraps(List<BootstrapItem> bootstraps) {
		this.bootstraps = bootstraps;
	}

	public List<Feature> getFeatures() {
		return features;
	}

	public void setFeatures(List<Feature> features) {
		this.features = features;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
	
	/**
	 * This is the only constructor, so every Bootstrap built in code must state its emptyObject
	 * flag up front.
	 */
	public Bootstrap(boolean empty){
		setEmptyObject(empty);
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	public void setEmptyObject(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public String getBootstrap_spec_version() {
		return bootstrap_spec_version;
	}

	public void setBootstrap_spec_version(String bootstrap_spec_version) {
		this.bootstrap_spec_version = bootstrap_spec_version;
	}
	
	
	/**
	 * The lists print through their elements' own toString, so every item and feature field
	 * appears in the output.
	 */
	@Override
	public String toString() {
		return "Bootstrap [bootstrap_spec_version=" + bootstrap_spec_version
				+ ", version=" + version + ", bootstraps=" + bootstraps
				+ ", features=" + features + ", statusCode=" + statusCode
				+ ", reasonPhrase=" + reasonPhrase + ", emptyObject="
				+ emptyObject + "]";
	}

	/**
	 * Non-static inner class: each instance keeps a reference to an enclosing Bootstrap, so code
	 * outside Bootstrap creates one as bootstrap.new BootstrapItem().
	 */
	public class BootstrapItem {
		
		@Expose
		private int id;
		
		@Expose
		private String activation;
		
		@Expose
		private String popup_mode;
		
		@Expose
		private String popup_text;
		
		/**
		 * The four bounds start at 0 and Integer.MAX_VALUE, so an instance built through its
		 * constructor covers every version until a bound is set.
		 */
		@Expose
		private int app_version_min = 0;
		
		@Expose
		private int app_version_max = Integer.MAX_VALUE;
		
		@Expose
		private int os_version_min = 0;
		
		@Expose
		private int os_version_max = Integer.MAX_VALUE;
		
		@Expose
		private boolean hasBeenShown = false;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getActivation() {
			return activation;
		}

		public void setActivation(String activation) {
			this.activation = activation;
		}

		public String getPopup_mode() {
			return popup_mode;
		}

		public void setPopup_mode(String popup_mode) {
			this.popup_mode = popup_mode;
		}

		public String getPopup_text() {
			return popup_text;
		}

		public void setPopup_text(String popup_text) {
			this.popup_text = popup_text;
		}

		public int getApp_version_min() {
			return app_version_min;
		}

		public void setApp_version_min(int app_version_min) {
			this.app_version_min = app_version_min;
		}

		public int getApp_version_max() {
			return app_version_max;
		}

		public void setApp_version_max(int app_version_max) {
			this.app_version_max = app_version_max;
		}

		public int getOs_version_min() {
			return os_version_min;
		}

		public void setOs_version_min(int os_version_min) {
			this.os_version_min = os_version_min;
		}

		public int getOs_version_max() {
			return os_version_max;
		}

		public void setOs_version_max(int os_version_max) {
			this.os_version_max = os_version_max;
		}

		public boolean isHasBeenShown() {
			return hasBeenShown;
		}

		public void setHasBeenShown(boolean hasBeenShown) {
			this.hasBeenShown = hasBeenShown;
		}

		/**
		 * hasBeenShown is left out of this string, so two items that differ only in that flag
		 * print the same.
		 */
		@Override
		public String toString() {
			return "BootstrapItem [id=" + id + ", activation=" + activation
					+ ", popup_mode=" + popup_mode + ", popup_text="
					+ popup_text + ", app_version_min=" + app_version_min
					+ ", app_version_max=" + app_version_max
					+ ", os_version_min=" + os_version_min
					+ ", os_version_max=" + os_version_max + "]";
		}


	}
	
	/**
	 * Also a non-static inner class. Unlike BootstrapItem, its bounds have no initial values, so
	 * an unset bound reads 0, the maximums included.
	 */
	public class Feature {
		
		@Expose
		private String feature_name;
		
		@Expose
		private int feature_version_min;
		
		@Expose
		private int feature_version_max;
		
		@Expose
		private int app_version_min;
		
		@Expose
		private int app_version_max;
		
		@Expose
		private int os_version_min;
		
		@Expose
		private int os_version_max;
		
		/**
		 * state is kept as free text; nothing in this class restricts its values.
		 */
		@Expose
		private String state;
		
		public String getFeature_name() {
			return feature_name;
		}
		public void setFeature_name(String feature_name) {
			this.feature_name = feature_name;
		}
		public int getFeature_version_min() {
			return feature_version_min;
		}
		public void setFeature_version_min(int feature_version_min) {
			this.feature_version_min = feature_version_min;
		}
		public int getFeature_version_max() {
			return feature_version_max;
		}
		public void setFeature_version_max(int feature_version_max) {
			this.feature_version_max = feature_version_max;
		}
		public int getApp_version_min() {
			return app_version_min;
		}
		public void setApp_version_min(int app_version_min) {
			this.app_version_min = app_version_min;
		}
		public int getApp_version_max() {
			return app_version_max;
		}
		public void setApp_version_max(int app_version_max) {
			this.app_version_max = app_version_max;
		}
		public int getOs_version_min() {
			return os_version_min;
		}
		public void setOs_version_min(int os_version_min) {
			this.os_version_min = os_version_min;
		}
		public int getOs_version_max() {
			return os_version_max;
		}
		public void setOs_version_max(int os_version_max) {
			this.os_version_max = os_version_max;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		@Override
		public String toString() {
			return "Feature [feature_name=" + feature_name
					+ ", feature_version_min=" + feature_version_min
					+ ", feature_version_max=" + feature_version_max
					+ ", app_version_min=" + app_version_min
					+ ", app_version_max=" + app_version_max
					+ ", os_version_min=" + os_version_min
					+ ", os_version_max=" + os_version_max + ", state=" + state
					+ "]";
		}

	}
}
