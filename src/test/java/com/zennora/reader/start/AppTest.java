package com.zennora.reader.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.tianman.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test of the app on its host: the backend stand-in and the routes are set up before each test
 * and the reader it opened and the backend closed after it; the launcher and the reader open as
 * the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    WKRApplication app;
    BackendServer server;
    ActivityController<ReadBookActivity> reader;

    @Before
    public void startHost() throws Exception {
        app = (WKRApplication) RuntimeEnvironment.getApplication();
        server = AppHost.startBackend();
        AppHost.registerRoutes(app);
    }

    @After
    public void stopHost() {
        closeReader();
        server.stop();
    }

    /** Launches the main screen (with the link, if one is given) and agrees to the privacy dialog. */
    ActivityController<MainActivity> launch(String link) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.answerPrivacy(true);
        AppHost.settle();
        return controller;
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the reader with the intent of the app's route. */
    ActivityController<ReadBookActivity> open(Intent routed) {
        reader = Robolectric.buildActivity(ReadBookActivity.class, routed).setup();
        return reader;
    }

    /** Starts the reader through the app's route and waits for the page of the chapter. */
    ActivityController<ReadBookActivity> open(Intent routed, int chapterId) throws Exception {
        awaitPage(open(routed).get(), chapterId);
        return reader;
    }

    void closeReader() {
        if (reader != null) {
            reader.pause().stop().destroy();
            reader = null;
        }
    }

    /** Waits until the reader shows a page of the chapter other than its loading or error page. */
    static PageItem awaitPage(ReadBookActivity activity, int chapterId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppHost.settle();
            PageItem page = activity.getPageLoader() == null ? null : activity.getPageLoader().getCurrentPage();
            if (page != null && page.getChapterId() == chapterId && !page.isSpecialPageState()) {
                return page;
            }
            Thread.sleep(20);
        }
        PageItem page = activity.getPageLoader().getCurrentPage();
        throw new AssertionError("chapter " + chapterId + " not shown; page " + (page == null ? null : page.getChapterId() + " type " + page.pageType));
    }

    /** A tap on the page at the given share of its width and height. */
    static void tap(ReadBookActivity activity, float xShare, float yShare) {
        View readView = activity.findViewById(R.id.readView);
        float x = readView.getWidth() * xShare;
        float y = readView.getHeight() * yShare;
        long now = SystemClock.uptimeMillis();
        readView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        readView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
