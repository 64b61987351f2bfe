package com.zennora.reader.bean;

public class NicknameInfoBean {
    public String group_id;
    public String id;
    public String name;
}
