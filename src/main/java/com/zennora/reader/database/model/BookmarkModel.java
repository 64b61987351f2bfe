package com.zennora.reader.database.model;

public class BookmarkModel {
    public int book_id;
    public int chapter_id;
    public String chapter_name;
    public String content;
    public String create_dt;
    public int deleted;
    public int id;
    public int offset;
    public String sync_dt;
}
