package com.zennora.reader.database.model;

public class BookConfigModel {
    public int book_id;
    public int has_reward_guide;
    public long like_update_time;
}
