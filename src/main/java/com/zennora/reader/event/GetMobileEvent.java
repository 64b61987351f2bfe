package com.zennora.reader.event;

import android.text.TextUtils;

/**
 * Carries the phone number and profile returned by the Wi-Fi login, with the result code.
 */
public class GetMobileEvent {
    private int code;
    private String msg;
    private String mobile;
    private String nickname;
    private String avatar;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean hasValid() {
        return !TextUtils.isEmpty(mobile);
    }

    @Override
    public String toString() {
        return "GetMobileEvent{code=" + code + ", msg=" + msg + ", mobile=" + mobile + ", nickname=" + nickname + "}";
    }
}
