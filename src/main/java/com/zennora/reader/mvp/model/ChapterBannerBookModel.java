package com.zennora.reader.mvp.model;

import android.text.TextUtils;
import java.util.List;

public class ChapterBannerBookModel {
    private String XRequestId;
    private String author_name;
    private int ban;
    private String bookCoverLocalPath;
    private String bookTagsIds;
    private String book_name_click_action;
    private String bottom_btn1_action;
    private String bottom_btn2_action;
    private String cate1_name;
    private String cate2_name;
    private String cover;
    private String cpack_uni_rec_id;
    private String description;
    private String ext;
    private int feed_id;
    private boolean flowType;
    private boolean hasOnBookshelf;
    private boolean hasShowed;
    private String hot_comment_content;
    private int id;
    private int insert_head_view_index;
    private int is_more;
    private List<RecommendItemBean> items;
    private String long_desc_finish_btn1;
    private String long_desc_finish_btn2;
    private String long_desc_finish_tips;
    private String long_description_title;
    private int mark;
    private String name;
    private String oneword_recommend_content;
    private List<String> pictures;
    private String rec_reason;
    private int related_book_id;
    private String res_id;
    private List<String> searchWords;
    private int showBookId;
    private int showChapterId;
    private float showProgress;
    private int style_type;
    private String text_link_color;
    private String upack_rec_id;

    public String getXRequestId() {
        return XRequestId;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public int getBan() {
        return ban;
    }

    public void setBan(int ban) {
        this.ban = ban;
    }

    public void setBookCoverLocalPath(String bookCoverLocalPath) {
        this.bookCoverLocalPath = bookCoverLocalPath;
    }

    public String getBookTagsIds() {
        return bookTagsIds;
    }

    public String getBook_name_click_action() {
        return book_name_click_action;
    }

    public String getBottom_btn1_action() {
        return bottom_btn1_action;
    }

    public String getBottom_btn2_action() {
        return bottom_btn2_action;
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

    public String getExt() {
        return ext;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public boolean isFlowType() {
        return flowType;
    }

    public void setHasOnBookshelf(boolean hasOnBookshelf) {
        this.hasOnBookshelf = hasOnBookshelf;
    }

    public boolean isHasShowed() {
        return hasShowed;
    }

    public void setHasShowed(boolean hasShowed) {
        this.hasShowed = hasShowed;
    }

    public String getHot_comment_content() {
        return hot_comment_content;
    }

    public int getId() {
        return id;
    }

    public int getInsert_head_view_index() {
        return insert_head_view_index;
    }

    public void setIs_more(int is_more) {
        this.is_more = is_more;
    }

    public List<RecommendItemBean> getItems() {
        return items;
    }

    public String getLong_desc_finish_btn1() {
        return long_desc_finish_btn1;
    }

    public String getLong_desc_finish_btn2() {
        return long_desc_finish_btn2;
    }

    public String getLong_desc_finish_tips() {
        return long_desc_finish_tips;
    }

    public String getLong_description_title() {
        return long_description_title;
    }

    public int getMark() {
        return mark;
    }

    public String getName() {
        return name;
    }

    public String getOneword_recommend_content() {
        return oneword_recommend_content;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public String getRec_reason() {
        return rec_reason;
    }

    public void setRelated_book_id(int related_book_id) {
        this.related_book_id = related_book_id;
    }

    public String getRes_id() {
        return res_id;
    }

    public List<String> getSearchWords() {
        return searchWords;
    }

    public void setShowBookId(int showBookId) {
        this.showBookId = showBookId;
    }

    public void setShowChapterId(int showChapterId) {
        this.showChapterId = showChapterId;
    }

    public void setShowProgress(float showProgress) {
        this.showProgress = showProgress;
    }

    public int getStyle_type() {
        return style_type;
    }

    public String getText_link_color() {
        return text_link_color;
    }

    public String getUpack_rec_id() {
        return upack_rec_id;
    }

    public boolean hasBookTags() {
        return !TextUtils.isEmpty(bookTagsIds);
    }

    public void injectXRequestId(String xRequestId) {
        this.XRequestId = xRequestId;
    }
}
