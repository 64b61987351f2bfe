package com.zennora.reader.dao;

/**
 * The name some callers use for BookShelfDao.
 */
public class BookshelfDbHelper extends BookShelfDao {

    private BookshelfDbHelper() {
    }
}
