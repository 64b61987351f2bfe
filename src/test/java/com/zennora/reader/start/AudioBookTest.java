package com.zennora.reader.start;

import android.app.Activity;
import android.os.Looper;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.AudioReaderActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.FreeAudioBookDialog;
import com.zennora.reader.tianman.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: the store's audio book opens in the player, which pauses and plays on,
 * lists its chapters in 目录, reads on in another voice from 音色, goes to the next and previous
 * chapter, keeps the speed picked for the book, stops on its sleep timers, and without VIP stops
 * once the free listening time is spent.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioBookTest extends AppTest {

    @After
    public void stopPlayer() {
        AudioPlayerManager.stop();
    }

    @Test
    public void theStoresAudioBookPlaysItsChaptersAtItsSpeedAndVoiceUntilATimerOrTheFreeTimeStopsIt() throws Exception {
        // Each chapter's audio is an hour long; the settings outlive a test's application, so the
        // free listening time is set here: two hours.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60 * 60_000, 0));
        ReaderConfig2.getInstance().setAudioBookFreeTime(2 * 60 * 60);
        Activity main = launch(null).get();
        tap(main, "都市");
        tap(main, "山风电台");
        Activity player = follow(main);
        assertTrue(player instanceof AudioReaderActivity);
        awaitPlaying();
        assertTrue(texts(player).contains("第1章 十一点"));
        tap(player, "暂停");
        assertFalse(AudioPlayerManager.isPlaying());
        tap(player, "播放");
        awaitPlaying();

        tap(player, "目录");
        assertTrue(texts(player).containsAll(Arrays.asList("第1章 十一点", "第2章 回信", "第3章 停电")));
        tap(player, "第2章 回信");
        awaitPlaying();

        tap(player, "音色");
        tap(player, "男声");
        awaitPlaying();
        assertEquals("male", AudioPlayerManager.getCurrentAudio().getVoiceType());

        // The next and the previous chapter are read in the voice picked.
        tap(player, "下一章");
        awaitPlaying();
        assertTrue(texts(player).contains("第3章 停电"));
        tap(player, "上一章");
        awaitPlaying();
        assertTrue(texts(player).contains("第2章 回信"));
        assertEquals("male", AudioPlayerManager.getCurrentAudio().getVoiceType());

        // The speed picked is the book's.
        tap(player, "倍速");
        tap(player, "1.5倍速");
        assertEquals(1.5f, AudioPlayerManager.getSpeed(), 0f);
        assertEquals(6, ReaderConfig2.getInstance().getAudioBookSpeed(AudioPlayerManager.getCurrentAudio().getBookId()));

        // The 15 minutes' timer pauses once its time is up.
        tap(player, "定时");
        tap(player, "15分钟后");
        listen(Duration.ofMinutes(14));
        assertTrue(AudioPlayerManager.isPlaying());
        listen(Duration.ofMinutes(2));
        assertFalse(AudioPlayerManager.isPlaying());

        // Stopping at the chapter's end: the previous chapter is heard to its end, and the next
        // one does not start.
        tap(player, "定时");
        tap(player, "听完当前章");
        tap(player, "上一章");
        awaitPlaying();
        listen(Duration.ofMinutes(61));
        AppHost.settle();
        assertFalse(AudioPlayerManager.isPlaying());
        assertTrue(texts(player).containsAll(Arrays.asList("第1章 十一点", "播放")));

        // Without VIP the free time runs out: the player stops and offers more, and plays no more.
        tap(player, "播放");
        awaitPlaying();
        for (int i = 0; i < 60 && AudioPlayerManager.isPlaying(); i++) {
            listen(Duration.ofMinutes(1));
        }
        assertTrue(AudioPlayerManager.isFreeTimeUsedUp());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FreeAudioBookDialog && ShadowDialog.getLatestDialog().isShowing());
        tap(top(player).findViewById(R.id.iv_close));
        tap(player, "播放");
        assertFalse(AudioPlayerManager.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FreeAudioBookDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the player play on for the time. */
    private static void listen(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void awaitPlaying() throws Exception {
        for (int i = 0; i < 100 && !AudioPlayerManager.isPlaying(); i++) {
            AppHost.settle();
        }
        assertTrue(AudioPlayerManager.isPlaying());
    }
}
