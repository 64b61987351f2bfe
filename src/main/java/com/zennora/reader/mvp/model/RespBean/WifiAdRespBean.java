package com.zennora.reader.mvp.model.RespBean;

public class WifiAdRespBean extends BaseRespBean<Object> {
    public WFADRespBean covertToAdxBean(String arg0, int arg1) {
        // TODO
        return null;
    }
}
