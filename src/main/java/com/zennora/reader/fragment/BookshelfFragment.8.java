package com.zennora.reader.fragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.adapter.ShelfBannerAdapter;
import com.zennora.reader.adapter.ShelfItemDecoration;
import com.zennora.reader.application.AppEventManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.engine.ad.cache.AdManager2;
import com.zennora.reader.event.AuthAutoEvent;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.event.BookOpenEvent;
import com.zennora.reader.event.BookShelfTabBadgeEvent;
import com.zennora.reader.event.BookStoreShelfBookUpdateEvent;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.SwitchBubbleConfSuccess;
import com.zennora.reader.event.UserSwitchEvent;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookshelfCache;
import com.zennora.reader.mvp.presenter.BookshelfExtraPresenter;
import com.zennora.reader.mvp.presenter.BookshelfPresenter;
import com.zennora.reader.mvp.presenter.ShowStatManager;
import com.zennora.reader.mvp.report.ExposureReporter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.wkvideo.NetworkChecker;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架页
 */
public class BookshelfFragment extends BaseFragment
        implements BookShelfAdapter.OnShelfActionListener,
        BookShelfAdapter.OnBookLongClickListener,
        StateView.StateListener, StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a, View.OnClickListener,
        OpDataListener,
        BookShelfAdapter.OnShelfEmptyListener, BookShelfAdapter.OnVideoActionListener, ProgressListener {

    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    private boolean hasLoadedCache;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private View headerView;
    private boolean isInitialized;
    private OnBookshelfListener onBookshelfListener;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private BookShelfAdapter adapter;
    private RelativeLayout toolbarLayout;
    private GridLayoutManager gridLayoutManager;
    private ImageView toolbarImage;
    private Context context;
    private View topView;
    private List<BookShelfModel> bookShelfModels;
    private SmartRefreshLayout refreshLayout;
    private boolean isGridMode;
    private boolean isAuthDone;
    private StateView stateView;
    private LoginCircleView loginCircleView;
    /**
     * The timestamp suffix makes the tag differ between fragment instances.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private ShelfItemDecoration itemDecoration = null;
    private ShelfBannerAdapter bannerAdapter2 = null;
    private boolean bookIdsChanged = false;
    // when set, failed syncs show no empty state and no toast
    private boolean isSilentSync = false;
    // retry once when the server reports synced books but returns an empty shelf
    private boolean shouldRetryEmptySync = false;
    private boolean isFirstLoad = true;
    private boolean pendingRefresh = false;
    private int lastBookId = -1;
    private int pendingPosition = -1;

    @Override
    public void onMoreClicked(int adapterPosition, View view, BookShelfModel model) {
        if (model != null) {
            // Fast repeated taps are ignored so the settings dialog opens only once.
            if (!ClickUtils.isFastClick()) {
                showBookSettingDialog(model);
            }
        }
    }

    /**
     * Cancelable is false, yet the key listener still dismisses on back. Confirming also closes
     * the parent dialog that opened this one.
     */
    public void showDeleteConfirmDialog(final int bookId, String bookName,
                                        final AlertDialog parentDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(String.format("确认删除作品\n\n%s", bookName));
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                List<Integer> bookIds = new ArrayList<>();
                bookIds.add(bookId);
                BookshelfPresenter.getInstance().delete(bookIds);
                parentDialog.dismiss();
            }
        });
        builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int i, KeyEvent event) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    return true;
                }
                return false;
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 150;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Toggles between list (shelf type 1) and grid (shelf type 2). Both modes use the same
     * GridLayoutManager; only grid installs the span lookup.
     */
    public void switchListMode() {
        if (adapter == null) {
            return;
        }
        resetRefreshState();

        // 埋点
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", isGridMode? 1 : 2);
            StatReporter.getInstance().reportNativeClick(getStatSourceId(), getPageId(), "wkr103",
                    "wkr10304", -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int bookCount = adapter.getBookCount();
        if (isGridMode) {
            // The first visible position is read before the adapter changes so the same item can
            // be scrolled back to.
            int pos = gridLayoutManager.findFirstVisibleItemPosition();
            isGridMode = false;
            adapter.setShelfType(1);
            updateRefreshState();
            adapter.clearPlaceholder();
            adapter.setBooks(bookShelfModels);
            // Removing before adding keeps the decoration attached exactly once however often the
            // mode is switched.
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(pos);
        } else {
            int pos = gridLayoutManager.findFirstVisibleItemPosition();
            isGridMode = true;
            adapter.setShelfType(2);
            updateRefreshState();
            adapter.setBooks(bookShelfModels);
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
            adapter.applyGridSpanLookup(gridLayoutManager);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(pos);
        }
        // The new mode is stored locally and passed to the presenter as 2 for grid, 1 for list.
        ReaderConfig2.getInstance().setGridMode(isGridMode);
        BookshelfPresenter.getInstance().setShelfMode(isGridMode ? 2 : 1, false);
        // The book count can change across the switch, and the count stat is sent only when it
        // does.
        if (bookCount != adapter.getBookCount()) {
            trackBookNumStat();
        }

        // 上报
        if (adapter != null) {
            // The report code depends on whether the cached shelf had been loaded. Nothing is
            // reported when the adapter has no extra nodes.
            if (!hasLoadedCache && adapter.hasMultipleNodes()) {
                reportRecTypeStat("wkr27010103");
                reportNewUserRecShow("wkr27010103");
            } else if (hasLoadedCache && adapter.hasMultipleNodes()) {
                reportRecTypeStat("wkr27010102");
                reportNewUserRecShow("wkr27010102");
            }
        }
    }

    /**
     * Static and bound to the main looper, so posts from any thread run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onWrapperStart() {
        LogUtil.info("VVVVV", "bookshelf -- onWraperStart() --");
        notifyMainActivity();
    }

    public void onWrapperStop() {
        LogUtil.info("VVVVV", "bookshelf -- onWraperStop() --");
        ShowStatManager.getInstance().flush();
    }

    @Override
    public void onPullRefresh() {

        // With login type 0 a refresh needs a connection and otherwise only toasts. Other login
        // types request regardless. The sync below always runs.
        if (UserManager.getLoginType() == 0) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                updateLoadingState();
                BookshelfPresenter.getInstance().requestShelfBooks(0, true, false);
            } else {
                ToastUtil.show(R.string.network_exception_tips);
            }
        } else {
            updateLoadingState();
            BookshelfPresenter.getInstance().requestShelfBooks(0, true, false);
        }

        // 同步书架
        syncBookshelf();

        // A failure in the click stat must not break the refresh, so it is swallowed.
        try {
            StatReporter.getInstance().reportNativeClick(getStatSourceId(), getPageId(), "wkr1013",
                    "wkr101302", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {

        }
    }

    public void playVisibleVideos() {
        NetworkChecker.autoPlayVisibleVideo(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
    }

    @Override
    public void onVideoPlayClicked(int adapterPosition, BookshelfRecommendRespBean.DataBean dataBean) {
        ExposureReporter.getInstance().reportVideoPlayClick(getVideoStatSource(), dataBean);
        IntentUtil.startReader(getContext(), dataBean.getId());
        if (dataBean.getHasBookShelf() == false) {
            BookshelfPresenter.getInstance().addBookShelf(dataBean.getId(), true, null,
                    getStatSourceId(), getPageId(), "", "", true);
            ToastUtil.show(R.string.add_book_shelf_success);
        }
    }

    private ReadDurationResp.DataBean readDuration = null;
    private boolean isAudioPlaying = false;

    /**
     * Without an open VIP, no auth is requested; the audio flag is cleared and the main tab is
     * notified instead.
     */
    public void requestVipReadAuth(final String bookId) {
        if(!UserManager.getVipInfo().isVipOpen()) {
            isAudioPlaying = false;
            notifyMainTab();
            return;
        }
        refreshWithTag(null);
        AccountManager.getInstance().requestBookAuth(bookId, "read");
    }

    public BookShelfModel getCurrentBook() {
        if(adapter != null) {
            return adapter.getCurrentBook();
        }
        return null;
    }

    @Override
    public void onVideoAction(int action, Object value, int adapterPosition,
                              BookshelfRecommendRespBean.DataBean dataBean) {
        // Every action is reported. Action 3 also sends a scroll report.
        ExposureReporter.getInstance().reportVideoAction(0, action, adapterPosition, dataBean.getId(),
                dataBean.getVideo(), getVideoStatSource());
        switch (action) {
            case 3:
                ExposureReporter.getInstance().reportVideoScrolled(getVideoStatSource(), dataBean);
                break;
        }
    }

    @Override
    public void onInsertBookBodyClicked(BookShelfInsertRecommendBookRespBean.DataBean dataBean) {
        StatParams params = new StatParams();
        params.put("cate1_id", dataBean.getCate1_id());
        StatReporter.getInstance().reportNativeClick(getStatSourceId(), getPageId(), "wkr1046",
                "wkr104603", dataBean.getBook_id(), query(), System.currentTimeMillis(), -1,
                params);
        IntentUtil.startCategoryList(getActivity(), dataBean.getCate1_name(), dataBean.getCate1_id(),
                dataBean.getCate2_id(), null, false, dataBean.getType(), 0);
    }

    @Override
    public void onBookstoreClick() {
        IntentUtil.startDeepLink(getActivity(), "wkwfreader://app/go/bookstore");
    }

    @Override
    public void onVideoCoverClicked(int adapterPosition, BookshelfRecommendRespBean.DataBean dataBean) {
        // Click type 1 opens the reader, any other value opens book detail.
        if (ReaderConfig2.getInstance().getVideoClickType() == 1) {
            IntentUtil.startReader(getContext(), dataBean.getId());
        } else {
            IntentUtil.startBookDetail(getContext(), dataBean.getId(), true);
        }
        ExposureReporter.getInstance().reportVideoCoverClick(getVideoStatSource(), dataBean);
    }


    /**
     * Books are requested for the new user before per-user state, the read-duration header and the
     * presenter user, is reset. The sync then runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handUserSwitch(UserSwitchEvent event) {
        BookshelfPresenter.getInstance().requestShelfBooks(1, true, true);
        readDuration = null;
        BookshelfPresenter.getInstance().resetUser();
        updateReadDurationHeader(null);
        syncBookshelf();
    }

    /**
     * Priority 2 delivers this before lower-priority subscribers of the same event.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean event) {
        if (event.getCode() == 0) {
            if ("logout".equals(event.getTag())) {
                adapter.setHeaderHidden(false);
                refreshListOnChange();
            } else if ("wifi-login".equals(event.getTag())) {
                adapter.setHeaderHidden(true);
                loginCircleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only until the first successful auth. Later events are ignored once isAuthDone is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthAutoEvent(AuthAutoEvent event) {
        if (!isAuthDone) {
            if (event.isSuccess()) {
                isAuthDone =true;
                loadBookshelf();
                applyPendingShelfActions();
            } else {
                if (NetworkUtils.isNetworkAvailable()) {
                    // On auth failure with network, local books are loaded if no cache has been
                    // shown yet. Otherwise the retry view is shown.
                    if (!hasLoadedCache) {
                        BookshelfPresenter.getInstance().loadLocalBooks("BookshelfFragment");
                    } else {
                        if (stateView != null) {
                            stateView.showRetry();
                        }
                    }
                } else {
                    if (stateView != null) {
                        stateView.showRetry();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthSuccessEvent(AuthSuccessEvent event) {
        // The shelf request and sync here run once, because isNeedBoreBroadcast is set before they
        // start.
        if (UserManager.getChannelType() == 1L) {
            if (!WKRApplication.getInstance().hasNotification()) {
                if (!WKRApplication.getInstance().isNeedBoreBroadcast()) {
                    WKRApplication.getInstance().setNeedBoreBroadcast(true);
                    BookshelfPresenter.getInstance().requestShelfBooks(1, false, false);
                    syncBookshelf();
                }
            }
            if(!WKRApplication.getInstance().isShowSplashAd()) {
                dismissBubble(true);
            }
        }
    }

    /**
     * Sticky subscriber, so an add event posted before registration is still delivered here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleBookshelfAdd(AddShelfCodeRespBean event) {
        // Runs before the null check, so even a null event refreshes the pending banner item.
        // Resetting to -1 makes that happen once.
        if (bannerAdapter2 != null && lastBookId >= 0) {
            bannerAdapter2.notifyItemChanged(lastBookId);
            lastBookId = -1;
        }
        if (event == null) {
            return;
        }
        BookShelfModel book = (BookShelfModel) event.getCustomData();
        // Ids below 1 are ignored, as are events carrying no book.
        if (book == null || book.book_id < 1) {
            return;
        }
        EventBus.e().s(event);
        adapter.updateBookShelfState(book.book_id, 1);

        // Rebuilds the shelf with the added book first, e.g. adding 7 to [3, 7, 5] gives [7, 3,
        // 5]. Entries with id 0 or below are dropped.
        List<BookShelfModel> bookShelfModels = new ArrayList<>();
        bookShelfModels.add(book);
        if (this.bookShelfModels != null && !this.bookShelfModels.isEmpty()) {
            for (BookShelfModel bookShelfModel : this.bookShelfModels) {
                int bid = bookShelfModel.book_id;
                if (bid > 0 && bid != book.book_id) {
                    bookShelfModels.add(bookShelfModel);
                }
            }
        }
        this.bookShelfModels = bookShelfModels;

        BookshelfCache.getInstance().setBooks(this.bookShelfModels);
        // 通知书城页面更新所有书籍状态
        EventBus.e().l(new BookStoreShelfBookUpdateEvent());

        stateView.hide();
        reloadShelf(false);
    }

    /**
     * Replaces the shelf contents with the list carried by the delete response. A null or empty
     * list leaves the shelf empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDelete(BookShelfDeleteRespBean msg) {
        List<BookShelfModel> models= (List<BookShelfModel>) msg.getCustomData();
        if (bookShelfModels == null) {
            bookShelfModels = new ArrayList<>();
        }
        bookShelfModels.clear();
        if (models != null && !models.isEmpty()) {
            bookShelfModels.addAll(models);
        }
        // 更新Item显示
        List<Integer> bookIds = msg.getDeleteIdList();
        // Each deleted id is marked as no longer on the shelf so matching items elsewhere in the
        // adapter update.
        if (bookIds != null && bookIds.size() > 0 && adapter != null) {
            for (int i = 0; i < bookIds.size(); i++) {
                adapter.updateBookShelfState(bookIds.get(i), 0);
            }
        }
        boolean isShowBooks = bookShelfModels != null && !bookShelfModels.isEmpty();
        // A separate list goes to the cache, so a later clear() on bookShelfModels does not empty
        // what the cache was given.
        List<BookShelfModel> bookShelfModelList = new ArrayList<>();
        bookShelfModelList.addAll(bookShelfModels);
        BookshelfCache.getInstance().setBooks(bookShelfModelList);
        // 通知书城页面更新所有书籍状态
        EventBus.e().l(new BookStoreShelfBookUpdateEvent());
        if (isShowBooks) {
            stateView.hide();
            // The second argument is true when there is no adapter or it holds no extra nodes.
            updateShelfList(false, adapter == null || !adapter.hasMultipleNodes());
            LogUtil.info("BookshelfFragment", "show books by delete");
        } else {
            AppEventManager.getInstance().clear();
            reloadShelf(false);
            dismissBubble(false);
            EventBus.e().l(new BookShelfTabBadgeEvent(false, 0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent event) {
        if (adapter == null) {
            return;
        }

        int bid = event.getBookId();
        // A progress of -1 (failure) or 100 and above (done) both remove the item's download
        // indicator.
        if (event.getProgress() == -1) {
            adapter.removeDownloadState(bid);
        } else {
            int progress = event.getProgress();
            if (progress >= 100) {
                adapter.removeDownloadState(bid);
            } else {
                adapter.updateDownloadState(bid, progress);
            }
        }
    }

    /**
     * On failure the response tag must be an Integer book id; the cast unboxes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownload(BookDownloadRespBean response) {
        if (adapter == null) {
            return;
        }
        int downloadStateCount = 0;
        BookShelfModel bookShelfModel;
        if (response.getCode() == 0) {
            BookDownloadRespBean.DataBean dataBean = response.getData();

            int bookId = dataBean.getBookId();
            bookShelfModel = BookshelfPresenter.getInstance().getShelfBook(bookId);
            if (bookShelfModel != null) {
                ToastUtil.showText(context, bookShelfModel.book_name
                        + getString(R.string.download_success));
            } else {
                ToastUtil.showRes(context, R.string.download_success);
            }
            downloadStateCount = adapter.removeDownloadState(bookId);
        } else {
            int book_id = (int) response.getTag();
            bookShelfModel = BookshelfPresenter.getInstance().getShelfBook(book_id);
            if (bookShelfModel != null) {
                ToastUtil.showText(WKRApplication.getInstance(), bookShelfModel.book_name
                        + getString(R.string.download_failed));
            } else {
                ToastUtil.showRes(WKRApplication.getInstance(), R.string.download_failed);
            }
            downloadStateCount = adapter.removeDownloadState(book_id);
        }
        // Shown once, when the last tracked download ends and bookIdsChanged was set.
        if (downloadStateCount == 0 && bookIdsChanged) {
            bookIdsChanged = false;
            ToastUtil.showText(context, "完成下载");
        }
    }

    /**
     * Marks the opened book as just read and clears its update flag. The whole list is then reset
     * so the item redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookOpenEvent(BookOpenEvent event) {
        if (event == null) {
            return;
        }
        if (event.getBook_id() <= 0) {
            return;
        }
        if (bookShelfModels == null || bookShelfModels.size() <= 0) {
            return;
        }
        int index = -1;
        int size = bookShelfModels.size();
        for (int i = 0; i < size; i++) {
            BookShelfModel bookShelfModel = bookShelfModels.get(i);
            if (bookShelfModel != null && bookShelfModel.book_id == event.getBook_id()) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        if (bookShelfModels == null || index >= bookShelfModels.size()) {
            return;
        }
        if (recyclerView == null || adapter == null) {
            return;
        }
        BookShelfModel bookShelfModel = bookShelfModels.get(index);
        if (bookShelfModel != null) {
            bookShelfModel.last_read_time = BookshelfPresenter.getInstance().getCurrentTime();
            bookShelfModel.new_update = 0;
            adapter.setBooks(bookShelfModels);
        }
    }

    /**
     * Handles every shelf sync result. The local-books tag shows the cached shelf and returns
     * early. Code 1 is dropped before any list changes. For any other result, the event's book
     * list replaces the field, null included.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfSync(BookshelfSyncEvent event) {
        // set where the shelf stays without books and no empty state was shown
        boolean loadExtra = false;
        refreshLayout.E(true);
        resetRefreshState();
        if ("show_local_books".equals(event.getTag())) {
            if (event.getBannerData() != null && event.getBannerData().size() > 0) {
                showBannerAds(event.getBannerData());
            }
            showLocalBooks(event);
            updateShelfList(false, !isAuthDone);
            if (bookShelfModels == null || bookShelfModels.size() <= 0) {
                trackBookNumStat();
                trackEmptyShelfStat();
            }
            return;
        }
        if (event.getCode() == 1) {
            return;
        }
        processSyncBooks(event.getSyncBooks());
        List<BookShelfModel> books = event.getBooks();
        bookShelfModels = books;
        boolean hasBooks = books != null && !books.isEmpty();
        showBannerAds(event.getBannerData());
        if (hasBooks) {
            reloadShelf(true);
            stateView.hide();
            updateRefreshResult(1);
        } else if (event.getCode() == 0) {
            // An empty result with code 0 is final unless a retry is armed and the server listed
            // synced books. In that case the shelf is asked for again once, 500 ms later.
            if (!shouldRetryEmptySync || event.getSyncBooks() == null || event.getSyncBooks().size() <= 0) {
                dismissBubble(false);
                // When the adapter still holds other nodes, the empty state stays hidden and extra
                // content is refreshed instead.
                if (adapter != null && adapter.hasMultipleNodes()) {
                    loadExtra = true;
                } else {
                    showEmptyState(true);
                }
                updateRefreshResult(1);
            } else {
                // The flag is cleared before posting, so at most one delayed retry follows until
                // something sets it again.
                shouldRetryEmptySync = false;
                WKRApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("书架刷新", "请求有数据，但数据返回为空，准备调用");
                        BookshelfPresenter.getInstance().requestShelfBooks(1, true, false);
                    }
                }, 500L);
                loadExtra = true;
            }
        } else if (!isSilentSync) {
            dismissBubble(false);
            if (adapter == null || !adapter.hasMultipleNodes()) {
                showEmptyState(true);
            } else {
                loadExtra = true;
            }
        } else {
            loadExtra = true;
        }
        // Only nonzero codes reach a toast. Code -3 gets the network message, and any other code
        // gets the generic retry message. Code 0 never toasts.
        if (event.getCode() == -3 && !isSilentSync) {
            updateRefreshResult(0);
            ToastUtil.showRes(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else if (event.getCode() != 0 && !isSilentSync) {
            ToastUtil.showRes(WKRApplication.getInstance(), R.string.load_failed_retry);
            updateRefreshResult(0);
        }
        // Set on every path that leaves the shelf without books and without an empty state.
        if (loadExtra) {
            BookshelfExtraPresenter.getInstance().refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleAdLoadEvent(AdManager2.BottomBubbleAdEvent event) {
        if(event == null) {
            return;
        }
        if(event.getCode() == 0) {
            // A loaded bubble ad is shown only when none is showing yet.
            if(bubbleAd == null) {
                showBottomBubbleAd();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleConfEvent(SwitchBubbleConfSuccess event) {
        // The bubble config event is acted on only during the first load.
        if(!isFirstLoad) {
            return;
        }
        showBottomBubbleAd();
    }
}
