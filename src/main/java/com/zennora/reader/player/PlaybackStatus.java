package com.zennora.reader.player;

/**
 * Where a playback stands: its state, and the position and length of the chapter in ms.
 */
public class PlaybackStatus {

    public static final int IDLE = 0;
    public static final int PREPARING = 1;
    public static final int PLAYING = 2;
    public static final int PAUSED = 3;
    public static final int STOPPED = 4;
    public static final int COMPLETED = 5;

    private final int state;
    private final long position;
    private final long duration;

    public PlaybackStatus(int state, long position, long duration) {
        this.state = state;
        this.position = position;
        this.duration = duration;
    }

    public int getState() {
        return state;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }
}
