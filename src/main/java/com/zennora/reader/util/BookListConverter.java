package com.zennora.reader.util;

import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.item.BookStoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a page of a book list into rows of the book store adapter: an entry of a store list is a
 * row of its own view type, any other book one book row (type 4).
 */
public class BookListConverter {

    public static final int TYPE_BOOK = 4;

    public static List<BookStoreItem> convert(String tag, List<?> books) {
        List<BookStoreItem> items = new ArrayList<>();
        if (books == null) {
            return items;
        }
        for (Object book : books) {
            if (book instanceof BookStoreItem) {
                // An entry of a store list is a row of its own view type.
                items.add((BookStoreItem) book);
            } else if (book != null) {
                NodeDataWraper item = new NodeDataWraper(book);
                item.setItemViewType(TYPE_BOOK);
                items.add(item);
            }
        }
        return items;
    }
}
