package com.zennora.reader.mvp.model.RespBean;

public class ReadTimeReportRespBean extends BaseRespBean<Object> {
}
