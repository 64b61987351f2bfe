package com.zennora.reader.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.tianman.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The bookshelf tab of the launcher, with the backend stand-in: book 101 is on the account's shelf
 * and in the local store, book 102 only on the server's shelf, book 105 only in the local store.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookshelfTest extends AppTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        BookShelfModel stored = new BookShelfModel();
        stored.book_id = 101;
        stored.book_name = "灯火长路";
        BookShelfDao.getInstance().save(stored);
        // Book 105 was on this device's shelf, and the account took it off on another device.
        BookShelfModel removed = new BookShelfModel();
        removed.book_id = 105;
        removed.book_name = "雪线以北";
        BookShelfDao.getInstance().save(removed);
        BookService.getInstance().addBookShelf(101);
        BookService.getInstance().addBookShelf(102);

        activity = launch("wkwfreader://app/go/bookshelf").get();
    }

    /**
     * In the cover mode picked from 更多, the add-book tile after the books leaves the shelf for the
     * bookstore.
     */
    @Test
    public void theAddBookTileOfTheCoverModeShowsTheBookstore() throws Exception {
        tap(activity, "更多");
        tap(activity, "封面模式");
        BookShelfAdapter adapter = (BookShelfAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view_book_list)).getAdapter();
        int tile = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 983) {
                tile = i;
            }
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view_book_list);
        tap(list.findViewHolderForAdapterPosition(tile).itemView);

        assertEquals(MainActivity.TAB_BOOKSTORE, activity.getCurrentTab());
        // Back on the shelf the mode is kept (更多 offers the list mode), and the list mode's rows
        // have their 更多 again, as the next run finds them.
        tap(activity, "书架");
        tap(activity, "更多");
        tap(activity, "列表模式");
        View row = (View) find(activity, "灯火长路").getParent().getParent();
        assertTrue(row.findViewById(R.id.iv_more).isShown());

        // Opened again, with the served config kept, the logged-out header reads no minutes read yet.
        assertTrue(find(launch("wkwfreader://app/go/bookshelf").get(), "0分钟").getWidth() > 0);
    }

    /**
     * The shelf lists the stored book and the one synced from the account's shelf, without the one
     * the account took off elsewhere; a book added
     * from its detail page (opened from the store) shows on the shelf under its title; its 更多,
     * 删除 and the confirmation take it off the shelf, the local store and the server's shelf; a
     * book's row opens it in the reader.
     */
    @Test
    public void aBookAddedFromItsDetailShowsOnTheShelfAndIsDeletedFromIt() throws Exception {
        assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("灯火长路", "果园来信")));
        assertFalse(texts(activity).contains("雪线以北"));
        assertNull(BookShelfDao.getInstance().getBook(105));
        tap(activity, "书城");
        tap(activity, "钟表匠的不在场证明");
        Activity detail = follow(activity);
        tap(detail, "加入书架");
        back(detail);
        tap(activity, "书架");

        TextView title = find(activity, "钟表匠的不在场证明");
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue(title.getHeight() > 0 && at[1] + title.getHeight() < title.getRootView().getHeight());
        View row = (View) title.getParent().getParent();
        tap(row.findViewById(R.id.iv_more));
        tap(activity, "删除");
        tap(activity, "确 定");

        assertFalse(texts(activity).contains("钟表匠的不在场证明"));
        assertTrue(texts(activity).contains("灯火长路"));
        assertNull(BookShelfDao.getInstance().getBook(103));
        for (BookShelfRespBean.DataBean book : BookService.getInstance().getBookShelf().getData()) {
            assertTrue(book.getBook_id() != 103);
        }

        tap(activity, "灯火长路");
        Activity read = follow(activity);
        assertTrue(read instanceof ReadBookActivity);
        assertEquals(101, read.getIntent().getIntExtra("bookid", -1));
    }
}
