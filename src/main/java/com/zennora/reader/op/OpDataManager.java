package com.zennora.reader.op;

import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Fetches the operation popup of a page and posts it, marked with the page code, for the page
 * to show.
 */
public class OpDataManager {

    public static void refresh(final String pageCode) {
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PopOpRespBean response = AccountManager.getInstance().getPopOp(pageCode);
                if (response != null && response.getCode() == 0 && response.getData() != null) {
                    PopOpRespBean.DataBean data = response.getData();
                    data.pageCode = pageCode;
                    EventBus.getDefault().post(data);
                }
            }
        });
    }
}
