package com.zennora.reader.mvp.model.RespBean;

public class OneCouponBuyBookRespBean extends BaseRespBean<Object> {
}
