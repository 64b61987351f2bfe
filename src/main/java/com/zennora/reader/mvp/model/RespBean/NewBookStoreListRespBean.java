package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.BookListBean;
import java.io.Serializable;
import java.util.List;

public class NewBookStoreListRespBean extends BaseRespBean<NewBookStoreListRespBean.DataBean> {
    public static class CateBean implements Serializable {
        private String cover;
        private String cover2;
        private String cpack_uni_rec_id;
        private String desc;
        private String name;
        private String upack_rec_id;
        private String url;

        public String getCover() {
            return cover;
        }

        public String getCover2() {
            return cover2;
        }

        public String getCpack_uni_rec_id() {
            return cpack_uni_rec_id;
        }

        public String getDesc() {
            return desc;
        }

        public String getName() {
            return name;
        }

        public String getUpack_rec_id() {
            return upack_rec_id;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class CustomerRecommendBean implements Serializable {
        private String cover;
        private boolean customerRecommendDialog;
        private String subtitle;
        private String title;
        private String url;
        private String waring_title;

        public String getCover() {
            return cover;
        }

        public boolean isCustomerRecommendDialog() {
            return customerRecommendDialog;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getWaring_title() {
            return waring_title;
        }
    }

    public static class DataBean implements Serializable, BookStoreItem {
        private List<BannerInfoBean> bannerInfoBeans;
        private int count;
        private String custom_action;
        private String default_select_rank_id;
        private int has_count_down;
        private int has_more_btn;
        private String has_more_btn_text;
        private String has_refresh_btn_text;
        private int itemViewType;
        private String key;
        private long leftTimeWithHours;
        private long leftTimeWithMinutes;
        private long leftTimeWithSeconds;
        private List<ListBean> list;
        private int page;
        private String sectionKey;
        private List<BookStoreItem> subList;
        private String sub_title;
        private long time_left;
        private String title;
        private int title_style;
        private String view_route;
        private int view_type;

        public List<BannerInfoBean> getBannerInfoBeans() {
            return bannerInfoBeans;
        }

        public int getCount() {
            return count;
        }

        public String getCustom_action() {
            return custom_action;
        }

        public String getDefault_select_rank_id() {
            return default_select_rank_id;
        }

        public void setDefault_select_rank_id(String default_select_rank_id) {
            this.default_select_rank_id = default_select_rank_id;
        }

        public int getHas_count_down() {
            return has_count_down;
        }

        public int getHas_more_btn() {
            return has_more_btn;
        }

        public String getHas_more_btn_text() {
            return has_more_btn_text;
        }

        public String getHas_refresh_btn_text() {
            return has_refresh_btn_text;
        }

        public int getItemViewType() {
            return itemViewType;
        }

        public void setItemViewType(int itemViewType) {
            this.itemViewType = itemViewType;
        }

        public String getKey() {
            return key;
        }

        public long getLeftTimeWithHours() {
            return leftTimeWithHours;
        }

        public long getLeftTimeWithMinutes() {
            return leftTimeWithMinutes;
        }

        public long getLeftTimeWithSeconds() {
            return leftTimeWithSeconds;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getPage() {
            return page;
        }

        public String getSectionKey() {
            return sectionKey;
        }

        public List<BookStoreItem> getSubList() {
            return subList;
        }

        public void setSubList(List<BookStoreItem> subList) {
            this.subList = subList;
        }

        public String getSub_title() {
            return sub_title;
        }

        public long getTime_left() {
            return time_left;
        }

        public void setTime_left(long time_left) {
            this.time_left = time_left;
        }

        public String getTitle() {
            return title;
        }

        public int getTitle_style() {
            return title_style;
        }

        public String getView_route() {
            return view_route;
        }

        public int getView_type() {
            return view_type;
        }
    }

    public static class FeedBookInfoBean implements Serializable {
        private String author_name;
        private String book_cate1;
        private String book_comment;
        private int book_id;
        private String book_read_count_cn;
        private String book_tag;
        private String cpack_uni_rec_id;
        private String grade_str;
        private int id;
        private List<String> thumbs;
        private String title;
        private String upack_rec_id;
        private String url;

        public String getAuthor_name() {
            return author_name;
        }

        public String getBook_cate1() {
            return book_cate1;
        }

        public String getBook_comment() {
            return book_comment;
        }

        public int getBook_id() {
            return book_id;
        }

        public String getBook_read_count_cn() {
            return book_read_count_cn;
        }

        public String getBook_tag() {
            return book_tag;
        }

        public String getCpack_uni_rec_id() {
            return cpack_uni_rec_id;
        }

        public String getGrade_str() {
            return grade_str;
        }

        public int getId() {
            return id;
        }

        public List<String> getThumbs() {
            return thumbs;
        }

        public String getTitle() {
            return title;
        }

        public String getUpack_rec_id() {
            return upack_rec_id;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class ListBean implements Serializable, BookStoreItem {
        private BookInfoBean book;
        private BookListBean book_menu;
        private CateBean cate;
        private CustomerRecommendBean customer_recommend;
        private FeedBookInfoBean feed_book;
        private MenuInfoBean menu;
        private TopicInfoBean new_topic;
        private int position;
        private RankBean rank;
        private String sectionKey;
        private TopicInfoBean topic;
        private VideoModel video;
        private int view_type;

        public BookInfoBean getBook() {
            return book;
        }

        public BookListBean getBook_menu() {
            return book_menu;
        }

        public CateBean getCate() {
            return cate;
        }

        public CustomerRecommendBean getCustomer_recommend() {
            return customer_recommend;
        }

        public FeedBookInfoBean getFeed_book() {
            return feed_book;
        }

        public MenuInfoBean getMenu() {
            return menu;
        }

        public TopicInfoBean getNew_topic() {
            return new_topic;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public RankBean getRank() {
            return rank;
        }

        public String getSectionKey() {
            return sectionKey;
        }

        public void setSectionKey(String sectionKey) {
            this.sectionKey = sectionKey;
        }

        public TopicInfoBean getTopic() {
            return topic;
        }

        public VideoModel getVideo() {
            return video;
        }

        public int getView_type() {
            return view_type;
        }

        public void setView_type(int view_type) {
            this.view_type = view_type;
        }

        public int getItemViewType() {
            return view_type;
        }
    }

    public static class MenuInfoBean implements Serializable {
        private String icon;
        private String key;
        private String name;
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class RankBean implements Serializable {
        private String jump_url;
        private String rank_id;
        private List<RankListBean> rank_list;
        private String rank_name;

        public String getJump_url() {
            return jump_url;
        }

        public String getRank_id() {
            return rank_id;
        }

        public List<RankListBean> getRank_list() {
            return rank_list;
        }

        public String getRank_name() {
            return rank_name;
        }
    }

    public static class RankListBean implements Serializable {
        private BookBean book;

        public BookBean getBook() {
            return book;
        }

        public static class BookBean implements Serializable {
            private int audio_flag;
            private String book_name_color;
            private String cover;
            private String cpack_uni_rec_id;
            private int id;
            private int mark;
            private String name;
            private String rank_img;
            private String score_text;
            private String upack_rec_id;
            private String zhulang_icon;

            public int getAudio_flag() {
                return audio_flag;
            }

            public String getBook_name_color() {
                return book_name_color;
            }

            public String getCover() {
                return cover;
            }

            public String getCpack_uni_rec_id() {
                return cpack_uni_rec_id;
            }

            public int getId() {
                return id;
            }

            public int getMark() {
                return mark;
            }

            public String getName() {
                return name;
            }

            public String getRank_img() {
                return rank_img;
            }

            public String getScore_text() {
                return score_text;
            }

            public String getUpack_rec_id() {
                return upack_rec_id;
            }

            public String getZhulang_icon() {
                return zhulang_icon;
            }
        }
    }

    public static class TopicInfoBean implements Serializable {
        private String cover;
        private String description;
        private String url;

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }
    }
}
