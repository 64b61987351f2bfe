package com.zennora.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A table whose columns are the fields a model carries: numbers and booleans as INTEGER or REAL,
 * strings as TEXT, any other field as its JSON text. Values always go in as parameters.
 */
public class ModelTable<T> {

    private static final Gson GSON = new Gson();

    public final String name;
    private final Class<T> type;
    private final String key;
    private final boolean autoKey;
    private final List<Field> fields = new ArrayList<>();

    /**
     * key is the primary key column; autoKey makes it a row id that SQLite assigns when the
     * model's key is 0.
     */
    public ModelTable(String name, Class<T> type, String key, boolean autoKey) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.autoKey = autoKey;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    private static String columnType(Class<?> c) {
        if (c == int.class || c == long.class || c == short.class || c == byte.class || c == boolean.class
                || c == Integer.class || c == Long.class || c == Short.class || c == Byte.class || c == Boolean.class) {
            return "INTEGER";
        }
        if (c == float.class || c == double.class || c == Float.class || c == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /**
     * Creates the table, or adds the columns of fields that an older table lacks.
     */
    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        boolean hasKey = false;
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
            if (field.getName().equals(key)) {
                hasKey = true;
                sql.append(autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        if (!hasKey && key != null) {
            sql.append(fields.isEmpty() ? "" : ", ").append(key).append(autoKey ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " INTEGER PRIMARY KEY");
        }
        db.execSQL(sql.append(')').toString());

        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (Field field : fields) {
            if (!columns.contains(field.getName())) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN \"" + field.getName() + "\" " + columnType(field.getType()));
            }
        }
    }

    public ContentValues toValues(T model) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            try {
                Object value = field.get(model);
                String column = '"' + field.getName() + '"';
                if (field.getName().equals(key) && autoKey && value instanceof Number && ((Number) value).longValue() <= 0) {
                    continue;
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(column, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    values.put(column, GSON.toJson(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    public T fromCursor(Cursor cursor) {
        T model;
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no empty constructor in " + type, e);
        }
        for (Field field : fields) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> c = field.getType();
            try {
                if (c == int.class || c == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (c == long.class || c == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (c == short.class || c == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (c == byte.class || c == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (c == boolean.class || c == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (c == float.class || c == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (c == double.class || c == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (c == String.class) {
                    field.set(model, cursor.getString(index));
                } else {
                    field.set(model, GSON.fromJson(cursor.getString(index), field.getGenericType()));
                }
            } catch (Exception e) {
                // A value that no longer fits its field is left at the field's default.
            }
        }
        return model;
    }

    public List<T> query(SQLiteDatabase db, String selection, String[] args, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(name, null, selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public T queryOne(SQLiteDatabase db, String selection, String[] args, String orderBy) {
        List<T> list = query(db, selection, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public long insert(SQLiteDatabase db, T model) {
        return db.insert(name, null, toValues(model));
    }

    /**
     * Inserts the model or replaces the row with the same key.
     */
    public long save(SQLiteDatabase db, T model) {
        return db.insertWithOnConflict(name, null, toValues(model), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(SQLiteDatabase db, T model, String where, String[] args) {
        return db.update(name, toValues(model), where, args);
    }

    /**
     * Deletes the rows whose columns all hold the model's values.
     */
    public int delete(SQLiteDatabase db, T model) {
        ContentValues values = toValues(model);
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String column : values.keySet()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            Object value = values.get(column);
            if (value == null) {
                where.append(column).append(" IS NULL");
            } else {
                where.append(column).append("=?");
                args.add(String.valueOf(value));
            }
        }
        return db.delete(name, where.length() == 0 ? null : where.toString(), args.toArray(new String[0]));
    }

    public int count(SQLiteDatabase db, String selection, String[] args) {
        Cursor cursor = db.query(name, new String[]{"COUNT(*)"}, selection, args, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
