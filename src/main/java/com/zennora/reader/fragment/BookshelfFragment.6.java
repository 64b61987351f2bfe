package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.AutoBuyActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.ad.DeepLinkChecker;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.config.User;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.popup.OptionItem;
import com.zennora.reader.dialog.popup.OptionsPopup;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.manager.RecommendManager;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterLoader;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.ShelfSyncPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ClickView;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.subscribe.BatchSubscribeCallback;
import com.zennora.reader.view.subscribe.EpubSubscribeHelper;
import com.zennora.reader.wkvideo.Jzvd;
import java.text.DecimalFormat;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookshelf tab that lists shelf books and hosts the batch-chapter, epub and VIP purchase panels,
 * the bottom bubble ad and the reward-video flow. It is cast to MainActivity in several places, so
 * it only works when hosted there.
 */
public class BookshelfFragment extends BaseFragment implements BookShelfAdapter.OnShelfActionListener, BookShelfAdapter.OnBookLongClickListener, StateView.StateListener, StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a, View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener, BookShelfAdapter.OnVideoActionListener, ProgressListener {

    private LoadingDialog loadingDialog;
    private long lastClickTime;
    private boolean isGridMode;
    private BookshelfActionListener listener;
    private boolean hasLoaded;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private BookShelfAdapter adapter;
    private WKRecyclerView shelfRecyclerView;

    private Context context;
    private View contentView;
    private List<BookShelfModel> bookShelfModels;
    private boolean needReload;
    private TextView titleView;
    /**
     * The timestamp suffix gives each fragment instance its own tag, so two instances never share
     * one.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private boolean initialized = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;  //一排10章购买
    private boolean hasAutoOpened = false;
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean isBannerShown = false;
    private VipSubscribeView vipSubscribeView = null;
    private boolean isLoginTipsShown = false;
    private PaySuccessDialog balanceDialog = null;

    private BookShelfModel selectedBook = null;
    private OptionsPopup optionsPopup = null;

    private RelativeLayout emptyLayout;
    private FrameLayout adContainer;
    private ImageView bottomAdImage;
    private ImageView adCloseIcon;
    private ImageView bottomAdRedDot;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private boolean isBottomAdReported = false;
    private int pendingBookId;
    private long deepLinkStartTime = 0L;
    ReadDownloadAdConfigBean downloadAdConfig;
    private DeepLinkFailTask deepLinkTask = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SmartRefreshLayout refreshLayout;
    private ExpandBannerView bannerView;
    private boolean bannerExposed = false;
    private boolean isRefreshing = false;
    private boolean isFirstLoad2 = true;
    private int chapterId;

    /**
     * Shelf paging is 1-based; refreshShelf puts it back to 1 before each full reload.
     */
    private int pageIndex = 1;
    /**
     * One decimal place with at least one integer digit, for example 12.345 gives "12.3" and 0.07
     * gives "0.1".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private int lastPosition = -1;


    /**
     * Shows the ten-chapter batch purchase panel and marks it open, so handleBack will close it.
     */
    @UiThread
    private void showBatchSubscribe(ChapterSubscribeFaceValueRespBean.DataBean data, boolean isFull, boolean isLocalShow, List<BookChapterModel> videoChapters) {
        BatchSubscribeCallback callback = new BatchSubscribeCallback() {

            @Override
            public Activity getActivity() {
                return BookshelfFragment.this.getActivity();
            }

            @Override
            public String getPageId() {
                return BookshelfFragment.this.getPageId();
            }

            @Override
            public String getSourceId() {
                return BookshelfFragment.this.getSourceId();
            }

            @Override
            public void onChaptersUnlocked(List<Integer> list) {

            }

            @Override
            public void onRewardFinished(boolean isRewardSuccess) {

            }

            @Override
            public void refreshWithTag(String data) {
                BookshelfFragment.this.refreshWithTag(data);
            }

            @Override
            public void onOpenVip() {
                // Blocks onHide from showing the tab bar while the VIP read-auth request is
                // running.
                isRefreshing = true;
                requestVipReadAuth("wkr101104");
            }

            @Override
            public void onStatusChanged(int op) {

            }

            @Override
            public void dismissLoadingDialog() {
                BookshelfFragment.this.dismissLoadingDialog();
            }

            @Override
            public void startActivityForResult(Intent nightPlayIntent, int requestCodeNightPlayActivity) {
                BookshelfFragment.this.startActivityForResult(nightPlayIntent, requestCodeNightPlayActivity);
            }

            @Override
            public void onHide() {
                hasAutoOpened = false;
                // The tab bar comes back only when no VIP auth refresh is pending.
                if (!isRefreshing) {
                    notifyMainTab();
                }
            }

            @Override
            public void showBalanceDialog() {
                BookshelfFragment.this.showBalanceDialog();
            }
        };

        // With no selected book, 0 is passed as in_app.
        int in_app = 0;
        if (selectedBook != null) {
            in_app = selectedBook.in_app;
        }

        // A ViewStub can be inflated only once, because inflating removes it from the layout, so
        // the panel is built on the first call and reused after. The listener is set only then;
        // callbacks built on later calls are never attached.
        if (batchSubscribeView == null) {
            ViewStub stub = getActivity().findViewById(R.id.viewStub_new_batch_subscribe_chapter);
            batchSubscribeView = (NewChapterBatchSubscribeView) stub.inflate();
            batchSubscribeView.setBatchSubscribeListener(callback);
        }

        batchSubscribeView.bindData("BookShelf", "wkr10403", data.getBook_id(), chapterId, isFull, data, isLocalShow, false, in_app, null, videoChapters);
        // handleBack reads this flag to close the batch panel first; onHide clears it.
        hasAutoOpened = true;
    }


