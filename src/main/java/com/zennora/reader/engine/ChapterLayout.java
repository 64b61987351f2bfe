package com.zennora.reader.engine;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded chapter ready to be split into pages: its text, the server's answer for it and the ad
 * settings that go with it.
 */
public class ChapterLayout {
    // 1 answered by the server, 2 read from the local file, 3 bought or free content
    public int pageType;
    public String content;
    public BookReadRespBean response;
    public int buyStatus;
    public int payStatus;
    public ReadConfig config;
    public List<Exception> exceptions = new ArrayList<>();
    public ReadConfigBean.PageAdInfo pageAdInfo;
    public ReadConfigBean.ChapterAdInfo adConfig;
    public ReadConfigBean.NewChapterAdInfo rewardSlot;
    public BookReadModel.ChapterTextAdInfo underlineInfo;
    public BookReadModel.VideoConfModel videoConf;
    public ReadConfigBean.VipTextLinkData vipLinkData;
    public int adPosition;
    public Object adSlotInfo;
    public Object adTrackInfo;
    public Object slotInfo;
    public Object adFlagInfo;
    public Object freeAdInfo;
    public Object sourceInfo;
    public Object extraInfo;
    public Object extraPage;
    public Object extraInfoQ;
    public Object extraInfoR;
    public Object adData;
    private BookChapterModel chapter;

    public ChapterLayout(BookChapterModel chapter) {
        this.chapter = chapter;
    }

    public BookChapterModel getChapter() {
        return chapter;
    }

    /**
     * 1 when the chapter carries any in-text ad setting, else 0.
     */
    public int getAdConfigFlag() {
        return pageAdInfo != null || rewardSlot != null || underlineInfo != null ? 1 : 0;
    }
}
