/*
 * Stand-in for the ActiveAndroid ORM library (com.activeandroid), which no registry serves: base
 * class of the objects stored in SQLite (see ActiveAndroid for the mapping).
 */
package com.activeandroid;

import com.activeandroid.query.Select;

public abstract class Model {
	/** Row id, null until saved; transient so that JSON copies of a model carry only its data. */
	transient Long mId;

	public Long getId() {
		return mId;
	}

	/** Inserts this object, or rewrites its row once it has one; returns the row id. */
	public Long save() {
		ActiveAndroid.save(this);
		return mId;
	}

	public void delete() {
		ActiveAndroid.delete(getClass(), "Id = ?", new Object[] { mId });
	}

	/** The stored object of this type with this row id, or null. */
	public static <T extends Model> T load(Class<T> type, long id) {
		return new Select().from(type).where("Id = ?", id).executeSingle();
	}
}
