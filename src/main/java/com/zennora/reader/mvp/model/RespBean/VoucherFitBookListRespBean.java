package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/**
 * The books a voucher can be spent on.
 */
public class VoucherFitBookListRespBean extends BaseRespBean<VoucherFitBookListRespBean.DataBean> {
    public static class DataBean {
        private List<BookInfoBean> items;

        public List<BookInfoBean> getItems() {
            return items;
        }
    }
}
