package com.zennora.reader.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponExpireData implements Parcelable {
    private int auto_subscribe;
    private int bookId;
    private int buy_chapter_count;
    private int chapterId;
    private int localAutoSubscribe;
    private int will_expire_point;

    public CouponExpireData() {
    }

    public int getAuto_subscribe() {
        return auto_subscribe;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBuy_chapter_count() {
        return buy_chapter_count;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getLocalAutoSubscribe() {
        return localAutoSubscribe;
    }

    public void setLocalAutoSubscribe(int localAutoSubscribe) {
        this.localAutoSubscribe = localAutoSubscribe;
    }

    public int getWill_expire_point() {
        return will_expire_point;
    }

    protected CouponExpireData(Parcel in) {
        auto_subscribe = in.readInt();
        bookId = in.readInt();
        buy_chapter_count = in.readInt();
        chapterId = in.readInt();
        localAutoSubscribe = in.readInt();
        will_expire_point = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(auto_subscribe);
        dest.writeInt(bookId);
        dest.writeInt(buy_chapter_count);
        dest.writeInt(chapterId);
        dest.writeInt(localAutoSubscribe);
        dest.writeInt(will_expire_point);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CouponExpireData> CREATOR = new Parcelable.Creator<CouponExpireData>() {
        @Override
        public CouponExpireData createFromParcel(Parcel in) {
            return new CouponExpireData(in);
        }

        @Override
        public CouponExpireData[] newArray(int size) {
            return new CouponExpireData[size];
        }
    };
}
