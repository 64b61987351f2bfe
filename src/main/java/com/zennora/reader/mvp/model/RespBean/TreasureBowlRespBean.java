package com.zennora.reader.mvp.model.RespBean;

public class TreasureBowlRespBean extends BaseRespBean<Object> {
}
