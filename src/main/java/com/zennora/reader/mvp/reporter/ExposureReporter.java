package com.zennora.reader.mvp.reporter;

import android.content.Context;

import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Reports the shows and plays of the book videos in the bookstore and of the shelf's
 * recommendations.
 */
public class ExposureReporter {
    private static final String POS_VIDEO = "wkr27010";
    private static final String ITEM_VIDEO_EVENT = "wkr27010460";
    private static final String ITEM_VIDEO_COMPLETE = "wkr27010461";
    private static final String ITEM_VIDEO_CLICK = "wkr27010462";
    private static final String ITEM_VIDEO_PLAY_CLICK = "wkr27010463";
    private static final String ITEM_VIDEO_STATE = "wkr27010464";
    private static final String ITEM_SHELF_RECOMMEND = "wkr104502";
    private static ExposureReporter instance;

    public static synchronized ExposureReporter getInstance() {
        if (instance == null) {
            instance = new ExposureReporter();
        }
        return instance;
    }

    private static JSONObject json(Object... pairs) {
        JSONObject ext = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                ext.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    private static int bookIdOf(VideoModel model) {
        return model == null ? -1 : model.getBook_id();
    }

    public void onBannerVideoEvent(int type, int playEvent, int position, int bookId, VideoModel model, String statPage) {
        StatReporter.getInstance().reportCustomEvent(null, statPage, POS_VIDEO, ITEM_VIDEO_EVENT, bookId, null,
                System.currentTimeMillis(), json("type", type, "event", playEvent, "position", position));
    }

    public void onVideoComplete(String statPage, VideoModel model) {
        StatReporter.getInstance().reportCustomEvent(null, statPage, POS_VIDEO, ITEM_VIDEO_COMPLETE, bookIdOf(model), null,
                System.currentTimeMillis(), null);
    }

    public void onVideoItemClick(String statPage, VideoModel model) {
        StatReporter.getInstance().reportNativeClick(null, statPage, POS_VIDEO, ITEM_VIDEO_CLICK, bookIdOf(model), null,
                System.currentTimeMillis(), bookIdOf(model), null);
    }

    public void onVideoPlayClick(String statPage, VideoModel model) {
        StatReporter.getInstance().reportNativeClick(null, statPage, POS_VIDEO, ITEM_VIDEO_PLAY_CLICK, bookIdOf(model), null,
                System.currentTimeMillis(), bookIdOf(model), null);
    }

    public void onVideoStateChanged(int type, int position, int showNative, String statPage, int bookId) {
        StatReporter.getInstance().reportCustomEvent(null, statPage, POS_VIDEO, ITEM_VIDEO_STATE, bookId, null,
                System.currentTimeMillis(), json("type", type, "position", position, "show_native", showNative));
    }

    /**
     * The show of a shelf recommendation item.
     */
    public void reportExposure(Context context, BookshelfRecommendRespBean.DataBean data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject ext = new JSONObject(new JsonConverter().toJson(data));
            StatReporter.getInstance().reportShow(null, "wkr1", "wkr1045", ITEM_SHELF_RECOMMEND, -1, null,
                    System.currentTimeMillis(), -1, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String POS_SHELF_VIDEO = "wkr1047";
    private static final String ITEM_SHELF_CLICK = "wkr104701";
    private static final String ITEM_SHELF_VIDEO_PLAY = "wkr104702";
    private static final String ITEM_SHELF_VIDEO_PLAY_CLICK = "wkr104703";
    private static final String ITEM_SHELF_VIDEO_ACTION = "wkr104704";
    private static final String ITEM_SHELF_VIDEO_SCROLLED = "wkr104705";
    private static final String ITEM_SHELF_VIDEO_COVER_CLICK = "wkr104706";

    private static int bookIdOf(BookshelfRecommendRespBean.DataBean data) {
        return data == null ? -1 : data.getId();
    }

    /**
     * A shelf recommendation's read button.
     */
    public void reportClick(String pageId, BookshelfRecommendRespBean.DataBean model) {
        StatReporter.getInstance().reportNativeClick(null, pageId, POS_SHELF_VIDEO, ITEM_SHELF_CLICK, bookIdOf(model), null,
                System.currentTimeMillis(), bookIdOf(model), null);
    }

    public void reportVideoPlay(int type, int position, int isPlay, String pageId, int bookId) {
        StatReporter.getInstance().reportNativeClick(null, pageId, POS_SHELF_VIDEO, ITEM_SHELF_VIDEO_PLAY, bookId, null,
                System.currentTimeMillis(), bookId, json("type", type, "position", position, "is_play", isPlay));
    }

    public void reportVideoPlayClick(String pageId, BookshelfRecommendRespBean.DataBean data) {
        StatReporter.getInstance().reportNativeClick(null, pageId, POS_SHELF_VIDEO, ITEM_SHELF_VIDEO_PLAY_CLICK, bookIdOf(data), null,
                System.currentTimeMillis(), bookIdOf(data), null);
    }

    public void reportVideoAction(int type, int action, int position, int bookId, Object video, String pageId) {
        StatReporter.getInstance().reportCustomEvent(null, pageId, POS_SHELF_VIDEO, ITEM_SHELF_VIDEO_ACTION, bookId, null,
                System.currentTimeMillis(), json("type", type, "action", action, "position", position));
    }

    public void reportVideoScrolled(String pageId, BookshelfRecommendRespBean.DataBean data) {
        StatReporter.getInstance().reportCustomEvent(null, pageId, POS_SHELF_VIDEO, ITEM_SHELF_VIDEO_SCROLLED, bookIdOf(data), null,
                System.currentTimeMillis(), null);
    }

    public void reportVideoCoverClick(String pageId, BookshelfRecommendRespBean.DataBean data) {
        StatReporter.getInstance().reportNativeClick(null, pageId, POS_SHELF_VIDEO, ITEM_SHELF_VIDEO_COVER_CLICK, bookIdOf(data), null,
                System.currentTimeMillis(), bookIdOf(data), null);
    }
}
