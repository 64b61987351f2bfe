package com.zennora.reader.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.FontInfoModel;

import java.util.List;

import static com.zennora.reader.database.ModelTable.args;

/**
 * The reader's fonts and their download status: 1 downloaded, 0 not.
 */
public class FontDbManager {

    private static final ModelTable<FontInfoModel> FONT = new ModelTable<>("font", FontInfoModel.class, "id", false);

    private static volatile FontDbManager instance;

    private final StoreHelper helper = new StoreHelper("font.db", new ModelTable<?>[]{FONT});

    public static FontDbManager getInstance() {
        if (instance == null) {
            synchronized (FontDbManager.class) {
                if (instance == null) {
                    instance = new FontDbManager();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public List<FontInfoModel> queryAll() {
        return FONT.query(db(), null, null, "id", null);
    }

    public FontInfoModel queryById(long id) {
        return FONT.queryOne(db(), "id=?", args(id), null);
    }

    /**
     * Saves the fonts, replacing rows with the same id; answers how many were written.
     */
    public long insertOrReplace(List<FontInfoModel> fonts) {
        long count = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (FontInfoModel font : fonts) {
                if (FONT.save(db, font) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int delete(long id) {
        return db().delete(FONT.name, "id=?", args(id));
    }

    private int setDownloadStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        return db().update(FONT.name, values, "id=?", args(id));
    }

    public int markDownloaded(long id) {
        return setDownloadStatus(id, 1);
    }

    public int resetDownloadStatus(long id) {
        return setDownloadStatus(id, 0);
    }
}
