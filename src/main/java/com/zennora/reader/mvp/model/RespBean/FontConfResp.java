package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class FontConfResp extends BaseRespBean<Object> {
    private List<FontInfoResp> list;
    private int status;

    public List<FontInfoResp> getList() {
        return list;
    }

    public int getStatus() {
        return status;
    }
}
