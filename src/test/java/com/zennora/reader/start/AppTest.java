package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.network.service.ServiceGenerator;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
    /** The screens the test opened, bottom to top, under the activity each was built as. */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new LinkedHashMap<>();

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
        // As in a new process, the chapter-end recommendations measure this test's screen again.
        java.lang.reflect.Field ends = ChapterEndRecommendManager.class.getDeclaredField("sInstance");
        ends.setAccessible(true);
        ends.set(null, null);
    }

    @After
    public void stopHost() {
        // The screens the test left open end with it, as with its process: none hears the next test's events.
        List<ActivityController<? extends Activity>> open = new ArrayList<>(screens.values());
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).get().isDestroyed()) {
                end(open.get(i));
            }
        }
        server.stop();
        riskConfig.stop();
    }

    /** The backend stand-in's data file, for a test to change before it serves it. */
    static JsonObject backendData() throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/server/backend.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Serves the backend stand-in again from the data given. */
    void serve(JsonObject data) throws Exception {
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new BackendServer(file);
        ServiceGenerator.setBaseUrl(server.start());
    }

    /** Launches the main screen (with the link, if one is given) and agrees to the privacy dialog. */
    ActivityController<MainActivity> launch(String link) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screens.put(controller.get(), controller);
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

    /**
     * Waits until the reader shows a page of the chapter: its loading view gone and its title bar
     * naming the chapter at which the app keeps the reading progress. Returns that progress.
     */
    static BookReadStatusModel awaitPage(ReadBookActivity activity, int chapterId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        BookReadStatusModel kept = kept(activity);
        while (System.currentTimeMillis() < end) {
            AppHost.settle();
            kept = kept(activity);
            if (kept.chapter_id == chapterId && kept.chapter_name != null && kept.chapter_name.equals(title(activity))
                    && !activity.findViewById(R.id.pb_load_container).isShown()) {
                return kept;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("chapter " + chapterId + " not shown; title " + title(activity) + ", kept at " + kept.chapter_id);
    }

    /**
     * The reading progress the app keeps for the reader's book: the chapter, the page's place in
     * it (last_chapter_inner_index of last_chapter_page_count) and its offset in the text.
     */
    static BookReadStatusModel kept(ReadBookActivity activity) {
        return BookRepository.getInstance().getReadStatus(activity.getBookId());
    }

    /** The chapter title that the reader's title bar shows. */
    static String title(ReadBookActivity activity) {
        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        return title == null ? null : title.toString();
    }

    /** The page as the reader shows it. */
    static Bitmap drawn(ReadBookActivity activity) {
        return drawn(activity.findViewById(R.id.readView));
    }

    /** The view as it draws itself. */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The bars the page draws across the part of its width from FROM to TO (shares of the width):
     * runs of rows, {top, bottom}, that are one colour there other than the page's own at its
     * left edge, as a filled button or a frame's edge is.
     */
    static List<int[]> bars(Bitmap page, float from, float to) {
        List<int[]> bars = new ArrayList<>();
        int[] bar = null;
        for (int y = 0; y < page.getHeight(); y++) {
            int colour = page.getPixel((int) (page.getWidth() * from), y);
            boolean across = colour != page.getPixel(1, y);
            for (int x = (int) (page.getWidth() * from); across && x < page.getWidth() * to; x++) {
                across = page.getPixel(x, y) == colour;
            }
            if (across && bar != null && bar[1] == y - 1) {
                bar[1] = y;
            } else if (across) {
                bar = new int[]{y, y};
                bars.add(bar);
            }
        }
        return bars;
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
     * the current one when it started none. As on a device, the current screen pauses before the
     * new one comes up and then stops, unless the new one lets it show (a dialog-like screen).
     */
    Activity follow(Activity current) throws Exception {
        if (!current.isFinishing()) {
            // A screen above it that a tap closed: the current one came back before it was left.
            closeFinished();
        }
        Intent next = started();
        if (next == null || next.getComponent() == null) {
            return current;
        }
        ActivityController<? extends Activity> under = controller(current);
        pause(under);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        screens.put(controller.get(), controller);
        if (!seeThrough(controller.get())) {
            stop(under);
        }
        AppHost.settle();
        closeFinished();
        return controller.get();
    }

    /**
     * Presses the back key on the screen (unless it is finishing already); a screen that finishes
     * is closed as the host closes it.
     */
    void back(Activity screen) throws Exception {
        if (!screen.isFinishing()) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        closeFinished();
        AppHost.settle();
    }

    /**
     * Closes the finishing screens, top down: each pauses, the one below it comes back (restarted
     * if it was stopped), then the finished one stops and is destroyed.
     */
    private void closeFinished() throws Exception {
        List<ActivityController<? extends Activity>> open = new ArrayList<>(screens.values());
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = open.get(i);
            if (!screen.get().isFinishing()) {
                continue;
            }
            pause(screen);
            ActivityController<? extends Activity> below = i > 0 && i == open.size() - 1 ? open.get(i - 1) : null;
            int state = below == null ? RESUMED : states.getOrDefault(below, RESUMED);
            if (state != RESUMED && !below.get().isFinishing()) {
                if (state == STOPPED) {
                    below.restart();
                }
                below.resume().postResume();
                states.put(below, RESUMED);
            }
            end(screen);
            open.remove(i);
            AppHost.settle();
        }
    }

    private static final int RESUMED = 2, PAUSED = 1, STOPPED = 0;
    /** The screens that left the resumed state, paused or stopped. */
    private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<>();

    private void pause(ActivityController<? extends Activity> screen) {
        if (screen != null && states.getOrDefault(screen, RESUMED) == RESUMED) {
            screen.pause();
            states.put(screen, PAUSED);
        }
    }

    private void stop(ActivityController<? extends Activity> screen) {
        if (screen != null && states.getOrDefault(screen, RESUMED) == PAUSED) {
            screen.stop();
            states.put(screen, STOPPED);
        }
    }

    /** Pauses and stops the screen as far as it has not been, then destroys it. */
    private void end(ActivityController<? extends Activity> screen) {
        pause(screen);
        stop(screen);
        if (!screen.get().isDestroyed()) {
            screen.destroy();
        }
        screens.values().remove(screen);
        states.remove(screen);
    }

    /** Whether the screen lets the one below show (a translucent or floating window). */
    private static boolean seeThrough(Activity screen) {
        TypedArray window = screen.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean seeThrough = window.getBoolean(0, false) || window.getBoolean(1, false);
        window.recycle();
        return seeThrough;
    }

    /** The controller that built the screen (a recreate() may have made it anew). */
    private ActivityController<? extends Activity> controller(Activity screen) {
        for (Map.Entry<Activity, ActivityController<? extends Activity>> open : screens.entrySet()) {
            if (open.getKey() == screen || open.getValue().get() == screen) {
                return open.getValue();
            }
        }
        return null;
    }

    /** The screen that follow() built as SCREEN, now: a recreate() made it anew. */
    Activity recreated(Activity screen) {
        return controller(screen).get();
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

    static void swipe(Activity screen, float fromShare, float toShare) throws Exception {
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
