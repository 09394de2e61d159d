/*
 * Maps annotated Java classes onto SQLite tables by reflection and runs simple queries against
 * them. Tables come from the class list given to the constructor. Their columns are the Column
 * fields whose Java type has an entry in SQL_TYPES. Rows go in through toContentValues and come
 * out through fromCursor, which match fields to columns by field name. One SQLiteDatabase handle
 * is kept in a field. The constructor opens it and then closes it, so ensureOpen must be called
 * before insert, query or delete use it.
 */
package org.fenvedor.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.fenvedor.library.log.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Handle shared by every instance query and write. ensureOpen sets it, and it is left closed
	 * after the constructor or close().
	 */
	private SQLiteDatabase database;
	/**
	 * Classes whose tables onCreate creates and onUpgrade drops, both in list order.
	 */
	private ArrayList<Class<?>> tables;
	/**
	 * Java field type to SQLite column type, used by createTableSql. Fields of any other type,
	 * including wrappers such as Integer, get no column, and boolean is stored as INTEGER.
	 */
	public final static Map<Class<?>, String> SQL_TYPES = new HashMap<Class<?>, String>();
	static {
		SQL_TYPES.put(byte.class, "BYTE");
		SQL_TYPES.put(boolean.class, "INTEGER");
		SQL_TYPES.put(short.class, "SHORT");
		SQL_TYPES.put(int.class, "INTEGER");
		SQL_TYPES.put(long.class, "LONG");
		SQL_TYPES.put(String.class, "TEXT");
		SQL_TYPES.put(byte[].class, "BLOB");
		SQL_TYPES.put(float.class, "FLOAT");
		SQL_TYPES.put(double.class, "DOUBLE");
	}

	public DbHelper(Context context, ArrayList<Class<?>> tables, int version) {
		// The package name is also the database file name checked just below.
		super(context, context.getPackageName(), null, version);
		this.tables = tables;
		File file = context.getDatabasePath(context.getPackageName());
		if (file.exists()) {
			Logger.info("DBHelper", "DB file exists: " + file.getName());
		}
		// Opening here makes SQLiteOpenHelper run onCreate or onUpgrade now. The immediate close
		// leaves the handle closed until ensureOpen is called.
		ensureOpen();
		close();
	}

	/**
	 * Reads the cursor's current row into a new instance. A cursor that has not been moved is
	 * first moved to row one, and null is returned when there are no rows. Only Column fields
	 * whose name is a result column are set; the others keep their defaults. Reflection errors in
	 * the loop are printed, and the partly filled instance is still returned.
	 */
	public static <T> T fromCursor(Cursor cursor, Class<T> clazz)
			throws IllegalAccessException, InstantiationException {
		T instance = clazz.newInstance();
		Field[] fields;
		if (cursor.isBeforeFirst() && !(cursor.moveToFirst()))
			return null;
		fields = clazz.getDeclaredFields();
		try {
			int index;
			Class<?> type;
			for (Field field : fields) {
				if(!field.isAnnotationPresent(Annotation.Column.class))
					continue;
				index = cursor.getColumnIndex(field.getName());
				if (index == -1) {
					continue;
				}
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				type = field.getType(); // 列属性的类型
				// Cursor has no byte getter, so the value is read as a short and narrowed; e.g. a
				// stored 300 becomes 44.
				if (type == byte.class) {
					field.set(instance, (byte) cursor.getShort(index));
				} else if (type == short.class) {
					field.set(instance, cursor.getShort(index));
				} else if (type == int.class) {
					field.set(instance, cursor.getInt(index));
				} else if (type == long.class) {
					field.set(instance, cursor.getLong(index));
				} else if (type == String.class) {
					field.set(instance, cursor.getString(index));
				} else if (type == byte[].class) {
					field.set(instance, cursor.getBlob(index));
				} else if (type == boolean.class) {
					field.set(instance, cursor.getInt(index) == 1);
				} else if (type == float.class) {
					field.set(instance, cursor.getFloat(index));
				} else if (type == double.class) {
					field.set(instance, cursor.getDouble(index));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Uses the Table annotation's name when present, otherwise the simple class name; e.g. an
	 * unannotated class Book maps to table Book.
	 */
	public static String getTableName(Class<?> cls) {
		String name = getAnnotationValue(cls, Annotation.Table.class, "name");
		return name != null ? name : cls.getSimpleName();
	}

	/**
	 * Calls the named annotation element reflectively and casts the result to String. Returns null
	 * when the class lacks the annotation or when the call or the cast fails.
	 */
	public static String getAnnotationValue(Class<?> clazz,
			Class annotationClazz,
			String method) {
		java.lang.annotation.Annotation annotation = clazz.getAnnotation(annotationClazz);
		if (annotation != null) {
			try {
				Method m = annotation.annotationType().getMethod(method);
				return (String) m.invoke(annotation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Copies each Column field into ContentValues keyed by field name, choosing the put overload
	 * from the value's runtime type. A null field value matches no branch and is left out, so that
	 * column gets its default on insert.
	 */
	public static <T> ContentValues toContentValues(T item) {
		ContentValues values = new ContentValues();
		Field[] fields = item.getClass().getDeclaredFields();
		try {
			for (Field field : fields) {
				// Every declared field is made accessible, including fields that are not columns.
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}

				if (field.isAnnotationPresent(Annotation.Column.class)) {
					String name = field.getName();
					Object object = field.get(item);
					if (object instanceof Byte) {
						values.put(name, (Byte) object);
					} else if (object instanceof Short) {
						values.put(name, (Short) object);
					} else if (object instanceof Integer) {
						values.put(name, (Integer) object);
					} else if (object instanceof Long) {
						values.put(name, (Long) object);
					} else if (object instanceof String) {
						values.put(name, (String) object);
					} else if (object instanceof byte[]) {
						values.put(name, (byte[]) object);
					} else if (object instanceof Boolean) {
						values.put(name, (Boolean) object);
					} else if (object instanceof Float) {
						values.put(name, (Float) object);
					} else if (object instanceof Double) {
						values.put(name, (Double) object);
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Builds the create statement; e.g. a class Book with a Primary Column int id and a Column
	 * String title gives "create table if not exists Book(id INTEGER PRIMARY KEY,title TEXT)".
	 */
	private String createTableSql(Class<?> table) {
		String tableName = getTableName(table);
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists ").append(tableName)
				.append("(");
		Field[] fields = table.getDeclaredFields();
		boolean first = true;
		for (Field field : fields) {
			String type = SQL_TYPES.get(field.getType());
			if (type != null && field.isAnnotationPresent(Annotation.Column.class)) {
				// The first flag puts commas only between included columns, so skipped fields
				// leave no stray separator.
				if (first) {
					first = false;
				} else {
					sql.append(",");
				}
				sql.append(field.getName() + " " + type);

				if (field.isAnnotationPresent(Annotation.Primary.class)) {
					sql.append(" PRIMARY KEY");
				}
			}
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns the new row id narrowed to int, or -1 when SQLiteDatabase.insert reports failure.
	 */
	public <T> int insert(T item) {
		ContentValues values = toContentValues(item);
		String table = getTableName(item.getClass());
		return (int) database.insert(table, null, values);
	}

	/**
	 * selection and order are appended as raw SQL text with no bound arguments, so each must be a
	 * complete clause; a null or empty one is omitted. Returns null if the query throws, and the
	 * caller owns any returned cursor and must close it.
	 */
	public <T> Cursor queryList(Class<T> clazz, String selection, String order) {
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName(clazz));
			if (selection != null && !selection.equals("")) {
				sql.append(" where ").append(selection);
			}
			if (order != null && !order.equals("")) {
				sql.append(" order by ").append(order);
			}
			cursor = database.rawQuery(sql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("DBHelper", "queryList" + e.getMessage());
		}
		return cursor;
	}

	/**
	 * Maps only the first matching row and closes the cursor in finally. Returns null for no rows
	 * or when the class cannot be instantiated.
	 */
	public <T> T queryOne(Class<T> clazz, String selection) {
		Cursor cursor = null;
		T item = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName(clazz));
			if (selection != null && !selection.equals("")) {
				sql.append(" where ").append(selection);
			}
			cursor = database.rawQuery(sql.toString(), null);
			item = fromCursor(cursor, clazz);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * Reopens through getWritableDatabase when the handle is missing or has been closed, as it is
	 * right after the constructor.
	 */
	public void ensureOpen() {
		if (database == null) {
			database = getWritableDatabase();
		}
		if (!database.isOpen()) {
			database = getWritableDatabase();
		}
	}

	/**
	 * Like queryList with no clauses; returns null if rawQuery throws.
	 */
	public Cursor queryAll(Class<?> clazz) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from " + getTableName(clazz),
					null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("DBHelper", "query" + e.getMessage());
		}
		return cursor;
	}

	/**
	 * A null or empty selection removes every row of the table. Failures are only logged, so the
	 * caller is not told whether anything was deleted.
	 */
	public void delete(Class<?> clazz, String selection) {
		StringBuilder sql = new StringBuilder();
		try {
			sql.append("delete  from ").append(getTableName(clazz));
			if (selection != null && !selection.equals("")) {
				sql.append(" where ").append(selection);
			}
			database.execSQL(sql.toString());
		} catch (Exception e) {
			Logger.error("DBHelper", e.getMessage());
		}
	}

	/**
	 * Closes the kept handle before the helper's own close. The field still holds the closed
	 * object, which ensureOpen detects through isOpen.
	 */
	@Override
	public void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		int size = tables.size();
		for (int i = 0; i < size; i++) {
			db.execSQL(createTableSql(tables.get(i)));
		}
	}

	/**
	 * On an upgrade, every listed table is dropped and recreated empty, so stored rows are not
	 * carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : tables) {
			db.execSQL("drop table if exists " + getTableName(clazz));
		}
		onCreate(db);
	}
}
