package com.zennora.open.sec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A column of a stored class: its name, SQL type and the field it maps. A transient field is ignored; a key that
 * is not generated may not be null.
 */
public final class ColumnInfo {
    public final String name;
    public final String type;
    public final Field field;
    public final boolean ignored;
    public final boolean primaryKey;
    public final boolean autoIncrement;
    public final boolean notNull;

    public ColumnInfo(ColumnName columnName, Field field) {
        this.name = columnName.value().trim();
        this.field = field;
        this.type = sqlType(field.getType());
        this.ignored = Modifier.isTransient(field.getModifiers());
        this.primaryKey = columnName.primaryKey();
        this.autoIncrement = columnName.primaryKey() && columnName.autoIncrement();
        this.notNull = primaryKey && !autoIncrement;
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    /**
     * The column's definition in CREATE TABLE or ADD COLUMN, e.g. "_id INTEGER PRIMARY KEY AUTOINCREMENT".
     */
    public String toSql() {
        StringBuilder sb = new StringBuilder(name).append(' ').append(type);
        if (primaryKey) {
            sb.append(" PRIMARY KEY");
            if (autoIncrement) {
                sb.append(" AUTOINCREMENT");
            }
        }
        if (notNull) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }
}
