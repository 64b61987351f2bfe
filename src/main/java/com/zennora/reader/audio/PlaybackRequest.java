package com.zennora.reader.audio;

import com.zennora.reader.audioreader.model.AudioInfo;

/**
 * The callbacks of the audio player. The screens know its events under several names; each name
 * falls back to the next, so the one a listener overrides is the one it hears.
 */
public final class PlaybackRequest {

    private PlaybackRequest() {
    }

    public abstract static class AudioPlayerListener {

        public void onAudioPrepared(AudioInfo audioInfo) {
        }

        public void onPlayStarted(AudioInfo audioInfo) {
            onAudioPlay();
        }

        public void onAudioPlay() {
            onPlayResumed();
        }

        public void onPlayResumed() {
        }

        public void onPause() {
        }

        public void onPlayStopped() {
            onAudioStop();
        }

        public void onAudioStop() {
        }

        public void onPlayCompleted() {
            onAudioComplete();
        }

        public void onAudioComplete() {
        }

        public void onAudioChanged(AudioInfo audioInfo) {
        }
    }
}
