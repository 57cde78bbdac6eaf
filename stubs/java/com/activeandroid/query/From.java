/*
 * Stand-in for the ActiveAndroid ORM library (com.activeandroid), which no registry serves: the
 * table and condition of a Select or a Delete; the values of the condition are bound parameters.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public final class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private Object[] args;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... args) {
		this.where = clause;
		this.args = args;
		return this;
	}

	/** The matching rows of a Select (an ArrayList); a Delete removes them and returns null. */
	public <T extends Model> List<T> execute() {
		if (delete) {
			ActiveAndroid.delete(type, where, args);
			return null;
		}
		return ActiveAndroid.query(type, where, args, null);
	}

	/** The first matching row, or null. */
	public <T extends Model> T executeSingle() {
		List<T> rows = ActiveAndroid.query(type, where, args, "1");
		return rows.isEmpty() ? null : rows.get(0);
	}
}
