/*
 * Runs the full-screen reader for a local text file. It resolves the file path from the launching
 * intent and waits for the read view's first non-zero layout before creating a LocalBookPager.
 * From then on it serves as that pager's page view and as the ReadView helper: it answers size and
 * navigation queries, moves invalidation and loading calls onto the main thread, and turns taps,
 * drags and volume keys into page turns, bookmark toggles and menu toggles. Font size, brightness,
 * backgrounds, themes, page mode and fonts are read from and written to ReaderConfig2, and
 * EventBus subscribers keep them in step with other screens. menuShown, interactive and
 * menuToggleable together gate input, and the settings listener is only installed when the
 * settings menu first opens.
 */
package com.zennora.reader.localBook;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.ReadSettingActivity;
import com.zennora.reader.activity.ThemeListActivity;
import com.zennora.reader.adapter.FontListAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadFontNodeWraper;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.data.ThemeResourceManager;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.database.model.ThemeBookClassifyModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.dialog.Callback;
import com.zennora.reader.dialog.ReadingActionListener;
import com.zennora.reader.engine.TextLine;
import com.zennora.reader.event.ChangeBackgroundEvent;
import com.zennora.reader.event.ChangeNightModeEvent;
import com.zennora.reader.event.OnBecomeBackEvent;
import com.zennora.reader.event.ReadProgressChangedEvent;
import com.zennora.reader.event.SyncSettingConfToastEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.localBook.render.ChapterLayout;
import com.zennora.reader.localBook.render.LocalBookPager;
import com.zennora.reader.localBook.render.PageRenderer;
import com.zennora.reader.localBook.render.ReadLayoutHolder;
import com.zennora.reader.mvp.model.BookMarkBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookMarkRespBean;
import com.zennora.reader.mvp.model.RespBean.BookThemeResourceRespBean;
import com.zennora.reader.mvp.presenter.BookReadPresenter;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.FontDownloadManager;
import com.zennora.reader.mvp.presenter.ScreenshotSaver;
import com.zennora.reader.mvp.presenter.SyncToastManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.BrightnessUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ActivityUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReadTimeUtil;
import com.zennora.reader.util.ReceiverUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.SystemPropUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UriPathResolver;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ReadView;
import com.zennora.reader.view.WKLinearLayoutManager;
import com.zennora.reader.view.animation.AnimationProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 阅读器入口
 */
public class LocalTxtReadBookActivity extends BaseActivity implements LocalBookPager.PageView, ReadView.Helper, ViewTreeObserver.OnGlobalLayoutListener, View.OnLongClickListener, View.OnTouchListener, View.OnClickListener {

    /**
     * Static map shared by every instance and keyed by book id. onDestroy removes an entry only
     * while it still points at this instance, so a newer reader for the same book keeps its entry.
     */
    protected static final HashMap<Integer, Activity> activityMap = new HashMap<>();

