package com.zennora.reader.audio.listener;

import com.zennora.reader.audio.PlaybackRequest;
import com.zennora.reader.audioreader.model.AudioInfo;

/**
 * The player's events as states: prepared, playing, paused, stopped and complete.
 */
public abstract class AudioStateListener extends PlaybackRequest.AudioPlayerListener {

    public abstract void onPrepared(AudioInfo info);

    public abstract void onPlay(AudioInfo info);

    public abstract void onStop();

    public abstract void onComplete();

    @Override
    public void onAudioPrepared(AudioInfo audioInfo) {
        onPrepared(audioInfo);
    }

    @Override
    public void onPlayStarted(AudioInfo audioInfo) {
        onPlay(audioInfo);
    }

    @Override
    public void onPlayStopped() {
        onStop();
    }

    @Override
    public void onPlayCompleted() {
        onComplete();
    }
}
