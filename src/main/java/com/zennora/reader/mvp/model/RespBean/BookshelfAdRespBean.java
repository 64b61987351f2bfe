package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import java.util.List;

public class BookshelfAdRespBean extends BaseRespBean<List<BookshelfAdRespBean.DataBean>> {
    public static class DataBean {
        private String athena_url;
        private String author;
        private String banner_bottom_text;
        private String banner_flag_text;
        private String banner_flag_type;
        private int book_channel;
        private int bookid;
        private String button_text;
        private String cpack_uni_rec_id;
        private String desc;
        private String estr;
        private int interval;
        private String itemcode;
        private String key;
        private int mark;
        private String msg;
        private String msg_cover;
        private String msg_type;
        private String read_count_cn;
        private String subtitle;
        private String take_tag_info;
        private int take_tag_type;
        private int type;
        private String upack_rec_id;
        private String url;
        private WXAdvNativeAd wxAdvNativeAd;

        public String getAthena_url() {
            return athena_url;
        }

        public String getAuthor() {
            return author;
        }

        public String getBanner_bottom_text() {
            return banner_bottom_text;
        }

        public String getBanner_flag_text() {
            return banner_flag_text;
        }

        public String getBanner_flag_type() {
            return banner_flag_type;
        }

        public int getBook_channel() {
            return book_channel;
        }

        public int getBookid() {
            return bookid;
        }

        public String getButton_text() {
            return button_text;
        }

        public String getCpack_uni_rec_id() {
            return cpack_uni_rec_id;
        }

        public String getDesc() {
            return desc;
        }

        public String getEstr() {
            return estr;
        }

        public int getInterval() {
            return interval;
        }

        public String getItemcode() {
            return itemcode;
        }

        public String getKey() {
            return key;
        }

        public int getMark() {
            return mark;
        }

        public String getMsg() {
            return msg;
        }

        public String getMsg_cover() {
            return msg_cover;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public String getRead_count_cn() {
            return read_count_cn;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTake_tag_info() {
            return take_tag_info;
        }

        public int getTake_tag_type() {
            return take_tag_type;
        }

        public int getType() {
            return type;
        }

        public String getUpack_rec_id() {
            return upack_rec_id;
        }

        public String getUrl() {
            return url;
        }

        public WXAdvNativeAd getWxAdvNativeAd() {
            return wxAdvNativeAd;
        }

        public int getItemBgColor(int channel) {
            // the book's channel picks the card colour: 1 male, 2 female, any other none
            if (channel == 1) {
                return 0xFF4A7FD6;
            } else if (channel == 2) {
                return 0xFFD6577F;
            }
            return 0;
        }
    }
}
