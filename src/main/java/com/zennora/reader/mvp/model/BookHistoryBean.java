package com.zennora.reader.mvp.model;

public class BookHistoryBean {
    private int audio_book_id;
    private int audio_flag;
    private String author_name;
    private int bookshelf_status;
    private String cate1_name;
    private String cate2_name;
    private String cover;
    private String description;
    private String id;
    private int mark;
    private String name;
    private String type;
    private long updated;
    private String word_count_cn;

    public int getAudio_book_id() {
        return audio_book_id;
    }

    public int getAudio_flag() {
        return audio_flag;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public int getBookshelf_status() {
        return bookshelf_status;
    }

    public String getCate1_name() {
        return cate1_name;
    }

    public String getCate2_name() {
        return cate2_name;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getMark() {
        return mark;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getUpdated() {
        return updated;
    }

    public String getWord_count_cn() {
        return word_count_cn;
    }
}
