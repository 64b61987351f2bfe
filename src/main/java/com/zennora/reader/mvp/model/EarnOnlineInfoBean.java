package com.zennora.reader.mvp.model;

public class EarnOnlineInfoBean {
    public int can_cash_out;
    public int is_open;
    public int online_amount;
    public int online_coin;
}
