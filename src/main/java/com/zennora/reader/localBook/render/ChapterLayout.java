package com.zennora.reader.localBook.render;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.mvp.presenter.BookRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One chapter of a local book split into pages. It numbers its pages, gives them the texts of
 * their header lines and tells them which of them hold a bookmark.
 */
public class ChapterLayout implements PageRenderer.Host {

    // The chapter's id and its place in the book; 0 for the empty layout.
    public final int chapterId;
    public final int chapterSeq;
    private final BookChapterModel chapter;
    private final int bookId;
    private final String bookName;
    private final int firstSeq;
    private final int chapterCount;
    private final List<BookmarkModel> bookmarks = new ArrayList<>();
    private List<PageRenderer> pages = new ArrayList<>();

    public ChapterLayout(BookChapterModel chapter, int bookId, String bookName, int firstSeq, int chapterCount) {
        this.chapter = chapter;
        this.chapterId = chapter == null ? 0 : chapter.id;
        this.chapterSeq = chapter == null ? 0 : chapter.seq_id;
        this.bookId = bookId;
        this.bookName = bookName;
        this.firstSeq = firstSeq;
        this.chapterCount = chapterCount;
        if (chapter != null) {
            List<BookmarkModel> saved = BookRepository.getInstance().getBookmarks(bookId, chapterId);
            if (saved != null) {
                bookmarks.addAll(saved);
            }
        }
    }

    /**
     * Takes the pages in order: each learns its 1-based number, the page count and who draws it.
     */
    public void setPages(List<PageRenderer> pages, PageRenderer.PageStyle style) {
        this.pages = pages;
        for (int i = 0; i < pages.size(); i++) {
            PageRenderer page = pages.get(i);
            page.curPage = i + 1;
            page.readPages = pages.size();
            page.totalPages = pages.size();
            page.setStyle(style);
            page.setHost(this);
        }
    }

    public List<PageRenderer> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getSeqId() {
        return chapterSeq;
    }

    public String getChapterName() {
        return chapter == null ? "" : chapter.name;
    }

    public synchronized void addBookmark(BookmarkModel bookmark) {
        bookmarks.add(bookmark);
    }

    /**
     * With an end of -1 the bookmark at offset start goes; otherwise every bookmark from start to
     * end. Bookmarks of other chapters stay.
     */
    public synchronized void removeBookmark(int chapterId, int start, int end) {
        Iterator<BookmarkModel> it = bookmarks.iterator();
        while (it.hasNext()) {
            BookmarkModel mark = it.next();
            if (mark.chapter_id != chapterId) {
                continue;
            }
            if (end == -1 ? mark.offset == start : mark.offset >= start && mark.offset <= end) {
                it.remove();
            }
        }
    }

    public void release() {
        for (PageRenderer page : pages) {
            page.recycle();
        }
    }

    /**
     * A page holds a bookmark when one lies in its offsets, both ends included.
     */
    @Override
    public synchronized boolean isChapterAvailable(int start, int end) {
        for (BookmarkModel mark : bookmarks) {
            if (mark.offset >= start && mark.offset <= end) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getHeaderText() {
        return bookName;
    }

    @Override
    public String getFooterText() {
        return getChapterName();
    }

    @Override
    public int getChapterSize() {
        return chapterCount;
    }

    /**
     * The chapter's 1-based place among the chapters stored.
     */
    @Override
    public int getChapterIndex() {
        return firstSeq > 0 ? chapterSeq - firstSeq + 1 : chapterSeq;
    }

    /**
     * The pager saves the reading position itself once a page is shown; nothing more is kept here.
     */
    @Override
    public void reportProgress(int page, int total, int chapters) {
    }
}