    /**
     * True when the fragment is hidden, detached from its activity, or the activity is finishing.
     * Dialogs must not be shown in any of these states.
     */
    private boolean isInvalid() {
        return isHidden() || getActivity() == null || (getActivity() != null && getActivity().isFinishing());
    }

    /**
     * Shows the whole-book epub purchase panel for selectedBook. If no book is selected, it only
     * restores the tab bar.
     */
    private void showEpubSubscribe(boolean isFull, boolean isAutoBuy, List<CouponBean> couponBeans) {

        if (selectedBook == null) {
            notifyMainTab();
            return;
        }

        EpubSubscribeHelper callback = new EpubSubscribeHelper() {

            @Override
            public Activity getActivity() {
                return BookshelfFragment.this.getActivity();
            }


            @Override
            public String getPageId() {
                return BookshelfFragment.this.getPageId();
            }

            @Override
            public String getSourceId() {
                return BookshelfFragment.this.getSourceId();
            }

            @Override
            public void onBuyCanceled() {

            }

            @Override
            public void onBuyStarted() {

            }

            @Override
            public void onOpenVip() {
                isRefreshing = true;
                requestVipReadAuth("wkr101104_EPUB");
            }

            @Override
            public void dismissLoadingDialog() {
                BookshelfFragment.this.dismissLoadingDialog();
            }

            @Override
            public void startActivityForResult(Intent nightPlayIntent, int requestCodeNightPlayActivity) {
                BookshelfFragment.this.startActivityForResult(nightPlayIntent, requestCodeNightPlayActivity);
            }

            @Override
            public void onHide() {
                isBannerShown = false;
                if (!isRefreshing) {
                    notifyMainTab();
                }
            }

            @Override
            public void refreshWithTag(String data) {
                BookshelfFragment.this.refreshWithTag(data);
            }

            @Override
            public void onWholeBookBought(BuyWholeBookRespBean.DataBean data, String statParams) {
                // A null result shows no toast and does not mark the book as bought.
                if (data != null) {
                    ToastUtil.show(getString(R.string.subscribe_success));
                    ChapterLoader.getInstance().onBookBought(data.getBook_id(), statParams);
                }
            }
        };

        // Same one-time ViewStub inflation as the batch panel; the first helper stays attached.
        if (epubSubscribeView == null) {
            ViewStub stub = getActivity().findViewById(R.id.viewStub_new_subscribe_epub);
            epubSubscribeView = (NewEpubSubscribeView) stub.inflate();
            epubSubscribeView.setEpubSubscribeHelper(callback);
        }

        epubSubscribeView.showBookInfo(selectedBook.book_type, selectedBook.book_id, selectedBook.price, 0L, "BookShelf", "wkr10403", chapterId, selectedBook.in_app, isFull, isAutoBuy, couponBeans, null);
        // This flag marks the epub panel as open for handleBack and is cleared by onHide.
        isBannerShown = true;
    }

