package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.BaseCashOutBean;
import com.zennora.reader.mvp.model.Unnamed;
import java.util.List;

public class CashOutRespBean extends BaseRespBean<CashOutRespBean.DataBean> {
    public static class DataBean {
        private List<Unnamed.P2059Bean> amounts;
        private String cash_out_rule;
        private String invite_url;
        private int online_amount;
        private List<BaseCashOutBean> payment_items;
        private String read_not_enough_action;
        private String read_not_enough_msg;

        public List<Unnamed.P2059Bean> getAmounts() {
            return amounts;
        }

        public List<BaseCashOutBean> getPayment_items() {
            return payment_items;
        }

        public int getOnline_amount() {
            return online_amount;
        }

        public String getCash_out_rule() {
            return cash_out_rule;
        }

        public String getRead_not_enough_action() {
            return read_not_enough_action;
        }

        public String getInvite_url() {
            return invite_url;
        }

        public String getRead_not_enough_msg() {
            return read_not_enough_msg;
        }

        public static class CashOutBean extends BaseCashOutBean {
            private String account;
            private String dataType;
            private int money;
            private String realname;
            private int status;
            private String tips;
            private int transfer_type;

            public int getTransfer_type() {
                return transfer_type;
            }

            public int getMoney() {
                return money;
            }

            public int getStatus() {
                return status;
            }

            public String getAccount() {
                return account;
            }

            public void setDataType(String dataType) {
                this.dataType = dataType;
            }

            public void setTransfer_type(int transfer_type) {
                this.transfer_type = transfer_type;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public void setMoney(int money) {
                this.money = money;
            }
        }
    }
}
