package com.zennora.reader.util;

import com.zennora.reader.database.model.BookShelfModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's read-status marks: a dot on books not read to the end, per the server's switches,
 * and finished books moved behind the others.
 */
public class ReadStatusUtil {
    private static final ReadStatusUtil INSTANCE = new ReadStatusUtil();

    public static ReadStatusUtil getInstance() {
        return INSTANCE;
    }

    public boolean isReadStatusEnabled() {
        return ConfigCacheUtil.getInt("shelf_read_status", 1) == 1;
    }

    public boolean isReadDotMode() {
        return ConfigCacheUtil.getInt("shelf_read_dot", 1) == 1;
    }

    /**
     * The dot stays until the book's last page is read, rather than its last chapter.
     */
    public boolean isDotUntilLastPage() {
        return ConfigCacheUtil.getInt("shelf_read_dot_last_page", 0) == 1;
    }

    public boolean isMarkUnfinished() {
        return ConfigCacheUtil.getInt("shelf_mark_unfinished", 0) == 1;
    }

    /**
     * With finishedLast, books read to their last page go behind the others, each group keeping
     * its order.
     */
    public static void sortBooks(boolean finishedLast, List<BookShelfModel> books) {
        if (!finishedLast || books == null || !getInstance().isReadStatusEnabled()) {
            return;
        }
        List<BookShelfModel> finished = new ArrayList<>();
        List<BookShelfModel> reading = new ArrayList<>();
        for (BookShelfModel book : books) {
            if (book != null && book.isReadLastChapterLastPage()) {
                finished.add(book);
            } else {
                reading.add(book);
            }
        }
        books.clear();
        books.addAll(reading);
        books.addAll(finished);
    }

    public static void updateReadStatus(boolean finishedLast, List<BookShelfModel> books) {
        sortBooks(finishedLast, books);
    }
}
