/*
 * Coordinates a book detail screen. User actions such as buy, read, VIP read and add-to-shelf
 * start requests on shared singleton managers and repositories. The results come back as EventBus
 * events, and the handler methods filter them by tag, book id or page code before updating the
 * view. The read path runs in steps: loadReadStatus works out the reading position on a worker
 * thread, requestBatchSubscribe sends the face-value request under requestTag, and
 * handleChapterSubFaceValueList prepares chapters on a background thread and posts the result to
 * the main thread. The action methods and the handlers share fields such as bookDetail, payFrom,
 * chapterId and pendingVoucherId, and buyOrRead does nothing until setBookDetail has supplied the
 * detail. Download progress arrives through the ProgressListener registration made in onStart and
 * removed in onStop.
 */
package com.zennora.reader.bookdetail.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.bookdetail.model.DetailStringHolder;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.DownloadOnlyInfoEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.TimeSubscribeChangeEvent;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.mvp.presenter.BasePresenter;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.GainVoucherRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BatchBuyManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.ChapterLoader;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailPresenter extends BasePresenter<BookDetailView> implements ProgressListener {

    /**
     * Suffixing the creation time makes these tags differ between presenter instances, so the tag
     * checks in the handlers can tell this presenter's responses apart from those requested by
     * another instance on the shared bus.
     */
    public String batchSubscribeTag = "bd_req_batch_subscribe" + System.currentTimeMillis();

    public String epubBatchSubscribeTag = "bd_req_batch_subscribe_epub" + System.currentTimeMillis();

    public String vipTagEpub = "VIP_TAG_EPUB" + System.currentTimeMillis();

    public String vipTagBatch = "VIP_TAG_BATCH" + System.currentTimeMillis();
    public String voucherTagEpub = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();

    /**
     * These two tags are constant, with no time suffix; voucherDetailTag is the tag
     * handleGainVoucherEvent filters on.
     */
    public String voucherDetailTag = "TAG_DETAIL_VOUCHER";
    public String downloadOnlyTag = "TAG_DETAIL_DOWNLOAD_ONLY";

    /**
     * Entry parameters for the screen: they supply the book id, the fallback voucher id and the
     * recommendation ids used by addToBookShelf.
     */
    private final BookDetailEntry.DetailParams detailParams;
    /**
     * Chapter the user last read, or -1 when no read status is stored; set by loadReadStatus and
     * passed to the view with chapter content and coupon lists.
     */
    private int chapterId;
    /**
     * Set when buyOrRead asks for the undownloaded chapter count;
     * handleUndownloadedChaptersCountEvent ignores count events unless it is set, and clears it
     * after handling one.
     */
    private boolean waitingBatchResult = false;
    /**
     * Chapter id sent with the face-value request: the id of the stored chapter matching
     * chapterId, or chapterId itself when no such chapter is stored.
     */
    private int chapterDbId;
    /**
     * Tag of the latest face-value request; while it is null, handleChapterSubFaceValueList
     * ignores every response.
     */
    private String requestTag = null;
    /**
     * hasLocal and noLocalCount mirror the latest DownloadOnlyInfoEvent for this book; a completed
     * download-only batch sets them to 1 and 0.
     */
    private int hasLocal;
    private int noLocalCount;
    private int bookId;
    /**
     * True when the last undownloaded-count result was zero or less but not -1; passed on by
     * showCouponList.
     */
    private boolean noUndownloadedChapters;
    private BookDetailRespBean.DataBean bookDetail;
    private String payFrom;
    /**
     * When non-empty, overrides detailParams.mUserVoucherId for the next chapter-content or
     * coupon-list display and is then cleared.
     */
    private String pendingVoucherId;
    private List<DetailStringHolder> tabs;
    private ReportBaseModel reportModel;
    /**
     * Counts read-button clicks during this presenter's lifetime; compared against the book's
     * configured threshold in shouldShowAddShelf.
     */
    private int readBtnClickCount = 0;

    /**
     * Takes the book id from the params and starts loading the book's subscribe status at once,
     * before any view callbacks run.
     */
    public BookDetailPresenter(@NonNull BookDetailView view,  @NonNull BookDetailEntry.DetailParams params) {
        super(view);
        bookId = params.mBookId;
        this.detailParams = params;
        initBookStatus();
    }

    /**
     * Shows the buy confirmation and starts a whole-book download under downloadOnlyTag; progress
     * comes back through onProgressChanged.
     */
    private void buyDownloadOnly() {
        mView.showBuyConfirm();
        BookSubscribeManager.getInstance().startWholeBookDownload(bookId, downloadOnlyTag, false);
    }

    private void initBookStatus() {
        BookSubscribeManager.getInstance().loadSubscribeStatus(bookId);
    }

    /**
     * True when there is no view or it is finishing; background results check this before doing
     * work for the screen.
     */
    private boolean isViewGone() {
        return mView == null || mView.isFinishing();
    }

    /**
     * Returns true, after showing the free-limit tip, only on a phone with a loaded bookDetail
     * whose in_app is 1, 2 or 4, an app version code below the configured minimum and the tip not
     * yet shown. Every other case returns false, so other devices and a null bookDetail pass
     * straight through to the buy flow.
     */
    private boolean checkAndRedirectLimit(String payFrom) {
        if (!DeviceUtils.isPhone()) {
            return false;
        }
        if (bookDetail != null) {
            if (bookDetail.getIn_app() == 2 || bookDetail.getIn_app() == 4 || bookDetail.getIn_app() == 1) {
                if (ReaderConfig.getVersionCode() < ReaderConfigUtil.getMinVersion()) {
                    if (!ReaderConfig.isLimitTipShown()) {
                        if (mView != null) {
                            mView.showFreeLimitTip(payFrom);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * First step of the read path. Without network it only toasts. Otherwise the loading view is
     * shown on the caller's thread, and the rest runs on the thread pool because it queries the
     * database and may sync the chapter list.
     */
    private void loadReadStatus() {
        if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            ToastUtil.show(R.string.network_exception_tips);
            return;
        }
        if (mView != null) {
            mView.showLoading(null);
        }
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // An empty chapter store is first filled by a synchronous chapter-list sync; a
                // non-zero sync code ends the flow with a retry toast and hides the loading view.
                if (BookRepository.getInstance().getChapterCount(bookId) < 1) {
                    if (ChapterDataManager.getInstance().syncChapterList(bookId).getCode() != 0) {
                        showFailureAndHideLoading(R.string.load_failed_retry);
                        return;
                    }
                }
                BookReadStatusModel readStatus
                        = BookRepository.getInstance().getReadStatus(bookId);
                // With no read status, chapterDbId keeps its previous value (0 before any earlier
                // run), and the face-value request uses that value.
                if (readStatus == null) {
                    chapterId = -1;
                } else {
                    chapterId = readStatus.chapter_id;
                    BookChapterModel chapter = BookRepository
                            .getInstance().getChapterForSubscribe(bookId, chapterId);
                    if (chapter == null) {
                        chapterDbId = chapterId;
                    } else {
                        chapterDbId = chapter.id;
                    }
                }
                // Still on the worker thread; the response arrives later in
                // handleChapterSubFaceValueList.
                requestBatchSubscribe(batchSubscribeTag);
            }
        });
    }

    /** Toasts the failure and hides the loading view, on the main thread. */
    private void showFailureAndHideLoading(final int textId) {
        // The posted runnable checks mView when it runs, because the view can be gone by the time
        // the main thread reaches it.
        WKRApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(textId);
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    /**
     * Replacing requestTag means a response to an earlier request no longer matches and is
     * dropped. For example, with bookId 42 the tag is the passed tag followed by "_42".
     */
    private void requestBatchSubscribe(String tag) {
        if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            showFailureAndHideLoading(R.string.network_exception_tips);
            return;
        }
        requestTag = tag + "_" + bookId;
        BookRepository.getInstance().fetchChapterSubscribeFaceValue(bookId, chapterDbId, requestTag);
    }

    /**
     * Hands the prepared chapter list and face value to the view, together with the state gathered
     * by buyOrRead and loadReadStatus; a pending voucher id is used once and then cleared.
     */
    @UiThread
    private void showChapterContent(ChapterSubscribeFaceValueRespBean.DataBean faceValue, boolean cacheEmpty,
                                    boolean tagAlreadyExists, List<BookChapterModel> list) {
        String userVoucherId;
        if (!TextUtils.isEmpty(pendingVoucherId)) {
            userVoucherId = pendingVoucherId;
            pendingVoucherId = null;
        } else {
            userVoucherId = detailParams.mUserVoucherId;
        }
        mView.showChapterContent(bookDetail, faceValue, cacheEmpty, tagAlreadyExists,
                list, chapterId, payFrom, userVoucherId);
    }

    private void showVipList(VipListRespBean.DataBean dataBean, int vipRequestType) {
        mView.showVipList(bookDetail, dataBean, vipRequestType);
    }

    /**
     * Adds the book to the shelf with the source and page code from getReportModel and the
     * recommendation ids from the entry params. It then reports success to the view without
     * waiting for a response.
     */
    public void addToBookShelf(String payFrom) {
        ReportBaseModel r = getReportModel();
        PickupPresenter.getInstance().addToBookshelf(bookId, true, null,
                r.getExtsourceid(), r.getPagecode(), "",
                detailParams.mUpackRecId, detailParams.mCPackUniRecId,
                true, payFrom);
        if (mView != null) {
            mView.showMessage(WKRApplication.getInstance().getResources().getString(R.string.add_book_shelf_success));
        }
    }

    public void setBookDetail(BookDetailRespBean.DataBean bookDetail) {
        this.bookDetail = bookDetail;
    }

    /**
     * Download-only buying applies only when config does not switch it off, the device is a phone
     * or pad, the book has in_app 1 and its buy type is not excluded; it is false while bookDetail
     * is null.
     */
    public boolean isDownloadOnlyEnabled() {
        if (bookDetail == null) {
            return false;
        }
        return !ReaderConfigUtil.isDownloadOnlyClose()
                && (DeviceUtils.isPhone() || DeviceUtils.isPad())
                && bookDetail.getIn_app() == 1
                && !BuyTypeChecker.isExcludedBuyType(bookDetail.getBuy_type());
    }

    /**
     * Whole-book buy types 1 and 2: if not yet bought, a voucher lookup runs (result in
     * handleVoucherList), or with the user config flag off a coupon list opens with no vouchers;
     * if already bought, the undownloaded chapter count is requested (result in
     * handleUndownloadedChaptersCountEvent). Other buy types with a positive book id either show
     * the buy-chapter dialog or start the read path through loadReadStatus.
     */
    public void buyOrRead(String payFrom) {
        if (checkAndRedirectLimit(payFrom)) {
            return;
        }
        if (bookDetail == null) {
            return;
        }
        // payFrom is stored only after the limit and null checks pass, so handlers that show
        // results later use the value from the last accepted call.
        this.payFrom = payFrom;
        if (bookDetail.getBuy_type() == 1 || bookDetail.getBuy_type() == 2) {
            if (bookDetail.getHas_buy() == 0) {
                if (ReaderConfigUtil.isUserConfigFlagOn()) {
                    if (mView != null) {
                        mView.showLoading(null);
                    }
                    BatchBuyManager.getInstance().startBatchBuy(voucherTagEpub, 2,
                            detailParams.mBookId);
                } else {
                    showCouponList(null);
                }
            } else {
                waitingBatchResult = true;
                BookRepository.getInstance().
                        fetchUndownloadedChapterCount(bookId, epubBatchSubscribeTag);
            }
        } else if (bookId > 0) {
            // With the category tab option on and in_app 1, the dialog replaces the read-status
            // load entirely.
            if (ReaderConfigUtil.isCategoryTabOptimizeEnabled()
                    && bookDetail.getIn_app() == 1) {
                if (mView != null) {
                    mView.showBuyChapterDialog(bookDetail.getId(), payFrom);
                }
                return;
            }
            loadReadStatus();
        }
    }

    /**
     * Download-only, when enabled, takes priority over the normal buy or read flow.
     */
    public void onBuyClick(String payFrom) {
        if (isDownloadOnlyEnabled()) {
            buyDownloadOnly();
        } else {
            buyOrRead(payFrom);
        }
    }

    /**
     * Does nothing unless VIP is open for the account. Buy types 1 and 2 use vipTagEpub;
     * everything else, including a null bookDetail, uses vipTagBatch. handleVipListRequest maps
     * these tags to request types 2 and 1.
     */
    public void requestVipRead(String payFrom) {
        if (!UserManager.getUserAccount().isVipOpen()) {
            return;
        }
        if (mView != null) {
            mView.showLoading(null);
        }
        AccountManager.getInstance().loadVipList(bookDetail != null && (bookDetail.getBuy_type() == 1
                || bookDetail.getBuy_type() == 2) ? vipTagEpub : vipTagBatch, "read");
    }

    public BookDetailRespBean.DataBean getBookDetail() {
        return bookDetail;
    }

    public int getHasLocal() {
        return hasLocal;
    }

    public int getNoLocalCount() {
        return noLocalCount;
    }

    /**
     * Asks the view for its report model and caches it, falling back to
     * ReportBaseModel.getDefault() when the view has none; once a non-null model is cached, the
     * view is not asked again.
     */
    public ReportBaseModel getReportModel() {
        if (reportModel == null && mView != null) {
            reportModel = mView.getReportBaseModel();
        }
        if (reportModel == null) {
            reportModel = ReportBaseModel.getDefault();
        }
        return reportModel;
    }

    /**
     * Builds the two fixed tab titles on the first call and returns the same list afterwards.
     */
    public List<DetailStringHolder> getTabs() {
        if (tabs == null) {
            tabs = new ArrayList<>();
            tabs.add(new DetailStringHolder("简介"));
            tabs.add(new DetailStringHolder("目录"));
        }
        return tabs;
    }

    /**
     * Only requests similar-book recommendations for the entry book; the response is handled in
     * handleBookRecommendSimilar.
     */
    public void clearBookCache() {
        BookRepository.getInstance().fetchRecommendSimilar(detailParams.mBookId);
    }

    public void increaseReadBtnClick() {
        readBtnClickCount++;
    }

    /**
     * True only when the book enables the back-to-shelf prompt, the book is not yet on the shelf
     * and the read button has been clicked at least the configured number of times; a threshold of
     * 3 is met on the third click.
     */
    public boolean shouldShowAddShelf() {
        if (bookDetail == null || bookDetail.getBack_add_shelf_conf() == 0) {
            return false;
        }
        if (PickupPresenter.getInstance().isOnShelf(bookId)) {
            return false;
        }
        return readBtnClickCount >= bookDetail.getRead_btn_click_count();
    }

    /**
     * Registers for download progress while started; onStop removes the same listener, so progress
     * no longer reaches the view while stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        BookSubscribeManager.getInstance().addProgressListener(this);
    }

    /**
     * Shows the coupon list with the book detail, the last chapterId and payFrom, and the
     * undownloaded-chapters flag; data may be null. A non-empty pending voucher id is used once
     * and cleared; otherwise the entry voucher id applies.
     */
    public void showCouponList(List<CouponBean> data) {
        String userVoucherId;
        if (!TextUtils.isEmpty(pendingVoucherId)) {
            userVoucherId = pendingVoucherId;
            pendingVoucherId = null;
        } else {
            userVoucherId = detailParams.mUserVoucherId;
        }
        mView.showCouponList(bookDetail, data, chapterId, payFrom, noUndownloadedChapters, userVoucherId);
    }

    @Override
    public void onStop() {
        super.onStop();
        BookSubscribeManager.getInstance().removeProgressListener(this);
    }

    /**
     * Ignores null data and responses for other books. Code 0 shows the recommendations, -3 shows
     * the network error message, and any other code is dropped silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookRecommendSimilar(RecommendSimilarRespBean resp) {
        if (resp == null || resp.getData() == null) {
            return;
        }
        if (resp.getBookid() != detailParams.mBookId) {
            return;
        }
        if (resp.getCode() == 0) {
            if (mView != null) {
                mView.showRecommendSimilar(resp);
            }
        } else if (resp.getCode() == -3) {
            if (mView != null) {
                mView.showMessage(WKRApplication.getInstance().getResources().getString(R.string.network_exception_tips));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent event) {

    }

    /**
     * A finished download-only batch for this book sets the counters to one and zero before the
     * view refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadOnlyEvent(final ChapterBatchDownloadOnlyEvent event) {
        if (bookId != event.getBookId()) {
            return;
        }
        hasLocal = 1;
        noLocalCount = 0;
        mView.onDownloadOnlyChanged();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on a background thread because it queries the chapter tables; each view update is
     * posted to the main handler. A response is accepted only when its tag matches the latest
     * requestTag and the view is still active.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(ChapterSubscribeFaceValueRespBean resp) {
        if (TextUtils.isEmpty(requestTag)) {
            return;
        }
        if (!requestTag.equals(resp.getTag())) {
            // ignore this result.
            return;
        }
        if (isViewGone()) {
            return;
        }
        // Code 0 without data counts as a load failure. Codes 201000 and 201001 get their own
        // messages, and any other code shows the generic retry toast. Every failure branch also
        // calls onLoadFailed.
        if (resp.getCode() == 0) {
            final ChapterSubscribeFaceValueRespBean.DataBean faceValue = resp.getData();
            if (faceValue == null) {
                WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.hideLoading();
                            ToastUtil.show(R.string.load_failed_retry);
                            mView.onLoadFailed();
                        }
                    }
                });
                return;
            }
            final boolean cacheEmpty = BookRepository.getInstance().isChapterTableEmpty(bookId);
            BookChapterModel bookChapterModel = BookDetailDao.forBook(bookId)
                    .getChapterById(faceValue.getChapter_id());
            // When the face value's chapter is not stored, seqId falls back to 0 and the list is
            // read from sequence 0.
            int seqId = bookChapterModel == null ? 0 : bookChapterModel.seq_id;
            final List<BookChapterModel> list = BookDetailDao.forBook(bookId)
                    .getChaptersFrom(seqId);
            WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mView == null) {
                        return;
                    }
                    mView.hideLoading();
                    if (requestTag.equals(resp.getTag())) {
                        showChapterContent(faceValue, cacheEmpty, true, list);
                    } else {
                        showChapterContent(faceValue, cacheEmpty, false, list);
                    }
                }
            });
        } else if (resp.getCode() == 201000) {
            WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        mView.hideLoading();
                        mView.showSubscribeError();
                        mView.onLoadFailed();
                    }
                }
            });
        } else if (resp.getCode() == 201001) {
            WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        mView.hideLoading();
                        mView.onLoadFailed();
                    }
                    ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.chapter_not_found), true);
                }
            });
        } else {
            WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        mView.hideLoading();
                        mView.onLoadFailed();
                    }
                    ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.load_failed_retry), true);
                }
            });
        }
    }

    /**
     * Copies this book's local download state into hasLocal and noLocalCount, which the getters
     * expose.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadOnlyInfoEvent(DownloadOnlyInfoEvent event) {
        if (bookId != event.getBookId()) {
            return;
        }
        hasLocal = event.getHasLocal();
        noLocalCount = event.getNoLocalCount();
    }

    /**
     * Only responses for voucherDetailTag count. Codes 0 and 6000 are both handled as a gain, but
     * only for the voucher shown in bookDetail. The success toast appears only when is_gain was 0,
     * and the voucher is then replaced with the response data. Other codes show the server
     * message, or the network message when there is none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGainVoucherEvent(GainVoucherRespBean resp) {
        if (!voucherDetailTag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() == 0 || resp.getCode() == 6000) {
            if (bookDetail == null || bookDetail.getVoucher_info() == null
                    || bookDetail.getVoucher_info().getVoucher() == null) {
                return;
            }
            if (resp.getData() == null || TextUtils.isEmpty(resp.getData().voucher_id)
                    || !resp.getData().voucher_id
                    .equals(bookDetail.getVoucher_info().getVoucher().voucher_id)) {
                return;
            }
            if (bookDetail.getVoucher_info().getIs_gain() == 0) {
                ToastUtil.show(R.string.voucher_gain_success);
            }
            bookDetail.getVoucher_info().setIs_gain(1);
            bookDetail.getVoucher_info().setVoucher(resp.getData());
        } else if (!TextUtils.isEmpty(resp.getMessage())) {
            if (mView != null) {
                mView.showMessage(resp.getMessage());
            }
            ToastUtil.show(resp.getMessage());
        } else {
            if (mView != null) {
                mView.showMessage(WKRApplication.getInstance().getString(R.string.network_exception_tips));
            }
        }
    }

    /**
     * Priority 2 makes EventBus deliver this before lower-priority subscribers. Status 0 shows
     * loading. Status 1 refreshes the view and, when the login code is 0, shows loading again
     * while the book detail is prefetched.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        if (event.getStatus() == 0) {
            if (mView != null) {
                mView.showLoading(null);
            }
        } else if (event.getStatus() == 1) {
            if (mView != null) {
                mView.refreshAfterLogin();
                mView.hideLoading();
                if (event.getCode() == 0) {
                    mView.showLoading(null);
                    BookRepository.getInstance().prefetchBookDetail(bookId);
                }
            }
        }
    }

    /**
     * Popup data is matched by page code against the report model, so events for other pages are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean data) {
        String pageCode = data.pageCode;
        if (TextUtils.isEmpty(pageCode) || !pageCode.equals(getReportModel().getPagecode())) {
            return;
        }
        if (isViewGone()) {
            return;
        }
        if (mView != null) {
            mView.showPopOp(bookDetail, data);
        }
    }

    /**
     * Uses the same page code and view checks as handleOpDataLoaded, then asks OpDataManager to
     * refresh that page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        if (TextUtils.isEmpty(pageCode) || !pageCode.equals(getReportModel().getPagecode())) {
            return;
        }
        if (isViewGone()) {
            return;
        }
        OpDataManager.refresh(pageCode);
    }

    /**
     * Any time-subscribe change refreshes the view's subscribe state; this handler makes no book
     * id check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTimeSubscribeChangeEvent(TimeSubscribeChangeEvent event) {
        if (mView != null) {
            mView.refreshSubscribeState(bookDetail);
        }
    }

    /**
     * Answers only the count request started by buyOrRead. A count of 0 sets
     * noUndownloadedChapters to true; counts of 5 or -1 set it to false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        String expectedTag = epubBatchSubscribeTag;
        if (!waitingBatchResult || bookDetail == null) {
            return;
        }
        if (!expectedTag.equals(event.getTag().toString())) {
            return;
        }
        waitingBatchResult = false;
        if (mView != null) {
            mView.hideLoading();
        }
        int count = event.getCount();
        if (count != -1 && count <= 0) {
            noUndownloadedChapters = true;
        } else {
            noUndownloadedChapters = false;
        }
        showCouponList(null);
    }

    /**
     * Accepts only this presenter's two VIP tags. On success the tag picks vipRequestType: 1 for
     * the batch tag, 2 for the epub tag. On failure the server message is shown, unless the code
     * is -3 or the message is empty, in which case the generic retry text is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean resp) {
        if (!vipTagEpub.equals(resp.getTag())
                && !vipTagBatch.equals(resp.getTag())) {
            return;
        }
        if (mView != null) {
            mView.hideLoading();
        }
        if (resp.getCode() == 0 && resp.hasData()) {
            String tmpTag = String.valueOf(resp.getTag());
            int vipRequestType = 0;
            if (vipTagBatch.equals(tmpTag)) {
                vipRequestType = 1;
            } else if (vipTagEpub.equals(tmpTag)) {
                vipRequestType = 2;
            }
            showVipList(resp.getData(), vipRequestType);
        } else {
            String msg = resp.getCode() != -3 ? resp.getMessage() : null;
            if (mView != null) {
                mView.showMessage(TextUtils.isEmpty(msg) ?
                        WKRApplication.getInstance().getResources().getString(R.string.load_failed_retry) : msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherChangeEvent(VoucherChangeEvent event) {
        if (TextUtils.isEmpty(event.getVoucherId())) {
            return;
        }
        if (event.getType() != 2) {
            return;
        }
        if (bookDetail == null || bookDetail.getVoucher_info() == null
                || bookDetail.getVoucher_info().getVoucher() == null) {
            return;
        }
        if (event.getVoucherId().equals(bookDetail.getVoucher_info().getVoucher().id)) {
            bookDetail.getVoucher_info().setNativeUsed(true);
        }
    }

    /**
     * A failed or empty voucher response still opens the coupon list, with a null list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(VoucherListByFieldRespBean resp) {
        if (!voucherTagEpub.equals(resp.getTag())) {
            return;
        }
        if (mView != null) {
            mView.hideLoading();
        }
        List<CouponBean> list = (resp.getCode() == 0 && resp.hasData())
                ? resp.getData().getItems() : null;
        showCouponList(list);
    }

    /**
     * A successful whole-book purchase of this book marks it bought locally, so the next buyOrRead
     * takes the undownloaded-count path instead of the voucher path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean resp) {
        if (resp.getCode() != 0 || resp.getData() == null
                || resp.getData().getBook_id() != bookId || bookDetail == null) {
            return;
        }
        bookDetail.setHas_buy(1);
    }

    /**
     * The response carries the shelf entry as custom data; a null entry, a non-zero code or
     * another book id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleshelfDetail(AddShelfCodeRespBean resp) {
        BookShelfModel model = (BookShelfModel) resp.getCustomData();
        if (model == null) {
            return;
        }
        if (resp.getCode() != 0 || bookId != model.book_id) {
            return;
        }
        if (mView != null) {
            mView.onShelfDetailLoaded(resp);
        }
    }

    /**
     * Reached while registered in onStart; progress for other books is ignored.
     */
    @Override
    public void onProgressChanged(int downloadBookId, final int progress) {
        if (bookId != downloadBookId) return;
        mView.updateDownloadProgress(bookDetail, progress);
    }
}
