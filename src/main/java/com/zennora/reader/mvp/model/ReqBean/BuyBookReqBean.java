package com.zennora.reader.mvp.model.ReqBean;

import java.util.List;

public class BuyBookReqBean {
    private int book_id;
    private List<Integer> chapter_ids;
    private long last_sync_time;
    private int type;

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public void setChapter_ids(List<Integer> chapter_ids) {
        this.chapter_ids = chapter_ids;
    }

    public void setLast_sync_time(long last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
