package com.zennora.reader.bean;

public class PreloadHighValueConfig {
    private int max_request_count;
    private int request_frequency;
    private int status;
    private int total_goal_cache;

    public int getMax_request_count() {
        return max_request_count;
    }

    public int getRequest_frequency() {
        return request_frequency;
    }

    public int getStatus() {
        return status;
    }

    public int getTotal_goal_cache() {
        return total_goal_cache;
    }
}
