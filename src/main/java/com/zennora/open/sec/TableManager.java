/*
 * Process-wide cache of how annotated classes map to tables: table names from TableName, column
 * lists from ColumnName fields, and, per database name, the tables already created or brought up
 * to date. getTableName and getColumns fill their caches on first use and reuse them afterwards.
 * ensureTable combines these with a SQLiteTemplate to create a missing table or add the columns an
 * existing table lacks, then records the table so later calls return at once. Every public method
 * is synchronized on the single instance.
 */
package com.zennora.open.sec;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class for manage table pool
 * 
 */
public final class TableManager {

	private static final TableManager INSTANCE = new TableManager();

	/**
	 * kv: cls - tableName
	 */
	private final Map<Class<?>, String> tableNames = new ConcurrentHashMap<Class<?>, String>();

	/**
	 * key: cls, value: list of Field
	 */
	private final Map<Class<?>, List<Field>> fieldCache = new ConcurrentHashMap<Class<?>, List<Field>>();

	private final Map<Class<?>, List<ColumnInfo>> columnCache = new ConcurrentHashMap<Class<?>, List<ColumnInfo>>();

	/**
	 * Maps a database name to the tables ensured in it during this process; once a table is
	 * listed, ensureTable skips all schema checks for it.
	 */
	private final Map<String, Set<String>> createdTables = new ConcurrentHashMap<String, Set<String>>();

	private TableManager() {
	}


	private synchronized boolean hasTableName(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}

