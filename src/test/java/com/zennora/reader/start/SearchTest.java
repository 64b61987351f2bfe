package com.zennora.reader.start;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zennora.reader.activity.SearchListActivity;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Searching from the store's search box: one of the stand-in's search words, a word of one's own,
 * a word with no hit and the report of the missing book.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest extends AppTest {

    @Test
    public void aWordShowsItsBooksAndAWordWithNoHitOffersTheReport() throws Exception {
        Activity main = launch(null).get();
        // The box shows one of the store's search words; its icon searches for it.
        String word = texts(main).get(0);
        assertTrue(word, Arrays.asList("灯火", "纸船").contains(word));
        tap(main.findViewById(R.id.iv_search));
        Activity search = follow(main);
        assertEquals(SearchListActivity.class, search.getClass());
        shot(search, "search_word");
        assertTrue(texts(search).contains(word.equals("灯火") ? "灯火长路" : "纸船"));

        EditText box = search.findViewById(R.id.et_search);
        type(box, "林梅");
        tap(search, "搜索");
        List<String> shown = texts(search);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("灯火长路", "雪线以北")));
        assertFalse(shown.toString(), shown.contains("纸船"));

        type(box, "月亮上的邮局");
        tap(search, "搜索");
        shot(search, "search_nothing");
        assertTrue(texts(search).toString(), texts(search).containsAll(Arrays.asList("没有找到相关的书，换个词试试", "没找到想要的书？告诉我们")));
        tap(search, "没找到想要的书？告诉我们");
        View dialog = top(search);
        assertEquals("月亮上的邮局", ((EditText) dialog.findViewById(R.id.et_book_name)).getText().toString());
        type((EditText) dialog.findViewById(R.id.et_author_name), "无名氏");
        tap(search, "提交");
        Thread.sleep(400);
        AppHost.settle();
        shot(search, "search_reported");
        assertTrue(texts(search).toString(), texts(search).contains("感谢反馈，我们会尽快处理"));
        assertEquals("月亮上的邮局", server.getMissingBookReports().get(0).getAsJsonObject().get("book_name").getAsString());
    }
}
