package com.zennora.reader.database.model;

public class BookReadStatusModel {
    public int auto_buy;
    public int auto_remind_update;
    public int book_id;
    public int chapter_id;
    public String chapter_name;
    public int chapter_offset;
    public int is_local_book;
    public int last_chapter_inner_index;
    public int last_chapter_page_count;
    public int last_chapter_seq_id;
    public String last_read_time;
    public int max_chapter_seq_id;
    public float percent;
    private float progress;
    public int read_chapter_id;
    public int ting_chapter_id;
    public long ting_chapter_offset;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
