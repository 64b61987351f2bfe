package com.zennora.reader.engine.ad;

public class AdInfoBean {
    private int beginTime;
    private int behavior;
    private int clickUpX;
    private int clickUpY;
    private int clickX;
    private int clickY;
    private int endTime;
    private int phonePPI;
    private int playFirstFrame;
    private int playLastFrame;
    private int playTime;
    private int scene;
    private int status;
    private int type;
    private int videoTime;

    public AdInfoBean() {
    }

    public AdInfoBean(int clickX, int clickY, int clickUpX, int clickUpY) {
        this.clickX = clickX;
        this.clickY = clickY;
        this.clickUpX = clickUpX;
        this.clickUpY = clickUpY;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    public void setClickUpX(int clickUpX) {
        this.clickUpX = clickUpX;
    }

    public void setClickUpY(int clickUpY) {
        this.clickUpY = clickUpY;
    }

    public void setClickX(int clickX) {
        this.clickX = clickX;
    }

    public void setClickY(int clickY) {
        this.clickY = clickY;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setPhonePPI(int phonePPI) {
        this.phonePPI = phonePPI;
    }

    public void setPlayFirstFrame(int playFirstFrame) {
        this.playFirstFrame = playFirstFrame;
    }

    public void setPlayLastFrame(int playLastFrame) {
        this.playLastFrame = playLastFrame;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }
}
