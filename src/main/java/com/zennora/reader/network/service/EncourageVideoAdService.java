package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.EncourageVideoRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;
import com.zennora.reader.mvp.model.RespBean.RewardStartReportResp;

import java.util.HashMap;

/**
 * Reports of the reward videos.
 */
public class EncourageVideoAdService extends BaseService<EncourageVideoAdService> {

    private static final EncourageVideoAdService instance = new EncourageVideoAdService();

    public static EncourageVideoAdService getInstance() {
        return instance;
    }

    public RewardStartReportResp postEncourageVideoStartReport(int bookId, int chapterId, String adId, long videoDuration, int loaderType, int userStatus, int contentType, int adIndex, String fromSource) {
        return post(Api.POST_ENCOURAGE_VIDEO_START_REPORT, RewardStartReportResp.class, null, "book_id", bookId, "chapter_id", chapterId, "ad_id", adId, "video_duration", videoDuration, "loader_type", loaderType, "user_status", userStatus, "content_type", contentType, "ad_index", adIndex, "from_source", fromSource);
    }

    public RewardEndReportResp postEncourageVideoEndReport(int bookId, int chapterId, String adId, long videoDuration, String orderId, int loaderType, int firstShowStatus, int userStatus, int contentType, int adIndex, String fromSource, HashMap<String, String> extras) {
        return post(Api.POST_ENCOURAGE_VIDEO_END_REPORT, RewardEndReportResp.class, extras, "book_id", bookId, "chapter_id", chapterId, "ad_id", adId, "video_duration", videoDuration, "order_id", orderId, "loader_type", loaderType, "first_show_status", firstShowStatus, "user_status", userStatus, "content_type", contentType, "ad_index", adIndex, "from_source", fromSource);
    }

    public BaseRespBean postFreeExpose(int bookId) {
        return post(Api.POST_FREE_EXPOSE, BaseRespBean.class, null, "book_id", bookId);
    }

    public EncourageVideoRespBean postIndependentExpose(int bookId, int chapterId, String adId, long videoDuration, int loaderType, int userStatus) {
        return post(Api.POST_INDEPENDENT_EXPOSE, EncourageVideoRespBean.class, null, "book_id", bookId, "chapter_id", chapterId, "ad_id", adId, "video_duration", videoDuration, "loader_type", loaderType, "user_status", userStatus);
    }
}
