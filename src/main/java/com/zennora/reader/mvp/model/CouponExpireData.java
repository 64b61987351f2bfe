package com.zennora.reader.mvp.model;

public class CouponExpireData {
    private int auto_subscribe;
    private int bookId;
    private int buy_chapter_count;
    private int chapterId;
    private int localAutoSubscribe;
    private int will_expire_point;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setLocalAutoSubscribe(int localAutoSubscribe) {
        this.localAutoSubscribe = localAutoSubscribe;
    }

    public int getBookId() {
        return bookId;
    }

    public int getWill_expire_point() {
        return will_expire_point;
    }

    public int getBuy_chapter_count() {
        return buy_chapter_count;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getLocalAutoSubscribe() {
        return localAutoSubscribe;
    }

    public int getAuto_subscribe() {
        return auto_subscribe;
    }
}
