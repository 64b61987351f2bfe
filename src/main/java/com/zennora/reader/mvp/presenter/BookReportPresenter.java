package com.zennora.reader.mvp.presenter;

import com.zennora.reader.network.service.BookService;

/**
 * Sends a reader's request for a book that search did not find.
 */
public class BookReportPresenter extends BasePresenter {
    private static BookReportPresenter instance;

    private BookReportPresenter() {
    }

    public static BookReportPresenter getInstance() {
        if (instance == null) {
            synchronized (BookReportPresenter.class) {
                if (instance == null) {
                    instance = new BookReportPresenter();
                }
            }
        }
        return instance;
    }

    public void reportBook(final String bookName, final String authorName) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookService.getInstance().reportBook(bookName, authorName);
            }
        });
    }
}