    /**
     * Repeats a font-size decrease every 800 ms once a long press on the decrease button has
     * posted it. onTouch removes it on ACTION_UP or ACTION_CANCEL. It passes a null view, so the
     * repeats change the size but leave the font seek bar where it is.
     */
    private Runnable     decreaseRepeater   = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once the activity is finishing, so the loop cannot outlive the
            // screen.
            if (isFinishing()) {
                return;
            }
            decreaseFontSize(null);
            ui.fontSizeText.postDelayed(this, 800);
        }
    };
    /**
     * Mirror of decreaseRepeater for the increase button. Each tick adds 2 until increaseFontSize
     * stops changing anything at maxFontSize, but the post keeps repeating until the finger lifts.
     */
    private Runnable     increaseRepeater   = new Runnable() {

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            increaseFontSize(null);
            ui.fontSizeText.postDelayed(this, 800);
        }
    };
    /**
     * View holder built in initView after setContentView. Most methods dereference it without a
     * check, so they must not run before initView.
     */
    private ReadLayoutHolder     ui;
    /**
     * Created in the read view's layout listener once the view has a measured size. It stays null
     * until then, which is why so many callbacks test it first.
     */
    private LocalBookPager bookPager;
    private String       localBookPath;
    private int pageModeIndex =0;// pageModeValues 中的下标

    /**
     * Mode values in the order of the page-mode panel rows (none, simulation, cover1, slide,
     * up_down_cover, up_down_slide). A stored mode of 3 therefore selects row index 1.
     */
    private int[]                   pageModeValues     = {0, 3, 1, 2, 4, 5};

    /**
     * toggleMenu refuses to run while either of these animator sets is running.
     */
    private AnimatorSet controlsShowAnimator = null;

    private AnimatorSet controlsHideAnimator = null;

    /**
     * Drag bounds set in initView. topLimit is -120dp and bottomLimit is +120dp for the drag
     * layout. minTranslate is their difference, -240dp, and is the lowest translation the read
     * view may take during a pull.
     */
    private float topLimit = 0;

    private float bottomLimit = 0;

    private float minTranslate = 0;
    /**
     * Scale animation for the drag indicator. A new one is started only when the previous one is
     * no longer running.
     */
    private AnimatorSet themeAnimator;

    /**
     * True when the stored brightness is negative, or when applyBrightness receives a value below
     * 1. It drives the selected state of the system-brightness text and icon, and it decides which
     * sign the bright_system toggle applies next.
     */
    private boolean nightBrightness;

    /**
     * Copy of the last accepted drag event; handleDrag measures the next delta from it.
     */
    private MotionEvent lastTouchEvent = null;

    /**
     * scrollHandled latches the drag decision on the first scroll event of a gesture. verticalDrag
     * and horizontalDrag record which kind was chosen until onTouchEnd resets them.
     */
    private boolean scrollHandled = false;
    private boolean verticalDrag = false;
    private boolean horizontalDrag = false;

    /**
     * Start position read from the intent and passed to openBook when the pager is created.
     */
    private int     initialChapterId;
    private int     initialChapterOffset;
    /**
     * Set by setPageAnimating. While it is false, handleTouchAt swallows taps and onMenuAreaClick
     * ignores them.
     */
    private boolean interactive    = false;
    /**
     * Whether the top bar and bottom menu are on screen. It keeps onGlobalLayout and onResume from
     * re-entering immersive mode, and it makes any tap in handleTouchAt close the menu.
     */
    private boolean menuShown;

    /**
     * Time of the last simulated volume-key tap, used for the 500 ms debounce.
     */
    private long lastSimulatedTapTime;

    /**
     * Formats the chapter hint percentage with one decimal, e.g. 12.5.
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");
    private BookChapterModel lastChapter = null;

    /**
     * Value carried between reader sessions through WKRApplication.mUserType. It is restored when
     * the reopened book id equals mWxStatus and written back in finish.
     */
    private int lastOpenedSource;


    private ActivityLifecycleManager.ActivityLifecycleCallback activityLifecycleCallback = null;

    private RelativeLayout[] pageModeLayouts;
    private ImageView[]      pageModeIcons;
    private ImageView        backIcon;
    /**
     * Mode last applied by setPageModeValue. Starting at -1 makes the first call apply whatever
     * mode is passed.
     */
    private int              currentPageMode    = -1;
    /**
     * Mode from ReaderConfig2, read in onCreate and returned by getPageMode. setPageModeValue
     * overwrites it even on its early-return path.
     */
    private int              pageModeSetting;
    private int              fromSource;
    private ThemeClassifyResourceModel currentTheme;

    /**
     * Budget for theme image downloads in refreshCurrentTheme. The check runs before the
     * decrement, so starting at 3 allows four attempts (3, 2, 1, 0); after that the value is -1
     * and no more downloads start.
     */
    private int              retryCount         = 3;
    /**
     * One-shot flag armed by hideSystemUi. It makes onGlobalLayout skip the layout pass that
     * follows, instead of calling hideSystemUi again.
     */
    private boolean skipNextLayout    = false;

    private boolean seekingChapter;
    private FontListAdapter fontListAdapter;
    private WKLinearLayoutManager layoutManager;

    private BookReadPresenter readPresenter;

    /**
     * Listener registered with FontDownloadManager in initFontListView and removed in onDestroy.
     */
    private FontLoadCallback fontLoadCallback;
    /**
     * Set lazily by initReadingListener when the settings menu first opens. While it is null,
     * font-size, saveBackgroundIndex and brightness changes are only stored, and
     * onProtectModeClick does nothing.
     */
    private ReadingActionListener readingListener;

    /**
     * Back action for the page-mode panel. onPageModeClick sets it to return to the settings
     * panel.
     */
    private Callback menuCallback;

    /**
     * Posted by showChapterToast to hide the chapter hint 3 seconds later.
     */
    private Runnable hideChapterHintRunnable = new Runnable() {
        @Override
        public void run() {
            hideChapterHint();
        }
    };

    /**
     * Runs on the shared thread pool and does nothing in theme mode 0. Otherwise it looks up the
     * theme id saved through PrefsHelper.getBookThemeSwitchId. If found, the theme is assigned to
     * currentTheme from the worker thread and applied on the UI thread; a null lookup leaves
     * currentTheme unchanged.
     */
    private void loadCurrentTheme() {

        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (PrefsHelper.getThemeMode() == 0) {
                    return;
                }
                int currentTheme = PrefsHelper.getBookThemeSwitchId();
                ThemeClassifyResourceModel model = ThemeResourceManager.getInstance().getTheme(currentTheme);
                if (model != null) {
                    LocalTxtReadBookActivity.this.currentTheme = model;
                    LocalTxtReadBookActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshCurrentTheme();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the path and start position from the intent and converts the path string to a file
     * path through UriPathResolver. It shows a toast and returns false if the extra is missing or
     * the resolver yields an empty path; initContent then finishes the activity.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        localBookPath = intent.getStringExtra("open_local_book_resources");
        this.initialChapterId = intent.getIntExtra("chapter_id", 0);
        this.initialChapterOffset = intent.getIntExtra("chapter_offset", 0);
        this.fromSource = intent.getIntExtra("from_source", 0);
        if (!StringUtils.isEmpty(localBookPath)) {
            localBookPath = UriPathResolver.getPath(this, Uri.parse(localBookPath));
        }
        if (!StringUtils.isEmpty(localBookPath)) {
            return true;
        }
        ToastUtil.show("参数异常");
        return false;
    }


    /**
     * Applies currentTheme to the pager and to the three theme chips. It does nothing until both
     * the pager and a theme exist, so the pager's creation and loadCurrentTheme may complete in
     * either order.
     */
    private void refreshCurrentTheme() {
        if (bookPager != null && currentTheme != null) {
            bookPager.setThemeModel(currentTheme);
            bookPager.refreshBackground(true);
            int currentThemeId = currentTheme.getId();
            // A chip is selected only when its tag, the theme id set by initThemeOptions, equals
            // the current theme id.
            if (ui.theme1.getTag() instanceof Integer) {
                ui.theme1.setSelected(currentThemeId == (Integer) ui.theme1.getTag());
            }
            if (ui.theme2.getTag() instanceof Integer) {
                ui.theme2.setSelected(currentThemeId == (Integer) ui.theme2.getTag());
            }

            if (ui.theme3.getTag() instanceof Integer) {
                ui.theme3.setSelected(currentThemeId == (Integer) ui.theme3.getTag());
            }
            // When none of the three tagged chips shows the current theme, chip 3 is repurposed
            // for it and selected. All three tags must be non-null, so this only happens after
            // initThemeOptions has filled every slot.
            if (ui.theme1.getTag() != null && currentThemeId != (Integer) ui.theme1.getTag()
                    && ui.theme2.getTag() != null && currentThemeId != (Integer) ui.theme2.getTag()
                    && ui.theme3.getTag() != null && currentThemeId != (Integer) ui.theme3.getTag()) {
                // The chip background uses the theme's background colour and a corner radius taken
                // from the element_margin_16 dimension. The selected state adds a 2dp stroke in
                // red_main; the unselected state has no stroke.
                StateListDrawable drawable = createStateDrawable(Color.parseColor(currentTheme.getBackgroundColor()), DensityUtil.dp2px(2), getResources().getColor(R.color.red_main),
                        ((int) getResources().getDimension(R.dimen.element_margin_16)));
                ui.theme3.setVisibility(View.VISIBLE);
                ui.theme3.setText(currentTheme.getTitle());
                ui.theme3.setTag(currentTheme.getId());
                // Parsing the theme's main colour can throw for a malformed value. The catch then
                // leaves the chip's previous text colour and background in place.
                try {
                    ui.theme3.setTextColor(Color.parseColor(currentTheme.getMainColor()));
                    ui.theme3.setBackground(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ui.theme3.setSelected(true);
            }

            // A missing theme image starts a background download and then another refresh, which
            // repeats this check. retryCount bounds how many times that chain runs.
            if (!new File(currentTheme.getImageFilePath()).exists()) {

                if (retryCount < 0) {
                    return;
                }
                retryCount--;
                WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GlobalConfigManager.getInstance().downloadThemeImage(currentTheme);
                        LocalTxtReadBookActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCurrentTheme();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Plays the shared exit animation on each bottom panel that is visible and marks it invisible.
     * Panels that are already hidden are left alone.
     */
    private void hideMenuViews() {
        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
        if (ui.bottomMenu.getVisibility() == View.VISIBLE) {
            ui.bottomMenu.startAnimation(exitAnimation);
            ui.bottomMenu.setVisibility(View.INVISIBLE);
        }

        if (ui.settingPanel.getVisibility() == View.VISIBLE) {
            ui.settingPanel.startAnimation(exitAnimation);
            ui.settingPanel.setVisibility(View.INVISIBLE);
        }
        if (ui.pageModePanel.getVisibility() == View.VISIBLE) {
            ui.pageModePanel.startAnimation(exitAnimation);
            ui.pageModePanel.setVisibility(View.INVISIBLE);
        }
        if (ui.fontPanel.getVisibility() == View.VISIBLE) {
            ui.fontPanel.startAnimation(exitAnimation);
            ui.fontPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing loadingDelayed cancels a pending delayed show from showLoadingDelayed. A load that
     * finishes before the delay therefore never flashes the loading view.
     */
    private void hideLoadingView() {
        loadingDelayed = false;
        if (ui.loadingView.getVisibility() != View.GONE) {
            ui.loadingView.setVisibility(View.GONE);
        }
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void hideChapterHint() {
        if (ui.chapterHintLayout.getVisibility() != View.GONE) {
            ui.chapterHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the immersive full-screen flags to the current ones and arms skipNextLayout. It is
     * synchronized like toggleMenu, which also edits these flags.
     */
    private synchronized void hideSystemUi() {
        setStatusBarColor(R.color.transparent);
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        skipNextLayout = true;
    }

    /**
     * Starts the top-exit animation with the listener that flags the read view, then hides the
     * toolbar. The animation is started even when the toolbar is already gone.
     */
    private void hideTopBarAnimated() {
        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_top_exit);
        exitAnimation.setAnimationListener(menuAnimationListener);
        ui.toolbar.startAnimation(exitAnimation);
        if (ui.toolbar.getVisibility() != View.GONE) {
            ui.toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the top bar and all bottom panels. Callers still handle the full-screen flag
     * themselves.
     */
    private void hideAllMenus() {

        hideTopBarAnimated();
        hideMenuViews();
        menuShown = false;
    }

    /**
     * True from the moment showLoadingDelayed schedules a delayed show until hideLoadingView
     * cancels it.
     */
    private boolean loadingDelayed = false;

    /**
     * Theme mode 0 shows the plain background picker; any other mode shows the theme chips. The
     * chips start hidden and are filled, at most three of them, from a theme list loaded on the
     * thread pool.
     */
    private void initThemeOptions() {
        if (PrefsHelper.getThemeMode() == 0) {
            ui.backgroundLayout.setVisibility(View.VISIBLE);
            ui.themeLayout.setVisibility(View.GONE);
        } else {
            ui.backgroundLayout.setVisibility(View.GONE);
            ui.themeLayout.setVisibility(View.VISIBLE);
        }
        ui.theme1.setVisibility(View.GONE);
        ui.theme2.setVisibility(View.GONE);
        ui.theme3.setVisibility(View.GONE);
        ui.theme1.setOnClickListener(this);
        ui.theme2.setOnClickListener(this);
        ui.theme3.setOnClickListener(this);
        ui.themeMore.setOnClickListener(this);
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<ThemeClassifyResourceModel> themes = ThemeResourceManager.getInstance().getThemeList();
                if (themes == null || themes.isEmpty()) {
                    return;
                }

                // Caps the chips at three. A list of 5 themes fills all three chips; a list of 2
                // fills chips 1 and 2 and leaves chip 3 hidden.
                final int count = themes.size() < 3 ? themes.size() : 3;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < count; i++) {
                            ThemeClassifyResourceModel currentTheme = themes.get(i);
                            // 当前主题不在前两个中时，放在第三个位置
                            if (i ==2) {
                                if (LocalTxtReadBookActivity.this.currentTheme != null) {
                                    // Needs both earlier chips to carry Integer tags, which they
                                    // do once iterations 0 and 1 of this loop have run.
                                    if (ui.theme1.getTag() instanceof Integer
                                            && LocalTxtReadBookActivity.this.currentTheme.getId() != (Integer) ui.theme1.getTag()
                                            && ui.theme2.getTag() instanceof Integer
                                            && LocalTxtReadBookActivity.this.currentTheme.getId() != (Integer) ui.theme2.getTag()) {

                                        currentTheme = LocalTxtReadBookActivity.this.currentTheme;
                                    }
                                }
                            }

                            // Same state drawable as refreshCurrentTheme: a 2dp red stroke when
                            // selected, no stroke otherwise.
                            StateListDrawable drawable = createStateDrawable(Color.parseColor(currentTheme.getBackgroundColor()), DensityUtil.dp2px(2), getResources().getColor(R.color.red_main),
                                    ((int) getResources().getDimension(R.dimen.element_margin_16)));

                            if (i == 0) {
                                ui.theme1.setVisibility(View.VISIBLE);

                                ui.theme1.setText(currentTheme.getTitle());
                                ui.theme1.setTag(currentTheme.getId());
                                try {
                                    ui.theme1.setTextColor(Color.parseColor(currentTheme.getMainColor()));
                                    ui.theme1.setBackground(drawable);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Selection is set only when a current theme is known. Otherwise
                                // the chip keeps its previous selected state.
                                if (LocalTxtReadBookActivity.this.currentTheme != null) {
                                    ui.theme1.setSelected(LocalTxtReadBookActivity.this.currentTheme.getId() == currentTheme.getId());
                                }

                            } else if (i == 1) {
                                ui.theme2.setVisibility(View.VISIBLE);

                                ui.theme2.setText(currentTheme.getTitle());
                                ui.theme2.setTag(currentTheme.getId());
                                try {
                                    ui.theme2.setTextColor(Color.parseColor(currentTheme.getMainColor()));
                                    ui.theme2.setBackground(drawable);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (LocalTxtReadBookActivity.this.currentTheme != null) {
                                    ui.theme2.setSelected(LocalTxtReadBookActivity.this.currentTheme.getId() == currentTheme.getId());
                                }

                            }else if (i == 2) {
                                ui.theme3.setVisibility(View.VISIBLE);

                                ui.theme3.setText(currentTheme.getTitle());
                                ui.theme3.setTag(currentTheme.getId());
                                try {
                                    ui.theme3.setTextColor(Color.parseColor(currentTheme.getMainColor()));
                                    ui.theme3.setBackground(drawable);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (LocalTxtReadBookActivity.this.currentTheme != null) {
                                    ui.theme3.setSelected(LocalTxtReadBookActivity.this.currentTheme.getId() == currentTheme.getId());
                                }

                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Seek positions are zero-based while chapter seq ids start at 1. With 50 chapters and
     * position 1, the bar gets max 49 and progress 0. A non-positive position also maps to 0, and
     * a total of 0 gives max 0.
     */
    private void updateChapterProgress(int total, int pos) {
        if (total > 0) {
            ui.chapterSeekBar.setMax(total - 1);
            if (pos > 0) {
                ui.chapterSeekBar.setProgress(pos - 1);
            } else {
                ui.chapterSeekBar.setProgress(0);
            }
        } else {
            ui.chapterSeekBar.setMax(0);
            ui.chapterSeekBar.setProgress(0);
        }
    }

    /**
     * Re-reads brightness and font size from ReaderConfig2 into the seek bars and buttons, but
     * installs no seek listeners. showLoadingHint calls it right after initBrightnessAndFontSeek.
     */
    private void initSettingsBasic() {
        float brightness = ReaderConfig2.getInstance().getBrightness();
        // A negative stored brightness marks the system-brightness toggle as on.
        nightBrightness = (brightness < 0);
        // 80 steps cover brightness levels 21 to 101 through the +21 offset the listeners add.
        ui.brightnessSeekBar.setMax(80);
        updateBrightnessSelected();
        setBrightnessProgress(brightness);
        minFontSize = DensityUtil.getDimen(this, R.dimen.reading_min_text_size_new);

        maxFontSize = DensityUtil.getDimen(this, R.dimen.reading_max_text_size);
        fontSize = ReaderConfig2.getInstance().getFontSize();
        setFontSizeValue(fontSize);
        SyncToastManager.getInstance().syncFontSize(fontSize);

        ui.fontDecrease.setOnLongClickListener(this);
        ui.fontDecrease.setOnTouchListener(this);
        ui.fontIncrease.setOnLongClickListener(this);
        ui.fontIncrease.setOnTouchListener(this);

        updatePageModeIcons(ReaderConfig2.getInstance().getReaderBackground());

        if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            ui.protectModeView.setSelected(true);
        } else {
            ui.protectModeView.setSelected(false);
        }
        // Converts font size to seek position. Sizes start at fontSizeOffset (10) and go up in
        // steps of 2, so size 18 gives (18 - 10) / 2 = 4; with a seek max of 8 the top size is 26.
        int progress = (fontSize - fontSizeOffset) / 2;
        ui.fontSeekBar.setProgress(progress);
    }
    /**
     * Sets up the font picker list. Its callbacks ignore events once the activity is finishing or
     * before the pager exists, and they hand downloads to FontDownloadManager.
     */
    private void initFontListView() {

        layoutManager = new WKLinearLayoutManager(this, WKLinearLayoutManager.VERTICAL, false);
        ui.fontRecyclerView.setLayoutManager(layoutManager);
        ui.fontRecyclerView.setItemAnimator(null);

        fontListAdapter = new FontListAdapter(this);
        ui.fontRecyclerView.setAdapter(fontListAdapter);
        fontListAdapter.setOnFontClickListener(new FontListAdapter.OnFontClickListener() {
            @Override
            public void onStartDownload(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (bookPager == null) {
                    return;
                }
                FontDownloadManager.getInstance().startDownload(fontInfoModel);

            }

            @Override
            public void onPauseDownload(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (bookPager == null) {
                    return;
                }
                FontDownloadManager.getInstance().pauseDownload(fontInfoModel);
            }

            @Override
            public void onResumeDownload(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel) {

                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (bookPager == null) {
                    return;
                }
                FontDownloadManager.getInstance().resumeDownload(fontInfoModel);
            }

            @Override
            public void onFontSelected(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (bookPager == null) {
                    return;
                }
                // The selected id is stored before the font file is checked. Id -1 selects the
                // system default: the pager gets a null typeface and the chapter is re-laid out.
                ReaderConfig2.getInstance().setReadFontStyleId(fontInfoModel.getId());
                fontListAdapter.notifyDataSetChanged();
                if (fontInfoModel.getId() == -1) {

                    bookPager.applyTypeface(null);
                    bookPager.reloadCurrentChapter();
                    ui.fontNameText.setVisibility(View.VISIBLE);
                    ui.fontCoverImage.setVisibility(View.GONE);
                    ui.fontNameText.setText(getResources().getString(R.string.system_font_default));
                    return;
                }
                String fontFilePath = fontInfoModel.getTTFFilePath();
                File file = new File(fontFilePath);

                // Creating the typeface can fail for a corrupt file. The selection then falls back
                // to the system font, the stored id is reset to -1 and the file is deleted. The
                // chapter is reloaded after either outcome.
                if (file.exists()) {
                    try {
                        Typeface typeface = Typeface.createFromFile(file);
                        bookPager.applyTypeface(typeface);
                        if (StringUtils.isEmpty(fontInfoModel.getCover())) {
                            ui.fontNameText.setVisibility(View.VISIBLE);
                            ui.fontCoverImage.setVisibility(View.GONE);
                            ui.fontNameText.setText(fontInfoModel.getDownload_filename());
                        } else {
                            ui.fontNameText.setVisibility(View.GONE);
                            ui.fontCoverImage.setVisibility(View.VISIBLE);
                            GlideUtils.loadImgFromUrlNoCrop(LocalTxtReadBookActivity.this, fontInfoModel.getCover(), ui.fontCoverImage);
                        }
                    } catch (Exception e) {
                        ToastUtil.show("字体不存在!");
                        bookPager.applyTypeface(null);
                        ui.fontNameText.setVisibility(View.VISIBLE);
                        ui.fontCoverImage.setVisibility(View.GONE);
                        ui.fontNameText.setText(getResources().getString(R.string.system_font_default));
                        ReaderConfig2.getInstance().setReadFontStyleId(-1L);
                        fontListAdapter.notifyDataSetChanged();
                        file.delete();

                    }
                    bookPager.reloadCurrentChapter();
                } else {
                    ToastUtil.show("字体不存在!");

                }
            }

        });

        // Registers the listener before requesting the list, so the list result reaches
        // fontLoadCallback.
        fontLoadCallback = new FontLoadCallback();
        FontDownloadManager.getInstance().addListener(fontLoadCallback);
        FontDownloadManager.getInstance().loadFontList();
    }

    /**
     * Does what initSettingsBasic does and also installs the seek bar listeners. Font and
     * brightness are applied while dragging, and the final values are synced to SyncToastManager
     * when tracking stops.
     */
    private void initBrightnessAndFontSeek() {
        float brightness = ReaderConfig2.getInstance().getBrightness();
        nightBrightness = (brightness < 0);
        ui.brightnessSeekBar.setMax(80);
        updateBrightnessSelected();
        setBrightnessProgress(brightness);

        minFontSize = DensityUtil.getDimen(this, R.dimen.reading_min_text_size_new);
        maxFontSize = DensityUtil.getDimen(this, R.dimen.reading_max_text_size);
        fontSize = ReaderConfig2.getInstance().getFontSize();
        ui.fontDecrease.setOnLongClickListener(this);
        ui.fontDecrease.setOnTouchListener(this);
        ui.fontIncrease.setOnLongClickListener(this);
        ui.fontIncrease.setOnTouchListener(this);
        setFontSizeValue(fontSize);
        SyncToastManager.getInstance().syncFontSize(fontSize);

        updatePageModeIcons(ReaderConfig2.getInstance().getReaderBackground());

        if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            ui.protectModeView.setSelected(true);
        } else {
            ui.protectModeView.setSelected(false);
        }
        int progress = (fontSize - fontSizeOffset) / 2;
        ui.fontSeekBar.setProgress(progress);
        updateFontButtons(progress);
        ui.fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek position p becomes size 10 + 2p, the inverse of the mapping in
                // initSettingsBasic. Programmatic changes skip this step and only sync.
                if (fromUser) {
                    setFontSizeValue(fontSizeOffset + progress * 2);

                }
                updateFontButtons(progress);
                // Programmatic progress changes, such as those from the +/- buttons, get no
                // tracking callbacks, so the sync is run here instead.
                if (!fromUser) {
                    onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int fontSize = ReaderConfig2.getInstance().getFontSize();
                SyncToastManager.getInstance().syncFontSize(fontSize);
            }
        });

        ui.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Applies on every change, user or programmatic. For example, seek position 29
                // becomes applyBrightness(50), which stores brightness 0.5.
                applyBrightness(progress + 21);
                updateBrightnessButtons(progress);
                if (!fromUser) {
                    onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float brightness = ReaderConfig2.getInstance().getBrightness();
                SyncToastManager.getInstance().syncBrightness(brightness);
            }
        });
    }

    private HandlerThread workerThread;

    /**
     * Starts a worker thread whose handler captures the screen for message codes 1 to 4. The
     * capture is written to capture/read_image<code>.jpeg, replacing any earlier file, and the
     * path is reported to ScreenshotSaver. onDestroy quits the thread.
     */
    private void startScreenshotWorker() {
        workerThread = new HandlerThread("task");
        workerThread.start();
        Handler workerThreadHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        Bitmap bitmap = DensityUtil.captureScreen(LocalTxtReadBookActivity.this);
                        // A null or recycled capture is skipped and nothing is written.
                        if (bitmap == null || bitmap.isRecycled()) {
                            break;
                        }
                        String folderPath = StoragePaths.getDirPath("capture") + File.separator;
                        String filepath = folderPath + "read_image" + msg.what + ".jpeg";
                        File file = new File(filepath);

                        FileUtil2.deleteFile(file);
                        FileUtil2.mkdirs(new File(folderPath));
                        FileUtil2.saveBitmap(file, bitmap);
                        ScreenshotSaver.getInstance().onScreenshotSaved(filepath);

                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Sets the read view's top-animation flag for the duration of each toolbar enter or exit
     * animation.
     */
    Animation.AnimationListener menuAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (ui.readView != null) {
                ui.readView.setTopAnimationDoing(true);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (ui.readView != null) {
                ui.readView.setTopAnimationDoing(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void invalidateRegion(int pageIndex, Rect area) {
        if (bookPager == null) {
            return;
        }
        ui.readView.invalidate(area);

    }

    /**
     * Gate for menu actions that need content. When no chapter is loaded, it shows the
     * network-error toast and returns false.
     */
    private boolean isPageReady() {
        if (bookPager != null && bookPager.isChapterLoaded()) {
            return true;
        }
        ToastUtil.show(R.string.network_exception_tips);
        return false;
    }


    /**
     * Pager callback that sets interactive, which handleTouchAt and onMenuAreaClick consult.
     */
    @Override
    public void setPageAnimating(boolean enabled) {
        this.interactive = enabled;
    }

    @Override
    public int getPageWidth() {
        return ui.readView.getMeasuredWidth();
    }

    @Override
    public int getPageHeight() {
        return ui.readView.getMeasuredHeight();
    }

    @Override
    public void onCornerFillColorChanged(int backgroundColor) {
        ui.readView.setCornerFillColor(backgroundColor);
    }

    /**
     * EventBus subscriber. A theme model posted on the bus is applied by id through
     * applyThemeById, which skips it if it is already current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleThemeClassifyResource(ThemeClassifyResourceModel model) {
        if (model != null) {
            applyThemeById(model.getId());
        }
    }

    /**
     * Moves on only when the pager reports isBehindTotal; otherwise it returns without feedback.
     * After opening, the chapter hint shows the new current chapter.
     */
    private void goToNextChapter() {
        if (!isPageReady()) {
            return;
        }
        if (!bookPager.isBehindTotal()) {

            return;
        }

        bookPager.openNextChapter();

        showChapterToast(bookPager.getCurrentChapter());
        onChapterChanged();
    }

    /**
     * Shows the first-chapter toast when isAheadOfSavedPosition is false. Otherwise it asks the
     * pager to change chapter and shows the hint for whatever chapter is current afterwards.
     */
    private void goToPreviousChapter() {
        if (!isPageReady()) {
            return;
        }
        if (!bookPager.isAheadOfSavedPosition()) {
            ToastUtil.show(mContext, "已经是第一章了");
            return;
        }

        bookPager.loadNextChapter();

        showChapterToast(bookPager.getCurrentChapter());
        onChapterChanged();
    }

    /**
     * Hit-tests a tap against the current chapter layout and page. A false result means the tap
     * was not handled here.
     */
    @Override
    public boolean onPageClick(float x, float y) {
        if (bookPager == null) {
            return false;
        }
        return handleTouchAt(bookPager.getCurrentChapterLayout(), bookPager.getCurrentSegment(), x, y);
    }


    /**
     * Pager callbacks may arrive off the main thread, so the view work is posted to the UI thread
     * when needed. invalidateRect, updateProgress, invalidateView and showLoading follow the same
     * pattern.
     */
    @Override
    public void hideLoading() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideLoadingView();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                }
            });
        }
    }

    /**
     * Both branches refresh the background. The label and icon show the mode the button would
     * switch to, so night mode shows the day label.
     */
    private void updateNightModeUi() {
        if (ReaderConfig2.getInstance().isNightMode()) { //夜间
            bookPager.refreshBackground(true);
            ui.nightModeText.setText(R.string.read_setting_day);
            ui.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_day);

        } else {
            bookPager.refreshBackground(true);
            ui.nightModeText.setText(R.string.read_setting_night);
            ui.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_night);

        }
    }

    /**
     * When false, toggleMenu does nothing and onScroll only consumes events. onPageTurnEnd turns
     * it back on after a user page turn, and onDestroy resets it.
     */
    private boolean menuToggleable = true;

    @Override
    public boolean isTouchEnabled() {
        return menuToggleable;
    }

    /**
     * Smallest font size and the base of the seek mapping size = 10 + 2 × position.
     */
    private int fontSizeOffset = 10;

    /**
     * Sticky battery intent returned by registerReceiver in onContentReady.
     */
    private Intent batteryIntent = null;


    /**
     * Receives battery changes and the minute tick. Broadcasts are ignored until the pager exists.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && bookPager != null) {
                switch (action) {
                    case Intent.ACTION_BATTERY_CHANGED: {
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                        int pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        // Counts as charging when plugged into USB, AC or wireless power, or when
                        // the status reports charging.
                        boolean isCharging =
                                pluggedType == BatteryManager.BATTERY_PLUGGED_USB
                                        || pluggedType == BatteryManager.BATTERY_PLUGGED_AC
                                        || pluggedType == BatteryManager.BATTERY_PLUGGED_WIRELESS
                                        || status == BatteryManager.BATTERY_STATUS_CHARGING;
                        bookPager.updateSelection(level, scale, isCharging);
                    }
                    break;
                    // Each minute tick asks the pager to redraw through redrawSelection, without
                    // new battery values.
                    case Intent.ACTION_TIME_TICK: {
                        bookPager.redrawSelection();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Applies the sticky battery intent once, at registration. If the pager does not exist yet,
     * nothing happens and the next broadcast supplies the values.
     */
    private void applyBatteryIntent() {
        if (batteryIntent != null && bookPager != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int pluggedType = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isCharging =
                    pluggedType == BatteryManager.BATTERY_PLUGGED_USB
                            || pluggedType == BatteryManager.BATTERY_PLUGGED_AC
                            || pluggedType == BatteryManager.BATTERY_PLUGGED_WIRELESS
                            || status == BatteryManager.BATTERY_STATUS_CHARGING;
            bookPager.updateSelection(level, scale, isCharging);
        }
    }


    @Override
    public void onExtraDraw(Canvas bitmapCanvas, Canvas uiCanvas, boolean isUserAction) {

    }

    /**
     * Advances the pager once the read view reports that the next page has been drawn.
     */
    @Override
    public void onNextPageDrawn(Canvas bitmapCanvas, Canvas uiCanvas, int type) {
        if (bookPager != null) {
            bookPager.goToNextPage();
        }
    }

    @Override
    public boolean onLongClickAt(float x, float y) {
        return false;
    }

    /**
     * Decides what a tap does; true means the tap is consumed. Taps are swallowed before the pager
     * allows interaction and during fast repeat clicks. With the menu open, any tap closes it.
     * Otherwise the tap is tested in order against the bookmark point, the reload area and the
     * body area; anything else returns false for the caller to handle.
     */
    public boolean handleTouchAt( ChapterLayout layout, PageRenderer pageRenderer, float x, float y) {
        if (layout == null || pageRenderer == null) {
            return false;
        }
        if (!interactive) {
            return true;
        }
        if (ClickUtils.isFastClick()) {
            return true;
        }
        if (menuShown) {
            toggleMenu();
        } else {
            if (bookPager.isPointInSegment(x, y)) {
                toggleBookmark();
            } else if (bookPager.isTouchInSegment(pageRenderer, (int) x, (int) y)) {
                // For account type 0 a reload needs a network connection, otherwise the
                // network-error toast is shown. Other account types reload directly.
                if (UserManager.getAccountType() == 0) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        refreshPage();
                    } else {
                        ToastUtil.show(R.string.network_exception_tips);
                    }
                } else {//登录

                    refreshPage();
                }
            } else if (bookPager.isTouchInSegmentBody(pageRenderer, (int) x, (int) y)) {
                // The login result comes back as request code 100 in onActivityResult, which
                // reloads the chapter.
                IntentUtil.startLoginForResult(this, 100, true);
            } else {
                return false;
            }

        }
        return true;
    }

    /**
     * Re-lays out the current chapter. It is used after login, when the network returns, and for
     * taps on the reload area.
     */
    private void refreshPage() {
        bookPager.reloadCurrentChapter();
    }

    /**
     * Removes bookmarks in the range of the current page with the tag delete_from_read, rescrolls
     * to the page position and updates the icon. The page's start offset is passed as the first
     * position argument.
     */
    private void toggleBookmark() {
        PageRenderer pageRenderer = bookPager.getCurrentSegment();
        if (pageRenderer == null) {
            return;
        }
        int chapterId = pageRenderer.getStartOffset();
        BookRepository.getInstance().uploadBookmarksInRange(currentBookId(), chapterId, pageRenderer.chapterId, pageRenderer.chapterOffset, "delete_from_read");
        bookPager.scrollToPosition(chapterId, pageRenderer.chapterId, pageRenderer.chapterOffset, true);
        refreshBookmarkIcon();
    }

    /**
     * Adds or removes a bookmark for the current page depending on bookPager.isSegmentEnd(). Only
     * the add path also requests adding the book to the shelf with positionCode, and it does so
     * even when createBookmark() returns null.
     */
    private void toggleBookmarkWithId(String positionCode) {
        if (bookPager == null) {
            return;
        }
        BookChapterModel chapter = bookPager.getCurrentChapter();
        PageRenderer pageRenderer = bookPager.getCurrentSegment();
        if (chapter != null && pageRenderer != null) {
            if (bookPager.isSegmentEnd()) {
                // handleBookmarkDelete reacts only to delete_from_list, so the response to this
                // delete_from_read request leaves it untouched.
                BookRepository.getInstance().uploadBookmarksInRange(currentBookId(), chapter.id, pageRenderer.chapterId, pageRenderer.chapterOffset, "delete_from_read");
                bookPager.scrollToPosition(chapter.id, pageRenderer.chapterId, pageRenderer.chapterOffset, true);
                ToastUtil.showCenter("已删除书签", true);
            } else {
                BookmarkModel bookmark = bookPager.createBookmark();
                if (bookmark != null) {
                    bookPager.drawBookmark(bookmark);
                    BookRepository.getInstance().saveBookmark(bookmark.book_id, bookmark.chapter_id, bookmark.offset, bookmark.chapter_name, bookmark.content);
                    ToastUtil.showCenter("已添加书签", true);
                }
                PickupPresenter.getInstance().addToBookshelf(currentBookId(), true, null, getExtSourceId(), getPageCode(), "", "", "", false, positionCode);
            }
            refreshBookmarkIcon();
        }
    }

    /**
     * The icon follows bookPager.isSegmentEnd(): ic_bookmark1 with a transparent filter when true,
     * ic_bookmark tinted gray otherwise.
     */
    private void refreshBookmarkIcon() {
        if (bookPager == null) {
            return;
        }
        if (bookPager.isSegmentEnd()) {
            ui.bookmarkView.setImageResource(R.drawable.ic_bookmark1);
            ui.bookmarkView.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
        } else {
            ui.bookmarkView.setImageResource(R.drawable.ic_bookmark);
            ui.bookmarkView.setColorFilter(ContextCompat.getColor(this, R.color.gray_icon));
        }
    }


    /**
     * Returns 0 until the pager exists. finish and onDestroy use the result for application and
     * map bookkeeping.
     */
    @Override
    protected int currentBookId() {
        if (bookPager != null) {
            return bookPager.getBookId();
        } else {
            return 0;
        }
    }

    @Override
    public void invalidateRect(int bookId, Rect rect) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidateRegion(bookId, rect);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateRegion(bookId, rect);
                }
            });
        }
    }

    /**
     * Builds analytics parameters from the intent's source value and the book's file name. A JSON
     * failure yields an empty object.
     */
    @Override
    protected JSONObject getExtendParams() {
        JSONObject extendParams = null;
        try {
            extendParams = new JSONObject();
            extendParams.put("from", fromSource);
            if (!TextUtils.isEmpty(localBookPath)) {
                File file = new File(localBookPath);

                extendParams.put("book_name", file.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            extendParams = new JSONObject();
        }
        return extendParams;
    }

    /**
     * Updates the chapter seek bar and the bookmark icon together on the main thread.
     */
    @Override
    public void updateProgress(int total, int progress) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshBookmarkIcon();
            updateChapterProgress(total, progress);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBookmarkIcon();
                    updateChapterProgress(total, progress);
                }
            });
        }
    }

    /**
     * Notch fill is used only when the device has a cutout and the reader preference enables it.
     */
    @Override
    public boolean isNotchFillEnabled() {
        return ActivityUtil.hasCutout(this) && PrefsHelper.isCutoutFitOnForReader();
    }

    /**
     * Startup runs in this order: EventBus registration, intent parsing (finishing on failure), an
     * asynchronous theme load, view setup, then a one-shot layout listener. The listener creates
     * the pager only once the read view has a non-zero measured size, which getPageWidth and
     * getPageHeight report. currentTheme may still be null at that point; loadCurrentTheme applies
     * it later through refreshCurrentTheme.
     */
    @Override
    protected void initContent() {
        registerEventBus();
        if (!parseIntent()) {
            finish();
            return;
        }
        if(currentTheme == null){
            loadCurrentTheme();
        }
        ReadTimeUtil.onReaderOpen();
        initView();
        ui.readView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout passes with a zero size are skipped, and the listener stays registered
                // until a real size arrives.
                if (ui.readView.getMeasuredWidth() <= 0 || ui.readView.getMeasuredHeight() <= 0) {
                    return;
                }
                ui.readView.removeOnLayoutChangeListener(this);
                bookPager = new LocalBookPager(localBookPath, LocalTxtReadBookActivity.this,currentTheme);
                bookPager.openBook(initialChapterId, initialChapterOffset, false);
                // Restores lastOpenedSource only when this is the same book that finish last
                // recorded in mWxStatus.
                if (currentBookId() == WKRApplication.getInstance().mWxStatus) {
                    LocalTxtReadBookActivity.this.lastOpenedSource = WKRApplication.getInstance().mUserType;
                }

                // Applies the stored mode now that the pager exists; setPageModeValue dereferences
                // bookPager.
                setPageModeValue(getPageMode());

            }
        });

        startScreenshotWorker();
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery intent
        // at once. applyBatteryIntent uses it before any broadcast arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        batteryIntent = registerReceiver(batteryReceiver, filter);
        applyBatteryIntent();
    }


    private void updateBrightnessSelected() {
        ui.systemBrightnessText.setSelected(nightBrightness);
        ui.systemBrightnessIcon.setSelected(nightBrightness);
    }

    private int fontSize;
    private int minFontSize;
    private int maxFontSize;

    /**
     * Applies immersive mode, the saved brightness and the cutout mode before setContentView. It
     * then binds views through ReadLayoutHolder and wires the toolbar, chapter seek bar, theme
     * options and font list.
     */
    private void initView() {
        hideSystemUi();
        BrightnessUtil.setBrightness(this, ReaderConfig2.getInstance().getBrightness());

        applyCutoutMode();
        setContentView(R.layout.activity_local_txt_read_book);

        FrameLayout activityView = findViewById(R.id.fl_activity_view_root);
        ui = new ReadLayoutHolder(activityView);
        // Nine font-size positions, covering sizes 10 to 26 in steps of 2.
        ui.fontSeekBar.setMax(8);
        ui.bookmarkView.setOnClickListener(this);

        // With a density of 3, bottomLimit is 360px, topLimit is -360px and minTranslate is
        // -720px.
        bottomLimit = DensityUtil.dp2px(this, 120);
        topLimit = -DensityUtil.dp2px(this, 120);
        minTranslate = topLimit - bottomLimit;


        int height = DensityUtil.getStatusBarHeight(this);

        // The toolbar height becomes the status bar height plus 36dp, so its content sits below
        // the status bar in the full-screen layout. A zero status bar height keeps the layout
        // default.
        if (height != 0) {
            int temp = DensityUtil.dp2px(36);
            ViewGroup.LayoutParams layoutParams = ui.toolbar.getLayoutParams();
            layoutParams.height = height + temp;
            ui.toolbar.setLayoutParams(layoutParams);
        }
        setSupportActionBar(ui.toolbar);
        setToolbarTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ui.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ui.bookmarkView.setOnClickListener(this);
        ui.finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initNightModeState();

        ui.chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the hint is updated; seek position p maps to chapter seq id
                // p + 1.
                if (fromUser) {

                    BookChapterModel chapter = BookRepository.getInstance().getChapterBySeqId(currentBookId(), progress + 1);
                    showChapterToast(chapter);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The chapter opens on release, at offset 0. getChapterBySeqId must find a chapter
            // here, because its id is read without a check.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LocalTxtReadBookActivity.this.seekingChapter = true;
                int pos = seekBar.getProgress();
                BookChapterModel books = BookRepository.getInstance().getChapterBySeqId(currentBookId(), pos + 1);
                bookPager.openChapterAt(books.id, 0);
                showChapterToast(books);
                onChapterChanged();

            }


        });
        if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            showEyeProtectMask();
        }
        initThemeOptions();
        ui.finishView.setOnClickListener(this);

        ui.bottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        ui.readView.setHelper(this);
        // Until the settings menu has opened, readingListener is null, so this only writes the
        // value back.
        saveBackgroundIndex(ReaderConfig2.getInstance().getReaderBackground());
        applyMiuiNotch();
        initFontListView();
    }

    /**
     * On API 28 and above, sets layoutInDisplayCutoutMode to 1 through reflection. That is the
     * platform's short-edges mode, which lets content extend into the cutout. Failures are only
     * logged.
     */
    private void applyCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                Class<WindowManager.LayoutParams> attributesClass = WindowManager.LayoutParams.class;
                Field layoutInDisplayCutoutMode = attributesClass.getField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.set(attributes, 1);

                getWindow().setAttributes(attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 小米刘海屏适配
    private void applyMiuiNotch() {
        // Reads a system property; a missing or non-numeric value counts as 0 and leaves the
        // layout unchanged. When the value is 1, the toolbar gets 75dp and extra window flags are
        // added through a reflective call.
        int notch;
        try {
            notch = Integer.parseInt(SystemPropUtil.get("ro.miui.notch"));
        } catch (Exception e) {
            e.printStackTrace();
            notch = 0;
        }
        if (notch == 1) {
            ui.toolbar.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
            try {
                Window.class.getMethod("addExtraFlags", int.class).invoke(getWindow(), 1792);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The chapter seek bar is enabled only when a chapter is loaded. The bottom menu animates in,
     * and the settings, page-mode and font panels are reset to invisible.
     */
    private void showMenuBarsAnimated() {
        if (bookPager != null && bookPager.isChapterLoaded())
            ui.chapterSeekBar.setEnabled(true);
        else ui.chapterSeekBar.setEnabled(false);

        Animation enterAnimationSlow = AnimationUtils.loadAnimation(this,
                R.anim.dialog_enter_400);

        ui.bottomMenu.startAnimation(enterAnimationSlow);
        if (ui.bottomMenu.getVisibility() != View.VISIBLE) {
            ui.bottomMenu.setVisibility(View.VISIBLE);
        }
        if (ui.settingPanel.getVisibility() != View.INVISIBLE) {
            ui.settingPanel.setVisibility(View.INVISIBLE);
        }
        if (ui.pageModePanel.getVisibility() != View.INVISIBLE) {
            ui.pageModePanel.setVisibility(View.INVISIBLE);
        }
        if (ui.fontPanel.getVisibility() != View.INVISIBLE) {
            ui.fontPanel.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Sets menuShown; toggleMenu sets it again after calling this.
     */
    private void showMenusOnLoad() {
        showTopBarAnimated();
        showMenuBarsAnimated();
        menuShown = true;
    }

    /**
     * With the loading optimisation enabled, the view appears only if it is still wanted after the
     * configured delay, and hideLoadingView in between cancels it. Without the optimisation, the
     * view is shown at once.
     */
    private void showLoadingDelayed() {
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            loadingDelayed = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDelayed && ui.loadingView.getVisibility() != View.VISIBLE) {
                        ui.loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }, GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
        } else if (ui.loadingView.getVisibility() != View.VISIBLE) {
            ui.loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the chapter name, ellipsized at 138dp, and its position as a percentage of the highest
     * seq id; seq 25 of 200 gives 12.5%. Each call restarts the 3-second hide timer.
     */
    private void showChapterToast(BookChapterModel chapter) {
        if (chapter == null) {
            return;
        }
        int chapterCount = bookPager.getMaxChapterSeqId();
        String name = chapter.name;
        CharSequence title = TextUtils.ellipsize(name == null ? "" : name, ui.chapterHintText.getPaint(),
                DensityUtil.dp2px(getApplicationContext(), 138), TextUtils.TruncateAt.END);
        StringBuilder builder = new StringBuilder().append(title).append("\n");
        float percent = chapter.seq_id / (chapterCount * 1.0f);
        builder.append(percentFormat.format(percent * 100.0f) + "%");
        ui.chapterHintText.setText(builder.toString());
        ui.chapterHintLayout.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideChapterHintRunnable);
        mainHandler.postDelayed(hideChapterHintRunnable, 3000);
    }

    // 模拟一次点击，用于音量键翻页
    private void simulateTap(int x) {
        // Injects a synthetic down/up pair into the read view at the given x and at the screen
        // height, so the view sees a tap at that edge. Calls within 500 ms of the previous one are
        // dropped.
        long downTime = System.currentTimeMillis();
        if (downTime - lastSimulatedTapTime < 500) {
            return;
        }
        lastSimulatedTapTime = downTime;
        long eventTime = System.currentTimeMillis();
        float y = getResources().getDisplayMetrics().heightPixels;
        float tapX = x;
        MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, tapX, y, 0);
        ui.readView.onTouchEvent(downEvent);
        MotionEvent upEvent = MotionEvent.obtain(downTime, System.currentTimeMillis(), MotionEvent.ACTION_UP, tapX,
                getResources().getDisplayMetrics().heightPixels, 0);
        ui.readView.onTouchEvent(upEvent);
    }

    public void changeFontStyle(View view) {
        showFontPanel();
    }

    /**
     * Handles the bottom menu buttons. Night mode, more settings and the chapter list require a
     * loaded chapter. The night switch updates the config, the reader and the menu labels directly
     * instead of posting an event.
     */
    public void clickHandler(View v) {

        switch (v.getId()) {

            case R.id.night_mode:
            case R.id.layout_night_mode:
                if (!isPageReady()) {
                    return;
                }
                if (ReaderConfig2.getInstance().isNightMode()) {
                    ReaderConfig2.getInstance().setNightMode(false);
                    applyNightMode(false);

                } else {
                    ReaderConfig2.getInstance().setNightMode(true);
                    applyNightMode(true);

                }
                ChangeNightModeEvent event = new ChangeNightModeEvent(ReaderConfig2.getInstance().isNightMode());
                handleChangeNightModeEvent(event);
                break;

            case R.id.more_setting:
                if (!isPageReady()) {
                    return;
                }
                hideChapterHint();
                openSettingsMenu();
                break;
            case R.id.prev_chapter:
                goToPreviousChapter();
                break;
            case R.id.next_chapter:
                goToNextChapter();
                break;
            // Opens the chapter list with the file path and the current book id.
            case R.id.chapter_list:
                if (!isPageReady()) {
                    return;
                }
                Intent intent = new Intent(mContext, LocalBookChapterActivity.class);
                intent.putExtra("open_local_book_resources",localBookPath);
                intent.putExtra("book_id",currentBookId());
                startActivity(intent);
                break;

            // Jumps back to lastChapter at offset 0 when one is recorded.
            case R.id.iv_revoke:
                hideChapterHint();
                if (lastChapter != null && bookPager != null) {
                    bookPager.openChapterAt(lastChapter.id, 0);
                }
                break;
        }

    }

    /**
     * The six background buttons map to indices 1, 2, 3, 4, 0 and 6, so button 5 selects index 0.
     * Each choice is applied here and posted as a ChangeBackgroundEvent so background readers
     * follow. handleChangeBackgroundEvent ignores the event while this reader is in front.
     */
    public void clickHandlerDialog(View v) {
        switch (v.getId()) {
            case R.id.background_1:
                applyBackgroundIndex(1);
                EventBus.getDefault().post(new ChangeBackgroundEvent(1));
                break;
            case R.id.background_2:
                applyBackgroundIndex(2);
                EventBus.getDefault().post(new ChangeBackgroundEvent(2));
                break;
            case R.id.background_3:
                applyBackgroundIndex(3);
                EventBus.getDefault().post(new ChangeBackgroundEvent(3));
                break;
            case R.id.background_4:
                applyBackgroundIndex(4);
                EventBus.getDefault().post(new ChangeBackgroundEvent(4));
                break;
            case R.id.background_5:
                applyBackgroundIndex(0);
                EventBus.getDefault().post(new ChangeBackgroundEvent(0));
                break;
            case R.id.background_6:
                applyBackgroundIndex(6);
                EventBus.getDefault().post(new ChangeBackgroundEvent(6));
                break;
            // Flips the system-brightness toggle by re-applying the current level with the
            // opposite sign. For example, seek position 29 with the toggle off becomes
            // applyBrightness(-50), stored as -0.5, which turns the toggle on.
            case R.id.bright_system:
                int progress = (ui.brightnessSeekBar.getProgress() + 21);
                if (nightBrightness) {
                    applyBrightness(progress);
                } else {
                    applyBrightness(-progress);
                }
                float brightness = ReaderConfig2.getInstance().getBrightness();
                SyncToastManager.getInstance().syncBrightness(brightness);
                break;
        }
    }

    /**
     * 降低亮度
     *
     * @param v
     */
    public void decreaseBrightness(View v) {
        // Steps down by 10 on the 21 to 101 scale and clamps at 21. Position 5 is level 26, which
        // becomes 16, clamps to 21 and sets position 0; the seek listener then applies the
        // brightness.
        int value = ui.brightnessSeekBar.getProgress() + 21;
        if (value > 21) {
            value -= 10;
            if (value < 21) {
                value = 21;
            }
            ui.brightnessSeekBar.setProgress(value - 21);
        }
    }

    /**
     * Lowers the size by 2 while it is above minFontSize. The seek bar follows only when the call
     * comes from the decrease button, not from the long-press repeater.
     */
    public void decreaseFontSize(View v) {

        if (fontSize > minFontSize) {
            int newSize = fontSize - 2;

            setFontSizeValue(newSize);

            int seekbarValue = (fontSize - fontSizeOffset) / 2;
            if (v != null && v.getId() == R.id.iv_decrement_font_size) {
                ui.fontSeekBar.setProgress(seekbarValue);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reloads the current page when the network returns and the page's status is -1. Account type
     * 0 without a network is skipped.
     */
    @Override
    protected void onNetworkConnected() {
        if (UserManager.getAccountType() == 0 && !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        if (bookPager != null && bookPager.getCurrentSegment() != null && bookPager.getCurrentSegment().status == -1) {
            refreshPage();
        }
    }

    /**
     * Records this book id and lastOpenedSource in the application for the next reader, and
     * detaches the presenter callback before finishing.
     */
    @Override
    public void finish() {
        WKRApplication.getInstance().mWxStatus = currentBookId();
        WKRApplication.getInstance().mUserType = lastOpenedSource;

        if (readPresenter != null) {
            readPresenter.setCallback(null);
            readPresenter = null;
        }
        super.finish();
    }

    public void setMenuCallback(Callback menuCallback) {
        this.menuCallback = menuCallback;
    }

    /**
     * Shows the automatic-shelf toast only for this book, with a success code and the book_auto
     * tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoAddBookShelf(AddShelfCodeRespBean respBean) {
        BookShelfModel bookShelf = (BookShelfModel) respBean.getCustomData();
        if (bookShelf != null && bookShelf.book_id == currentBookId()) {
            if (respBean.getCode() == 0 && "book_auto".equals(respBean.getTag())) {
                ToastUtil.show("已为您自动加入书架");
            }
        }
    }

    /**
     * Reacts only to successful deletions tagged delete_from_list, redrawing the page at the
     * deleted bookmark's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookmarkDelete(BookMarkRespBean respBean) {
        if (bookPager == null) {
            return;
        }
        if ("delete_from_list".equals(respBean.getTag())) {
            if (respBean.getCode() == 0) {
                BookMarkBean customData = (BookMarkBean) respBean.getCustomData();
                if (customData == null) {
                    return;
                }
                bookPager.scrollToPosition(customData.getChapter_id(), customData.getOffset(), -1, false);
                refreshBookmarkIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfAdd(AddShelfCodeRespBean respBean) {
        if (!isFinishing() && !isDestroyed() && respBean != null && respBean.getBookId() == currentBookId()) {
            if (respBean.getCode() == 0) {
            }
        } else if (respBean != null && respBean.getCustomData() instanceof BookShelfModel) {
            if (((BookShelfModel) respBean.getCustomData()).book_id == currentBookId()) {
            }
        }
    }

    /**
     * A successful theme response becomes the current theme. It is saved both as this book's theme
     * and as a theme resource, then applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCate1IdThemeResource(BookThemeResourceRespBean bookThemeResourceRespBean) {
        if (isFinishing() || bookPager == null) {
            return;
        }
        if (bookThemeResourceRespBean.getCode() == 0) {
            ThemeClassifyResourceModel themeClassifyResouceModel = bookThemeResourceRespBean.getData();
            if (themeClassifyResouceModel == null) {
                return;
            }

            this.currentTheme = themeClassifyResouceModel;
            ThemeBookClassifyModel newShouCangtheme = new ThemeBookClassifyModel();
            newShouCangtheme.setThemeId(currentTheme.getId());
            ThemeResourceManager.getInstance().saveBookTheme(newShouCangtheme);
            ThemeResourceManager.getInstance().saveTheme(currentTheme);
            refreshCurrentTheme();

        }
    }

    /**
     * Only readers that are not in the foreground follow the event, so the reader that posted it
     * does not apply the change twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeBackgroundEvent(ChangeBackgroundEvent event) {
        if (!isForeground) {
            applyBackgroundIndex(event.getBackground());
        }
    }

    /**
     * The subscription is sticky, so an event posted before registration still arrives. It is
     * removed on receipt so it fires once. In the foreground it shows a 4-second toast; otherwise
     * SyncToastManager keeps it, and onResume replays the pending one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleSyncSettingToastInfoEvent(SyncSettingConfToastEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (StringUtils.isEmpty(event.getInfo())) {
            return;
        }
        if (!event.isShowTips()) {
            return;
        }
        if (isForeground) {
            ToastUtil.showLong(event.getInfo(), 4000, false);
        } else {
            SyncToastManager.getInstance().showSyncToast(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOnBecomeBackEvent(OnBecomeBackEvent event) {
    }

    /**
     * Redraws the night labels and background. clickHandler also calls it directly after switching
     * modes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeNightModeEvent(ChangeNightModeEvent event) {
        updateNightModeUi();
    }

    /**
     * Page-turn gate for the read view. A page with status 4 and a positive scroll offset blocks
     * turning; otherwise the pager decides.
     */
    @Override
    public boolean hasNext() {
        if (bookPager != null) {
            ChapterLayout layout = bookPager.getCurrentChapterLayout();
            PageRenderer pageRenderer = bookPager.getCurrentSegment();
            if (layout != null && pageRenderer != null && pageRenderer.status == 4 && pageRenderer.getScrollOffset() > 0) {
                return  false;
            }
            return bookPager.canGoNext();
        } else {
            return false;
        }
    }

    @Override
    public boolean hasPrevious() {
        if (bookPager != null) {
            ChapterLayout layout = bookPager.getCurrentChapterLayout();
            PageRenderer pageRenderer = bookPager.getCurrentSegment();
            if (layout != null && pageRenderer != null && pageRenderer.status == 4 && pageRenderer.getScrollOffset() > 0) {
                return  false;
            }
            // When the pager cannot go back while a layout and page exist, the check itself shows
            // the first-page toast.
            boolean hasPreviousPage = bookPager.canGoPrevious();
            if (!hasPreviousPage && bookPager.getCurrentChapterLayout() != null && bookPager.getCurrentSegment() != null) {
                ToastUtil.show(this, getString(R.string.first_page_tips));
            }
            return hasPreviousPage;
        } else {
            return false;
        }
    }


    /**
     * 增加亮度
     *
     * @param v
     */
    public void increaseBrightness(View v) {
        // Steps up by 10 and clamps at 101. Position 75 is level 96, which becomes 106, clamps to
        // 101 and sets position 80.
        int value = ui.brightnessSeekBar.getProgress() + 21;
        if (value < 101) {
            value += 10;
            if (value > 101) {
                value = 101;
            }

            ui.brightnessSeekBar.setProgress(value - 21);
        }
    }

    /**
     * Raises the size by 2 while it is below maxFontSize; only the increase button moves the seek
     * bar.
     */
    public void increaseFontSize(View v) {

        if (fontSize < maxFontSize) {
            int newSize = fontSize + 2;
            setFontSizeValue(newSize);

            int seekbarValue = (fontSize - fontSizeOffset) / 2;
            if (v != null && v.getId() == R.id.iv_increment_font_size) {
                ui.fontSeekBar.setProgress(seekbarValue);
            }
        }
    }

    public void setReadingListener(ReadingActionListener readingListener) {
        this.readingListener = readingListener;
    }

    /**
     * Installs the settings listener once; later calls keep the existing one.
     */
    private void initReadingListener() {
        if (readingListener != null) {
            return;
        }
        setReadingListener(new ReadingActionListener() {
            @Override
            public void onOpenMoreSetting() {
                Intent intent = new Intent(LocalTxtReadBookActivity.this, ReadSettingActivity.class);
                startActivityForResult(intent, 203);
            }

            @Override
            public void onFontSizeChanged(int fontSize) {
                // The pager receives the size after conversion through DensityUtil.sp.
                bookPager.changeFontSize(DensityUtil.sp(fontSize));
            }

            @Override
            public void onDayMode() {
                applyNightMode(false);
                ui.nightModeText.setText(R.string.read_setting_night);
                ui.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_night);
            }

            @Override
            public void onBrightnessChanged(Boolean night, float brightness) {
                BrightnessUtil.setBrightness(LocalTxtReadBookActivity.this, brightness);
            }

            @Override
            public void onProtectModeChanged(boolean enabled) {
                if (enabled) {
                    showEyeProtectMask();
                } else {
                    hideEyeProtectMask();
                }
            }

            @Override
            public void onBackgroundChanged(int background) {
                // In theme mode the theme is reloaded; otherwise the pager redraws its background
                // from the config.
                if (PrefsHelper.getThemeMode() != 0) {
                    loadCurrentTheme();
                } else {
                    bookPager.refreshBackground(true);
                }
            }

            // Opens the page-mode panel and sets its back action to return to the settings panel.
            @Override
            public void onPageModeClick() {
                setMenuCallback(new Callback() {
                    @Override
                    public void onBack() {
                        hideProgressBar();
                        openSettingsMenu();
                    }
                });
                initPageModeViews();
                showFontPanelIfNeeded();
            }
        });
    }

    /**
     * Installs the listener before showing the panel, so the settings controls have a target for
     * their changes.
     */
    private void openSettingsMenu() {
        initReadingListener();
        showLoadingHint();
    }

    @Override
    public void invalidateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ui.readView.invalidate();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ui.readView.invalidate();
                }
            });
        }
    }

    @Override
    public boolean interceptTouch() {
        return false;
    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.transparent;
    }

    @Override
    public String getPageCode() {
        return "wkr159";
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /** The reader draws its own night palette, so the window takes no night mask. */
    @Override
    protected boolean isNightMaskEnabled() {
        return false;
    }

    /**
     * Request 100 is the login started from a tap and reloads the chapter. Request 203 is
     * ReadSettingActivity. On RESULT_OK, each extra key present triggers its own update: the
     * protect mask, the page mode (defaulting to 3), single-hand mode and the night labels. The
     * whole intent then goes to bookPager.applySettings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing() || bookPager == null) {
            return;
        }
        if (requestCode == 100) {
            refreshPage();
        } else if (requestCode == 203) {
            if(resultCode == Activity.RESULT_OK) {
                if (data.hasExtra(String.valueOf(7)) || data.hasExtra(String.valueOf(11)) || data.hasExtra(String.valueOf(10))) {
                    if (ReaderConfig2.getInstance().isProtectEyeMode()) {
                        showEyeProtectMask();
                    } else {
                        hideEyeProtectMask();
                    }
                }
                if (data.hasExtra(String.valueOf(4))) {
                    setPageModeValue(data.getIntExtra(String.valueOf(4), 3));
                }
                if (data.hasExtra(String.valueOf(5))) {
                    boolean singleHand = data.getBooleanExtra(String.valueOf(5), false);
                    ui.readView.setSingleHandMode(singleHand);
                }

                if (data.hasExtra(String.valueOf(8))) {
                    initNightModeState();
                }

                bookPager.applySettings(data);
            }
        }
    }

    public void onAutoReadClick(View view) {
        ToastUtil.showCenter(getString(R.string.not_open), true);

    }


    /**
     * The finish icon goes through onBackPressed, and the bookmark icon toggles with its position
     * code. Chips 1 to 3 apply the theme id held in their tag, and chip 4 opens the theme list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                onBackPressed();
                break;
            case R.id.iv_bookmark:
                toggleBookmarkWithId("wkr2509014");
                break;
            case R.id.book_theme_1:
            case R.id.book_theme_2:
            case R.id.book_theme_3:
                applyThemeById((Integer) v.getTag());
                break;

            case R.id.book_theme_4:
                Intent intent = new Intent(this, ThemeListActivity.class);
                intent.putExtra("book_id", currentBookId());
                if (currentTheme != null) {
                    intent.putExtra("current_theme_id", currentTheme.getId());
                    intent.putExtra("theme_type", currentTheme.getType());
                }
                // Passes a preview of the current chapter's first page: at most its first four
                // lines, skipping titles and empty lines, joined without separators.
                if(bookPager != null&& bookPager.getCurrentChapterLayout() != null){

                    List<PageRenderer> renderers = bookPager.getCurrentChapterLayout().getPages();
                    if(renderers!=null&&!renderers.isEmpty()){

                        List<TextLine> lines = renderers.get(0).lines;
                        if(lines!=null&&!lines.isEmpty()){
                            StringBuilder builder = new StringBuilder();
                            int lineSize = lines.size()<4?lines.size():4;
                            for (int i = 0; i < lineSize; i++) {
                                TextLine line = lines.get(i);
                                if(line!=null&&!line.isTitle&&!StringUtils.isEmpty(line.text)){

                                    builder.append(line.text);
                                }
                            }
                            intent.putExtra("book_current_chapter_first_page_content", builder.toString());
                        }
                    }
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads the page mode and sets the font offset before super.onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageModeSetting = ReaderConfig2.getInstance().getPageMode();
        fontSizeOffset = 10;
        super.onCreate(savedInstanceState);
    }

    /**
     * Releases, in order, the font listener, the sync toast, pending main-thread posts, the
     * screenshot thread, pager resources, the battery receiver and window listeners. The static
     * map entry and the per-book flag are cleared after super.onDestroy, using the book id.
     */
    @Override
    protected void onDestroy() {
        FontDownloadManager.getInstance().removeListener(fontLoadCallback);

        SyncToastManager.getInstance().onReaderClosed(0, getReportKey());

        mainHandler.removeCallbacksAndMessages(null);
        if (workerThread != null) {
            workerThread.quit();
        }
        if (bookPager != null) {
            bookPager.releaseResources();
        }

        ReceiverUtil.unregisterReceiver(this, batteryReceiver);
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(activityLifecycleCallback);

        menuToggleable = true;
        super.onDestroy();

        if (activityMap != null) {
            Activity resetActivity = activityMap.get(currentBookId());
            if (resetActivity != null && resetActivity == this) {
                activityMap.remove(currentBookId());
            }
        }

        if (PrefsHelper.isBookFlagSet("" + currentBookId())) {
            PrefsHelper.setBookFlag("" + currentBookId(), false);
        }

    }

    /**
     * Re-enters immersive mode after a layout pass when the read view is ready and attached and
     * the menu is closed. It skips the one pass that hideSystemUi flagged.
     */
    @Override
    public void onGlobalLayout() {

        if (ui.readView == null || ui.readView.getAnimationCanvas() == null || ui.readView.getShownCanvas() == null || !ViewCompat.isAttachedToWindow(ui.readView)) {
            return;
        }
        if (menuShown) {
            return;
        }
        if (skipNextLayout) {
            skipNextLayout = false;
            return;
        }
        hideSystemUi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // With volume-key flipping on, volume down taps the right edge and volume up taps the left
        // edge. The key is consumed, so the volume does not change.
        if (ReaderConfig2.getInstance().isVolumeKeyFlip() && ui != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                simulateTap(getResources().getDisplayMetrics().widthPixels);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                simulateTap(0);
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);

    }


    /**
     * A long press applies one step immediately and schedules the repeater 800 ms later; onTouch
     * cancels it when the finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_decrement_font_size:
                decreaseFontSize(v);
                ui.fontSizeText.postDelayed(decreaseRepeater, 800);
                return true;
            case R.id.iv_increment_font_size:
                increaseFontSize(v);
                ui.fontSizeText.postDelayed(increaseRepeater, 800);
                return true;
        }
        return false;
    }

    /**
     * Before pausing, marks this book as last read when the page is past offset 0 and its status
     * is neither 0 nor -1. It then posts a ReadProgressChangedEvent for the shelf.
     */
    @Override
    protected void onPause() {
        if (bookPager != null) {
            PageRenderer pageRenderer = bookPager.getCurrentSegment();
            if (pageRenderer != null && pageRenderer.getStartOffset() > 0 &&
                    pageRenderer.status != 0 && pageRenderer.status != -1
            ) {
                ReaderConfig2.getInstance().setLastReadInfo(String.valueOf(currentBookId()));
            }
        }
        isForeground = false;
        // 发送进度更新通知。
        if (bookPager != null) {
            BookReadStatusModel readStatus = bookPager.getReadStatus();
            if (readStatus != null && bookPager.getCurrentChapterLayout() != null && bookPager.getMaxChapterSeqId() > 0) {
                ReadProgressChangedEvent event = new ReadProgressChangedEvent("ReadBookActivity", "BookShelfFragment");
                BookReadStatusModel progress = bookPager.getReadStatus();
                // Without stored progress, progress is taken from the chapter position: seq 30 of
                // 120 gives 30 × 100 / 120 = 25.0.
                if (progress.getProgress() <= 0) {
                    progress.setProgress(bookPager.getCurrentChapterLayout().getSeqId() * 100.0f / bookPager.getMaxChapterSeqId());
                }
                progress.last_chapter_seq_id = bookPager.getCurrentChapterLayout().getSeqId();
                progress.max_chapter_seq_id = bookPager.getMaxChapterSeqId();
                PageRenderer pageRenderer = bookPager.getCurrentSegment();

                if (pageRenderer != null) {
                    progress.last_chapter_inner_index = pageRenderer.curPage;
                    progress.last_chapter_page_count = pageRenderer.totalPages;
                }
                event.setData(progress);
                event.setBookid(currentBookId());
                EventBus.getDefault().post(event);
            }
        }

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Works only once the settings listener exists. It flips the view's selected state and the
     * stored eye-protect mode together.
     */
    public void onProtectModeClick(View view) {
        if (readingListener != null && view != null) {
            if (view.isSelected()) {
                view.setSelected(false);
                ReaderConfig2.getInstance().setProtectEyeMode(false);
                readingListener.onProtectModeChanged(false);
            } else {
                view.setSelected(true);
                ReaderConfig2.getInstance().setProtectEyeMode(true);
                readingListener.onProtectModeChanged(true);
            }
        }
    }

    public void onProtectPageModeClick(View view) {
        if (readingListener != null) {
            readingListener.onPageModeClick();
        }
    }

    /**
     * Keeps the screen on when the config asks for it, otherwise clears that flag. It re-enters
     * immersive mode unless the menu is open, and replays any sync toast that arrived while the
     * reader was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ReaderConfig2.getInstance().isScreenNoLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        if (!menuShown) {
            hideSystemUi();
        }
        SyncSettingConfToastEvent event = SyncToastManager.getInstance().getPendingToastEvent();
        if (event != null) {
            handleSyncSettingToastInfoEvent(event);
        }
    }

    /**
     * The first scroll event of a gesture picks the mode once. Starting on the bookmark point
     * makes a horizontal bookmark drag. Otherwise, an upward scroll within 15 degrees of vertical
     * starts the drag-to-close, provided isScUpClose is on and the view can pull down. For
     * example, distanceY 40 and distanceX 10 pass, because tan 15° × 40 ≈ 10.7 > 10.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!menuToggleable) {
            return true;
        }
        if (!scrollHandled) {
            if (bookPager != null) {
                if (bookPager.isPointInSegment(e1.getX(), e1.getY())) {
                    horizontalDrag = true;
                } else if (ReaderConfig2.getInstance().isScUpClose() && distanceY > 0 && Math.tan(Math.toRadians(15)) * Math.abs(distanceY) > Math.abs(distanceX) && ui.readView.canPullDown()) {
                    verticalDrag = true;
                    // e1 is the down event, so this sets the baseline from which handleDrag
                    // measures later moves.
                    handleDrag(e1);
                }
                scrollHandled = true;
            }
        }

        // While the menu is open no drag moves are applied, although the drag mode has already
        // been chosen.
        if (menuShown) {
            return true;
        }
        if (scrollHandled && verticalDrag) {
            handleDrag(e2);
        }

        return verticalDrag || horizontalDrag;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Stops both repeaters when the finger lifts or the gesture is cancelled. It returns false so
     * click and long-click handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ui.fontSizeText.removeCallbacks(decreaseRepeater);
            ui.fontSizeText.removeCallbacks(increaseRepeater);
        }
        return false;
    }

    /**
     * Opens the full settings screen through the listener and toggles the menu.
     */
    public void openMoreSetting(View v) {
        if (readingListener != null) {
            readingListener.onOpenMoreSetting();
            toggleMenu();
        }
    }

    /**
     * Taps in the menu area toggle the menu only after the pager has enabled interaction.
     */
    @Override
    public void onMenuAreaClick(float x, float y) {
        if (interactive) {
            toggleMenu();
        }
    }

    @Override
    public Canvas getShownCanvas() {
        return ui.readView.getShownCanvas();
    }

    @Override
    public Canvas getAnimationCanvas() {
        return ui.readView.getAnimationCanvas();
    }

    /**
     * Prepares the brightness and font controls and swaps the bottom menu for the settings panel.
     */
    public void showLoadingHint() {
        initBrightnessAndFontSeek();
        initSettingsBasic();

        ui.bottomMenu.setVisibility(View.INVISIBLE);
        ui.settingPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showLoadingDelayed();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDelayed();
                }
            });
        }
    }

    /**
     * A load failure is reported when the current page's status is 13.
     */
    @Override
    public boolean isLoadFailed() {
        if (bookPager != null) {
            ChapterLayout layout = bookPager.getCurrentChapterLayout();
            PageRenderer pageRenderer = bookPager.getCurrentSegment();
            if (layout != null && pageRenderer != null && pageRenderer.status == 13) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPreviousPageDrawn(Canvas bg, Canvas canvas, int type) {
        if (bookPager != null) {
            bookPager.goToPreviousPage();
        }
    }

    /**
     * Swaps the settings panel for the page-mode panel.
     */
    public void showFontPanelIfNeeded() {
        ui.settingPanel.setVisibility(View.INVISIBLE);
        ui.pageModePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the window's FULLSCREEN flag as the menu state. When the flag is set, it is cleared and
     * the menus are shown; otherwise it is set and the menus and chapter hint are hidden. The
     * method refuses while a controls animator runs, while the read view blocks touches, or when
     * toggling is disabled.
     */
    public synchronized void toggleMenu() {
        if (this.controlsShowAnimator != null && this.controlsShowAnimator.isRunning()) {
            return;
        }
        if (this.controlsHideAnimator != null && this.controlsHideAnimator.isRunning()) {
            return;
        }

        if (ui.readView != null && ui.readView.isTouchBlocked()) {
            return;
        }
        if (!menuToggleable) {
            return;
        }
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if ((uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
            showMenusOnLoad();
            menuShown = true;
        } else {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN);
            hideAllMenus();
            hideChapterHint();
            menuShown = false;
        }
    }

    /**
     * Clears only the FULLSCREEN flag, so the status bar shows while the other immersive flags
     * stay set.
     */
    public void showSystemBarsFlags() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if ((uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void onChapterChanged() {

    }

    /**
     * After a user-driven turn, the read view's touch state is reset, the pager is notified and
     * menu toggling is re-enabled. After other turns, only the bookmark icon is refreshed.
     */
    @Override
    public void onPageTurnEnd(boolean userAction, AnimationProvider.Direction mFlippingDirection) {
        if (userAction && bookPager != null) {
            ui.readView.resetTouch();
            bookPager.onPageTurned();

            if (!menuToggleable) {
                menuToggleable = true;
            }
        }

        if (!userAction && bookPager != null) {
            refreshBookmarkIcon();
        }
    }

    @Override
    public void onTouchDown(MotionEvent event) {

    }

    @Override
    public boolean isTouchIntercepted(float x, float y) {

        return false;
    }

    @Override
    public void onTurnDirectionChanged(AnimationProvider.Direction direction, boolean animationDone) {

    }

    public void hideProgressBar() {
        ui.pageModePanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean hasNextExtraPage(Canvas bg, Canvas canvas) {
        return false;
    }

    @Override
    public boolean hasPreviousExtraPage(Canvas bg, Canvas canvas) {
        return false;
    }
    /**
     * Converts a level on the 21 to 101 scale to brightness level/100, so 50 becomes 0.5. Values
     * below 1, such as those from bright_system's negative path, turn the system-brightness toggle
     * on. The value is stored in ReaderConfig2 and applied through the listener when one is set.
     */
    public void applyBrightness(int progress) {

        float brightness = progress / 100.0f;

        if (progress < 1) {
            nightBrightness = true;
        } else {
            nightBrightness = false;

        }
        ui.systemBrightnessText.setSelected(nightBrightness);

        ui.systemBrightnessIcon.setSelected(nightBrightness);

        ReaderConfig2.getInstance().setBrightness(brightness);
        if (readingListener != null) {
            readingListener.onBrightnessChanged(nightBrightness, brightness);
        }
    }

    /**
     * Turns the step buttons on or off from the progress value passed in. At 0 or below only
     * increase is enabled, at the seek bar's max or above only decrease, and in between both.
     */
    public void updateBrightnessButtons(int progress) {
        if (progress <= 0) {
            ui.brightnessDecrease.setEnabled(false);
            ui.brightnessIncrease.setEnabled(true);
        } else if (progress >= ui.brightnessSeekBar.getMax()) {
            ui.brightnessDecrease.setEnabled(true);
            ui.brightnessIncrease.setEnabled(false);
        } else {
            ui.brightnessDecrease.setEnabled(true);
            ui.brightnessIncrease.setEnabled(true);
        }
    }

    /**
     * At either end of the font seek range, the matching button is marked selected and its tint
     * cleared, while the other is reset to white. In between, both are reset. State is only
     * changed when it differs.
     */
    public void updateFontButtons(int progress) {
        if (progress == 0) {
            if (!ui.fontDecrease.isSelected()) {
                ui.fontDecrease.setSelected(true);
                ui.fontDecrease.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
            }
            if (ui.fontIncrease.isSelected()) {
                ui.fontIncrease.setSelected(false);
                ui.fontIncrease.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
        } else if (progress == ui.fontSeekBar.getMax()) {
            if (ui.fontDecrease.isSelected()) {
                ui.fontDecrease.setSelected(false);
                ui.fontDecrease.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
            if (!ui.fontIncrease.isSelected()) {
                ui.fontIncrease.setSelected(true);
                ui.fontIncrease.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
            }
        } else {
            if (ui.fontDecrease.isSelected()) {
                ui.fontDecrease.setSelected(false);
                ui.fontDecrease.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
            if (ui.fontIncrease.isSelected()) {
                ui.fontIncrease.setSelected(false);
                ui.fontIncrease.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
        }
    }

    /**
     * Moves the drag layout and the read view by the finger's raw Y delta since the last accepted
     * event. Moves smaller than the touch slop are ignored, except on ACTION_UP. The drag layout
     * is clamped to [topLimit, bottomLimit] and the read view to [minTranslate, 0].
     */
    private void handleDrag(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchEvent = e;
            return;
        }
        float delta = e.getRawY() - lastTouchEvent.getRawY();

        if (e.getAction() != MotionEvent.ACTION_UP && Math.abs(delta) < ViewConfiguration.getTouchSlop()) {
            return;
        }

        // The event is copied because the framework may recycle the one passed in.
        lastTouchEvent = MotionEvent.obtain(e);

        // For example, resting at bottomLimit (120dp) and moving up 130dp gives -10dp, which is
        // within the limits and at or below 0.
        float flTransY = ui.dragLayout.getTranslationY() + delta;

        if (flTransY < topLimit) {
            flTransY = topLimit;
        } else if (flTransY > bottomLimit) {
            flTransY = bottomLimit;
        }

        ui.dragLayout.setTranslationY(flTransY);

        float contentTransY = ui.readView.getTranslationY() + delta;
        if (contentTransY > 0) {
            contentTransY = 0;
        } else if (contentTransY < minTranslate) {
            contentTransY = minTranslate;
        }


        ui.readView.setTranslationY(contentTransY);

        // Crossing 0 scales the indicator in (at or below 0) or out (above 0) over 200 ms. The
        // scale checks stop the animation from restarting on every move.
        if (flTransY <= 0 && (themeAnimator == null || !themeAnimator.isRunning()) && ui.dragIndicator.getScaleX() == 0.0f) {
            themeAnimator = new AnimatorSet();
            ObjectAnimator themeScaleX = ObjectAnimator.ofFloat(ui.dragIndicator,
                    View.SCALE_X, 0.0f, 1.0f);


            ObjectAnimator themeScaleY = ObjectAnimator.ofFloat(ui.dragIndicator,
                    View.SCALE_Y, 0.0f, 1.0f);
            themeAnimator.playTogether(themeScaleX, themeScaleY);
            themeAnimator.setDuration(200);
            themeAnimator.start();

        } else if (flTransY > 0 && (themeAnimator == null || !themeAnimator.isRunning()) && ui.dragIndicator.getScaleX() == 1.0f) {
            themeAnimator = new AnimatorSet();
            ObjectAnimator themeScaleX = ObjectAnimator.ofFloat(ui.dragIndicator,
                    View.SCALE_X, 1.0f ,0.0f);


            ObjectAnimator themeScaleY = ObjectAnimator.ofFloat(ui.dragIndicator,
                    View.SCALE_Y, 1.0f ,0.0f);
            themeAnimator.playTogether(themeScaleX, themeScaleY);
            themeAnimator.setDuration(200);
            themeAnimator.start();
        }
    }


    /**
     * Ends a drag. A bookmark drag toggles the bookmark. A close drag finishes the activity when
     * the drag layout is at or below 0, so -10dp finishes while 40dp animates back. scrollHandled
     * is reset for the next gesture, and a touch that did not start from the left closes an open
     * menu.
     */
    @Override
    public boolean onTouchEnd(MotionEvent event, boolean fromLeft) {
        if (horizontalDrag) {
            horizontalDrag = false;
            toggleBookmark();
        } else if (verticalDrag) {
            verticalDrag = false;
            if (ui.dragLayout.getTranslationY() <= 0) {
                finish();
            } else {
                restoreSlideMenu();
            }
        }
        scrollHandled = false;

        if (!fromLeft && menuShown) {
            toggleMenu();
        }
        return false;
    }

    /**
     * Animates the read view back to 0 and the drag layout back to bottomLimit over 300 ms.
     */
    private void restoreSlideMenu() {
        AnimatorSet animatorSet =      new AnimatorSet();

        ObjectAnimator dTranslateY = ObjectAnimator.ofFloat(ui.readView,
                View.TRANSLATION_Y, ui.readView.getTranslationY(),0);

        ObjectAnimator dlTranslateY = ObjectAnimator.ofFloat(ui.dragLayout,
                View.TRANSLATION_Y, ui.dragLayout.getTranslationY(), bottomLimit);

        animatorSet.playTogether(dTranslateY, dlTranslateY);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Shows the font panel together with the top bar and the status bar. Its back button returns
     * to the settings panel.
     */
    private void showFontPanel() {
        ui.fontPanelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReadMenu();
            }
        });
        showTopBarAnimated();
        menuShown = true;
        showSystemBarsFlags();
        ui.settingPanel.setVisibility(View.INVISIBLE);
        ui.fontPanel.setVisibility(View.VISIBLE);
    }

    private void showReadMenu(){
        ui.settingPanel.setVisibility(View.VISIBLE);
        ui.fontPanel.setVisibility(View.INVISIBLE);
    }
    /**
     * Returns early when the toolbar is already visible, so a shown bar does not replay its enter
     * animation.
     */
    private void showTopBarAnimated() {
        if (ui.toolbar.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation enterAnimationSlow = AnimationUtils.loadAnimation(this, R.anim.dialog_top_enter);

        enterAnimationSlow.setAnimationListener(menuAnimationListener);

        ui.toolbar.startAnimation(enterAnimationSlow);

        if (ui.toolbar.getVisibility() != View.VISIBLE) {
            ui.toolbar.setVisibility(View.VISIBLE);
        }
        refreshLayoutState();
    }

    public void refreshLayoutState() {
        if (bookPager == null) {
            return;
        }
        if (bookPager.getCurrentChapterLayout() == null) {

        }
    }

    /**
     * Re-saves the background and sets the night button's label and icon to the mode it would
     * switch to.
     */
    private void initNightModeState() {
        saveBackgroundIndex(ReaderConfig2.getInstance().getReaderBackground());
        if (ReaderConfig2.getInstance().isNightMode()) {
            ui.nightModeText.setText(getString(R.string.read_setting_day));
            ui.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_day);
        } else {
            ui.nightModeText.setText(getString(R.string.read_setting_night));
            ui.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_night);
        }
    }

    /**
     * Persists the index and lets the settings listener update the theme or background.
     */
    public void saveBackgroundIndex(int index) {
        ReaderConfig2.getInstance().setReaderBackground(index);
        if (readingListener != null) {
            readingListener.onBackgroundChanged(index);
        }
    }

    /**
     * Each accepted index first leaves night mode if it is on, then persists the index and marks
     * its thumbnail. Other indices, such as 5, do nothing. readingListener must be set when night
     * mode is on, because onDayMode is called on it without a check.
     */
    private void applyBackgroundIndex(int backgroundIndex) {

        switch (backgroundIndex) {
            case 0:
                if (ReaderConfig2.getInstance().isNightMode()) {
                    ReaderConfig2.getInstance().setNightMode(false);
                    readingListener.onDayMode();
                }
                saveBackgroundIndex(0);
                updatePageModeIcons(0);
                break;
            case 1:
                if (ReaderConfig2.getInstance().isNightMode()) {
                    ReaderConfig2.getInstance().setNightMode(false);
                    readingListener.onDayMode();
                }
                saveBackgroundIndex(1);
                updatePageModeIcons(1);
                break;
            case 2:
                if (ReaderConfig2.getInstance().isNightMode()) {
                    ReaderConfig2.getInstance().setNightMode(false);
                    readingListener.onDayMode();
                }
                saveBackgroundIndex(2);
                updatePageModeIcons(2);
                break;
            case 3:
                if (ReaderConfig2.getInstance().isNightMode()) {
                    ReaderConfig2.getInstance().setNightMode(false);
                    readingListener.onDayMode();
                }
                saveBackgroundIndex(3);
                updatePageModeIcons(3);
                break;
            case 4:
                if (ReaderConfig2.getInstance().isNightMode()) {
                    ReaderConfig2.getInstance().setNightMode(false);
                    readingListener.onDayMode();
                }
                saveBackgroundIndex(4);
                updatePageModeIcons(4);
                break;
            case 6:
                if (ReaderConfig2.getInstance().isNightMode()) {
                    ReaderConfig2.getInstance().setNightMode(false);
                    readingListener.onDayMode();
                }
                saveBackgroundIndex(6);
                updatePageModeIcons(6);
                break;
        }
    }

    /**
     * Binds the six rows to pageModeValues positions and shows the check icon only on the row
     * whose value equals the stored mode. If none matches, pageModeIndex keeps its previous value.
     * The up_down_cover row is shown only when its config switch is on.
     */
    public void initPageModeViews() {
        pageModeLayouts = new RelativeLayout[pageModeValues.length];
        pageModeLayouts[0] = findViewById(R.id.ly_none);
        pageModeLayouts[1] = findViewById(R.id.ly_simulation);
        pageModeLayouts[2] = findViewById(R.id.ly_cover1);
        pageModeLayouts[3] = findViewById(R.id.ly_slide);
        pageModeLayouts[4] = findViewById(R.id.ly_up_down_cover);
        pageModeLayouts[5] = findViewById(R.id.ly_up_down_slide);
        pageModeIcons = new ImageView[pageModeValues.length];
        pageModeIcons[0] = findViewById(R.id.iv_none);
        pageModeIcons[1] = findViewById(R.id.iv_simulation);
        pageModeIcons[2] = findViewById(R.id.iv_cover1);
        pageModeIcons[3] = findViewById(R.id.iv_slide);
        pageModeIcons[4] = findViewById(R.id.iv_up_down_cover);
        pageModeIcons[5] = findViewById(R.id.iv_up_down_slide);

        pageModeLayouts[4].setVisibility(ReaderConfig2.getInstance().getReadBookUpDownCoverModeSwitch() ? View.VISIBLE : View.GONE);

        backIcon = findViewById(R.id.iv_back);
        int pageMode = getPageMode();

        for (int i = 0; i < pageModeValues.length; i++) {
            if (pageMode == pageModeValues[i]) {
                pageModeIndex = i;
                break;
            }
        }

        for (int i = 0; i < pageModeValues.length; i++) {
            if (pageModeIndex == i) {
                pageModeIcons[i].setVisibility(View.VISIBLE);
            } else {
                pageModeIcons[i].setVisibility(View.INVISIBLE);
            }
        }

        for (int i = 0; i < pageModeValues.length; i++) {
            final int position = i;
            pageModeLayouts[position].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on the current row does nothing. Otherwise the icons swap and the
                    // new value is applied.
                    if (pageModeIndex == position) {
                        return;
                    }

                    pageModeIcons[position].setVisibility(View.VISIBLE);
                    pageModeIcons[pageModeIndex].setVisibility(View.INVISIBLE);
                    pageModeIndex = position;
                    setPageModeValue(pageModeValues[position]);
                }
            });
        }
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (menuCallback != null) {
                    menuCallback.onBack();
                } else {
                    hideProgressBar();
                }
            }
        });
    }

    private int getPageMode() {
        return pageModeSetting;
    }

    /**
     * Shows the _selected image on the thumbnail for the given background index and the normal
     * image on the others. Index 0 marks thumbnail 5 and index 6 marks thumbnail 6.
     */
    private void updatePageModeIcons(int readerBkg) {
        switch (readerBkg) {
            case 0:
                ui.backgroundImage1.setImageResource(R.drawable.read_menu_bg1);
                ui.backgroundImage2.setImageResource(R.drawable.read_menu_bg2);
                ui.backgroundImage3.setImageResource(R.drawable.read_menu_bg3);
                ui.backgroundImage4.setImageResource(R.drawable.read_menu_bg4);
                ui.backgroundImage5.setImageResource(R.drawable.read_menu_bg5_selected);
                ui.backgroundImage6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 1:
                ui.backgroundImage1.setImageResource(R.drawable.read_menu_bg1_selected);
                ui.backgroundImage2.setImageResource(R.drawable.read_menu_bg2);
                ui.backgroundImage3.setImageResource(R.drawable.read_menu_bg3);
                ui.backgroundImage4.setImageResource(R.drawable.read_menu_bg4);
                ui.backgroundImage5.setImageResource(R.drawable.read_menu_bg5);
                ui.backgroundImage6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 2:
                ui.backgroundImage1.setImageResource(R.drawable.read_menu_bg1);
                ui.backgroundImage2.setImageResource(R.drawable.read_menu_bg2_selected);
                ui.backgroundImage3.setImageResource(R.drawable.read_menu_bg3);
                ui.backgroundImage4.setImageResource(R.drawable.read_menu_bg4);
                ui.backgroundImage5.setImageResource(R.drawable.read_menu_bg5);
                ui.backgroundImage6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 3:
                ui.backgroundImage1.setImageResource(R.drawable.read_menu_bg1);
                ui.backgroundImage2.setImageResource(R.drawable.read_menu_bg2);
                ui.backgroundImage3.setImageResource(R.drawable.read_menu_bg3_selected);
                ui.backgroundImage4.setImageResource(R.drawable.read_menu_bg4);
                ui.backgroundImage5.setImageResource(R.drawable.read_menu_bg5);
                ui.backgroundImage6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 4:
                ui.backgroundImage1.setImageResource(R.drawable.read_menu_bg1);
                ui.backgroundImage2.setImageResource(R.drawable.read_menu_bg2);
                ui.backgroundImage3.setImageResource(R.drawable.read_menu_bg3);
                ui.backgroundImage4.setImageResource(R.drawable.read_menu_bg4_selected);
                ui.backgroundImage5.setImageResource(R.drawable.read_menu_bg5);
                ui.backgroundImage6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 6:
                ui.backgroundImage1.setImageResource(R.drawable.read_menu_bg1);
                ui.backgroundImage2.setImageResource(R.drawable.read_menu_bg2);
                ui.backgroundImage3.setImageResource(R.drawable.read_menu_bg3);
                ui.backgroundImage4.setImageResource(R.drawable.read_menu_bg4);
                ui.backgroundImage5.setImageResource(R.drawable.read_menu_bg5);
                ui.backgroundImage6.setImageResource(R.drawable.read_menu_bg6_selected);
                break;
        }
    }

    /**
     * Ignores the current theme id. Otherwise, on the pool, it records the choice for this book as
     * user-modified, stores it as the switch id and reloads the theme; that reload does nothing in
     * theme mode 0.
     */
    private void applyThemeById(final int themeId) {
        // 避免重复设置主题
        if(currentTheme!=null&&currentTheme.getId() == themeId){
            return;
        }
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ThemeBookClassifyModel newShouCangtheme = new ThemeBookClassifyModel();
                newShouCangtheme.setThemeId(themeId);
                newShouCangtheme.setUserModify(1);
                PrefsHelper.setBookThemeSwitchId(themeId);

                ThemeResourceManager.getInstance().saveBookTheme(newShouCangtheme);

                loadCurrentTheme();
            }
        });


    }

    /**
     * Always stores the requested mode. Only when it differs from the applied mode is it pushed to
     * the config, the read view and the pager, after which the background is re-saved.
     */
    private void setPageModeValue(int pageMode) {
        pageModeSetting = pageMode;

        if (currentPageMode == pageMode) {
            return;
        }
        ReaderConfig2.getInstance().setPageMode(pageMode);
        ui.readView.setPageMode(pageMode);
        bookPager.onPageModeChanged();
        ui.readView.setVisibility(View.VISIBLE);
        this.currentPageMode = pageMode;
        saveBackgroundIndex(ReaderConfig2.getInstance().getReaderBackground());
    }

    /**
     * Always updates the label, but persists and notifies the listener only when the size actually
     * changes.
     */
    private void setFontSizeValue(int nextValue) {
        ui.fontSizeText.setText(String.valueOf(nextValue));
        if (fontSize != nextValue) {
            fontSize = nextValue;
            ReaderConfig2.getInstance().setFontSpSize(fontSize);
            if (readingListener != null) {
                readingListener.onFontSizeChanged(fontSize);
            }
        }
    }


    /**
     * Inverse of the brightness mapping: -0.5 gives |−50| = 50 and seek position 29. The sign is
     * dropped here and kept in nightBrightness.
     */
    public void setBrightnessProgress(float brightness) {
        int progress = (int) Math.abs(brightness * 100);
        ui.brightnessSeekBar.setProgress(progress - 21);
        updateBrightnessButtons(progress - 21);
    }

    /**
     * Reuses the chapter seek bar for pages; page 1 of 10 gives max 9 and progress 0.
     */
    @Override
    public void updatePageProgress(int curPage, int totalPages) {
        ui.chapterSeekBar.setMax(totalPages - 1);
        ui.chapterSeekBar.setProgress(curPage - 1);
    }

    private GradientDrawable createGradientDrawable(int color, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * The selected state draws the stroke; the unselected state uses width 0, so only the fill
     * shows.
     */
    private StateListDrawable createStateDrawable(int color, int strokeWidth, int strokeColor, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, createGradientDrawable(color, strokeWidth, strokeColor, radius));
        drawable.addState(new int[]{-android.R.attr.state_selected}, createGradientDrawable(color, 0, strokeColor, radius));
        return drawable;
    }

    /**
     * Routes download progress, completion and the font list into the adapter and the font label.
     * Callbacks are ignored once the activity is finishing.
     */
    private class FontLoadCallback implements FontDownloadManager.FontListener {
        @Override
        public void onProgress(FontInfoModel fontInfoModel, long currentLength, long totalLength) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (bookPager == null) {
                return;
            }
            if (fontListAdapter == null) {
                return;
            }
            fontListAdapter.updateProgress(fontInfoModel, currentLength, totalLength);
        }

        @Override
        public void onFinished(FontInfoModel fontInfoModel) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (bookPager == null) {
                return;
            }
            if (fontListAdapter == null) {
                return;
            }
            // Download status 5 gets the failure toast; the adapter is updated in either case.
            if(fontInfoModel.getDownload_status() == 5){
                ToastUtil.show("下载失败! 请重试",true);
            }
            fontListAdapter.updateFont(fontInfoModel);
        }

        @Override
        public void onListLoaded(List<FontInfoModel> models) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (fontListAdapter == null) {
                return;

            }
            if (ui.fontNameText == null) {
                return;
            }
            // Shows the font entry only when the list is non-empty. The stored font id counts as
            // present only if it is in the list and its file exists; otherwise the selection falls
            // back to the system default with id -1.
            if (models != null && models.size() > 0) {
                ui.fontLayout.setVisibility(View.VISIBLE);
                long id = ReaderConfig2.getInstance().getReadFontStyleId();
                boolean isExist = false;
                for (FontInfoModel model : models) {
                    if (model.getId() == id) {
                        String fontPath = model.getTTFFilePath();

                        File file = new File(fontPath);
                        if (file.exists()) {
                            isExist = true;
                            try {

                                if (StringUtils.isEmpty(model.getCover())) {
                                    ui.fontNameText.setVisibility(View.VISIBLE);
                                    ui.fontCoverImage.setVisibility(View.GONE);
                                    ui.fontNameText.setText(model.getDownload_filename());
                                } else {
                                    ui.fontNameText.setVisibility(View.GONE);
                                    ui.fontCoverImage.setVisibility(View.VISIBLE);
                                    GlideUtils.loadImgFromUrlNoCrop(LocalTxtReadBookActivity.this, model.getCover(), ui.fontCoverImage);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                isExist = false;
                            }
                        }
                    }
                }
                if (!isExist) {
                    ReaderConfig2.getInstance().setReadFontStyleId(-1L);
                    if (bookPager != null) {
                        bookPager.applyTypeface(null);
                    }
                    ui.fontNameText.setVisibility(View.VISIBLE);
                    ui.fontCoverImage.setVisibility(View.GONE);
                    ui.fontNameText.setText(getResources().getString(R.string.system_font_default));
                }
                List<ReadFontNodeWraper> readFonts = FontDownloadManager.getInstance().buildFontNodes(models);
                ViewGroup.LayoutParams layoutParams = ui.fontPanel.getLayoutParams();
                // The panel is 50dp per row for at most five rows, plus 51dp; eight fonts give 5 ×
                // 50 + 51 = 301dp.
                int displayItemSize = readFonts.size() <= 5 ? readFonts.size() : 5;
                layoutParams.height = DensityUtil.dp2px(50) * displayItemSize + DensityUtil.dp2px(51);
                ui.fontPanel.setLayoutParams(layoutParams);
                fontListAdapter.setFonts(readFonts);

            } else {
                ui.fontLayout.setVisibility(View.GONE);
            }
        }
    }


}
