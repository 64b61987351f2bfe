package com.zennora.reader.bean;

import com.zennora.reader.item.BookStoreItem;

public class NodeDataWraper<T> implements BookStoreItem<T> {
    private T data;
    private int itemViewType;
    private String tag;

    public NodeDataWraper() {
    }

    public NodeDataWraper(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public String getTag() {
        return tag;
    }
}
