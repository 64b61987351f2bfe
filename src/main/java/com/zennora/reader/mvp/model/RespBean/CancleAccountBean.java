package com.zennora.reader.mvp.model.RespBean;

public class CancleAccountBean extends BaseRespBean<Object> {
}
