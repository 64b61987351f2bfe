package com.zennora.reader.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.dialog2.ReaderBackDialog;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A store book read from the start to its end page: the page offers other books to read on and
 * puts the book on the shelf; left, the book on the shelf offers others, which go on the shelf too.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookEndTest extends AppTest {

    @Test
    public void theEndPageOffersOtherBooksAndShelvesTheBook() throws Exception {
        Activity main = launch(null).get();
        tap(main, "灯火长路");
        Activity detail = follow(main);
        tap(detail, "开始阅读");
        ReadBookActivity reader = (ReadBookActivity) follow(detail);
        for (int i = 0; i < 20 && !reader.findViewById(R.id.bookEndRecommendView).isShown(); i++) {
            tap(reader, 0.9f, 0.5f);
            AppHost.settle();
        }
        shot(reader, "book_end");
        assertTrue(texts(reader).toString(), texts(reader).containsAll(Arrays.asList("加入书架", "果园来信", "钟表匠的不在场证明")));

        tap(reader, "加入书架");
        tap(reader, "果园来信");
        assertEquals(102, started().getIntExtra("bookid", -1));
        // On the shelf now, the book is left with the books offered on quitting, not the shelf question.
        back(reader);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReaderBackDialog);
        shot(reader, "book_end_quit");
        assertTrue(texts(reader).contains("读完这本，还可以看看"));
        // A book offered there goes on the shelf from its row.
        View row = find(reader, "钟表匠的不在场证明");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(R.id.tv_add_shelf_text));
        tap(reader, "退出阅读");
        assertTrue(reader.isFinishing());
        tap(main, "书架");
        shot(main, "book_end_shelf");
        assertTrue(texts(main).containsAll(Arrays.asList("灯火长路", "钟表匠的不在场证明")));
        assertFalse(texts(main).contains("果园来信"));
    }
}
