/*
 * Maps annotated classes onto SQLite tables in one named database file: TableManager supplies each
 * class's table name and columns, and this class builds the SQL and moves values between fields
 * and ContentValues or cursors by reflection. Each database method is synchronized on the
 * instance, opens the database through DatabaseHelper and gives it back with release in a finally
 * block. insert creates or widens the table through ensureTable before writing, while delete and
 * countRows first check sqlite_master for the table. Failures are logged and turned into -1, false
 * or an empty result instead of being thrown.
 */
package com.zennora.open.sec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SQLite模板类，包含对SQLite操作的各种封装
 */
public final class SQLiteTemplate {

	/**
	 * Key under which TableManager remembers the tables already ensured in this database file.
	 */
	String databaseName;
	private DatabaseHelper dbHelper;
	/**
	 * Shared singleton, so table-name, column and created-table caches are common to every
	 * template.
	 */
	public TableManager tableManager = TableManager.getInstance();
	private static Context appContext;

	/**
	 * 
	 * @param context
	 *            context
	 * @param name
	 *            指定db文件名
	 */
	public SQLiteTemplate(Context context, String name) {
		this(context, name, (byte) 0);
	}

	public interface ConfigHook {
	}

	public final class DbConfig {
		public DbConfig(Context context, String databaseName) {
			this.context = context;
			this.databaseName = databaseName;
			this.configHook = null;
		}

		final Context context;
		final String databaseName;
		final ConfigHook configHook;
	}

	private SQLiteTemplate(Context context, String name, byte unused) {
		appContext = context.getApplicationContext();
		DbConfig dbConfig = new DbConfig(context, name);
		dbHelper = new DatabaseHelper(dbConfig.context.getApplicationContext(),
				dbConfig.databaseName, dbConfig.configHook);
		this.databaseName = dbConfig.databaseName;
	}

	/**
	 * 通用查询方法
	 */
	public final synchronized <T> List<T> query(final Class<T> clazz,
			String selection, String orderBy, int limit) {

		if (clazz == null) {
			return Collections.emptyList();
		}

		String tableName = tableManager.getTableName(clazz);
		StringBuilder sql = new StringBuilder();

		// selection and orderBy go into the SQL text as given, so they must be valid SQL
		// fragments; an empty one is left out, and a limit of zero or less adds no LIMIT. Example:
		// selection "id > 5", orderBy "id", limit 10 gives SELECT * FROM t WHERE id > 5 ORDER BY
		// id LIMIT 10. A class with no table name produces SQL that fails, which queryRaw catches,
		// so the result is an empty list.
		sql.append("SELECT * FROM ")
				.append(tableName)
				.append(TextUtils.isEmpty(selection) ? "" : " WHERE "
						+ selection)
				.append(TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy)
				.append(limit <= 0 ? "" : " LIMIT " + limit);

		return queryRaw(sql.toString(), new CursorCallback<List<T>>() {
			@Override
			public List<T> onCursor(Cursor cursor) {
				return readRows(cursor);
			}

			private List<T> readRows(Cursor cursor) {
				List<T> rows = new ArrayList<T>();

				if (cursor == null) {
					return rows;
				}

				// Columns absent from the result are skipped with a warning, leaving those fields
				// as the no-argument constructor set them.
				List<ColumnInfo> columns = tableManager.getColumns(clazz);

				while (cursor != null && cursor.moveToNext()) {
					T row;
					try {
						// Needs an accessible no-argument constructor; a row that cannot be
						// instantiated is skipped and the remaining rows are still read.
						row = clazz.newInstance();
					} catch (Exception e) {
						Logger.warn("newInstance error for[%s]", e, clazz);
						continue;
					}

					for (ColumnInfo column : columns) {

						if (column.ignored) {
							continue;
						}

						Class<?> type = column.field.getType();
						Object value;
						String columnName = column.name;

						int columnIndex = cursor.getColumnIndex(columnName);

						if (columnIndex == -1) {
							Logger.warn("can not get columnInfo[%s]",
									columnName);
							continue;
						}

						// Numeric field types pick the matching cursor getter; any other type is
						// read as text unless the column type is BLOB, in which case the raw bytes
						// are set, so such a field must be byte[].
						if (type == Long.class || type == long.class) {
							// field type == long
							value = cursor.getLong(columnIndex);

						} else if (type == Integer.class || type == int.class) {
							// field type == int
							value = cursor.getInt(columnIndex);

						} else if (type == Double.class || type == double.class) {
							// field type == double
							value = cursor.getDouble(columnIndex);

						} else if (type == Float.class || type == float.class) {
							// field type == float
							value = cursor.getFloat(columnIndex);
						} else {
							if ("BLOB".equals(column.type)) {
								// BLOB类型字段，用byte[]传递原始内容
								value = cursor.getBlob(columnIndex);
							} else {
								// string
								value = cursor.getString(columnIndex);
							}
						}

						try {
							column.field.setAccessible(true);
							column.field.set(row, value);
						} catch (Exception e) {
							Logger.exception(e, "field[%s] set value error",
									column.field);
						}
					}
					// The row is added even when some of its fields failed to set.
					rows.add(row);
				}
				return rows;
			}
		});
	}

