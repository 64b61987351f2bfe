package com.zennora.reader.engine.ad.cache;

import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Entry point of the reader's ads for the screens that show them.
 */
public class AdEngine {

    private static final AdEngine instance = new AdEngine();

    public static AdEngine getInstance() {
        return instance;
    }

    /**
     * A download ad of that network first asks the network for the real download address.
     */
    public void requestGdtDownload(WFADRespBean.DataBean.AdsBean bean, GDTDownloadRespBean.ClickType clickType, String tag) {
        PageAdHelper.getInstance().startGdtDownload(bean, clickType, tag);
    }
}
