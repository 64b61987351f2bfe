package com.zennora.reader.mvp.model.ReqBean;

public class BookMarkReqBean {
    private int action;
    private String add_dt;
    private int book_id;
    private int chapter_id;
    private String chapter_name;
    private int chapter_offset;
    private String short_chapter;

    public void setAction(int action) {
        this.action = action;
    }

    public void setAdd_dt(String add_dt) {
        this.add_dt = add_dt;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public void setChapter_offset(int chapter_offset) {
        this.chapter_offset = chapter_offset;
    }

    public void setShort_chapter(String short_chapter) {
        this.short_chapter = short_chapter;
    }
}
