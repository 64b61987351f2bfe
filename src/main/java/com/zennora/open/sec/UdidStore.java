package com.zennora.open.sec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device id in both shared preferences and a database table, so either copy can restore
 * the other.
 */
final class UdidStore {
    private volatile SQLiteTemplate database;
    private SharedPreferences prefs;
    Context context;

    @TableName("_r")
    public static class UdidRecord {
        @ColumnName("_i")
        public String udid;
    }

    UdidStore(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates the database once. The context is only
     * used on that first call.
     */
    final SQLiteTemplate getDatabase(Context context) {
        if (this.database == null) {
            synchronized (this) {
                if (this.database == null) {
                    this.database = new SQLiteTemplate(context, "wkagent_ds007.db");
                }
            }
        }
        return this.database;
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    final void saveUdidToPrefs(final String s) {
        final SharedPreferences.Editor edit = this.getPrefs(this.context).edit();
        edit.putString("e_udid", s);
        edit.commit();
    }

    final void saveUdidToDb(final String s) {
        final UdidRecord recordUdid = new UdidRecord();
        recordUdid.udid = s;
        // The table is prepared before every insert so the first insert also works on a fresh
        // database.
        this.getDatabase(this.context).ensureTable(UdidRecord.class);
        this.getDatabase(this.context).insert(recordUdid);
    }

    final SharedPreferences getPrefs(final Context context) {
        if (this.prefs == null) {
            this.prefs = context.getSharedPreferences("wk_u1d0i2d9", 0);
        }
        return this.prefs;
    }

    /**
     * Preferences are written before the database.
     */
    final void saveUdid(final String s) {
        this.saveUdidToPrefs(s);
        this.saveUdidToDb(s);
    }
}
