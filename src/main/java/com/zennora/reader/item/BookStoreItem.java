package com.zennora.reader.item;

public interface BookStoreItem<T> {
}
