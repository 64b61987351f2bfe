package com.zennora.reader.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardAuthorBean implements Parcelable {
    private String bookCover;
    private int bookId;
    private int bookMark;
    private int chapterId;
    private int gift_count;
    private int like_count;
    private String name;
    private int reward_count;
    private int show_interval;

    public RewardAuthorBean() {
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBookMark() {
        return bookMark;
    }

    public void setBookMark(int bookMark) {
        this.bookMark = bookMark;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setGift_count(int gift_count) {
        this.gift_count = gift_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReward_count(int reward_count) {
        this.reward_count = reward_count;
    }

    public int getShow_interval() {
        return show_interval;
    }

    protected RewardAuthorBean(Parcel in) {
        bookCover = in.readString();
        bookId = in.readInt();
        bookMark = in.readInt();
        chapterId = in.readInt();
        gift_count = in.readInt();
        like_count = in.readInt();
        name = in.readString();
        reward_count = in.readInt();
        show_interval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookCover);
        dest.writeInt(bookId);
        dest.writeInt(bookMark);
        dest.writeInt(chapterId);
        dest.writeInt(gift_count);
        dest.writeInt(like_count);
        dest.writeString(name);
        dest.writeInt(reward_count);
        dest.writeInt(show_interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RewardAuthorBean> CREATOR = new Parcelable.Creator<RewardAuthorBean>() {
        @Override
        public RewardAuthorBean createFromParcel(Parcel in) {
            return new RewardAuthorBean(in);
        }

        @Override
        public RewardAuthorBean[] newArray(int size) {
            return new RewardAuthorBean[size];
        }
    };
}
