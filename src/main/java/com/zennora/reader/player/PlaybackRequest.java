package com.zennora.reader.player;

import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.audioreader.model.PlayDataSource;

/**
 * One chapter to play: which chapter, and the audio it plays from.
 */
public class PlaybackRequest {

    private final AudioInfo audio;
    private final PlayDataSource dataSource;

    public PlaybackRequest(AudioInfo audio, PlayDataSource dataSource) {
        this.audio = audio;
        this.dataSource = dataSource;
    }

    public AudioInfo getAudio() {
        return audio;
    }

    public PlayDataSource getDataSource() {
        return dataSource;
    }
}
