package com.zennora.reader.item;

/**
 * A row of the book store lists: what it holds and the view type it is drawn with.
 */
public interface BookStoreItem<T> {
    int getItemViewType();
}
