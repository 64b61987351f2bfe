package com.zennora.reader.mvp.model;

public class RedpactReaderBean {
    public String avatar;
    public String nick_name;
    public int point;
    public String time;
}
