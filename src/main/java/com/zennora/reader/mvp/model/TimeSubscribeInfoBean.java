package com.zennora.reader.mvp.model;

public class TimeSubscribeInfoBean {
    private long subscribe_endtime;
    private int subscribe_status;

    public long getSubscribe_endtime() {
        return subscribe_endtime;
    }

    public void setSubscribe_endtime(long subscribe_endtime) {
        this.subscribe_endtime = subscribe_endtime;
    }

    public int getSubscribe_status() {
        return subscribe_status;
    }

    public void setSubscribe_status(int subscribe_status) {
        this.subscribe_status = subscribe_status;
    }
}
