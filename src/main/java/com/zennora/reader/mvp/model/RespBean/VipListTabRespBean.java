package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class VipListTabRespBean extends BaseRespBean<VipListTabRespBean.DataBean> {
    public static class ChannelTabBean {
        private String icon;
        private String key;
        private String name;
        private int status;

        public String getIcon() {
            return icon;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class DataBean {
        private List<ChannelTabBean> channel_list;

        public List<ChannelTabBean> getChannel_list() {
            return channel_list;
        }
    }
}
