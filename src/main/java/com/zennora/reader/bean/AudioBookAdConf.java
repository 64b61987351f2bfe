package com.zennora.reader.bean;

public class AudioBookAdConf {
    private int ad_seconds;
    private int is_ad_can_audio;

    public int getAd_seconds() {
        return ad_seconds;
    }

    public int getIs_ad_can_audio() {
        return is_ad_can_audio;
    }
}
