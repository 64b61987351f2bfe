package com.zennora.reader.mvp.model.RespBean;

public class WithDrawRespBean extends BaseRespBean<WithDrawRespBean.DataBean> {
    public static class DataBean {
        private String order_id;
        private int transfer_type;

        public String getOrder_id() {
            return order_id;
        }

        public int getTransfer_type() {
            return transfer_type;
        }

        public void setTransfer_type(int transfer_type) {
            this.transfer_type = transfer_type;
        }
    }
}
