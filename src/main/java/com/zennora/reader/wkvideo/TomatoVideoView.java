/*
 * A video player view built on Jzvd that turns each playback state callback into a set of
 * visibilities for its overlay panels, plus a title bar that hides itself, a countdown after
 * completion and a mute toggle. Each onState* override calls super, then a changeUiTo* method that
 * goes through setViewVisibilities, and most then reset the pause text and countdown. One Handler
 * runs two delayed messages: code 1 hides the title bar and code 2 is one countdown tick per
 * second. A java.util.Timer hides the controls after a seek-bar drag ends. The sound preference is
 * read in onPrepared and written by the audio button, so the two stay in step.
 */
package com.zennora.reader.wkvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zennora.reader.engine.ad.cache.VideoProxyCache;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TomatoVideoView extends Jzvd {
    /**
     * The pending task that hides the controls. startHideTimer replaces it each time, because a
     * TimerTask that has been scheduled or cancelled cannot be scheduled again.
     */
    protected HideControlsTask hideControlsTask;
    /**
     * Static, so the class holds one Timer rather than one per view, and cancelTimers in any
     * instance cancels whichever Timer was stored last.
     */
    protected static Timer timer;

    public LinearLayout retryLayout;
    public ProgressBar loadingBar;
    public ImageView thumbView;
    public ImageView backButton;
    public TextView replayText;
    public TextView retryButton;

    private ImageView audioButton;
    private ViewGroup pauseLayoutGroup;
    private TextView pauseInfoText;
    private TextView starAndReadText;
    private TextView resumePlayText;
    private String starAndReadString;

    /**
     * 整个标题栏
     */
    private View titleGroup;
    private TextView titleText;
    /**
     * Starts at -1, which is not 0, 1 or 7. Until setScene is called, the fullscreen button,
     * progress bar and time texts are shown whenever bottomContainer is visible, and the pause
     * texts stay visible.
     */
    private int scene = -1;
    /**
     * 播放完成后展示倒计时的默认时间
     * 默认5秒
     * 0 表示不展示倒计时
     */
    private int defaultCountDownTime = 5;
    /**
     * Seconds left in the countdown. Message 2 decrements it and resetCountDown restores it from
     * defaultCountDownTime, so a new value from setDefaultPlayCompletedCountDownTime reaches this
     * field only at the next reset.
     */
    private int countDown = defaultCountDownTime;
    /**
     * Handles two message codes on the thread that created the view: 1 hides titleGroup and 2 is
     * one countdown tick. removeHideTitle cancels code 1 and resetCountDown cancels code 2.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return true;
            }
            switch (msg.what) {
                case 1: {
                    titleGroup.setVisibility(View.GONE);
                }
                break;
                case 2: {
                    // Worked example with the default of 5: the ticks show 4s, 3s, 2s, 1s and 0s.
                    // Only ticks that leave countDown above zero schedule the next one, so five
                    // ticks run about one second apart and then stop.
                    countDown--;
                    updatePauseCountdown(countDown);
                    if (countDown > 0) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
                break;
            }
            return true;
        }
    });
    /**
     * One instance is shared by every setViewVisibilities call, so removeCallbacks can cancel a
     * delayed show that an earlier call posted.
     */
    public ProgressRunnable progressRunnable = new ProgressRunnable();

    /**
     * Changes no visibility now. It queues message 1 so that titleGroup is hidden 3 seconds later,
     * and removeHideTitle can still cancel that.
     */
    private void showTitle() {
        LogUtil.d("ZZZZZZ", "显示title");
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    public interface OnSurfaceClickListener {
        void onSurfaceClick();
    }

    /**
     * Called from onClick when the surface container is clicked. While it is null, such clicks do
     * nothing here.
     */
    private OnSurfaceClickListener surfaceClickListener;

    public TomatoVideoView(Context context) {
        super(context);
    }

    public TomatoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return com.zennora.reader.tianman.R.layout.tamato_video_layout;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        starAndReadString = getResources().getString(com.zennora.reader.tianman.R.string.star_and_read);
        setEnableTouchGesture(false);
        pauseLayoutGroup = findViewById(com.zennora.reader.tianman.R.id.pause_layout_group);
        backButton = findViewById(com.zennora.reader.tianman.R.id.back);
        thumbView = findViewById(com.zennora.reader.tianman.R.id.thumb);
        loadingBar = findViewById(com.shengpay.aggregate.R.id.loading);
        replayText = findViewById(com.zennora.reader.tianman.R.id.replay_text);
        retryButton = findViewById(com.zennora.reader.tianman.R.id.retry_btn);
        retryLayout = findViewById(com.zennora.reader.tianman.R.id.retry_layout);
        audioButton = findViewById(com.zennora.reader.tianman.R.id.iv_audio);
        audioButton.setOnClickListener(this);
        thumbView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        titleGroup = findViewById(com.zennora.reader.tianman.R.id.fl_title_group);
        titleText = findViewById(com.zennora.reader.tianman.R.id.tv_title);
        titleText.setVisibility(View.VISIBLE);
        titleGroup.setVisibility(VISIBLE);

        pauseInfoText = pauseLayoutGroup.findViewById(com.zennora.reader.tianman.R.id.tv_pause_info);
        starAndReadText = pauseLayoutGroup.findViewById(com.zennora.reader.tianman.R.id.tv_star_and_read);
        resumePlayText = pauseLayoutGroup.findViewById(com.zennora.reader.tianman.R.id.tv_resume_play);

        starAndReadText.setText(starAndReadString);
        starAndReadText.setOnClickListener(this);
        resumePlayText.setOnClickListener(this);
        // An empty listener makes the pause layout clickable, so it consumes clicks instead of
        // letting them reach the views beneath it.
        pauseLayoutGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //不处理点击
            }
        });
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (PrefsHelper.isVideoSoundOn()) {
            setVolume(1f, 1f);
            audioButton.setSelected(false);
        } else {
            setVolume(0f, 0f);
            audioButton.setSelected(true);
        }
    }

    @Override
    public void setProgressAndText(int percent, long position, long duration) {
        super.setProgressAndText(percent, position, duration);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        changeUiToPreparing();
        resetPauseInfo();
    }

    /**
     * In all three screens only the loading bar, thumb and title are asked to show. The loading
     * bar appears only if this state lasts 2 seconds, because setViewVisibilities posts it with a
     * delay.
     */
    public void changeUiToPreparing() {
        LogUtil.d("ZZZZZZ", "changeUiToPreparing -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
            case SCREEN_FULLSCREEN: {
                setViewVisibilities(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE
                        , View.GONE, View.GONE, View.VISIBLE);
                updateStartButton();
                break;
            }
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        changeUiToNormal();
        resetPauseInfo();
    }

    /**
     * Normal and list show the start button, thumb and title. In fullscreen, topContainer is shown
     * and the title bar is hidden.
     */
    public void changeUiToNormal() {
        LogUtil.d("ZZZZZZ", "changeUiToNormal -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
                setViewVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE
                        , View.GONE, View.GONE, View.VISIBLE);
                updateStartButton();
                break;
            case SCREEN_FULLSCREEN:
                setViewVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE
                        , View.GONE, View.GONE, View.GONE);
                updateStartButton();
                break;
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        changeUiToPlayingClear();
        resetPauseInfo();
        showTitle();
    }

    /**
     * Normal and list keep bottomContainer and the title visible, while fullscreen hides every
     * panel. updateStartButton is not called, so startButton stays GONE.
     */
    public void changeUiToPlayingClear() {
        LogUtil.d("ZZZZZZ", "changeUiToPlayingClear -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
                setViewVisibilities(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE
                        , View.GONE, View.GONE, View.VISIBLE);
                break;
            case SCREEN_FULLSCREEN:
                setViewVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE
                        , View.GONE, View.GONE, View.GONE);
                break;
        }
    }


    /**
     * When currentState is 6, only the pause layout is shown, and startButton and the replay text are left as they are.
     * The last branch changes startButton's image but not its visibility.
     */
    public void updateStartButton() {
        if (currentState == STATE_PLAYING) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(com.zennora.reader.tianman.R.drawable.jz_click_pause_selector);
            replayText.setVisibility(GONE);
        } else if (currentState == STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayText.setVisibility(GONE);
        } else if (currentState == STATE_AUTO_COMPLETE) {
            pauseLayoutGroup.setVisibility(VISIBLE);
        } else {
            startButton.setImageResource(com.zennora.reader.tianman.R.drawable.jz_click_play_selector);
            replayText.setVisibility(View.GONE);
        }
    }

    /**
     * Puts back the plain pause text without a seconds suffix and stops any running countdown.
     */
    private void resetPauseInfo() {
        pauseInfoText.setText(getResources().getString(com.zennora.reader.tianman.R.string.video_pause_info));
        resetCountDown();
    }

    @Override
    public void onStatePreparingChangingUrl(int urlIndex, long seekTo) {
        super.onStatePreparingChangingUrl(urlIndex, seekTo);
        startButton.setVisibility(View.INVISIBLE);
        replayText.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == com.zennora.reader.tianman.R.id.thumb) {
            // This check comes before any state test, so a missing data source or current URL
            // shows the toast in every state.
            if (dataSource == null || dataSource.urlsMap.isEmpty() || dataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), getResources().getString(com.zennora.reader.tianman.R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == STATE_NORMAL) {
                // URLs starting with "file" or "/" are treated as local and never trigger the
                // non-wifi prompt. The prompt is also skipped once the shared flag Jzvd.mobileNetworkAllowed is set.
                if (!dataSource.getCurrentUrl().toString().startsWith("file")
                        && !dataSource.getCurrentUrl().toString().startsWith("/") && !NetworkChecker.isWifiConnected(getContext()) && !Jzvd.mobileNetworkAllowed) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                // This branch reports 101 to onEvent after starting without the prompt. The
                // confirm path of the dialog reports 103 instead.
                onEvent(101);
            } else if (currentState == STATE_AUTO_COMPLETE) {
                toggleControls();
            }
        } else if (id == com.zennora.reader.tianman.R.id.surface_container) {
            if (this.surfaceClickListener != null) {
                this.surfaceClickListener.onSurfaceClick();
            }
        } else if (id == com.zennora.reader.tianman.R.id.retry_btn) {
            if (dataSource.urlsMap.isEmpty() || dataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), getResources().getString(com.zennora.reader.tianman.R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!dataSource.getCurrentUrl().toString().startsWith("file")
                    && !dataSource.getCurrentUrl().toString().startsWith("/") && !NetworkChecker.isWifiConnected(getContext()) && !Jzvd.mobileNetworkAllowed) {
                showWifiDialog();
                return;
            }
            // Retry builds a new texture view, attaches it and hands the data source to
            // VideoCacheHelper. It then moves to the preparing UI by calling onStatePreparing
            // directly.
            initTextureView();
            addTextureView();
            VideoCacheHelper.setDataSource(dataSource);
            onStatePreparing();
            onEvent(EVENT_CLICK_START_ERROR);
        } else if (id == com.zennora.reader.tianman.R.id.tv_star_and_read) {
            if (videoClickListener != null) {
                videoClickListener.onStarAndReadClick();
            }
        } else if (id == com.zennora.reader.tianman.R.id.iv_audio) {
            // A selected audio button means muted. The button state, the volume passed to setVolume and
            // the saved preference (1 for on, 0 for off) are changed together so that onPrepared() restores
            // the same state.
            if (audioButton.isSelected()) {
                audioButton.setSelected(false);
                setVolume(1f, 1f);
                PrefsHelper.setVideoSoundState(1);
            } else {
                audioButton.setSelected(true);
                setVolume(0f, 0f);
                PrefsHelper.setVideoSoundState(0);
            }
            if (videoClickListener != null) {
                // The listener receives the current screen and the new muted flag, which is true
                // when the button is now selected.
                videoClickListener.onVideoClick(currentScreen, audioButton.isSelected());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the hide timer, the pending title hide and the countdown, so none of them fires
        // after the view has left the window.
        cancelAllTimers();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // Stops the hide timer while the seek bar is dragged. onStopTrackingTouch then starts it
        // again with a full 2.5-second delay.
        cancelTimers();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        startHideTimer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == com.zennora.reader.tianman.R.id.surface_container) {
            event.getAction();
        }
        return super.onTouch(v, event);
    }

    /**
     * A cancelled java.util.Timer accepts no new tasks and a TimerTask can be scheduled only once,
     * so both are created anew after the old ones are cancelled. The task runs on the Timer's own
     * thread 2500 ms later.
     */
    public void startHideTimer() {
        cancelTimers();
        timer = new Timer();
        hideControlsTask = new HideControlsTask();
        timer.schedule(hideControlsTask, 2500);
    }

    /**
     * Only the preparing, playing and pause states change anything here. In any other state the UI
     * stays as it is.
     */
    public void toggleControls() {
        if (currentState == STATE_PREPARING) {
            changeUiToPreparing();
        } else if (currentState == STATE_PLAYING) {
            // Whether bottomContainer is visible decides between the clear UI and the show UI, so repeated calls
            // switch between them.
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (currentState == STATE_PAUSE) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPauseClear();
            } else {
                changeUiToPauseShow();
            }
        }
    }

    /**
     * 隐藏控件显示
     */
    public void hideControls() {
        // Nothing is hidden when currentState is 0, 7 or 6.
        if (currentState != STATE_NORMAL && currentState != STATE_ERROR && currentState != STATE_AUTO_COMPLETE) {
            // HideControlsTask calls this from the Timer thread, so the view changes are posted to
            // the view's message queue instead of being made directly. The state test uses the
            // state at call time, not at the time the posted code runs.
            post(new Runnable() {
                @Override
                public void run() {
                    bottomContainer.setVisibility(View.GONE);
                    topContainer.setVisibility(View.GONE);
                    startButton.setVisibility(View.GONE);
                    pauseLayoutGroup.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * The null checks let this run before any timer was started. The fields keep the cancelled
     * objects until startHideTimer replaces them.
     */
    public void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
        }
    }

    /**
     * Normal and list show bottomContainer, startButton and the title. Fullscreen shows
     * topContainer, bottomContainer and startButton without the title. updateStartButton then sets
     * the pause icon when the state is playing.
     */
    public void changeUiToPlayingShow() {
        LogUtil.d("ZZZZZZ", "changeUiToPlayingShow -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
                setViewVisibilities(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE
                        , View.GONE, View.GONE, View.VISIBLE);
                updateStartButton();
                break;
            case SCREEN_FULLSCREEN:
                setViewVisibilities(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE
                        , View.GONE, View.GONE, View.GONE);
                updateStartButton();
                break;
        }
    }

    /**
     * Both screens show the pause layout. startButton is passed GONE, and updateStartButton in the
     * pause state only swaps its image to play, so it stays GONE.
     */
    public void changeUiToPauseShow() {
        LogUtil.d("ZZZZZZ", "changeUiToPauseShow -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
                setViewVisibilities(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE
                        , View.GONE, View.VISIBLE, View.VISIBLE);
                updateStartButton();
                break;
            case SCREEN_FULLSCREEN:
                setViewVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE
                        , View.GONE, View.VISIBLE, View.GONE);
                updateStartButton();
                break;
        }
    }

    /**
     * setViewVisibilities hides the pause layout first, and then updateStartButton in the
     * auto-complete state shows it again. This order is what makes the pause layout with its
     * countdown appear. Normal and list also cancel the pending title hide.
     */
    public void changeUiToComplete() {
        LogUtil.d("ZZZZZZ", "changeUiToComplete");
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
                setViewVisibilities(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE
                        , View.GONE, View.GONE, View.GONE);
                updateStartButton();
                removeHideTitle();
                break;
            case SCREEN_FULLSCREEN:
                setViewVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE
                        , View.GONE, View.GONE, View.GONE);
                updateStartButton();
                break;
        }
    }

    /**
     * startButton is passed VISIBLE, but updateStartButton in the error state then sets it
     * INVISIBLE. What is left is the retry layout, plus topContainer in fullscreen.
     */
    public void changeUiToError() {
        LogUtil.d("ZZZZZZ", "changeUiToError");
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
                setViewVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE
                        , View.VISIBLE, View.GONE, View.GONE);
                updateStartButton();
                removeHideTitle();
                break;
            case SCREEN_FULLSCREEN:
                setViewVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE
                        , View.VISIBLE, View.GONE, View.GONE);
                updateStartButton();
                break;
        }
    }

    /**
     * Uses the same visibilities as changeUiToPlayingClear: normal and list keep bottomContainer
     * and the title, and fullscreen hides every panel.
     */
    public void changeUiToPauseClear() {
        LogUtil.d("ZZZZZZ", "changeUiToPauseClear -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case SCREEN_NORMAL:
            case SCREEN_LIST:
                setViewVisibilities(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE
                        , View.GONE, View.GONE, View.VISIBLE);
                break;
            case SCREEN_FULLSCREEN:
                setViewVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE
                        , View.GONE, View.GONE, View.GONE);
                break;
        }
    }

    /**
     * Clears all three delayed actions: the control-hide Timer, message 1 for the title and
     * message 2 for the countdown. Called on detach and whenever the view stops being visible.
     */
    public void cancelAllTimers() {
        cancelTimers();
        removeHideTitle();
        resetCountDown();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        cancelTimers();
    }

    @Override
    public void release() {
        super.release();
        cancelTimers();
    }

    /**
     * An inner class, so run() calls hideControls on the enclosing view from the Timer thread.
     */
    public class HideControlsTask extends TimerTask {

        @Override
        public void run() {
            hideControls();
        }
    }

    /**
     * @param root           整体
     * @param bottomControls 控制栏
     * @param startButton    开始暂停按键
     * @param loading        加载动画
     * @param thumb          封面
     * @param bottomProgress 未使用
     */
    public void setViewVisibilities(int root, int bottomControls, int startButton, int loading, int thumb, int bottomProgress
            , int retryLayout, int pauseLayout, int titleLayout) {
        // The arguments are applied in order to topContainer, bottomContainer, startButton, the
        // loading bar, thumb, retry layout, pause layout and title group. Callers that run
        // updateStartButton afterwards can override startButton and the pause layout.
        this.topContainer.setVisibility(root);
        this.bottomContainer.setVisibility(bottomControls);
        this.startButton.setVisibility(startButton);
        // Any show posted by an earlier call is cancelled first. With VISIBLE the bar is left
        // unchanged now and shown after 2 seconds; with GONE or INVISIBLE it changes at once.
        // Example: buffering start posts the show, and if buffering end arrives within 2 seconds
        // the post is removed and the bar never appears.
        loadingBar.removeCallbacks(progressRunnable);
        if (loading != VISIBLE) {
            loadingBar.setVisibility(loading);
        } else {
            loadingBar.postDelayed(progressRunnable, 2 * 1000);
        }
        thumbView.setVisibility(thumb);
        this.retryLayout.setVisibility(retryLayout);
        pauseLayoutGroup.setVisibility(pauseLayout);
        // When the title is currently visible, its alpha is set back to fully opaque before the
        // new visibility is applied.
        if (titleGroup.getVisibility() == View.VISIBLE && titleGroup.getAlpha() <= 1.0f) {
            titleGroup.setAlpha(1.0f);
        }
        titleGroup.setVisibility(titleLayout);
        // The resume button text depends on the state: after completion it offers restart, and
        // otherwise resume.
        if (currentState == STATE_AUTO_COMPLETE) {
            resumePlayText.setText(getResources().getString(com.zennora.reader.tianman.R.string.restart_play_video));
        } else {
            resumePlayText.setText(getResources().getString(com.zennora.reader.tianman.R.string.resume_play_video));
        }
        // These extra controls are changed only while bottomContainer is visible. They are shown when the scene
        // is not 0, 1 or 7, or when currentScreen is 2. Otherwise fullscreenButton is removed and the other three are made
        // INVISIBLE, so they keep their layout space.
        if (this.bottomContainer.getVisibility() == View.VISIBLE) {
            if ((getScene() != 0
                    && getScene() != 1
                    && getScene() != 7)
                    || currentScreen == SCREEN_FULLSCREEN) {
                fullscreenButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                totalTimeText.setVisibility(View.VISIBLE);
                currentTimeText.setVisibility(View.VISIBLE);
            } else {
                fullscreenButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                totalTimeText.setVisibility(View.INVISIBLE);
                currentTimeText.setVisibility(View.INVISIBLE);
            }
        }
        // Scene 7 hides the pause info and star-and-read texts whether or not bottomContainer is
        // visible. Every other scene shows them.
        if (getScene() == 7) {
            pauseInfoText.setVisibility(View.GONE);
            starAndReadText.setVisibility(View.GONE);
        } else {
            pauseInfoText.setVisibility(View.VISIBLE);
            starAndReadText.setVisibility(View.VISIBLE);
        }
    }

    public int getScene() {
        return scene;
    }

    /**
     * Read on each setViewVisibilities call, so a new scene takes effect at the next UI state
     * change.
     */
    public void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Appends a seconds field to the pause text; for example, a time of 3 gives the pause text
     * followed by " 3s". Does nothing when the countdown is turned off by a default of zero or
     * less.
     */
    private void updatePauseCountdown(int time) {
        if (defaultCountDownTime <= 0) {
            return;
        }
        String pauseInfoFormat = getResources().getString(com.zennora.reader.tianman.R.string.video_pause_info);
        String temp = pauseInfoFormat + " %ds";
        String countDownInfo = String.format(Locale.CHINA, temp, time);
        pauseInfoText.setText(countDownInfo);
        // The tick that brings the count to zero is the only one that reaches this call. The
        // handler does not reschedule at zero, so onEvent(14) fires once per countdown.
        if (time <= 0) {
            onEvent(14);
        }
    }

    /**
     * Queues only the first tick, one second ahead. The handler schedules each following tick.
     */
    private void startCountDown() {
        if (defaultCountDownTime <= 0) {
            return;
        }
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * When the countdown is turned off, it returns before touching countDown or the message queue.
     */
    private void resetCountDown() {
        if (defaultCountDownTime <= 0) {
            return;
        }
        countDown = defaultCountDownTime;
        handler.removeMessages(2);
    }

    public void setStarAndReadText(String text) {
        // Empty input falls back to the star_and_read resource string.
        if (StringUtils.isEmpty(text)) {
            text = getResources().getString(com.zennora.reader.tianman.R.string.star_and_read);
        }
        starAndReadString = text;
    }

    public void setVideoTitle(String title) {
        // Titles that StringUtils.isEmpty rejects are replaced with an empty string before
        // setText.
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        titleText.setText(title);
    }

    public void setOnSurfaceContainerClickListener(OnSurfaceClickListener listener) {
        this.surfaceClickListener = listener;
    }

    /**
     * Zero or less turns off the countdown, because updatePauseCountdown, startCountDown and
     * resetCountDown then return at once.
     */
    public void setDefaultPlayCompletedCountDownTime(int defaultCountDownTime) {
        this.defaultCountDownTime = defaultCountDownTime;
    }

    /**
     * 完成播放后, 倒计时
     */
    @Override
    public void onStateAutoComplete() {
        // Order: the complete UI is drawn, with updateStartButton showing the pause layout. Then
        // the hide timer is stopped, the first countdown value is shown and the first tick is
        // queued one second later.
        super.onStateAutoComplete();
        changeUiToComplete();
        cancelTimers();
        updatePauseCountdown(defaultCountDownTime);
        startCountDown();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        changeUiToError();
        resetPauseInfo();
    }

    @Override
    public void onStatePause() {
        // Shows the controls directly and cancels the hide timer, so they stay visible until
        // another state change or toggle changes them.
        super.onStatePause();
        changeUiToPauseShow();
        resetPauseInfo();
        cancelTimers();
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
    }

    @Override
    public void setUp(VideoDataSource newUrl, int screen) {
        // After super.setUp, the fullscreen button icon and the back button follow currentScreen.
        // Fullscreen gets the shrink icon with back shown; normal and list get the enlarge icon
        // with back hidden.
        super.setUp(newUrl, screen);
        if (currentScreen == SCREEN_FULLSCREEN) {
            fullscreenButton.setImageResource(com.zennora.reader.tianman.R.drawable.jz_shrink);
            backButton.setVisibility(View.VISIBLE);
        } else if (currentScreen == SCREEN_NORMAL || currentScreen == SCREEN_LIST) {
            fullscreenButton.setImageResource(com.zennora.reader.tianman.R.drawable.jz_enlarge);
            backButton.setVisibility(View.GONE);
        }
        // waitingToResume is cleared before resuming, so a later setUp does not resume again. This
        // view is registered with ScreenHelper and then Jzvd.resumeCurrentPlayer is called.
        if (waitingToResume) {
            waitingToResume = false;
            ScreenHelper.setCurrentPlayer(this);
            Jzvd.resumeCurrentPlayer();
        }
    }

    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
        // Builds a new dialog on each call, after super.showWifiDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(com.zennora.reader.tianman.R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(com.zennora.reader.tianman.R.string.tips_not_wifi_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onEvent(103);
                        startVideo();
                        // The shared static flag makes both onClick branches skip the prompt from
                        // now on, for every view.
                        Jzvd.mobileNetworkAllowed = true;
                    }
                });
        builder.setNegativeButton(getResources().getString(com.zennora.reader.tianman.R.string.tips_not_wifi_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        quitFullscreen();
                    }
                });
        // Dismissing the dialog by cancel runs neither button handler. Playback is not started and
        // quitFullscreen() is not called.
        builder.setOnCancelListener(null);
        builder.create().show();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // The buffering cases use the same visibilities on every screen. Buffering start asks for
        // the loading bar, which shows only after 2 seconds, and makes the thumb INVISIBLE.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // 开始缓冲
            setViewVisibilities(GONE, GONE, GONE, View.VISIBLE, INVISIBLE, GONE, GONE, GONE, VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // 缓冲结束
            setViewVisibilities(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
        } else if (what == 805 && extra == -1007) {
            // 删除缓存文件后重新播放
            deleteCacheFileAndReplay(what, extra);
        }
    }

    private void deleteCacheFileAndReplay(int what, int extra) {
        // Releases all players first. It then uses reflection to call the getCacheFile(String)
        // method declared on HttpProxyCacheServer with the origin URL: getDeclaredMethod finds it
        // whatever its access, and setAccessible allows the call. Any Throwable, including a
        // missing method, is caught and printed, and nothing else happens.
        LogUtil.d("ZZZZZZ", "handleErrorFile() -> what: " + what + " extra:" + extra);
        try {
            Jzvd.releaseAllVideos();
            String orignUrl = dataSource.getOriginUrl();
            LogUtil.d("ZZZZZZ", "proxyUrl: " + dataSource.getCurrentUrl());
            LogUtil.d("ZZZZZZ", "orignUrl: " + dataSource.getOriginUrl());
            HttpProxyCacheServer httpProxyCacheServer = VideoProxyCache.getInstance().getProxyServer();
            Method method = httpProxyCacheServer.getClass().getDeclaredMethod("getCacheFile", String.class);
            method.setAccessible(true);
            File cacheFile = (File) method.invoke(httpProxyCacheServer, orignUrl);
            // Only when a cached file exists is it deleted, the proxy URL rebuilt from the origin
            // URL, the source reset on the same screen currentScreen, and a click on startButton performed. With no
            // cached file, nothing is done after Jzvd.releaseAllVideos().
            if (cacheFile != null && cacheFile.exists()) {
                LogUtil.d("ZZZZZZ", "delete " + cacheFile.delete() + " file:" + cacheFile.getName());
                // A proxy URL is requested again for the origin URL, and the new data source keeps
                // the origin URL with an empty third argument. performClick then runs whatever
                // click listener startButton has.
                String newProxyUrl = httpProxyCacheServer.getProxyUrl(dataSource.originUrl);
                setUp(new VideoDataSource(newProxyUrl, dataSource.originUrl, ""), currentScreen);
                startButton.performClick();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, whether INVISIBLE or GONE, cancels the timers, the title
        // hide and the countdown. Making the view visible again restarts none of them.
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            cancelAllTimers();
        }
    }

    private void removeHideTitle() {
        handler.removeMessages(1);
    }

    /**
     * Posted with a 2-second delay by setViewVisibilities and removed by its next call, so it runs
     * only if no later setViewVisibilities call came within that time.
     */
    public class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            if (loadingBar == null) {
                return;
            }
            loadingBar.setVisibility(View.VISIBLE);
        }
    }
}
