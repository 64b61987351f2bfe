package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The font config: whether fonts are offered (status 1) and the fonts.
 */
public class FontConfResp extends BaseRespBean<FontConfResp.DataBean> {
    public static class DataBean {
        private List<FontInfoResp> list;
        private int status;
    }

    public List<FontInfoResp> getList() {
        return getData() == null ? null : getData().list;
    }

    public int getStatus() {
        return getData() == null ? 0 : getData().status;
    }
}
