package com.zennora.reader.bean;

public class SearchBookBean {
    private int[] cate1;
    private int[] cate2;
    // -1 narrows nothing, as the category page's "all" choices set it.
    private int finish = -1;
    private int limit;
    private int offset;
    private String q;
    private String[] sort;
    private int type;
    private int vip = -1;
    private int word_count = -1;

    public void setCate1(int[] cate1) {
        this.cate1 = cate1;
    }

    public void setCate2(int[] cate2) {
        this.cate2 = cate2;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setSort(String[] sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getWord_count() {
        return word_count;
    }

    public void setWord_count(int word_count) {
        this.word_count = word_count;
    }
}
