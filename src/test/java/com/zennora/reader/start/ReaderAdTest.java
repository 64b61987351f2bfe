package com.zennora.reader.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.tianman.R;
import com.zennora.reader.wkvideo.WkVideoView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: book 103 reads with ads; the ad SDK stand-ins give no fill, so the page
 * ad at a chapter's end shows the default ad, and reading goes on past it. Book 108's slot has an
 * ad of the stand-in, whose landing page the reader preloads. An empty shelf's recommendation feed
 * ends with its video row.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderAdTest extends AppTest {

    /**
     * A tap on the page's right side, below a chapter end's recommended book (which takes its own
     * taps), which turns to the next page, and the reader settling.
     */
    static void turn(ReadBookActivity read) throws Exception {
        tap(read, 0.9f, 0.9f);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppHost.settle();
        }
    }

    /** Whether the middle of the page shows the default ad's picture. */
    static boolean showsTheDefaultAd(ReadBookActivity read) {
        Bitmap drawn = drawn(read);
        Bitmap defaultAd = AdBitmapUtil.getDefaultBitmap();
        return defaultAd.getPixel(defaultAd.getWidth() / 2, defaultAd.getHeight() / 2) == drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    /** Whether the reader shows a page past its chapter's text (its ad page), as the progress kept says. */
    static boolean pastTheText(ReadBookActivity read) {
        return kept(read).last_chapter_inner_index > kept(read).last_chapter_page_count;
    }

    @Test
    public void thePageAdShowsTheDefaultAdOnNoFill() throws Exception {
        ReadBookActivity read = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=103").get()), 10301);
        // As the book's read config asks, only the page after the chapter's text has the page ad;
        // its room shows the default ad's picture.
        for (int i = 0; i < 20 && !pastTheText(read); i++) {
            assertFalse(showsTheDefaultAd(read));
            turn(read);
        }
        assertEquals(10301, kept(read).chapter_id);
        assertTrue(showsTheDefaultAd(read));

        turn(read);
        assertEquals(10302, kept(read).chapter_id);
    }

    @Test
    public void theServedPageAdHasItsLandingPagePreloaded() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=108").get());
        tap(detail, "开始阅读");
        ReadBookActivity read = (ReadBookActivity) follow(detail);
        WebView web = read.findViewById(com.wbl.ad.yzz.R.id.webView);
        awaitPage(read, 10801);
        while (kept(read).chapter_id == 10801) {
            turn(read);
        }
        // The first chapter's end asked for the slot's ads; the second chapter's ad page shows
        // one, and the reader has its landing page loaded.
        while (!pastTheText(read)) {
            turn(read);
        }
        shot(read, "reader-served-page-ad");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/ad-inn"));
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
