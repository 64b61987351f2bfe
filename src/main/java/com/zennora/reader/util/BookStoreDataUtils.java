package com.zennora.reader.util;

import com.zennora.reader.item.BookStoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for a section's books when its "change" button swaps them: at most count book rows.
 */
public class BookStoreDataUtils {

    public static List<BookStoreItem> buildSectionItems(String sectionKey, List<?> books, int count) {
        List<?> shown = books == null ? new ArrayList<>() : books.subList(0, Math.min(count, books.size()));
        return BookListConverter.convert(sectionKey, shown);
    }
}
