package com.zennora.reader.mvp.model;

public class ChapterPreloadConfigBean {
    public void check(boolean isReader) {
    }
}
