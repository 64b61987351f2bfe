package com.zennora.open.sec;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the template's database. Its tables are made by TableManager from the stored classes, so the helper
 * creates none. Each handle taken is released; the database closes when none is held any more.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

    private int handles;

    DatabaseHelper(Context context, String name, SQLiteTemplate.ConfigHook configHook) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when the database cannot be opened.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            handles++;
            return db;
        } catch (Throwable e) {
            Logger.error(e, "open database error");
            return null;
        }
    }

    synchronized void release(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (--handles <= 0) {
            handles = 0;
            close();
        }
    }

    /**
     * Drops the open connection after an error, so the next handle opens the database afresh.
     */
    synchronized void reset() {
        handles = 0;
        close();
    }

    static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
