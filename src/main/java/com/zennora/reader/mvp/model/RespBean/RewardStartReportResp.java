package com.zennora.reader.mvp.model.RespBean;

public class RewardStartReportResp extends BaseRespBean<RewardStartReportResp.DataBean> {
    public static class DataBean {
        private String order_id;

        public String getOrder_id() {
            return order_id;
        }
    }
}
