package com.zennora.reader.mvp.presenter;

import android.text.TextUtils;

import com.zennora.reader.network.service.StatService;

/**
 * Reports the exposure string (estr) of an ad or banner item.
 */
public class AdReportPresenter extends BasePresenter {
    private static AdReportPresenter instance;

    private AdReportPresenter() {
    }

    public static AdReportPresenter getInstance() {
        if (instance == null) {
            synchronized (AdReportPresenter.class) {
                if (instance == null) {
                    instance = new AdReportPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * type 0 reports a show, 1 a click; position is the item's place in its list.
     */
    public void reportEstr(final String estr, final int type, final int position) {
        if (TextUtils.isEmpty(estr)) {
            return;
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                StatService.getInstance().reportEstr(estr, type, position);
            }
        });
    }
}
