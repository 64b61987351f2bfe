package com.zennora.reader.engine;

import com.zennora.reader.mvp.model.ReadConfigBean;

/**
 * The button settings that replace a page ad's own when the reader has them.
 */
public class PageButtonHelper {
    private static ReadConfigBean.PageCloseAdConfModel buttonConfig;
    private static String buttonExtra;

    public static ReadConfigBean.PageCloseAdConfModel getButtonConfig() {
        return buttonConfig;
    }

    public static String getButtonExtra() {
        return buttonExtra;
    }
}
