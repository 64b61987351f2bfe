package com.zennora.reader.bean;

import java.util.Collection;
import java.util.LinkedHashSet;

public class BookChapterIdList {
    private int bookId;
    private Collection<? extends Integer> chapterIdSet;
    private boolean valid;

    public BookChapterIdList() {
    }

    public BookChapterIdList(int arg0, LinkedHashSet<Integer> arg1) {
    }

    public boolean isValid() {
        return valid;
    }

    public Collection<? extends Integer> getChapterIdSet() {
        return chapterIdSet;
    }

    public int getBookId() {
        return bookId;
    }
}
