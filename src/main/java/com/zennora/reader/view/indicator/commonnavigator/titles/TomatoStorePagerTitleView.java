package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;

import com.zennora.reader.util.PrefsHelper;

/**
 * The book store's channel tabs, on the red bar: white text in the red theme, dark text in theme
 * mode 1, the selected one larger and bold.
 */
public class TomatoStorePagerTitleView extends SimplePagerTitleView {

    public TomatoStorePagerTitleView(Context context) {
        super(context, 10, PrefsHelper.getThemeMode() != 1 ? 0xCCFFFFFF : 0xFF666666,
                PrefsHelper.getThemeMode() != 1 ? 0xFFFFFFFF : 0xFF333333, 15, 18, true);
    }
}
