package com.zennora.reader.audioreader.model;

/**
 * One choice of the speed dialog: the speed as a level of quarter steps (4 is normal speed).
 */
public class SpeedItem {

    private final int id;
    private final int speedLevel;

    public SpeedItem(int id, int speedLevel) {
        this.id = id;
        this.speedLevel = speedLevel;
    }

    public int getId() {
        return id;
    }

    public int getSpeedLevel() {
        return speedLevel;
    }
}
