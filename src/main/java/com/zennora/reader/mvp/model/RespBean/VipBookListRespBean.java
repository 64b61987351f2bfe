package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import java.util.List;

public class VipBookListRespBean extends BaseRespBean<VipBookListRespBean.DataBean> {
    private int refresh;

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        // the page the answer is for: the first page refreshes the list
        return refresh == 0;
    }

    public static class CateBean extends NewBookStoreListRespBean.CateBean {
    }

    public static class DataBean {
        private List<BannerInfoBean> bannerInfoBeans;
        private int count;
        private String custom_action;
        private boolean empty;
        private int has_count_down;
        private int has_more_btn;
        private String has_more_btn_text;
        private String has_refresh_btn_text;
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
        private VipInfoBean vip_info;
        private String vip_slogan;

        public List<BannerInfoBean> getBannerInfoBeans() {
            return bannerInfoBeans;
        }

        public int getCount() {
            return count;
        }

        public String getCustom_action() {
            return custom_action;
        }

        public boolean isEmpty() {
            return empty;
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

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        public String getVip_slogan() {
            return vip_slogan;
        }
    }

    public static class FeedBookInfoBean extends NewBookStoreListRespBean.FeedBookInfoBean {
    }

    public static class ListBean implements BookStoreItem {
        private BookInfoBean book;
        private CateBean cate;
        private FeedBookInfoBean feed_book;
        private MenuInfoBean menu;
        private int position;
        private String sectionKey;
        private TopicInfoBean topic;
        private int view_type;

        public BookInfoBean getBook() {
            return book;
        }

        public CateBean getCate() {
            return cate;
        }

        public FeedBookInfoBean getFeed_book() {
            return feed_book;
        }

        public MenuInfoBean getMenu() {
            return menu;
        }

        public int getPosition() {
            return position;
        }

        public String getSectionKey() {
            return sectionKey;
        }

        public TopicInfoBean getTopic() {
            return topic;
        }

        public int getView_type() {
            return view_type;
        }

        @Override
        public int getItemViewType() {
            return view_type;
        }
    }

    public static class MenuInfoBean extends NewBookStoreListRespBean.MenuInfoBean {
    }

    public static class TopicInfoBean extends NewBookStoreListRespBean.TopicInfoBean {
    }

    public static class VipCardInfoBean {
        private VipInfoBean vip_info;
        private String vip_slogan;

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        public void setVip_info(VipInfoBean vip_info) {
            this.vip_info = vip_info;
        }

        public String getVip_slogan() {
            return vip_slogan;
        }

        public void setVip_slogan(String vip_slogan) {
            this.vip_slogan = vip_slogan;
        }
    }
}
