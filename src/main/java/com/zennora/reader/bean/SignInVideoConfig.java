package com.zennora.reader.bean;

public class SignInVideoConfig {
    public int get_point;
    public int slot_id;
    public String video_page_tips_ex;
}
