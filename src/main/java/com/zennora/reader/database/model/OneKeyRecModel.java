package com.zennora.reader.database.model;

public class OneKeyRecModel {
    private int _id;
    private int book_id;
    private int has_click;
    private int type;

    public OneKeyRecModel() {
    }

    public OneKeyRecModel(int bookId, int type, int hasClick) {
        this.book_id = bookId;
        this.type = type;
        this.has_click = hasClick;
    }

    public int getHas_click() {
        return has_click;
    }
}