	public final int deleteAll(Class<?> clazz) {
		// The where clause 1 is true for every row, so all rows of the class's table are removed.
		return delete(tableManager.getTableName(clazz), "1");
	}

	public final synchronized int delete(String tableName, String where) {
		if (TextUtils.isEmpty(tableName)) {
			// -1 marks an empty name, a missing table, no database or a failed delete; otherwise
			// the number of deleted rows is returned.
			return -1;
		}

		if (!tableExists(tableName)) {
			return -1;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return -1;
		}

		try {
			return db.delete(tableName, where, null);
		} catch (Throwable e) {
			Logger.error(e, "delete error for [%s, %s, %s]", tableName, where, null);
			dbHelper.reset();
		} finally {
			dbHelper.release(db);
		}

		return -1;
	}

	/**
	 * 将一个object插入到数据库中，如果表不存在则自动创建.
	 * @return 1代表插入成功，-1代表失败
	 */
	public final synchronized <T> int insert(T t) {
		// A null object returns 0, which callers can tell apart from the -1 failure code.
		if (t == null) {
			return 0;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Class<?> clazz = t.getClass();
			String tableName = tableManager.getTableName(clazz);

			// Creates the table or adds its missing columns before inserting; if that fails,
			// nothing is written.
			if (!ensureTable(clazz)) {
				return -1;
			}

			List<ColumnInfo> columns = tableManager.getColumns(clazz);
			ContentValues values = new ContentValues();

			fillValues(columns, values, t);

			// insertOrThrow raises on errors such as constraint violations, which the catch below
			// turns into -1.
			long id = db.insertOrThrow(tableName, null, values);

			if (id == -1) {
				return -1;
			} else {
				ColumnInfo primaryKey = tableManager.getPrimaryKey(clazz);
				// The new row id is written back into an auto-increment primary key, so that field
				// has to accept a Long.
				if (primaryKey != null && primaryKey.autoIncrement && id >= 0) {
					try {
						primaryKey.field.set(t, id);
					} catch (IllegalAccessException e) {
						Logger.debug(e, "autoIncrement field is not long?");
					}
				}
			}
			return 1;
		} catch (Throwable e) {
			Logger.reporter.report(e);
			dbHelper.reset();
		} finally {
			dbHelper.release(db);
		}
		return -1;
	}

