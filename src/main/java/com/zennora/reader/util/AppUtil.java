package com.zennora.reader.util;

/**
 * How the stat reports use the network, and the user facts they carry.
 */
public class AppUtil {

    /**
     * 0 sends events live only with a network; any other value queues them in the database
     * whenever the work directory is ready.
     */
    public static int getStatNetMode() {
        return ConfigCacheUtil.getInt("stat_net_mode", 0);
    }

    /**
     * The user's VIP state: 0 normal, 1 VIP, 2 expired.
     */
    public static int getUserType() {
        return UserManager.getUserAccount().getIsVip();
    }

    public static int getBigCoverConf() {
        return PrefsHelper.getGlobalCoverUiConf();
    }
}
