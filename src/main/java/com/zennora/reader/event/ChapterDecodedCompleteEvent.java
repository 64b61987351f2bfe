package com.zennora.reader.event;

import com.zennora.reader.engine.AdRenderer;
import com.zennora.reader.engine.PageItem;
import java.util.List;

/**
 * Posted when chapter pages were laid out; the load type tells a normal load from pages added
 * above or below.
 */
public class ChapterDecodedCompleteEvent {
    private AdRenderer chapter;
    private int bookId;
    private PageItem page;
    private List<AdRenderer> chapterList;
    private LOAD_TYPE loadType;

    public ChapterDecodedCompleteEvent() {
    }

    public ChapterDecodedCompleteEvent(AdRenderer chapter) {
        this.chapter = chapter;
    }

    public AdRenderer getChapter() {
        return chapter;
    }

    public void setChapter(AdRenderer chapter) {
        this.chapter = chapter;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public PageItem getPage() {
        return page;
    }

    public void setPage(PageItem page) {
        this.page = page;
    }

    public List<AdRenderer> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<AdRenderer> chapterList) {
        this.chapterList = chapterList;
    }

    public LOAD_TYPE getLoadType() {
        return loadType;
    }

    public void setLoadType(LOAD_TYPE loadType) {
        this.loadType = loadType;
    }

    public enum LOAD_TYPE {
        NORMAL, LOADMORE_TOP, LOADMORE_BOTTOM
    }
}
