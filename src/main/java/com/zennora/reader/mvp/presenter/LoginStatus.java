package com.zennora.reader.mvp.presenter;

import com.zennora.reader.util.FavoriteConfigStore;

public class LoginStatus {

    /**
     * The red dot on the sex switch shows while its show quota is not used up.
     */
    public static boolean shouldShowSexRedDot() {
        return FavoriteConfigStore.checkRedShowQuota(false);
    }
}
