package com.zennora.reader.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.data.BookChapterDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.DownloadOnlyInfoEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.mvp.model.ReqBean.BuyBookReqBean;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.network.Downloader;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the chapters a purchase bought, or the readable chapters of a whole book, one book
 * after the other: the progress goes to the listeners and as DownloadProgressEvent, the end as
 * ChapterBatchDownloadEvent (tagged with the caller's tag) and, for a whole book,
 * ChapterBatchDownloadOnlyEvent. It also replays a purchase of chapters and switches a book's
 * auto-buy.
 */
public class BookSubscribeManager extends BasePresenter {
    private static BookSubscribeManager instance;

    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> progress = new ConcurrentHashMap<>();
    private final Set<Integer> queued = Collections.synchronizedSet(new HashSet<Integer>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BookSubscribeManager() {
    }

    public static BookSubscribeManager getInstance() {
        if (instance == null) {
            synchronized (BookSubscribeManager.class) {
                if (instance == null) {
                    instance = new BookSubscribeManager();
                }
            }
        }
        return instance;
    }

    public void addProgressListener(ProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Percent of the book's running download, 0 when none runs.
     */
    public int getDownloadProgress(int bookId) {
        Integer value = progress.get(bookId);
        return value == null ? 0 : value;
    }

    /**
     * Whether the book is being downloaded or waits in the automatic download list.
     */
    public boolean isDownloadQueued(int bookId) {
        return queued.contains(bookId) || PrefsHelper.getAutoDownloadBooks().contains(bookId);
    }

    /**
     * A new user switched in: the downloads' progress belongs to the previous one.
     */
    public void refresh() {
        progress.clear();
    }

    /**
     * Downloads the given chapters of the book.
     */
    public void subscribeChapters(final int bookId, final List<Integer> chapterIds, final String tag, int type) {
        final List<Integer> ids = new ArrayList<>(chapterIds);
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                download(bookId, ids, tag);
            }
        });
    }

    /**
     * Downloads every chapter of the book that may be read (free or bought).
     */
    public void startWholeBookDownload(final int bookId, final String tag, boolean fromAd) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookChapterDao dao = BookDetailDao.forBook(bookId);
                if (dao.getTotalChapterCount() == 0) {
                    ChapterDataManager.getInstance().syncChapterList(bookId);
                }
                List<Integer> ids = new ArrayList<>();
                for (BookChapterModel chapter : dao.getAllChapters()) {
                    if (chapter.vip == 0 || chapter.buy > 0) {
                        ids.add(chapter.id);
                    }
                }
                if (download(bookId, ids, tag) == 0) {
                    postEvent(new ChapterBatchDownloadOnlyEvent(bookId));
                }
            }
        });
    }

    private int download(int bookId, List<Integer> ids, String tag) {
        BookChapterDao dao = BookDetailDao.forBook(bookId);
        int code = 0;
        if (ids.isEmpty()) {
            code = -2;
        } else {
            queued.add(bookId);
            try {
                int done = 0;
                for (Integer id : ids) {
                    BookChapterModel chapter = dao.getChapterById(id);
                    done++;
                    // Each chapter's end is posted as its read answer, tagged with the caller's tag.
                    BookReadRespBean chapterResp = new BookReadRespBean();
                    BookReadModel read = new BookReadModel();
                    read.setChapter_id(id);
                    chapterResp.setData(read);
                    chapterResp.setTag(tag);
                    if (chapter != null && chapter.downloaded < 1 && !Downloader.getInstance().downloadChapter(bookId, chapter)) {
                        code = BookService.NETWORK_ERROR;
                        chapterResp.setCode(code);
                    }
                    postEvent(chapterResp);
                    notifyProgress(bookId, done * 100 / ids.size(), tag);
                }
            } finally {
                queued.remove(bookId);
                progress.remove(bookId);
            }
        }
        ChapterBatchDownloadEvent event = new ChapterBatchDownloadEvent();
        event.setBookId(bookId);
        event.setCode(code);
        event.setTag(tag);
        postEvent(event);
        return code;
    }

    private void notifyProgress(final int bookId, final int percent, String tag) {
        progress.put(bookId, percent);
        DownloadProgressEvent event = new DownloadProgressEvent(bookId, percent);
        event.setTag(tag);
        postEvent(event);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    listener.onProgressChanged(bookId, percent);
                }
            }
        });
    }

    /**
     * Posts how much of the book is on the device, as DownloadOnlyInfoEvent.
     */
    public void loadSubscribeStatus(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookChapterDao dao = BookDetailDao.forBook(bookId);
                postEvent(new DownloadOnlyInfoEvent(bookId, dao.hasLocalChapters() ? 1 : 0, dao.getUndownloadedCount()));
            }
        });
    }

    /**
     * Buys the chapters again, as a purchase that was cut off is replayed; answers the server's
     * code. Blocking.
     */
    public int batchSubscribe(int bookId, List<Integer> chapterIds) {
        BuyBookReqBean reqBean = new BuyBookReqBean();
        reqBean.setBook_id(bookId);
        reqBean.setType(0);
        reqBean.setChapter_ids(chapterIds);
        reqBean.setLast_sync_time(ChapterDataManager.getInstance().getLastSyncTime(bookId));
        BaseRespBean respBean = BookService.getInstance().requestLimit(1).buyBookWithChapter(reqBean);
        if (respBean.getCode() == 0) {
            BookDetailDao.forBook(bookId).setChapterSubscribed(chapterIds, 1);
        }
        return respBean.getCode();
    }

    /**
     * Switches the book's auto-buy; the server's answer is posted tagged with the caller's tag.
     */
    public void setAutoBuy(final int bookId, final String tag, final boolean on) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().setAutoBuy(bookId, on ? 1 : 0);
                if (respBean.getCode() == 0) {
                    com.zennora.reader.dao.BookShelfDao.getInstance().updateAutoBuy(bookId, on ? 1 : 0);
                }
                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }
}
