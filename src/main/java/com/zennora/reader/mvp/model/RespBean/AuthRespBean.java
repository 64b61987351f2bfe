package com.zennora.reader.mvp.model.RespBean;

public class AuthRespBean extends BaseRespBean<AuthRespBean.DataBean> {
    public static class DataBean {
        private String ad_backup;
        private int add_book_cover_conf;
        private int audio_book_status;
        private int big_cover_conf;
        private int book_detail_type;
        private BookStoreRecentReadPopConf book_store_recent_read_pop_conf;
        private int bookmall_conf_data;
        private String bookmall_style;
        private BookShelfLoginGuidConf bookshelf_login_guide_style;
        private CategoryTabRemote category_tab_remote;
        private int close_openscreenv3;
        private int default_go_fragment_conf;
        private String device_id;
        private int fast_open_book;
        private FirstGoBookstoreConf first_go_bookstore_conf;
        private int fix_channel;
        private int forever_refresh_interval;
        private int gzip_on;
        private String host;
        private int is_new;
        private JumpUrlBean jump_url_conf;
        private String key;
        private String login_tips_day_n;
        private int long_click_add_shelf_conf;
        private String main_tab_config;
        private MobileAutoConfig mobile_auto_config;
        private int network_status_eliminate;
        private int new_read_detail_style;
        private int new_sex_select_type;
        private String new_sex_select_url;
        private int open_book_id;
        private int open_detail_book_id;
        private String openid;
        private int privancy_status;
        private int privancy_switcher_status;
        private ReadBackAddBookshelfPopConfBean read_back_add_bookshelf_pop_conf;
        private int read_notify_delay;
        private int read_notify_num;
        private int read_performance_optimizing;
        private int recent_read_pop_conf;
        private EarnOnlineRedPacketInfo red_packet_info;
        private int refresh_bookstore_num;
        private int select_sex_position;
        private long server_time;
        private int set_sex_conf;
        private int sex_select_anywhere;
        private int shelf_item_style;
        private BookShelfConf shelf_style_conf;
        private int syc_shelf_retry_conf;
        private String token;
        private AccountInfoRespBean.DataBean user;

        public String getAd_backup() {
            return ad_backup;
        }

        public int getAdd_book_cover_conf() {
            return add_book_cover_conf;
        }

        public int getAudio_book_status() {
            return audio_book_status;
        }

        public int getBig_cover_conf() {
            return big_cover_conf;
        }

        public int getBook_detail_type() {
            return book_detail_type;
        }

        public BookStoreRecentReadPopConf getBook_store_recent_read_pop_conf() {
            return book_store_recent_read_pop_conf;
        }

        public int getBookmall_conf_data() {
            return bookmall_conf_data;
        }

        public String getBookmall_style() {
            return bookmall_style;
        }

        public BookShelfLoginGuidConf getBookshelf_login_guide_style() {
            return bookshelf_login_guide_style;
        }

        public CategoryTabRemote getCategory_tab_remote() {
            return category_tab_remote;
        }

        public int getClose_openscreenv3() {
            return close_openscreenv3;
        }

        public int getDefault_go_fragment_conf() {
            return default_go_fragment_conf;
        }

        public String getDevice_id() {
            return device_id;
        }

        public int getFast_open_book() {
            return fast_open_book;
        }

        public FirstGoBookstoreConf getFirst_go_bookstore_conf() {
            return first_go_bookstore_conf;
        }

        public int getFix_channel() {
            return fix_channel;
        }

        public int getForever_refresh_interval() {
            return forever_refresh_interval;
        }

        public int getGzip_on() {
            return gzip_on;
        }

        public String getHost() {
            return host;
        }

        public int getIs_new() {
            return is_new;
        }

        public JumpUrlBean getJump_url_conf() {
            return jump_url_conf;
        }

        public String getKey() {
            return key;
        }

        public String getLogin_tips_day_n() {
            return login_tips_day_n;
        }

        public int getLong_click_add_shelf_conf() {
            return long_click_add_shelf_conf;
        }

        public String getMain_tab_config() {
            return main_tab_config;
        }

