package com.zennora.reader.bean;

import java.util.List;

public class FastPayConfigBean {
    private AmountLimit amount_limit;
    private int fast_pay_default;
    private int setting_item_show;
    private int setting_show_login_limit;
    private List<String> support_pay_way;

    public AmountLimit getAmount_limit() {
        return amount_limit;
    }

    public int getFast_pay_default() {
        return fast_pay_default;
    }

    public int getSetting_item_show() {
        return setting_item_show;
    }

    public int getSetting_show_login_limit() {
        return setting_show_login_limit;
    }

    public List<String> getSupport_pay_way() {
        return support_pay_way;
    }

    public static class AmountLimit {
    }
}
