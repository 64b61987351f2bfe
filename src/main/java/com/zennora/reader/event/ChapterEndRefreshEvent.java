package com.zennora.reader.event;

/**
 * Asks the reader to refresh a chapter's end page.
 */
public class ChapterEndRefreshEvent {
    private int chapterId;
    private int refreshSource;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getRefreshSource() {
        return refreshSource;
    }

    public void setRefreshSource(int refreshSource) {
        this.refreshSource = refreshSource;
    }
}
