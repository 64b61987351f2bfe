package com.zennora.reader.mvp.model.RespBean;

public class NickNameRespBean extends BaseRespBean<Object> {
}
