package com.zennora.reader.mvp.model;

public class BookMarkBean {
    private String add_dt;
    private int book_id;
    private int chapter_id;
    private String chapter_name;
    private String content;
    private int offset;

    public String getAdd_dt() {
        return add_dt;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public String getContent() {
        return content;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
