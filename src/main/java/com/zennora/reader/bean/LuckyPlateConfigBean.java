package com.zennora.reader.bean;

public class LuckyPlateConfigBean {
    private int closeable;
    private String icon;
    private int prize_num;
    private int prize_type;
    private String text;
    public String url;
    private boolean valid;

    public int getCloseable() {
        return closeable;
    }

    public String getIcon() {
        return icon;
    }

    public int getPrize_num() {
        return prize_num;
    }

    public int getPrize_type() {
        return prize_type;
    }

    public String getText() {
        return text;
    }

    public boolean isValid() {
        return valid;
    }
}
