package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.ChapterBannerBookModel;

public class ChapterBannerRespBean extends BaseRespBean<ChapterBannerBookModel> {
    private int bookid;
    private int chapterid;
    private String x_request_id;

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public String getX_request_id() {
        return x_request_id;
    }
}
