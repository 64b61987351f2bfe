package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.BookClassificationRespBean;
import com.zennora.reader.mvp.model.RespBean.HotReadingRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.util.PrefsHelper;

/**
 * Holds the data of the panel that search and the shelf show after the user scrolled far: the
 * hot reading lists (style 0) or the book categories (style 1). The lists request them ahead, the
 * panel's fragments read what is held. setNeedRefresh(true) marks the held data as stale, so the
 * next check requests it again.
 */
public class HotReadingModelManager extends BasePresenter {
    private static HotReadingModelManager instance;

    private volatile HotReadingRespBean hotReadingResp;
    private volatile BookClassificationRespBean classificationResp;
    private volatile boolean needRefresh;
    private volatile boolean hotLoading;
    private volatile boolean classificationLoading;
    private volatile boolean popupShown;
    private volatile boolean bookOpened;

    private HotReadingModelManager() {
    }

    public static HotReadingModelManager getInstance() {
        if (instance == null) {
            synchronized (HotReadingModelManager.class) {
                if (instance == null) {
                    instance = new HotReadingModelManager();
                }
            }
        }
        return instance;
    }

    public boolean isHotReadEnabled() {
        return PrefsHelper.getSearchHotReadingLoadmoreConf() == 1;
    }

    /**
     * The shelf's panel: on while its switch is set, it was not shown yet and no book was opened
     * from the shelf in this session.
     */
    public boolean isEnabled() {
        return PrefsHelper.getSearchHotReadingBackConf() == 1 && !popupShown && !bookOpened;
    }

    public void setPopupShown(boolean popupShown) {
        this.popupShown = popupShown;
    }

    public void setBookOpened(boolean bookOpened) {
        this.bookOpened = bookOpened;
    }

    /**
     * The shelf is gone: the held data and flags are dropped.
     */
    public void release() {
        hotReadingResp = null;
        classificationResp = null;
        popupShown = false;
        bookOpened = false;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean hasCachedData() {
        HotReadingRespBean resp = hotReadingResp;
        return resp != null && resp.getCode() == 0 && resp.hasData();
    }

    public HotReadingRespBean getCachedData() {
        return hotReadingResp;
    }

    public boolean hasHotReadData() {
        return !needRefresh && hasCachedData();
    }

    public void requestHotReadData() {
        if (hotLoading) {
            return;
        }
        hotLoading = true;
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                HotReadingRespBean resp = BookService.getInstance().getHotReading();
                if (resp.getCode() == 0 && resp.hasData()) {
                    hotReadingResp = resp;
                    needRefresh = false;
                }
                hotLoading = false;
            }
        });
    }

    public BookClassificationRespBean getBookClassification() {
        return classificationResp;
    }

    public boolean isDataReady() {
        return !classificationLoading && classificationResp != null;
    }

    public boolean hasHotReadBookData() {
        BookClassificationRespBean resp = classificationResp;
        return !needRefresh && resp != null && resp.getCode() == 0 && resp.hasData();
    }

    public void requestHotReadBookData() {
        if (classificationLoading) {
            return;
        }
        classificationLoading = true;
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookClassificationRespBean resp = BookService.getInstance().getBookClassification();
                if (resp.getCode() == 0 && resp.hasData()) {
                    classificationResp = resp;
                    needRefresh = false;
                }
                classificationLoading = false;
            }
        });
    }
}
