package com.zennora.reader.downloadguideinstall.backend;

import com.zennora.reader.util.ConfigCacheUtil;

/**
 * The guided install's part of the server config ("xtinstall_conf"): the feature switches and the
 * sign-out dialog's limits. A missing section reads as an empty config, so callers fall back to
 * their defaults.
 */
public class ConfigProvider {
    private static final String KEY = "xtinstall_conf";
    private static ConfigProvider instance;

    public static synchronized ConfigProvider getInstance() {
        if (instance == null) {
            instance = new ConfigProvider();
        }
        return instance;
    }

    public Config getConfig() {
        Config config = ConfigCacheUtil.getObject(KEY, Config.class);
        return config != null ? config : new Config();
    }

    public static class Config {
        private FunSwitch fun_switch;
        private InstalloptSingout installopt_singout;

        public FunSwitch getFun_switch() {
            return fun_switch;
        }

        public InstalloptSingout getInstallopt_singout() {
            return installopt_singout;
        }
    }

    public static class FunSwitch {
        private int xtinstall_enable;
        private int notify_enable;
        private int listen_enable;

        public int getXtinstall_enable() {
            return xtinstall_enable;
        }

        public int getNotify_enable() {
            return notify_enable;
        }

        public int getListen_enable() {
            return listen_enable;
        }
    }

    public static class InstalloptSingout {
        private int appshowtime;
        private int forcetime;
        private int quitinterval;
        private int forceswitch;

        public int getAppshowtime() {
            return appshowtime;
        }

        public int getForcetime() {
            return forcetime;
        }

        public int getQuitinterval() {
            return quitinterval;
        }

        public int getForceswitch() {
            return forceswitch;
        }
    }
}
