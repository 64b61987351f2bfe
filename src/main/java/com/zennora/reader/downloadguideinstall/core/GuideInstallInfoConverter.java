package com.zennora.reader.downloadguideinstall.core;

import com.zennora.reader.download.engine.entity.DownloadAdInfo;
import com.zennora.reader.downloadguideinstall.GuideInstallInfoBean;

public class GuideInstallInfoConverter {

    public static GuideInstallInfoBean convert(DownloadAdInfo task) {
        GuideInstallInfoBean bean = new GuideInstallInfoBean();
        if (task != null) {
            bean.setDownlaodId(task.getId());
            bean.setApkPath(task.getFilePath());
            bean.setAppName(task.getTitle());
            bean.setPackageName(task.getPackageName());
            bean.setAdId(task.getAdId());
        }
        return bean;
    }
}
