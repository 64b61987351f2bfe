package com.zennora.reader.bean;

public class ChapterEndRecommendConfV3 {
    private int status;

    public int getStatus() {
        return status;
    }
}
