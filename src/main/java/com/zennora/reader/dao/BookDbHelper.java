package com.zennora.reader.dao;

/**
 * The name some callers use for BookDetailDao.
 */
public class BookDbHelper extends BookDetailDao {

    private BookDbHelper() {
        super(0);
    }
}
