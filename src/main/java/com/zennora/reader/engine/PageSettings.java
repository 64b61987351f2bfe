package com.zennora.reader.engine;

/**
 * Device state the pages draw: the battery (level of scale, charging) and the local reader's
 * tip state.
 */
public class PageSettings {
    public int level;
    public int scale;
    public boolean charging;
    public int state;
    public int position;
    public boolean showTips;
}
