package com.zennora.reader.mvp.model.RespBean;

public class ReportBookAdRespBean extends BaseRespBean<Object> {
}
