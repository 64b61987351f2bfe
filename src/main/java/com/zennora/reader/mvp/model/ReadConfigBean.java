package com.zennora.reader.mvp.model;

import android.text.TextUtils;
import com.zennora.reader.bean.PayFeedbackInfo;
import com.zennora.reader.bean.ReadBubbleConfigBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import java.util.ArrayList;
import java.util.List;

public class ReadConfigBean {
    public int ad_free;
    public int ad_style;
    public int buy_type;
    public int buyable_count;
    public ChapterAdInfo chapter_ad;
    public ChapterEndOptimizationInfo chapter_end_optimization;
    public ChapterEndV3Info chapter_end_v3;
    public int charge_mode;
    public int force_ad;
    public int free_read;
    public int free_read_count;
    public int full_screen;
    public List<Integer> hot_chapter_ids;
    public ArrayList<InsertPageModel> insert_pages;
    public int line_count;
    public int lines;
    public NewChapterEndInfo new_chapter_end;
    public NewChapterAdInfo new_chapter_ad;
    public NewChapterIn new_chapter_in;
    public PageAdInfo page_ad;
    public PayFeedbackInfo pay_feedback;
    public ReadBubbleConfigBean read_bubble;
    public int read_mode;
    public long server_time;
    public List<ShareInfoBean> share_info;
    public int single_subscribe;

    public static class BannerAdInfo {
        private List<DspInfo> dsp;
        private int freq_interval;
        private int freq_type;
        private int has_ad;
        private int height;
        private int slot_id;
        private String sub_title;
        private String title;

        public BannerAdInfo() {
        }

        public BannerAdInfo(int has_ad, int slot_id, String title, String sub_title, int freq_type, int height) {
            this.has_ad = has_ad;
            this.slot_id = slot_id;
            this.title = title;
            this.sub_title = sub_title;
            this.freq_type = freq_type;
            this.height = height;
        }

        public List<DspInfo> getDsp() {
            return dsp;
        }

        public int getFreq_interval() {
            return freq_interval;
        }

        public int getFreq_type() {
            return freq_type;
        }

        public int getHas_ad() {
            return has_ad;
        }

        public int getSlot_id() {
            return slot_id;
        }
    }

    public static class ChapterAdInfo {
        public int chapter_interval;
        private int free_chapter_has_ad;
        private int has_ad;
        public RemoveAdOptionItem remove_ad_option;
        public String slot_id;

        public int getFree_chapter_has_ad() {
            return free_chapter_has_ad;
        }

        public int getHas_ad() {
            return has_ad;
        }
    }

    public static class ChapterEndOptimizationInfo {
        public int chapter_type;
        public String dialog;
        public List<NewChapterEndConfig> index;
        public int status;
        public int user_type;
    }

    public static class ChapterEndV3Info {
        public int chapter_seq_id_start;
        public int continue_show_chapter;
        public int cycle_interval_chapter;
        public int cycle_times;
        public int is_more;
    }

    public static class DspConf {
        public int expire_time;
        public int max;
        public int min;
    }

    public static class DspInfo {
        public List<DspConf> conf;
        public int dspid;
    }

    public static class InsertPageModel {
        public int page_index;
        public int seq_id;
    }

    public static class NewChapterAdInfo extends PageAdInfo {
        public int count_down_time_video_ad;
        public int insert_type;
        public int interval;
        public int preload;
        public int start_seq;
    }

    public static class NewChapterEndConfig {
        public int interval;
        public int max;
        public int min;
    }

    public static class NewChapterEndInfo {
        public int is_show_long_desc;
        public int is_show_old_recommend;
        public int long_desc_seq_id_end;
        public int long_desc_seq_id_mod;
        public int long_desc_seq_id_start;
        public int old_recommend_seq_id_end;
        public int old_recommend_seq_id_mod;
        public int old_recommend_seq_id_start;
    }

    public static class NewChapterIn {
        public int chaper_type;
        public List<NewChapterInIndex> index;
    }

    public static class NewChapterInIndex {
        public int interval;
        public int max;
        public int min;
    }

    public static class PageAdInfo {
        private int adType;
        public int ad_style;
        public int chapter_count_down_time;
        public int page_interval;
        public String slot_id;

        public int getAdType() {
            return adType;
        }

        public boolean hasAd() {
            return ad_style > 0;
        }
    }

    public static class PageCloseAdConfModel {
        private int aid_page_btn_type;
        private String border_color;
        private int btn_state;
        private int button_position;
        private String deep_link;
        private int encourage_video_state;
        private String fill_color;
        private int id;
        private String name;
        public int num;
        private int page_btn_type;
        private PopInfoModel pop_text;
        private String text_color;
        private String text_color_night;
        private float text_size;
        private int underline;

        public int getAid_page_btn_type() {
            return aid_page_btn_type;
        }

        public String getBorder_color() {
            return border_color;
        }

        public int getBtn_state() {
            return btn_state;
        }

        public int getButton_position() {
            return button_position;
        }

        public String getDeep_link() {
            return deep_link;
        }

        public int getEncourage_video_state() {
            return encourage_video_state;
        }

        public String getFill_color() {
            return fill_color;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPage_btn_type() {
            return page_btn_type;
        }

        public PopInfoModel getPop_text() {
            return pop_text;
        }

        public String getText_color() {
            return text_color;
        }

        public String getText_color_night() {
            return text_color_night;
        }

        public float getText_size() {
            return text_size;
        }

        public boolean hasFillColor() {
            return !TextUtils.isEmpty(fill_color);
        }

        public boolean hasBorder() {
            return !TextUtils.isEmpty(border_color);
        }

        public boolean hasUnderline() {
            return underline == 1;
        }
    }

    public static class PopInfoModel {
        public CloseAdBean closeAd;
        public FirstBean first;
        public RecommendAdStatusBean recommendAdStatus;
        public SecondBean second;
        public ThirdBean third;

        public static class CloseAdBean {
            public String title;
        }

        public static class FirstBean {
            public String title;
        }

        public static class RecommendAdStatusBean {
            public String title;
        }

        public static class SecondBean {
            public String sub_title;
            public String title;
        }

        public static class ThirdBean {
            public String title;
        }
    }

    public static class RemoveAdOptionItem {
        public String ac_id;
        public int color;
        public int is_open;
        public int price;
        public RewardDialogInfoBean reward_pop;
        public String tag;
        public String title;
    }

    public static class VipTextLinkData {
        private String text;
        private boolean valid;

        public String getText() {
            return text;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
