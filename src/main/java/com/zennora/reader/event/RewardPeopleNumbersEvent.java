package com.zennora.reader.event;

/**
 * Carries a book's reward, like and gift counts.
 */
public class RewardPeopleNumbersEvent {
    private int bookId;
    private int rewardNumbers;
    private int likeCount;
    private int giftCount;

    public RewardPeopleNumbersEvent(int bookId, int rewardNumbers, int likeCount, int giftCount) {
        this.bookId = bookId;
        this.rewardNumbers = rewardNumbers;
        this.likeCount = likeCount;
        this.giftCount = giftCount;
    }

    public int getBookId() {
        return bookId;
    }

    public int getRewardNumbers() {
        return rewardNumbers;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getGiftCount() {
        return giftCount;
    }
}
