package com.zennora.reader.bean;

public class ChapterIdentityBean {
    private int book_id;
    private int chapter_id;

    public int getBook_id() {
        return book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }
}