    /**
     * Counts only non-local books; a null list counts as full. When the adapter holds a book
     * model, one more book is needed before the shelf counts as not full. For example, if
     * getShelfType() returns 3, three online books count as full and four do not; with a book
     * model, four count as full and five do not.
     */
    private boolean isShelfFull() {

        if (bookShelfModels == null) {
            return true;
        }
        int count = 0;
        for (BookShelfModel shelfModel : bookShelfModels) {
            if (shelfModel.is_local_book != 1) {
                count++;
            }
        }

        if (adapter != null && adapter.getBookModel() != null) {
            if (count > getShelfType() + 1) {
                return false;
            } else {
                return true;
            }
        }

        if (count > getShelfType()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reports the insert-recommend block in up to three exposures: the block itself, then each
     * book (only in report mode 1, skipping null items), then its category.
     */
    private void reportInsertRecommendShow(BookShelfInsertRecommendBookRespBean.DataBean data) {
        if (data == null) {
            return;
        }
        StatReporter.getInstance().reportShow(getSourceId(), getPageId(), "wkr1046", "wkr104601",
                data.getBook_id(), query(), System.currentTimeMillis(), -1, null);
        if (PrefsHelper.getInsertRecommendReportMode() == 1 && data.getItems() != null && !data.getItems().isEmpty()) {
            for (BookInfoBean item : data.getItems()) {
                if (item == null) {
                    continue;
                }
                StatParams ext = new StatParams();
                ext.put("bookid", item.getId());
                StatReporter.getInstance().reportShow(getSourceId(), getPageId(), "wkr1046", "wkr104602",
                        data.getBook_id(), query(), System.currentTimeMillis(), item.getId(), ext);
            }
        }
        StatParams ext = new StatParams();
        ext.put("cate1_id", data.getCate1_id());
        StatReporter.getInstance().reportShow(getSourceId(), getPageId(), "wkr1046", "wkr104603",
                data.getBook_id(), query(), System.currentTimeMillis(), -1, ext);
    }

    /**
     * The loading dialog is created once, so the cancelable flag only takes effect on the first
     * call. An empty message shows the default loading text.
     */
    private void showTip(String message, boolean cancelable) {
        if (isInvalid()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), cancelable);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(message);
        }
    }

