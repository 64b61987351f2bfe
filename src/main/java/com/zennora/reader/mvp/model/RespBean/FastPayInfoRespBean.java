package com.zennora.reader.mvp.model.RespBean;

public class FastPayInfoRespBean extends BaseRespBean<FastPayInfoRespBean.DataBean> {
    public static class DataBean {
        private AlipayInfoBean alipay_info;
        private WechatInfoBean wechat_info;
        private WifiInfoBean wifi_info;

        public AlipayInfoBean getAlipay_info() {
            return alipay_info;
        }

        public WechatInfoBean getWechat_info() {
            return wechat_info;
        }

        public WifiInfoBean getWifi_info() {
            return wifi_info;
        }

        public static class AlipayInfoBean {
            private String order_id;
            private String query;
            private int status;
            private int type;

            public String getOrder_id() {
                return order_id;
            }

            public String getQuery() {
                return query;
            }

            public int getStatus() {
                return status;
            }

            public int getType() {
                return type;
            }
        }

        public static class WechatInfoBean {
            private String order_id;
            private int status;
            private int type;

            public String getOrder_id() {
                return order_id;
            }

            public int getStatus() {
                return status;
            }

            public int getType() {
                return type;
            }
        }

        public static class WifiInfoBean {
            private int status;
            private int type;

            public int getStatus() {
                return status;
            }

            public int getType() {
                return type;
            }
        }
    }
}
