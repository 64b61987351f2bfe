package com.zennora.reader.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;

/**
 * Flags of the signed-in account, by name.
 */
public class AccountDbHelper {

    private static volatile AccountDbHelper instance;

    private final StoreHelper helper = new StoreHelper("account.db", new ModelTable<?>[0],
            "CREATE TABLE IF NOT EXISTS account (name TEXT PRIMARY KEY, value TEXT)");

    public static AccountDbHelper getInstance() {
        if (instance == null) {
            synchronized (AccountDbHelper.class) {
                if (instance == null) {
                    instance = new AccountDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the device's account is bound to a union account.
     */
    public void setBound(boolean bound) {
        ContentValues values = new ContentValues();
        values.put("name", "bound");
        values.put("value", bound ? "1" : "0");
        helper.getWritableDatabase().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
