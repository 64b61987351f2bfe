package com.zennora.reader.bean;

public class EarnCoinsGradeStepBean {
    private int gold;
    private long millisecondTime;
    private long time;

    public long getMillisecondTime() {
        return millisecondTime;
    }

    public int getGold() {
        return gold;
    }

    public long getTime() {
        return time;
    }
}
