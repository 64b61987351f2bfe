package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.zennora.reader.activity.BookChapterActivity;
import com.zennora.reader.activity.DownloadActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.ReadSettingActivity;
import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.mvp.presenter.FontDownloadManager;
import com.zennora.reader.subscribe.SubscribeActivity;
import com.zennora.reader.tianman.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store reader as a user drives it from a book's detail page: bookmarks, the menu's settings,
 * the catalogue, a batch buy and downloads read offline.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreReaderTest extends AppTest {

    /** The host's process outlives a test: each starts with the books unread and nothing stored. */
    @Before
    public void forgetBooks() {
        BookDetailDao.resetAll();
        for (int bookId : new int[]{101, 102, 103, 105}) {
            BookReadStatusModel unread = new BookReadStatusModel();
            unread.book_id = bookId;
            BookShelfDao.getInstance().saveReadStatus(unread);
        }
    }

    /** From the book's detail page, 开始阅读, up to the first chapter's page. */
    private ReadBookActivity startReading(int bookId, int chapterId) throws Exception {
        return startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=" + bookId).get()), chapterId);
    }

    /** Where the bookmarks page lists the mark on the chapter (its text reads the chapter's title first). */
    private static int markIndex(Activity chapters, String chapter) {
        List<String> shown = texts(chapters);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).startsWith(chapter) && shown.get(i).contains("　")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void bookmarksAreAddedAndRemovedOnThePageAndDeletedOnTheBookmarksPage() throws Exception {
        ReadBookActivity read = startReading(101, 10101);
        tap(read, 0.5f, 0.5f);
        tap(read.findViewById(R.id.action_add_more));
        tap(read, "添加书签");
        assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());
        // The mark is on this page: the menu now offers to take it off, and does.
        tap(read.findViewById(R.id.action_add_more));
        tap(read, "已添加书签");
        assertEquals("已删除书签", ShadowToast.getTextOfLatestToast());
        tap(read.findViewById(R.id.action_add_more));
        tap(read, "添加书签");
        tap(read, "下一章");
        awaitPage(read, 10102);
        // Marks are kept to the second: this one is a second newer.
        Thread.sleep(1000);
        tap(read.findViewById(R.id.action_add_more));
        tap(read, "添加书签");

        tap(read, "目录");
        Activity chapters = follow(read);
        tap(chapters, "书签");
        watch(chapters);
        // The newest mark first, as 正序 lists them; 排序's first tap turns it to 倒序, the oldest first.
        assertTrue(texts(chapters).toString(), markIndex(chapters, "第2章") < markIndex(chapters, "第1章"));
        tap(chapters, "正序");
        assertTrue(texts(chapters).contains("倒序"));
        assertTrue(texts(chapters).toString(), markIndex(chapters, "第1章") < markIndex(chapters, "第2章"));
        longPress(find(chapters, "第1章 最后的灯笼"));
        tap(chapters, "删除");
        List<String> shown = texts(chapters);
        assertTrue(shown.toString(), shown.contains("第2章 石桥"));
        // The marks read their chapter's title and their page's text; the first one is gone.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("第2章 石桥　")));
        assertFalse(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("第1章 最后的灯笼　")));
    }

    @Test
    public void aSettingChangedFromTheMenuLaysThePageOutAgain() throws Exception {
        ReadBookActivity read = startReading(101, 10101);
        Bitmap before = drawn(read);
        tap(read, 0.5f, 0.5f);
        tap(read, "A+");
        tap(read, "A+");
        AppHost.settle();
        assertEquals(22, ReaderConfig2.getInstance().getFontSize());
        assertTrue(texts(read).contains("22"));
        Bitmap larger = drawn(read);
        assertFalse(before.sameAs(larger));

        // 楷体 picked in 字体 downloads from the stand-in, and the page is drawn in its face.
        tap(read, "字体");
        tap(read, "楷体");
        Bitmap inKai = larger;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && larger.sameAs(inKai); ) {
            AppHost.settle();
            inKai = drawn(read);
        }
        assertFalse(larger.sameAs(inKai));
        // The font kept as picked is the stand-in's 楷体, downloaded.
        FontInfoModel kai = FontDownloadManager.getInstance().getFontById(ReaderConfig2.getInstance().getReadFontStyleId());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/fonts/楷体.ttf")), Files.readAllBytes(Paths.get(kai.getTTFFilePath())));

        // An up-down turn is kept as picked; the reading settings' widest line spacing comes
        // back to the open page.
        tap(read, "更多");
        tap(read, "上下平移");
        assertEquals(5, ReaderConfig2.getInstance().getPageMode());
        // The brightness slid to is the window's and is kept.
        tap(read.findViewById(R.id.bright_seekbar));
        float bright = read.getWindow().getAttributes().screenBrightness;
        assertTrue(bright > 0);
        assertEquals(bright, ReaderConfig2.getInstance().getBrightness(), 0.01f);
        // 更多主题 opens the theme list; the theme picked there colours the page and takes a slot.
        tap(read, "更多主题");
        Activity themes = follow(read);
        tap(themes, "羊皮纸");
        assertTrue(themes.isFinishing());
        assertTrue(texts(read).contains("羊皮纸"));
        Bitmap themed = drawn(read);
        assertFalse(inKai.sameAs(themed));
        tap(read, "阅读设置");
        Intent asked = shadowOf(read).getNextStartedActivityForResult().intent;
        ReadSettingActivity settings = Robolectric.buildActivity(ReadSettingActivity.class, asked).setup().get();
        tap(settings, "最大");
        settings.finish();
        shadowOf(read).receiveResult(asked, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppHost.settle();
        assertFalse(themed.sameAs(drawn(read)));
    }

    @Test
    public void aChapterPickedInTheCatalogueOpensAndTheMenuOpensItsNeighbours() throws Exception {
        ReadBookActivity read = startReading(101, 10101);
        tap(read, 0.5f, 0.5f);
        tap(read, "目录");
        Activity chapters = follow(read);
        assertTrue(chapters instanceof BookChapterActivity);
        tap(chapters, "第2章 石桥");
        ReadBookActivity picked = (ReadBookActivity) follow(chapters);
        awaitPage(picked, 10102);
        assertEquals("第2章 石桥", title(picked));
        // The menu's 下一章 and 上一章 open the chapters beside the one shown, at their start.
        tap(picked, 0.5f, 0.5f);
        tap(picked, "下一章");
        assertEquals(0, awaitPage(picked, 10103).chapter_offset);
        assertEquals("第3章 风里的盐", title(picked));
        tap(picked, "上一章");
        awaitPage(picked, 10102);
        tap(picked, "上一章");
        assertEquals(1, awaitPage(picked, 10101).last_chapter_inner_index);
    }

    /** The buy panel of the book as its reader opens it: menu, 目录, 仅下载. */
    private Activity buyPanel(int bookId, int chapterId) throws Exception {
        ReadBookActivity read = startReading(bookId, chapterId);
        tap(read, 0.5f, 0.5f);
        tap(read, "目录");
        Activity chapters = follow(read);
        tap(chapters, "仅下载");
        return chapters;
    }

    @Test
    public void aBatchBuyIsRefusedWithAZeroBalance() throws Exception {
        Activity chapters = buyPanel(102, 10201);
        // The book has one option: the cells of the options it hasn't stay hidden.
        assertFalse(chapters.findViewById(R.id.tv_gradient2).isShown());
        tap(chapters.findViewById(R.id.tv_gradient1));
        // Ten points against none: the panel asks for a charge instead of buying.
        assertTrue(texts(chapters).contains("充值并购买"));
        assertFalse(chapters.findViewById(R.id.btn_buy).isShown());
        assertTrue(texts(chapters).contains("付费"));
    }

    @Test
    public void aWholeBookBuyWithAZeroBalanceIsChargedOnTheOrdersWebPageAndLeftUnpaid() throws Exception {
        // A user who never opened the charge page: what an earlier test's charge page kept is gone with its process.
        ReflectionHelpers.setStaticField(ReaderConfig2.class, "instance", null);
        Activity chapters = buyPanel(105, 10501);
        // The book is sold whole for 300 points against none: the panel asks for a charge.
        List<String> shown = texts(chapters);
        assertTrue(shown.toString(), shown.contains("全本购买：300书币"));
        assertTrue(shown.toString(), shown.contains("充值并购买"));
        assertFalse(chapters.findViewById(R.id.btn_buy).isShown());
        // A fresh start's pay ways are the app's own, WeChat's H5 way first: the order is paid on its web page.
        tap(chapters, "充值并购买");
        Activity pay = follow(chapters);
        assertTrue(pay instanceof WifiH5PayActivity);
        // Robolectric's WebView draws nothing: the page it loads is the stand-in's for the order.
        String page = shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("订单号 order-1"));
        }
        // Left unpaid: back on the panel the order's check fails.
        back(pay);
        shot(chapters, "whole_book_h5_unpaid");
        assertEquals(Arrays.asList("查询充值结果失败", "取消", "确定"), texts(chapters));
    }

    @Test
    public void aBookReadWithAdsIsBoughtOnItsSubscriptionPage() throws Exception {
        // The server closes download-only: the catalogue's button opens the book's subscription.
        ReadBookActivity read = startReading(103, 10301);
        tap(read, 0.5f, 0.5f);
        tap(read, "目录");
        Activity chapters = follow(read);
        tap(chapters, "仅下载");
        Activity subscription = follow(chapters);
        assertTrue(subscription instanceof SubscribeActivity);
        List<String> shown = texts(subscription);
        assertTrue(shown.toString(), shown.contains("按章订阅") && shown.contains("全部2章"));
    }

    @Test
    public void theCardAtAChaptersEndOpensTheBookItRecommends() throws Exception {
        ReadBookActivity read = startReading(103, 10301);
        for (int i = 0; i < 100 && !ChapterEndRecommendManager.getInstance().hasBanner(10301); i++) {
            AppHost.settle();
        }
        BookReadStatusModel page = kept(read);
        while (page.last_chapter_inner_index < page.last_chapter_page_count) {
            tap(read, 0.9f, 0.5f);
            page = awaitPage(read, 10301);
        }
        // The card recommending 第十三个房间 spans the page's margin: a tap in its middle opens the book.
        Bitmap shown = drawn(read);
        int top = -1, bottom = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            if (shown.getPixel(shown.getWidth() / 100, y) != shown.getPixel(shown.getWidth() / 100, shown.getHeight() - 1)) {
                top = top < 0 ? y : top;
                bottom = y;
            }
        }
        // With the menu opened below the card, a tap on the card only closes the menu.
        tap(read, 0.5f, 0.75f);
        shot(read, "reader-menu-over-card");
        assertTrue(read.findViewById(R.id.toolbar).isShown());
        tap(read, 0.5f, (top + bottom) / 2f / shown.getHeight());
        assertFalse(read.findViewById(R.id.toolbar).isShown());
        assertNull(shadowOf(read).peekNextStartedActivity());
        tap(read, 0.5f, (top + bottom) / 2f / shown.getHeight());
        ReadBookActivity opened = (ReadBookActivity) follow(read);
        awaitPage(opened, 10701);
        assertEquals(107, opened.getBookId());
    }

    @Test
    public void freeChaptersDownloadAndReadWithTheServerStopped() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=101").get());
        tap(detail, "下载");
        Activity download = follow(detail);
        assertTrue(download instanceof DownloadActivity);
        tap(download, "第2章 石桥");
        tap(download, "第3章 风里的盐");
        tap(download, "仅下载");
        assertEquals("成功下载2章", ShadowToast.getTextOfLatestToast());
        server.stop();
        back(download);

        // The first chapter wasn't downloaded: it fails; the catalogue opens a downloaded one.
        tap(detail, "开始阅读");
        ReadBookActivity read = (ReadBookActivity) follow(detail);
        for (int i = 0; i < 100 && !read.isLoadFailed(); i++) {
            AppHost.settle();
        }
        assertTrue(read.isLoadFailed());
        tap(read, 0.5f, 0.3f);
        tap(read, "目录");
        Activity chapters = follow(read);
        tap(chapters, "第3章 风里的盐");
        ReadBookActivity opened = (ReadBookActivity) follow(chapters);
        awaitPage(opened, 10103);
        assertEquals("第3章 风里的盐", title(opened));
    }
}
