package com.zennora.reader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.adapter.AdShelfAdapter;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.application.AppEventManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.download.ProgressListener;
import com.zennora.reader.event.BubbleConfChangeEvent;
import com.zennora.reader.event.OpenBookEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.DataBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.FeedStyleModel;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.mvp.presenter.PendingActionManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.reporter.ExposureReporter;
import com.zennora.reader.report.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.TabStateHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TouchHoleView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKRecyclerView;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Bookshelf tab. It is the listener for its adapters, the pull-to-refresh layout, the state view
 * and download progress.
 */
public class BookshelfFragment extends BaseFragment implements BookShelfAdapter.OnShelfActionListener, BookShelfAdapter.OnBookLongClickListener,
        StateView.StateListener, StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a, View.OnClickListener,
        OpDataListener, BookShelfAdapter.OnShelfEmptyListener, BookShelfAdapter.OnVideoActionListener, ProgressListener {

    private TouchHoleView touchHoleView;

    private List<BookShelfModel> bookShelfModels;
    private View headerView;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView shelfRecyclerView;
    private ExpandBannerView bannerView;
    private StateView stateView;
    private BookShelfAdapter adapter;
    private FrameLayout adContainer;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private FrameLayout backTopLayout;
    private RelativeLayout emptyLayout;
    private ImageView adCloseIcon;
    private ImageView bottomAdImage;

    private boolean isBannerShown2;

    private BaseActivity.ActivityListener activityListener;
    private int bannerPosition;
    private boolean isRefreshing2;
    private int pendingBookId;

    private boolean isLoginTipsShown;

    private boolean initialized;
    private boolean isNoMoreData;

    /**
     * Static, so one handler serves every instance of this fragment.
     * removeCallbacksAndMessages(null) in onDestroy clears whatever any instance has posted to it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private NewChapterBatchSubscribeView batchSubscribeView;

    private boolean hasAutoOpened = false;

    private boolean isGridMode;

    private NewEpubSubscribeView epubSubscribeView;

    private boolean isBannerShown = false;

    private VipSubscribeView vipSubscribeView;

    private boolean isVipSubscribeShown = false;

    private PaySuccessDialog balanceDialog;

    private BookShelfModel selectedBook;

    private boolean isFirstLoad = true;

    private ActivityLifecycleManager.ActivityLifecycleCallback dbListener;

    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;


    private boolean hasPendingOpen = false;

    private boolean isRefreshing = false;

    private boolean isFirstLoad2 = true;

    private static int recommendTriggerCount;

    private boolean isAudioPlaying = false;

    /**
     * Shelf paging starts at page 1.
     */
    private int pageIndex = 1;

    private CacheViewHolder cacheHolder;

    AlertDialog alertDialog;
    /**
     * -1 means no position has been recorded yet.
     */
    private int lastPosition = -1;
    /**
     * The timestamp makes the tag differ for each fragment instance.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();


    @Override
    protected String getPageId() {
        return "wkr1";
    }

    @Override
    protected String getPageName() {
        return "BookshelfFragment";
    }

    public boolean isFromBookOpen() {
        return isBannerShown2;
    }

    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    private AdShelfAdapter bannerAdapter2 = null;

    @Override
    public void onDestroy() {
        // Both managers are singletons and are released together with this fragment.
        HotReadingModelManager.getInstance().release();
        AppEventManager.getInstance().release();
        // Clearing the shared handler stops a posted notifyMainTab or DeepLinkFailTask from
        // running after this fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        if (balanceDialog != null && balanceDialog.isShowing()) {
            balanceDialog.dismiss();
            balanceDialog = null;
        }
        if (batchSubscribeView != null) {
            batchSubscribeView.clearCallback();
        }
        if (epubSubscribeView != null) {
            epubSubscribeView.detachHelper();
        }
        if (vipSubscribeView != null) {
            vipSubscribeView.detachCallback();
        }
        // Unregisters the lifecycle callback and the subscribe listener so the singletons stop
        // calling into a destroyed fragment.
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).removeCallback(dbListener);
        BookSubscribeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Adapters are cleared after super.onDestroyView. Later callbacks must check adapter for
        // null.
        super.onDestroyView();
        if (adapter != null) {
            adapter = null;
        }
        if (bannerAdapter2 != null) {
            bannerAdapter2 = null;
        }
        shelfRecyclerView.setAdapter(null);
        bannerView.setAdapter(null);
        // Removes the play listener here, since the view it drives is gone.
        AudioPlayerManager.removePlayListener(audioListener);
        if (activityListener != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeActivityListener(activityListener);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            setStatusBarTransparent(false);
            onWrapperStop();
            if (isResumed()) {
                // While hidden, visible videos are handled the same way as in onPause, but only if
                // the fragment is still resumed.
                playVisibleVideos();
            }
        } else {
            setStatusBarTransparent(true);
            onWrapperStart();
            refreshBannerAd(true);
        }

        // In net check mode 0, the reload paths need an active connection. In any other mode they
        // reload without checking.
        if (UserManager.getNetCheckMode() == 0) {
            if (!hidden && stateView.isShowing() && NetworkUtils.isConnected(getContext())) {
                dismissBubble(true);
                loadBookShelf(false);
            } else if (!hidden && NetworkUtils.isConnected(getContext())) {
                // The no-more-data flag is dropped and paging restarts at page 1, so the shelf
                // fetches again after it had reached the end.
                if (isNoMoreData) {
                    isNoMoreData = false;
                    initialized = true;
                    PickupPresenter.getInstance().loadShelfData(1, false, false);
                }
            } else if (!isHidden()) {
                // Reached only while the fragment is visible but offline: the shelf is not
                // reloaded, only the banner ad is refreshed.
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        } else {
            if (!hidden && stateView.isShowing()) {
                dismissBubble(true);
                loadBookShelf(false);
            } else if (!hidden) {
                if (isNoMoreData) {
                    isNoMoreData = false;
                    initialized = true;
                    PickupPresenter.getInstance().loadShelfData(1, false, false);
                }
            } else if (!isHidden()) {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }

        if (hidden) {
            hideSlotAd();
            // Stay time is reported only when the shelf is full and the adapter holds more than
            // one node.
            if (isShelfFull() && adapter != null && adapter.hasMultipleNodes()) {
                reportNewUserRecStay(1, adapter.getBookCount());
            }
            invalidateAds();
        } else {
            syncBookshelf();
            showBottomBubbleAd();
            trackBookShelfShow();

            if (isShelfFull() && adapter != null) {
                // The two event ids separate the cases with and without the login tips shown.
                // Nothing is reported when there is only one node.
                if (!isLoginTipsShown && adapter.hasMultipleNodes()) {
                    reportNewUserRecShow("wkr27010103");
                } else if (isLoginTipsShown && adapter.hasMultipleNodes()) {
                    reportNewUserRecShow("wkr27010102");
                }
            }
        }
        if (!hidden) {
            // State 0 is set only when the shelf becomes visible.
            TabStateHelper.getInstance().setState(0);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bubble ad is reported on pause only if it is on screen.
        if (adContainer.getVisibility() == View.VISIBLE && bubbleAd != null) {
            AdConductUtil.reportAdEvent(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
        }
        playVisibleVideos();
    }


    @Override
    public void onProgressChanged(int bookId, int stage) {
        // Updates only the cache dialog of the selected book, and only while that dialog is
        // showing. Progress for any other book is ignored.
        if (selectedBook != null && cacheHolder != null && alertDialog != null && alertDialog.isShowing()) {
            if (selectedBook.book_id == bookId && alertDialog.isShowing()) {
                // The container stays unclickable once progress starts, so a running download
                // can't be triggered again from the dialog.
                cacheHolder.container.setClickable(false);
                cacheHolder.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), stage));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setStatusBarTransparent(true);
            refreshBannerAd(true);
        }
        if (UserManager.getNetCheckMode() == 0) {
            if (isNoMoreData && NetworkUtils.isConnected(getContext())) {
                isNoMoreData = false;
                initialized = true;
                PickupPresenter.getInstance().loadShelfData(1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }

        } else {
            if (isNoMoreData) {
                isNoMoreData = false;
                initialized = true;
                PickupPresenter.getInstance().loadShelfData(1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }
        syncBookshelf();
        if (hasAutoOpened && batchSubscribeView != null) {
            batchSubscribeView.onResume();
        }
        if (isBannerShown && epubSubscribeView != null) {
            epubSubscribeView.onResume();
        }
        if (vipSubscribeView != null && isVipSubscribeShown) {
            vipSubscribeView.queryPayResultIfNeeded();
        }


        showBottomBubbleAd();

        if (bookShelfModels != null) {
            trackBookShelfShow();
        }

        // Posted rather than called directly so it runs after onResume returns. This is the same
        // condition as isAnySubscribing() being false.
        if (!hasAutoOpened && !isBannerShown && !isAudioPlaying) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyMainTab();
                }
            });
        }
        // Opens the pending book through the reader deep link, falling back to starting the reader directly.
        if (!isFirstLoad2 && hasPendingOpen && isRefreshing) {
            if (pendingBookId != 0) {
                try {
                    // Chapter id 0 is passed with the pending book id.
                    final String deeplinkurl = String.format("wkwfreader://app/go/read?bookid=%d&chapterid=%d", pendingBookId, 0);
                    IntentUtil.openDeepLink(getActivity(), deeplinkurl);
                } catch (Exception e) {
                    e.printStackTrace();
                    IntentUtil.startReader(getActivity(), pendingBookId);
                }
                PendingActionManager.getInstance().markHandled(0, pendingBookId);
                // Cleared even when the deep link failed and the reader was started directly.
                hasPendingOpen = false;
                isRefreshing = false;
                pendingBookId = 0;
            }
        }
        // Must stay after the pending-open check, otherwise a pending book would open on the very
        // first resume.
        if(isFirstLoad2) isFirstLoad2 = false;

        if (!isHidden()) {
            onShelfVisible();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_taichi_recommend_book_trigger_count", getShelfType());
    }

    @Override
    public void onStart() {
        // onWrapperStart runs before super.onStart and onWrapperStop before super.onStop. Both run
        // only while visible, because onHiddenChanged starts and stops the wrapper for hidden
        // changes.
        if (!isHidden()) {
            onWrapperStart();
        }
        super.onStart();
        if (!isHidden() && adapter != null && isShelfFull()) {
            if (!isLoginTipsShown && adapter.hasMultipleNodes()) {
                reportNewUserRecShow("wkr27010103");
            } else if (isLoginTipsShown && adapter.hasMultipleNodes()) {
                reportNewUserRecShow("wkr27010102");
            }
        }
    }

    @Override
    public void onStop() {
        if (!isHidden()) {
            onWrapperStop();
        }
        super.onStop();
        hideSlotAd();
        // A hidden fragment already sent its stay report and invalidated its ads when it was
        // hidden.
        if (isHidden()) return;
        if (adapter != null && isShelfFull() && adapter.hasMultipleNodes()) {
            reportNewUserRecStay(1, adapter != null ? adapter.getBookCount() : 0);
        }
        invalidateAds();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initDialogAndListeners();
        initToolbarMenu();
        // A fresh event applies the current switch config right away instead of waiting for the
        // next posted one.
        handleGlobalConfigChanged(new SwitchConfSuccess());
        initTouchListener();
    }


    @Override
    public void onRecommendBookClick(int position, BookInfoBean bookInfo) {
        StatReporter.getInstance().setFromItemCode("wkr104602");
        StatParams stat_params = new StatParams();
        stat_params.put("book_id", bookInfo.getId());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr1046", "wkr104602",
                position, query(), System.currentTimeMillis(), bookInfo.getId(), stat_params);
        // Open book mode 1 goes straight to the reader. Every other mode opens the detail page.
        if (ReaderConfig2.getInstance().getOpenBookMode() == 1) {
            IntentUtil.startReader(getActivity(), bookInfo.getId());
        } else {
            IntentUtil.startBookDetail(getActivity(), bookInfo.getId(), true);
        }
    }

    @Override
    public void goBookStore(int type) {
        IntentUtil.openNetworkSetting(this, type, true);
        // Navigation has already started, so a failing click report is ignored.
        try {
            StatReporter.getInstance().reportNativeClick(this.getExtSourceId(), getPageId(), "wkr1013",
                    "wkr101301", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {

        }
    }

    public boolean isAnySubscribing() {
        return hasAutoOpened || isBannerShown || isAudioPlaying;
    }

    @Override
    public void onRecommendReadClick(int position, DataBean model) {
        IntentUtil.startReader(getContext(), model.getId());
        ExposureReporter.getInstance().reportClick(getPageCode(), model);
        // Only books not yet on the shelf are added. The success toast is shown without waiting
        // for the add to finish.
        if (!model.getHasBookShelf()) {
            PickupPresenter.getInstance().addToBookshelf(model.getId(), true, null, getExtSourceId(), getPageId(), "", "", true);
            ToastUtil.show(R.string.add_book_shelf_success);
        }
    }

    @Override
    public void onRecommendVideoPlay(int position, int itemViewType, DataBean model, boolean isPlay) {
        ExposureReporter.getInstance().reportVideoPlay(0, position, isPlay ? 1 : 0, getPageCode(), model.getId());
    }

    @Override
    public void onFeedStyleClick(int row, int itemViewType, DataBean cons) {
        try {
            if (cons != null && cons.getFeed_style() != null) {
                FeedStyleModel feedStyle = cons.getFeed_style();
                preloadBook(feedStyle.getBook_id(), row);
                String url = feedStyle.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // The feed URL is expected to already carry a query string, since the ids are
                    // appended with "&".
                    url += "&upack_rec_id=" + cons.getUpack_rec_id() + "&cpack_uni_rec_id=" + cons.getCpack_uni_rec_id();
                    IntentUtil.openDeepLink(getActivity(), url);
                    StatReporter.getInstance().setFromItemCode("wkr101503");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", feedStyle.getTitle());
                    jsonObject.put("view_type", itemViewType);
                    jsonObject.put("upack", cons.getUpack_rec_id());
                    jsonObject.put("cpack", cons.getCpack_uni_rec_id());
                    jsonObject.put("feedID", feedStyle.getId());
                    EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr1015", "wx_user_event", -1, query(), System.currentTimeMillis(), "wkr101503", feedStyle.getBook_id(), jsonObject);
                    StatReporter.getInstance().reportNativeClick(this.getExtSourceId(), getPageId(), "wkr1015",
                            "wkr101503", -1, query(), System.currentTimeMillis(), feedStyle.getBook_id(), jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBookLongClick(int position, View view, BookShelfModel model) {
        // Ad entries on the shelf don't open book management on long press.
        if (model.getAdsBean() != null) return;
        openBookManage(model == null ? -1 : model.book_id, "long_press");

    }

    /**
     * The container must contain a view with id txt_cache, or cacheText is null.
     */
    public static class CacheViewHolder {
        public LinearLayout container;
        public TextView cacheText;

        /**
         * Looks up the text view once so later progress updates can reuse it.
         */
        public CacheViewHolder(LinearLayout container) {
            this.container = container;
            cacheText = container.findViewById(R.id.txt_cache);
        }
    }

    /**
     * Same rule as manualRefresh: refreshing is allowed unless lastPosition is 1.
     */
    public boolean canRefresh() {
        return lastPosition != 1;
    }

    @Override
    public void onRecommendItemClick(ShelfNodeDataWraper parentNode, DataBean model, int childIndex, boolean destroy) {
        // Fast repeat clicks are dropped so a double tap doesn't open the book twice.
        if (model == null || ClickUtils.isFastClick()) {
            return;
        }
        String uPackId = null;
        String cPackId = null;
        if (model.isLocalPreloadBook()) {
            uPackId =  model.getUpack_rec_id();
            cPackId =  model.getCpack_uni_rec_id();
            IntentUtil.startReaderFromRecommend(getContext(), model.getId(), uPackId, cPackId);
        }else if (ReaderConfig2.getInstance().getOpenBookMode() == 1) {
            uPackId =  model.getUpack_rec_id();
            cPackId =  model.getCpack_uni_rec_id();
            IntentUtil.startReaderFromRecommend(getContext(), model.getId(), uPackId, cPackId);
        } else {
            uPackId =  model.getUpack_rec_id();
            cPackId =  model.getCpack_uni_rec_id();
            IntentUtil.startBookDetailFromRecommend(getContext(), model.getId(), true,uPackId, cPackId);
        }
        preloadBook(model.getId(), childIndex);
        try {
            HotReadingModelManager.getInstance().setBookOpened(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shake_anim", destroy ? 1: 0);
            // Turns the child index into the node position used in the report.
            int index = adapter.toNodeIndex(childIndex);
            jsonObject.put("position", index);
            jsonObject.put("upack", uPackId);
            jsonObject.put("cpack", cPackId);
            jsonObject.put("view_type", parentNode.getItemViewType());
            // A non-numeric score makes Double.valueOf throw. The catch below then drops the whole
            // click report, but the book has already been opened above.
            jsonObject.put("is_show_book_grade", !StringUtils.isEmpty(model.getScore_num()) && Double.valueOf(model.getScore_num()).doubleValue() > 0);
            jsonObject.put("book_grade", model.getScore_num());
            jsonObject.put("is_show_book_tag", !StringUtils.isEmpty(model.getTag_text()));
            jsonObject.put("book_tag", model.getTag_text());
            jsonObject.put("is_ad_desc", model.is_ad_desc());
            if(model.hasBookTags()) {
                jsonObject.put("book_tag_ids",  model.getBookTagsIds());
            }
            // Local preload books report under wkr1014, all others under wkr1015.
            if (model.isLocalPreloadBook()) {
                EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr1014", "wx_user_event", -1, query(), System.currentTimeMillis(), "wkr101401", jsonObject);
                StatReporter.getInstance().reportNativeClick(this.getExtSourceId(), getPageId(), "wkr1014",
                        "wkr101401", -1, query(), System.currentTimeMillis(), model.getId(), jsonObject);
            } else {
                EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr1015", "wx_user_event", -1, query(), System.currentTimeMillis(), "wkr101501", jsonObject);
                StatReporter.getInstance().reportNativeClick(this.getExtSourceId(), getPageId(), "wkr1015",
                        "wkr101501", -1, query(), System.currentTimeMillis(), model.getId(), jsonObject);
            }
            StatReporter.getInstance().setFromItemCode(model.isLocalPreloadBook() ? "wkr1014": "wkr1015");

        } catch (Exception e) {
        }
    }

    @Override
    public void onRecommendChildBookClick(DataBean parentNode, BookInfoBean bookInfo, int childIndex, int clickIndex) {
        if (ReaderConfig2.getInstance().getOpenBookMode() == 1) {
            IntentUtil.startReader(getContext(), bookInfo.getId());
        } else {
            IntentUtil.startBookDetail(getContext(), bookInfo.getId(), true);
        }
        HotReadingModelManager.getInstance().setBookOpened(true);
        StatParams sp = StatParams.create();
        sp.put("shake_anim", 0);
        int index = adapter.toNodeIndex(clickIndex);
        sp.put("position", index);
        // A child book has no recommendation pack ids, so empty strings are reported.
        sp.put("upack", "");
        sp.put("cpack", "");
        sp.put("view_type", parentNode.getItemViewType());
        sp.put("is_ad_desc", parentNode.is_ad_desc());
        StatReporter.getInstance().reportNativeClick(this.getExtSourceId(), getPageId(), "wkr1015",
                "wkr101501", -1, query(), System.currentTimeMillis(), bookInfo.getId(), sp);
        StatReporter.getInstance().setFromItemCode("wkr1015");
    }

    public void manualRefresh() {
        // Refresh is blocked only when lastPosition is exactly 1. The initial -1 allows it.
        if (lastPosition != 1) {
            this.onRefresh(null);
            try {
                JSONObject json = new JSONObject();
                json.put("refresh_location", "1");
                StatReporter.getInstance().reportCustomEvent("", getPageId(), null, "wkr27010524", 0, "", System.currentTimeMillis(), json);
            } catch (Exception ex) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleConfEvent(BubbleConfChangeEvent event) {
        // Marks the next bubble load as a first load again after the bubble config changes.
        isFirstLoad = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthAutoEvent(OpenBookEvent event) {
        // Pending shelf actions are applied only when bannerPosition is 0.
        if (bannerPosition == 0) {
            applyPendingShelfActions();
        }
    }

    /**
     * Callback pair for a shelf action offering a primary and a secondary choice.
     */
    public interface BookshelfActionListener{
        void onActionPrimary();

        void onActionSecondary();
    }

    // Runs when a deep-link ad has not opened in time: reports the failure and falls back to the ad action.
    class DeepLinkFailTask implements Runnable {
        boolean retry;
        public DeepLinkFailTask(boolean retry){
           this.retry = retry;
        }
        @Override
        public void run() {
            // Does nothing if deepLinkAd was reset to null before the task ran. The retry flag is
            // passed through unchanged to dispatchAdAction.
            if (deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                dispatchAdAction(retry,deepLinkAd);
                // The fail report is sent after the fallback action has been dispatched.
                AdConductUtil.reportDeepLinkFail(getAdReportPage(), deepLinkAd, deepLinkAd.getAdPageType(), 1, "");
            }
        }
    }
}
