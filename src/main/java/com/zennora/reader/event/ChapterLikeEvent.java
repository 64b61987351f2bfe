package com.zennora.reader.event;

/**
 * Posted when a chapter was liked (1) or unliked (0).
 */
public class ChapterLikeEvent {
    private int chapterId;
    private int like;

    public ChapterLikeEvent(int chapterId, int like) {
        this.chapterId = chapterId;
        this.like = like;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getLike() {
        return like;
    }
}
