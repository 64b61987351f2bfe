package com.zennora.reader.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.advert.DeepLinkChecker;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.data.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.ConfigInitCompletedEvent;
import com.zennora.reader.event.DownloadOnlyInfoEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.FixBookShelfEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.OpenBookDetailEvent;
import com.zennora.reader.event.PreloadBooksDecompressedEvent;
import com.zennora.reader.event.PreloadBooksLoadedEvent;
import com.zennora.reader.event.ReadDuartionRespEvent;
import com.zennora.reader.event.ReadProgressChangedEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.RefreshRecommendEven;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.event.SignInLogoUrlEvent;
import com.zennora.reader.event.SplashAdStickyEvent;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.ShelfPresenter;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import com.zennora.reader.mvp.model.RespBean.SexDetectIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shelf screen: shows the user's books and recommendation nodes, and reacts to EventBus events.
 * MAIN-mode handlers run on the UI thread; the BACKGROUND handler must post any view work back to
 * it.
 */
public class BookshelfFragment extends BaseFragment implements BookShelfAdapter.OnShelfActionListener,
        BookShelfAdapter.OnBookLongClickListener, StateView.StateListener, StateView.GoBookStoreListener,
        com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a, View.OnClickListener,
        OpDataListener, BookShelfAdapter.OnShelfEmptyListener, BookShelfAdapter.OnVideoActionListener,
        ProgressListener {

    /**
     * Static, so the count is shared by every instance of this fragment and survives recreation.
     */
    private static int recommendTriggerCount;

    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView shelfRecyclerView;
    private RecyclerView recyclerView;
    private StateView stateView;

    private boolean isGridMode;
    private BookShelfAdapter adapter;
    AlertDialog alertDialog;

    private RelativeLayout emptyLayout;
    private Toolbar toolbar;

    private List<BookShelfModel> bookShelfModels;

    private View headerView;
    private RelativeLayout headerLayout;
    private TextView readDurationText;

    private ReadDurationResp.DataBean readDuration;

    private int adPosition;
    private int currentState;
    private FrameLayout backTopLayout;

    private CacheViewHolder cacheHolder;

    /**
     * The timestamp suffix gives each fragment instance its own tag.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();

    /**
     * While null or empty, face-value responses are ignored because none can match this tag.
     */
    private String currentSource = null;
    private BookShelfModel selectedBook = null;

    private boolean enjoyReadShown = false;

    private DeepLinkFailTask deepLinkTask = null;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean bannerExposed;

    private boolean hasLoadedCache;

    private boolean hasPendingOpen = false;

    /**
     * Pages start at 1. A failed remote load steps it back, but never below 1.
     */
    private int pageIndex = 1;

    /**
     * One decimal place with a forced leading digit: 12.34 gives "12.3" and 0.5 gives "0.5", not
     * ".5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    /**
     * -1 means no position has been recorded yet.
     */
    private int lastPosition = -1;

    private FrameLayout adContainer;
    private ImageView bottomAdImage;

    private ExpandBannerView bannerView;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadOnlyEvent(ChapterBatchDownloadOnlyEvent event) {
        // Marks only the first shelf entry with this id as cached locally.
        if (bookShelfModels != null) {
            for (BookShelfModel m : bookShelfModels) {
                if (m != null && m.book_id == event.getBookId()) {
                    m.has_local = 1;
                    break;
                }
            }
        }

        // The cache button is only updated while its dialog is on screen for the same book.
        if (selectedBook != null && cacheHolder != null && alertDialog != null && alertDialog.isShowing()) {
            if (selectedBook.book_id == event.getBookId() && alertDialog.isShowing()) {
                cacheHolder.container.setEnabled(false);
                cacheHolder.cacheText.setText(R.string.has_download);
            }
        }
    }

    /**
     * Runs off the UI thread so the chapter table can be read here. Every view change below goes
     * through runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(final ChapterSubscribeFaceValueRespBean bean) {
        // Drops responses to requests this fragment did not make, or made for an earlier source.
        if (TextUtils.isEmpty(currentSource) || !currentSource.equals(bean.getTag())) {
            return;
        } else if (isInvalid()) {
            return;
        }

        if (bean.getCode() == 0) {
            final ChapterSubscribeFaceValueRespBean.DataBean data = bean.getData();
            if (data == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.showById(R.string.load_failed_retry);
                        hideBatchSubscribe();
                        notifyMainTab();
                    }
                });
                return;
            }

            BookChapterModel model = null;
            final boolean empty = BookRepository.getInstance().isChapterTableEmpty(bean.getData().getBook_id());
            model = BookDetailDao.forBook(data.getBook_id()).getChapter(data.getChapter_id());
            // If the chapter is not stored locally, sequence 0 is used, so the chapter list starts
            // from the beginning.
            final int curid = model != null ? model.seq_id : 0;
            final List<BookChapterModel> chapters = BookDetailDao.forBook(data.getBook_id()).getChaptersFromSeq(curid);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // Checked again on the UI thread because currentSource may have changed since
                    // the background check. The flag tells the dialog whether the data is still
                    // current.
                    if (currentSource.equals(bean.getTag())) {
                        showBatchSubscribe(data, empty, true, chapters);
                    } else {
                        showBatchSubscribe(data, empty, false, chapters);
                    }
                }
            });
        } else if (bean.getCode() == 201000) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    hideBatchSubscribe();
                    ToastUtil.show(getString(R.string.book_not_found));
                    notifyMainTab();
                }
            });
        } else if (bean.getCode() == 201001) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    hideBatchSubscribe();
                    ToastUtil.show(getString(R.string.chapter_not_found));
                    notifyMainTab();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    hideBatchSubscribe();
                    ToastUtil.show(getString(R.string.load_failed_retry));
                    notifyMainTab();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConifgInitCompletedEvent(ConfigInitCompletedEvent event) {
        // Re-sets the same list so rows re-render with the newly loaded configuration. An empty or
        // missing list is left alone.
        if (adapter != null) {
            if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
                adapter.setBooks(bookShelfModels);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadOnlyInfoEvent(DownloadOnlyInfoEvent event) {
        if (selectedBook != null && cacheHolder != null && selectedBook.book_id == event.getBookId()) {
            selectedBook.has_local = event.getHasLocal();
            // Not cached at all allows a full download. Partly cached with missing chapters allows
            // an update. Fully cached disables the button.
            if (event.getHasLocal() == 0) {
                cacheHolder.container.setClickable(true);
                cacheHolder.cacheText.setText(R.string.download_only);
            } else {
                if (event.getNoLocalCount() > 0) {
                    cacheHolder.container.setClickable(true);
                    cacheHolder.cacheText.setText(R.string.download_update);
                } else {
                    cacheHolder.container.setEnabled(false);
                    cacheHolder.cacheText.setText(R.string.has_download);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void handleEarnCoinsInfoEvent(ReadEarnCoinsRespBean bean) {
        if (bean.getCode() == 0 && bean.hasData()) {
            //update time info
            readDurationText.setText((bean.getData().getRead_book_time_day() / 1000L / 60L) + "\u5206\u949f");
            // The tag keeps the whole data bean with the view so later code can read it without
            // another request.
            readDurationText.setTag(bean.getData());

            // Stored task configs are only replaced when the response actually carries some.
            if (bean.getData().getRead_task_configs() != null && !bean.getData().getRead_task_configs().isEmpty()) {
                PrefsHelper.setReadTaskConfigs(bean.getData().getRead_task_configs());
            }

            updateReadDurationHeader(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        if (DeviceUtils.isEnjoyReading()) {
            // Enjoy-reading mode hides the bottom ad. Clearing the flag lets it be shown again
            // when the mode ends.
            adContainer.setVisibility(View.GONE);
            enjoyReadShown = false;
        } else {
            if (adContainer.getVisibility() != View.VISIBLE) {
                showBottomBubbleAd();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFixBookShelfEvent(FixBookShelfEvent event) {
        if (adapter != null && event.getData() != null) {
            adapter.updateBookModel(event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGDTDownloadResp(GDTDownloadRespBean bean) {
        boolean isBtnClick = false;
        // Decides which outcome is reported: a button click or a content click.
        if (bean.getClickType() == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN) {
            isBtnClick = true;
        }

        // Only responses tagged for the welcome activity are handled. If the activity is gone, the
        // result is reported with code 8 and no download starts.
        if (getActivity() != null && !getActivity().isDestroyed() && "welcome_activity".equals(bean.getTag())) {
            if (bean.getCode() == 0 && bean.getAdsBean() != null && bean.getData() != null) {
                WFADRespBean.DataBean.AdsBean adsBean = bean.getAdsBean();

                // A content click attaches the response to the material; a button click attaches
                // it to the attach detail. Each path uses its own download call.
                if (bean.isClickContent()) {
                    adsBean.getMaterial().setGDTDownloadRespBean(bean);
                    adsBean.executeDownloadClick(getActivity(), -1);
                } else {
                    adsBean.getAttach_detail().setGDTDownloadRespBean(bean);
                    adsBean.executeBtnDownloadClick(getActivity(), -1);
                }
            } else {
                ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.download_failed));

                // Code 9 marks a failed request, as opposed to code 8 for a closed page.
                AdConductUtil.reportDownloadResult(bean.getAdsBean(), 9, isBtnClick,
                        "\u5e7f\u70b9\u901a\u4e0b\u8f7d\u7684\uff0c\u8bf7\u6c42\u5931\u8d25");
            }
        } else {
            if ("welcome_activity".equals(bean.getTag())) {
                AdConductUtil.reportDownloadResult(bean.getAdsBean(), 8, isBtnClick,
                        "\u5e7f\u70b9\u901a\u4e0b\u8f7d\u7684\uff0c\u9875\u9762\u5df2\u88ab\u5173\u95ed");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGlobalConfigChanged(SwitchConfSuccess success) {
        updateBenefitEntry();
        updateTitleStyle();
        if (bannerView != null) {
            bannerView.onConfigChanged();
        }
        updateMenuItems();
    }

    /**
     * Priority 2 makes this subscriber run before lower-priority MAIN subscribers of LoginEvent.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        // Only status 1 is acted on. With earn-coins shown, the header waits for the coins
        // response; otherwise it is redrawn straight away.
        if (event.getStatus() == 1) {
            if (DeviceUtils.isEarnCoinsEnabled() && DeviceUtils.isEarnCoinsVisible()) {
                BookRepository.getInstance().fetchReadEarnCoinsInfo(getRequestTag(), "BookshelfFragment");
            } else {
                updateReadDurationHeader(null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean rsp) {
        String pageCode = rsp.pageCode;
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        if (!pageCode.equals(getPageId())) {
            return;
        }

        // A popup is shown only for this page while it is actually on screen and resumed. Events
        // arriving at other times are dropped, not queued.
        if (!isVisible() || !getUserVisibleHint() || !isResumed()) {
            return;
        }

        OpDataHelper.showPopOp(getActivity(), getPageId(), rsp);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        if (!pageCode.equals(getPageId())) {
            return;
        }

        if (!isVisible() || !getUserVisibleHint() || !isResumed()) {
            return;
        }

        OpDataManager.onOpDataUpdated(pageCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpenBookDetailEvent(OpenBookDetailEvent event) {
        if (adPosition == 0) {
            applyPendingShelfActions();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksDecompressedEvent(PreloadBooksDecompressedEvent event) {
        if (event == null) {
            return;
        }

        // Once remote recommendations have loaded, local preloaded books are not reloaded over
        // them.
        if (hasLoadedCache) {
            return;
        }

        PickupPresenter.getInstance().loadPreloadBooks("BookshelfFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksLoadedEvent(PreloadBooksLoadedEvent event) {
        // Runs before any early return so the pull-to-refresh spinner always stops.
        resetRefreshState();
        ShelfPresenter.getInstance().onPreloadBooksLoaded();
        // Code 1 stops here after resetting. Code -3 means no network.
        if (event.getCode() == 1) {
            return;
        }
        if (event.getCode() == -3) {
            ToastUtil.show(getString(R.string.shelf_not_net_tips));
        }

        if (adapter == null) {
            updateShelfList(false, false);
        }

        // Recommendations are only merged when the shelf is full.
        if (!isShelfFull()) return;

        if (event.getCode() == 0 && !event.isPreloadBooksEmpty()) {
            if (bookShelfModels != null && bookShelfModels.size() > 0) {
                List<ShelfNodeDataWraper> allRecommendBooks = event.getPreloadBooks();
                List<ShelfNodeDataWraper> freezeRecommendBooks = null;
                // Every recommendation is compared with every shelf book, and matches are
                // collected before removal. Removing inside the loops would shift the indices.
                for (int i = 0; i < allRecommendBooks.size(); i++) {
                    for (int j = 0; j < bookShelfModels.size(); j++) {
                        // drop recommended books that are already on the shelf
                        if (bookShelfModels.get(j).book_id > 0) {
                            Object object = allRecommendBooks.get(i).getData();
                            // Only recommendation nodes of this data type are compared; other node
                            // types always stay.
                            if (object instanceof BookshelfRecommendRespBean.DataBean) {
                                if (((BookshelfRecommendRespBean.DataBean) object).getId() == bookShelfModels.get(j).book_id) {
                                    if (freezeRecommendBooks == null) {
                                        freezeRecommendBooks = new ArrayList<>();
                                    }
                                    freezeRecommendBooks.add(allRecommendBooks.get(i));
                                }
                            }
                        }
                    }
                }

                if (freezeRecommendBooks != null && freezeRecommendBooks.size() > 0) {
                    allRecommendBooks.removeAll(freezeRecommendBooks);
                }
            }
            if (!hasLoadedCache && !adapter.hasMultipleNodes() && event.isLocalPreloadBooks()) {
                reportRecTypeStat("wkr27010103");
            } else if (!hasLoadedCache && event.isRemotePreloadBooks()) {
                reportRecTypeStat("wkr27010102");
            }
            if (!adapter.hasMultipleNodes()) {
                reportNewUserRecShow("wkr27010102");
            }

            if (event.isLocalPreloadBooks()) {
                // Local preloaded books are ignored once remote ones have been shown, so they
                // never replace fresher data.
                if (hasLoadedCache) {
                    return;
                }

                List<ShelfNodeDataWraper> preloadBooks = event.getPreloadBooks();

                // Local preload shows at most 6 nodes. The trimmed list is written back to the
                // event as well.
                if (preloadBooks.size() > 6) {
                    preloadBooks = preloadBooks.subList(0, 6);
                    event.setPreloadBooks(preloadBooks);
                }

                stateView.hide();
                adapter.setNodes(event.getPreloadBooks());
            } else if (event.isRemotePreloadBooks()) {
                // On the first remote load, exposure is checked before the flag flips. After that,
                // local preload events are ignored.
                if (!hasLoadedCache) {
                    itemClickListener.checkExposure(shelfRecyclerView);
                }
                hasLoadedCache = true;
                stateView.hide();
                // A refresh replaces the nodes, rechecks exposure and pauses videos after layout.
                // A later page appends instead.
                if (event.isRefresh()) {
                    adapter.setNodes(event.getPreloadBooks());
                    itemClickListener.checkExposure(shelfRecyclerView);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseVideosInList();
                        }
                    });
                } else {
                    adapter.appendNodes(event.getPreloadBooks());
                }
            }
            updateRefreshState();
        } else {
            // A shelf with books, a working connection or existing nodes shows the empty state,
            // and only when nothing is displayed. Otherwise the no-network state is shown.
            if (((bookShelfModels != null && bookShelfModels.size() > 0) || NetworkUtils.isConnected(getContext())) || adapter.hasMultipleNodes()) {
                if (!adapter.hasBooks() && !adapter.hasMultipleNodes()) {
                    stateView.showEmpty();
                }
            } else {
                stateView.showNoNetwork();
            }

            // Undoes the page increment for the failed remote page so the next load asks for it
            // again.
            if (event.isRemotePreloadBooks() && pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadDurationRespEvent(ReadDuartionRespEvent event) {
        if (event.getData() != null && event.getCode() == 0) {
            readDuration = event.getData().getData();
            updateReadDurationHeader(readDuration);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadProgressChangedEvent(ReadProgressChangedEvent event) {
        if (event == null || event.getData() == null) {
            return;
        }

        // Only events addressed to this fragment's key are applied.
        if (!event.arrived("BookShelfFragment")) {
            return;
        }

        if (adapter != null && adapter.getItemCount() > 0) {
            if (adapter.hasBooks()) {
                BookReadStatusModel model = event.getData();
                adapter.updateReadStatus(event.getBookid(), model);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshAdBannerEvent(RefreshAdBannerEvent event) {
        // Skips the banner refresh when the ad status is 0 and there is no connection.
        if (UserManager.getAdStatus() == 0 && !NetworkUtils.isConnected(getContext())) {
            return;
        }

        if (bannerView != null) {
            PickupPresenter.getInstance().refreshBanner(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshRecommendEven(RefreshRecommendEven event) {
        refreshBookshelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexChanedResponseEvent(SexChangeEevnt event) {
        if (event.getData() == null) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshBookshelf();

        // The extra recommendation request and stat are sent only when the change came from this
        // fragment's own dialog and asks for a forced refresh.
        if (!event.fromBookShelfFragmentSexDialog()) return;

        if (!event.requireForceRefreshShelf()) return;

        StatReporter.getInstance().reportCustomEvent(getStatSource(), getPageId(), null, "wkr27010372", -1, query(),
                System.currentTimeMillis(), null);
        PickupPresenter.getInstance().requestRecommendBooks(1, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexDetectResponseEven(SexDetectIndexRespBean event) {
        if (event.getData() != null) {
            // An ignore flag other than 0 suppresses the refresh.
            if (event.getData().getIgnoreRefresh() == 0) {
                refreshBookshelf();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfBookInsertRecommend(BookShelfInsertRecommendBookRespBean bean) {
        if (bean.getCode() == 0) {
            // The request tag carries the insert position as an Integer. Any other tag type fails
            // this cast.
            int position = (int) bean.getTag();
            adapter.insertRecommendBook(position, bean.getData());

            reportRecommendExposure(bean.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInChkday(SignInChkdayRespBean bean) {
        if (bean != null && bean.hasData()) {
            EventBus.getDefault().l(new UserMessageEvent(true));
            View view = null;
            if (PrefsHelper.isBenefitEntryEnabled()) {
                view = toolbar.findViewById(R.id.ic_benefit_white_dot);
            } else {
                view = toolbar.findViewById(R.id.ic_signin_white_dot);
            }
            // When the app can be pulled, the red dot and header are hidden; otherwise they are
            // shown. The benefit icon is reloaded in both cases.
            if (WKRApplication.getInstance().isCanPullApp()) {
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
                headerView.setVisibility(View.GONE);
                loadBenefitIcon();
            } else {
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                headerView.setVisibility(View.VISIBLE);
                loadBenefitIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInIconChangeEvent(SignInLogoUrlEvent event) {
        if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null
                && toolbar.getMenu().findItem(R.id.action_signin).isVisible()) {
            refreshSignInIcon();
        }
    }

    /**
     * Sticky, so an ad event posted before this fragment registered is still delivered on
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleSplashAdStichy(SplashAdStickyEvent event) {
        // Events for other screens are skipped without being consumed.
        if (!"BookshelfFragment".equals(event.getTag())) {
            return;
        }
        EventBus.getDefault().r();

        if (event.getAdsBean() == null) {
            return;
        }

        try {
            WFADRespBean.DataBean.AdsBean ad = event.getAdsBean();
            if (DeepLinkChecker.isDeepLinkAd(ad)) {
                handleDeepLinkAd(false, ad);
            } else {
                dispatchAdAction(false, ad);
            }
            // Set only after the ad action returns normally. If it throws, the exception is
            // printed and the flag stays unchanged.
            hasPendingOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
