/*
 * Stand-in for the ActiveAndroid ORM library (com.activeandroid), which no registry serves: starts
 * a query, new Select().from(X.class).where("a = ?", v).execute() or executeSingle().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
