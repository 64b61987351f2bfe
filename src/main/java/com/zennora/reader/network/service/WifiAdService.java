package com.zennora.reader.network.service;

import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.mvp.model.RespBean.WifiAdRespBean;

/**
 * Page ads of the wifi ad channel.
 */
public class WifiAdService extends BaseService<WifiAdService> {

    private static final WifiAdService instance = new WifiAdService();

    public static WifiAdService getInstance() {
        return instance;
    }

    public WifiAdRespBean getWifiPageAdData(String requestId, String pageCode, long requestTime, WifiAdRequestDataBean.Story story) {
        return post(Api.GET_WIFI_PAGE_AD_DATA, WifiAdRespBean.class, story, "request_id", requestId, "page_code", pageCode, "request_time", requestTime);
    }
}
