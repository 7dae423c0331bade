// Stand-in for afinal's net.tsz.afinal.FinalDb: a small working replacement over SQLite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Keeps entity objects in SQLite, one table per class (named by @Table), made on first use from
 * the class's fields: one column per field, named as the field, except static and @Transient
 * ones; the @Id field is the primary key (an int or long one is assigned by SQLite when 0).
 * Values go in as parameters; the where and orderBy strings are SQL.
 */
public class FinalDb {
	private static final String TAG = "FinalDb";

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener dbUpdateListener) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are made when a class is first used
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener, an upgrade here keeps every table; afinal drops all tables in
				// that case.
				if (dbUpdateListener != null) {
					dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		// This makes a new FinalDb on every call, whereas afinal keeps one instance per database
		// name.
		return new FinalDb(helper.getWritableDatabase(), isDebug);
	}

	public void save(Object entity) {
		Entity e = entity(entity.getClass());
		ContentValues values = e.values(entity);
		Object id = e.get(e.id, entity);
		if (id != null && !(e.autoId() && ((Number) id).longValue() == 0)) {
			put(values, e.idColumn, id);
		}
		debug("insert into " + e.table);
		db.insert(e.table, null, values);
	}

	public void update(Object entity) {
		Entity e = entity(entity.getClass());
		debug("update " + e.table);
		db.update(e.table, e.values(entity), e.idWhere(), new String[] { String.valueOf(e.get(e.id, entity)) });
	}

	public void delete(Object entity) {
		Entity e = entity(entity.getClass());
		debug("delete from " + e.table);
		db.delete(e.table, e.idWhere(), new String[] { String.valueOf(e.get(e.id, entity)) });
	}

	public <T> T findById(Object id, Class<T> clazz) {
		Entity e = entity(clazz);
		List<T> found = query(clazz, e, e.idWhere(), new String[] { String.valueOf(id) }, null);
		return found.isEmpty() ? null : found.get(0);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return query(clazz, entity(clazz), strWhere, null, orderBy);
	}

	private <T> List<T> query(Class<T> clazz, Entity e, String where, String[] args, String orderBy) {
		debug("select from " + e.table + " where " + where + " order by " + orderBy);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(e.table, null, where, args, null, null, orderBy);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T item = ctor.newInstance();
				e.read(c, c.getColumnIndexOrThrow(e.idColumn), e.id, item);
				for (Field f : e.fields) {
					e.read(c, c.getColumnIndexOrThrow(f.getName()), f, item);
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		} finally {
			c.close();
		}
		return list;
	}

	private Entity entity(Class<?> clazz) {
		Entity e = entities.get(clazz);
		if (e == null) {
			e = new Entity(clazz);
			String sql = e.createSql();
			debug(sql);
			db.execSQL(sql);
			entities.put(clazz, e);
		}
		return e;
	}

	private void debug(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof String) {
			values.put(column, (String) v);
		} else if (v instanceof Integer) {
			values.put(column, (Integer) v);
		} else if (v instanceof Long) {
			values.put(column, (Long) v);
		} else if (v instanceof Double) {
			values.put(column, (Double) v);
		} else if (v instanceof Float) {
			values.put(column, (Float) v);
		} else if (v instanceof Boolean) {
			values.put(column, (Boolean) v ? 1 : 0);
		}
	}

	/** Column type of a field's class; null for a class that isn't kept. */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static class Entity {
		final String table;
		final Field id;
		final String idColumn;
		final List<Field> fields = new ArrayList<Field>();

		Entity(Class<?> clazz) {
			Table t = clazz.getAnnotation(Table.class);
			table = t != null ? t.name() : clazz.getName().replace('.', '_');
			Field idField = null;
			for (Field f : clazz.getDeclaredFields()) {
				// Fields of any other type, java.util.Date among them, are skipped without notice;
				// afinal stores dates as well.
				if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)
						|| sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				if (f.isAnnotationPresent(Id.class)) {
					idField = f;
				} else {
					fields.add(f);
				}
			}
			// Afinal falls back to a field named id or _id when there is no @Id; here @Id is
			// required.
			if (idField == null) {
				throw new IllegalArgumentException(clazz.getName() + " has no @Id field");
			}
			id = idField;
			String column = id.getAnnotation(Id.class).column();
			idColumn = column.length() > 0 ? column : id.getName();
		}

		boolean autoId() {
			Class<?> t = id.getType();
			return t == int.class || t == Integer.class || t == long.class || t == Long.class;
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (\"")
					.append(idColumn).append(autoId() ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" TEXT PRIMARY KEY");
			for (Field f : fields) {
				sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
			}
			return sql.append(")").toString();
		}

		String idWhere() {
			return "\"" + idColumn + "\" = ?";
		}

		ContentValues values(Object entity) {
			ContentValues values = new ContentValues();
			for (Field f : fields) {
				put(values, f.getName(), get(f, entity));
			}
			return values;
		}

		Object get(Field f, Object entity) {
			try {
				return f.get(entity);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException(ex);
			}
		}

		void read(Cursor c, int index, Field f, Object item) throws IllegalAccessException {
			Class<?> t = f.getType();
			if (c.isNull(index)) {
				if (!t.isPrimitive()) {
					f.set(item, null);
				}
			} else if (t == String.class) {
				f.set(item, c.getString(index));
			} else if (t == int.class || t == Integer.class) {
				f.set(item, c.getInt(index));
			} else if (t == long.class || t == Long.class) {
				f.set(item, c.getLong(index));
			} else if (t == double.class || t == Double.class) {
				f.set(item, c.getDouble(index));
			} else if (t == float.class || t == Float.class) {
				f.set(item, c.getFloat(index));
			} else {
				f.set(item, c.getInt(index) != 0);
			}
		}
	}
}
