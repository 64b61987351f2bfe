package com.zennora.reader.mvp.model;

import java.util.List;

public class BookIndexModel {
    private List<BannerInfoBean> gglist;
    private int has_more_btn;
    private String jump_kind;
    private List<BookInfoBean> list;
    private String name;
    private String review_route;
    private String tab_key;
    private int view_style;

    public List<BannerInfoBean> getGglist() {
        return gglist;
    }

    public int getHas_more_btn() {
        return has_more_btn;
    }

    public String getJump_kind() {
        return jump_kind;
    }

    public List<BookInfoBean> getList() {
        return list;
    }

    public void setList(List<BookInfoBean> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public String getReview_route() {
        return review_route;
    }

    public String getTab_key() {
        return tab_key;
    }

    public int getView_style() {
        return view_style;
    }

    public void setView_style(int view_style) {
        this.view_style = view_style;
    }
}
