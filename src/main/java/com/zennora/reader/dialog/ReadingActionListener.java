package com.zennora.reader.dialog;

/**
 * Callbacks from the reading settings controls to the reader screen.
 */
public interface ReadingActionListener {

    void onReset();

    void onProgressChanged(int progress);

    void onSettingsOpen();

    void onBrightnessChanged(Boolean isSystem, float brightness);

    void onNightModeChanged(boolean isNightMode);

    void onFontSizeChanged(int fontSize);

    void onRefresh();

}
