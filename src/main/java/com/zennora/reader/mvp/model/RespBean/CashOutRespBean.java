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

        public String getCash_out_rule() {
            return cash_out_rule;
        }

        public String getInvite_url() {
            return invite_url;
        }

        public int getOnline_amount() {
            return online_amount;
        }

        public List<BaseCashOutBean> getPayment_items() {
            return payment_items;
        }

        public String getRead_not_enough_action() {
            return read_not_enough_action;
        }

        public String getRead_not_enough_msg() {
            return read_not_enough_msg;
        }

        public static class CashOutBean extends BaseCashOutBean {
            private int money;
            private String tips;

            public int getMoney() {
                return money;
            }

            public void setMoney(int money) {
                this.money = money;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }
        }
    }
}
