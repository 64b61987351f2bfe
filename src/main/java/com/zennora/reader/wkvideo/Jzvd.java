package com.zennora.reader.wkvideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennora.reader.tianman.R;

import java.util.Locale;

/**
 * A small video player over {@link MediaPlayer}, drawn on a TextureView. It builds its own chrome
 * (the video surface, a start button in the middle, a top bar and a bottom bar with the times, a
 * seek bar and the full-screen button) and lays the subclass's layout ({@link #getLayoutId()})
 * over it. Only one player plays at a time: starting one releases the one playing before.
 * <p>
 * State {@code currentState}: 0 normal, 1 preparing, 2 preparing another url, 3 playing, 5 paused, 6 played
 * to the end, 7 error. Screen {@code currentScreen}: 0 in a page, 1 in a list, 2 full screen.
 * The subclasses hook into the onState... methods, which enter the states, and into onPrepared,
 * setProgressAndText, onInfo, onAutoCompletion, release and onSeekComplete, which the media player's
 * events reach.
 */
public abstract class Jzvd extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener, TextureView.SurfaceTextureListener {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARING_CHANGING_URL = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_LIST = 1;
    public static final int SCREEN_FULLSCREEN = 2;

    public static final int EVENT_CLICK_START_ICON = 0;
    public static final int EVENT_CLICK_START_ERROR = 1;
    public static final int EVENT_CLICK_START_AUTO_COMPLETE = 2;
    public static final int EVENT_CLICK_PAUSE = 3;
    public static final int EVENT_CLICK_RESUME = 4;
    public static final int EVENT_SEEK_POSITION = 5;
    public static final int EVENT_AUTO_COMPLETE = 6;
    public static final int EVENT_ENTER_FULLSCREEN = 7;
    public static final int EVENT_QUIT_FULLSCREEN = 8;

    /**
     * Set once the user agreed to play over a mobile network; from then on no player asks again.
     */
    public static boolean mobileNetworkAllowed = false;

    /**
     * Listens to taps on a player: onVideoClick(screen, whether the video had played to its end)
     * for a tap on the video, onStarAndReadClick() for the player's call to read.
     */
    public interface OnVideoClickListener {
        void onVideoClick(int clickType, boolean playIsEnd);

        void onStarAndReadClick();
    }

    private static final int PROGRESS_INTERVAL = 300;

    public int currentState = STATE_NORMAL;
    public int currentScreen = SCREEN_NORMAL;
    public VideoDataSource dataSource;
    public OnVideoClickListener videoClickListener;
    /** Set while the player, paused because its page went away, waits to be resumed by {@link #resumeCurrentPlayer()}. */
    public boolean waitingToResume;

