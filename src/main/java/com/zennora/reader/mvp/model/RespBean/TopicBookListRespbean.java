package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class TopicBookListRespbean extends BaseRespBean<TopicBookListRespbean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean extends RankListRespBean.DataBean.ItemsBean {
        }
    }
}