		String tableName = getTableName(clazz);
		return tableName != null;
	}

	public static TableManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 获取指定clazz的表名
	 *
	 * @param clazz
	 * @return tableName, maybe null
	 */
	public final synchronized String getTableName(Class<?> clazz) {

        // A class without a usable name is never cached, so its annotation is read again on every
        // call.
        if (tableNames.containsKey(clazz)) {
            return tableNames.get(clazz);
        }

		String tableName = null;

		if (clazz != null) {
            TableName annotation = clazz.getAnnotation(TableName.class);
            if (annotation != null) {
                tableName = annotation.value();
                if (!TextUtils.isEmpty(annotation.value())) {
                    // Names are trimmed and lower-cased, so " Events " becomes "events"; a blank
                    // value leads to null below.
                    tableName = annotation.value().trim().toLowerCase();
                }
            }
        }

		if (tableName == null || TextUtils.isEmpty(tableName.trim())) {
			return null;
		}

		tableNames.put(clazz, tableName);

		return tableName;
	}

	/**
	 * 获取指定表名对应的所有列定义
	 *
	 * @param clazz
	 * @return 列定义
	 */
	public final synchronized List<ColumnInfo> getColumns(Class<?> clazz) {
		// A class without a table name gets an empty column list, so none of its fields are read
		// or written.
		if (!hasTableName(clazz)) {
			return Collections.emptyList();
		}

		if (columnCache.containsKey(clazz)) {
			return columnCache.get(clazz);
		}

		List<Field> fields;
		if (fieldCache.containsKey(clazz)) {
			fields = fieldCache.get(clazz);
		} else {
			fields = FieldParser.getAnnotatedFields(clazz);
			// An empty field list is not kept in fieldCache, but the resulting empty column list
			// is still stored in columnCache.
			if (fields.size() > 0) {
				fieldCache.put(clazz, fields);
			}
		}

		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		for (Field field : fields) {
			// getAnnotatedFields kept only fields that toColumn accepts, so each call here yields
			// a column.
			ColumnInfo column = FieldParser.toColumn(field);
			columns.add(column);
		}
		columnCache.put(clazz, columns);

		return columns;
	}

	public final synchronized boolean hasPrimaryKey(Class<?> clazz) {
		List<ColumnInfo> columns = getColumns(clazz);
		for (ColumnInfo column : columns) {
			if (column.primaryKey) {
				return true;
			}
		}
		return false;
	}

	public final synchronized ColumnInfo getPrimaryKey(Class<?> clazz) {
		List<ColumnInfo> columns = getColumns(clazz);
		for (ColumnInfo column : columns) {
			if (column.primaryKey) {
				return column;
			}
		}
		return null;
	}

	public final synchronized boolean ensureTable(final SQLiteTemplate template, Class<?> clazz) {
		if (clazz == null || !hasTableName(clazz)) {
			return false;
		}

		final String tableName = getTableName(clazz);
		
		Set<String> createdTables2 = getCreatedTables(template.databaseName);
		// Once recorded, the class's schema is not compared with the table again for the rest of
		// the process.
		if (createdTables2.contains(tableName)) {
			return true;
		}

		final List<ColumnInfo> fields = getColumns(clazz);

		// A class with no annotated fields is refused, since a table needs at least one column.
		if (fields == null || fields.size() == 0) {
			return false;
		}

		if (!template.tableExists(tableName)) {
			return createTable(template, tableName, fields);
		}

		// 确保表结构一致, 注意不支持修改列类型
		return template.queryRaw(" SELECT * FROM " + tableName + " LIMIT 0",
				new CursorCallback<Boolean>() {
					@Override
					public Boolean onCursor(Cursor cursor) {
						// A null cursor means the probe query failed, so the table is not recorded
						// and the next call checks again.
						if (cursor == null) {
							return false;
						}

						List<ColumnInfo> missing = new ArrayList<ColumnInfo>();
						// The LIMIT 0 probe returns no rows, but its cursor still lists the
						// table's columns, so any field whose name is absent is treated as a new
						// column.
						for (ColumnInfo f : fields) {
							if (cursor.getColumnIndex(f.name) == -1) {
								missing.add(f);
							}
						}
						
						String addPrefix = "ALTER TABLE " + tableName + " ADD COLUMN ";
						boolean suc = true;
						for (ColumnInfo c : missing) {
							// A missing primary key column is only logged and does not set suc to
							// false, so the table can still be recorded.
							if(c.primaryKey){
								// 不支持add primaryKey列
								Logger.debug("add primaryKey column is not supported!");
							}else if (!c.ignored) {
								if (!template.execSql(addPrefix + c.toSql())) {
									suc = false;
								}
							}
						}
						
						// If any ALTER failed, the table stays unrecorded so the next ensureTable
						// tries again.
						if(!suc){
							return false;
						}
						
						getCreatedTables(template.databaseName).add(tableName);
						return true;
					}
				});
	}

	/**
	 * invoked in synchronizd block
	 */
	private static boolean createTable(SQLiteTemplate template,
			String tableName, List<ColumnInfo> fields) {
		if (TextUtils.isEmpty(tableName) || fields == null
				|| fields.size() == 0) {
			return false;
		}

		StringBuilder sql = new StringBuilder();

        // IF NOT EXISTS keeps the statement from failing if the table already exists; ignored
        // columns are left out and each definition comes from toSql, joined by commas, so two
        // columns give CREATE TABLE IF NOT EXISTS t ( defA,defB ); with defA and defB being their
        // toSql text.
        sql.append("CREATE TABLE IF NOT EXISTS " + tableName + " ( ");

		// 处理：第一个字段前不用逗号
		boolean first = true;

		for (ColumnInfo f : fields) {
			if (f.ignored) {
				continue;
			}

			if (first) {
				first = false;
			} else {
				sql.append(",");
			}

			String col = f.toSql();

			sql.append(col);
		}
		sql.append(" );");

		boolean suc = template.execSql(sql.toString());

		sql.toString();
		
		if (suc) {
			Set<String> tables = template.tableManager
					.getCreatedTables(template.databaseName);
			tables.add(tableName);
		}

		return suc;
	}

	/**
	 * An empty database name gets a fresh set that is not stored, so nothing is remembered for it;
	 * any other name gets the stored set, which callers add to directly while holding this
	 * instance's lock.
	 */
	private synchronized Set<String> getCreatedTables(String key){
		if(TextUtils.isEmpty(key)){
			return new HashSet<String>();
		}
		
		if(createdTables.containsKey(key)){
			return createdTables.get(key);
		}

		Set<String> s = new HashSet<String>();
		
		createdTables.put(key, s);
		
		return s;
	}
	
}
