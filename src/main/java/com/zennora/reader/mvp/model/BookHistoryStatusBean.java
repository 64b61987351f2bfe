package com.zennora.reader.mvp.model;

public class BookHistoryStatusBean {
    private int book_id;
    private int book_shelf_status;

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getBook_shelf_status() {
        return book_shelf_status;
    }

    public void setBook_shelf_status(int book_shelf_status) {
        this.book_shelf_status = book_shelf_status;
    }
}
