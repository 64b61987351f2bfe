package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class BookStoreTabListRespBean extends BaseRespBean<BookStoreTabListRespBean.DataBean> {
    public static class ChannelTabBean {
        private String key;
        private String name;
        private int status;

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
        private int abid;
        private List<ChannelTabBean> channel_list;

        public int getAbid() {
            return abid;
        }

        public List<ChannelTabBean> getChannel_list() {
            return channel_list;
        }
    }
}
