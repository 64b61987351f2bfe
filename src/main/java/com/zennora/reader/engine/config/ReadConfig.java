package com.zennora.reader.engine.config;

import com.zennora.reader.bean.PayFeedbackInfo;
import com.zennora.reader.bean.ReadBubbleConfigBean;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader config of one book, as sent with its detail and kept by ReadConfigManager, plus the
 * reader's own state for that book (theme, font level, chapter-in type). A book without a stored
 * config reads every value as its default.
 */
public class ReadConfig {
    private final int bookId;
    private ReadConfigBean config;
    private int theme;
    private int level;
    private int value;
    private int chapterInType;
    private int changedChapters;
    private boolean opened;

    public ReadConfig(int bookId) {
        this.bookId = bookId;
        this.config = ReadConfigManager.getReadConfig(bookId);
    }

    private ReadConfig(int bookId, ReadConfigBean config) {
        this.bookId = bookId;
        this.config = config;
    }

    /**
     * Reads the stored config again, after a detail request may have replaced it.
     */
    public void refresh() {
        config = ReadConfigManager.getReadConfig(bookId);
    }

    public boolean isReady() {
        return config != null;
    }

    /**
     * The config arrives with the book detail, so there is no failed config response of its own.
     */
    public BaseRespBean getConfigResponse() {
        return null;
    }

    /**
     * A copy bound to the config as it is now, so later refreshes leave it unchanged.
     */
    public ReadConfig snapshot() {
        ReadConfig copy = new ReadConfig(bookId, config);
        copy.theme = theme;
        copy.level = level;
        copy.value = value;
        copy.chapterInType = chapterInType;
        return copy;
    }

    public void markOpened() {
        opened = true;
    }

    public void onChapterChanged() {
        changedChapters++;
    }

    public void resetPagination() {
        changedChapters = 0;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setChapterInType(int chapterInType) {
        this.chapterInType = chapterInType;
    }

    public int getChapterConfig() {
        return chapterInType;
    }

    public int getReadMode() {
        return config == null ? 0 : config.read_mode;
    }

    public int getReadStyle() {
        return theme;
    }

    public boolean isFullScreen() {
        return config != null && config.full_screen == 1;
    }

    public ReadConfigBean.ChapterAdInfo getAdConfig() {
        return config == null ? null : config.chapter_ad;
    }

    public ReadConfigBean.PageAdInfo getPageAdInfo() {
        return config == null ? null : config.page_ad;
    }

    public ReadConfigBean.NewChapterAdInfo getNewChapterAdInfo() {
        return config == null ? null : config.new_chapter_ad;
    }

    public int getAdStyle() {
        return config == null ? 0 : config.ad_style;
    }

    public boolean isAdFree() {
        return config != null && config.ad_free == 1;
    }

    public boolean isAdForced() {
        return config != null && config.force_ad == 1;
    }

    public int getBuyType() {
        return config == null ? 0 : config.buy_type;
    }

    public int getChargeMode() {
        return config == null ? 2 : config.charge_mode;
    }

    public boolean isSingleSubscribe() {
        return config != null && config.single_subscribe == 1;
    }

    public boolean isFreeReadMode() {
        return config != null && config.free_read == 1;
    }

    /**
     * Only chapters up to the configured buyable count can be bought from the chapter index.
     */
    public boolean isChapterBuyable(int chapterIndex) {
        return config != null && chapterIndex <= config.buyable_count;
    }

    public int getLineCount() {
        return config == null ? 0 : config.line_count;
    }

    public int getLines() {
        return config == null ? 0 : config.lines;
    }

    public ArrayList<ReadConfigBean.InsertPageModel> getInsertPages() {
        return config == null ? null : config.insert_pages;
    }

    public PayFeedbackInfo getPayFeedback() {
        return config == null ? null : config.pay_feedback;
    }

    public ReadBubbleConfigBean getReadBubbleConfig() {
        return config == null ? null : config.read_bubble;
    }

    public List<ShareInfoBean> getShareInfoList() {
        return config == null ? null : config.share_info;
    }

    public ReadConfigBean.ChapterEndOptimizationInfo getChapterEndOptimizationInfo() {
        return config == null ? null : config.chapter_end_optimization;
    }

    public ReadConfigBean.NewChapterEndInfo getNewChapterEndInfo() {
        return config == null ? null : config.new_chapter_end;
    }

    public ReadConfigBean.ChapterEndV3Info getChapterEndV3Info() {
        return config == null ? null : config.chapter_end_v3;
    }

    public ReadConfigBean.NewChapterIn getNewChapterInfo() {
        return config == null ? null : config.new_chapter_in;
    }
}
