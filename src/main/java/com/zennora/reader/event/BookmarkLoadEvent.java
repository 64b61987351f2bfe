package com.zennora.reader.event;

import com.zennora.reader.database.model.BookmarkModel;
import java.util.List;

/**
 * Carries the bookmarks loaded from the database.
 */
public class BookmarkLoadEvent extends BaseEvent<List<BookmarkModel>> {
}
