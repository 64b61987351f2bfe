package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.network.service.BookService;

/**
 * The finished books of a tab, page by page (FinishBookListRespBean). loadFinishBooks may answer
 * from the cache; requestFinishBooks asks the server.
 */
public class FinishBookPresenter extends BasePresenter {
    private static final int CACHE_SECONDS = 24 * 3600;
    private static FinishBookPresenter instance;

    private FinishBookPresenter() {
    }

    public static FinishBookPresenter getInstance() {
        if (instance == null) {
            synchronized (FinishBookPresenter.class) {
                if (instance == null) {
                    instance = new FinishBookPresenter();
                }
            }
        }
        return instance;
    }

    private void finishBooks(final String tabKey, final int offset, final int limit, final int cacheSeconds) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().cache(cacheSeconds).getFinishBookList(tabKey, offset, limit);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag(tabKey);
                postEvent(respBean);
            }
        });
    }

    public void loadFinishBooks(String tabKey, int offset, int limit) {
        finishBooks(tabKey, offset, limit, CACHE_SECONDS);
    }

    public void requestFinishBooks(String tabKey, int offset, int limit) {
        finishBooks(tabKey, offset, limit, 0);
    }
}
