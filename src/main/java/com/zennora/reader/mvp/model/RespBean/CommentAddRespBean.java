package com.zennora.reader.mvp.model.RespBean;

public class CommentAddRespBean extends BaseRespBean<Object> {
}
