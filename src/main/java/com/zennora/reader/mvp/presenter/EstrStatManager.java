package com.zennora.reader.mvp.presenter;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports the exposure strings (estr) that the server hands out with activities and paid
 * chapters, and keeps per book whether a paid chapter's estr was reported or is still pending.
 */
public class EstrStatManager {
    private static EstrStatManager instance;
    private final Set<Integer> pendingBooks = new HashSet<>();
    private final Set<Integer> reportedBooks = new HashSet<>();

    private EstrStatManager() {
    }

    public static EstrStatManager getInstance() {
        if (instance == null) {
            synchronized (EstrStatManager.class) {
                if (instance == null) {
                    instance = new EstrStatManager();
                }
            }
        }
        return instance;
    }

    /**
     * type 0 reports a show, 1 a click. An empty estr is not reported.
     */
    public void reportEstr(String estr, int type) {
        AccountManager.getInstance().reportEstr(estr, type, 0);
    }

    public synchronized boolean hasPendingStat(int bookId) {
        return pendingBooks.contains(bookId);
    }

    public synchronized void clearStat(int bookId) {
        pendingBooks.remove(bookId);
    }

    public synchronized boolean isReported(int bookId) {
        return reportedBooks.contains(bookId);
    }

    public synchronized void markReported(int bookId) {
        reportedBooks.add(bookId);
        pendingBooks.remove(bookId);
    }
}
