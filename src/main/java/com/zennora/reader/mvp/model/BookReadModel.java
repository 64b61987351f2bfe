package com.zennora.reader.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookReadModel {
    private int auto_buy;
    private long book_free_end_date;
    private int buy_now;
    private int chapter_has_buy;
    private int chapter_id;
    private String content;
    private CouponExpireData coupon_expire_data;
    private int first_buy;
    private long free_left_time;
    private int in_app;
    private int is_unlock;
    private int price;
    private PullShortDetailBean pull_short_detail;
    private int subscribe_type;
    private boolean sync_chapter_list;
    private int vip;
    private int vip_price;

    public int getAuto_buy() {
        return auto_buy;
    }

    public long getBook_free_end_date() {
        return book_free_end_date;
    }

    public int getBuy_now() {
        return buy_now;
    }

    public int getChapter_has_buy() {
        return chapter_has_buy;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getContent() {
        return content;
    }

    public CouponExpireData getCoupon_expire_data() {
        return coupon_expire_data;
    }

    public int getFirst_buy() {
        return first_buy;
    }

    public long getFree_left_time() {
        return free_left_time;
    }

    public int getIn_app() {
        return in_app;
    }

    public int getIs_unlock() {
        return is_unlock;
    }

    public int getPrice() {
        return price;
    }

    public PullShortDetailBean getPull_short_detail() {
        return pull_short_detail;
    }

    public int getSubscribe_type() {
        return subscribe_type;
    }

    public boolean isSync_chapter_list() {
        return sync_chapter_list;
    }

    public int getVip() {
        return vip;
    }

    public int getVip_price() {
        return vip_price;
    }

    public static class ChapterTextAdInfo implements Parcelable {
        private String ac_btn_txt;
        private String ac_content;
        private String ac_id;
        private String ac_other_msg;
        private String ac_text_id;
        private String ac_title;
        private int ac_type;
        private double amount;
        private String charge_params;
        private String content;
        private String deep_link;
        private int respCode;
        private int word_index;

        public ChapterTextAdInfo() {
        }

        public String getAc_btn_txt() {
            return ac_btn_txt;
        }

        public String getAc_content() {
            return ac_content;
        }

        public String getAc_id() {
            return ac_id;
        }

        public String getAc_other_msg() {
            return ac_other_msg;
        }

        public String getAc_text_id() {
            return ac_text_id;
        }

        public String getAc_title() {
            return ac_title;
        }

        public int getAc_type() {
            return ac_type;
        }

        public double getAmount() {
            return amount;
        }

        public String getCharge_params() {
            return charge_params;
        }

        public String getContent() {
            return content;
        }

        public String getDeep_link() {
            return deep_link;
        }

        public int getRespCode() {
            return respCode;
        }

        public int getWord_index() {
            return word_index;
        }

        protected ChapterTextAdInfo(Parcel in) {
            ac_btn_txt = in.readString();
            ac_content = in.readString();
            ac_id = in.readString();
            ac_other_msg = in.readString();
            ac_text_id = in.readString();
            ac_title = in.readString();
            ac_type = in.readInt();
            amount = in.readDouble();
            charge_params = in.readString();
            content = in.readString();
            deep_link = in.readString();
            respCode = in.readInt();
            word_index = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ac_btn_txt);
            dest.writeString(ac_content);
            dest.writeString(ac_id);
            dest.writeString(ac_other_msg);
            dest.writeString(ac_text_id);
            dest.writeString(ac_title);
            dest.writeInt(ac_type);
            dest.writeDouble(amount);
            dest.writeString(charge_params);
            dest.writeString(content);
            dest.writeString(deep_link);
            dest.writeInt(respCode);
            dest.writeInt(word_index);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ChapterTextAdInfo> CREATOR = new Parcelable.Creator<ChapterTextAdInfo>() {
            @Override
            public ChapterTextAdInfo createFromParcel(Parcel in) {
                return new ChapterTextAdInfo(in);
            }

            @Override
            public ChapterTextAdInfo[] newArray(int size) {
                return new ChapterTextAdInfo[size];
            }
        };
    }

    public static class PullShortDetailBean {
        private String author_name;
        private String cover;
        private int id;
        private int max_chapter_seq_id;
        private String name;

        public String getAuthor_name() {
            return author_name;
        }

        public String getCover() {
            return cover;
        }

        public int getId() {
            return id;
        }

        public int getMax_chapter_seq_id() {
            return max_chapter_seq_id;
        }

        public String getName() {
            return name;
        }
    }

    public static class UnlockChaptersDialogOption {
        private long amount;
        private int chapter_count;
        private int discount_amount;

        public long getAmount() {
            return amount;
        }

        public int getChapter_count() {
            return chapter_count;
        }

        public int getDiscount_amount() {
            return discount_amount;
        }
    }

    public static class VideoConfModel {
        private boolean textLinkValid;

        public boolean isTextLinkValid() {
            return textLinkValid;
        }
    }
}
