package com.zennora.reader.database.model;

public class BookHistoryModel {
    public int audio_book_id;
    public int audio_flag;
    public String author_name;
    public int book_id;
    public String book_name;
    public int book_type;
    public String cate1_name;
    public String cate2_name;
    public String cover;
    public String description;
    public int mark;
    public int read_book_shelf_status;
    public int read_chapter_count;
    public String showTime;
    public long time;
    public String word_count;
}
