package com.zennora.reader.mvp.model.RespBean;

public class NicknameListRespBean extends BaseRespBean<Object> {
}
