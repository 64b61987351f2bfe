package com.zennora.reader.mvp.model.RespBean;

public class ChapterSubscribeOptions {
    private int amount;
    private int chapter_count;
    private boolean disable;
    private String title;

    public int getAmount() {
        return amount;
    }

    public int getChapter_count() {
        return chapter_count;
    }

    public boolean isDisable() {
        return disable;
    }

    public String getTitle() {
        return title;
    }
}
