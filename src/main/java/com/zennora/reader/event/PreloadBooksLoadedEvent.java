package com.zennora.reader.event;

import com.zennora.reader.bean.ShelfNodeDataWraper;
import java.util.List;

/**
 * Carries the books recommended for an empty shelf, from the local file or from the server.
 */
public class PreloadBooksLoadedEvent {
    private int code;
    private List<ShelfNodeDataWraper> preloadBooks;
    private boolean localPreloadBooks;
    private boolean refresh;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ShelfNodeDataWraper> getPreloadBooks() {
        return preloadBooks;
    }

    public void setPreloadBooks(List<ShelfNodeDataWraper> preloadBooks) {
        this.preloadBooks = preloadBooks;
    }

    public boolean isLocalPreloadBooks() {
        return localPreloadBooks;
    }

    public void setLocalPreloadBooks(boolean localPreloadBooks) {
        this.localPreloadBooks = localPreloadBooks;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRemotePreloadBooks() {
        return !localPreloadBooks;
    }

    public void setRemotePreloadBooks(boolean remotePreloadBooks) {
        this.localPreloadBooks = !remotePreloadBooks;
    }

    public boolean isPreloadBooksEmpty() {
        return preloadBooks == null || preloadBooks.isEmpty();
    }
}
