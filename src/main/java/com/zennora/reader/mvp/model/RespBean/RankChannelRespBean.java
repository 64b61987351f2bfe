package com.zennora.reader.mvp.model.RespBean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

public class RankChannelRespBean extends BaseRespBean<List<RankChannelRespBean.DataBean>> {
    public static class DataBean {
        private int channel_id;
        private String channel_name;
        private ArrayList<RankBean> rank;

        public int getChannel_id() {
            return channel_id;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public ArrayList<RankBean> getRank() {
            return rank;
        }
    }

    public static class RankBean implements Parcelable {
        private String endpoint;
        private String name;
        private List<PeriodBean> period;
        private String rank_title;
        private String tab_key;

        public RankBean() {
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

        public List<PeriodBean> getPeriod() {
            return period;
        }

        public String getRank_title() {
            return rank_title;
        }

        public String getTab_key() {
            return tab_key;
        }

        public void setTab_key(String tab_key) {
            this.tab_key = tab_key;
        }

        protected RankBean(Parcel in) {
            endpoint = in.readString();
            name = in.readString();
            period = in.createTypedArrayList(PeriodBean.CREATOR);
            rank_title = in.readString();
            tab_key = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(endpoint);
            dest.writeString(name);
            dest.writeTypedList(period);
            dest.writeString(rank_title);
            dest.writeString(tab_key);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<RankBean> CREATOR = new Parcelable.Creator<RankBean>() {
            @Override
            public RankBean createFromParcel(Parcel in) {
                return new RankBean(in);
            }

            @Override
            public RankBean[] newArray(int size) {
                return new RankBean[size];
            }
        };

        public static class PeriodBean implements Parcelable {
            private int id;
            private String name;

            public PeriodBean() {
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            protected PeriodBean(Parcel in) {
                id = in.readInt();
                name = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(name);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Parcelable.Creator<PeriodBean> CREATOR = new Parcelable.Creator<PeriodBean>() {
                @Override
                public PeriodBean createFromParcel(Parcel in) {
                    return new PeriodBean(in);
                }

                @Override
                public PeriodBean[] newArray(int size) {
                    return new PeriodBean[size];
                }
            };
        }
    }
}
