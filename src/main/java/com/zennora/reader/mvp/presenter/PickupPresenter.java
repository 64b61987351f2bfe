package com.zennora.reader.mvp.presenter;

import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.stat.StatReporter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bookshelf: adding books (the answer is posted sticky as AddShelfCodeRespBean carrying the
 * saved shelf row), deleting them (BookShelfDeleteRespBean carrying the rows left), syncing the
 * local shelf with the account's shelf on the server (BookshelfSyncEvent), the shelf's banner,
 * recommendations and inserted recommendations, and the reading progress kept on each row.
 * Shelf rows read once are kept in memory until they change.
 */
public class PickupPresenter extends BasePresenter {
    /**
     * The tag of the sync event that only shows the books kept locally.
     */
    public static final String TAG_LOCAL_BOOKS = "show_local_books";

    private static PickupPresenter instance;

    private final Map<Integer, BookShelfModel> shelfCache = new HashMap<>();
    private volatile boolean preloadLoading;
    private volatile int shelfMode;

    private PickupPresenter() {
    }

    public static PickupPresenter getInstance() {
        if (instance == null) {
            synchronized (PickupPresenter.class) {
                if (instance == null) {
                    instance = new PickupPresenter();
                }
            }
        }
        return instance;
    }

    // Adding to the shelf

    public void addToBookshelf(int bookId, boolean showToast, String fromTag, String extSourceId, String pageCode, boolean report) {
        addToBookshelf(bookId, showToast, fromTag, extSourceId, pageCode, "", "", "", report, null);
    }

    public void addToBookshelf(int bookId, boolean showToast, String fromTag, String extSourceId, String pageCode,
                               String upackRecId, String cpackUniRecId, boolean report) {
        addToBookshelf(bookId, showToast, fromTag, extSourceId, pageCode, "", upackRecId, cpackUniRecId, report, null);
    }

    public void addToBookshelf(int bookId, boolean showToast, String fromTag, String extSourceId, String pageCode,
                               String positionCode, String upackRecId, String cpackUniRecId, boolean report) {
        addToBookshelf(bookId, showToast, fromTag, extSourceId, pageCode, positionCode, upackRecId, cpackUniRecId, report, null);
    }

