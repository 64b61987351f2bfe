package com.zennora.reader.engine;

import android.util.Log;

import com.zennora.reader.database.model.BookChapterModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the reader's recent open and load failures, newest last, and logs each one.
 */
public class ErrorTracker {
    private static final int MAX = 50;
    private static final ErrorTracker instance = new ErrorTracker();
    private final LinkedList<String> events = new LinkedList<>();

    public static ErrorTracker getInstance() {
        return instance;
    }

    private synchronized void record(String event, Object... values) {
        StringBuilder text = new StringBuilder(event);
        for (Object value : values) {
            text.append(' ').append(value);
        }
        Log.w("ErrorTracker", text.toString());
        events.add(text.toString());
        if (events.size() > MAX) {
            events.removeFirst();
        }
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public void recordChapter(int bookId, BookChapterModel chapter, int mode) {
        record("error_page", bookId, chapter == null ? 0 : chapter.id, mode);
    }

    public void recordDrawError(int bookId, int chapterId) {
        record("fast_open_draw_failed", bookId, chapterId);
    }

    public void recordFetchError(int bookId, int chapterId, List<Exception> errors) {
        record("fast_open_fetch_failed", bookId, chapterId, errors);
    }

    public void recordSplitError(int bookId, int chapterId) {
        record("fast_open_split_failed", bookId, chapterId);
    }

    public void report(int bookId, int chapterId, Exception e) {
        record("split_failed", bookId, chapterId, e);
    }

    public void reportBlockedOpen(int bookId, int chapterId) {
        record("open_blocked", bookId, chapterId);
    }

    public void reportBookDetailFailed(int bookId, int chapterId, int code, int realCode, List<Exception> errors) {
        record("detail_failed", bookId, chapterId, code, realCode, errors);
    }

    public void reportBuyPage(int bookId, int chapterId) {
        record("buy_page", bookId, chapterId);
    }

    public void reportChapterListFailed(int bookId, int chapterId, int code, int realCode) {
        record("chapter_list_failed", bookId, chapterId, code, realCode);
    }

    public void reportChapterListRestricted(int bookId, int chapterId, int code, int realCode) {
        record("chapter_list_restricted", bookId, chapterId, code, realCode);
    }

    public void reportChapterListUpdated(int bookId, int chapterId, int code, int realCode) {
        record("chapter_list_updated", bookId, chapterId, code, realCode);
    }

    public void reportChapterMissing(int bookId, int chapterId) {
        record("chapter_missing", bookId, chapterId);
    }

    public void reportChapterNotFound(int bookId, int chapterId, int code, int realCode) {
        record("chapter_not_found", bookId, chapterId, code, realCode);
    }

    public void reportConfigCheckFailed(int bookId, int code, int realCode) {
        record("config_check_failed", bookId, code, realCode);
    }

    public void reportConfigLoadFailed(int bookId, int code, int realCode) {
        record("config_load_failed", bookId, code, realCode);
    }

    public void reportEmptyContent(int bookId, int chapterId, List<Exception> errors) {
        record("empty_content", bookId, chapterId, errors);
    }

    public void reportFirstChapterMissing(int bookId, int chapterId) {
        record("first_chapter_missing", bookId, chapterId);
    }

    public void reportLoadFailed(int bookId, int chapterId, int code, int realCode, List<Exception> errors) {
        record("load_failed", bookId, chapterId, code, realCode, errors);
    }

    public void reportMissingChapter(int bookId, int chapterId) {
        record("missing_chapter", bookId, chapterId);
    }

    public void reportDrawResult(int bookId, int chapterId, int hasChapter, int hasPage, int hasCallback, int hasCanvas, int mode) {
        record("draw_failed", bookId, chapterId, hasChapter, hasPage, hasCallback, hasCanvas, mode);
    }

    public void reportNoNetwork(int bookId, int chapterId) {
        record("no_network", bookId, chapterId);
    }
}
