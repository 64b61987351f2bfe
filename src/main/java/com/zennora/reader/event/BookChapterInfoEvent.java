package com.zennora.reader.event;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookVolumeModel;
import java.util.List;

/**
 * Carries a book's chapters and volumes loaded for the screen that the tag names.
 */
public class BookChapterInfoEvent {
    private String tag;
    private List<BookChapterModel> bookChapterModels;
    private List<BookVolumeModel> bookVolumeModels;
    private boolean firstLoad;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<BookChapterModel> getBookChapterModels() {
        return bookChapterModels;
    }

    public void setBookChapterModels(List<BookChapterModel> bookChapterModels) {
        this.bookChapterModels = bookChapterModels;
    }

    public List<BookVolumeModel> getBookVolumeModels() {
        return bookVolumeModels;
    }

    public void setBookVolumeModels(List<BookVolumeModel> bookVolumeModels) {
        this.bookVolumeModels = bookVolumeModels;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
}
