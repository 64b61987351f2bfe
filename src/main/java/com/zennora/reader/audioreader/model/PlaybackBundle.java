/*
 * Groups a playback request with its current status and source so the three travel as one value;
 * the fields are final and set only by the constructor, which stores the arguments as given
 * without null checks.
 */
package com.zennora.reader.audioreader.model;

import com.zennora.reader.player.PlaybackRequest;
import com.zennora.reader.player.PlaybackStatus;
import com.zennora.reader.player.PlaybackSource;

public class PlaybackBundle {

    private final PlaybackRequest request;

    private final PlaybackStatus progress;

    private final PlaybackSource source;

    public PlaybackBundle(PlaybackRequest request, PlaybackStatus progress, PlaybackSource source) {
        this.request = request;
        this.progress = progress;
        this.source = source;
    }

    public PlaybackSource getSource() {
        return source;
    }

    public PlaybackRequest getRequest() {
        return request;
    }

    public PlaybackStatus getProgress() {
        return progress;
    }
}
