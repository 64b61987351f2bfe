package com.zennora.reader.event;

import com.zennora.reader.database.model.BookHistoryModel;
import java.util.List;

/**
 * Carries a page of the reading history; the tag tells a first load from a next page.
 */
public class BookHistoryListEvent extends BaseEvent<List<BookHistoryModel>> {
}
