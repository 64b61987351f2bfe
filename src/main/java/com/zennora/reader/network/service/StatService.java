package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

import java.util.List;

import org.json.JSONObject;

/**
 * Statistics reports.
 */
public class StatService extends BaseService<StatService> {

    private static final StatService instance = new StatService();

    public static StatService getInstance() {
        return instance;
    }

    public BaseRespBean<List<String>> report(JSONObject param) {
        return post(Api.REPORT2, respOf(listOf(String.class)), param.toString());
    }

    public BaseRespBean reportEstr(String estr, int type, int position) {
        return post(Api.REPORT_ESTR, BaseRespBean.class, null, "estr", estr, "type", type, "position", position);
    }
}
