package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.network.service.BookService;

/**
 * Loads the category page, posted as CategoryRespBean tagged with the caller's tag.
 */
public class PageLoadManager extends BasePresenter {
    private static PageLoadManager instance;

    private PageLoadManager() {
    }

    public static PageLoadManager getInstance() {
        if (instance == null) {
            synchronized (PageLoadManager.class) {
                if (instance == null) {
                    instance = new PageLoadManager();
                }
            }
        }
        return instance;
    }

    public void loadCategoryList(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().getCategoryList();
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }
}
