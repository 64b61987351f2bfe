package com.zennora.reader.db;

import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.BookConsumeReportModel;

/**
 * Consume reports that failed to reach the server, kept to be sent again.
 */
public class BookConsumeDbHelper {

    private static final ModelTable<BookConsumeReportModel> CONSUME = new ModelTable<>("consume_report", BookConsumeReportModel.class, "_id", true);

    private static volatile BookConsumeDbHelper instance;

    private final StoreHelper helper = new StoreHelper("consume.db", new ModelTable<?>[]{CONSUME});

    public static BookConsumeDbHelper getInstance() {
        if (instance == null) {
            synchronized (BookConsumeDbHelper.class) {
                if (instance == null) {
                    instance = new BookConsumeDbHelper();
                }
            }
        }
        return instance;
    }

    public long insert(BookConsumeReportModel report) {
        return CONSUME.insert(helper.getWritableDatabase(), report);
    }

    /**
     * Removes the reports equal to new BookConsumeReportModel(isOn, adId).
     */
    public int delete(int isOn, int adId) {
        return CONSUME.delete(helper.getWritableDatabase(), new BookConsumeReportModel(isOn, adId));
    }
}
