package com.zennora.reader.mvp.model;

public class MainTabConfigModel {
    private int bookshelf_list_conf;
    private String earn_tab_url;

    public int getBookshelf_list_conf() {
        return bookshelf_list_conf;
    }

    public String getEarn_tab_url() {
        return earn_tab_url;
    }
}
