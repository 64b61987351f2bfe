package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.server.RiskConfigServer;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test of the app on its host: the backend and risk config stand-ins and the routes are set up before each test
 * and the screens it opened and the stand-ins closed after it; the launcher and the reader open as
 * the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    WKRApplication app;
    BackendServer server;
    RiskConfigServer riskConfig;
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void startHost() throws Exception {
        app = (WKRApplication) RuntimeEnvironment.getApplication();
        server = AppHost.startBackend();
        riskConfig = AppHost.startRiskConfig();
        AppHost.registerRoutes(app);
        // The clock starts again with each test; the clicks an earlier test made on this JVM are
        // forgotten, so that the first tap is not taken for a double one.
        ClickUtils.isFastClick();
        ClickUtils.isFastDoubleClick();
    }

    @After
    public void stopHost() {
        // The screens the test left open end with it, as with its process: none hears the next test's events.
        for (ActivityController<? extends Activity> screen : screens.values()) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
        riskConfig.stop();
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

    /** Taps 开始阅读 on the book's detail page and waits in the reader it opens for the chapter's page. */
    ReadBookActivity startReading(Activity detail, int chapterId) throws Exception {
        tap(detail, "开始阅读");
        ReadBookActivity read = (ReadBookActivity) follow(detail);
        awaitPage(read, chapterId);
        return read;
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

    /**
     * The screen the app went to: the activity it started last, set up as the host sets it up, or
     * the current one when it started none.
     */
    Activity follow(Activity current) throws Exception {
        Intent next = started();
        if (next == null || next.getComponent() == null) {
            return current;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        screens.put(controller.get(), controller);
        AppHost.settle();
        return controller.get();
    }

    /**
     * Presses the back key on the screen; a screen that finishes is paused, stopped and destroyed
     * as the host does it.
     */
    void back(Activity screen) throws Exception {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ActivityController<? extends Activity> controller = screens.remove(screen);
        if (screen.isFinishing() && controller != null) {
            controller.pause().stop().destroy();
        }
        AppHost.settle();
    }

    /** The user comes back to the screen: the host, which paused it under the others, resumes it. */
    void returnTo(Activity screen) throws Exception {
        screens.get(screen).pause().stop().restart().resume();
        AppHost.settle();
    }

    /** The screen that follow() built as SCREEN, now: a recreate() made it anew. */
    Activity recreated(Activity screen) {
        return screens.get(screen).get();
    }

    /** The window on top: the popup or dialog showing over the screen, else the screen. */
    static View top(Activity screen) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView().getRootView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return screen.getWindow().getDecorView();
    }

    /** The texts the top window shows, top to bottom. */
    static List<String> texts(Activity screen) {
        return AppHost.texts(top(screen), null, new ArrayList<>());
    }

    /**
     * The shown view of the top window that reads the text (the first, top to bottom, that lies
     * on the window: a pager's other pages lie beside it).
     */
    static TextView find(Activity screen, String text) {
        List<TextView> views = new ArrayList<>();
        AppHost.texts(top(screen), text, views);
        if (views.isEmpty()) {
            throw new AssertionError("no shown view reads \"" + text + "\"; shown: " + texts(screen));
        }
        for (TextView view : views) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (at[0] + view.getWidth() > 0 && at[0] < view.getRootView().getWidth()) {
                return view;
            }
        }
        return views.get(0);
    }

    /** Taps, as a finger does, the shown view that reads the text, then lets the app settle. */
    static void tap(Activity screen, String text) throws Exception {
        tap(find(screen, text));
    }

    /**
     * Taps the middle of the view with a finger's down and up on its window, so that the tap goes
     * where the window sends it; a view with no size or off the window can't be tapped.
     */
    static void tap(View view) throws Exception {
        // The middle of the part that shows: a view half scrolled under the screen's edge is
        // touched where it is seen.
        Rect seen = new Rect();
        View root = view.getRootView();
        if (!view.isShown() || !view.getGlobalVisibleRect(seen) || seen.isEmpty()
                || seen.right > root.getWidth() || seen.bottom > root.getHeight()) {
            throw new AssertionError("can't tap " + view + ": " + view.getWidth() + "x" + view.getHeight() + " seen " + seen);
        }
        float x = seen.exactCenterX();
        float y = seen.exactCenterY();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    /**
     * Draws a finger up the middle of the screen's window, from near its bottom to near its top,
     * then waits, as a user does before the next tap, until the page it flung comes to rest: a
     * touch on a list that still glides only stops it.
     */
    static void swipeUp(Activity screen) throws Exception {
        swipe(screen, 0.8f, 0.2f);
    }

    /** Draws a finger down the middle of the screen's window, from near its top to near its bottom, as swipeUp does. */
    static void swipeDown(Activity screen) throws Exception {
        swipe(screen, 0.2f, 0.8f);
    }

    private static void swipe(Activity screen, float fromShare, float toShare) throws Exception {
        View root = screen.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        float from = root.getHeight() * fromShare;
        float to = root.getHeight() * toShare;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, to, 0));
        long end = System.currentTimeMillis() + 15000;
        String before;
        do {
            before = scrolls(root, new StringBuilder()).toString();
            AppHost.settle();
        } while ((before.contains("gliding") || !before.equals(scrolls(root, new StringBuilder()).toString()))
                && System.currentTimeMillis() < end);
    }

    /** Where the shown views of the tree are scrolled to, naming the lists that still glide. */
    private static StringBuilder scrolls(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out;
        }
        out.append(view.getScrollX()).append(',').append(view.getScrollY()).append(' ');
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            out.append(list.computeHorizontalScrollOffset()).append(',').append(list.computeVerticalScrollOffset())
                    .append(list.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING ? " gliding " : " ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrolls(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Holds a finger on the middle of the shown view past the long-press time, then lifts it. */
    static void longPress(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("can't press " + view);
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    /**
     * Lets the screen draw its frames for a moment, as a display does: a scroll that moves as it is
     * drawn (a pager turning to a tab) gets to its end.
     */
    static void watch(Activity screen) throws Exception {
        View window = top(screen);
        Bitmap frame = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            window.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        AppHost.settle();
    }

    /** Types the text into the shown field, as the keyboard does. */
    static void type(EditText field, String text) throws Exception {
        if (!field.isShown()) {
            throw new AssertionError("field not shown: " + field);
        }
        field.requestFocus();
        field.setText(text);
        AppHost.settle();
    }

    /** Saves the top window (a popup or dialog over the screen is drawn alone) to target/screens/NAME.png. */
    static File shot(Activity screen, String name) throws Exception {
        return AppHost.screenshot(top(screen), new File("target/screens/" + name + ".png"));
    }
}
