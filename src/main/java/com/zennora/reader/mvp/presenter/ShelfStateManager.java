package com.zennora.reader.mvp.presenter;

import java.util.HashSet;
import java.util.Set;

/**
 * The shelf books whose state changed since the shelf was last drawn.
 */
public class ShelfStateManager {
    private static ShelfStateManager instance;
    private final Set<Integer> changedBooks = new HashSet<>();

    public static synchronized ShelfStateManager getInstance() {
        if (instance == null) {
            instance = new ShelfStateManager();
        }
        return instance;
    }

    public synchronized void clear() {
        changedBooks.clear();
    }
}
