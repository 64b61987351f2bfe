package com.zennora.reader.start;

import android.app.Activity;

import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.network.service.BookService;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shelf's sync from the start: the shelf follows the account's shelf on the server, which
 * another device may have changed since.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfSyncTest extends AppTest {

    @Test
    public void aBookRemovedFromTheAccountsShelfElsewhereLeavesTheShelf() throws Exception {
        // The device kept book 103 on its shelf; on another device the account took it off and
        // shelved book 101.
        BookShelfModel removed = new BookShelfModel();
        removed.book_id = 103;
        removed.book_name = "钟表匠的不在场证明";
        BookShelfDao.getInstance().save(removed);
        BookService.getInstance().addBookShelf(101);

        Activity main = launch("wkwfreader://app/go/bookshelf").get();
        assertTrue(texts(main).toString(), texts(main).contains("灯火长路"));
        assertFalse(texts(main).contains("钟表匠的不在场证明"));
        assertNull(BookShelfDao.getInstance().getBook(103));
    }
}
