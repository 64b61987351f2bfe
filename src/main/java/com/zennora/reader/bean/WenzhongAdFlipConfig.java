package com.zennora.reader.bean;

public class WenzhongAdFlipConfig {
    private int ecpm;
    private int flip_interval;
    private int no_click_count;
    private int status;
    private int vertical;
    private int video;

    public int getEcpm() {
        return ecpm;
    }

    public int getFlip_interval() {
        return flip_interval;
    }

    public int getNo_click_count() {
        return no_click_count;
    }

    public int getStatus() {
        return status;
    }

    public int getVertical() {
        return vertical;
    }

    public int getVideo() {
        return video;
    }
}
