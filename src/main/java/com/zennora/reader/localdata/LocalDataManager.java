package com.zennora.reader.localdata;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.util.FileUtil2;

/**
 * The app's local caches the "clean cache" setting empties: the image cache and the cache folder.
 */
public class LocalDataManager {
    private static final LocalDataManager INSTANCE = new LocalDataManager();

    public static LocalDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empties them on a worker thread: Glide's disk cache cannot be cleared on the main thread.
     */
    public void clearCache() {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(WKRApplication.getInstance()).clearDiskCache();
                FileUtil2.deleteDir(WKRApplication.getInstance().getCacheDir().getPath(), false);
            }
        });
    }

    /**
     * True until the reader's first page turns of this run are over.
     */
    private volatile boolean firstTurn = true;

    public boolean isFirstTurn() {
        return firstTurn;
    }

    public void setFirstTurn(boolean firstTurn) {
        this.firstTurn = firstTurn;
    }
}
