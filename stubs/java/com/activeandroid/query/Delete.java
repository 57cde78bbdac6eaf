/*
 * Stand-in for the ActiveAndroid ORM library (com.activeandroid), which no registry serves: starts
 * a deletion, new Delete().from(X.class).where("a = ?", v).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