        public MobileAutoConfig getMobile_auto_config() {
            return mobile_auto_config;
        }

        public int getNetwork_status_eliminate() {
            return network_status_eliminate;
        }

        public int getNew_read_detail_style() {
            return new_read_detail_style;
        }

        public int getNew_sex_select_type() {
            return new_sex_select_type;
        }

        public String getNew_sex_select_url() {
            return new_sex_select_url;
        }

        public int getOpen_book_id() {
            return open_book_id;
        }

        public int getOpen_detail_book_id() {
            return open_detail_book_id;
        }

        public String getOpenid() {
            return openid;
        }

        public int getPrivancy_status() {
            return privancy_status;
        }

        public int getPrivancy_switcher_status() {
            return privancy_switcher_status;
        }

        public ReadBackAddBookshelfPopConfBean getRead_back_add_bookshelf_pop_conf() {
            return read_back_add_bookshelf_pop_conf;
        }

        public int getRead_notify_delay() {
            return read_notify_delay;
        }

        public int getRead_notify_num() {
            return read_notify_num;
        }

        public int getRead_performance_optimizing() {
            return read_performance_optimizing;
        }

        public int getRecent_read_pop_conf() {
            return recent_read_pop_conf;
        }

        public EarnOnlineRedPacketInfo getRed_packet_info() {
            return red_packet_info;
        }

        public int getRefresh_bookstore_num() {
            return refresh_bookstore_num;
        }

        public int getSelect_sex_position() {
            return select_sex_position;
        }

        public long getServer_time() {
            return server_time;
        }

        public int getSet_sex_conf() {
            return set_sex_conf;
        }

        public int getSex_select_anywhere() {
            return sex_select_anywhere;
        }

        public int getShelf_item_style() {
            return shelf_item_style;
        }

        public BookShelfConf getShelf_style_conf() {
            return shelf_style_conf;
        }

        public int getSyc_shelf_retry_conf() {
            return syc_shelf_retry_conf;
        }

        public String getToken() {
            return token;
        }

        public AccountInfoRespBean.DataBean getUser() {
            return user;
        }

        public static class AdBackUp {
        }

        public static class BookShelfConf {
            private int book_shake_conf;
            private int books_n;
            private int style;

            public int getBook_shake_conf() {
                return book_shake_conf;
            }

            public int getBooks_n() {
                return books_n;
            }

            public int getStyle() {
                return style;
            }
        }

        public static class BookShelfLoginGuidConf {
            private String icon;
            private int status;

            public String getIcon() {
                return icon;
            }

            public int getStatus() {
                return status;
            }
        }

        public static class BookStoreRecentReadPopConf {
            private long show_time;
            private int status;

            public long getShow_time() {
                return show_time;
            }

            public int getStatus() {
                return status;
            }
        }

        public static class CategoryTabRemote {
            public String icon;
            public String title;
        }

        public static class EarnOnlineRedPacketInfo {
            private int amount;
            private int entry_type;
            private String request_id;

            public int getAmount() {
                return amount;
            }

            public int getEntry_type() {
                return entry_type;
            }

            public String getRequest_id() {
                return request_id;
            }
        }

        public static class FirstGoBookstoreConf {
            private int conf;
            private int counts;
            private int days;

            public int getConf() {
                return conf;
            }

            public int getCounts() {
                return counts;
            }

            public int getDays() {
                return days;
            }
        }

        public static class JumpUrlBean {
        }

        public static class MobileAgreementModel {
            private String message;
            private String protocol;
            private String url;

            public String getMessage() {
                return message;
            }

            public String getProtocol() {
                return protocol;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class MobileAutoConfig {
            private MobileAgreementModel china_mobile;
            private MobileAgreementModel china_unicom;
            private int server_shortcut;

            public MobileAgreementModel getChina_mobile() {
                return china_mobile;
            }

            public MobileAgreementModel getChina_unicom() {
                return china_unicom;
            }

            public int getServer_shortcut() {
                return server_shortcut;
            }
        }

        public static class ReadBackAddBookshelfPopConfBean {
            public int chapter_n;
            public int page_n;
            public int status;
        }
    }
}
