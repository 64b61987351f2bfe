package com.zennora.reader.mvp.presenter;

import java.util.UUID;

/**
 * The session ids the stats carry: one per stay on the bookshelf and on the bookstore (a new one
 * starts after the bookstore was hidden), and one each for the process in the foreground and in
 * the background.
 */
public class ShowStatManager {
    private static ShowStatManager instance;

    private final Session foregroundSession = new Session();
    private final Session backgroundSession = new Session();
    private Session bookshelfSession;
    private Session bookstoreSession;

    public static synchronized ShowStatManager getInstance() {
        if (instance == null) {
            instance = new ShowStatManager();
        }
        return instance;
    }

    public synchronized Session getBookshelfSession() {
        if (bookshelfSession == null) {
            bookshelfSession = new Session();
        }
        return bookshelfSession;
    }

    public synchronized Session getBookstoreSession() {
        if (bookstoreSession == null) {
            bookstoreSession = new Session();
        }
        return bookstoreSession;
    }

    /**
     * The bookstore was left; its next show starts a new session.
     */
    public synchronized void onPageHidden() {
        bookstoreSession = null;
    }

    /**
     * The shelf was left: its next show starts a new session.
     */
    public synchronized void flush() {
        bookshelfSession = null;
    }

    public String getForegroundSessionId() {
        return foregroundSession.getId();
    }

    public String getSessionId() {
        return backgroundSession.getId();
    }

    public static class Session {
        private final String id = UUID.randomUUID().toString();
        private final long startTime = System.currentTimeMillis();

        public String getId() {
            return id;
        }

        public long getStartTime() {
            return startTime;
        }
    }
}
