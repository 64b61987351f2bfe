package com.zennora.reader.mvp.model;

import java.util.List;

public class RecommendItemBean {
    private String author_name;
    private String book_cate1;
    private int book_id;
    private boolean hasShelf;
    private int id;
    private List<String> imageLocalPaths;
    private List<String> thumbs;
    private String title;
    private List<String> unCacheImages;

    public String getAuthor_name() {
        return author_name;
    }

    public String getBook_cate1() {
        return book_cate1;
    }

    public int getBook_id() {
        return book_id;
    }

    public boolean isHasShelf() {
        return hasShelf;
    }

    public void setHasShelf(boolean hasShelf) {
        this.hasShelf = hasShelf;
    }

    public int getId() {
        return id;
    }

    public List<String> getImageLocalPaths() {
        return imageLocalPaths;
    }

    public void setImageLocalPaths(List<String> imageLocalPaths) {
        this.imageLocalPaths = imageLocalPaths;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public String getTitle() {
        return title;
    }

    public void setUnCacheImages(List<String> unCacheImages) {
        this.unCacheImages = unCacheImages;
    }
}
