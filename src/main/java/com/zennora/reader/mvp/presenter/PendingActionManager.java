package com.zennora.reader.mvp.presenter;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The things the shelf opens on its own at launch (a book the auth named, a cover list, a
 * target): each is reported when opened, and an open book waits as pending until the reader
 * shows it. Pending opens still waiting when the shelf loads again are reported as missed.
 */
public class PendingActionManager {
    private static final String ITEM_OPEN_BOOK = "wkr27010431";
    private static final String ITEM_OPEN_URL = "wkr27010432";
    private static final String ITEM_OPEN_TARGET = "wkr27010433";
    private static final String ITEM_MISSED = "wkr27010434";
    private static PendingActionManager instance;

    private final List<int[]> pending = new ArrayList<>();

    public static synchronized PendingActionManager getInstance() {
        if (instance == null) {
            instance = new PendingActionManager();
        }
        return instance;
    }

    private void report(String itemCode, int bookId, Object... pairs) {
        try {
            JSONObject ext = new JSONObject();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                ext.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
            StatReporter.getInstance().reportCustomEvent(null, null, null, itemCode, bookId, null, System.currentTimeMillis(), ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void addAction(int type, int bookId) {
        pending.add(new int[]{type, bookId});
    }

    public synchronized void markHandled(int type, int bookId) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (pending.get(i)[0] == type && pending.get(i)[1] == bookId) {
                pending.remove(i);
            }
        }
    }

    public synchronized void loadPendingActions(String tag) {
        for (int[] action : pending) {
            report(ITEM_MISSED, action[1], "type", action[0], "tag", tag);
        }
        pending.clear();
    }

    public void reportOpenBook(int type, int bookId) {
        report(ITEM_OPEN_BOOK, bookId, "type", type);
    }

    public void reportOpenUrl(String url) {
        report(ITEM_OPEN_URL, -1, "url", url);
    }

    public void reportOpenTarget(int target) {
        report(ITEM_OPEN_TARGET, -1, "target", target);
    }
}
