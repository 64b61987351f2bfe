package com.zennora.reader.event;

import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import java.util.List;

/**
 * Carries the shelf after a sync with the server: the code is 1 for the cached shelf, 0 when
 * the sync succeeded, the tag names the request. The synced books are the server's shelf entries.
 */
public class BookshelfSyncEvent {
    private int code;
    private String tag;
    private List<BookShelfModel> books;
    private List<BookShelfRespBean.DataBean> syncBooks;
    private List<BookshelfAdRespBean.DataBean> bannerData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<BookShelfModel> getBooks() {
        return books;
    }

    public void setBooks(List<BookShelfModel> books) {
        this.books = books;
    }

    public List<BookShelfRespBean.DataBean> getSyncBooks() {
        return syncBooks;
    }

    public void setSyncBooks(List<BookShelfRespBean.DataBean> syncBooks) {
        this.syncBooks = syncBooks;
    }

    public List<BookshelfAdRespBean.DataBean> getBannerData() {
        return bannerData;
    }

    public void setBannerData(List<BookshelfAdRespBean.DataBean> bannerData) {
        this.bannerData = bannerData;
    }
}
