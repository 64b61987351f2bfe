package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.ActivityRespBean;
import com.zennora.reader.network.service.AccountService;

/**
 * The charge activities the charge popup offers, one per charge type (slot 0 and 1), as the
 * server last sent them; update() fetches them again in the background.
 */
public class PayActivityCache {
    private static final PayActivityCache INSTANCE = new PayActivityCache();

    private final ActivityRespBean.DataBean[] slots = new ActivityRespBean.DataBean[2];

    public static PayActivityCache getInstance() {
        return INSTANCE;
    }

    public synchronized ActivityRespBean.DataBean getActivityData(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    public void update() {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for (int slot = 0; slot < slots.length; slot++) {
                    ActivityRespBean response = AccountService.getInstance().getChargeAcList(slot);
                    synchronized (PayActivityCache.this) {
                        slots[slot] = response != null && response.getCode() == 0 ? response.getData() : null;
                    }
                }
            }
        });
    }
}
