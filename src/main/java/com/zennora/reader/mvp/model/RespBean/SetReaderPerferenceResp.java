package com.zennora.reader.mvp.model.RespBean;

public class SetReaderPerferenceResp extends BaseRespBean<Object> {
    private String scene;

    public void setScene(String scene) {
        this.scene = scene;
    }
}
