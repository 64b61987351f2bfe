package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import java.util.List;

public class CouponListRespBean extends BaseRespBean<CouponListRespBean.DataBean> {
    public static class DataBean {
        private List<CouponBean> items;

        public List<CouponBean> getItems() {
            return items;
        }
    }
}
