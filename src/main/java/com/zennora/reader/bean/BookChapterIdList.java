package com.zennora.reader.bean;

import java.util.Set;

public class BookChapterIdList {
    private int bookId;
    private Set<Integer> chapterIdSet;

    public BookChapterIdList(int bookId, Set<Integer> chapterIdSet) {
        this.bookId = bookId;
        this.chapterIdSet = chapterIdSet;
    }

    public int getBookId() {
        return bookId;
    }

    public Set<Integer> getChapterIdSet() {
        return chapterIdSet;
    }

    public boolean isValid() {
        return bookId > 0 && chapterIdSet != null && !chapterIdSet.isEmpty();
    }
}
