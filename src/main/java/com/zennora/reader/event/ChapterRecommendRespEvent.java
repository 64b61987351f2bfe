package com.zennora.reader.event;

import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.RecommendItemBean;
import java.util.List;

/**
 * Carries the books recommended for a chapter.
 */
public class ChapterRecommendRespEvent extends BaseEvent<ChapterBannerBookModel> {
    private int bookId;
    private int chapterId;
    private float ratio;
    private boolean longDescPosition;
    private List<RecommendItemBean> items;

    public ChapterRecommendRespEvent(int bookId, int chapterId, float ratio, boolean longDescPosition) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.ratio = ratio;
        this.longDescPosition = longDescPosition;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isLongDescPosition() {
        return longDescPosition;
    }

    public List<RecommendItemBean> getItems() {
        return items;
    }

    public void setItems(List<RecommendItemBean> items) {
        this.items = items;
    }
}
