package com.zennora.reader.audio;

import android.os.Looper;

import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.audioreader.model.PlaybackProgress;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio book player over the backend stand-in: a chapter's audio is asked from the server and
 * played; the speed is kept per book within half and double speed; the sleep timer pauses after
 * its time, and the chapter-end timer stops before the next chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerManagerTest {

    private BackendServer server;
    private final List<String> events = new ArrayList<>();
    private final PlaybackRequest.AudioPlayerListener listener = new PlaybackRequest.AudioPlayerListener() {
        @Override
        public void onPlayStarted(AudioInfo audioInfo) {
            events.add("start " + audioInfo.getChapterId());
        }

        @Override
        public void onPlayCompleted() {
            events.add("complete");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        ServiceGenerator.setBaseUrl(server.start());
        // Every chapter's audio is a minute long and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The settings outlive a test's application: this test has the default half hour to listen for free.
        ReaderConfig2.getInstance().setAudioBookFreeTime(30 * 60);
        AudioPlayerManager.addListener(listener);
    }

    @After
    public void tearDown() {
        AudioPlayerManager.stop();
        AudioPlayerManager.removeListener(listener);
        server.stop();
    }

    @Test
    public void chapterPlaysAtTheBooksSpeedAndTheTimersStopIt() throws Exception {
        AudioPlayerManager.play(AudioInfo.create(101, 10101, null));
        awaitPlaying();
        assertEquals("start 10101", events.get(events.size() - 1));
        assertEquals(10101, AudioPlayerManager.getCurrentAudio().getChapterId());

        // Speed levels are quarter steps, kept for the book and clamped to 0.5x..2x.
        AudioPlayerManager.setSpeedLevel(9);
        assertEquals(8, ReaderConfig2.getInstance().getAudioBookSpeed(101));
        assertEquals(2.0f, AudioPlayerManager.getSpeed(), 0f);
        AudioPlayerManager.setSpeedLevel(6);
        assertEquals(1.5f, AudioPlayerManager.getSpeed(), 0f);

        // A 15-second timer pauses the playback once the time is up.
        AudioPlayerManager.setTiming(new PlaybackProgress(2, AudioPlayerManager.TIMING_DELAY, 15 * 1000L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(AudioPlayerManager.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(AudioPlayerManager.isPlaying());
        assertEquals(AudioPlayerManager.TIMING_OFF, AudioPlayerManager.getTiming().getState());

        // Stopping at the chapter end: the chapter completes and the next one is not started.
        AudioPlayerManager.setTiming(new PlaybackProgress(1, AudioPlayerManager.TIMING_CHAPTER_END, 0));
        AudioPlayerManager.resume();
        assertTrue(AudioPlayerManager.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete", events.get(events.size() - 1));
        assertFalse(AudioPlayerManager.isPlaying());
        assertEquals(10101, AudioPlayerManager.getCurrentAudio().getChapterId());
    }

    private static void awaitPlaying() throws InterruptedException {
        for (int i = 0; i < 500 && !AudioPlayerManager.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(AudioPlayerManager.isPlaying());
    }
}
