package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class NotificationPermissionInfoRespBean extends BaseRespBean<NotificationPermissionInfoRespBean.DataBean> {
    public static class DataBean {
        public String btn_txt;
        public String sub_title;
        public List<Tip> tips;
        public String title;
    }

    public static class Tip {
        public String content;
        public String title;
    }
}
