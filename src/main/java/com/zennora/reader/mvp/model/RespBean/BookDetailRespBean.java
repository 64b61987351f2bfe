package com.zennora.reader.mvp.model.RespBean;

import com.google.gson.Gson;
import com.zennora.reader.bean.BaseBookDetailBean;
import com.zennora.reader.mvp.model.ReadConfigBean;

public class BookDetailRespBean extends BaseRespBean<BookDetailRespBean.DataBean> {
    public static class DataBean {
        private int audio_book_id;
        private int audio_flag;
        private String authorTagsJson;
        private String author_avatar;
        private String author_name;
        private int author_reward;
        private int auto_buy;
        private int back_add_shelf_conf;
        private String book_score_cn;
        private int book_type;
        private int buy_type;
        private int cate1_id;
        private String cate1_name;
        private int cate2_id;
        private String cate2_name;
        private String cate_cover;
        private ChapterBean chapter;
        private String chapter_url;
        private int click_count;
        private String click_count_cn;
        private int comment_count;
        private String comment_count_cn;
        private String cover;
        private String description;
        private int disable_dl;
        private String editor;
        private int favorite_count;
        private String favorite_count_cn;
        private int finish;
        private String finish_cn;
        private String first_chapter_content;
        private int first_chapter_model;
        private long free_left_time;
        private int has_buy;
        private String hot_cn;
        private String hot_cn1;
        private String hot_cn2;
        private int id;
        private int in_app;
        private boolean isOnShelf;
        private int is_audio_book;
        private int is_reward_video;
        private String isbn;
        private LastUpdateChapterBean last_update_chapter;
        private String last_update_time;
        private int mark;
        private int month_click_count;
        private String month_click_count_cn;
        private String n_chapter_content;
        private int n_chapter_model;
        private String name;
        private int price;
        private String provider;
        private String publish_info;
        private int rank;
        private int read_btn_click_count;
        public ReadConfigBean read_config;
        private int read_count;
        private String read_count_cn;
        private int recommend_count;
        private String recommend_count_cn;
        private int state;
        private String tagsJson;
        private String version;
        private int vip;
        private VoucherInfoBean voucher_info;
        private int week_click_count;
        private String week_click_count_cn;
        private int word_count;
        private String word_count_cn;

        public int getAudio_book_id() {
            return audio_book_id;
        }

        public int getAudio_flag() {
            return audio_flag;
        }

        public String getAuthorTagsJson() {
            return authorTagsJson;
        }

        public String getAuthor_avatar() {
            return author_avatar;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public int getAuthor_reward() {
            return author_reward;
        }

        public int getAuto_buy() {
            return auto_buy;
        }

        public int getBack_add_shelf_conf() {
            return back_add_shelf_conf;
        }

        public String getBook_score_cn() {
            return book_score_cn;
        }

        public int getBook_type() {
            return book_type;
        }

        public int getBuy_type() {
            return buy_type;
        }

        public int getCate1_id() {
            return cate1_id;
        }

        public String getCate1_name() {
            return cate1_name;
        }

        public int getCate2_id() {
            return cate2_id;
        }

        public String getCate2_name() {
            return cate2_name;
        }

        public String getCate_cover() {
            return cate_cover;
        }

        public ChapterBean getChapter() {
            return chapter;
        }

        public String getChapter_url() {
            return chapter_url;
        }

        public int getClick_count() {
            return click_count;
        }

        public String getClick_count_cn() {
            return click_count_cn;
        }

        public int getComment_count() {
            return comment_count;
        }

        public String getComment_count_cn() {
            return comment_count_cn;
        }

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }

        public int getDisable_dl() {
            return disable_dl;
        }

        public String getEditor() {
            return editor;
        }

        public int getFavorite_count() {
            return favorite_count;
        }

        public String getFavorite_count_cn() {
            return favorite_count_cn;
        }

        public int getFinish() {
            return finish;
        }

        public String getFinish_cn() {
            return finish_cn;
        }

        public String getFirst_chapter_content() {
            return first_chapter_content;
        }

        public int getFirst_chapter_model() {
            return first_chapter_model;
        }

