package com.zennora.reader.audioreader;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.FreeAudioBookDialog;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.tianman.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio book screen over the backend stand-in: it plays the book from its first chapter, goes
 * on to the next chapter on the button, and without VIP stops once the free listening time is
 * spent, offering the free-time dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderActivityTest {

    private BackendServer server;
    private ActivityController<AudioReaderActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        ServiceGenerator.setBaseUrl(server.start());
        // Every chapter's audio is a minute long and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The settings outlive a test's application: each test starts with 5 seconds to listen for free.
        ReaderConfig2.getInstance().setAudioBookFreeTime(5);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        AudioPlayerManager.stop();
        server.stop();
    }

    @Test
    public void playsTheBookChapterByChapterUntilTheFreeTimeIsSpent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioReaderActivity.class);
        intent.putExtra("book_id", 101);
        screen = Robolectric.buildActivity(AudioReaderActivity.class, intent).setup();
        awaitPlaying();
        assertEquals("灯火长路", text(R.id.audio_reader_book_name));
        assertEquals("第1章 最后的灯笼", text(R.id.audio_reader_chapter_name));

        screen.get().findViewById(R.id.audio_reader_next).performClick();
        awaitPlaying();
        assertEquals("第2章 石桥", text(R.id.audio_reader_chapter_name));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(AudioPlayerManager.isPlaying());
        assertTrue(AudioPlayerManager.isFreeTimeUsedUp());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FreeAudioBookDialog);
        screen.get().findViewById(R.id.audio_reader_play).performClick();
        assertFalse(AudioPlayerManager.isPlaying());
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private static void awaitPlaying() throws InterruptedException {
        for (int i = 0; i < 500 && !AudioPlayerManager.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(AudioPlayerManager.isPlaying());
    }
}
