package com.zennora.reader.mvp.model.RespBean;

public class AddOrDeleteBookRespBean extends BaseRespBean<Object> {
}
