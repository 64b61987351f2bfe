package com.zennora.reader.mvp.model;

import com.zennora.reader.bean.BaseBookDetailBean;

public class BookDetailChapterBean extends BaseBookDetailBean {
    private String chapter_content;
    private float content_font_size;
    private float content_title_font_size;
    private boolean expand;
    private String name;
    private boolean showBottom;

    public String getChapter_content() {
        return chapter_content;
    }

    public float getContent_font_size() {
        return content_font_size;
    }

    public float getContent_title_font_size() {
        return content_title_font_size;
    }

    public boolean isExpand() {
        return expand;
    }

    public String getName() {
        return name;
    }

    public boolean isShowBottom() {
        return showBottom;
    }
}
