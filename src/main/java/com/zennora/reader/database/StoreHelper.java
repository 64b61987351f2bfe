package com.zennora.reader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennora.reader.application.WKRApplication;

/**
 * Opens a store's database and makes its tables: the model tables, then the plain SQL ones.
 * Tables are checked at every open, so a model that gained fields gains columns.
 */
public class StoreHelper extends SQLiteOpenHelper {

    private final ModelTable<?>[] tables;
    private final String[] sql;

    public StoreHelper(String name, ModelTable<?>[] tables, String... sql) {
        super(WKRApplication.getInstance(), name, null, 1);
        this.tables = tables;
        this.sql = sql;
    }

    private void create(SQLiteDatabase db) {
        for (ModelTable<?> table : tables) {
            table.create(db);
        }
        for (String statement : sql) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        create(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            create(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        create(db);
    }
}