    /**
     * Adds the book on the server, then keeps its row locally. The add is reported under the
     * caller's page and position when asked to.
     */
    public void addToBookshelf(final int bookId, boolean showToast, final String fromTag, final String extSourceId, final String pageCode,
                               final String positionCode, final String upackRecId, final String cpackUniRecId, final boolean report,
                               final String itemCode) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AddShelfCodeRespBean respBean = BookService.getInstance().addBookShelf(bookId);
                if (respBean.getCode() == 0) {
                    BookShelfModel model = BookShelfDao.getInstance().getBook(bookId);
                    if (model == null) {
                        model = buildShelfModel(bookId);
                    }
                    model.action_time = System.currentTimeMillis();
                    BookShelfDao.getInstance().save(model);
                    BookShelfDao.getInstance().updateShelfStatus(bookId, 1);
                    synchronized (shelfCache) {
                        shelfCache.put(bookId, model);
                    }
                    respBean.setCustomData(model);
                    if (report) {
                        reportAdd(bookId, extSourceId, pageCode, positionCode, itemCode, upackRecId, cpackUniRecId);
                    }
                }
                respBean.setTag(fromTag);
                EventBus.getDefault().postSticky(respBean);
            }
        });
    }

    /**
     * Reports a tap on a charge's pay button (a VIP charge when vip) for the book, under the
     * caller's page: the item is the charge's source tag and sub-tag, or itemCode when given.
     */
    public void reportChargeClick(int bookId, boolean vip, String itemCode, String extSourceId, String pageCode,
                                  String sourceTag, String sourceSubTag, boolean autoBuy) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("vip", vip ? 1 : 0);
            ext.put("autobuy", autoBuy ? 1 : 0);
            StatReporter.getInstance().reportNativeClick(extSourceId, pageCode, sourceTag,
                    itemCode != null ? itemCode : sourceSubTag, bookId, null, System.currentTimeMillis(), -1, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportAdd(int bookId, String extSourceId, String pageCode, String positionCode, String itemCode,
                           String upackRecId, String cpackUniRecId) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("upack_rec_id", upackRecId);
            ext.put("cpack_uni_rec_id", cpackUniRecId);
            StatReporter.getInstance().reportCustomEvent(extSourceId, pageCode, positionCode,
                    itemCode != null ? itemCode : "wkr27010101", bookId, null, System.currentTimeMillis(), ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A shelf row for a book, from its detail (read from the server when not kept locally).
     */
    private BookShelfModel buildShelfModel(int bookId) {
        BookShelfModel model = new BookShelfModel();
        model.book_id = bookId;
        BookDetailModel detail = BookRepository.getInstance().getBookDetailSync(bookId);
        if (detail != null) {
            model.book_name = detail.name;
            model.author_name = detail.author_name;
            model.cover = detail.cover;
            model.cate1_id = detail.cate1_id;
            model.finish = detail.finish;
            model.book_type = detail.book_type;
            model.buy_type = detail.buy_type;
            model.has_buy = detail.has_buy;
            model.in_app = detail.in_app;
            model.disable_dl = detail.disable_dl;
            model.mark = detail.mark;
            model.is_audio_book = detail.getIs_audio_book();
            model.audio_flag = detail.getAudio_flag();
            model.audio_book_id = detail.getAudio_book_id();
        }
        return model;
    }

    // Deleting

    /**
     * Deletes the books on the server and, once it agreed, locally.
     */
    public void delete(final List<Integer> bookIds) {
        if (bookIds == null || bookIds.isEmpty()) {
            return;
        }
        final List<Integer> ids = new ArrayList<>(bookIds);
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                StringBuilder joined = new StringBuilder();
                for (Integer id : ids) {
                    if (joined.length() > 0) {
                        joined.append(',');
                    }
                    joined.append(id);
                }
                BookShelfDeleteRespBean respBean = BookService.getInstance().deleteBookShelf(joined.toString());
                if (respBean.getCode() == 0) {
                    for (Integer id : ids) {
                        BookShelfDao.getInstance().deleteBook(id);
                        BookShelfDao.getInstance().updateShelfStatus(id, 0);
                        synchronized (shelfCache) {
                            shelfCache.remove(id);
                        }
                    }
                    respBean.setDeleteIdList(ids);
                }
                List<BookShelfModel> books = BookShelfDao.getInstance().getAllBooks();
                BookshelfCache.getInstance().setBooks(books);
                respBean.setCustomData(books);
                postEvent(respBean);
            }
        });
    }

    // Queries

    public BookShelfModel getShelfBook(int bookId) {
        synchronized (shelfCache) {
            if (shelfCache.containsKey(bookId)) {
                return shelfCache.get(bookId);
            }
        }
        BookShelfModel model = BookShelfDao.getInstance().getBook(bookId);
        synchronized (shelfCache) {
            if (shelfCache.containsKey(bookId)) {
                return shelfCache.get(bookId);
            }
            shelfCache.put(bookId, model);
        }
        return model;
    }

    public boolean isOnShelf(int bookId) {
        return getShelfBook(bookId) != null;
    }

    /**
     * The ids of the list that are on the shelf.
     */
    public List<String> filterOnShelf(List<String> bookIds) {
        List<String> onShelf = new ArrayList<>();
        if (bookIds == null) {
            return onShelf;
        }
        for (String id : bookIds) {
            try {
                if (isOnShelf(Integer.parseInt(id))) {
                    onShelf.add(id);
                }
            } catch (NumberFormatException e) {
                // not a book id
            }
        }
        return onShelf;
    }

    /**
     * The book's row changed on disk; it is read again when next asked for.
     */
    public void invalidateReadStatus(int bookId) {
        synchronized (shelfCache) {
            shelfCache.remove(bookId);
        }
    }

    /**
     * A new user switched in: the kept rows belong to the previous one.
     */
    public void resetUser() {
        synchronized (shelfCache) {
            shelfCache.clear();
        }
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // Reading progress kept on the shelf row

    public void markBookOpened(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookShelfModel model = BookShelfDao.getInstance().getBook(bookId);
                if (model != null) {
                    model.is_readed = 1;
                    model.new_update = 0;
                    model.last_read_time = System.currentTimeMillis();
                    save(model);
                }
            }
        });
    }

    public void updateReadChapter(final int bookId, final int chapterId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookShelfModel model = BookShelfDao.getInstance().getBook(bookId);
                if (model != null) {
                    model.read_chapter_id = chapterId;
                    model.last_read_time = System.currentTimeMillis();
                    save(model);
                }
            }
        });
    }

    public void updateProgress(final int bookId, final float percent, final int chapterId, final String chapterName, final int chapterSeq,
                               final int pageIndex, final int pageCount, final int maxSeqId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookShelfModel model = BookShelfDao.getInstance().getBook(bookId);
                if (model != null) {
                    model.readed_percent = percent;
                    model.read_chapter_id = chapterId;
                    model.last_chapter_seq_id = chapterSeq;
                    model.last_chapter_inner_index = pageIndex;
                    model.last_chapter_page_count = pageCount;
                    if (maxSeqId > 0) {
                        model.max_chapter_seq_id = maxSeqId;
                    }
                    model.last_read_time = System.currentTimeMillis();
                    save(model);
                }
            }
        });
    }

    private void save(BookShelfModel model) {
        BookShelfDao.getInstance().save(model);
        synchronized (shelfCache) {
            shelfCache.put(model.book_id, model);
        }
    }

    // Syncing the shelf with the server

    /**
     * Reads the account's shelf from the server and makes the local shelf match it: books added
     * elsewhere come in, books removed elsewhere go, books imported from files stay. The local
     * shelf is posted with code 0, or with the failure's code and the local books unchanged.
     */
    public void requestShelfBooks(final int source, final boolean showLoading, final boolean force) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                postEvent(syncWithServer(null));
            }
        });
    }

    /**
     * The same sync, tagged with the caller's tag; refreshAd also reloads the shelf's banner.
     */
    public void syncShelf(final String tag, final boolean refreshAd) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                postEvent(syncWithServer(tag));
            }
        });
        if (refreshAd) {
            refreshBanner(0);
        }
    }

    BookshelfSyncEvent syncWithServer(String tag) {
        BookshelfSyncEvent event = new BookshelfSyncEvent();
        event.setTag(tag);
        BookShelfRespBean respBean = BookService.getInstance().getBookShelf();
        event.setCode(respBean.getCode());
        if (respBean.getCode() == 0) {
            Set<Integer> serverIds = new HashSet<>();
            if (respBean.getData() != null) {
                for (BookShelfRespBean.DataBean item : respBean.getData()) {
                    if (item == null || item.getBook_id() <= 0) {
                        continue;
                    }
                    serverIds.add(item.getBook_id());
                    BookShelfModel model = BookShelfDao.getInstance().getBook(item.getBook_id());
                    if (model == null) {
                        model = buildShelfModel(item.getBook_id());
                        model.action_time = System.currentTimeMillis();
                        BookShelfDao.getInstance().save(model);
                        BookShelfDao.getInstance().updateShelfStatus(item.getBook_id(), 1);
                    }
                }
            }
            for (BookShelfModel local : BookShelfDao.getInstance().getAllBooks()) {
                if (local.is_local_book != 1 && !serverIds.contains(local.book_id)) {
                    BookShelfDao.getInstance().deleteBook(local.book_id);
                    BookShelfDao.getInstance().updateShelfStatus(local.book_id, 0);
                }
            }
            // the server's entries: the shelf auto-opens the one marked open
            event.setSyncBooks(respBean.getData());
            synchronized (shelfCache) {
                shelfCache.clear();
            }
        }
        List<BookShelfModel> books = BookShelfDao.getInstance().getAllBooks();
        event.setBooks(books);
        BookshelfCache.getInstance().setBooks(books);
        return event;
    }

    /**
     * Posts the books kept locally at once, before any sync (code 1, tag "show_local_books").
     */
    public void loadLocalBooks(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookshelfSyncEvent event = new BookshelfSyncEvent();
                event.setCode(1);
                event.setTag(TAG_LOCAL_BOOKS);
                List<BookShelfModel> books = BookShelfDao.getInstance().getAllBooks();
                event.setBooks(books);
                BookshelfCache.getInstance().setBooks(books);
                postEvent(event);
            }
        });
    }

    // The shelf's banner and recommendations

    /**
     * The banner over the shelf, posted as BookshelfAdRespBean.
     */
    public void refreshBanner(final int type) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().getBookshelfBanner(type);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                postEvent(respBean);
            }
        });
    }

    /**
     * A recommendation to show after the book at position, posted as
     * BookShelfInsertRecommendBookRespBean tagged with the position.
     */
    public void insertRecommend(final int bookId, final int position) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().getShelfInsertRecommend(bookId);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag(position);
                postEvent(respBean);
            }
        });
    }

    /**
     * A page of recommended books (BookshelfRecommendRespBean, tagged with the caller's tag): of a
     * book list when bookListId is given, else of the shelf's feed, continuing after lastNode.
     */
    public void requestRecommendBooks(final String bookListId, final int type, final String tag, final boolean refresh,
                                      final boolean manual, final int page, final ShelfNodeDataWraper lastNode) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().cache(refresh ? 0 : 600).getBookshelfRecommend(bookListId, type, page);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }

    public void loadRecommendBooks(boolean refresh, String bookListId, int type, String tag, boolean manual) {
        requestRecommendBooks(bookListId, type, tag, refresh, manual, 1, null);
    }

    /**
     * The books a new user's shelf starts with, posted as PreloadBooksLoadedEvent. A load
     * already under way is not started twice.
     */
    public void loadPreloadBooks(final String tag) {
        if (preloadLoading) {
            return;
        }
        preloadLoading = true;
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookshelfRecommendRespBean respBean = BookService.getInstance().getPreloadBooks();
                com.zennora.reader.event.PreloadBooksLoadedEvent event = new com.zennora.reader.event.PreloadBooksLoadedEvent();
                event.setCode(respBean.getCode());
                event.setRemotePreloadBooks(respBean.getCode() == 0);
                // The whole list comes in one answer, so it replaces what the shelf shows.
                event.setRefresh(true);
                List<ShelfNodeDataWraper> books = new ArrayList<>();
                if (respBean.getCode() == 0 && respBean.getData() != null) {
                    for (BookshelfRecommendRespBean.DataBean book : respBean.getData()) {
                        books.add(new ShelfNodeDataWraper<>(book));
                    }
                }
                event.setPreloadBooks(books);
                postEvent(event);
            }
        });
    }

    public void onPreloadBooksLoaded() {
        preloadLoading = false;
    }

    /**
     * The shelf shows as a grid (2) or a list (1); sync also keeps it on the account.
     */
    public void setShelfMode(final int mode, boolean sync) {
        shelfMode = mode;
        if (sync) {
            runOnBackground(new Runnable() {
                @Override
                public void run() {
                    BookService.getInstance().setShelfMode(mode);
                }
            });
        }
    }
}
