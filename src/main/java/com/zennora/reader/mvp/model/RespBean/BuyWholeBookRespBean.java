package com.zennora.reader.mvp.model.RespBean;

public class BuyWholeBookRespBean extends BaseRespBean<BuyWholeBookRespBean.DataBean> {
    public static class DataBean {
        private int book_id;
        private String user_voucher_id;

        public int getBook_id() {
            return book_id;
        }

        public String getUser_voucher_id() {
            return user_voucher_id;
        }
    }
}
