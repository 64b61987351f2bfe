package com.zennora.reader.data;

/**
 * The name some callers use for com.zennora.reader.dao.BookShelfDao.
 */
public class BookShelfDao extends com.zennora.reader.dao.BookShelfDao {

    private BookShelfDao() {
    }
}
