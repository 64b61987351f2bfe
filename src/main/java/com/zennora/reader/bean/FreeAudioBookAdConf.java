package com.zennora.reader.bean;

public class FreeAudioBookAdConf {
    private int everyday_free_duration;
    private int prize_num;
    private int prize_type;
    private int reward_video_times;

    public int getEveryday_free_duration() {
        return everyday_free_duration;
    }

    public int getPrize_num() {
        return prize_num;
    }

    public int getPrize_type() {
        return prize_type;
    }

    public int getReward_video_times() {
        return reward_video_times;
    }
}
