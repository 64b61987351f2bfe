package com.zennora.reader.bean;

public class AvatarInfoBean {
    public String group_name;
    public String id;
    public String url;
}
