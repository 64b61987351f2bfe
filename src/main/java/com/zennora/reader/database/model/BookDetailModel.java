package com.zennora.reader.database.model;

import com.zennora.reader.mvp.model.RespBean.LastUpdateChapterInfoBean;
import java.util.List;

public class BookDetailModel {
    private String NChapterContent;
    private int NChapterModel;
    private int audio_book_id;
    private int audio_flag;
    private String author_avatar;
    public String author_name;
    private int author_reward;
    public int auto_buy;
    private String book_score_cn;
    public int book_type;
    public int buy_type;
    public int cate1_id;
    public String cate1_name;
    public int cate2_id;
    public String cate2_name;
    public String cate_cover;
    private String chapter_url;
    public int click_count;
    public String click_count_cn;
    public int comment_count;
    public String comment_count_cn;
    public String cover;
    public String description;
    public int disable_dl;
    private String editor;
    public int favorite_count;
    public String favorite_count_cn;
    public int finish;
    public String finish_cn;
    private String firstChapterContent;
    private int firstChapterModel;
    public long free_end_time;
    private int fromSourceType;
    public int has_buy;
    private int has_local;
    private String hot_cn;
    private String hot_cn1;
    private String hot_cn2;
    public int id;
    public int in_app;
    private boolean isOnShelf;
    private int is_audio_book;
    private int is_reward_video;
    private String isbn;
    private LastUpdateChapterInfoBean lastUpdateChapterBean;
    public String last_update_chapter;
    public String last_update_time;
    public int mark;
    public int month_click_count;
    public String month_click_count_cn;
    public String name;
    public int price;
    public String provider;
    private String publish_info;
    public int rank;
    public int read_count;
    public String read_count_cn;
    private int realResponseCode;
    public int recommend_count;
    public String recommend_count_cn;
    private int responseCode;
    public int state;
    public String str_author_tags;
    public String str_tags;
    public List<String> tags;
    public String version;
    public int vip;
    public int week_click_count;
    public String week_click_count_cn;
    public int word_count;
    public String word_count_cn;

    public void setNChapterContent(String NChapterContent) {
        this.NChapterContent = NChapterContent;
    }

    public void setNChapterModel(int NChapterModel) {
        this.NChapterModel = NChapterModel;
    }

    public int getAudio_book_id() {
        return audio_book_id;
    }

    public void setAudio_book_id(int audio_book_id) {
        this.audio_book_id = audio_book_id;
    }

    public int getAudio_flag() {
        return audio_flag;
    }

    public void setAudio_flag(int audio_flag) {
        this.audio_flag = audio_flag;
    }

    public void setAuthor_avatar(String author_avatar) {
        this.author_avatar = author_avatar;
    }

    public int getAuthor_reward() {
        return author_reward;
    }

    public void setAuthor_reward(int author_reward) {
        this.author_reward = author_reward;
    }

    public void setBook_score_cn(String book_score_cn) {
        this.book_score_cn = book_score_cn;
    }

    public void setChapter_url(String chapter_url) {
        this.chapter_url = chapter_url;
    }

    public String getCover() {
        return cover;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getFinish_cn() {
        return finish_cn;
    }

    public void setFirstChapterContent(String firstChapterContent) {
        this.firstChapterContent = firstChapterContent;
    }

    public void setFirstChapterModel(int firstChapterModel) {
        this.firstChapterModel = firstChapterModel;
    }

    public int getFromSourceType() {
        return fromSourceType;
    }

    public void setHas_local(int has_local) {
        this.has_local = has_local;
    }

    public void setHot_cn(String hot_cn) {
        this.hot_cn = hot_cn;
    }

    public void setHot_cn1(String hot_cn1) {
        this.hot_cn1 = hot_cn1;
    }

    public void setHot_cn2(String hot_cn2) {
        this.hot_cn2 = hot_cn2;
    }

    public void setIsOnShelf(boolean isOnShelf) {
        this.isOnShelf = isOnShelf;
    }

    public int getIs_audio_book() {
        return is_audio_book;
    }

    public void setIs_audio_book(int is_audio_book) {
        this.is_audio_book = is_audio_book;
    }

    public int getIs_reward_video() {
        return is_reward_video;
    }

    public void setIs_reward_video(int is_reward_video) {
        this.is_reward_video = is_reward_video;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public LastUpdateChapterInfoBean getLastUpdateChapterBean() {
        return lastUpdateChapterBean;
    }

    public void setLastUpdateChapterBean(LastUpdateChapterInfoBean lastUpdateChapterBean) {
        this.lastUpdateChapterBean = lastUpdateChapterBean;
    }

    public String getLast_update_chapter() {
        return last_update_chapter;
    }

    public String getName() {
        return name;
    }

    public void setPublish_info(String publish_info) {
        this.publish_info = publish_info;
    }

    public int getRealResponseCode() {
        return realResponseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
