package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class FastPayListRespBean extends BaseRespBean<FastPayListRespBean.DataBean> {
    public static class DataBean {
        private List<FastPayListItem> items;

        public List<FastPayListItem> getItems() {
            return items;
        }
    }

    public static class FastPayListItem {
        private String name;
        private String pay_way;
        private int status;

        public String getName() {
            return name;
        }

        public String getPay_way() {
            return pay_way;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
