package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.SubscribeChargeRespBean;
import java.io.Serializable;

public class NewChapterSubscribeJumpBean implements Serializable {
    public int bookId;
    public String fromItemCode;
    public int needPoint;
    public int propId;
    public SubscribeChargeRespBean.DataBean subscribeChargeData;
    public String tag;
}
