package com.zennora.reader.db;

/**
 * The name some callers use for com.zennora.reader.dao.BookDetailDao.
 */
public class BookDetailDao extends com.zennora.reader.dao.BookDetailDao {

    private BookDetailDao() {
        super(0);
    }
}
