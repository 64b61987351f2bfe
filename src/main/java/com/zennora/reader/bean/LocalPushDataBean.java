package com.zennora.reader.bean;

import java.io.Serializable;
import java.util.List;

public class LocalPushDataBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class AppInfo implements Serializable {
        private String deeplink_url;
        private String download_url;
        private String h5_url;
        private String icon;
        private String pkg;
        private String title;

        public String getDeeplink_url() {
            return deeplink_url;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getH5_url() {
            return h5_url;
        }

        public String getIcon() {
            return icon;
        }

        public String getPkg() {
            return pkg;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class DataBean implements Serializable {
        private List<AppInfo> apps;
        private int book_id;
        private String cancel_text;
        private String confirm_text;
        private String desc;
        private String e_str;
        private String icon;
        private int show_in_app;
        private int style;
        private String title;
        private String title1;
        private String title2;
        private String url;

        public List<AppInfo> getApps() {
            return apps;
        }

        public int getBook_id() {
            return book_id;
        }

        public String getCancel_text() {
            return cancel_text;
        }

        public String getConfirm_text() {
            return confirm_text;
        }

        public String getDesc() {
            return desc;
        }

        public String getE_str() {
            return e_str;
        }

        public String getIcon() {
            return icon;
        }

        public int getShow_in_app() {
            return show_in_app;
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

        public String getTitle2() {
            return title2;
        }

        public String getUrl() {
            return url;
        }

        public static class BookInfo {
            private int book_id;

            public int getBook_id() {
                return book_id;
            }
        }
    }

    public static class ExtInfoData implements Serializable {
    }
}
