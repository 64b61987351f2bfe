package com.zennora.reader.event;

/**
 * Carries a book's chapter like count and whether the reward guide was shown.
 */
public class ChapterLikeCountEvent extends BaseEvent<Object> {
    private int likeCount;
    private int hasRewardGuide;

    public ChapterLikeCountEvent(int likeCount, int hasRewardGuide) {
        this.likeCount = likeCount;
        this.hasRewardGuide = hasRewardGuide;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getHasRewardGuide() {
        return hasRewardGuide;
    }
}
