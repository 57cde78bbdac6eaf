/*
 * Stand-in for the ActiveAndroid ORM library (com.activeandroid), which no registry serves: a small
 * working ORM on Android's own SQLite. One database file per app, opened by initialize(); one table
 * per Model class (named by @Table, else by the class), created on first use from its @Column
 * fields plus an "Id" INTEGER PRIMARY KEY. Strings are TEXT; int, long, boolean, Date and other
 * Models (by their Id) are INTEGER; double and float are REAL; any other value (lists, maps, plain
 * objects) is stored as JSON text. Values always go to SQLite as bound parameters.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActiveAndroid {
	private static final String DATABASE_NAME = "ActiveAndroid.db";
	private static final Gson GSON = new Gson();
	private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
	private static final Set<Class<?>> CREATED = new HashSet<>();
	private static SQLiteOpenHelper helper;

	private ActiveAndroid() {
	}

	/** Opens the app's database file; a new application instance reopens the same file. */
	public static synchronized void initialize(Context context) {
		if (helper != null) {
			helper.close();
		}
		CREATED.clear();
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}

	/** Rows of the type's table matching where (null: all), at most limit rows (null: no limit). */
	@SuppressWarnings("unchecked")
	public static <T extends Model> ArrayList<T> query(Class<? extends Model> type, String where, Object[] args, String limit) {
		ArrayList<T> models = new ArrayList<>();
		try (Cursor cursor = getDatabase().query(quote(tableOf(type)), null, where, strings(args), null, null, null, limit)) {
			while (cursor.moveToNext()) {
				Constructor<? extends Model> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				T model = (T) constructor.newInstance();
				model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
				for (Field field : columns(type)) {
					int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					if (i >= 0 && !(cursor.isNull(i) && field.getType().isPrimitive())) {
						field.set(model, cursor.isNull(i) ? null : read(cursor, i, field));
					}
				}
				models.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot load " + type.getName(), e);
		}
		return models;
	}

	/** Deletes the rows of the type's table matching where (null: all). */
	public static void delete(Class<? extends Model> type, String where, Object[] args) {
		getDatabase().delete(quote(tableOf(type)), where, strings(args));
	}

	/** Inserts the model, or replaces its row when it has an Id; the model then holds its Id. */
	static void save(Model model) {
		String table = tableOf(model.getClass());
		ContentValues values = new ContentValues();
		if (model.mId != null) {
			values.put("Id", model.mId);
		}
		try {
			for (Field field : columns(model.getClass())) {
				String column = quote(field.getAnnotation(Column.class).name());
				Object value = field.get(model);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Model) {
					values.put(column, ((Model) value).getId());
				} else if (value instanceof Boolean) {
					values.put(column, (Boolean) value ? 1 : 0);
				} else if (value instanceof Double || value instanceof Float) {
					values.put(column, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(column, ((Number) value).longValue());
				} else if (value instanceof Date) {
					values.put(column, ((Date) value).getTime());
				} else if (value instanceof String) {
					values.put(column, (String) value);
				} else {
					values.put(column, GSON.toJson(value, field.getGenericType()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot save " + model.getClass().getName(), e);
		}
		model.mId = getDatabase().replaceOrThrow(quote(table), null, values);
	}

	private static Object read(Cursor cursor, int i, Field field) {
		Class<?> type = field.getType();
		if (type == String.class) {
			return cursor.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (type == Date.class) {
			return new Date(cursor.getLong(i));
		} else if (Model.class.isAssignableFrom(type)) {
			return Model.load(type.asSubclass(Model.class), cursor.getLong(i));
		}
		return GSON.fromJson(cursor.getString(i), field.getGenericType());
	}

	/** The type's table name; the table is created the first time it is used. */
	private static synchronized String tableOf(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		String name = table != null ? table.name() : type.getSimpleName();
		if (!CREATED.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quote(name) + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				sql.append(", ").append(quote(field.getAnnotation(Column.class).name())).append(' ').append(sqlType(field.getType()));
			}
			getDatabase().execSQL(sql.append(')').toString());
			CREATED.add(type);
		}
		return name;
	}

	private static String sqlType(Class<?> type) {
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		} else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Date.class
				|| Model.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		return "TEXT";
	}

	/** The @Column fields of the type and of its superclasses up to Model. */
	private static synchronized List<Field> columns(Class<?> type) {
		List<Field> fields = COLUMNS.get(type);
		if (fields == null) {
			fields = new ArrayList<>();
			for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.isAnnotationPresent(Column.class)) {
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			COLUMNS.put(type, fields);
		}
		return fields;
	}

	private static String[] strings(Object[] args) {
		if (args == null || args.length == 0) {
			return null;
		}
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			strings[i] = arg instanceof Model ? String.valueOf(((Model) arg).getId())
					: arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
		}
		return strings;
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}
}
