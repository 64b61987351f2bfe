package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

public class NewReadDetailResp extends BaseRespBean<NewReadDetailResp.DataBean> {
    public static class DataBean {
        public static class BannerInfo {
            private String icon_url;
            private String tip;
            private String title;
            private String title_color;
            private int type;

            public String getIcon_url() {
                return icon_url;
            }

            public String getTip() {
                return tip;
            }

            public String getTitle() {
                return title;
            }

            public String getTitle_color() {
                return title_color;
            }

            public int getType() {
                return type;
            }
        }
    }
}
