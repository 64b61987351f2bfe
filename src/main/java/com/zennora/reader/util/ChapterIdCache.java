package com.zennora.reader.util;

import android.util.SparseArray;

import com.zennora.reader.bean.BookChapterIdList;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Per book, the chapters waiting to be fetched after a purchase, and the chapters whose purchase
 * request is still out (pending).
 */
public class ChapterIdCache {
    private static final ChapterIdCache INSTANCE = new ChapterIdCache();

    private final SparseArray<Set<Integer>> saved = new SparseArray<>();
    private final SparseArray<Set<Integer>> pending = new SparseArray<>();

    public static ChapterIdCache getInstance() {
        return INSTANCE;
    }

    private static void add(SparseArray<Set<Integer>> map, int bookId, List<Integer> ids) {
        if (ids == null) {
            return;
        }
        Set<Integer> set = map.get(bookId);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(bookId, set);
        }
        set.addAll(ids);
    }

    private static void remove(SparseArray<Set<Integer>> map, int bookId, List<Integer> ids) {
        Set<Integer> set = map.get(bookId);
        if (set == null || ids == null) {
            return;
        }
        set.removeAll(ids);
        if (set.isEmpty()) {
            map.remove(bookId);
        }
    }

    private static BookChapterIdList list(SparseArray<Set<Integer>> map, int bookId) {
        Set<Integer> set = map.get(bookId);
        return set == null ? null : new BookChapterIdList(bookId, new LinkedHashSet<>(set));
    }

    public synchronized void saveChapterIds(int bookId, List<Integer> chapterIds) {
        add(saved, bookId, chapterIds);
    }

    public synchronized void removeChapterIds(int bookId, List<Integer> chapterIds) {
        remove(saved, bookId, chapterIds);
    }

    public synchronized BookChapterIdList getChapterIdList(int bookId) {
        return list(saved, bookId);
    }

    public synchronized void markPending(int bookId, List<Integer> chapterIds) {
        add(pending, bookId, chapterIds);
    }

    public synchronized void unmarkPending(int bookId, List<Integer> chapterIds) {
        remove(pending, bookId, chapterIds);
    }

    public synchronized BookChapterIdList getPending(int bookId) {
        return list(pending, bookId);
    }
}
