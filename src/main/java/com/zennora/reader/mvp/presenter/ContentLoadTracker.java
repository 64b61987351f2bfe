package com.zennora.reader.mvp.presenter;

import android.os.SystemClock;
import android.util.SparseArray;

import com.zennora.reader.livedata.RankChannelLiveData;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Loads the rank channels and the rank lists (RankListRespBean, tagged with the caller's tag) and
 * measures how long a page took from start(source) to its first rank list, reported once per start.
 */
public class ContentLoadTracker extends BasePresenter {
    private static final int CACHE_SECONDS = 24 * 3600;
    private static ContentLoadTracker instance;
    private final SparseArray<Long> startTimes = new SparseArray<>();

    private ContentLoadTracker() {
    }

    public static ContentLoadTracker getInstance() {
        if (instance == null) {
            synchronized (ContentLoadTracker.class) {
                if (instance == null) {
                    instance = new ContentLoadTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a page (source) that shows the ranks: loads the rank channels into
     * RankChannelLiveData.
     */
    public void start(int source) {
        synchronized (startTimes) {
            startTimes.put(source, SystemClock.elapsedRealtime());
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                RankChannelLiveData.getInstance().postValue(BookService.getInstance().getRankChannel());
            }
        });
    }

    private void loaded(int source, int code) {
        Long start;
        synchronized (startTimes) {
            start = startTimes.get(source);
            startTimes.remove(source);
        }
        if (start == null) {
            return;
        }
        try {
            JSONObject ext = new JSONObject();
            ext.put("source", source);
            ext.put("code", code);
            ext.put("duration", SystemClock.elapsedRealtime() - start);
            StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010607", -1, null, System.currentTimeMillis(), ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rankList(final int channelId, final String endpoint, final int offset, final int limit, final int periodId,
                          final Object tag, final int source, final int cacheSeconds) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().cache(cacheSeconds).getRankList(channelId, endpoint, offset, limit, periodId);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag(tag);
                loaded(source, respBean.getCode());
                postEvent(respBean);
            }
        });
    }

    public void loadRankList(int channelId, String endpoint, int offset, int limit, int periodId, Object tag, int source) {
        rankList(channelId, endpoint, offset, limit, periodId, tag, source, 0);
    }

    /**
     * The same list, answered from the cache when it holds it.
     */
    public void loadCachedRankList(int channelId, String endpoint, int offset, int limit, int periodId, Object tag, int source) {
        rankList(channelId, endpoint, offset, limit, periodId, tag, source, CACHE_SECONDS);
    }

    /**
     * The day-hot rank of a channel, page by page.
     */
    public void loadRankList(final int channelId, final int limit, final int page, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().getDayHotRankList(channelId, page, limit);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }
}
