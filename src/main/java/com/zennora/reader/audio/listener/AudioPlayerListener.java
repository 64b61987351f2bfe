package com.zennora.reader.audio.listener;

import com.zennora.reader.audio.PlaybackRequest;
import com.zennora.reader.audioreader.model.AudioInfo;

/**
 * The player's events as start, pause, stop, finish and a change of chapter.
 */
public abstract class AudioPlayerListener extends PlaybackRequest.AudioPlayerListener {

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onFinish();

    public abstract void onAudioInfoChanged(AudioInfo audioInfo);

    @Override
    public void onPlayStarted(AudioInfo audioInfo) {
        onStart();
    }

    @Override
    public void onPlayStopped() {
        onStop();
    }

    @Override
    public void onPlayCompleted() {
        onFinish();
    }

    @Override
    public void onAudioChanged(AudioInfo audioInfo) {
        onAudioInfoChanged(audioInfo);
    }
}
