package com.zennora.reader.mvp.presenter;

import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.network.service.BookService;

/**
 * The free books page of the user's channel, posted as BookIndexRespBean tagged "free".
 * loadFreeBooks may answer from the cache; refreshFreeBooks asks the server.
 */
public class FreeBookPresenter extends BasePresenter {
    private static final int CACHE_SECONDS = 24 * 3600;
    private static FreeBookPresenter instance;

    private FreeBookPresenter() {
    }

    public static FreeBookPresenter getInstance() {
        if (instance == null) {
            synchronized (FreeBookPresenter.class) {
                if (instance == null) {
                    instance = new FreeBookPresenter();
                }
            }
        }
        return instance;
    }

    private void freeBooks(final int cacheSeconds) {
        final int channelType = User.getInstance().getChannelType();
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().cache(cacheSeconds).getFreeBookList(channelType);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag("free");
                postEvent(respBean);
            }
        });
    }

    public void loadFreeBooks() {
        freeBooks(CACHE_SECONDS);
    }

    public void refreshFreeBooks() {
        freeBooks(0);
    }
}
