package com.zennora.reader.mvp.presenter;

import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.network.service.BookService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The bookshelf against the backend stand-in: a book added here reaches the account's shelf, a
 * sync brings in what was added elsewhere and drops what was removed elsewhere, and a delete
 * leaves both shelves.
 */
public class PickupPresenterTest extends BackendTest {

    private static List<Integer> serverShelf() {
        List<Integer> ids = new ArrayList<>();
        BookShelfRespBean shelf = BookService.getInstance().getBookShelf();
        for (BookShelfRespBean.DataBean book : shelf.getData()) {
            ids.add(book.getBook_id());
        }
        return ids;
    }

    @Test
    public void shelfFollowsTheAccount() throws Exception {
        PickupPresenter.getInstance().addToBookshelf(103, true, null, null, "wkr1", false);
        AddShelfCodeRespBean added = probe.await(AddShelfCodeRespBean.class, 5000, null);
        assertNotNull(added);
        assertEquals(0, added.getCode());
        assertEquals(103, ((BookShelfModel) added.getCustomData()).book_id);
        assertEquals("钟表匠的不在场证明", BookShelfDao.getInstance().getBook(103).book_name);
        assertEquals(Collections.singletonList(103), serverShelf());

        // Book 101 was shelved on another device; book 999 was removed from the account there.
        assertEquals(0, BookService.getInstance().addBookShelf(101).getCode());
        BookShelfModel stale = new BookShelfModel();
        stale.book_id = 999;
        BookShelfDao.getInstance().save(stale);

        PickupPresenter.getInstance().requestShelfBooks(1, false, false);
        BookshelfSyncEvent synced = probe.await(BookshelfSyncEvent.class, 5000, null);
        assertNotNull(synced);
        assertEquals(0, synced.getCode());
        assertNotNull(BookShelfDao.getInstance().getBook(101));
        assertNull(BookShelfDao.getInstance().getBook(999));
        assertEquals(2, synced.getBooks().size());

        PickupPresenter.getInstance().delete(Collections.singletonList(103));
        BookShelfDeleteRespBean deleted = probe.await(BookShelfDeleteRespBean.class, 5000, null);
        assertNotNull(deleted);
        assertEquals(Collections.singletonList(103), deleted.getDeleteIdList());
        assertFalse(PickupPresenter.getInstance().isOnShelf(103));
        assertTrue(PickupPresenter.getInstance().isOnShelf(101));
        assertEquals(Collections.singletonList(101), serverShelf());
    }
}
