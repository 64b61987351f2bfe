package com.zennora.reader.bean;

public class LuckyPlateConfigBean {
    private int closeable;
    private String icon;
    private int prize_num;
    private int prize_type;
    private String text;
    public String url;
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public int getCloseable() {
        return closeable;
    }

    public int getPrize_type() {
        return prize_type;
    }

    public int getPrize_num() {
        return prize_num;
    }
}
