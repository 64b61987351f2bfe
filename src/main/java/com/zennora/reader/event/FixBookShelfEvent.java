package com.zennora.reader.event;

import com.zennora.reader.database.model.BookShelfModel;

/**
 * Carries a shelf book whose stored data was corrected.
 */
public class FixBookShelfEvent extends BaseEvent<BookShelfModel> {
}
