package com.zennora.reader.bean;

public class EarnCoinsGradeStepBean {
    private int gold;
    private long millisecondTime;
    private long time;

    public int getGold() {
        return gold;
    }

    public long getMillisecondTime() {
        return millisecondTime;
    }

    public long getTime() {
        return time;
    }
}
