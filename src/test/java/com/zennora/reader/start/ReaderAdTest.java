package com.zennora.reader.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.wkvideo.WkVideoView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27 from the start: book 103 reads with ads; the ad SDK stand-ins give no fill, so the page
 * ad at a chapter's end shows the default ad, and reading goes on past it. Book 108's slot has an
 * ad of the stand-in, whose landing page the reader preloads. An empty shelf's recommendation feed
 * ends with its video row.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderAdTest extends AppTest {

    /** A tap on the page's right side, which turns to the next page, and the reader settling. */
    static void turn(ReadBookActivity read) throws Exception {
        tap(read, 0.9f, 0.5f);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppHost.settle();
        }
    }

    @Test
    public void thePageAdShowsTheDefaultAdOnNoFill() throws Exception {
        ReadBookActivity read = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=103").get()), 10301);
        int pages = read.getPageLoader().getCurrentChapter3().getPages().size();
        // As the book's read config asks, only the chapter's last page has the page ad.
        for (int i = 1; i < pages; i++) {
            assertNull(read.getPageLoader().getCurrentPage().getAdPresenter());
            turn(read);
        }
        PageItem last = read.getPageLoader().getCurrentPage();
        assertEquals(10301, last.getChapterId());
        assertTrue(last.getAdPresenter() instanceof PageSingleAd);
        // The ad's room shows the default ad's picture.
        View page = read.findViewById(R.id.readView);
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        Bitmap defaultAd = AdBitmapUtil.getDefaultBitmap();
        assertEquals(defaultAd.getPixel(defaultAd.getWidth() / 2, defaultAd.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        turn(read);
        assertEquals(10302, read.getPageLoader().getCurrentPage().getChapterId());
    }

    @Test
    public void theServedPageAdHasItsLandingPagePreloaded() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=108").get());
        tap(detail, "开始阅读");
        ReadBookActivity read = (ReadBookActivity) follow(detail);
        WebView web = read.findViewById(com.wbl.ad.yzz.R.id.webView);
        awaitPage(read, 10801);
        while (read.getPageLoader().getCurrentPage().getChapterId() == 10801) {
            turn(read);
        }
        // The first chapter's end asked for the slot's ads; the second chapter's ad page shows one.
        while (read.getPageLoader().getCurrentPage().getAdPresenter() == null) {
            turn(read);
        }
        shot(read, "reader-served-page-ad");
        WFADRespBean.DataBean.AdsBean ad = read.getPageLoader().getCurrentPage().getAdPresenter().getAdData();
        assertEquals("801", ad.getAd_id());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/ad-inn"));
        // Robolectric's WebView loads nothing: the page it was given finishes as a loaded one does.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(ad.isSupportPreLoadWeb());
    }

    @Test
    public void theShelfShowsTheRecommendedVideoRow() throws Exception {
        MainActivity shelf = launch("wkwfreader://app/go/bookshelf").get();
        for (int i = 0; i < 8 && !onScreen(shelf.findViewById(R.id.btn_star_read)); i++) {
            swipeUp(shelf);
        }
        shot(shelf, "shelf_video_row");
        WkVideoView video = shelf.findViewById(R.id.videoView);
        assertTrue(video.isShown() && video.getHeight() > 0);
        tap(shelf.findViewById(R.id.btn_star_read));
        ReadBookActivity read = (ReadBookActivity) follow(shelf);
        awaitPage(read, 10601);
    }

    /** Whether the view shows whole above the bottom of its window. */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        if (view == null || !view.isShown()) {
            return false;
        }
        view.getLocationInWindow(at);
        return at[1] + view.getHeight() < view.getRootView().getHeight() * 0.8f;
    }
}
