package com.zennora.reader.database.model;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

public class BookShelfModel {
    public long action_time;
    private WFADRespBean.DataBean.AdsBean adsBean;
    public int audio_book_id;
    public int audio_flag;
    public String author_name;
    public int author_reward;
    public int book_id;
    public String book_name;
    public int book_type;
    public int buy_type;
    public int cate1_id;
    public String cover;
    public int disable_dl;
    public int finish;
    public int has_buy;
    public int has_local;
    public int in_app;
    public int isShowDot;
    public int is_audio_book;
    public int is_local_book;
    public int is_readed;
    public int last_chapter_inner_index;
    public int last_chapter_page_count;
    public int last_chapter_seq_id;
    public long last_read_time;
    public int last_update_chapter_id;
    public String last_update_chapter_name;
    public String last_update_chapter_text;
    public String last_update_chapter_time;
    public int local_book_preprocessing_complete;
    public String local_book_resources_path;
    public int mark;
    public int max_chapter_seq_id;
    private boolean needAnimWithShelf;
    public int new_update;
    public int price;
    private boolean readButEnding;
    private boolean readLastChapterLastPage;
    public int read_chapter_id;
    private int readed_chapter_id;
    private String readed_chapter_name;
    public float readed_percent;

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public boolean isNeedAnimWithShelf() {
        return needAnimWithShelf;
    }

    public void setNeedAnimWithShelf(boolean needAnimWithShelf) {
        this.needAnimWithShelf = needAnimWithShelf;
    }

    public boolean isReadButEnding() {
        return readButEnding;
    }

    public boolean isReadLastChapterLastPage() {
        return readLastChapterLastPage;
    }

    public void setReaded_chapter_id(int readed_chapter_id) {
        this.readed_chapter_id = readed_chapter_id;
    }

    public String getReaded_chapter_name() {
        return readed_chapter_name;
    }

    public void setReaded_chapter_name(String readed_chapter_name) {
        this.readed_chapter_name = readed_chapter_name;
    }

    public float getReaded_percent() {
        return readed_percent;
    }

    public void setReaded_percent(float readed_percent) {
        this.readed_percent = readed_percent;
    }
}
