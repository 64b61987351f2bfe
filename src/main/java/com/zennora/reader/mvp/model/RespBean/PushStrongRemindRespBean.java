package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.LocalPushDataBean;
import java.io.Serializable;

public class PushStrongRemindRespBean extends BaseRespBean<PushStrongRemindRespBean.DataBean> {
    public static class DataBean implements Serializable {
        private String desc;
        private LocalPushDataBean.ExtInfoData ext;
        private String icon;
        private String id;
        private int mark;
        private int max_show_time;
        private int red_num;
        private int star;
        private int style;
        private String title;
        private String title1;
        private String url;

        public String getDesc() {
            return desc;
        }

        public LocalPushDataBean.ExtInfoData getExt() {
            return ext;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public int getMark() {
            return mark;
        }

        public int getMax_show_time() {
            return max_show_time;
        }

        public int getRed_num() {
            return red_num;
        }

        public int getStar() {
            return star;
        }

        public int getStyle() {
            return style;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle1() {
            return title1;
        }

        public String getUrl() {
            return url;
        }
    }
}
