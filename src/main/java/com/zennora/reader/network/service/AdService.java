package com.zennora.reader.network.service;

import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * The app's own ad requests.
 */
public class AdService extends BaseService<AdService> {

    private static final AdService instance = new AdService();

    public static AdService getInstance() {
        return instance;
    }

    public WFADRespBean getEncourageVideoAd(String requestId, int adType, int slotId, int bookId, int chapterId, int scene) {
        return get(Api.GET_ENCOURAGE_VIDEO_AD, WFADRespBean.class, "request_id", requestId, "ad_type", adType, "slot_id", slotId, "book_id", bookId, "chapter_id", chapterId, "scene", scene);
    }

    public WFADRespBean getPageAd(String requestId, int pageType, int chapterId, int pos, int size, int slotId, String pageCode, String extra, int adCount, WifiAdRequestDataBean.Story story) {
        return post(Api.GET_PAGE_AD, WFADRespBean.class, story, "request_id", requestId, "page_type", pageType, "chapter_id", chapterId, "pos", pos, "size", size, "slot_id", slotId, "page_code", pageCode, "extra", extra, "ad_count", adCount);
    }

    public GDTDownloadRespBean reuestGuangDianTongDownloadData(String url) {
        return get(url, GDTDownloadRespBean.class);
    }
}
