package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class HotReadingRespBean extends BaseRespBean<HotReadingRespBean.DataBean> {
    public static class ChildPageDatas {
        private List<BookInfoBean> list;
        private int type;

        public List<BookInfoBean> getList() {
            return list;
        }

        public int getType() {
            return type;
        }
    }

    public static class DataBean {
        private List<IndicatorConf> conf;
        private int default_type;
        private List<ChildPageDatas> items;

        public List<IndicatorConf> getConf() {
            return conf;
        }

        public int getDefault_type() {
            return default_type;
        }

        public List<ChildPageDatas> getItems() {
            return items;
        }

        public boolean hasData() {
            return items != null && !items.isEmpty();
        }
    }

    public static class IndicatorConf {
        private String title;
        private int type;

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }
}
