/*
 * Holds an id, name and abbreviation; toString shows only name and abbreviation, for example
 * "Alpha (AL)".
 */
package com.fenvotix.model;

public class State
{    
	public int id = 0;
	public String name = "";
	private String abbrev = ""; 

	public State(int _id, String _name, String _abbrev) {
		id = _id;
		name = _name;
		abbrev = _abbrev;
	}
	
	@Override
	public String toString() {
		return name + " ("+ abbrev +")";
	}

}
