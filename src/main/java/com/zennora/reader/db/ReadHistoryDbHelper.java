package com.zennora.reader.db;

import com.zennora.reader.dao.BookShelfDao;

/**
 * The browsing history, which BookShelfDao keeps.
 */
public class ReadHistoryDbHelper {

    private static final ReadHistoryDbHelper instance = new ReadHistoryDbHelper();

    public static ReadHistoryDbHelper getInstance() {
        return instance;
    }

    public void clear() {
        BookShelfDao.getInstance().clearBookHistory();
    }
}
