package com.zennora.reader.mvp.presenter;

import android.util.SparseArray;
import android.util.SparseLongArray;

import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.data.BookChapterDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookVolumeModel;
import com.zennora.reader.engine.ChapterLayout;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.BookChapterInfoEvent;
import com.zennora.reader.event.BookLeftFreeTimeEvent;
import com.zennora.reader.event.ChapterListIncUpdatedEvent;
import com.zennora.reader.event.ChapterListNoFoundEvent;
import com.zennora.reader.event.CursorChapterUpdatedEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.network.service.BookService;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalogue: it is read from the server into the chapter table (syncChapterList), and
 * the reader and the catalogue screens read it from there. A screen's request posts
 * ChapterListDownloadRespBean when the server's list was stored, and BookChapterInfoEvent with the
 * stored chapters. The chapters of a book are held in memory once its index was loaded.
 */
public class ChapterDataManager extends BasePresenter {
    private static ChapterDataManager instance;

    private final SparseLongArray lastSyncTimes = new SparseLongArray();
    private final SparseArray<List<BookChapterModel>> indexes = new SparseArray<>();
    private volatile boolean preloading = true;
    private volatile boolean backward;

    public ChapterDataManager() {
    }

    public static ChapterDataManager getInstance() {
        if (instance == null) {
            synchronized (ChapterDataManager.class) {
                if (instance == null) {
                    instance = new ChapterDataManager();
                }
            }
        }
        return instance;
    }

    private static BookChapterDao dao(int bookId) {
        return BookDetailDao.forBook(bookId);
    }

    // The server's catalogue

    /**
     * Reads the catalogue from the server into the chapter table; what is known locally of a
     * chapter (downloaded) is kept. Blocking.
     */
    public BaseRespBean syncChapterList(int bookId) {
        BaseRespBean<List<BookChapterModel>> respBean = BookService.getInstance().cache(0).getBookDetailChapter(bookId);
        if (respBean.getCode() == 0 && !respBean.hasData()) {
            respBean.setCode(-1);
        }
        if (respBean.getCode() == 0) {
            BookChapterDao dao = dao(bookId);
            int oldCount = dao.getTotalChapterCount();
            List<BookChapterModel> chapters = respBean.getData();
            List<Integer> updatedChapters = new ArrayList<>();
            for (BookChapterModel chapter : chapters) {
                BookChapterModel local = dao.getChapterById(chapter.id);
                if (local != null) {
                    chapter.downloaded = Math.max(chapter.downloaded, local.downloaded);
                    chapter.buy = Math.max(chapter.buy, local.buy);
                    // A chapter whose text changed on the server (another md5) is read again.
                    if (local.md5 != null && !local.md5.isEmpty() && !local.md5.equals(chapter.md5)) {
                        updatedChapters.add(chapter.id);
                    }
                }
            }
            dao.insertChapters(chapters);
            synchronized (lastSyncTimes) {
                lastSyncTimes.put(bookId, System.currentTimeMillis());
            }
            synchronized (indexes) {
                indexes.remove(bookId);
            }
            if (dao.getTotalChapterCount() > oldCount && oldCount > 0) {
                postEvent(new ChapterListIncUpdatedEvent());
            }
            if (!updatedChapters.isEmpty()) {
                postEvent(new CursorChapterUpdatedEvent(bookId, updatedChapters));
            }
        } else if (respBean.getCode() == 201000) {
            // The server no longer has the book's catalogue.
            postEvent(new ChapterListNoFoundEvent());
        }
        return respBean;
    }

    /**
     * Asks the server where a chapter missing locally lies (its neighbours). Blocking.
     */
    public BaseRespBean checkChapter(int bookId, int chapterId) {
        BaseRespBean respBean = BookService.getInstance().checkChapter(bookId, chapterId);
        if (respBean.getCode() == 0 && !respBean.hasData()) {
            respBean.setCode(-1);
        }
        return respBean;
    }

    /**
     * When the catalogue was last read from the server, 0 when never.
     */
    public long getLastSyncTime(int bookId) {
        synchronized (lastSyncTimes) {
            return lastSyncTimes.get(bookId, 0L);
        }
    }

    // The catalogue screens

