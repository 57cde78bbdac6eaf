package com.fenvotix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A search facet (the "facets" array of Search/Product), filled by SearchMappingObjectUtil.
 */
public class Facet implements Serializable {

	private static final long serialVersionUID = 1497210533146800213L;

	private String id;

	private String label;

	private int order;

	private List<Value> values;

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setValues(List<Value> values) {
		this.values = values;
	}

	/**
	 * One value of the facet. Inner class: callers build it with facet.new Value().
	 */
	public class Value implements Serializable {

		private static final long serialVersionUID = -6720131389850935432L;

		private int id;

		private String label;

		private int count;

		public void setId(int id) {
			this.id = id;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
