package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.database.model.BookShelfModel;
import java.util.List;

public class ConfigRespBean extends BaseRespBean<ConfigRespBean.DataBean> {
    public static class AccountSloganInfo {
        private String be_writer_slogan;
        private String be_writer_slogan_icon;
        private String be_writer_url;
        private String benefit_center_icon;
        private int book_shelf_login_tips_config;
        private int book_store_login_tips_config;
        private String recharge_slogan;
        private String recharge_slogan_icon;

        public String getBe_writer_slogan() {
            return be_writer_slogan;
        }

        public String getBe_writer_slogan_icon() {
            return be_writer_slogan_icon;
        }

        public String getBe_writer_url() {
            return be_writer_url;
        }

        public String getBenefit_center_icon() {
            return benefit_center_icon;
        }

        public int getBook_shelf_login_tips_config() {
            return book_shelf_login_tips_config;
        }

        public int getBook_store_login_tips_config() {
            return book_store_login_tips_config;
        }

        public String getRecharge_slogan() {
            return recharge_slogan;
        }

        public String getRecharge_slogan_icon() {
            return recharge_slogan_icon;
        }
    }

    public static class AdPageClickEvent {
        private int area;
        private int duration;

        public int getArea() {
            return area;
        }

        public void setArea(int area) {
            this.area = area;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    public static class AdTaiChi {
        private String screen_1;
        private String screen_10;
        private String screen_11;
        private String screen_12;
        private String screen_13;
        private String screen_14;
        private String screen_2;
        private String screen_3;
        private String screen_4;
        private String screen_5;
        private String screen_6;
        private String screen_7;
        private String screen_8;
        private String screen_9;

        public String getScreen_1() {
            return screen_1;
        }

        public String getScreen_10() {
            return screen_10;
        }

        public String getScreen_11() {
            return screen_11;
        }

        public String getScreen_12() {
            return screen_12;
        }

        public String getScreen_13() {
            return screen_13;
        }

        public String getScreen_14() {
            return screen_14;
        }

        public String getScreen_2() {
            return screen_2;
        }

        public String getScreen_3() {
            return screen_3;
        }

        public String getScreen_4() {
            return screen_4;
        }

        public String getScreen_5() {
            return screen_5;
        }

        public String getScreen_6() {
            return screen_6;
        }

        public String getScreen_7() {
            return screen_7;
        }

        public String getScreen_8() {
            return screen_8;
        }

        public String getScreen_9() {
            return screen_9;
        }
    }

    public static class ChapterSubscribePolicy {
        private int batch_sub_policy;
        private int charge_list_up;
        private int single_sub_policy;

        public int getBatch_sub_policy() {
            return batch_sub_policy;
        }

        public int getCharge_list_up() {
            return charge_list_up;
        }

        public int getSingle_sub_policy() {
            return single_sub_policy;
        }
    }

    public static class DataBean {
        private AccountSloganInfo account_slogan_info;
        private String ad_default_tab;
        private AdmyBean admy;
        private int author_reward;
        private int back_ad_read;
        private int batch_charge_get_vip;
        private BatchSubscribeVipDialogConfBean batch_subscribe_vip_dialog_conf;
        private String batch_tip;
        private int bookend_recommend_style;
        private String chapter_end_ad_rate;
        private ChapterSubscribePolicy chapter_sub_policy;
        private int charge_limit;
        private int charge_live_stat;
        private String close_ad_msg;
        private int coupon_expire_show_times;
        public EncourageVideoIncentiveConfig encourage_video_incentive_config;
        private String float_login_txt;
        private GameWifiBean game_wifi;
        private int gift_list_style;
        private HomeAppAdDialogConfig home_app_ad_pop_data;
        private long loadingShowOptimizeDurationMs;
        private boolean loadingShownOptimize;
        private List<MenuBean> menu_list;
        private int my_collect_conf;
        private OpConfig op_config;
        public ChargeIncentiveConfig pay_incentive_config;
        public String permission_phone_url;
        public String permission_sdcard_url;
        private RateConfBean rate_conf;
        private RewardVideoConfBean reward_video_conf;
        public int save_pay_way;
        private int search_book_report_switch;
        private TotalChargeConfBean total_charge_conf;
        private UpHumiaoBean up_humiao;
        private UpJisuBean up_jisu;
        private UpYijianBean up_yijian;
        private int vip_dialog_style;
        private VipRemindInfoBean vip_remind_info;
        private VipSloganInfo vip_slogan_info;

        public AccountSloganInfo getAccount_slogan_info() {
            return account_slogan_info;
        }

        public String getAd_default_tab() {
            return ad_default_tab;
        }

        public AdmyBean getAdmy() {
            return admy;
        }

        public int getAuthor_reward() {
            return author_reward;
        }

        public int getBack_ad_read() {
            return back_ad_read;
        }

        public int getBatch_charge_get_vip() {
            return batch_charge_get_vip;
        }

        public BatchSubscribeVipDialogConfBean getBatch_subscribe_vip_dialog_conf() {
            return batch_subscribe_vip_dialog_conf;
        }

        public String getBatch_tip() {
            return batch_tip;
        }

        public int getBookend_recommend_style() {
            return bookend_recommend_style;
        }

        public String getChapter_end_ad_rate() {
            return chapter_end_ad_rate;
        }

        public ChapterSubscribePolicy getChapter_sub_policy() {
            return chapter_sub_policy;
        }

        public int getCharge_limit() {
            return charge_limit;
        }

        public int getCharge_live_stat() {
            return charge_live_stat;
        }

        public String getClose_ad_msg() {
            return close_ad_msg;
        }

        public int getCoupon_expire_show_times() {
            return coupon_expire_show_times;
        }

        public String getFloat_login_txt() {
            return float_login_txt;
        }

        public GameWifiBean getGame_wifi() {
            return game_wifi;
        }

        public int getGift_list_style() {
            return gift_list_style;
        }

        public HomeAppAdDialogConfig getHome_app_ad_pop_data() {
            return home_app_ad_pop_data;
        }

        public long getLoadingShowOptimizeDurationMs() {
            return loadingShowOptimizeDurationMs;
        }

        public boolean isLoadingShownOptimize() {
            return loadingShownOptimize;
        }

        public List<MenuBean> getMenu_list() {
            return menu_list;
        }

        public int getMy_collect_conf() {
            return my_collect_conf;
        }

        public OpConfig getOp_config() {
            return op_config;
        }

        public RateConfBean getRate_conf() {
            return rate_conf;
        }

        public RewardVideoConfBean getReward_video_conf() {
            return reward_video_conf;
        }

        public int getSearch_book_report_switch() {
            return search_book_report_switch;
        }

        public TotalChargeConfBean getTotal_charge_conf() {
            return total_charge_conf;
        }

        public UpHumiaoBean getUp_humiao() {
            return up_humiao;
        }

        public UpJisuBean getUp_jisu() {
            return up_jisu;
        }

        public UpYijianBean getUp_yijian() {
            return up_yijian;
        }

        public int getVip_dialog_style() {
            return vip_dialog_style;
        }

        public VipRemindInfoBean getVip_remind_info() {
            return vip_remind_info;
        }

        public VipSloganInfo getVip_slogan_info() {
            return vip_slogan_info;
        }

        public static class AdmyBean {
            private String icon;
            private String name;
            private String url;

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class BatchSubscribeVipDialogConfBean {
            private int vip_book_show_num;
            private String vip_book_slogan;

            public int getVip_book_show_num() {
                return vip_book_show_num;
            }

            public String getVip_book_slogan() {
                return vip_book_slogan;
            }
        }

        public static class ChargeIncentiveConfig {
            public int left_get_times;
        }

        public static class DefaultAdBean {
            private int ideaid;
            private String img;
            private String img_url;
            private String title;

            public int getIdeaid() {
                return ideaid;
            }

            public String getImg() {
                return img;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class DiscoverBean {
        }

        public static class EncourageVideoIncentiveConfig {
            public int left_get_times;
            public int today_left_get_times;
            public int total_charge;
        }

        public static class GameWifiBean extends AdmyBean {
        }

        public static class MenuBean {
            private String icon;
            private int index;
            private String name;
            private boolean uiUseful;

            public String getIcon() {
                return icon;
            }

            public int getIndex() {
                return index;
            }

            public String getName() {
                return name;
            }

            public boolean isUiUseful() {
                return uiUseful;
            }
        }

        public static class RateConfBean {
            private String icon;
            private String name;
            private int pos;

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public int getPos() {
                return pos;
            }
        }

        public static class RewardVideoConfBean {
            private String read_page_bottom_tips;

            public String getRead_page_bottom_tips() {
                return read_page_bottom_tips;
            }
        }

        public static class TotalChargeConfBean {
            private int high_total_charge;

            public int getHigh_total_charge() {
                return high_total_charge;
            }
        }

        public static class UpHumiaoBean extends AdmyBean {
        }

        public static class UpJisuBean extends AdmyBean {
        }

        public static class UpYijianBean extends AdmyBean {
        }

        public static class VipRemindInfoBean {
            private long show_frequency;
            private long show_period;
            private int show_times_perperiod;
            private long wait_period;

            public long getShow_frequency() {
                return show_frequency;
            }

            public long getShow_period() {
                return show_period;
            }

            public int getShow_times_perperiod() {
                return show_times_perperiod;
            }

            public long getWait_period() {
                return wait_period;
            }
        }
    }

    public static class HomeAppAdDialogConfig {
        public int interval;
    }

    public static class LoginGuideTimesConf {
    }

    public static class MyFavoriteConfig {
        public String bubble_button_text;
        public String bubble_content_text;
        public int close_btn_count;
        public String close_bubble_toast;
        public int enable_bubble;
        public int show_red_count_per;
    }

    public static class NcTimeConf {
    }

    public static class OpConfig {
        private int is_open;

        public int getIs_open() {
            return is_open;
        }
    }

    public static class PhoneAccessConfigBean {
    }

    public static class QuitAppDialogTypeConf {
        private BookShelfModel book;
        private String btn1_text;
        private String btn2_text;
        private String icon;
        private String msg;
        private String pop_title;
        private int quit_type;
        private int show_max_count;
        private String text1;
        private String text2;

        public BookShelfModel getBook() {
            return book;
        }

        public String getBtn1_text() {
            return btn1_text;
        }

        public String getBtn2_text() {
            return btn2_text;
        }

        public String getIcon() {
            return icon;
        }

        public String getMsg() {
            return msg;
        }

        public String getPop_title() {
            return pop_title;
        }

        public int getQuit_type() {
            return quit_type;
        }

        public int getShow_max_count() {
            return show_max_count;
        }

        public String getText1() {
            return text1;
        }

        public String getText2() {
            return text2;
        }
    }

    public static class ReadVipTipsConfig {
        private int interval_day;
        private int show_times_per_day;
        private int vip_interval_day;
        private int vip_show_times_per_day;

        public int getInterval_day() {
            return interval_day;
        }

        public int getShow_times_per_day() {
            return show_times_per_day;
        }

        public int getVip_interval_day() {
            return vip_interval_day;
        }

        public int getVip_show_times_per_day() {
            return vip_show_times_per_day;
        }
    }

    public static class ReportItemBean {
    }

    public static class VipSloganInfo {
        private String ad_book_slogan;
        private String ad_book_vip_expired_slogan;
        private String pay_book_slogan;
        private String pay_book_vip_expired_slogan;
        private int single_subscribe_direct_buy_config;
        private String single_subscribe_origin_slogan;
        private String vip_book_slogan;
        private String vip_book_vip_expired_slogan;
        private String vip_mark_limit_long;
        private String vip_mark_long;

        public String getAd_book_slogan() {
            return ad_book_slogan;
        }

        public String getAd_book_vip_expired_slogan() {
            return ad_book_vip_expired_slogan;
        }

        public String getPay_book_slogan() {
            return pay_book_slogan;
        }

        public String getPay_book_vip_expired_slogan() {
            return pay_book_vip_expired_slogan;
        }

        public int getSingle_subscribe_direct_buy_config() {
            return single_subscribe_direct_buy_config;
        }

        public String getSingle_subscribe_origin_slogan() {
            return single_subscribe_origin_slogan;
        }

        public String getVip_book_slogan() {
            return vip_book_slogan;
        }

        public String getVip_book_vip_expired_slogan() {
            return vip_book_vip_expired_slogan;
        }

        public String getVip_mark_limit_long() {
            return vip_mark_limit_long;
        }

        public String getVip_mark_long() {
            return vip_mark_long;
        }
    }
}
