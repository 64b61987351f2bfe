/*
 * Snapshot of a playback type, state code and position.
 */
package com.zennora.reader.audioreader.model;

public class PlaybackProgress {

    private int state = 0;

    private int type;
    private long position;

    public PlaybackProgress(int type, int state, long position) {
        this.type = type;
        this.state = state;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public long getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }

    /**
     * True only for states other than 0 and 1 with a positive position: state 2 at 1500 gives
     * true, while state 1 at 1500 or state 2 at 0 gives false.
     */
    public boolean hasProgress() {
        return getState() != 1 && getState() != 0 && getPosition() > 0;
    }
}
