package com.zennora.reader.database.model;

public class BookChapterModel {
    public int buy;
    public int downloaded;
    public int id;
    public int is_audio_chapter;
    public boolean is_hot_chapter;
    public String md5;
    public String name;
    public int next_chapter_id;
    public int prev_chapter_id;
    public int price;
    public String publish_time;
    public int seq_id;
    public String sign_key;
    public String text;
    public String time;
    public int type;
    public String url;
    public int vip;
    public int vipPrice;
    public int volume_id;
}
