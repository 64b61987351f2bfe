package com.zennora.reader.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.StatDbModel;

import java.util.List;

/**
 * Statistics waiting to be sent. status 0 waits, 1 is being sent.
 */
public class StatDbHelper {

    private static final ModelTable<StatDbModel> STAT = new ModelTable<>("stat", StatDbModel.class, "id", true);

    private static volatile StatDbHelper instance;

    private final StoreHelper helper = new StoreHelper("stat.db", new ModelTable<?>[0],
            "CREATE TABLE IF NOT EXISTS stat (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, status INTEGER DEFAULT 0, create_time INTEGER)");

    public static StatDbHelper getInstance() {
        if (instance == null) {
            synchronized (StatDbHelper.class) {
                if (instance == null) {
                    instance = new StatDbHelper();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public long insert(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("status", 0);
        values.put("create_time", System.currentTimeMillis());
        return db().insert(STAT.name, null, values);
    }

    public int count() {
        return STAT.count(db(), null, null);
    }

    /**
     * The oldest count rows with the status.
     */
    public List<StatDbModel> queryBatch(int status, int count) {
        return STAT.query(db(), "status=?", ModelTable.args(status), "id", String.valueOf(count));
    }

    public void updateStatus(List<String> ids, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        SQLiteDatabase db = db();
        for (String id : ids) {
            db.update(STAT.name, values, "id=?", new String[]{id});
        }
    }

    public void deleteByIds(List<String> ids) {
        SQLiteDatabase db = db();
        for (String id : ids) {
            db.delete(STAT.name, "id=?", new String[]{id});
        }
    }
}
