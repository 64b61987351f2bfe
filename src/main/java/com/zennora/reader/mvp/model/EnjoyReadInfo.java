package com.zennora.reader.mvp.model;

public class EnjoyReadInfo {
    public long enjoy_endtime;
    public int enjoy_status;
    public int server_time;
}
