/*
 * Callbacks for reading-setting changes: day mode, background, brightness, eye protection, font
 * size, page mode and opening more settings.
 */
package com.zennora.reader.dialog;

public interface ReadingActionListener {

    void onDayMode();

    void onBackgroundChanged(int background);

    void onOpenMoreSetting();

    void onBrightnessChanged(Boolean isSystem, float brightness);

    void onProtectModeChanged(boolean enabled);

    void onFontSizeChanged(int fontSize);

    void onPageModeClick();

}
