package com.zennora.reader.event;

/**
 * Asks the reader to switch to the background with the given index.
 */
public class ChangeBackgroundEvent {
    private int background;

    public ChangeBackgroundEvent(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }
}
