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

    public int getItemViewType() {
        return itemViewType;
    }

    public T getData() {
        return data;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public void setAnimWithShelf(boolean animWithShelf) {
        this.animWithShelf = animWithShelf;
    }

    public boolean isAnimWithShelf() {
        return animWithShelf;
    }

    public boolean isLocalPreloadBook() {
        return localPreloadBook;
    }
}
