package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.zennora.reader.activity.BookCommentActivity;
import com.zennora.reader.activity.BookCommentAddActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.dialog2.ReadDetailCommentDialog;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A book's page from the store: its catalogue tab, an unknown book, its comments (added, and
 * opened from the reader's comment page).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookDetailTest extends AppTest {

    @Test
    public void catalogueTabListsTheChaptersAndOneOpens() throws Exception {
        Activity main = launch(null).get();
        tap(main, "灯火长路");
        Activity detail = follow(main);
        tap(detail, "目录");
        shot(detail, "detail_catalogue");
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("更新至第3章 风里的盐", "第1章 最后的灯笼", "第2章 石桥", "第3章 风里的盐")));

        tap(detail, "第2章 石桥");
        ReadBookActivity reading = (ReadBookActivity) follow(detail);
        awaitPage(reading, 10102);
        assertEquals("第2章 石桥", title(reading));
    }

    @Test
    public void anUnknownBookSaysItCouldNotLoad() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=999").get());
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(detail).toString(), texts(detail).contains("加入书架"));
    }

    @Test
    public void anUnknownBooksEmptyCatalogueTakesTheSortTap() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=999").get());
        tap(detail, "目录");
        shot(detail, "detail_unknown_catalogue");
        tap(detail, "正序");
        assertTrue(texts(detail).toString(), texts(detail).contains("倒序"));
    }

    @Test
    public void aCommentWrittenFromTheBookPageShowsInItsList() throws Exception {
        Activity main = launch(null).get();
        tap(main, "灯火长路");
        Activity detail = follow(main);
        tap(detail, "查看全部评论");
        Activity list = follow(detail);
        assertTrue(list instanceof BookCommentActivity);
        // No comments yet: the list says so, and offers to write the first.
        assertTrue(texts(list).toString(), texts(list).contains(list.getString(R.string.comment_empty)));

        tap(list, "写书评");
        Activity add = follow(list);
        assertTrue(add instanceof BookCommentAddActivity);
        // An empty comment is refused and nothing is sent.
        tap(add, "提交");
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(started() == null);

        type((EditText) add.findViewById(R.id.content), "信使最后走到海边了吗");
        tap(add, "提交");
        Activity after = follow(add);
        shot(after, "comment_added");
        assertTrue(after instanceof BookCommentActivity);
        List<String> shown = texts(after);
        assertTrue(shown.toString(), shown.contains("信使最后走到海边了吗"));
        assertFalse(shown.contains(list.getString(R.string.comment_empty)));
    }

    @Test
    public void theReaderCommentPageOpensAllTheComments() throws Exception {
        Activity main = launch(null).get();
        tap(main, "钟表匠的不在场证明");
        Activity detail = follow(main);
        tap(detail, "开始阅读");
        ReadBookActivity reading = (ReadBookActivity) follow(detail);
        awaitPage(reading, 10301);
        // Turned on to the comment page at the end of chapter 2; its 查看全部评论 opens them all.
        int[] button = ReaderPagesTest.turnToCommentPage(reading);
        shot(reading, "reader_comment_page");
        tap(reading, 0.5f, (button[0] + button[1]) / 2f / reading.findViewById(R.id.readView).getHeight());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReadDetailCommentDialog && dialog.isShowing());
        AppHost.settle();
        assertTrue(texts(reading).toString(), texts(reading).containsAll(java.util.Arrays.asList("书评", "钟楼下的猫", "雨天读者")));
    }
}
