package com.zennora.reader.mvp.presenter;

import com.zennora.reader.database.model.BookShelfModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The books the shelf shows, as last drawn, for the pages that need the list without reading
 * the database.
 */
public class BookshelfCache {
    private static BookshelfCache instance;
    private volatile List<BookShelfModel> books = Collections.emptyList();

    public static synchronized BookshelfCache getInstance() {
        if (instance == null) {
            instance = new BookshelfCache();
        }
        return instance;
    }

    public void setBooks(List<BookShelfModel> books) {
        this.books = books == null ? Collections.<BookShelfModel>emptyList() : new ArrayList<>(books);
    }

    public List<BookShelfModel> getBooks() {
        return books;
    }
}
