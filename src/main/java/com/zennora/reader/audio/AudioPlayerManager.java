package com.zennora.reader.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.audioreader.model.AudioSource;
import com.zennora.reader.audioreader.model.PlayDataSource;
import com.zennora.reader.audioreader.model.PlaybackBundle;
import com.zennora.reader.audioreader.model.PlaybackProgress;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.RespBean.AudioResp;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.player.PlaybackSource;
import com.zennora.reader.player.PlaybackStatus;
import com.zennora.reader.player.util.StringUtils;
import com.zennora.reader.util.UserManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one audio book player, over Android's MediaPlayer. A chapter is asked from the server
 * for its audio, played at the book's speed, and followed by the next chapter unless the sleep
 * timer says otherwise. Without VIP, listening spends the free listening time, and playback
 * pauses when it is used up. Listeners hear every event on the main thread.
 */
public class AudioPlayerManager {

    public static final int MIN_SPEED_LEVEL = 2;
    public static final int MAX_SPEED_LEVEL = 8;
    // Sleep timer states, as the timing dialog lists them.
    public static final int TIMING_OFF = 0;
    public static final int TIMING_CHAPTER_END = 1;
    public static final int TIMING_DELAY = 2;

    private static final String PREFS = "audio_player";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<PlaybackRequest.AudioPlayerListener> listeners = new CopyOnWriteArrayList<>();

    private static MediaPlayer mediaPlayer;
    private static AudioInfo currentAudio;
    private static PlaybackBundle playback;
    private static int state = PlaybackStatus.IDLE;
    private static PlaybackProgress timing = new PlaybackProgress(0, TIMING_OFF, 0);
    private static boolean freeTimeUsedUp;

