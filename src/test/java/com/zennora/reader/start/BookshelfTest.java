package com.zennora.reader.start;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.fragment.BookshelfFragment;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.tianman.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf tab of the launcher, with the backend stand-in: book 101 is in the local store
 * (read up to its second chapter), book 102 only on the server's shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    private WKRApplication app;
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (WKRApplication) RuntimeEnvironment.getApplication();
        server = AppHost.startBackend();
        AppHost.registerRoutes(app);

        BookShelfModel stored = new BookShelfModel();
        stored.book_id = 101;
        stored.book_name = "The Lantern Road";
        stored.read_chapter_id = 10102;
        BookShelfDao.getInstance().save(stored);
        BookService.getInstance().addBookShelf(102);

        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wkwfreader://app/go/bookshelf"))).setup().get();
        AppHost.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BookShelfAdapter shelfAdapter() {
        RecyclerView list = activity.findViewById(R.id.recycler_view_book_list);
        return (BookShelfAdapter) list.getAdapter();
    }

    private List<Integer> shelfBookIds() {
        BookShelfAdapter adapter = shelfAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BookShelfModel) {
                ids.add(((BookShelfModel) item).book_id);
            }
        }
        return ids;
    }

    /** The row of the book, laid out by the shelf's list. */
    private View bookRow(int bookId) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_book_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int position = shelfBookIds().indexOf(bookId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void shelfListsTheStoredAndTheSyncedBooks() {
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSHELF) instanceof BookshelfFragment);
        List<Integer> ids = shelfBookIds();
        assertTrue(ids.toString(), ids.contains(101));
        assertTrue(ids.toString(), ids.contains(102));
    }

    @Test
    public void openingABookStartsTheReaderAtItsChapter() {
        bookRow(101).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("bookid", -1));
        assertEquals(10102, next.getIntExtra("chapterid", -1));
    }

    @Test
    public void deletingABookRemovesItFromTheShelfTheStoreAndTheServer() throws Exception {
        bookRow(101).findViewById(R.id.iv_more).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.getWindow().findViewById(R.id.ll_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        assertFalse(shelfBookIds().contains(101));
        assertTrue(shelfBookIds().contains(102));
        assertNull(BookShelfDao.getInstance().getBook(101));
        for (BookShelfRespBean.DataBean book : BookService.getInstance().getBookShelf().getData()) {
            assertTrue(book.getBook_id() != 101);
        }
    }
}
