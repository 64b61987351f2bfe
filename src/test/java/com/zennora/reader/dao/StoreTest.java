package com.zennora.reader.dao;

import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookmarkModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void readStatusIsInsertedQueriedAndUpdated() {
        BookShelfDao dao = BookShelfDao.getInstance();
        assertNull(dao.getReadStatus(7));

        BookReadStatusModel status = new BookReadStatusModel();
        status.book_id = 7;
        status.chapter_id = 700;
        status.auto_buy = 0;
        assertTrue(dao.saveReadStatus(status) > 0);
        assertEquals(700, dao.getReadStatus(7).chapter_id);

        dao.updateAutoBuy(7, 1);
        BookReadStatusModel updated = dao.getReadStatus(7);
        assertEquals(1, updated.auto_buy);
        assertEquals(700, updated.chapter_id);
    }

    @Test
    public void bookmarkFlaggedDeletedLeavesTheChapterListButWaitsForSync() {
        BookDetailDao book = BookDetailDao.forBook(8);
        BookmarkModel mark = new BookmarkModel();
        mark.book_id = 8;
        mark.chapter_id = 80;
        mark.offset = 12;
        mark.id = (int) book.insert(mark);

        book.setBookmarkDeleted(8, 80, 12, 1);

        assertTrue(book.getBookmarksForChapter(80).isEmpty());
        assertEquals(1, book.getAllBookmarks().size());
        assertEquals(1, book.getBookmark(80, 12).deleted);
    }
}
