package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class BookshelfRecommendRespBean extends BaseRespBean<List<BookshelfRecommendRespBean.DataBean>> {
    public static class AddShelfBtnConf {
        private int icon_show;
        private String text_add;
        private String text_added;

        public int getIcon_show() {
            return icon_show;
        }

        public String getText_add() {
            return text_add;
        }

        public String getText_added() {
            return text_added;
        }
    }

    public static class DataBean {
        private AddShelfBtnConf add_shelf_btn_style;
        private String author_name;
        private String bookTagsIds;
        private List<TagModel> book_tags;
        private String button_text;
        private String cate1_name;
        private String cate2_name;
        private String cover;
        private String cpack_uni_rec_id;
        private String description;
        private FeedStyleModel feed_style;
        private String finish_cn;
        private boolean hasBookShelf;
        private int id;
        private boolean is_ad_desc;
        private int itemViewType;
        private List<RefreshBookListBean> list;
        private boolean localPreloadBook;
        private int mark;
        private String name;
        private String right_text;
        private String score_num;
        private int score_text;
        private String tag_color;
        private String tag_text;
        private TitleStyleModel title_style;
        private String upack_rec_id;
        private RefreshBookListBean usedBookdList;
        private VideoModel video;
        private String word_count_cn;

        public AddShelfBtnConf getAdd_shelf_btn_style() {
            return add_shelf_btn_style;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public String getBookTagsIds() {
            return bookTagsIds;
        }

        public List<TagModel> getBook_tags() {
            return book_tags;
        }

        public String getButton_text() {
            return button_text;
        }

        public String getCate1_name() {
            return cate1_name;
        }

        public String getCate2_name() {
            return cate2_name;
        }

        public String getCover() {
            return cover;
        }

        public String getCpack_uni_rec_id() {
            return cpack_uni_rec_id;
        }

        public String getDescription() {
            return description;
        }

        public FeedStyleModel getFeed_style() {
            return feed_style;
        }

        public String getFinish_cn() {
            return finish_cn;
        }

        public boolean getHasBookShelf() {
            return hasBookShelf;
        }

        public int getId() {
            return id;
        }

        public int getItemViewType() {
            return itemViewType;
        }

        public List<RefreshBookListBean> getList() {
            return list;
        }

        public boolean isLocalPreloadBook() {
            return localPreloadBook;
        }

        public int getMark() {
            return mark;
        }

        public String getName() {
            return name;
        }

        public String getRight_text() {
            return right_text;
        }

        public String getScore_num() {
            return score_num;
        }

        public int getScore_text() {
            return score_text;
        }

        public String getTag_color() {
            return tag_color;
        }

        public String getTag_text() {
            return tag_text;
        }

        public TitleStyleModel getTitle_style() {
            return title_style;
        }

        public String getUpack_rec_id() {
            return upack_rec_id;
        }

        public RefreshBookListBean getUsedBookdList() {
            return usedBookdList;
        }

        public void setUsedBookdList(RefreshBookListBean usedBookdList) {
            this.usedBookdList = usedBookdList;
        }

        public VideoModel getVideo() {
            return video;
        }

        public String getWord_count_cn() {
            return word_count_cn;
        }

        public boolean hasBookTags() {
            return book_tags != null && !book_tags.isEmpty();
        }

        public boolean is_ad_desc() {
            return is_ad_desc;
        }

        public void setHasBookShelf(int hasBookShelf) {
            this.hasBookShelf = hasBookShelf == 1;
        }
    }

    public static class FeedStyleModel extends NewBookStoreListRespBean.FeedBookInfoBean {
    }

    public static class RefreshBookListBean {
        private List<BookInfoBean> book_list;
        private String title;

        public List<BookInfoBean> getBook_list() {
            return book_list;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class TitleStyleModel {
        private int style;
        private String title;

        public int getStyle() {
            return style;
        }

        public String getTitle() {
            return title;
        }
    }
}
