package com.zennora.reader.mvp.model.RespBean;

public class ApplySmsCodeBean extends BaseRespBean<Object> {
}
