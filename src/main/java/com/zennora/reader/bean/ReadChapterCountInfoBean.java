package com.zennora.reader.bean;

import java.util.List;

public class ReadChapterCountInfoBean {
    public List<Data> chapterCountInfo;

    public static class Data {
        public int chapterCount;
        public String date;
    }
}
