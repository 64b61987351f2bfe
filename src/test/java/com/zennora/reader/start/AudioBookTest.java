package com.zennora.reader.start;

import android.app.Activity;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.AudioReaderActivity;
import com.zennora.reader.config.ReaderConfig2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The store's audio book opens in the player, which lists its chapters in 目录, reads on in
 * another voice from 音色 and goes on to the next chapter.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioBookTest extends AppTest {

    @After
    public void stopPlayer() {
        AudioPlayerManager.stop();
    }

    @Test
    public void theStoresAudioBookListsItsChaptersChangesVoiceAndPlaysTheNextChapter() throws Exception {
        // Each chapter's audio is a minute long; the settings outlive a test's application, so
        // the free listening time is set as a new install has it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ReaderConfig2.getInstance().setAudioBookFreeTime(30 * 60);
        Activity main = launch(null).get();
        tap(main, "都市");
        tap(main, "山风电台");
        Activity player = follow(main);
        assertTrue(player instanceof AudioReaderActivity);
        awaitPlaying();
        assertTrue(texts(player).contains("第1章 十一点"));

        tap(player, "目录");
        assertTrue(texts(player).containsAll(Arrays.asList("第1章 十一点", "第2章 回信", "第3章 停电")));
        tap(player, "第2章 回信");
        awaitPlaying();

        tap(player, "音色");
        tap(player, "男声");
        awaitPlaying();
        assertEquals("male", AudioPlayerManager.getCurrentAudio().getVoiceType());

        tap(player, "下一章");
        awaitPlaying();
        assertTrue(texts(player).contains("第3章 停电"));
        assertEquals("male", AudioPlayerManager.getCurrentAudio().getVoiceType());
    }

    private static void awaitPlaying() throws Exception {
        for (int i = 0; i < 100 && !AudioPlayerManager.isPlaying(); i++) {
            AppHost.settle();
        }
        assertTrue(AudioPlayerManager.isPlaying());
    }
}
