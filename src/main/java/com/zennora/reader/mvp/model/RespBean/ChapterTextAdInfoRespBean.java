package com.zennora.reader.mvp.model.RespBean;

public class ChapterTextAdInfoRespBean extends BaseRespBean<Object> {
}
