package com.zennora.reader.mvp.presenter;

import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

import java.io.File;

/**
 * The fallback video ads kept in the default ad folder, played from their files when no ad can
 * be loaded. A video is kept under the md5 of its url.
 */
public class AdFileResolver {
    private static AdFileResolver instance;

    public static synchronized AdFileResolver getInstance() {
        if (instance == null) {
            instance = new AdFileResolver();
        }
        return instance;
    }

    /**
     * Whether a fallback video is at hand.
     */
    public boolean isReady() {
        File[] files = new File(StoragePaths.getDefaultAdDir()).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ad's local file: a downloaded path of the ad, else the kept copy of its video url, else
     * the url itself.
     */
    public String getVideoPath(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return null;
        }
        if (adsBean.getLocal_path() != null) {
            for (String path : adsBean.getLocal_path()) {
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        }
        String url = adsBean.getVideoUrl();
        if (url == null) {
            return null;
        }
        File kept = new File(StoragePaths.getDefaultAdDir(), Md5Util.md5(url));
        return kept.isFile() ? kept.getAbsolutePath() : url;
    }
}
