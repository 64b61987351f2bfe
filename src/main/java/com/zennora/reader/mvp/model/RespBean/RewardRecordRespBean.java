package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RewardRecordRespBean extends BaseRespBean<RewardRecordRespBean.DataBean> {
    public static class DataBean {
        private List<RewardRecordBean> items;

        public List<RewardRecordBean> getItems() {
            return items;
        }

        public void setItems(List<RewardRecordBean> items) {
            this.items = items;
        }
    }

    public static class RewardRecordBean {
    }
}
