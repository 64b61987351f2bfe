package com.zennora.reader.bean;

public class RescueNewUserBean {
    public String award_url;
    public String btn_get_vip_text;
    public String btn_quit_text;
    public String get_vip_text;
    public String new_user_get_text;
    public String other_people_get_text;
}
