package com.zennora.reader.bean;

public class ReadDownloadAdConfigBean {
    private int count;
    private int prize_num;
    private int prize_type;

    public int getCount() {
        return count;
    }

    public int getPrize_num() {
        return prize_num;
    }

    public int getPrize_type() {
        return prize_type;
    }
}