    public ImageView startButton;
    public TextView currentTimeText;
    public ImageView fullscreenButton;
    public SeekBar progressBar;
    public TextView totalTimeText;
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    public ImageView thumbImageView;
    public FrameLayout textureViewContainer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
                long position = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();
                int percent = duration <= 0 ? 0 : (int) (position * 100 / duration);
                setProgressAndText(percent, position, duration);
            }
            if (currentState == STATE_PLAYING) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface videoSurface;
    private VideoUserAction jzUserAction;
    private boolean touchGestureEnabled = true;
    private boolean seekingByTouch;
    private float touchDownX;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private long pendingSeek;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalScreen;

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /**
     * Builds the player's views: its own chrome, then the subclass layout over it.
     */
    public void init(Context context) {
        setBackgroundColor(0xFF000000);
        textureViewContainer = new FrameLayout(context);
        textureViewContainer.setId(R.id.surface_container);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        topContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        bottomContainer = bottom;
        currentTimeText = timeText(context);
        bottom.addView(currentTimeText);
        progressBar = new SeekBar(context);
        progressBar.setMax(100);
        bottom.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeText = timeText(context);
        bottom.addView(totalTimeText);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(R.drawable.jz_enlarge);
        bottom.addView(fullscreenButton);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LayoutInflater.from(context).inflate(getLayoutId(), this);
        thumbImageView = findViewById(R.id.thumb);

        startButton = new ImageView(context);
        startButton.setId(R.id.start);
        startButton.setImageResource(R.drawable.jz_click_play_selector);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        textureViewContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    private static TextView timeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(12);
        text.setPadding(12, 0, 12, 0);
        text.setText(formatTime(0));
        return text;
    }

    static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setUp(String url, String originUrl, String title, int screen) {
        setUp(new VideoDataSource(url, originUrl, title), screen);
    }

    /**
     * Gives the player its source and screen. The source it is already playing keeps playing
     * (only the screen changes); a new one resets the player to its normal state.
     */
    public void setUp(VideoDataSource source, int screen) {
        if (dataSource != null && dataSource.isSameSource(source) && (currentState == STATE_PLAYING || currentState == STATE_PAUSE
                || currentState == STATE_PREPARING || currentState == STATE_PREPARING_CHANGING_URL)) {
            currentScreen = screen;
            return;
        }
        if (ScreenHelper.getCurrentPlayer() == this) {
            releaseAllVideos();
        }
        dataSource = source;
        currentScreen = screen;
        onStateNormal();
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        videoClickListener = listener;
    }

    public void setJzUserAction(VideoUserAction action) {
        jzUserAction = action;
    }

    public void setEnableTouchGesture(boolean enabled) {
        touchGestureEnabled = enabled;
    }

    /**
     * Reports a user action with the current url and screen.
     */
    public void onEvent(int type) {
        if (jzUserAction != null && dataSource != null) {
            jzUserAction.onEvent(type, dataSource.getCurrentUrl(), currentScreen);
        }
    }

    private boolean isLocalSource() {
        Object url = dataSource == null ? null : dataSource.getCurrentUrl();
        return url != null && (url.toString().startsWith("file") || url.toString().startsWith("/"));
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (dataSource == null || dataSource.getCurrentUrl() == null) {
                return;
            }
            if (currentState == STATE_NORMAL || currentState == STATE_ERROR) {
                if (!isLocalSource() && !NetworkChecker.isWifiConnected(getContext()) && !mobileNetworkAllowed) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                onEvent(currentState == STATE_ERROR ? EVENT_CLICK_START_ERROR : EVENT_CLICK_START_ICON);
            } else if (currentState == STATE_PLAYING) {
                pauseVideo();
                onEvent(EVENT_CLICK_PAUSE);
            } else if (currentState == STATE_PAUSE) {
                resumeVideo();
                onEvent(EVENT_CLICK_RESUME);
            } else if (currentState == STATE_AUTO_COMPLETE) {
                startVideo();
                onEvent(EVENT_CLICK_START_AUTO_COMPLETE);
            }
        } else if (v == fullscreenButton) {
            if (currentScreen == SCREEN_FULLSCREEN) {
                quitFullscreen();
                onEvent(EVENT_QUIT_FULLSCREEN);
            } else {
                enterFullscreen();
                onEvent(EVENT_ENTER_FULLSCREEN);
            }
        } else if (v == textureViewContainer) {
            if (videoClickListener != null) {
                videoClickListener.onVideoClick(currentScreen, currentState == STATE_AUTO_COMPLETE);
            }
        }
    }

    /**
     * Starts the video from the beginning: the player playing before is released, a new surface
     * is made and the media opens once the surface is there.
     */
    public void startVideo() {
        Jzvd current = ScreenHelper.getCurrentPlayer();
        if (current != null && current != this) {
            releaseAllVideos();
        }
        releaseMediaPlayer();
        ScreenHelper.setCurrentPlayer(this);
        initTextureView();
        addTextureView();
        VideoCacheHelper.setDataSource(dataSource);
        onStatePreparing();
    }

    /** Makes a new video surface. */
    public void initTextureView() {
        removeTextureView();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
    }

    /** Puts the video surface into its container. */
    public void addTextureView() {
        if (textureView != null && textureView.getParent() == null) {
            textureViewContainer.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    private void removeTextureView() {
        if (textureView != null && textureView.getParent() != null) {
            textureViewContainer.removeView(textureView);
        }
        textureView = null;
        surfaceTexture = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        if (mediaPlayer != null) {
            // The surface came back (the player moved to or from full screen): play on onto it.
            setPlayerSurface(mediaPlayer, surface);
        } else {
            openMedia();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void openMedia() {
        VideoDataSource source = VideoCacheHelper.getDataSource() != null ? VideoCacheHelper.getDataSource() : dataSource;
        if (source == null || source.getCurrentUrl() == null || surfaceTexture == null) {
            return;
        }
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    Jzvd.this.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    onAutoCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && what != 38 && what != -38) {
                    onStateError();
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    Jzvd.this.onInfo(what, extra);
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer) {
                    setBufferProgress(percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    Jzvd.this.onSeekComplete();
                }
            }
        });
        try {
            player.setDataSource(source.getCurrentUrl().toString());
            setPlayerSurface(player, surfaceTexture);
            player.setVolume(leftVolume, rightVolume);
            player.prepareAsync();
        } catch (Exception ex) {
            onStateError();
        }
    }

    private void releaseMediaPlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    private void setPlayerSurface(MediaPlayer player, SurfaceTexture texture) {
        Surface old = videoSurface;
        videoSurface = new Surface(texture);
        player.setSurface(videoSurface);
        if (old != null) {
            old.release();
        }
    }

    /** Prepared: starts playing, from where a url change left off. */
    public void onPrepared() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        if (pendingSeek > 0) {
            mediaPlayer.seekTo((int) pendingSeek);
            pendingSeek = 0;
        }
        onStatePlaying();
    }

    /** The progress while playing: percent of the duration, position and duration in ms. */
    public void setProgressAndText(int percent, long position, long duration) {
        if (!seekingByTouch) {
            progressBar.setProgress(percent);
        }
        currentTimeText.setText(formatTime(position));
        totalTimeText.setText(formatTime(duration));
    }

    public void setBufferProgress(int bufferProgress) {
        progressBar.setSecondaryProgress(bufferProgress);
    }

    /** Normal: nothing opened, the thumb and the start button show. */
    public void onStateNormal() {
        currentState = STATE_NORMAL;
        handler.removeCallbacks(progressTask);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeText.setText(formatTime(0));
        totalTimeText.setText(formatTime(0));
    }

    /** Preparing: the media is being opened. */
    public void onStatePreparing() {
        currentState = STATE_PREPARING;
        progressBar.setProgress(0);
    }

    /**
     * Switches to url {@code index} of the source and goes on from {@code seekTo} ms.
     */
    public void onStatePreparingChangingUrl(int index, long seekTo) {
        currentState = STATE_PREPARING_CHANGING_URL;
        if (dataSource != null) {
            dataSource.currentUrlIndex = index;
        }
        pendingSeek = seekTo;
        VideoCacheHelper.setDataSource(dataSource);
        openMedia();
    }

    /** Playing: the progress is updated while it lasts. */
    public void onStatePlaying() {
        currentState = STATE_PLAYING;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** Paused. */
    public void onStatePause() {
        currentState = STATE_PAUSE;
        handler.removeCallbacks(progressTask);
    }

    /** Played to the end. */
    public void onStateAutoComplete() {
        currentState = STATE_AUTO_COMPLETE;
        handler.removeCallbacks(progressTask);
        progressBar.setProgress(100);
    }

    /** The media could not be played. */
    public void onStateError() {
        currentState = STATE_ERROR;
        releaseMediaPlayer();
    }

    /** The media player has more to say (buffering starts or ends, ...). */
    public void onInfo(int what, int extra) {
    }

    /** The video reached its end. */
    public void onAutoCompletion() {
        onStateAutoComplete();
        onEvent(EVENT_AUTO_COMPLETE);
    }

    /** The player was released: it stops and forgets its surface. */
    public void release() {
        releaseMediaPlayer();
        removeTextureView();
        onStateNormal();
    }

    /** A seek has completed. */
    public void onSeekComplete() {
    }

    /** Sets the volume of each channel, from 0 (mute) to 1. */
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    /**
     * Asks before playing over a mobile network; the player itself asks nothing, its subclasses
     * show the question.
     */
    public void showWifiDialog() {
    }

    void pauseVideo() {
        if (mediaPlayer != null && currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            onStatePause();
        }
    }

    void resumeVideo() {
        if (mediaPlayer != null && currentState == STATE_PAUSE) {
            mediaPlayer.start();
            onStatePlaying();
        }
    }

    private void enterFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalScreen = currentScreen;
        normalParent.removeView(this);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setUp(dataSource, SCREEN_FULLSCREEN);
    }

    /** Leaves full screen: the player goes back to its place in the page. */
    public void quitFullscreen() {
        if (currentScreen != SCREEN_FULLSCREEN || normalParent == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        normalParent = null;
        setUp(dataSource, normalScreen);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
            mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * mediaPlayer.getDuration() / 100));
            onEvent(EVENT_SEEK_POSITION);
            if (currentState == STATE_PLAYING) {
                handler.post(progressTask);
            }
        }
    }

    /**
     * With touch gestures on, a sideways drag over the video seeks: the whole width is the whole
     * video.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!touchGestureEnabled || v != textureViewContainer || mediaPlayer == null || (currentState != STATE_PLAYING && currentState != STATE_PAUSE)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                seekingByTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                seekingByTouch = seekingByTouch || Math.abs(event.getX() - touchDownX) > getWidth() / 20f;
                break;
            case MotionEvent.ACTION_UP:
                if (seekingByTouch) {
                    int duration = mediaPlayer.getDuration();
                    long target = mediaPlayer.getCurrentPosition() + (long) ((event.getX() - touchDownX) / Math.max(1, getWidth()) * duration);
                    mediaPlayer.seekTo((int) Math.max(0, Math.min(duration, target)));
                    seekingByTouch = false;
                    onEvent(EVENT_SEEK_POSITION);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (currentState == STATE_PLAYING) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(progressTask);
    }

    /**
     * Stops and releases the player that is playing, wherever it is.
     */
    public static void releaseAllVideos() {
        Jzvd current = ScreenHelper.getCurrentPlayer();
        if (current != null) {
            current.quitFullscreen();
            current.release();
            ScreenHelper.setCurrentPlayer(null);
        }
    }

    /**
     * Back pressed: a player in full screen goes back to its page and takes the press.
     */
    public static boolean backPress() {
        Jzvd current = ScreenHelper.getCurrentPlayer();
        if (current != null && current.currentScreen == SCREEN_FULLSCREEN) {
            current.quitFullscreen();
            return true;
        }
        return false;
    }

    /**
     * Resumes the current player if it was left paused to be resumed.
     */
    public static void resumeCurrentPlayer() {
        Jzvd current = ScreenHelper.getCurrentPlayer();
        if (current != null) {
            current.resumeVideo();
        }
    }
}
