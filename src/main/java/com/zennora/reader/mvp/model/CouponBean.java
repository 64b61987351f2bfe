package com.zennora.reader.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponBean implements Parcelable {
    public int amount;
    public long begin_time;
    public int condition;
    public String desc;
    public long end_time;
    public int field;
    public String id;
    public String link_url;
    public int min_limit;
    public String name;
    public int scene;
    public int status;
    public String title;
    public int type;
    public int use_type;
    public String voucher_id;

    public CouponBean() {
    }

    protected CouponBean(Parcel in) {
        amount = in.readInt();
        begin_time = in.readLong();
        condition = in.readInt();
        desc = in.readString();
        end_time = in.readLong();
        field = in.readInt();
        id = in.readString();
        link_url = in.readString();
        min_limit = in.readInt();
        name = in.readString();
        scene = in.readInt();
        status = in.readInt();
        title = in.readString();
        type = in.readInt();
        use_type = in.readInt();
        voucher_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeLong(begin_time);
        dest.writeInt(condition);
        dest.writeString(desc);
        dest.writeLong(end_time);
        dest.writeInt(field);
        dest.writeString(id);
        dest.writeString(link_url);
        dest.writeInt(min_limit);
        dest.writeString(name);
        dest.writeInt(scene);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(use_type);
        dest.writeString(voucher_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CouponBean> CREATOR = new Parcelable.Creator<CouponBean>() {
        @Override
        public CouponBean createFromParcel(Parcel in) {
            return new CouponBean(in);
        }

        @Override
        public CouponBean[] newArray(int size) {
            return new CouponBean[size];
        }
    };
}
