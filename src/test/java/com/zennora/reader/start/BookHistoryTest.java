package com.zennora.reader.start;

import android.app.Activity;
import android.view.View;

import com.zennora.reader.activity.BookHistoryActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The books read from the store show in 我的, 浏览历史, the last read first; a row's 删除 takes
 * its book out of the history.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookHistoryTest extends AppTest {

    @Test
    public void booksReadShowInTheHistoryAndOneIsDeletedThere() throws Exception {
        Activity main = launch(null).get();
        read(main, "灯火长路");
        read(main, "果园来信");

        tap(main, "我的");
        swipeUp(main);
        tap(main, "浏览历史");
        Activity history = follow(main);
        assertTrue(history instanceof BookHistoryActivity);
        List<String> shown = texts(history);
        assertTrue(shown.toString(), shown.indexOf("果园来信") >= 0 && shown.indexOf("果园来信") < shown.indexOf("灯火长路"));

        View row = (View) find(history, "灯火长路").getParent().getParent();
        tap(row.findViewById(R.id.iv_recent_read_delete));
        assertFalse(texts(history).contains("灯火长路"));
        assertTrue(texts(history).contains("果园来信"));
    }

    /**
     * Opens the store's book, starts reading it and leaves the reader (declining to add the book
     * to the shelf) and the detail page.
     */
    private void read(Activity main, String title) throws Exception {
        tap(main, title);
        Activity detail = follow(main);
        tap(detail, "开始阅读");
        Activity reader = follow(detail);
        assertTrue(reader instanceof ReadBookActivity);
        back(reader);
        // Leaving a book not on the shelf offers to add it.
        tap(reader, "关闭");
        assertTrue(reader.isFinishing());
        back(detail);
    }
}