	/**
	 * Copies each field that is neither ignored nor auto-increment into values under its column
	 * name. A null value is left out, so the database default applies, except for a notNull
	 * column, whose null throws SQLException and aborts the insert. REAL columns store the
	 * number's double value, BLOB columns the byte[] itself, and every other type its
	 * String.valueOf text, so an int 5 is stored as "5".
	 */
	private static <T> void fillValues(List<ColumnInfo> columns,
			ContentValues values, T t) {
		for (ColumnInfo column : columns) {

			if (column.autoIncrement || column.ignored) {
				continue;
			}

			String key = column.name;

			Object value;
			try {
				value = column.field.get(t);

				if (value == null) {
					if (column.notNull) {
						throw new SQLException("insert error for not null field["
								+ column.name + "]");
					}
					continue;
				}
				if ("BLOB".equals(column.type)) {
					// 作为原始数据处理
					values.put(key, (byte[]) value);

				} else if ("REAL".equals(column.type)) {
					values.put(key, ((Number) value).doubleValue());
				} else {
					values.put(key, String.valueOf(value));
				}

			} catch (SQLException e) {
				// Only the notNull violation is rethrown; any other exception for a column, such
				// as a failed cast, is swallowed and that column left out.
				throw e;
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 执行原始查询，并将cursor交给回调处理
	 */
	public final synchronized <T> T queryRaw(String sql, CursorCallback<T> callback) {
		// The callback receives a null cursor when the database cannot be opened or the query
		// throws, so every callback must handle null; the cursor is closed once the callback
		// returns, so it must not be kept.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db == null) {
			Logger.debug("DB is null");
			return callback.onCursor(null);
		}

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, null);
			return callback.onCursor(cursor);

		} catch (Throwable e) {
			Logger.error(e, "SQLiteTemplate error for rawQuery[%s]", sql);
			return callback.onCursor(null);
		} finally {
			DatabaseHelper.closeCursor(cursor);
			dbHelper.release(db);
		}
	}

	/**
	 * 查询sqlite_master判断表是否存在
	 */
	public final synchronized boolean tableExists(String tableName) {
		if (TextUtils.isEmpty(tableName)) {
			return false;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return false;
		}

		String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[] { tableName });
			if (cursor == null) {
				Logger.warn("rawQuery return null cursor for [%s]", sql);
				return false;
			}

			boolean exists = cursor.getCount() > 0;
			if (!exists) {
				Logger.warn("table[%s] not exists", tableName);
			}
			return exists;
		} catch (Throwable e) {
			Logger.reporter.report(e);
		} finally {
			DatabaseHelper.closeCursor(cursor);
			dbHelper.release(db);
		}

		return false;
	}
	
	/**
	 * 执行一个sql语句，如create table
	 */
	public final synchronized boolean execSql(String sql) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			Logger.debug("DB is null");
			return false;
		}

		try {
			db.execSQL(sql);
		} catch (Throwable e) {
			Logger.error(e, "exe error for [%s]", sql);
			return false;
		} finally {
			dbHelper.release(db);
		}

		return true;
	}

	/**
	 * 确保clazz对应的表存在，并补齐缺失的列
	 * 
	 * @return false，当clazz非法，或者db没有准备好，或者创建表不成功
	 */
	public final synchronized boolean ensureTable(Class<?> clazz) {
		// The template is passed in so TableManager can call back into tableExists, queryRaw and
		// execSql; those lock this same instance, and Java monitors are reentrant, so the nested
		// calls do not block.
		return tableManager.ensureTable(this, clazz);
	}

	/**
	 * 获取指定记录数
	 * 
	 * @param tableName
	 *            记录所在表名
	 * @return 如果有count request异常，则返回-1
	 */
	public final synchronized int countRows(String tableName) {

		if (TextUtils.isEmpty(tableName)) {
			return -1;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return -1;
		}

		Cursor cursor = null;
		try {
			// tableExists opens and releases the database on its own, nested inside this method's
			// open and release.
			if (!tableExists(tableName)) {
				return -1;
			}

			String sql = "SELECT count(*) FROM " + tableName
					+ (TextUtils.isEmpty(null) ? "" : (" WHERE " + null));

			cursor = db.rawQuery(sql, null);

			if (cursor == null || !cursor.moveToFirst()) {
				return -1;
			}
			return cursor.getInt(0);
		} catch (Throwable e) {
			Logger.reporter.report(e);
		} finally {
			DatabaseHelper.closeCursor(cursor);
			dbHelper.release(db);
		}

		return -1;
	}
}
