package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.BookManageActivity;
import com.zennora.reader.adapter.BannerAdapter;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.adapter.GridSpacingDecoration;
import com.zennora.reader.adapter.ShelfListAdapter;
import com.zennora.reader.application.AppEventManager;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.listener.AudioStateListener;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.dialog.BatchSubscribeDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.popup.BatchNumItem;
import com.zennora.reader.dialog.popup.OptionsPopup;
import com.zennora.reader.event.EventTracker;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.mvp.helper.ExposureReporter;
import com.zennora.reader.mvp.presenter.AdReportPresenter;
import com.zennora.reader.mvp.presenter.BatchBuyManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.ShelfStateManager;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.AppLaunchUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TouchHoleView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.WKTextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements
        BookShelfAdapter.OnShelfActionListener, BookShelfAdapter.OnBookLongClickListener,
        StateView.StateListener, StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a, View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener,
        BookShelfAdapter.OnVideoActionListener, ProgressListener {

    public interface BookshelfActionListener {
        void onActionPrimary();

        void onActionSecondary();
    }

    public static class CacheViewHolder {
        public LinearLayout container;
        public TextView cacheText;

        /**
         * The container must contain a txt_cache view, which is found once here.
         */
        public CacheViewHolder(LinearLayout container) {
            this.container = container;
            cacheText = (TextView) container.findViewById(R.id.txt_cache);
        }

    }

    /**
     * When run, this reports a deep-link timeout for deepLinkAd and then dispatches the ad action,
     * with clickTrack passed through.
     */
    class DeepLinkFailTask implements Runnable {
        boolean clickTrack;

        public DeepLinkFailTask(boolean clickTrack) {
            this.clickTrack = clickTrack;
        }

        @Override
        public void run() {
            // deepLinkAd is read when the task runs, not when it is built, so clearing the field
            // beforehand turns the task into a no-op.
            if(deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                dispatchAdAction(clickTrack,deepLinkAd);
                AdConductUtil.reportDeepLinkTimeout(getHostActivity(), deepLinkAd, deepLinkAd.getAdPageType(),1,"");
            }
        }
    }

    private static int tousAdc;
    private static final String[] storagePermissions = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    /**
     * This handler is static, shared by every instance, and posts to the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 5000 ms is five seconds.
     */
    private static long deepLinkMaxTime = 5000L;
    private CacheViewHolder cacheHolder;
    private PaySuccessDialog paySuccessDialog;
    AlertDialog dialog;
    private WKCoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private int chapterId;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RelativeLayout titleLayout;
    private ViewGroup headerContainer;
    private TextView readDurationText;
    private TextView readDurationUnitText;
    private boolean hasLoadedCache;
    private TextView readRankText;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private TextView readTipsText;
    private WKTextView emptyTextView;
    private ImageView headerBgImage;
    private ReadDurationResp.DataBean data;
    private View bannerBottomView;
    private View backTopView;
    private ImageView bottomImageView;
    private TextView bottomText;
    private BaseActivity.PermissionListener permissionListener;
    private GestureDetector gestureDetector;
    private int pendingPos;
    ReadDownloadAdConfigBean downloadAdConfig;
    LoadingDialog loadingDialog;
    private boolean isTouchGuideShown;
    private long lastRefreshTime;
    private boolean isReadDurationLoaded;
    private long startTime;
    private AskDialog askDialog;
    private boolean isViewCreated;
    private BookshelfActionListener listener;
    private boolean isRefreshing2;
    private View rootView;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private BookShelfAdapter bookshelfAdapter;
    private TextView readDurationPromptText;
    private TextView bookCountText;
    private RelativeLayout emptyLayout;
    private GridLayoutManager layoutManager;
    private ImageView manageIcon;
    private Context context;
    private View headerView;
    private List<BookShelfModel> bookShelfModels;
    private SmartRefreshLayout refreshLayout;
    private boolean isDataLoaded;
    private WKRecyclerView shelfRecyclerView;
    private boolean isEditMode;
    private FrameLayout backTopLayout;
    private FrameLayout adContainer;
    private WKImageView adImageView;
    private ImageView adCloseIcon;
    private ImageView adTagIcon;
    private int chapterIndex;
    private TextView adDescText;
    private int tipsPos;
    private TouchHoleView touchHoleView;
    private ExpandBannerView bannerView;
    private StateView stateView;
    private CustomDialogViewGroup customDialogView;
    private LoginCircleView loginCircleView;
    /**
     * The creation time is appended so that each fragment instance gets its own tag for batch-buy
     * requests.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private ShelfListAdapter listAdapter = null;
    private GridSpacingDecoration itemDecoration = null;
    private BannerAdapter bannerAdapter = null;
    private boolean isBannerInit = false;
    private boolean isBannerLoading = false;
    private boolean needRefreshBanner = false;
    private boolean isHeaderInit = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private boolean hasAutoOpened = false;
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean isBannerShown = false;
    private VipSubscribeView vipSubscribeView = null;
    private boolean isLoginTipsShown = false;
    private String pendingAction = null;
    private String pendingSource = null;
    private BatchSubscribeDialog batchSubscribeDialog = null;
    private BookShelfModel selectedBook = null;
    private OptionsPopup optionsPopup = null;
    private boolean isFirstLoad = true;
    private boolean isAdClicked = false;
    private boolean isBottomAdReported = false;
    private long adShowTime = 0L;
    private DeepLinkFailTask deepLinkFailTask = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppLaunchUtil.LaunchCallback launchCallback = null;
    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;
    private boolean isPaused = false;
    private boolean isFragmentHidden = false;
    private boolean isFirstResume = true;
    private boolean isAudioPlaying = false;
    private int scrollDistance = 0;
    private int lastPosition = -1;
    private boolean isScrolling = false;
    private int currentPage = 1;
    /**
     * The pattern gives one decimal place and at least one integer digit, e.g. 3.46 gives "3.5"
     * and 12 gives "12.0".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private boolean isRecommendShown = false;
    /**
     * Every audio callback redraws the play view. onPlay and onPrepared use the info they receive,
     * while the others carry none and fall back to the current audio.
     */
    private AudioStateListener audioStateListener = new AudioStateListener() {
        @Override
        public void onPlay(AudioInfo info) {
            updateAudioPlayView(info);
        }

        @Override
        public void onStop() {
            updateAudioPlayView(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onComplete() {
            updateAudioPlayView(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPause() {
            updateAudioPlayView(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPrepared(AudioInfo info) {
            updateAudioPlayView(info);
        }
    };
    public AppEventManager.OnTickListener bannerRefreshListener = new AppEventManager.OnTickListener() {
        @Override
        public void onTick() {
            // A tick does nothing unless the shelf adapter has at least one item and is the one
            // currently attached to shelfRecyclerView.
            if (bookshelfAdapter != null && bookshelfAdapter.getItemCount() >= 1 && bookshelfAdapter == shelfRecyclerView.getAdapter()) {
                if (PrefsHelper.getBannerRefreshMode() == 0) {
                    // in this mode the banner only refreshes on a wifi connection
                    if (isVisible() && isResumed() && !bannerView.isExpanded() && NetworkUtils.isWifi(getContext())) {
                        // isBannerLoading is set before the request, and needRefreshBanner is
                        // cleared because this request covers any pending refresh.
                        isBannerLoading = true;
                        needRefreshBanner = false;
                        PickupPresenter.getInstance().loadShelfBanner(1, false, false);
                    } else {
                        // When a refresh cannot run now (hidden, paused, banner expanded or, in
                        // this mode, not on wifi), it is deferred by setting needRefreshBanner.
                        needRefreshBanner = true;
                    }
                } else if (isVisible() && isResumed() && !bannerView.isExpanded()) {
                    isBannerLoading = true;
                    needRefreshBanner = false;
                    PickupPresenter.getInstance().loadShelfBanner(1, false, false);
                } else {
                    needRefreshBanner = true;
                }
            }
        }
    };
    private ExposureScrollListener bannerExposureListener = new ExposureScrollListener(new ExposureScrollListener.OnItemExposeListener() {
        @Override
        public void onItemExpose(int position) {
            try {
                // a collapsed banner loops, so only real positions are reported
                if (!bannerView.isExpanded() && (position <= 0 || position > bannerAdapter.getRealCount())) {
                    return;
                }
                // A banner item is reported only when it resolves to a non-null bean.
                BookshelfAdRespBean.DataBean bean = bannerAdapter.getBannerItem(position);
                if (bean == null) {
                    return;
                }
                LogUtil.d("BookshelfFragment", "banner item show " + position);
                JSONObject object = new JSONObject();
                object.put("tag_url", bean.getTake_tag_info());
                object.put("upack", bean.getUpack_rec_id());
                object.put("cpack", bean.getCpack_uni_rec_id());
                object.put("banner_type", bean.getBanner_flag_type());
                object.put("is_expand", bannerView.isExpanded() ? 1 : 0);
                EventTracker.getInstance()
                        .track("native", getStatPageName(), getPageId(), "wkr101", "wx_user_event", bean.getBookid(),
                        query(), System.currentTimeMillis(), bean.getItemcode(), object);
                StatReporter.getInstance()
                        .reportShow(getStatPageName(), getPageId(), "wkr101", bean.getItemcode(), -1, query(),
                        System.currentTimeMillis(), bean.getBookid(), object);
                StatReporter.getInstance()
                        .reportShow(getStatPageName(), getPageId(), "wkr101", "wkr10108", -1, query(),
                        System.currentTimeMillis(), bean.getBookid(), object);
                // The wkr10107 show is reported only for the collapsed banner, and it carries no
                // extra data.
                if (!bannerView.isExpanded()) {
                    StatReporter.getInstance()
                            .reportShow(getStatPageName(), getPageId(), "wkr101", "wkr10107", -1, query(),
                            System.currentTimeMillis(), bean.getBookid(), null);
                }
                // The estr report is sent only when both the key and estr are non-empty.
                if (!TextUtils.isEmpty(bean.getKey())) {
                    TextUtils.isEmpty(bean.getAthena_url());
                    String estr = bean.getEstr();
                    if (!TextUtils.isEmpty(estr)) {
                        AdReportPresenter.getInstance().reportEstr(estr, 0, 0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });
    private ExposureScrollListener itemClickListener = new ExposureScrollListener(new ExposureScrollListener.OnItemExposeListener() {
        @Override
        public void onItemExpose(int position) {
            // Exposure events can arrive before the adapter exists, and they are ignored until it
            // does.
            if (bookshelfAdapter == null) {
                return;
            }
            try {
                Object item = bookshelfAdapter.getItemData(position);
                if (item == null) {
                    return;
                }
                if (item instanceof BookShelfModel) {
                    reportBookShow((BookShelfModel) item);
                } else if (item instanceof ShelfNodeDataWraper) {
                    ShelfNodeDataWraper wraper = (ShelfNodeDataWraper) item;
                    int itemViewType = wraper.getItemViewType();
                    // Item view types listed in these checks report nothing at all.
                    if (itemViewType != 1000 && itemViewType != 999 && itemViewType != 998 && itemViewType != 9999) {
                        // Type 988 reports only the wkr104501 show, tagged with the current shelf
                        // style, and stops there.
                        if (itemViewType == 988) {
                            StatParams params = new StatParams();
                            params.put("type", PrefsHelper.getBookshelfStyle());
                            StatReporter.getInstance()
                                    .reportShow(getStatPageName(), getPageId(), "wkr1045", "wkr104501", -1, query(),
                                    System.currentTimeMillis(), -1, params);
                            return;
                        }
                        if (wraper.getData() instanceof BookshelfRecommendRespBean.DataBean) {
                            BookshelfRecommendRespBean.DataBean data = (BookshelfRecommendRespBean.DataBean) wraper.getData();
                            if (itemViewType != 979 && itemViewType != 978 && itemViewType != 977 && itemViewType != 974
                                    && itemViewType != 975 && itemViewType != 976) {
                                if (itemViewType == 982) {
                                    reportBannerNodeShow(wraper);
                                } else if (itemViewType != 991 && itemViewType != 801 && itemViewType != 1
                                        && itemViewType != 2 && itemViewType != 5 && itemViewType != 6
                                        && itemViewType != 7 && itemViewType != 802) {
                                    if (itemViewType == 3) {
                                        reportRecommendBookShow(data, position);
                                    } else if (itemViewType == 4) {
                                        ExposureReporter.getInstance().reportExposure(getHostContext(), data);
                                    }
                                } else {
                                    reportRecommendNodeShow(wraper, position);
                                }
                            } else {
                                reportCardNodeShow(wraper);
                            }
                        } else if (wraper.getData() instanceof BookShelfInsertRecommendBookRespBean.DataBean) {
                            reportRecommendExposure((BookShelfInsertRecommendBookRespBean.DataBean) wraper.getData());
                        }
                    }
                }
            } catch (Exception e) {}
        }
    });
    private int lastExposePosition = -1;

    /**
     * A reload always treats the data as loaded.
     */
    private void reloadShelf(boolean needPostEvent) {
        updateShelfList(needPostEvent,true);
    }

    //更新书架列表
    private void updateShelfList(boolean needPostEvent, boolean dataLoaded) {

        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        try {
            // isRefreshing2 works as a once-per-instance flag, so the wkr2701094 timing report is
            // sent only on the first refresh. The time is measured from startTime, e.g. startTime
            // 1000 and now 1800 give 800 ms.
            boolean isFirst = isRefreshing2;
            if(!isFirst){
                isRefreshing2 = true;
                JSONObject extra = new JSONObject();
                long endTime = System.currentTimeMillis();
                long spendTime = endTime - startTime;
                extra.put("time", spendTime);
                extra.put("showType",2);
                WKRApplication.getInstance().reportAuthStepWithJson("wkr2701094",58,extra);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The adapter is created lazily here, and the rest of this method relies on it being
        // non-null.
        if (bookshelfAdapter == null) {
            initAdapter();
        }

        bookshelfAdapter.setAnimEnabled(shouldShowRecommend());

        ExposureScrollListener itemExposure = itemClickListener;
        itemExposure.attachTo(shelfRecyclerView);

        // The book count is taken before and after setBooks, and the count stats are sent only
        // when it changed, e.g. 5 before and 6 after. A refresh with the same number of books
        // sends nothing.
        int bookCount1 = bookshelfAdapter.getBookCount();

        // A null list is replaced by an empty one, so the adapter is never handed null.
        if(bookShelfModels == null) {

            bookShelfModels = new ArrayList<>();
        }
        bookshelfAdapter.setBooks(bookShelfModels);

        RecyclerView.Adapter currentRvAdapter = shelfRecyclerView.getAdapter();

        // The adapter is attached only when a different one is set, because setting it again would
        // drop and rebuild every item view.
        if(currentRvAdapter != bookshelfAdapter) {
            shelfRecyclerView.setAdapter(bookshelfAdapter);
        }

        int bookCount2 = bookshelfAdapter.getBookCount();

        if(bookCount1 != bookCount2) {
            trackBookNumStat();
            trackBookShelfShow();
        }
        if(needPostEvent) {
            AppEventManager.getInstance().notifyChanged();
        }

        PopupWindow popupWindow = optionsPopup;
        // The popup's menu is rebuilt only while it is showing, so an open menu matches the
        // refreshed list.
        if(popupWindow != null && popupWindow.isShowing()) {

            List<BatchNumItem> items = buildMenuItems();
            optionsPopup.setMenuItems(items);
        }

        refreshLayout.setEnableRefresh(true);

        shelfRecyclerView.setVisibility(View.VISIBLE);

        boolean skipLoad = false;

        // A full reload starts only when the caller passed dataLoaded, the shelf is full, and
        // either the adapter holds a single node or the cache has not been loaded yet.
        if(dataLoaded && isShelfFull()  && bookshelfAdapter != null && (!bookshelfAdapter.hasMultipleNodes() || !hasLoadedCache)) {
            loadBookShelf(true);
        } else {
            // If the shelf is no longer full, the extra nodes are dropped and hasLoadedCache is
            // reset, so a later full shelf triggers loading again.
            if (!isShelfFull() && bookshelfAdapter.hasMultipleNodes()) {
                bookshelfAdapter.clearNodes();
                reportNewUserRecStay(2,bookshelfAdapter.getBookCount());
                hasLoadedCache = false;
            }
            skipLoad = true;
        }

        // The shelf state is cleared only when no load was started and the caller asked for the
        // change event.
        if(skipLoad && needPostEvent) {
            ShelfStateManager.getInstance().clear();
        }

        refreshLoginCircle();
        updateRefreshState();
    }

    private void updateLoadingState() {
        if (stateView != null) {
            if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
                // When the config asks for it, the loading view is shown only after the configured
                // delay, so fast loads do not flash it.
                stateView.showLoadingDelayed(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
            } else {
                stateView.showLoading();
            }
        }
    }

    private void showVipSubscribe(VipListRespBean.DataBean dataBean, int showSource){
        if(vipSubscribeView == null) {
            // The stub is looked up in the activity, not in this fragment's view. A ViewStub can
            // inflate only once, so later calls reuse vipSubscribeView.
            ViewStub showVipSubscribe = (ViewStub) getActivity().findViewById(R.id.viewStub_buy_vip);
            vipSubscribeView = (VipSubscribeView) showVipSubscribe.inflate();
            VipSubscribeView.VipSubscribeCallback cb = new VipSubscribeView.VipSubscribeCallback() {

                @Override
                public Activity getActivity() {
                    return BookshelfFragment.this.getActivity();
                }

                @Override
                public void onSubscribeShown(int subType) {
                    if (subType == 1) {
                        if(batchSubscribeView != null){
                            batchSubscribeView.show2();
                            hasAutoOpened = true;
                        }
                    } else if (subType == 2 && epubSubscribeView != null) {
                        epubSubscribeView.show();
                        isBannerShown = true;
                    }

                }

                @Override
                public void onSubscribeDismissed(int showSource) {
                    gotoMainTab();
                    onCurrentBookClick();
                }

                @Override
                public void onViewHidden() {
                    isLoginTipsShown = false;
                    isAudioPlaying = false;
                }

                @Override
                public void onPayError() {
                }

                @Override
                public void onGiveUp(int selectedBatchNum) {
                    // Only batch option 2 acts here, and it reads selectedBook.book_id, so a book
                    // must be selected by then.
                    if (selectedBatchNum == 2) {
                        boolean loggedIn = ReaderConfigUtil.isUserConfigFlagOn();
                        // When the flag is off, the user is sent through login instead of buying.
                        if (loggedIn) {
                            showLoadingText(null);
                            BatchBuyManager.getInstance().submitBatchBuy(voucherTag,2,selectedBook.book_id );
                        } else {
                            loginRequired(false,false,null);
                        }
                    }
                }

                @Override
                public void hideLoading() {
                    dismissLoadingDialog();
                }

                @Override
                public void showLoadingText(String text) {
                    refreshWithTag(text);
                }

                @Override
                public String getStatPageName() {
                    return BookshelfFragment.this.getStatPageName();
                }

                @Override
                public String getPageId() {
                    return BookshelfFragment.this.getPageId();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    BookshelfFragment.this.startActivityForResult(intent, requestCode);
                }
            };
            vipSubscribeView.setVipSubscribeHelper(cb);
        }
        // With no selected book, both the book id and in_app are sent as 0.
        int bookId = 0;
        int inApp = 0;
        if (selectedBook != null) {
            inApp = selectedBook.in_app;
            bookId = selectedBook.book_id;
        }
        vipSubscribeView.showWithData(dataBean, bookId, 0, inApp, showSource, "wkr101104");
        // This flag is reset when the view reports it is hidden.
        isLoginTipsShown = true;
    }

    /**
     * Stat failures are ignored, so reporting never blocks the click path.
     */
    private void reportEventStat(String pageType, String eventId) {
        try {
            JSONObject data = new JSONObject();
            data.put("bookshelf_type", "1");
            StatReporter.getInstance().reportNativeClick(getStatPageName(), getPageId(), pageType,eventId, -1,query() , System.currentTimeMillis(), -1, data);
        } catch (Exception e) {

        }
    }

    /**
     * The result comes back to onActivityResult with request code 202. The action is sent under
     * the "book_id" key.
     */
    private void openBookManage(int action,String source) {
        Intent intent = new Intent(context, BookManageActivity.class);
        intent.putExtra("book_id",action);
        startActivityForResult(intent, 202);

    }

    /**
     * The success toast is shown right away, without waiting for the add to finish.
     */
    private void addBookToShelf(BookshelfAdRespBean.DataBean dataBean,String bookId) {
        PickupPresenter.getInstance().addToShelf(dataBean.getBookid(),true,null,getStatPageName(),getPageId(),"",dataBean.getUpack_rec_id(),dataBean.getCpack_uni_rec_id(),true,bookId);
        ToastUtil.showToast(R.string.add_book_shelf_success);
    }

    /**
     * Stat failures are ignored, so reporting never blocks showing the shelf.
     */
    private void reportShelfStat(String pageType,String eventId) {
        try {
            JSONObject data = new JSONObject();
            data.put("bookshelf_type", "1");
            StatReporter.getInstance().reportShow(getStatPageName(), getPageId(), pageType,eventId,-1,query(),System.currentTimeMillis(),-1,data);
        } catch (Exception e) {

        }
    }

    private void updateBannerVisibility() {
        // The banner is collapsed first, so the visibility below applies to its normal size.
        if(bannerView.isExpanded()) {
            bannerView.collapse();
        }

        if(bookShelfModels != null && bookShelfModels.size() > 0 ) {

            // The banner and the view under it always share visibility, and they show only when
            // the banner adapter has items.
            if(bannerAdapter != null && bannerAdapter.getItemCount() > 0 ) {
                bannerView.setVisibility(bannerAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                bannerBottomView.setVisibility(bannerView.getVisibility());
            } else {
                bannerView.setVisibility(View.GONE);
                bannerBottomView.setVisibility(View.GONE);
            }
        } else {
            if(bannerAdapter != null && bannerAdapter.getItemCount() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerBottomView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
                bannerBottomView.setVisibility(View.GONE);
            }

            // When the shelf list is empty but the adapter still counts books, the empty list is
            // pushed so the adapter drops them.
            if(bookshelfAdapter != null && bookshelfAdapter.getBookCount() > 0) {
                bookshelfAdapter.setBooks(bookShelfModels);
            }
        }
    }

    private void hideSlotAd() {
        // The container is hidden and the ad reported as hidden only after the bottom ad was
        // reported.
        if(isBottomAdReported) {
            adContainer.setVisibility(View.GONE);
            if (bubbleAd != null) {
                AdConductUtil.hideAd(bubbleAd.getSlot_id(),3,"wkr27010178",bubbleAd);
            }
        }
    }

    private void updateTitleStyle() {

        // An enabled tab gets a 22sp title and a 100dp banner; otherwise the title is 17sp and the
        // banner 120dp. For example, at density 2.0, 100dp is 200px.
        boolean validUserId = ReaderConfigUtil.isBookshelfTabEnabled();

        if (validUserId) {
            if(readDurationPromptText != null ){
                readDurationPromptText.setTextSize(22);
                readDurationPromptText.setText(getResources().getString(R.string.my_book_lib));
            }
            Object obj = bannerView.getLayoutParams();
            // This cast requires the banner's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams mPackParam = (RelativeLayout.LayoutParams) obj;
            mPackParam.height = DensityUtil.dp2px(100);
            if(bannerView!= null){
                bannerView.setLayoutParams((ViewGroup.LayoutParams) mPackParam);
            }
        } else {
            if(readDurationPromptText != null ){
                readDurationPromptText.setTextSize(17);
                readDurationPromptText.setText(getResources().getString(R.string.my_book_shelf_lib));
            }
            Object obj = bannerView.getLayoutParams();
            RelativeLayout.LayoutParams mPackParam = (RelativeLayout.LayoutParams) obj;
            mPackParam.height = DensityUtil.dp2px(120);
            if(bannerView!= null){
                bannerView.setLayoutParams((ViewGroup.LayoutParams) mPackParam);
            }
        }

    }

    /**
     * This is true only when a book is selected, VIP is not disabled, the user is not VIP or has
     * expired, and the book has in_app 1 with a paid buy type.
     */
    final boolean shouldShowVipSubscribe() {
        BookShelfModel model = selectedBook;
        boolean show = false;
        if (model == null) {
            return false;
        }
        if (!ReaderConfigUtil.isVipDisabled() && (UserManager.isVipExpired() || UserManager.isNotVip())) {
            BookShelfModel book = selectedBook;
            if (book.in_app == 1 && !BuyTypeChecker.isExcludedBuyType(book.buy_type)) {
                show = true;
            }
        }
        return show;
    }

}