        public long getFree_left_time() {
            return free_left_time;
        }

        public int getHas_buy() {
            return has_buy;
        }

        public void setHas_buy(int has_buy) {
            this.has_buy = has_buy;
        }

        public String getHot_cn() {
            return hot_cn;
        }

        public String getHot_cn1() {
            return hot_cn1;
        }

        public String getHot_cn2() {
            return hot_cn2;
        }

        public int getId() {
            return id;
        }

        public int getIn_app() {
            return in_app;
        }

        public void setIsOnShelf(boolean isOnShelf) {
            this.isOnShelf = isOnShelf;
        }

        public int getIs_audio_book() {
            return is_audio_book;
        }

        public int getIs_reward_video() {
            return is_reward_video;
        }

        public String getIsbn() {
            return isbn;
        }

        public LastUpdateChapterBean getLast_update_chapter() {
            return last_update_chapter;
        }

        public String getLast_update_time() {
            return last_update_time;
        }

        public int getMark() {
            return mark;
        }

        public int getMonth_click_count() {
            return month_click_count;
        }

        public String getMonth_click_count_cn() {
            return month_click_count_cn;
        }

        public String getN_chapter_content() {
            return n_chapter_content;
        }

        public int getN_chapter_model() {
            return n_chapter_model;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public String getProvider() {
            return provider;
        }

        public String getPublish_info() {
            return publish_info;
        }

        public int getRank() {
            return rank;
        }

        public int getRead_btn_click_count() {
            return read_btn_click_count;
        }

        public int getRead_count() {
            return read_count;
        }

        public String getRead_count_cn() {
            return read_count_cn;
        }

        public int getRecommend_count() {
            return recommend_count;
        }

        public String getRecommend_count_cn() {
            return recommend_count_cn;
        }

        public int getState() {
            return state;
        }

        public String getTagsJson() {
            return tagsJson;
        }

        public String getVersion() {
            return version;
        }

        public int getVip() {
            return vip;
        }

        public VoucherInfoBean getVoucher_info() {
            return voucher_info;
        }

        public int getWeek_click_count() {
            return week_click_count;
        }

        public String getWeek_click_count_cn() {
            return week_click_count_cn;
        }

        public int getWord_count() {
            return word_count;
        }

        public String getWord_count_cn() {
            return word_count_cn;
        }

        public static class ChapterBean {
            private int auto_remind_update;
            private int chapter_id;
            private String chapter_name;
            private int chapter_offset;
            private float percent;
            private int read_chapter_id;

            public int getAuto_remind_update() {
                return auto_remind_update;
            }

            public int getChapter_id() {
                return chapter_id;
            }

            public String getChapter_name() {
                return chapter_name;
            }

            public int getChapter_offset() {
                return chapter_offset;
            }

            public float getPercent() {
                return percent;
            }

            public int getRead_chapter_id() {
                return read_chapter_id;
            }
        }

        public static class CommentItemBean extends BaseBookDetailBean {
            private String avatar;
            private String comment_content;
            private String create_cn;
            private boolean needShowBottomLine;
            private String user_name;

            public String getAvatar() {
                return avatar;
            }

            public String getComment_content() {
                return comment_content;
            }

            public String getCreate_cn() {
                return create_cn;
            }

            public boolean isNeedShowBottomLine() {
                return needShowBottomLine;
            }

            public String getUser_name() {
                return user_name;
            }
        }

        public static class LastUpdateChapterBean {
            public String toJson() {
                return new Gson().toJson(this);
            }
        }

        public static class VoucherInfoBean {
            private int is_gain;
            private boolean nativeUsed;
            private GainVoucherRespBean.DataBean voucher;

            public int getIs_gain() {
                return is_gain;
            }

            public void setIs_gain(int is_gain) {
                this.is_gain = is_gain;
            }

            public void setNativeUsed(boolean nativeUsed) {
                this.nativeUsed = nativeUsed;
            }

            public GainVoucherRespBean.DataBean getVoucher() {
                return voucher;
            }

            public void setVoucher(GainVoucherRespBean.DataBean voucher) {
                this.voucher = voucher;
            }
        }
    }
}
