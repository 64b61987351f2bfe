package com.zennora.reader.mvp.model.RespBean;

public class ReadTimeStartRespBean extends BaseRespBean<ReadTimeStartRespBean.DataBean> {
    public static class DataBean {
        private int created_time;
        private String order_id;

        public int getCreated_time() {
            return created_time;
        }

        public String getOrder_id() {
            return order_id;
        }

        public boolean hasOrderId() {
            return order_id != null && !order_id.isEmpty();
        }
    }
}
