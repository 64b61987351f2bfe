package com.zennora.reader.mvp.model;

import java.util.List;

public class ChapterBannerBanModel {
    private List<ChapterBannerBookModel> items;
    private int start_seq_id;

    public List<ChapterBannerBookModel> getItems() {
        return items;
    }

    public int getStart_seq_id() {
        return start_seq_id;
    }
}
