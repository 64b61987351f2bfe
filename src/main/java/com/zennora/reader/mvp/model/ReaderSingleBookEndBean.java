package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.ReadBookEndRespBean;

public class ReaderSingleBookEndBean {
    public String chapterEndColors;
    public ReadBookEndRespBean.DataBean dataBean;
    public int type;
}
