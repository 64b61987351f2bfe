package com.zennora.reader.bean;

public class WebRewardVideoConfigBean {
    public int closeable;
    public int prizeNum;
    public int prizeType;
    public int type;
}
