package com.zennora.reader.bean;

public class ShelfNodeDataWraper<T> {
    private T data;
    private boolean animWithShelf;
    private int itemViewType;
    private boolean localPreloadBook;

    public ShelfNodeDataWraper() {
    }

    public ShelfNodeDataWraper(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public boolean isAnimWithShelf() {
        return animWithShelf;
    }

    public void setAnimWithShelf(boolean animWithShelf) {
        this.animWithShelf = animWithShelf;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public boolean isLocalPreloadBook() {
        return localPreloadBook;
    }
}
