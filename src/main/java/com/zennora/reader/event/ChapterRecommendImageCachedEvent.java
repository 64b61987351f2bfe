package com.zennora.reader.event;

import com.zennora.reader.mvp.model.ChapterBannerBookModel;

/**
 * Posted when the images of a chapter's recommended books are cached.
 */
public class ChapterRecommendImageCachedEvent extends BaseEvent<ChapterBannerBookModel> {
    private int bookId;
    private int chapterId;

    public ChapterRecommendImageCachedEvent(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }
}
