package com.zennora.reader.mvp.model.RespBean;

public class ChapterBatchBuyRespBean extends BaseRespBean<ChapterBatchBuyRespBean.DataBean> {
    public String getTag() {
        // the charge and batch-buy answers are tagged with their request's name
        Object tag = super.getTag();
        return tag == null ? null : tag.toString();
    }

    public static class DataBean extends BuyBookRespBean.DataBean {
        private String user_voucher_id;

        public String getUser_voucher_id() {
            return user_voucher_id;
        }
    }
}
