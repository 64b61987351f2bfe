package com.zennora.reader.bean;

public class BottomBubbleAdConfBean {
    private int adtype;
    private int closeType;
    private String desc;
    private int isShowDot;
    private String positionId;
    private String timer;
    private boolean timerSpanEnd;

    public int getAdtype() {
        return adtype;
    }

    public int getCloseType() {
        return closeType;
    }

    public String getDesc() {
        return desc;
    }

    public int getIsShowDot() {
        return isShowDot;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getTimer() {
        return timer;
    }

    public boolean isTimerSpanEnd() {
        return timerSpanEnd;
    }
}
