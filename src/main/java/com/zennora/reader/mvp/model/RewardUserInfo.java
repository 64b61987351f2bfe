package com.zennora.reader.mvp.model;

public class RewardUserInfo {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
