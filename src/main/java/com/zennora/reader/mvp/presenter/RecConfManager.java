package com.zennora.reader.mvp.presenter;

import com.zennora.reader.event.RecommendSettingEvent;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.GetMyRecConfResp;
import com.zennora.reader.network.service.AccountService;

/**
 * The user's personal recommendation settings: user_status switches personal recommendations,
 * user_status2 personal ads. The settings arrive as RecommendSettingEvent.
 */
public class RecConfManager extends BasePresenter {
    private static RecConfManager instance;

    private RecConfManager() {
    }

    public static RecConfManager getInstance() {
        if (instance == null) {
            synchronized (RecConfManager.class) {
                if (instance == null) {
                    instance = new RecConfManager();
                }
            }
        }
        return instance;
    }

    public void requestRecConf(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                GetMyRecConfResp resp = AccountService.getInstance().getMyRecConf();
                RecommendSettingEvent event = new RecommendSettingEvent();
                event.setCode(resp.getCode());
                event.setData(resp);
                event.setTag(tag);
                postEvent(event);
            }
        });
    }

    public void updateRecConf(final String tag, final int userStatus, final int userStatus2) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean resp = AccountService.getInstance().setMyRecConf(userStatus, userStatus2);
                resp.setTag(tag);
                postEvent(resp);
            }
        });
    }
}
