package com.zennora.reader.mvp.model.RespBean;

public class PopOpRespBean extends BaseRespBean<PopOpRespBean.DataBean> {
    public static class DataBean {
        public String content;
        public String pageCode;
        public String title;
        public String url;
    }
}
