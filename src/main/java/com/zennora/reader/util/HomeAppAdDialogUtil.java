package com.zennora.reader.util;

import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * The home page app-ad dialog's settings while the server sent none: a config with its defaults.
 */
public class HomeAppAdDialogUtil {

    public static ConfigRespBean.HomeAppAdDialogConfig getDefaultConfig() {
        return new ConfigRespBean.HomeAppAdDialogConfig();
    }
}
