package com.zennora.reader.dao;

import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.OneKeyRecModel;

import static com.zennora.reader.database.ModelTable.args;

/**
 * Whether the one-key recommendation shown at a book's end was taken, by book and type.
 */
public class OneKeyRecManager {

    private static final ModelTable<OneKeyRecModel> RECORD = new ModelTable<>("one_key_rec", OneKeyRecModel.class, "_id", true);

    private static volatile OneKeyRecManager instance;

    private final StoreHelper helper = new StoreHelper("recommend_record.db", new ModelTable<?>[]{RECORD});

    public static OneKeyRecManager getInstance() {
        if (instance == null) {
            synchronized (OneKeyRecManager.class) {
                if (instance == null) {
                    instance = new OneKeyRecManager();
                }
            }
        }
        return instance;
    }

    public OneKeyRecModel getRecord(int bookId, int type) {
        return RECORD.queryOne(helper.getWritableDatabase(), "book_id=? AND type=?", args(bookId, type), "_id DESC");
    }

    public long save(OneKeyRecModel record) {
        return RECORD.insert(helper.getWritableDatabase(), record);
    }
}
