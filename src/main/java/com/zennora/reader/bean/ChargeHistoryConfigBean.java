package com.zennora.reader.bean;

public class ChargeHistoryConfigBean {
    public int is_menu_show;
    public String menu_text;
    public int sub_menu_show;
}