    private void resetMainCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setEditCallback(null);
        }
    }

    /**
     * The click positions must follow the order of buildOptionItems; reordering that list means
     * updating this switch. The listener is replaced on every show.
     */
    private void showOptionsPopup(View anchor) {
        if (optionsPopup == null) {
            optionsPopup = new OptionsPopup(getActivity());
        }
        List<OptionItem> items = buildOptionItems();
        optionsPopup.setItems(items);
        optionsPopup.setOnItemClickListener(new OptionsPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        openManage();
                        break;
                    case 1:
                        openDisplayMode();
                        break;
                    case 2:
                        openAutoBuy();
                        break;
                    case 3:
                        openLocalBooks();
                        break;
                }
            }
        });
        optionsPopup.show(anchor);
    }

    /**
     * Collapses the banner first. A shelf that isIsShelfFull reports as not full is only synced;
     * otherwise the first page is reloaded.
     */
    private void refreshShelf(boolean isManual) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
        if (!isShelfFull()) {
            ShelfSyncPresenter.getInstance().sync();
            return;
        }
        prepareRefresh();
        pageIndex = 1;
        PickupPresenter.getInstance().loadBookshelf(null, 2, "BookshelfFragment", true, isManual, pageIndex, null);
    }

    private void startSubscribe(int channel) {
        SubscribeApi.Builder builder = new SubscribeApi.Builder(channel);
        builder.setPosCode("wkr10403");
        SubscribeApi.Params params = builder.build();
        SubscribeApi.getInstance().start(getActivity(), params, null);
    }

    private void dismissBubble(boolean isReport) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
    }

    /**
     * The tab bar is shown only while this tab is visible to the user. The cast throws
     * ClassCastException under any host other than MainActivity.
     */
    private void notifyMainTab() {
        if (isVisible() && getUserVisibleHint()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showTabBar();
        }
    }

    /**
     * The dialog is reused, but the balance is read again on each call so it is current.
     */
    private void showBalanceDialog() {
        if (isInvalid()) {
            return;
        }

        if (balanceDialog == null) {
            balanceDialog = new PaySuccessDialog(getActivity());
        }
        int balance = User.getInstance().getBalance();
        balanceDialog.showBalance(balance);
    }

    /**
     * Reports the bottom bubble ad exposure at most once while isBottomAdReported stays true, and
     * only when the fragment is shown and the ad container is visible. bubbleAd must be set
     * whenever the container is visible.
     */
    private void reportBottomAdExposure() {

        if (!isHidden() && !isBottomAdReported && adContainer.getVisibility() == View.VISIBLE) {
            isBottomAdReported = true;
            bubbleAd.reportInView();

            try {
                JSONObject data = new JSONObject();
                data.put("adtype", bubbleAd.getBubbleAdType());
                data.put("slotid", bubbleAd.getSlot_id());
                // The red-dot and close-icon states are sent as 1 when visible and 0 otherwise.
                data.put("reddot", bottomAdRedDot.getVisibility() == View.VISIBLE ? 1 : 0);
                data.put("close", adCloseIcon.getVisibility() == View.VISIBLE ? 1 : 0);
                data.put("uniqid", bubbleAd.getUniqid());
                data.put("adId", bubbleAd.getAd_id());
                data.put("adType", bubbleAd.isVideoAdBean() ? 1 : 0);
                data.put("source", bubbleAd.getSource());
                data.put("qid", bubbleAd.getQid());
                data.put("sid", bubbleAd.getSid());
                data.put("adPageType", 3);//书架底部气泡弹窗
                StatReporter.getInstance()
                        .reportShow(getSourceId(), "wkr92", "wkr9201", "wkr920101",
                                -1, null, System.currentTimeMillis(), -1, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes only the visible rows, with the playing item as payload, so rows can update
     * without a full rebind. GridLayoutManager extends LinearLayoutManager, so grid mode is
     * covered too; other layout managers leave both indexes at 0.
     */
    private void refreshPlayingItems(AudioInfo item) {
        if (adapter == null) {
            return;
        }

        int firstIndex = 0;
        int lastIndex = 0;

        RecyclerView.LayoutManager layoutManager = shelfRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
            lastIndex = linearLayoutManager.findLastVisibleItemPosition();
        }

        // findFirstVisibleItemPosition and findLastVisibleItemPosition return -1 (NO_POSITION) on
        // an empty list; clamping keeps the range non-negative.
        if (firstIndex < 0) {
            firstIndex = 0;
        }

        if (lastIndex < 0) {
            lastIndex = 0;
        }
        adapter.notifyItemRangeChanged(firstIndex, lastIndex + 1, item);
    }


    /**
     * Does nothing if the activity is gone or closing. Reward state is reset before loading, so an
     * earlier reward does not carry over.
     */
    final void showRewardVideo(int isCloseBubbleDialog, int rewardType, int biAdUnit, int bookId) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        AdManager.getInstance().resetRewardState();

        VideoPageConfig videoPageConfig = new VideoPageConfig();
        videoPageConfig.setIs_close(isCloseBubbleDialog);
        videoPageConfig.setRewardActionType(rewardType);
        videoPageConfig.setScenes(15);
        AdManager.getInstance().loadRewardVideo(getActivity(), -1,
                5, videoPageConfig, new AdCallback2.AdCallbackAdapter(){
                    @Override
                    public void onLoadFailed(int i, WFADRespBean.DataBean.AdsBean adsBean, int errorCode) {
                        super.onLoadFailed(i, adsBean, errorCode);
                    }

                    @Override
                    public void onClosed(WFADRespBean.DataBean.AdsBean data) {
                        super.onClosed(data);
                        AdManager.getInstance().reportClosed(-1, -1, data,
                                AdManager.getInstance().getRequestId(), videoPageConfig.getRewardActionType(), biAdUnit, 0,
                                null, videoPageConfig);
                    }

                    @Override
                    public void onRequesting(int resultCode) {
                        super.onRequesting(resultCode);
                        ToastUtil.show(getString(R.string.requesting_reward_video));
                    }

                    @Override
                    public void onSkipped(WFADRespBean.DataBean.AdsBean data, boolean isCheckBoxStatus, int resultCode) {
                        super.onSkipped(data, isCheckBoxStatus, resultCode);
                    }

                    @Override
                    public void onRewarded(WFADRespBean.DataBean.AdsBean response, int amount) {
                        super.onRewarded(response, amount);

                        // On reward, the book state is refreshed, the reward reported, auto-buy
                        // switched on and the book queued for auto download, in that order.
                        BookRepository.getInstance().refreshBookState(bookId, 0);

                        AdManager.getInstance().reportRewarded(-1, -1, response,
                                AdManager.getInstance().getRequestId(),
                                0, amount, videoPageConfig.getRewardActionType(), biAdUnit, "", 0, null, videoPageConfig);
                        setBookAutoBuy(true);
                        PrefsHelper.saveAutoDownloadBook(bookId);
                        ToastUtil.show(getString(R.string.has_join_download_list));
                    }
                });
    }

    @Override
    public void onAddShelfClicked(int bookType, BookshelfRecommendRespBean.DataBean oldData) {
        if (oldData == null) {
            return;
        }
        // A stats failure is swallowed, so adding to the shelf still happens.
        try {
            //记录推荐位点击
            StatReporter.getInstance().setFromItemCode("wkr1037");
            JSONObject eD = new JSONObject();
            eD.put("view_type", oldData.getItemViewType());
            StatReporter.getInstance().reportNativeClick(getSourceId(),
                    getPageId(), "wkr1037", "wkr103701", oldData.getId(), query(), System.currentTimeMillis(), -1, null);
        } catch (Exception e) {

        }
        PickupPresenter.getInstance().addToShelf(oldData.getId(), true, null, getSourceId(), getPageId(), "recommend_book_add_shelf_btn", oldData.getUpack_rec_id(), oldData.getCpack_uni_rec_id(), true);
        // The recommend ids are kept together with the add, so later reports can link the book to
        // its recommendation.
        RecommendManager.getInstance().add(new RecommendModel(oldData.getId(), oldData.getCpack_uni_rec_id(), oldData.getUpack_rec_id()));

    }

    public void openAutoBuy() {
        StatReporter.getInstance().reportNativeClick(getSourceId(), getPageId(), "wkr103",
                "wkr10302",
                -1, query(), System.currentTimeMillis(), -1, null);
        Intent intent = new Intent(getActivity(), AutoBuyActivity.class);
        startActivity(intent);
    }

    @Override
    public void resetMainPanel() {
        // Assumes context is the MainActivity host; the cast fails otherwise.
        if (context != null) {
            ((MainActivity) context).setEditCallback(null);
        }
    }

    /**
     * Order matters: video full screen, expanded banner, batch panel, epub panel, then the VIP
     * login tips. Each consumes the back press. A panel that is mid-purchase or loading consumes
     * it without closing. False lets the activity handle back.
     */
    public boolean handleBack() {
        if (Jzvd.backPress()) {
            return true;
        }

        if (bannerView.isExpanded()) {
            bannerView.collapse();
            return true;
        }

        if (hasAutoOpened) {
            if (batchSubscribeView != null && batchSubscribeView.isPurchasing()) { //批量订阅控件正在订阅中
                return true;
            }
            hideBatchSubscribe();
            return true;
        }

        if (isBannerShown) {
            if (epubSubscribeView != null && epubSubscribeView.isLoading()) {
                return true;
            }
            clearEpubSubscribe();
            return true;
        }

        if (vipSubscribeView != null && isLoginTipsShown) {
            vipSubscribeView.hideWithAnimation();
            isLoginTipsShown = false;
            return true;
        }
        return false;
    }

    public void openManage() {
        StatReporter.getInstance().reportNativeClick(getSourceId(), getPageId(), "wkr103",
                "wkr10303",
                -1, query(), System.currentTimeMillis(), -1, null);
        openBookManage(-1, "manage");
    }

    public void handleBottomAdClick(View view) {

        switch (view.getId()) {
            //关闭按钮
            case R.id.bottom_ad_close:
                adContainer.setVisibility(View.GONE);

                // A positive Integer tag on the close view records the close time; any other tag
                // marks the shelf for a later refresh.
                if (view.getTag() != null && (view.getTag() instanceof Integer) && ((Integer) view.getTag()).intValue() > 0) {
                    PrefsHelper.setBubbleAdCloseTime(System.currentTimeMillis());
                } else {
                    setPendingRefresh(true);
                }

                try {
                    JSONObject data = new JSONObject();
                    // The close report still goes out with zeros when there is no bubble ad.
                    data.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                    data.put("slotid", bubbleAd == null ? 0 : bubbleAd.getSlot_id());

                    StatReporter.getInstance().reportNativeClick(getSourceId(), "wkr92", "wkr9201", "wkr920102",
                            -1, null, System.currentTimeMillis(), -1, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            //图片
            case R.id.bottom_ad_img:
                // With no ad loaded, the click is dropped and nothing is reported.
                if (bubbleAd == null) {
                    return;
                }

                // Touch-down and touch-up points and the view bounds are injected before dispatch,
                // so the click handling and reports carry them.
                if (view instanceof ClickView) {
                    ClickView realView = (ClickView) view;

                    Point clickUpPoint = realView.getPointUp();
                    Point clickDownPoint = realView.getPointDown();

                    AdInfoBean adInfoBean = new AdInfoBean(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    adInfoBean.setClickUpX(clickUpPoint.x);
                    adInfoBean.setClickUpY(clickUpPoint.y);
                    adInfoBean.setClickX(clickDownPoint.x);
                    adInfoBean.setClickY(clickDownPoint.y);

                    bubbleAd.injectAdInfoBean(adInfoBean);
                }

                // Deep-link ads take their own click path; all others go through the general ad
                // action.
                if (DeepLinkChecker.isDeepLinkAd(bubbleAd)) {
                    handleAdClick2(false, bubbleAd);
                } else {
                    dispatchAdAction(false, bubbleAd);
                }

                // The click is reported after dispatch, on both paths.
                bubbleAd.reportClick();
                try {
                    JSONObject data = new JSONObject();
                    data.put("adtype", bubbleAd.getBubbleAdType());
                    data.put("slotid", bubbleAd.getSlot_id());
                    data.put("reddot", bottomAdRedDot.getVisibility() == View.VISIBLE ? 1 : 0);
                    data.put("close", adCloseIcon.getVisibility() == View.VISIBLE ? 1 : 0);
                    data.put("uniqid", bubbleAd.getUniqid());
                    data.put("adId", bubbleAd.getAd_id());
                    data.put("adType", bubbleAd.isVideoAdBean() ? 1 : 0);
                    data.put("source", bubbleAd.getSource());
                    data.put("qid", bubbleAd.getQid());
                    data.put("sid", bubbleAd.getSid());
                    data.put("adPageType", 3);//书架底部气泡弹窗
                    data.put("adConductType",
                            AdConductUtil.getConductType(bubbleAd, false));
                    StatReporter.getInstance()
                            .reportNativeClick(getSourceId(), "wkr92", "wkr9201", "wkr920101",
                                    -1, null, System.currentTimeMillis(), -1, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

}
