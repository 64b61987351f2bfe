package com.zennora.reader.mvp.model.RespBean;

import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

public class RankChannelRespBean extends BaseRespBean<List<RankChannelRespBean.DataBean>> {
    public static class DataBean {
        private int channel_id;
        private String channel_name;
        private ArrayList<? extends Parcelable> rank;

        public String getChannel_name() {
            return channel_name;
        }

        public ArrayList<? extends Parcelable> getRank() {
            return rank;
        }

        public int getChannel_id() {
            return channel_id;
        }
    }

    public static class RankBean {
        private String endpoint;
        private String name;
        private List<PeriodBean> period;
        private String rank_title;
        private String tab_key;

        public String getTab_key() {
            return tab_key;
        }

        public List<PeriodBean> getPeriod() {
            return period;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTab_key(String tab_key) {
            this.tab_key = tab_key;
        }

        public String getRank_title() {
            return rank_title;
        }

        public static class PeriodBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
