package com.zennora.reader.mvp.model;

public class RewardAuthorBean {
    private String bookCover;
    private int bookId;
    private int bookMark;
    private int chapterId;
    private int gift_count;
    private int like_count;
    private String name;
    private int reward_count;
    private int show_interval;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getBookCover() {
        return bookCover;
    }

    public int getBookMark() {
        return bookMark;
    }

    public String getName() {
        return name;
    }

    public void setBookMark(int bookMark) {
        this.bookMark = bookMark;
    }

    public int getShow_interval() {
        return show_interval;
    }

    public void setReward_count(int reward_count) {
        this.reward_count = reward_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setGift_count(int gift_count) {
        this.gift_count = gift_count;
    }
}
