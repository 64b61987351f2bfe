package com.zennora.reader.bean;

public class ReadOpenSlowBean {
    public int conf;
    public int first_check_seconds;
    public int second_check_seconds;
    public String slow_desc;
}
