package com.zennora.reader.start;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.BookListDetailActivity;
import com.zennora.reader.activity.FinishBookListActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.TopicBookListActivity;
import com.zennora.reader.activity.TopicDetailActivity;
import com.zennora.reader.categrory.CategoryDetailActivity;
import com.zennora.reader.mvp.presenter.BookStoreDataManager;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store from the start: a channel's sections and a book's page, categories and ranks, topics
 * and book lists.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreTest extends AppTest {

    @Test
    public void aChannelsSectionsShowAndABookOpensItsPage() throws Exception {
        Activity main = launch(null).get();
        // Scrolling on loads the next sections; the banner, too short to fill the list, brings
        // the book list after it.
        swipeUp(main);
        shot(main, "store_sections");
        // The banner opens the book it shows.
        tap(main.findViewById(R.id.bannerView));
        Activity banner = follow(main);
        assertEquals(106, banner.getIntent().getIntExtra("bookid", -1));
        back(banner);

        // The sections after the banner come in as the list is scrolled; a user scrolls on to them.
        if (!texts(main).contains("雨夜慢读：几个安静的故事")) {
            swipeUp(main);
        }
        tap(main, "雨夜慢读：几个安静的故事");
        Activity bookList = follow(main);
        assertEquals(BookListDetailActivity.class, bookList.getClass());
        tap(bookList, "收藏书单");
        assertTrue(texts(bookList).contains("已收藏"));
        back(bookList);
        swipeUp(main);
        assertTrue(texts(main).toString(), texts(main).contains("新书上架"));

        tap(main, "悬疑");
        tap(main, "第十三个房间");
        Activity detail = follow(main);
        shot(detail, "store_book_detail");
        assertEquals(BookDetailActivity.class, detail.getClass());
        assertEquals(107, detail.getIntent().getIntExtra("bookid", -1));
    }

    @Test
    public void aSecondStartsChannelTabsReadWhiteOnTheRedBar() throws Exception {
        // The first start keeps the server's config (its theme mode 1); the second start's store
        // is laid out with it.
        launch(null).pause().stop().destroy();
        Activity main = launch(null).get();
        shot(main, "store_second_start");
        for (String channel : Arrays.asList("精选", "悬疑")) {
            assertEquals(Color.WHITE, find(main, channel).getCurrentTextColor() | 0xFF000000);
        }
    }

    @Test
    public void aStoreBroughtBackInANewProcessShowsEachTabsOwnChannel() throws Exception {
        ActivityController<MainActivity> store = launch(null);
        // Meanwhile the server lists the mystery channel second, and a new process asks it again.
        JsonObject data = backendData();
        JsonArray channels = data.getAsJsonArray("channels");
        channels.add(channels.remove(1));
        serve(data);
        forgetTabs();
        Activity main = store.recreate().get();
        AppHost.settle();
        tap(main, "悬疑");
        watch(main);
        shot(main, "store_new_process_channel");
        int[] at = new int[2];
        find(main, "悬疑推理").getLocationInWindow(at);
        assertTrue(at[0] + " of " + main.getWindow().getDecorView().getWidth(),
                at[0] >= 0 && at[0] < main.getWindow().getDecorView().getWidth());
        forgetTabs();
    }

    /** Forgets the store's tab list, as a new process has none. */
    private static void forgetTabs() throws Exception {
        Field tabs = BookStoreDataManager.class.getDeclaredField("cachedTabList");
        tabs.setAccessible(true);
        tabs.set(BookStoreDataManager.getInstance(), null);
    }

    @Test
    public void aCategoryShowsOnlyItsBooksAndARankItsOwn() throws Exception {
        Activity main = launch(null).get();
        tap(main, "发现");
        tap(main, "分类");
        Activity categories = follow(main);
        shot(categories, "categories");
        tap(categories, "女生");
        watch(categories);
        tap(categories, "言情");
        Activity books = follow(categories);
        shot(books, "category_books");
        assertEquals(CategoryDetailActivity.class, books.getClass());
        List<String> shown = texts(books);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("言情", "果园来信", "纸船")));
        assertFalse(shown.toString(), shown.contains("灯火长路"));
        back(books);
        back(categories);

        tap(main, "排行榜");
        Activity ranks = follow(main);
        tap(ranks, "新书榜");
        shot(ranks, "rank_new");
        List<String> ranked = texts(ranks);
        assertTrue(ranked.toString(), ranked.indexOf("旧城新事") < ranked.indexOf("灯火长路"));
    }

    @Test
    public void aCategorysSortOrdersItsBooksAndItsFilterNarrowsThem() throws Exception {
        Activity main = launch(null).get();
        tap(main, "发现");
        tap(main, "分类");
        Activity categories = follow(main);
        tap(categories, "玄幻");
        Activity books = follow(categories);
        List<String> shown = texts(books);
        assertTrue(shown.toString(), shown.indexOf("灯火长路") < shown.indexOf("雪线以北"));
        tap(books, "人气最高");
        tap(books, "最近更新");
        shown = texts(books);
        assertTrue(shown.toString(), shown.indexOf("雪线以北") < shown.indexOf("灯火长路"));

        // The filter opens with nothing narrowed; paid books only leave the paid one.
        tap(books, "筛选");
        shot(books, "category_filter");
        assertTrue(((RadioButton) top(books).findViewById(R.id.rd_progress_x)).isChecked());
        tap(books, "付费");
        tap(books, "完成");
        shot(books, "category_filtered");
        shown = texts(books);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("付费等", "雪线以北")));
        assertFalse(shown.toString(), shown.contains("灯火长路"));
    }

    @Test
    public void aRanksPeriodOrdersItsBooks() throws Exception {
        Activity ranks = follow(launch("wkwfreader://app/go/rankv2").get());
        tap(ranks, "男生");
        watch(ranks);
        tap(ranks, "热读榜");
        List<String> shown = texts(ranks);
        assertTrue(shown.toString(), shown.indexOf("灯火长路") < shown.indexOf("雪线以北"));
        tap(ranks, "周榜");
        tap(ranks, "月榜");
        shot(ranks, "rank_month");
        shown = texts(ranks);
        assertTrue(shown.toString(), shown.indexOf("雪线以北") < shown.indexOf("灯火长路"));
        // The category page's own bar carries the back button.
        ViewGroup bar = ranks.findViewById(R.id.fl_container).findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) tap(bar.getChildAt(i));
        }
        assertTrue(ranks.isFinishing());
    }

    @Test
    public void theDaysHotRanksNextPageRepeatsNoBook() throws Exception {
        Activity rank = follow(launch("wkwfreader://app/go/dayhotrank").get());
        List<String> first = texts(rank);
        assertTrue(first.toString(), first.contains("旧城新事"));
        // A swipe up asks for the next page; the channel's six books fill the first one alone.
        swipeUp(rank);
        shot(rank, "day_hot_rank");
        assertEquals(first, texts(rank));
    }

    @Test
    public void aTopicOpensItsBooksAndItsFinishedOnes() throws Exception {
        Activity topics = follow(launch("wkwfreader://app/go/topiclist").get());
        shot(topics, "topics");
        tap(topics, "远方与海");
        Activity topic = follow(topics);
        assertEquals(TopicDetailActivity.class, topic.getClass());
        tap(topic, "查看更多");
        Activity more = follow(topic);
        shot(more, "topic_books");
        assertEquals(TopicBookListActivity.class, more.getClass());
        assertTrue(texts(more).containsAll(Arrays.asList("在路上", "灯火长路", "山风电台")));
        back(more);

        // The second section's jump kind names the finished books of its tab.
        swipeUp(topic);
        List<TextView> mores = new ArrayList<>();
        AppHost.texts(top(topic), "查看更多", mores);
        tap(mores.get(mores.size() - 1));
        Activity finished = follow(topic);
        shot(finished, "topic_finished");
        assertEquals(FinishBookListActivity.class, finished.getClass());
        assertTrue(texts(finished).containsAll(Arrays.asList("已完结", "灯火长路", "纸船")));
        assertFalse(texts(finished).contains("旧城新事"));
    }

    @Test
    public void aTopicsBannersStartOnTheFirstAndStepOnByThemselves() throws Exception {
        Activity topics = follow(launch("wkwfreader://app/go/topiclist").get());
        tap(topics, "夜读悬疑");
        Activity topic = follow(topics);
        ViewPager banners = topic.findViewById(R.id.vp_books);
        shot(topic, "topic_banners");
        int shown = banners.getCurrentItem();
        assertEquals(0, shown % 2);
        // Eight seconds on, the next banner shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        shot(topic, "topic_banners_next");
        assertEquals(shown + 1, banners.getCurrentItem());
    }

    @Test
    public void aFinishedListPulledDownThenUpKeepsItsBooks() throws Exception {
        Activity topic = follow(launch("wkwfreader://app/go/topiclist").get());
        tap(topic, "远方与海");
        topic = follow(topic);
        swipeUp(topic);
        List<TextView> mores = new ArrayList<>();
        AppHost.texts(top(topic), "查看更多", mores);
        tap(mores.get(mores.size() - 1));
        Activity finished = follow(topic);
        // Pulled down it loads its first page again; pulled up then, it keeps those books.
        swipeDown(finished);
        swipeUp(finished);
        assertTrue(texts(finished).toString(), texts(finished).containsAll(Arrays.asList("灯火长路", "纸船")));
    }

    @Test
    public void aTopicsBooksPulledDownShowTheBooksTheServerNowHas() throws Exception {
        Activity topic = follow(launch("wkwfreader://app/go/topiclist").get());
        tap(topic, "远方与海");
        topic = follow(topic);
        tap(topic, "查看更多");
        Activity more = follow(topic);
        assertFalse(texts(more).contains("旧城新事"));
        // The running server adds a book to the tab; pulled down, the list asks it again.
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(server)).getAsJsonArray("topics").get(0).getAsJsonObject()
                .getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("book_ids").add(108);
        swipeDown(more);
        shot(more, "topic_books_refreshed");
        assertTrue(texts(more).toString(), texts(more).contains("旧城新事"));
    }
}