    private static final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            timing = new PlaybackProgress(0, TIMING_OFF, 0);
            if (state == PlaybackStatus.PREPARING) {
                stop();
            } else {
                pause();
            }
        }
    };

    private static final Runnable freeTimeTick = new Runnable() {
        @Override
        public void run() {
            if (state != PlaybackStatus.PLAYING) {
                return;
            }
            if (!UserManager.isVip()) {
                int left = ReaderConfig2.getInstance().getAudioBookFreeTime() - 1;
                ReaderConfig2.getInstance().setAudioBookFreeTime(Math.max(left, 0));
                if (left <= 0) {
                    freeTimeUsedUp = true;
                    pause();
                    return;
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static AudioInfo getCurrentAudio() {
        return currentAudio;
    }

    public static boolean isPlaying() {
        return state == PlaybackStatus.PLAYING;
    }

    public static PlaybackStatus getStatus() {
        long position = 0;
        long duration = 0;
        if (mediaPlayer != null && (state == PlaybackStatus.PLAYING || state == PlaybackStatus.PAUSED)) {
            position = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
        }
        return new PlaybackStatus(state, position, duration);
    }

    public static PlaybackBundle getPlayback() {
        return playback;
    }

    /**
     * True once the free listening time ran out; playing again needs VIP or more free time.
     */
    public static boolean isFreeTimeUsedUp() {
        return freeTimeUsedUp;
    }

    public static void addListener(PlaybackRequest.AudioPlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PlaybackRequest.AudioPlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Plays a chapter of a book. Without a chapter id the book goes on where it was left, or
     * from the chapter the server starts it with.
     */
    public static void play(final AudioInfo audio) {
        if (audio == null) {
            return;
        }
        releasePlayer();
        currentAudio = audio;
        for (PlaybackRequest.AudioPlayerListener l : listeners) {
            l.onAudioChanged(audio);
        }
        if (!canListen()) {
            freeTimeUsedUp = true;
            state = PlaybackStatus.PAUSED;
            notifyPause();
            return;
        }
        freeTimeUsedUp = false;
        state = PlaybackStatus.PREPARING;
        final int chapterId = audio.getChapterId() > 0 ? audio.getChapterId() : prefs().getInt(chapterKey(audio.getBookId()), 0);
        final long startPosition = chapterId == prefs().getInt(chapterKey(audio.getBookId()), -1)
                ? prefs().getLong(positionKey(audio.getBookId()), 0) : 0;
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final AudioResp resp = BookService.getInstance().getAudioChapter(audio.getBookId(), chapterId, audio.getVoiceType());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentAudio != audio || state != PlaybackStatus.PREPARING) {
                            return;
                        }
                        AudioResp.DataBean data = resp != null && resp.getCode() == 0 ? resp.getData() : null;
                        if (data == null || StringUtils.isEmpty(data.getUrl())) {
                            state = PlaybackStatus.STOPPED;
                            notifyStopped();
                            return;
                        }
                        audio.applyBean(data);
                        for (PlaybackRequest.AudioPlayerListener l : listeners) {
                            l.onAudioChanged(audio);
                        }
                        start(audio, data, audio.getChapterId() == chapterId ? startPosition : 0);
                    }
                });
            }
        });
    }

    private static void start(final AudioInfo audio, AudioResp.DataBean data, final long startPosition) {
        PlayDataSource dataSource = PlayDataSource.create(AudioSource.createFromBean(data), startPosition);
        playback = new PlaybackBundle(new com.zennora.reader.player.PlaybackRequest(audio, dataSource), new PlaybackStatus(PlaybackStatus.PREPARING, startPosition, 0),
                new PlaybackSource(dataSource.getUrl(), data.getVoice_type()));
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mediaPlayer != player) {
                    return;
                }
                for (PlaybackRequest.AudioPlayerListener l : listeners) {
                    l.onAudioPrepared(audio);
                }
                if (startPosition > 0) {
                    mp.seekTo((int) startPosition);
                }
                startPlayer();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer != player) {
                    return;
                }
                onChapterComplete(audio);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mediaPlayer == player) {
                    releasePlayer();
                    state = PlaybackStatus.STOPPED;
                    notifyStopped();
                }
                return true;
            }
        });
        try {
            player.setDataSource(dataSource.getUrl());
            player.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            state = PlaybackStatus.STOPPED;
            notifyStopped();
        }
    }

    private static void startPlayer() {
        applySpeed();
        mediaPlayer.start();
        state = PlaybackStatus.PLAYING;
        saveProgress();
        handler.removeCallbacks(freeTimeTick);
        handler.postDelayed(freeTimeTick, 1000);
        for (PlaybackRequest.AudioPlayerListener l : listeners) {
            l.onPlayStarted(currentAudio);
        }
    }

    /**
     * A finished chapter is followed by the next one, unless the timer stops at the chapter end.
     */
    private static void onChapterComplete(AudioInfo audio) {
        state = PlaybackStatus.COMPLETED;
        handler.removeCallbacks(freeTimeTick);
        AudioInfo next = audio.getNext();
        prefs().edit().putInt(chapterKey(audio.getBookId()), next != null ? next.getChapterId() : audio.getChapterId())
                .putLong(positionKey(audio.getBookId()), 0).apply();
        for (PlaybackRequest.AudioPlayerListener l : listeners) {
            l.onPlayCompleted();
        }
        if (timing.getState() == TIMING_CHAPTER_END) {
            timing = new PlaybackProgress(0, TIMING_OFF, 0);
            return;
        }
        if (next != null) {
            play(next);
        }
    }

    public static void pause() {
        if (state != PlaybackStatus.PLAYING || mediaPlayer == null) {
            return;
        }
        saveProgress();
        mediaPlayer.pause();
        state = PlaybackStatus.PAUSED;
        handler.removeCallbacks(freeTimeTick);
        notifyPause();
    }

    /**
     * Goes on with a paused chapter, or plays the current one again once it has stopped.
     */
    public static void resume() {
        if (state == PlaybackStatus.PAUSED && mediaPlayer != null) {
            if (!canListen()) {
                freeTimeUsedUp = true;
                notifyPause();
                return;
            }
            freeTimeUsedUp = false;
            startPlayer();
        } else if (state != PlaybackStatus.PLAYING && state != PlaybackStatus.PREPARING && currentAudio != null) {
            play(currentAudio);
        }
    }

    public static void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public static void stop() {
        saveProgress();
        releasePlayer();
        state = PlaybackStatus.STOPPED;
        notifyStopped();
    }

    public static void playNext() {
        AudioInfo next = currentAudio == null ? null : currentAudio.getNext();
        if (next != null) {
            play(next);
        }
    }

    public static void playPrevious() {
        AudioInfo prev = currentAudio == null ? null : currentAudio.getPrev();
        if (prev != null) {
            play(prev);
        }
    }

    public static void seekTo(int position) {
        if (mediaPlayer != null && (state == PlaybackStatus.PLAYING || state == PlaybackStatus.PAUSED)) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * The book's speed as a level of quarter steps: 4 is normal speed, 6 is 1.5 times.
     */
    public static int getSpeedLevel() {
        return currentAudio == null ? 4 : ReaderConfig2.getInstance().getAudioBookSpeed(currentAudio.getBookId());
    }

    public static float getSpeed() {
        return getSpeedLevel() * 0.25f;
    }

    /**
     * Keeps the speed for the book, between half and double speed, and plays on at it.
     */
    public static void setSpeedLevel(int level) {
        if (currentAudio == null) {
            return;
        }
        int clamped = Math.max(MIN_SPEED_LEVEL, Math.min(MAX_SPEED_LEVEL, level));
        ReaderConfig2.getInstance().setAudioBookSpeed(currentAudio.getBookId(), clamped);
        if (state == PlaybackStatus.PLAYING) {
            applySpeed();
        }
    }

    private static void applySpeed() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(getSpeed()));
        }
    }

    public static PlaybackProgress getTiming() {
        return timing;
    }

    /**
     * Sets the sleep timer: off, at the end of the chapter, or after the progress's position in
     * ms. A new choice replaces the running one.
     */
    public static void setTiming(PlaybackProgress progress) {
        handler.removeCallbacks(timerTask);
        timing = progress == null ? new PlaybackProgress(0, TIMING_OFF, 0) : progress;
        if (timing.getState() == TIMING_DELAY && timing.getPosition() > 0) {
            handler.postDelayed(timerTask, timing.getPosition());
        }
    }

    private static boolean canListen() {
        return UserManager.isVip() || ReaderConfig2.getInstance().getAudioBookFreeTime() > 0;
    }

    private static void saveProgress() {
        if (currentAudio == null || mediaPlayer == null || state != PlaybackStatus.PLAYING && state != PlaybackStatus.PAUSED) {
            return;
        }
        prefs().edit().putInt(chapterKey(currentAudio.getBookId()), currentAudio.getChapterId())
                .putLong(positionKey(currentAudio.getBookId()), mediaPlayer.getCurrentPosition()).apply();
    }

    private static void releasePlayer() {
        handler.removeCallbacks(freeTimeTick);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private static void notifyPause() {
        for (PlaybackRequest.AudioPlayerListener l : listeners) {
            l.onPause();
        }
    }

    private static void notifyStopped() {
        for (PlaybackRequest.AudioPlayerListener l : listeners) {
            l.onPlayStopped();
        }
    }

    private static SharedPreferences prefs() {
        return WKRApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String chapterKey(int bookId) {
        return "chapter_" + bookId;
    }

    private static String positionKey(int bookId) {
        return "position_" + bookId;
    }
}