    /**
     * remote posts the stored chapters (if any), then reads the server's list and posts
     * ChapterListDownloadRespBean tagged downloadTag; the screen then asks again for the stored
     * list. Without remote the stored chapters are posted as BookChapterInfoEvent tagged
     * screenTag; an empty table is read from the server first when fillEmpty is set.
     */
    public void fetchChapterList(final boolean remote, final boolean fillEmpty, final int bookId, final String screenTag, final String downloadTag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<BookChapterModel> chapters = dao(bookId).getAllChapters();
                boolean firstLoad = chapters == null || chapters.isEmpty();
                if (remote) {
                    // What is stored shows at once (offline too); the server's list follows.
                    if (!firstLoad) {
                        postChapters(bookId, chapters, false, screenTag);
                    }
                    postDownloadResult(bookId, syncChapterList(bookId), downloadTag);
                    return;
                }
                if (firstLoad && fillEmpty && syncChapterList(bookId).getCode() == 0) {
                    chapters = dao(bookId).getAllChapters();
                }
                postChapters(bookId, chapters, firstLoad, screenTag);
            }
        });
    }

    private void postChapters(int bookId, List<BookChapterModel> chapters, boolean firstLoad, String screenTag) {
        // Volumes are the type 1 rows of the chapter table; the screens list the other rows
        // under them.
        List<BookChapterModel> rows = new ArrayList<>();
        List<BookVolumeModel> volumes = new ArrayList<>();
        if (chapters != null) {
            for (BookChapterModel row : chapters) {
                if (row.type == 1) {
                    BookVolumeModel volume = new BookVolumeModel();
                    volume.id = row.id;
                    volume.name = row.name;
                    volume.seq_id = row.seq_id;
                    volumes.add(volume);
                } else {
                    rows.add(row);
                }
            }
        }
        BookChapterInfoEvent event = new BookChapterInfoEvent();
        event.setTag(screenTag);
        event.setBookChapterModels(chapters == null ? null : rows);
        event.setBookVolumeModels(volumes);
        event.setFirstLoad(firstLoad);
        postEvent(event);
        postBookState(bookId);
    }

    /**
     * Reads the next part of the catalogue from the server; answered like a remote
     * fetchChapterList, tagged with the caller's tag.
     */
    public void fetchChapterPage(final int bookId, final int page, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                postDownloadResult(bookId, syncChapterList(bookId), tag);
            }
        });
    }

    /**
     * The book's buying state (from its stored detail) and download state, for the catalogue's
     * download button.
     */
    private void postBookState(int bookId) {
        BookDetailModel detail = BookDetailDao.forBook(bookId).getBookDetail(bookId);
        if (detail == null) {
            return;
        }
        BookLeftFreeTimeEvent state = new BookLeftFreeTimeEvent();
        state.setBookType(detail.book_type);
        state.setHasBuy(detail.has_buy);
        state.setPrice(detail.price);
        state.setBuyType(detail.buy_type);
        state.setInApp(detail.in_app);
        state.setHasLocal(dao(bookId).hasLocalChapters() ? 1 : 0);
        state.setNoLocalCount(dao(bookId).getUndownloadedCount());
        state.setDisable_dl(detail.disable_dl == 1);
        postEvent(state);
    }

    private void postDownloadResult(int bookId, BaseRespBean result, String tag) {
        ChapterListDownloadRespBean respBean = new ChapterListDownloadRespBean();
        respBean.setCode(result.getCode());
        respBean.setMessage(result.getMessage());
        ChapterListDownloadRespBean.DataBean data = new ChapterListDownloadRespBean.DataBean();
        data.setBookId(bookId);
        respBean.setData(data);
        respBean.setTag(tag);
        postEvent(respBean);
    }

    // The reader

    /**
     * Holds the book's chapters in memory for the page turns.
     */
    public void loadChapterIndex(int bookId) {
        List<BookChapterModel> chapters = dao(bookId).getAllChapters();
        synchronized (indexes) {
            indexes.put(bookId, chapters);
        }
    }

    /**
     * Volumes are rows of the chapter table (type 1); they come with the chapter index.
     */
    public void loadVolumeIndex(int bookId) {
        synchronized (indexes) {
            if (indexes.get(bookId) != null) {
                return;
            }
        }
        loadChapterIndex(bookId);
    }

    private List<BookChapterModel> index(int bookId) {
        synchronized (indexes) {
            return indexes.get(bookId);
        }
    }

    public BookChapterModel getChapterBySeqId(int bookId, int seqId) {
        List<BookChapterModel> chapters = index(bookId);
        if (chapters != null) {
            for (BookChapterModel chapter : chapters) {
                if (chapter.seq_id == seqId) {
                    return chapter;
                }
            }
        }
        return dao(bookId).getChapterBySeq(seqId);
    }

    /**
     * The chapter before the one at seqId.
     */
    public BookChapterModel getPreviousChapter(int bookId, int seqId) {
        return getChapterBySeqId(bookId, seqId - 1);
    }

    /**
     * The chapter after the one at seqId.
     */
    public BookChapterModel getNextChapter(int bookId, int seqId) {
        return getChapterBySeqId(bookId, seqId + 1);
    }

    /**
     * Up to count chapters before seqId, in reading order.
     */
    public List<BookChapterModel> getPreviousChapters(int bookId, int count, int seqId) {
        List<BookChapterModel> list = new ArrayList<>();
        for (int seq = Math.max(1, seqId - count); seq < seqId; seq++) {
            BookChapterModel chapter = getChapterBySeqId(bookId, seq);
            if (chapter != null) {
                list.add(chapter);
            }
        }
        return list;
    }

    /**
     * Up to count chapters after seqId, in reading order.
     */
    public List<BookChapterModel> getNextChapters(int bookId, int count, int seqId) {
        List<BookChapterModel> list = new ArrayList<>();
        List<BookChapterModel> after = dao(bookId).getChaptersFrom(seqId + 1);
        if (after != null) {
            for (int i = 0; i < after.size() && i < count; i++) {
                list.add(after.get(i));
            }
        }
        return list;
    }

    public List<BookChapterModel> getChapterList(int bookId, int offset, int count) {
        return dao(bookId).queryChapters(offset, count);
    }

    public int getChapterCount(int bookId) {
        return dao(bookId).getTotalChapterCount();
    }

    public int getMinSeqId(int bookId) {
        List<BookChapterModel> first = dao(bookId).queryChapters(0, 1);
        return first == null || first.isEmpty() ? 0 : first.get(0).seq_id;
    }

    public int getMaxSeqId(int bookId) {
        int count = dao(bookId).getTotalChapterCount();
        if (count <= 0) {
            return 0;
        }
        List<BookChapterModel> last = dao(bookId).queryChapters(count - 1, 1);
        return last == null || last.isEmpty() ? 0 : last.get(0).seq_id;
    }

    /**
     * No more chapters are fetched ahead until the reader turns pages again.
     */
    public void stopPreload() {
        preloading = false;
    }

    /**
     * Pages are turned towards the start; chapters are fetched ahead in that direction.
     */
    public void setBackward(boolean backward) {
        this.backward = backward;
        preloading = true;
    }

    /**
     * Reads one chapter from the server for the fast open, laid out by the engine's loader;
     * failures are added to errors and give a layout without content. Blocking.
     */
    public ChapterLayout fetch(ReadConfig readConfig, int bookId, int chapterId, boolean preview, int autoBuy, int lineCount,
                               ArrayList<Exception> errors) {
        BookChapterModel chapter = dao(bookId).getChapterById(chapterId);
        if (chapter == null) {
            chapter = new BookChapterModel();
            chapter.id = chapterId;
        }
        com.zennora.reader.engine.ChapterLoader loader = new com.zennora.reader.engine.ChapterLoader(bookId, null, lineCount == 1);
        ChapterLayout layout = loader.load(0, readConfig, chapter, true, autoBuy, chapter.seq_id, "fast", "next", 0, !preview);
        if (layout != null && errors != null) {
            errors.addAll(layout.exceptions);
        }
        return layout;
    }

    /**
     * The book's detail as far as a chapter's answer tells it, for a fast open without a stored
     * detail.
     */
    public BookDetailModel buildDetail(BookReadModel readModel, BookReadModel.PullShortDetailBean shortDetail) {
        if (shortDetail == null) {
            return null;
        }
        BookDetailModel detail = new BookDetailModel();
        detail.id = shortDetail.getId();
        detail.name = shortDetail.getName();
        detail.cover = shortDetail.getCover();
        detail.author_name = shortDetail.getAuthor_name();
        return detail;
    }
}
