/*
 * Mutable holder that pairs a value of any type with an item view type and a position, each set
 * through its own setter. getItemViewType fulfils BookStoreItem, and the fields stay null or zero
 * until they are set.
 */
package com.zennora.reader.bookdetail.model;

import com.zennora.reader.item.BookStoreItem;

public class GenericItemHolder<T > implements BookStoreItem<T> {
    private T value;
    private int itemViewType;
    private int position;

    public T getValue() {
        return value;
    }

    public int getPosition() {
        return position;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getItemViewType() {
        return itemViewType;
    }
}
