package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.fragment.BookshelfFragment;
import com.zennora.reader.localBook.LocalTxtReadBookActivity;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.UriPathResolver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf tab of the launcher, with the backend stand-in: book 101 is on the account's shelf
 * and in the local store, book 102 only on the server's shelf.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookshelfTest extends AppTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A device starts each run in a new process; here the click throttle keeps the last tap of
        // the previous test, taken on a clock that Robolectric has since reset.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);

        BookShelfModel stored = new BookShelfModel();
        stored.book_id = 101;
        stored.book_name = "灯火长路";
        BookShelfDao.getInstance().save(stored);
        BookService.getInstance().addBookShelf(101);
        BookService.getInstance().addBookShelf(102);

        activity = launch("wkwfreader://app/go/bookshelf").get();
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

    /** The row of the book, laid out by the shelf's list, once the clock is past the click throttle. */
    private View bookRow(int bookId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

    /** In the cover mode picked from 更多, the add-book tile after the books leaves the shelf for the bookstore. */
    @Test
    public void theAddBookTileOfTheCoverModeShowsTheBookstore() throws Exception {
        tap(activity, "更多");
        tap(activity, "封面模式");
        BookShelfAdapter adapter = shelfAdapter();
        int tile = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 983) {
                tile = i;
            }
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view_book_list);
        tap(list.findViewHolderForAdapterPosition(tile).itemView);

        assertEquals(MainActivity.TAB_BOOKSTORE, activity.getCurrentTab());
        // The mode is the app's setting, kept for the next run: back to the list.
        tap(activity, "书架");
        tap(activity, "更多");
        tap(activity, "列表模式");
    }

    /** The reader resumes the book at its saved reading progress (the reader's job). */
    @Test
    public void openingABookStartsTheReader() throws Exception {
        bookRow(101).performClick();
        AppHost.settle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("bookid", -1));
    }

    @Test
    public void importingALocalTxtOpensItInTheLocalReader() throws Exception {
        File picked = new File(app.getCacheDir(), "lantern.txt");
        byte[] text = "第一章 灯\n夜里的路。\n".getBytes(StandardCharsets.UTF_8);
        Files.write(picked.toPath(), text);
        Fragment shelf = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSHELF);
        Toolbar toolbar = shelf.getView().findViewById(R.id.toolbar);

        toolbar.getMenu().findItem(R.id.action_more).getActionView().performClick();
        ViewGroup options = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        options.getChildAt(3).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalTxtReadBookActivity.class.getName(), next.getComponent().getClassName());
        String path = UriPathResolver.getPath(app, Uri.parse(next.getStringExtra("open_local_book_resources")));
        assertArrayEquals(text, Files.readAllBytes(new File(path).toPath()));
    }

    /**
     * A book added from its detail page (opened from the store) shows on the shelf under its
     * title; its 更多, 删除 and the confirmation take it off the shelf, the local store and the
     * server's shelf.
     */
    @Test
    public void aBookAddedFromItsDetailShowsOnTheShelfAndIsDeletedFromIt() throws Exception {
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
    }
}
