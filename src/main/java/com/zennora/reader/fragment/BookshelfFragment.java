/*
 * Runs the bookshelf tab. It binds the layout and keeps the user's shelf books in bookShelfModels,
 * then shows them through a BookShelfAdapter on a 12-span GridLayoutManager. While isShelfFull()
 * holds (few enough non-local books), recommendation nodes are added below the books. Data comes
 * back asynchronously: PickupPresenter and repository requests are answered by the @Subscribe
 * handlers further down, which rewrite the list, the top ad banner, the state view and the
 * download/subscribe panels. Around the list it manages the collapsing read-duration header, the
 * toolbar menu, a bottom bubble ad with deep-link timing, and batch, epub and VIP panels inflated
 * lazily from activity view stubs. Lifecycle callbacks bind views before any handler touches them,
 * and shared flags such as hasAutoOpened, isBannerShown, hasLoadedCache and isAuthDone decide
 * which branch each later call takes.
 */
package com.zennora.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.AutoBuyActivity;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.BookChapterActivity;
import com.zennora.reader.activity.BookManageActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.adapter.AdShelfAdapter;
import com.zennora.reader.adapter.BannerAdapter;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.adapter.GridSpacingDecoration;
import com.zennora.reader.adapter.ShelfBannerAdapter;
import com.zennora.reader.application.AppEventManager;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.listener.AudioStateListener;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.bean.BenefitPhoneConfigBean;
import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dao.RecommendManager;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.dialog.BatchSubscribeDialog;
import com.zennora.reader.dialog.BatchSubscribeDialog2;
import com.zennora.reader.dialog.BookShelfEarnDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.popup.BatchNumItem;
import com.zennora.reader.dialog.popup.OptionsPopup;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.cache.AdManager2;
import com.zennora.reader.engine.ad.cache.PageAdHelper;
import com.zennora.reader.event.AuthAutoEvent;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.event.BookOpenEvent;
import com.zennora.reader.event.BookShelfTabBadgeEvent;
import com.zennora.reader.event.BookStoreShelfBookUpdateEvent;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.ConfigInitCompletedEvent;
import com.zennora.reader.event.DownloadOnlyInfoEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.FixBookShelfEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.OpenBookDetailEvent;
import com.zennora.reader.event.OpenBookEvent;
import com.zennora.reader.event.PreloadBooksDecompressedEvent;
import com.zennora.reader.event.PreloadBooksLoadedEvent;
import com.zennora.reader.event.ReadDuartionRespEvent;
import com.zennora.reader.event.ReadProgressChangedEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.RefreshRecommendEven;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.event.SignInIconShowReadyEvent;
import com.zennora.reader.event.SignInLogoUrlEvent;
import com.zennora.reader.event.SplashAdStickyEvent;
import com.zennora.reader.event.SwitchBubbleConfSuccess;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.event.UserSwitchEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.helper.DeepLinkChecker;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.localBook.LocalTxtReadBookActivity;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.MainTabConfigModel;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.DataBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.FeedStyleModel;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import com.zennora.reader.mvp.model.RespBean.SexDetectIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BatchBuyManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.BookshelfCache;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.ChapterLoader;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.mvp.presenter.PendingActionManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.ShelfStateManager;
import com.zennora.reader.mvp.presenter.ShowStatManager;
import com.zennora.reader.mvp.reporter.ExposureReporter;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.AppLaunchUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ColorUtil;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReadProgressUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.TabStateHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.TouchTrackingView;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.FittableStatusBar;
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
import com.zennora.reader.view.helper.EpubSubscribeHelper;
import com.zennora.reader.view.listener.BatchSubscribeCallback;
import com.zennora.reader.wkvideo.Jzvd;
import com.zennora.reader.wkvideo.NetworkChecker;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being a fragment, this class is the callback target for the shelf adapter (item,
 * long-click, empty and video actions), the state view (retry and go-to-bookstore), the refresh
 * layout (pull-to-refresh and load-more), plain view clicks, op-data and download progress. So
 * many public methods below are entered from those components rather than from this class's own
 * code.
 */
public class BookshelfFragment extends BaseFragment implements
        BookShelfAdapter.OnShelfActionListener, BookShelfAdapter.OnBookLongClickListener,
        StateView.StateListener, StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener,
        com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener,
        BookShelfAdapter.OnVideoActionListener, ProgressListener {

    /**
     * Told when the bottom panel hosted by customViewGroup opens (onActionPrimary, only when it
     * had no view yet) or closes (onActionSecondary). It is set through setBookshelfListener and
     * may stay null, so both call sites check it first.
     */
    public interface BookshelfActionListener {
        void onActionPrimary();

        void onActionSecondary();
    }

    /**
     * Wraps the download row of the book settings dialog. Because the dialog is created once and
     * reused, the holder is built from the first dialog's row and kept. Later download events
     * (handleDownloadOnlyInfoEvent, handleChapterBatchDownloadOnlyEvent, onProgressChanged)
     * relabel that same row for whichever book is selected.
     */
    public static class CacheViewHolder {
        public LinearLayout container;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout container) {
            this.container = container;
            cacheText = container.findViewById(R.id.txt_cache);
        }

    }

    /**
     * Timeout task for an external deep link, posted by startDeepLinkTimer deepLinkTimeoutMs after
     * launch. A return to the foreground within that window removes it. When it does run, it
     * reports the failed deep link and falls back to the ad's normal redirect or download handling
     * through dispatchAdAction. It is created once and reused, so clickTrack keeps the flag passed
     * to the first startDeepLinkTimer call.
     */
    class DeepLinkFailTask implements Runnable {
        boolean clickTrack;

        public DeepLinkFailTask(boolean clickTrack) {
            this.clickTrack = clickTrack;
        }

        @Override
        public void run() {
            // deepLinkAd is read when the task runs, so it acts on the ad of the latest
            // startDeepLinkTimer call. If that field is null nothing is reported.
            if(deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                dispatchAdAction(clickTrack,deepLinkAd);
                AdConductUtil.reportDeepLinkTimeout(getHostActivity(), deepLinkAd, deepLinkAd.getAdPageType(),1,"");
            }
        }
    }

    private static int tousAdc;
    /**
     * Both permissions must be granted for hasStoragePermissions to return true. onBookItemClicked
     * checks them before opening a local TXT book and shows a toast instead when either is
     * missing.
     */
    private static final String[] storagePermissions = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    /**
     * Null until the first settings dialog with a download row is shown. Event handlers check it,
     * so download events that arrive earlier only update bookShelfModels.
     */
    private CacheViewHolder cacheHolder;
    private WKCoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Last read chapter of the book whose subscribe panel is being prepared. loadBookChapter
     * writes it on a pool thread (-1 when the book has no read status). showBatchSubscribe and
     * showEpubSubscribe pass it on to their panels.
     */
    private int chapterId;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RelativeLayout titleLayout;
    private ViewGroup headerContainer;
    private TextView readDurationText;
    private TextView readDurationUnitText;
    /**
     * Becomes true once remote recommendation nodes are shown (handlePreloadBooksLoadedEvent).
     * updateShelfList resets it to false when it clears the nodes because the shelf grew. While it
     * is true, local preload books are ignored and exposure stats use the remote variant codes.
     */
    private boolean hasLoadedCache;
    private TextView readRankText;
    /**
     * The bottom bubble ad currently bound to adContainer. showBottomBubbleAd replaces it when it
     * is null or already reported as exposed. Close, click, hide, pause and exposure reporting all
     * read it.
     */
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private TextView readTipsText;
    private WKTextView emptyTextView;
    private View bannerBottomView;
    private ImageView bottomImageView;
    private TextView bottomText;
    private BaseActivity.PermissionListener permissionListener;
    private GestureDetector gestureDetector;
    /**
     * Set once in initData. When it is null and shouldShowVipSubscribe is false, the settings
     * dialog shows the plain download label instead of tracking progress.
     */
    ReadDownloadAdConfigBean downloadAdConfig;
    /**
     * Created lazily by showTip on its first call and reused afterwards, so the cancelable flag of
     * that first call sticks. dismissLoadingDialog closes it unless the activity is gone or
     * finishing.
     */
    LoadingDialog loadingDialog;
    private boolean isTouchGuideShown;
    private long lastRefreshTime;
    private boolean isReadDurationLoaded;
    /**
     * Set at the start of onCreateView. The first list refresh (updateShelfList) and the first
     * banner display (updateBannerAd) each report the milliseconds elapsed since then.
     */
    private long startTime;
    AskDialog shelfHelper;
    private boolean isViewCreated;
    private BookshelfActionListener listener;
    /**
     * Once-per-instance guard that keeps the wkr2701094 timing report with showType 2 to the first
     * updateShelfList call.
     */
    private boolean isShelfTimeReported;
    private View rootView;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private BookShelfAdapter bookshelfAdapter;
    private TextView readDurationPromptText;
    private TextView bookCountText;
    private RelativeLayout emptyLayout;
    private GridLayoutManager gridLayoutManager;
    private ImageView manageIcon;
    private Context context;
    private View headerView;
    /**
     * The user's shelf books as last received. Sync, add, delete and buy handlers replace or edit
     * it, and updateShelfList hands it to the adapter. It is null until the first result, and
     * isShelfFull treats null as a sparse shelf.
     */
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
    private LoginCircleView loginCircleView;
    /**
     * The time suffix gives each fragment instance its own tag. handleVoucherList then reacts only
     * to voucher lookups started here by BatchBuyManager.startBatchBuy.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private GridSpacingDecoration itemDecoration = null;
    private boolean isBannerInit = false;
    private boolean isBannerLoading = false;
    private boolean needRefreshBanner = false;
    private boolean isHeaderInit = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    /**
     * True while the batch subscribe panel counts as open. showBatchSubscribe and the VIP panel's
     * close callback set it; hideBatchSubscribe and the panel's hidden callback clear it.
     * handleBack, onResume and isAnySubscribing read it.
     */
    private boolean hasAutoOpened = false;
    private NewEpubSubscribeView epubSubscribeView = null;
    /**
     * Tracks the epub subscribe panel, not the ad banner. showEpubSubscribe and the VIP close
     * callback set it; clearEpubSubscribe and the panel's onPanelHidden clear it. Back handling
     * and onResume read it.
     */
    private boolean isBannerShown = false;
    private VipSubscribeView vipSubscribeView = null;
    /**
     * True while the VIP subscribe view is up: set in showVipSubscribe, cleared by the view's
     * hidden callback or by handleBack. onResume uses it to query pay results.
     */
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
    /**
     * Created on the first startDeepLinkTimer and reused, so removeCallbacks always targets the
     * one pending timeout.
     */
    private DeepLinkFailTask deepLinkFailTask = null;
    /**
     * Main-looper handler for the deep-link timeout and for deferred tab-bar restores. onDestroy
     * removes every callback and message on it, so no timeout fires after the fragment is gone.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppLaunchUtil.LaunchCallback launchCallback = null;
    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;
    private boolean isPaused = false;
    private boolean isFragmentHidden = false;
    private boolean isFirstResume = true;
    /**
     * Set when a subscribe panel hands over to the VIP page, so that panel's hidden callback does
     * not bring the tab bar back while the VIP request runs. It is cleared when VIP is closed,
     * unavailable or fails to load.
     */
    private boolean isAudioPlaying = false;
    private int scrollDistance = 0;
    /**
     * Holds the last status passed to updateSignStatus (1 after a successful sync, 0 after a
     * failed one). canRefresh and manualRefresh act only while it is not 1.
     */
    private int lastPosition = -1;
    private boolean isScrolling = false;
    /**
     * One decimal place for read-percent stats. For example 0.456 becomes "0.5" and 0 becomes
     * "0.0".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private boolean isRecommendShown = false;
    /**
     * Every player state change repaints the visible rows with the current audio as payload, so
     * playing indicators follow the player. Registered in initDialogAndListeners and removed in
     * onDestroyView.
     */
    private AudioStateListener audioStateListener = new AudioStateListener() {
        @Override
        public void onPlay(AudioInfo info) {
            refreshPlayingItems(info);
        }

        @Override
        public void onStop() {
            refreshPlayingItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onComplete() {
            refreshPlayingItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPause() {
            refreshPlayingItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPrepared(AudioInfo info) {
            refreshPlayingItems(info);
        }
    };
    /**
     * On each AppEventManager tick it refetches shelf books (requestShelfBooks(1, false, false))
     * and sets isBannerLoading. The refetch waits for the right conditions; if they do not hold,
     * needRefreshBanner records that a refresh is owed. Registered in onActivityCreated.
     */
    public AppEventManager.OnTickListener bannerRefreshListener = new AppEventManager.OnTickListener() {
        @Override
        public void onTick() {
            // The adapter equals the list's adapter only after updateShelfList attached it, and it
            // must have at least one item. Ticks before the first list build are therefore dropped
            // without setting needRefreshBanner.
            if (bookshelfAdapter != null && bookshelfAdapter.getItemCount() >= 1 && bookshelfAdapter == shelfRecyclerView.getAdapter()) {
                // Any mode other than 0 refreshes on any network, under the same visible, resumed
                // and collapsed-banner conditions.
                if (PrefsHelper.getBannerRefreshMode() == 0) {
                    // in this mode the banner only refreshes on a wifi connection
                    if (isVisible() && isResumed() && !bannerView.isExpanded() && NetworkUtils.isWifi(getContext())) {
                        // isBannerLoading marks the request in flight; clearing needRefreshBanner
                        // says nothing more is owed.
                        isBannerLoading = true;
                        needRefreshBanner = false;
                        PickupPresenter.getInstance().requestShelfBooks(1, false, false);
                    } else {
                        needRefreshBanner = true;
                    }
                } else if (isVisible() && isResumed() && !bannerView.isExpanded()) {
                    isBannerLoading = true;
                    needRefreshBanner = false;
                    PickupPresenter.getInstance().requestShelfBooks(1, false, false);
                } else {
                    needRefreshBanner = true;
                }
            }
        }
    };
    /**
     * Reports each banner item as it scrolls into view: one EventTracker event, a StatReporter
     * show under the item's own code, and a second under wkr10108. A collapsed banner adds a
     * wkr10107 show, and items with a key and estr post that estr through AccountManager. JSON
     * errors are printed and the item is skipped.
     */
    private ExposureScrollListener bannerExposureListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            try {
                // a collapsed banner loops, so only real positions are reported
                if (!bannerView.isExpanded() && (position <= 0 || position > adBannerAdapter.getRealCount())) {
                    return;
                }
                // Reached only with a position that passed the real-range test above. A null bean
                // (no data at that position) ends the report silently.
                BookshelfAdRespBean.DataBean bean = adBannerAdapter.getItem(position);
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
                        .track("native", getExtSourceId(), getPageId(), "wkr101", "wx_user_event", bean.getBookid(),
                        query(), System.currentTimeMillis(), bean.getItemcode(), object);
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageId(), "wkr101", bean.getItemcode(), -1, query(),
                        System.currentTimeMillis(), bean.getBookid(), object);
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageId(), "wkr101", "wkr10108", -1, query(),
                        System.currentTimeMillis(), bean.getBookid(), object);
                // The wkr10107 show, with no extra JSON, is sent only while the banner is
                // collapsed.
                if (!bannerView.isExpanded()) {
                    StatReporter.getInstance()
                            .reportShow(getExtSourceId(), getPageId(), "wkr101", "wkr10107", -1, query(),
                            System.currentTimeMillis(), bean.getBookid(), null);
                }
                // Only items carrying a key take part in estr reporting, and then only when their
                // estr is non-empty.
                if (!TextUtils.isEmpty(bean.getKey())) {
                    TextUtils.isEmpty(bean.getAthena_url());
                    String estr = bean.getEstr();
                    if (!TextUtils.isEmpty(estr)) {
                        AccountManager.getInstance().reportEstr(estr, 0, 0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });
    /**
     * Sends row exposures by item kind. BookShelfModel rows go to reportBookShelfShow, and wrapper
     * nodes go to a report method chosen by view type. Every exception is swallowed here, so a
     * failing report stays inside this callback and does not break scrolling.
     */
    private ExposureScrollListener itemExposureListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            if (bookshelfAdapter == null) {
                return;
            }
            try {
                Object item = bookshelfAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (item instanceof BookShelfModel) {
                    reportBookShelfShow((BookShelfModel) item);
                } else if (item instanceof ShelfNodeDataWraper) {
                    ShelfNodeDataWraper wraper = (ShelfNodeDataWraper) item;
                    int itemViewType = wraper.getItemViewType();
                    // View types 1000, 999, 998 and 9999 report nothing. Type 988 reports
                    // wkr104501 with the current bookshelf style and returns.
                    if (itemViewType != 1000 && itemViewType != 999 && itemViewType != 998 && itemViewType != 9999) {
                        if (itemViewType == 988) {
                            StatParams params = new StatParams();
                            params.put("type", PrefsHelper.getBookshelfStyle());
                            StatReporter.getInstance()
                                    .reportShow(getExtSourceId(), getPageId(), "wkr1045", "wkr104501", -1, query(),
                                    System.currentTimeMillis(), -1, params);
                            return;
                        }
                        // Recommendation rows branch on view type. Types 974 to 979 go to
                        // reportFeedClick, which sends a show. 982 goes to reportTitleStyleClick.
                        // 1, 2, 5, 6, 7, 801, 802 and 991 go to reportRecBookClick. 3 reports a
                        // book list, 4 goes to ExposureReporter, and any other type sends nothing.
                        if (wraper.getData() instanceof BookshelfRecommendRespBean.DataBean) {
                            BookshelfRecommendRespBean.DataBean data = (BookshelfRecommendRespBean.DataBean) wraper.getData();
                            if (itemViewType != 979 && itemViewType != 978 && itemViewType != 977 && itemViewType != 974
                                    && itemViewType != 975 && itemViewType != 976) {
                                if (itemViewType == 982) {
                                    reportTitleStyleClick(wraper);
                                } else if (itemViewType != 991 && itemViewType != 801 && itemViewType != 1
                                        && itemViewType != 2 && itemViewType != 5 && itemViewType != 6
                                        && itemViewType != 7 && itemViewType != 802) {
                                    if (itemViewType == 3) {
                                        reportUsedBookListShow(data, position);
                                    } else if (itemViewType == 4) {
                                        ExposureReporter.getInstance().reportExposure(getContext(), data);
                                    }
                                } else {
                                    reportRecBookClick(wraper, position);
                                }
                            } else {
                                reportFeedClick(wraper);
                            }
                        } else if (wraper.getData() instanceof BookShelfInsertRecommendBookRespBean.DataBean) {
                            reportInsertRecommendShow((BookShelfInsertRecommendBookRespBean.DataBean) wraper.getData());
                        }
                    }
                }
            } catch (Exception e) {}
        }
    });
    private int lastExposePosition = -1;

    /**
     * Rebuilds the list with dataLoaded set to true, so a sparse shelf without recommendation
     * nodes or remote cache also asks for recommendations (see updateShelfList).
     */
    private void reloadShelf(boolean needPostEvent) {
        updateShelfList(needPostEvent,true);
    }

    //更新书架列表
    private void updateShelfList(boolean needPostEvent, boolean dataLoaded) {

        // Pushes bookShelfModels into the adapter, creating it on first use. dataLoaded lets a
        // sparse shelf request recommendations, and needPostEvent notifies AppEventManager. The
        // decoration is removed before it is added again, so repeated calls leave exactly one
        // spacing decoration on the list.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        try {
            // isShelfTimeReported works as a once-per-instance flag, so the wkr2701094 timing report is
            // sent only on the first refresh. The time is measured from startTime, e.g. startTime
            // 1000 and now 1800 give 800 ms.
            if(!isShelfTimeReported){
                isShelfTimeReported = true;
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

        // The adapter is built lazily here or by switchListMode's caller chain. onDestroyView
        // nulls it, so the first update after a new view builds a fresh one.
        if (bookshelfAdapter == null) {
            initAdapter();
        }

        // Row animation follows shouldShowRecommend: it is off once invalidateAds marked ads stale
        // or the user's recommend flag is 0.
        bookshelfAdapter.setAnimEnabled(shouldShowRecommend());

        itemExposureListener.attachTo(shelfRecyclerView);

        // Book counts before and after setBooks. The book-number and shelf-show stats go out only
        // when the count changed, for example 4 books before and 5 after.
        int countBefore = bookshelfAdapter.getBookCount();

        // A null list becomes an empty one, so the adapter gets an empty shelf rather than null
        // and later handlers can add to it.
        if(bookShelfModels == null) {

            bookShelfModels = new ArrayList<>();
        }
        bookshelfAdapter.setBooks(bookShelfModels);

        // The adapter is attached only when it differs from the current one, so normal updates
        // keep existing rows and scroll state instead of rebinding the whole list.
        RecyclerView.Adapter currentRvAdapter = shelfRecyclerView.getAdapter();

        if(currentRvAdapter != bookshelfAdapter) {
            shelfRecyclerView.setAdapter(bookshelfAdapter);
        }

        int countAfter = bookshelfAdapter.getBookCount();

        if(countBefore != countAfter) {
            trackBookNumStat();
            trackBookShelfShow();
        }
        // Only callers that pass true tell AppEventManager about the change: the reloadShelf calls
        // from sync and showEmptyState.
        if(needPostEvent) {
            AppEventManager.getInstance().notifyChanged();
        }

        // An open options popup is rebuilt so its display-mode row offers the mode not currently
        // in use.
        if(optionsPopup != null && optionsPopup.isShowing()) {

            List<BatchNumItem> items = buildOptionItems();
            optionsPopup.setItems(items);
        }

        refreshLayout.setEnableRefresh(true);

        shelfRecyclerView.setVisibility(View.VISIBLE);

        boolean skipLoad = false;

        // Example: with a trigger count of 3 and two online books, isShelfFull is true. If the
        // adapter has no nodes yet, or remote nodes never loaded, refreshShelf(true) requests page
        // 1 of recommendations. Otherwise the existing nodes stay.
        if(dataLoaded && isShelfFull()  && bookshelfAdapter != null && (!bookshelfAdapter.hasMultipleNodes() || !hasLoadedCache)) {
            refreshShelf(true);
        } else {
            // Once the shelf grows past the threshold, the recommendation nodes are cleared and a
            // type-2 stay report is sent (duration 0). hasLoadedCache resets, so recommendations
            // load afresh if the shelf shrinks again.
            if (!isShelfFull() && bookshelfAdapter.hasMultipleNodes()) {
                bookshelfAdapter.clearNodes();
                reportNewUserRecStay(2,bookshelfAdapter.getBookCount());
                hasLoadedCache = false;
            }
            skipLoad = true;
        }

        // When no recommendation load was started and the caller asked for events,
        // ShelfStateManager's saved state is cleared.
        if(skipLoad && needPostEvent) {
            ShelfStateManager.getInstance().clear();
        }

        // The login circle and the load-more switch depend on the book count and nodes just set,
        // so both are recomputed last.
        refreshLoginCircle();
        updateRefreshState();
    }

    /**
     * Shows the state view's loading page. When the loading optimization flag is on it is shown
     * through showLoadingDelayed with the configured milliseconds, otherwise at once. It does
     * nothing before the state view is bound.
     */
    private void updateLoadingState() {
        if (stateView != null) {
            if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
                stateView.showLoadingDelayed(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
            } else {
                stateView.showLoading();
            }
        }
    }

    /**
     * Inflates the VIP view from the activity's stub on first use and wires its callback once.
     * Later calls only refill it with dataBean for the selected book. showSource is 1 when the
     * batch panel asked and 2 when the epub panel asked (see handleVipListRequest); closing the
     * view reopens that panel.
     */
    private void showVipSubscribe(VipListRespBean.DataBean dataBean, int showSource){
        if(vipSubscribeView == null) {
            ViewStub showVipSubscribe = getActivity().findViewById(R.id.viewStub_buy_vip);
            vipSubscribeView = (VipSubscribeView) showVipSubscribe.inflate();
            VipSubscribeView.VipSubscribeCallback cb = new VipSubscribeView.VipSubscribeCallback() {

                @Override
                public Activity getActivity() {
                    return BookshelfFragment.this.getActivity();
                }

                @Override
                public void onClose(int subType) {
                    // Close type 1 reopens the batch panel and sets hasAutoOpened; type 2 reopens
                    // the epub panel and sets isBannerShown. Any other type just closes.
                    if (subType == 1) {
                        if(batchSubscribeView != null){
                            batchSubscribeView.show();
                            hasAutoOpened = true;
                        }
                    } else if (subType == 2 && epubSubscribeView != null) {
                        epubSubscribeView.show();
                        isBannerShown = true;
                    }

                }

                // After a successful charge the main activity switches to its bookstore tab. Then
                // onCurrentBookClick restarts the selected book's subscribe or download flow,
                // which can now take the paid path.
                @Override
                public void onChargeSuccess(int showSource) {
                    gotoMainTab();
                    onCurrentBookClick();
                }

                // Hiding clears both the shown flag and the VIP hand-off flag, so the panels' own
                // hidden callbacks can restore the tab bar again.
                @Override
                public void onHidden() {
                    isLoginTipsShown = false;
                    isAudioPlaying = false;
                }

                @Override
                public void onChargeFailed() {
                }

                // Only selection 2 acts. When the user config flag is on it starts a voucher batch
                // buy for the selected book (answered in handleVoucherList), otherwise it opens
                // login.
                @Override
                public void onGiveUp(int selectedBatchNum) {
                    if (selectedBatchNum == 2) {
                        boolean loggedIn = ReaderConfigUtil.isUserConfigFlagOn();
                        if (loggedIn) {
                            showLoadingDialog(null);
                            BatchBuyManager.getInstance().startBatchBuy(voucherTag,2,selectedBook.book_id );
                        } else {
                            DeviceUtils.startLogin(getActivity());
                        }
                    }
                }

                @Override
                public void hideLoadingDialog() {
                    dismissLoadingDialog();
                }

                // The panel's loading requests reuse the fragment's loading dialog, with its text
                // when one is given.
                @Override
                public void showLoadingDialog(String text) {
                    refreshWithTag(text);
                }

                @Override
                public String getExtSourceId() {
                    return BookshelfFragment.this.getExtSourceId();
                }

                @Override
                public String getPageCode() {
                    return BookshelfFragment.this.getPageId();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    BookshelfFragment.this.startActivityForResult(intent, requestCode);
                }
            };
            vipSubscribeView.setVipSubscribeHelper(cb);
        }
        // Without a selected book the panel gets book id 0 and in_app 0.
        int bookId = 0;
        int inApp = 0;
        if (selectedBook != null) {
            inApp = selectedBook.in_app;
            bookId = selectedBook.book_id;
        }
        // isLoginTipsShown marks the VIP view as open for handleBack and for the pay-result query
        // in onResume.
        vipSubscribeView.showWithData(dataBean, bookId, 0, inApp, showSource, "wkr101104");
        isLoginTipsShown = true;
    }

    /**
     * Click report tagged bookshelf_type 1. A JSON or reporting failure is swallowed so the click
     * itself still proceeds.
     */
    private void reportEventStat(String pageType, String eventId) {
        try {
            JSONObject data = new JSONObject();
            data.put("bookshelf_type", "1");
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), pageType,eventId, -1,query() , System.currentTimeMillis(), -1, data);
        } catch (Exception e) {

        }
    }

    /**
     * Starts the manage screen with request code 202. The action value travels as the book_id
     * extra: -1 from the menu, the book id from a long press. onActivityResult treats result code
     * 100 with a book_ids list as a download request.
     */
    private void openBookManage(int action,String source) {
        Intent intent = new Intent(context, BookManageActivity.class);
        intent.putExtra("book_id",action);
        startActivityForResult(intent, 202);

    }

    /**
     * Adds a banner book together with the banner's rec ids. The success toast shows at once,
     * before the add result arrives. handleBookshelfAdd later refreshes the banner row remembered
     * in lastBookId.
     */
    private void addBookToShelf(BookshelfAdRespBean.DataBean dataBean,String bookId) {
        PickupPresenter.getInstance().addToBookshelf(dataBean.getBookid(),true,null,getExtSourceId(),getPageId(),"",dataBean.getUpack_rec_id(),dataBean.getCpack_uni_rec_id(),true,bookId);
        ToastUtil.show(R.string.add_book_shelf_success);
    }

    /**
     * Show report tagged bookshelf_type 1; failures are swallowed like reportEventStat's.
     */
    private void reportShelfStat(String pageType,String eventId) {
        try {
            JSONObject data = new JSONObject();
            data.put("bookshelf_type", "1");
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), pageType,eventId,-1,query(),System.currentTimeMillis(),-1,data);
        } catch (Exception e) {

        }
    }

    /**
     * Collapses an expanded banner first. Banner and placeholder are then visible exactly when the
     * ad adapter holds items, whether or not the shelf has books.
     */
    private void updateBannerVisibility() {
        if(bannerView.isExpanded()) {
            bannerView.collapse();
        }

        if(bookShelfModels != null && bookShelfModels.size() > 0 ) {

            if(adBannerAdapter != null && adBannerAdapter.getItemCount() > 0 ) {
                bannerView.setVisibility(adBannerAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                bannerBottomView.setVisibility(bannerView.getVisibility());
            } else {
                bannerView.setVisibility(View.GONE);
                bannerBottomView.setVisibility(View.GONE);
            }
        } else {
            if(adBannerAdapter != null && adBannerAdapter.getItemCount() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerBottomView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
                bannerBottomView.setVisibility(View.GONE);
            }

            // With no shelf books but books still in the adapter, the adapter is rebound to the
            // empty or null list so removed books disappear.
            if(bookshelfAdapter != null && bookshelfAdapter.getBookCount() > 0) {
                bookshelfAdapter.setBooks(bookShelfModels);
            }
        }
    }

    /**
     * Acts only once the current bubble was reported as exposed. It hides the container and, when
     * a bubble ad is held, reports the hide for its slot.
     */
    private void hideSlotAd() {
        if(isBottomAdReported) {
            adContainer.setVisibility(View.GONE);
            if (bubbleAd != null) {
                AdConductUtil.hideAd(bubbleAd.getSlot_id(),3,"wkr27010178",bubbleAd);
            }
        }
    }

    /**
     * Title and banner height follow the bookshelf-tab flag: a 22sp title with the my_book_lib
     * string and a 100dp banner when it is on, 17sp with my_book_shelf_lib and 120dp when it is
     * off. It runs again after each banner collapse, since expanding changes the layout.
     */
    private void updateTitleStyle() {

        boolean tabEnabled = ReaderConfigUtil.isBookshelfTabEnabled();

        if (tabEnabled) {
            if(readDurationPromptText != null ){
                readDurationPromptText.setTextSize(22);
                readDurationPromptText.setText(getResources().getString(R.string.my_book_lib));
            }
            RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
            bannerParams.height = DensityUtil.dp2px(100);
            if(bannerView!= null){
                bannerView.setLayoutParams(bannerParams);
            }
        } else {
            if(readDurationPromptText != null ){
                readDurationPromptText.setTextSize(17);
                readDurationPromptText.setText(getResources().getString(R.string.my_book_shelf_lib));
            }
            RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
            bannerParams.height = DensityUtil.dp2px(120);
            if(bannerView!= null){
                bannerView.setLayoutParams(bannerParams);
            }
        }

    }

    /**
     * True only for a selected book with in_app 1 whose buy type is not excluded, when VIP is not
     * disabled and the user's VIP is expired or absent. The settings dialog uses it to decide
     * whether the download row shows progress.
     */
    final boolean shouldShowVipSubscribe() {
        boolean show = false;
        if (selectedBook == null) {
            return false;
        }
        if (!ReaderConfigUtil.isVipDisabled() && (UserManager.isVipExpired() || UserManager.isNotVip())) {
            if (selectedBook.in_app == 1 && !BuyTypeChecker.isExcludedBuyType(selectedBook.buy_type)) {
                show = true;
            }
        }
        return show;
    }

    private static int sState;
    /**
     * Deep-link window in milliseconds. A return to the foreground within 5000 ms counts as
     * success; otherwise DeepLinkFailTask reports a failure.
     */
    private static long deepLinkTimeoutMs = 5000L;
    /**
     * Makes onResume skip pending-open handling on its very first run; onResume clears it at its
     * end.
     */
    private boolean firstResumePending = true;
    /**
     * Built once by showReadDurationDialog with its report codes and confirm listener, then
     * reused.
     */
    private BatchSubscribeDialog2 exitDialog;
    private ImageView bottomAdRedDot;

    /**
     * True means grid (adapter shelf type 2), false means list (type 1). initData reads it from
     * ReaderConfig2 and switchListMode writes it back.
     */
    private boolean isGridMode;
    private PaySuccessDialog balanceDialog = null;

    /**
     * True once the current bubble's image has loaded and shown. A newly fetched bubble resets it
     * so its image loads; VIP and enjoy-read hides also reset it so the image reloads when shown
     * again.
     */
    private boolean enjoyReadShown = false;

    private ViewGroup bookshelfContainer;
    private TextView readTimeText;
    private TextView bannerTitleView;
    private TextView bannerSubtitleView;
    private TextView benefitText;
    private ImageView bannerImage;
    private ImageView benefitIcon;

    /**
     * Launch time of the current external deep link, set to 0 after a success so later foreground
     * events no longer count.
     */
    private long deepLinkStartTime = 0;

    /**
     * Stops adapter animations and marks ads stale. From then on shouldShowRecommend returns false
     * until a new onCreate recomputes adsStale. Called when the tab is hidden or stopped.
     */
    private void invalidateAds() {
        if (bookshelfAdapter != null) {
            bookshelfAdapter.stopAnimations();
        }
        adsStale = true;
    }

    /**
     * Created on the first deep-link launch and reused. Each startDeepLinkTimer registers it
     * again, and onDestroy unregisters it.
     */
    private ActivityLifecycleManager.ActivityLifecycleCallback foregroundListener = null;
    /**
     * Book id opened by applyPendingShelfActions. autoOpenFirstBook skips that same book, and the
     * OpenBookEvent handler replays pending actions only while it is still 0.
     */
    private int bannerPosition;

    /**
     * Load-more is enabled only when the adapter holds recommendation nodes and its shelf type is
     * 1 or 2. Every other case, including no adapter, leaves it disabled.
     */
    private void updateRefreshState() {
        refreshLayout.setEnableLoadMore(false);
        if (bookshelfAdapter == null) {
            return;
        }
        if (bookshelfAdapter.hasMultipleNodes()) {
            if (bookshelfAdapter.getShelfType() == 1) {
                refreshLayout.setEnableLoadMore(true);
            } else if (bookshelfAdapter.getShelfType() == 2) {
                refreshLayout.setEnableLoadMore(true);
            }
        }
    }

    /**
     * Lets MainActivity redraw its tabs when the shelf becomes visible again; other hosts are left
     * alone.
     */
    private void notifyMainActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshTabs();
        }
    }

    /**
     * Keeps the toolbar sign-in item in step with configuration and login state. When sign-in is
     * disabled, the item and its white dot are hidden and nothing else runs.
     */
    private void updateSignInIcon() {
        boolean isChecked = ReaderConfigUtil.isBookshelfTabEnabled();
        if (PrefsHelper.isSignInDisabled()) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null) {
                toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
                View view = toolbar.findViewById(R.id.ic_signin_white_dot);
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
            return;
        }
        // Logged-in users with entry type 1 see the item unless the bookshelf-tab flag hides it.
        // The show is reported and SignInIconShowReadyEvent posted only when the item was hidden
        // before, even if the flag keeps it hidden.
        if (UserManager.isLoggedIn() && ReaderConfig2.getInstance().getSignInEntryType() == 1) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null) {
                MenuItem item = toolbar.getMenu().findItem(R.id.action_signin);
                if (!item.isVisible()) {
                    item.setVisible(!isChecked);
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr106"
                            , "wkr10601", -1, query(), System.currentTimeMillis(), -1, null);
                    EventBus.getDefault().post(new SignInIconShowReadyEvent());
                }
                refreshSignInIcon();
            }
            // The daily check runs on every call for this user type, even when the item was
            // already visible.
            AccountManager.getInstance().checkSignInDaily();
        } else {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null) {
                toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
            }
            View view = toolbar.findViewById(R.id.ic_signin_white_dot);
            if (view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Arms the deep-link timeout by storing the ad and launch time. The single DeepLinkFailTask is
     * removed and reposted, so exactly one timeout is pending and an earlier launch's timeout is
     * replaced.
     */
    private void startDeepLinkTimer(boolean retry, WFADRespBean.DataBean.AdsBean ad) {
        this.deepLinkAd = ad;
        this.deepLinkStartTime = System.currentTimeMillis();

        if (deepLinkFailTask == null) {
            deepLinkFailTask = new DeepLinkFailTask(retry);
        }

        // Example: launches at 0 s and 2 s leave only the timeout due at 7 s.
        mainHandler.removeCallbacks(deepLinkFailTask);
        mainHandler.postDelayed(deepLinkFailTask, deepLinkTimeoutMs);

        // The foreground callback is built once and decides success. A return 3 s after launch
        // cancels the timeout and reports success. A return at 6 s finds the window passed, by
        // which time the timeout task has already reported failure.
        if (foregroundListener == null) {
            //监听应用从后台到前台

            foregroundListener = new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onBackground(Activity activity) {
                }

                @Override
                public void onForeground(Activity activity) {
                    // After a success deepLinkStartTime is 0, so the elapsed time is the whole
                    // clock value and any later foreground fails this test.
                    if (System.currentTimeMillis() - deepLinkStartTime <= deepLinkTimeoutMs) {

                        if (deepLinkAd != null) {

                            deepLinkAd.reportDeepLinkSuccess();

                            mainHandler.removeCallbacks(deepLinkFailTask);

                            AdConductUtil.reportDeepLinkResult(getHostActivity(), deepLinkAd,
                                    deepLinkAd.getAdPageType(), 0, "");
                        }

                        deepLinkStartTime = 0;
                    }
                }
            };
        }

        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).register(foregroundListener);
    }

    /**
     * Decides whether the bottom bubble ad shows and reports each refusal as a state code. The
     * refusals are: finishing activity; visible login circle (5); VIP or ad-free user (1); missing
     * config, bubble switch not 1, empty position id or ad type 0 (2); and a closable ad with a
     * pending refresh or an unfinished timer (4). Otherwise it reports 0, fetches an ad when
     * needed, sets up the close button, dot and label, and loads the image once per ad.
     */
    private void showBottomBubbleAd() {

        if (getActivity().isFinishing()) {
            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }
        // 登录按钮显示时，不展示气泡
        if (loginCircleView.getVisibility() == View.VISIBLE) {
            // The login circle has priority: refreshLoginCircle hides the slot before showing the
            // circle, and this check keeps the bubble away while the circle is up.
            AdConductUtil.reportBubbleAdState(5, 3);

            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }

            return;
        }

        // VIP 用户不展示气泡广告
        if (UserManager.getUserAccount().isVip() || DeviceUtils.isAdFree()) {
            // VIP and ad-free users are refused before any config is read. The image callback
            // checks this again because the status can change while loading.
            AdConductUtil.reportBubbleAdState(1, 3);

            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }

            return;
        }
        // Per-page bubble config, looked up with this page's id.
        BottomBubbleAdConfBean bottomBubbleConf = GlobalConfigManager.getInstance().getBottomBubbleAdConf(getPageId());
        // 未取到广告配置或positionId为空时不展示
        if ((PrefsHelper.getBubbleAdConf() != 1 || bottomBubbleConf == null ||
                StringUtils.isEmpty(bottomBubbleConf.getPositionId())) || bottomBubbleConf.getAdtype() == 0) {
            // Missing or incomplete config also hides the container, unlike the login-circle and
            // VIP refusals, which leave visibility unchanged.
            adContainer.setVisibility(View.GONE);
            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }

            AdConductUtil.reportBubbleAdState(2, 3);
            return;
        }

        // 可关闭且计时未结束时不展示
        if (bottomBubbleConf.getCloseType() == 1 && (isPendingRefresh() || !bottomBubbleConf.isTimerSpanEnd())) {
            // A closable ad waits until its timer span ends. It is also blocked while
            // handleBottomAdClick has set pending refresh after a close without a timer.
            AdConductUtil.reportBubbleAdState(4, 3);
            return;
        }
        // 记录停留时长
        adCloseIcon.setTag(bottomBubbleConf.getTimer());

        // State 0 means the bubble passed every check. The close handler reads the timer tag set
        // just above: a positive timer stores the close time, while 0 or none sets pending
        // refresh.
        AdConductUtil.reportBubbleAdState(0, 3);

        // 没有广告或已上报过时重新获取
        if (bubbleAd == null || isBottomAdReported) {
            // If the fetch returns null, the previous bubbleAd stays but isBottomAdReported still
            // resets. The old ad can then be reported as exposed once more by the call at the end
            // of this method.
            WFADRespBean.DataBean.AdsBean bean = AdManager2.getInstance().fetchBubbleAd(bottomBubbleConf, getExtSourceId());
            if (bean != null) {
                bubbleAd = bean;
                enjoyReadShown = false;
            }

            // Clearing the flag lets reportBottomAdExposure count the next visible showing.
            isBottomAdReported = false;
        }

        // No ad from either the cache or the fetch: the slot is hidden without a report.
        if (bubbleAd == null) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        // 可关闭时展示关闭按钮
        if (bottomBubbleConf.getCloseType() == 1) {
            // Closable ads get the close button and a separate close-button show report with ad
            // type and slot.
            adCloseIcon.setVisibility(View.VISIBLE);
            try {
                JSONObject extendJson = new JSONObject();
                extendJson.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                extendJson.put("slotid", bubbleAd == null ? 0 : bubbleAd.getSlot_id());
                StatReporter.getInstance().reportShow(getExtSourceId(), "wkr92",
                        "wkr9201", "wkr920102", -1,
                        null, System.currentTimeMillis(), -1, extendJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            adCloseIcon.setVisibility(View.GONE);
        }

        // Red dot and close button are alternatives: the dot shows only for non-closable ads whose
        // config asks for it (IsShowDot 1).
        adCloseIcon.setVisibility(bottomBubbleConf.getCloseType() == 1 ? View.VISIBLE : View.GONE);
        if (bottomBubbleConf.getCloseType() != 1) {
            bottomAdRedDot.setVisibility(bottomBubbleConf.getIsShowDot() == 1 ? View.VISIBLE : View.GONE);
        } else {
            bottomAdRedDot.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(bottomBubbleConf.getDesc())) {
            adDescText.setVisibility(View.GONE);
        } else {
            // When the configured label is one of the two built-in ad labels, the shown label
            // follows the personalized-ads switch. Any other configured text is shown as is.
            if (getString(R.string.advert).equals(bottomBubbleConf.getDesc())
                    || getString(R.string.personal_advert).equals(bottomBubbleConf.getDesc())) {
                adDescText.setText(getString(AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert));
            } else {
                adDescText.setText(bottomBubbleConf.getDesc());
            }
            adDescText.setVisibility(View.VISIBLE);
        }

        // The image loads once per ad. enjoyReadShown turns true in the callback, so later calls
        // with the same ad only refresh labels and exposure.
        if (!enjoyReadShown) {
            Glide.with(this).load(AdManager2.getInstance().getBubbleImageUrl(bubbleAd))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // 会员不展示
                    if (UserManager.getUserAccount().isVip() || DeviceUtils.isAdFree()) {
                        bottomAdRedDot.setVisibility(View.GONE);
                        return;
                    }

                    // Animated drawables loop forever.
                    if (resource.isAnimated()) {
                        resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
                        resource.start();
                    }
                    adImageView.setImageDrawable(resource);
                    adContainer.setVisibility(View.VISIBLE);
                    AdConductUtil.reportAdShown(bubbleAd.getSlot_id(), 3, "wkr27010177", bubbleAd);

                    // The bubble and the back-to-top button share the bottom corner, so showing
                    // the ad hides the button.
                    if (backTopLayout.getVisibility() == View.VISIBLE) {
                        backTopLayout.setVisibility(View.GONE);
                    }
                    // The first image display clears isFirstLoad, marks the ad shown and reports
                    // it.
                    isFirstLoad = false;
                    bubbleAd.reportShow();
                    enjoyReadShown = true;

                    reportBottomAdExposure();
                }
            });
        }
        // Called here and again from the image callback. isBottomAdReported lets only the first
        // call made with a visible container report.
        reportBottomAdExposure();
    }

    /**
     * With null data the header falls back to the plain title. When reading duration is on, the
     * toolbar duration text shows and a wkr104701 show is reported; otherwise the title shows and
     * the duration text hides. In both cases the benefit entry shows only while the bookshelf-tab
     * flag is off.
     */
    private void updateReadDurationHeader(ReadDurationResp.DataBean dataBean){
        LogUtil.d("devlog","updateTimerDurationHeader() -> "+dataBean);
        if (dataBean == null) {
            // With duration on, the text is reset to its default minutes text unless the
            // fixed-text flag is set. The white color suits the transparent header.
            if (DeviceUtils.isReadDurationOn()) {
                bookshelfContainer.setVisibility(View.GONE);
                readDurationPromptText.setVisibility(View.GONE);
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    benefitEntryView.setVisibility(View.GONE);
                    benefitText.setVisibility(View.GONE);
                    benefitIcon.setVisibility(View.GONE);
                } else {
                    benefitEntryView.setVisibility(View.VISIBLE);
                    benefitText.setVisibility(View.VISIBLE);
                    benefitIcon.setVisibility(View.VISIBLE);
                }

                readDurationText.setVisibility(View.VISIBLE);
                bannerImage.setVisibility(View.GONE);
                readDurationText.setTextColor(getResources().getColor(R.color.white_main));
                if (!DeviceUtils.isDurationTextFixed()) {
                    readDurationText.setText("0分钟");
                }
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
            } else {
                bookshelfContainer.setVisibility(View.GONE);
                readDurationPromptText.setVisibility(View.VISIBLE);
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    benefitEntryView.setVisibility(View.GONE);
                    benefitText.setVisibility(View.GONE);
                    benefitIcon.setVisibility(View.GONE);
                } else {
                    benefitEntryView.setVisibility(View.VISIBLE);
                    benefitText.setVisibility(View.VISIBLE);
                    benefitIcon.setVisibility(View.VISIBLE);
                }

                readDurationText.setVisibility(View.GONE);
                bannerImage.setVisibility(View.GONE);
                if (ReaderConfigUtil.hasBenefitPhoneUrl()) {
                    readDurationPromptText.setVisibility(View.GONE);
                    benefitEntryView.setVisibility(View.GONE);
                }
            }
            return;
        }
        // Header data replaces the toolbar sign-in and benefit-phone items with the header's own
        // sign button. These lookups assume the menu was inflated by initToolbarMenu.
        toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_benefit_phone).setVisible(false);
        bookshelfContainer.setVisibility(View.VISIBLE);
        readDurationPromptText.setVisibility(View.GONE);
        benefitEntryView.setVisibility(View.GONE);
        benefitText.setVisibility(View.GONE);
        benefitIcon.setVisibility(View.GONE);

        // Zero or negative minutes draw in gray and any positive value in red, for both the number
        // and its unit.
        if (dataBean.getReadTimeChecked() <= 0) {
            readTimeText.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            bookCountText.setTextColor(getContext().getResources().getColor(R.color.gray_66));
        } else {
            readTimeText.setTextColor(getContext().getResources().getColor(R.color.red_main));
            bookCountText.setTextColor(getContext().getResources().getColor(R.color.red_main));
        }
        // The big number shows the raw minutes, and the toolbar text appends the unit with a plus
        // mark from 9999 on. For example 12000 shows "12000+" followed by the unit, and 45 shows
        // "45" followed by the unit.
        String timeStr = String.valueOf(dataBean.getReadTimeChecked());
        readTimeText.setText(timeStr);
        String mark = "";
        if (dataBean.getReadTimeChecked() >= 9999) {
            mark = "+";
        }else{
            mark = "";
        }
        String textContetnt = String.format(Locale.CHINA, "%d%s", dataBean.getReadTimeChecked(), mark + getResources().getString(R.string.minutes));
        readDurationText.setText(textContetnt);
        // With the reward-button flag, the coupon title moves to the subtitle and the sign button
        // shrinks to 11sp below the duration. Without it the title shows and the button is 14sp,
        // centred vertically.
        if (ReaderConfigUtil.isTimeRewardButtonEnabled()) {
            bannerSubtitleView.setText(dataBean.getGain_coupon_title());
            bannerSubtitleView.setVisibility(View.VISIBLE);
            bannerTitleView.setVisibility(View.GONE);
            emptyTextView.setTextSize(11);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.tv_read_duration);
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            bannerTitleView.setText(dataBean.getGain_coupon_title());
            bannerTitleView.setVisibility(View.VISIBLE);
            bannerSubtitleView.setVisibility(View.GONE);
            emptyTextView.setTextSize(14);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        bookCountText.setText(mark + getResources().getString(R.string.minutes));

        // Sign status 2 shows the signed text, 1 the make-up text, and anything else the
        // receive-coupon text.
        if(dataBean.getSign_status()==2){
            emptyTextView.setText(getContext().getResources().getString(R.string.account_signed));
        }else if(dataBean.getSign_status()==1){
            emptyTextView.setText(getContext().getResources().getString(R.string.signin_supply));
        }else{
            emptyTextView.setText(getContext().getResources().getString(R.string.signin_receive_coupon));
        }

        // The background URL loads with the bundled header image as both placeholder and error
        // fallback. Header and sign button then route clicks to onClick.
        Glide.with(getContext()).load(dataBean.getBg_url()).placeholder(R.drawable.icon_shelf_read_duration_header_bg)
                .error(R.drawable.icon_shelf_read_duration_header_bg).into(bannerImage);
        bannerImage.setVisibility(View.VISIBLE);
        bannerImage.setOnClickListener(this);
        emptyTextView.setOnClickListener(this);
    }

    /**
     * Replays one pending navigation, checked in this order: a book id stored on the application
     * object, a cover-list URL, then a stored pending target. Each runs 100 ms later through a
     * post on the refresh layout and is cleared after use, so it fires once.
     */
    private void applyPendingShelfActions() {
        // bannerPosition records the book so autoOpenFirstBook does not open it a second time. The
        // book's sex setting is synced before the detail page opens.
        if (WKRApplication.getInstance().getOpenBookId() > 0) {
            int openBookId = WKRApplication.getInstance().getOpenBookId();
            bannerPosition = openBookId;
            AccountManager.getInstance().syncSexByBook(openBookId);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.openBookDetail(context, openBookId);
                    PendingActionManager.getInstance().reportOpenBook(1, openBookId);
                    WKRApplication.getInstance().setOpenBookId(-1);
                }
            }, 100);
        } else if (!StringUtils.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
            // The URL is checked again when the post runs because another path may have consumed
            // it within the 100 ms.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
                        IntentUtil.openUrl(context, WKRApplication.getInstance().getJumpCoverListUrl());
                        PendingActionManager.getInstance().reportOpenUrl(WKRApplication.getInstance().getJumpCoverListUrl());
                        WKRApplication.getInstance().setJumpCoverListUrl("");
                    }
                }
            }, 100);
        } else if (PrefsHelper.getPendingTarget() > 0) {
            // adPosition records the target. handleOpenBookDetailEvent replays pending actions
            // only while it is still 0.
            int pos = PrefsHelper.getPendingTarget();
            adPosition = pos;
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.openTarget(context, pos);
                    PendingActionManager.getInstance().reportOpenTarget(pos);
                    PrefsHelper.setPendingTarget(-1);
                }
            }, 100);
        }
    }

    /**
     * In bookshelf-tab mode read history replaces sign-in and search; outside it the reverse.
     * Items without an action view are left as they are.
     */
    private void updateMenuItems() {
        boolean isChecked = ReaderConfigUtil.isBookshelfTabEnabled();
        MenuItem item = toolbar.getMenu().findItem(R.id.action_signin);
        if (item != null && item.getActionView() != null) {
            item.setVisible(!isChecked);
        }
        item = toolbar.getMenu().findItem(R.id.action_search);
        if (item != null && item.getActionView() != null) {
            item.setVisible(!isChecked);
        }
        item = toolbar.getMenu().findItem(R.id.action_read_history);
        if (item != null && item.getActionView() != null) {
            item.setVisible(isChecked);
        }
        refreshBenefitMenu();
    }

    /**
     * Returns false as soon as either permission is not granted. It needs an attached activity.
     */
    private boolean hasStoragePermissions() {
        for (String perm : BookshelfFragment.storagePermissions) {
            int granted = ContextCompat.checkSelfPermission(getActivity(), perm);
            if (granted != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    private boolean bannerExposed;
    private ImageView bottomAdImage;
    private boolean bannerBubbleExposed;
    private View benefitEntryView;
    /**
     * Set in onCreate when the stored shelf mark date is today, and by invalidateAds. While true,
     * shouldShowRecommend is false.
     */
    private boolean adsStale;
    private int adPosition;

    /**
     * Created on the first banner data in updateBannerAd, reused afterwards, and dropped in
     * onDestroyView along with the list adapter.
     */
    private AdShelfAdapter adBannerAdapter = null;
    /**
     * Tag of the pending undownloaded-count request; handleUndownloadedChaptersCountEvent ignores
     * counts with any other tag.
     */
    private String currentBookId = null;
    /**
     * Tag of the pending face-value request; handleChapterSubFaceValueList compares it with each
     * response's tag.
     */
    private String currentSource = null;
    /**
     * Last read-duration data. It is null until handleReadDurationRespEvent stores one and again
     * after a user switch; hasReadDuration tests it.
     */
    private ReadDurationResp.DataBean readDuration;
    /**
     * Set when an ad click was parked or dispatched through the sticky-event path. Together with
     * isRefreshing it lets onResume open a parked book.
     */
    private boolean hasPendingOpen = false;
    /**
     * Set when a redirect ad opens without a manual click. While it and hasPendingOpen are set,
     * autoOpenFirstBook parks its book in pendingBookId instead of opening it.
     */
    private boolean isRefreshing = false;
    private int lastBookId = -1;
    /**
     * Recommendation page counter. Refreshes set it to 1, onLoadMore raises it, and a failed later
     * page lowers it again so the same page is retried.
     */
    private int pageIndex = 1;
    private int pendingBookId;
    /**
     * Threshold returned by getShelfType: isShelfFull holds while non-local books do not exceed
     * it. It is static and set in onCreate from saved state or UserManager.
     */
    private static int recommendTriggerCount;

    /**
     * Recolors toolbar duration text, sign-in, search and more icons, and the sign-in dot. The app
     * bar listener passes false at full collapse (ratio 1) and true back at the top (ratio 0).
     */
    private void applyMenuTheme(boolean isDarkTheme) {
        int darkColor = getResources().getColor(R.color.gray_33);
        int lightColor = getResources().getColor(R.color.white_main);
        int dotColor = getResources().getColor(R.color.red_main);

        MenuItem signInItem = toolbar.getMenu().findItem(R.id.action_signin);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        MenuItem moreItem = toolbar.getMenu().findItem(R.id.action_more);

        ImageView signInIcon = null, searchIcon = null, moreIcon = null;
        View whiteDot = null;
        // Icons are found only for items that are visible and have an action view; the others stay
        // null and are skipped.
        if (signInItem != null && signInItem.isVisible() && signInItem.getActionView() != null) {
            signInIcon = signInItem.getActionView().findViewById(R.id.ic_signin);
            whiteDot = signInItem.getActionView().findViewById(R.id.ic_signin_white_dot);
        }
        if (searchItem != null && searchItem.isVisible() && searchItem.getActionView() != null) {
            searchIcon = searchItem.getActionView().findViewById(R.id.ic_search);
        }
        if (moreItem != null && moreItem.isVisible() && moreItem.getActionView() != null) {
            moreIcon = moreItem.getActionView().findViewById(R.id.ic_more);
        }

        // The gray theme also hides the toolbar duration text, because the header shows the
        // duration at the top. It reports the header sign button and entry shows, with the sign
        // status when duration data exists.
        if (isDarkTheme) {
            readDurationText.setTextColor(darkColor);
            if (signInIcon != null) {
                signInIcon.setColorFilter(darkColor);
            }
            if (searchIcon != null) {
                searchIcon.setColorFilter(darkColor);
            }
            if (moreIcon != null) {
                moreIcon.setColorFilter(darkColor);
            }
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable dotBg = (GradientDrawable) whiteDot.getBackground();
                dotBg.setColor(dotColor);
                whiteDot.setBackground(dotBg);
            }
            // Together with the setVisibility(VISIBLE) in the light branch, this hands the
            // duration display between toolbar and header as the app bar moves.
            readDurationText.setVisibility(View.GONE);
            try {
                int type = 0;
                if (readDuration != null) type = readDuration.getSign_status();
                JSONObject object = new JSONObject();
                object.put("type", type);
                StatReporter.getInstance().reportShow(getExtSourceId(),getPageId(),"wkr1047","wkr104702",-1, query(),System.currentTimeMillis(),-1,object);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            StatReporter.getInstance().reportShow(getExtSourceId(),getPageId(),"wkr1047","wkr104701",-1, query(),System.currentTimeMillis(),-1,null);
        } else {
            readDurationText.setTextColor(lightColor);
            if (signInIcon != null) {
                signInIcon.setColorFilter(lightColor);
            }
            if (searchIcon != null) {
                searchIcon.setColorFilter(lightColor);
            }
            if (moreIcon != null) {
                moreIcon.setColorFilter(lightColor);
            }
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable dotBg = (GradientDrawable) whiteDot.getBackground();
                dotBg.setColor(lightColor);
                whiteDot.setBackground(dotBg);
            }
            readDurationText.setVisibility(View.VISIBLE);
        }

        // Without duration data the header is put back to its fallback layout after every theme
        // switch.
        if (!hasReadDuration()) {
            updateReadDurationHeader(null);
        }
    }

    /**
     * Asks for a recommendation insert at position when the shelf recommend switch is on and the
     * adapter allows an insert there. The result arrives as BookShelfInsertRecommendBookRespBean
     * with the position as its tag.
     */
    private void preloadBook(int bookId, int position) {
        if (PrefsHelper.getShelfRecommendSwitch() != 0 &&
                bookshelfAdapter.canInsertRecommend(position)) {
            PickupPresenter.getInstance().insertRecommend(bookId, position);
        }
    }

    /**
     * Opens login only from a live activity and for a logged-out user. It sets the report context
     * first, then reports the click with the login guide type.
     */
    private void trackAndLogin(String moduleCode, String chtCode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A logged-in user returns silently, so no click is reported either.
        if (DeviceUtils.isLoggedIn()) {
            return;
        }

        StatReporter.getInstance().setReportContext(getExtSourceId(), getPageId(),
                moduleCode, chtCode);
        DeviceUtils.startLogin(getActivity());
        StatParams param = new StatParams();
        param.put("type", UserManager.getLoginGuideType());
        StatReporter.getInstance().reportNativeClick(
                getExtSourceId(), getPageId(), moduleCode, chtCode, -1, null,
                System.currentTimeMillis(), -1, param);

    }

    /**
     * 打开书籍
     *
     * @param book
     */
    private void openBook(BookShelfModel book) {

        // A book with a running download is cancelled rather than opened, so a tap on a
        // downloading book stops the download.
        int bookId = book.book_id;
        if (bookshelfAdapter != null && bookshelfAdapter.getDownloadState(bookId) != null) {
            //正在下载，需要取消下载
            BookRepository.getInstance().cancelDownload(bookId);

        } else {
            //按钮点击上报
            ClickStatManager.getInstance().recordClick(StatCode.BOOKSHELF_BOOK_CLICK.code, -1);
            // The click is recorded first, then the book opens through IntentUtil with the shelf
            // model.
            IntentUtil.openBookFromShelf(context, bookId, book);
        }

    }

    /**
     * Builds manage and history rows, an auto-buy row when enabled, and, when the shelf has books,
     * a row offering the display mode not in use.
     */
    private List<BatchNumItem> buildMenuItems() {
        List<BatchNumItem> items = new ArrayList<>();

        BatchNumItem manageItem = new BatchNumItem();
        manageItem.setIconRes(R.drawable.icon_batch_manage);
        manageItem.setName(getString(R.string.books_manage));
        items.add(manageItem);

        BatchNumItem recentItem = new BatchNumItem();
        recentItem.setIconRes(R.drawable.icon_recent_read);
        recentItem.setName(getString(R.string.history));
        items.add(recentItem);

        if (UserManager.isAutoBuyEnabled()) {
            BatchNumItem autoBuyItem = new BatchNumItem();
            autoBuyItem.setIconRes(R.drawable.icon_auto_buy);
            autoBuyItem.setName(getString(R.string.account_autobuy));
            items.add(autoBuyItem);
        }

        BatchNumItem displayModeItem = new BatchNumItem();
        if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
            if (isGridMode) {
                displayModeItem.setIconRes(R.drawable.icon_list_mode);
                displayModeItem.setName(getString(R.string.list_mode));
            } else {
                displayModeItem.setIconRes(R.drawable.icon_wall_mode);
                displayModeItem.setName(getString(R.string.grid_mode));
            }
            items.add(displayModeItem);
        }

        return items;
    }

    /**
     * 自动打开第一本书
     */
    private void autoOpenFirstBook(List<BookShelfRespBean.DataBean> beanList) {
        // Opens the first synced book flagged isOpen, once per install according to ReaderConfig2.
        // It is skipped when the page tag contains "book".
        if (ReaderConfig2.getPageTag().contains("book")) {
            return;
        }
        if (ReaderConfig2.getInstance().isShelfAutoOpened()) {
            //自动打开过
            return;
        }
        // Empty or null sync lists leave the flag unset, so a later sync can still auto-open.
        if (beanList == null || beanList.size() < 1) {
            //没有书籍
            return;
        }
        // The first bean flagged isOpen wins, and null entries are skipped.
        BookShelfRespBean.DataBean openBean = null;
        for (BookShelfRespBean.DataBean dataBean : beanList) {
            if (dataBean != null && dataBean.isOpen()) {
                openBean = dataBean;
                break;
            }
        }
        if (openBean == null) {
            return;
        } else {
            // The flag is set before opening, so a failed open is not retried by later syncs.
            int bookId = openBean.getBook_id();
            AccountManager.getInstance().markAutoOpenBook(bookId);
            ReaderConfig2.getInstance().setShelfAutoOpened(true);
            // A redirect ad is in progress: the book waits in pendingBookId and onResume opens it
            // when the user comes back.
            if (isRefreshing && hasPendingOpen) {
                pendingBookId = bookId;
                return;
            }
            // A book already opened by applyPendingShelfActions is not opened a second time.
            if (bannerPosition != bookId) {
                IntentUtil.startReader(getContext(), bookId);
                PendingActionManager.getInstance().addAction(0, bookId);
            }
            return;
        }
    }

    /**
     * 本地文件被删除，确认是否要删除书籍
     */
    private void confirmDeleteLocalBook(final int bookId) {
        // Confirming deletes only this id through PickupPresenter; the result comes back as
        // BookShelfDeleteRespBean.
        AskDialog dialog = new AskDialog(getActivity());
        dialog.setMessage("本地文件不存在，是否删除");
        dialog.setOkText("删除");
        dialog.setCallback(new AskDialog.Callback() {
            @Override
            public void onOk() {
                List<Integer> bookIdList = new ArrayList<>();
                bookIdList.add(bookId);
                // A new list is built per confirmation because delete takes a list of ids.
                PickupPresenter.getInstance().delete(bookIdList);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Switches the host to its bookstore tab. It casts without checking, so it needs MainActivity
     * as host.
     */
    final void gotoMainTab() {
        ((MainActivity) getActivity()).showBookStoreTab();
    }

    /**
     * Loads chapter data for the batch panel. In network mode 0 while offline, it shows a toast
     * and brings back the tab bar.
     */
    private void loadBookChapter(final int bookId) {
        if (UserManager.getNetworkMode() == 0 &&
                !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            ToastUtil.show(R.string.network_exception_tips);
            notifyMainTab();
            return;
        }
        // The loading dialog shows on the UI thread before the pool task starts.
        refreshWithTag(null);

        // On the thread pool: sync the chapter list when none is stored, read the last read
        // chapter, map it to the chapter used for subscribing, and request face values tagged with
        // currentSource.
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                //本地没有章节，优先拉取章节
                if (BookRepository.getInstance().getChapterCount(bookId) < 1
                        && ChapterDataManager.getInstance().syncChapterList(bookId).getCode() != 0) {
                    //加载失败
                    ToastUtil.show(R.string.load_failed_retry);
                    // The failure path ends the loading dialog and posts the tab-bar restore to
                    // the main thread.
                    dismissLoadingDialog();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyMainTab();

                        }
                    });
                    return;
                }
                // Without read status chapterId becomes -1 and the request uses -1. Otherwise the
                // subscribe chapter's id is used, falling back to the read chapter when the lookup
                // finds none.
                BookReadStatusModel readStatusModel = BookRepository.getInstance().getReadStatus(bookId);
                int calChapterId = -1;
                if (null == readStatusModel) {
                    chapterId = -1;
                } else {
                    chapterId = readStatusModel.chapter_id;
                    BookChapterModel chapterModel = BookRepository.getInstance().getChapterForSubscribe(bookId, chapterId);
                    calChapterId = chapterModel == null ? chapterId : chapterModel.id;
                }
                // A per-book tag, e.g. "BookshelfFragment_42", so handleChapterSubFaceValueList
                // only takes this book's response.
                currentSource = "BookshelfFragment_" + bookId;
                BookRepository.getInstance().fetchChapterSubscribeFaceValue(bookId, calChapterId, currentSource);
            }
        });
    }

    /**
     * Entry to the selected book's download or subscribe flow, from the settings dialog or after
     * paying. The read-duration dialog may take over first and return early.
     */
    final void onCurrentBookClick() {
        if (selectedBook == null) {
            return;
        }
        // When the exit dialog shows, the rest waits. Confirming it disables the dialog for good
        // and calls this method again.
        if (showReadDurationDialog()) {
            return;
        }

        // Whole-book buy types 1 and 2: unpaid books go to a voucher lookup (then the epub panel)
        // or straight to the epub panel. Paid ones ask how many chapters are undownloaded.
        if (selectedBook.buy_type == 1 ||
                selectedBook.buy_type == 2) {
            if (selectedBook.has_buy == 0) {
                //未购买，调用订阅窗口
                if (ReaderConfigUtil.isVoucherEnabled()) {
                    // The loading dialog covers the voucher lookup; handleVoucherList dismisses
                    // it.
                    refreshWithTag(null);
                    BatchBuyManager.getInstance().startBatchBuy(voucherTag, 2, selectedBook.book_id);
                } else {
                    showEpubSubscribe(false, false, null);
                }
            } else {
                //已经购买，查看未下载的章节
                currentBookId = "BookshelfFragment" + String.valueOf(selectedBook.book_id);
                // The tag lets handleUndownloadedChaptersCountEvent match the reply to this book.
                BookRepository.getInstance().fetchUndownloadedChapterCount(selectedBook.book_id, currentBookId);
            }
        } else if (selectedBook.book_id > 0) {
            // Other books with a positive id start in-app subscribe when enabled and in_app is 1;
            // otherwise chapters load for the batch panel.
            if (ReaderConfigUtil.isInAppSubscribeEnabled()) {
                if (selectedBook.in_app == 1) {
                    startSubscribe(selectedBook.book_id);
                    return;
                }
            }
            // Books with id 0 or less do nothing.
            loadBookChapter(selectedBook.book_id);
        }
    }

    /**
     * Asks for a banner refresh, then reloads page 1 of recommendations while the shelf is sparse.
     * In network mode 0 that reload also needs a network.
     */
    private void refreshBookshelf() {
        handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
        if(UserManager.getNetworkMode()==0){
            if(isShelfFull() && NetworkUtils.isNetworkAvailable(context)) {
                pageIndex=1;
                PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, false,pageIndex,null);
            }
        }else{
            if(isShelfFull()) {
                pageIndex=1;
                PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, false,pageIndex,null);
            }
        }
    }

    /**
     * Sets auto-buy on selectedBook, not on a passed id, so a selected book must exist.
     */
    final void setBookAutoBuy(boolean isSubscribe) {
        BookSubscribeManager.getInstance().setAutoBuy(selectedBook.book_id, "BookshelfFragment" + selectedBook.book_id, isSubscribe);
    }

    /**
     * Refreshes sign-in first, then shows the benefit-centre item when configured. Its click
     * handler and show report are attached only when the item switches from hidden to visible.
     */
    private void updateBenefitEntry() {
        updateSignInIcon();

        // Earn info is requested on every call while the benefit centre is shown.
        if (PrefsHelper.isBookshelfBenefitCenterShown()) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                MenuItem benefitItem = toolbar.getMenu().findItem(R.id.action_benefit);
                if (!benefitItem.isVisible()) {
                    benefitItem.setVisible(true);
                    benefitItem.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() == null) {
                                return;
                            }
                            reportEventStat("wkr106","wkr10606");
                            String url = PrefsHelper.getBenefitCenterUrl();
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", url);
                            intent.putExtra("wkwfreader.intent.extra.FINISH_WHEN_JUMP", false);
                            startActivity(intent);
                        }
                    });
                    reportShelfStat("wkr106","wkr10606");
                }
                loadBenefitIcon();
            }
            AccountManager.getInstance().loadEarnInfo(null);
        } else {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                toolbar.getMenu().findItem(R.id.action_benefit).setVisible(false);
            }
        }
    }

    /**
     * Loads the benefit icon only when the centre is shown and an unsigned icon URL is configured.
     */
    private void loadBenefitIcon() {
        if (!PrefsHelper.isBookshelfBenefitCenterShown()) {
            return;
        }
        if (toolbar.getMenu() == null || toolbar.getMenu().findItem(R.id.action_benefit) == null) {
            return;
        }
        MenuItem benefitItem = toolbar.getMenu().findItem(R.id.action_benefit);
        if (benefitItem != null && benefitItem.getActionView() != null) {
            if (!StringUtils.isEmpty(PrefsHelper.getBookshelfBenefitCenterUnsigninIcon())) {
                ImageView imageView = benefitItem.getActionView().findViewById(R.id.ic_benefit);
                // When the app can pull, the bundled icon is used and the URL is not loaded.
                // Otherwise Glide loads the URL, with the bundled icon as placeholder and error
                // image.
                if (WKRApplication.getInstance().isCanPullApp()) {
                    imageView.setImageResource(R.drawable.icon_benefit);
                } else {
                    Glide.with(this)
                            .load(PrefsHelper.getBookshelfBenefitCenterUnsigninIcon())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.icon_benefit)
                            .error(R.drawable.icon_benefit)
                            .into(imageView);
                }
            }
        }
    }

    /**
     * A null ad is reported as a failure and ignored.
     */
    private void startDownloadAd(boolean isSplash, WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            AdConductUtil.reportAdFailure(null, 1, false,
                    "广告数据为空，无法响应");
            return;
        }
        // Click mode 2 for a non-splash call parks the ad in a sticky event and opens the transfer
        // page by URL, setting hasPendingOpen. The receiving page reads the sticky event; it is
        // not handled here.
        if (PrefsHelper.getAdClickMode() == 2 && !isSplash) {
            hasPendingOpen = true;
            SplashAdStickyEvent event = new SplashAdStickyEvent();
            event.setTag("SplashAdTransActivity");
            event.setAdsBean(adsBean);
            EventBus.getDefault().postSticky(event);
            IntentUtil.openUrl(getActivity(), "wkwfreader://app/go/splashadtrans");
        } else {
            // The direct path reports the click and starts the download. When the source check
            // passes and material exists it goes through PageAdHelper's download tagged
            // welcome_activity, which handleGDTDownloadResp answers.
            adsBean.reportClick();
            if (adsBean.isGuangDianTongSource() && adsBean.getMaterial() != null) {
                PageAdHelper.getInstance().startGdtDownload(adsBean,
                        GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "welcome_activity");
            } else {
                adsBean.executeDownloadClick(getActivity(), -1);
            }
        }
    }

    /**
     * Runs after the current layout pass. The circle is hidden for logged-in users, for guide type
     * 0, and for guide type 1 on a sparse shelf.
     */
    private void refreshLoginCircle() {
        if (loginCircleView == null) {
            return;
        }
        loginCircleView.post(new Runnable() {
            @Override
            public void run() {
                // The circle also stays hidden while back-to-top is visible, since both use the
                // same area.
                if (DeviceUtils.isLoggedIn() || UserManager.getLoginGuideType() == 0
                        || (isShelfFull() && UserManager.getLoginGuideType() == 1)) {
                    loginCircleView.setVisibility(View.GONE);
                    return;
                }
                // Showing the circle first hides an exposed bubble ad through hideSlotAd. It then
                // reports the circle's show with the guide type.
                if (backTopLayout.getVisibility() == View.VISIBLE) {
                    loginCircleView.setVisibility(View.GONE);
                } else {
                    hideSlotAd();
                    loginCircleView.setVisibility(View.VISIBLE);
                    StatParams params = new StatParams();
                    params.put("type", UserManager.getLoginGuideType());
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(),
                            "wkr1045", "wkr104502", -1, query(),
                            System.currentTimeMillis(), -1, params);
                }

            }
        });
    }

    /**
     * Safe to call with no dialog yet or with the activity gone; it only dismisses an existing
     * dialog of a live activity.
     */
    private void dismissLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns early when the banner SDK switch is 0 or, unless forced, when the banner already has
     * real items. Otherwise it logs a configured index below 1.
     */
    private void refreshBannerAd(boolean isForceRefresh) {
        if (PrefsHelper.getBookBannerSdkSwitch() == 0) {
            LogUtil.debug("bookbanner sdk is disenbale");
            return;
        }
        //没有广告数据时，可刷新
        if (!isForceRefresh && adBannerAdapter != null &&
                adBannerAdapter.getRealCount() > 0) {
            return;
        }
        int adIndex = PrefsHelper.getBookBannerAdIndex();
        if (adIndex < 1) {
            LogUtil.debug("banner adIndex is error: " + adIndex);
        }
    }

    /**
     * Guide type 1 repaints the list so its login header can update. Type 2, or type 1 on a sparse
     * shelf, recomputes the login circle.
     */
    private void refreshListOnChange() {
        if (UserManager.getLoginGuideType() == 1) {
            bookshelfAdapter.notifyDataSetChanged();
        }
        if (UserManager.getLoginGuideType() == 2 ||
                (isShelfFull() && UserManager.getLoginGuideType() == 1)) {
            refreshLoginCircle();
        }
    }

    /**
     * Posted to the list so the load-more animation is finished after the current frame, and
     * skipped if the fragment was detached meanwhile.
     */
    private void resetRefreshState() {
        shelfRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    /**
     * Starts a shelf sync. It asks for an ad refresh only when the duration header container is
     * hidden.
     */
    private void syncBookshelf() {
        boolean needRefreshAd = bookshelfContainer.getVisibility() != View.VISIBLE;
        PickupPresenter.getInstance().syncShelf("BookShelfFragment", needRefreshAd);

        // Logged-in users also request earn-coin info; others get the header's fallback layout.
        if (DeviceUtils.isLoggedIn()) {
            BookRepository.getInstance().fetchReadEarnCoinsInfo(getBookId(),"BookshelfFragment");
        } else {
            updateReadDurationHeader(null);
        }
    }

    /**
     * Turns auto-buy off for the given book with no tag.
     */
    private void cancelAutoBuy(int bookId) {
        BookSubscribeManager.getInstance().setAutoBuy(bookId, null, false);
    }

    /**
     * Reports the book count, 0 when no adapter exists; errors are ignored.
     */
    private void trackBookNumStat() {
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("booknum", bookshelfAdapter == null ? 0 : bookshelfAdapter.getBookCount());
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(),
                    null, "wkr27010101", -1, null, System.currentTimeMillis(), extJson);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports a shelf show with book count and the trigger count as "n"; errors are ignored.
     */
    private void trackBookShelfShow(){
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("book_num", bookshelfAdapter == null ? 0 : bookshelfAdapter.getBookCount());
            extJson.put("bookshelf_type", "1");
            extJson.put("n", getShelfType());
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(),
                    null, "wkr27010131", -1, query(), System.currentTimeMillis(), extJson);
        }catch (Exception e){

        }
    }

    /**
     * Returns the static recommendTriggerCount; the name does not reflect a shelf mode.
     */
    private int getShelfType() {
        return recommendTriggerCount;
    }

    /**
     * Reports the sync status (handleBookshelfSync passes 1 for a usable result and 0 for a
     * failure) with the book count. It stores the status in lastPosition, which manualRefresh and
     * canRefresh read.
     */
    private void updateSignStatus(int status) {
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("status", status);
            extJson.put("booknum", bookshelfAdapter == null ? 0 : bookshelfAdapter.getBookCount());
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(),
                    null, "wkr2701099", -1, null, System.currentTimeMillis(), extJson);
        } catch (Exception ignored) {
        }
        lastPosition = status;
    }


    private static int sShowCount;
    private ImageView menuIcon;

    private CustomDialogViewGroup customViewGroup;

    private ShelfBannerAdapter bannerAdapter = null;

    private boolean isAdLoaded = false;
    private long lastSyncTime;
    private String pendingTag = null;

    /**
     * Local-data path of a sync. It takes the event's books, then checks whether there is anything
     * at all to show.
     */
    private void onBookshelfSync(BookshelfSyncEvent event) {
        this.bookShelfModels = event.getBooks();

        //展示最新书架数据
        boolean refresh = false;
        // Neither books nor banner data, and an adapter without nodes: loading shows when online
        // and the method stops, keeping the empty list until remote data arrives. With no adapter
        // yet it falls through.
        if ((this.bookShelfModels == null || this.bookShelfModels.size() == 0) && (event.getBannerData() == null || event.getBannerData().size() == 0)) {
            if (bookshelfAdapter != null && (bookshelfAdapter.getNodes() == null || bookshelfAdapter.getNodes().size() == 0)) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    updateLoadingState();
                }
                refresh = true;
            }
        }
        if (refresh) {
            return;
        }

        // Something can be shown, so the state page hides and the banner updates; the caller
        // rebuilds the list.
        stateView.hide();

        updateBannerAd(event.getBannerData());
    }

    /**
     * Shows the loading dialog with the tag as message (no message when empty) and never
     * cancelable on first creation.
     */
    private void refreshWithTag(String tag) {
        showTip(tag, false);
    }

    /**
     * Requests hot-reading data according to the classification switch (0 fetches hot-read data,
     * otherwise hot-read books). It then wires the bottom panel.
     */
    private void initDialogAndListeners() {

        // showMode is read once here and captured by the panel listener, so a later switch change
        // does not change which child fragment this view uses.
        int showMode = PrefsHelper.getHotReadingClassificationSwitch();
        if (showMode == 0) {
            HotReadingModelManager.getInstance().requestHotReadData();
        } else {
            HotReadingModelManager.getInstance().requestHotReadBookData();
        }

        // Opening an empty panel adds the matching child fragment, sets its close button to
        // dismiss the panel, and records the popup as shown for this user. Hiding removes the
        // fragment once the panel reports ready.
        customViewGroup.setOnShowOrHideListener(new CustomDialogViewGroup.OnShowOrHideListener() {
            @Override
            public void onHide(boolean ready) {
                if (listener != null) {
                    listener.onActionSecondary();
                }
                Fragment currentFragment = null;

                if (showMode == 0) {
                    currentFragment = getChildFragmentManager().findFragmentByTag(HotReadingBottomFragment.class.getSimpleName());
                } else {
                    currentFragment = getChildFragmentManager().findFragmentByTag(BookClassificationFragment.class.getSimpleName());
                }

                // The fragment is removed only when the panel signals ready, and
                // commitAllowingStateLoss avoids a crash when state is already saved.
                if (ready && null != currentFragment) {
                    getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onShow(boolean hasView) {
                if (!hasView) {
                    if (listener != null) {
                        listener.onActionPrimary();
                    }

                    if (showMode == 0) {
                        HotReadingBottomFragment hotFragment = HotReadingBottomFragment.newInstance(getPageId());
                        getChildFragmentManager().beginTransaction()
                                .replace(customViewGroup.getContainerID(), hotFragment, HotReadingBottomFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                        hotFragment.setCloseListener(new HotReadingBottomFragment.OnCloseClickListener() {
                            @Override
                            public void onCloseClick() {
                                customViewGroup.dismiss();
                            }
                        });
                    } else {
                        BookClassificationFragment fragment = BookClassificationFragment.newInstance(getPageId());
                        getChildFragmentManager().beginTransaction()
                                .replace(customViewGroup.getContainerID(), fragment, BookClassificationFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                        fragment.setCloseListener(new BookClassificationFragment.OnCloseListener() {
                            @Override
                            public void onCloseClick() {
                                customViewGroup.dismiss();
                            }
                        });
                    }
                    // The shown flag is stored per user id and also in HotReadingModelManager.
                    PrefsHelper.setShelfPopupShown(UserManager.getUserId(), true);

                    HotReadingModelManager.getInstance().setPopupShown(true);
                }
            }
        });

        // The toolbar duration text routes its clicks to onClick.
        readDurationText.setOnClickListener(this);

        // Pairs with the removal in onDestroyView.
        AudioPlayerManager.addListener(audioStateListener);
    }

    private BaseActivity.OnDispatchTouchListener activityListener;

    /**
     * Feeds activity-level touches into a swipe detector while this fragment is visible. Detector
     * and listener are created once and the listener is removed in onDestroyView.
     */
    private void initTouchListener() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new com.zennora.reader.view.SwipeGestureListener("BookshelfFragment"));
        }

        if (activityListener == null) {
            activityListener = new BaseActivity.OnDispatchTouchListener() {
                @Override
                public void onDispatchTouchEvent(MotionEvent event) {
                    if (!BookshelfFragment.this.isVisible()) {
                        return;
                    }

                    gestureDetector.onTouchEvent(event);
                }
            };
        }

        // Only BaseActivity hosts support the touch hook; others get none.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addDispatchTouchListener(activityListener);
        }
    }

    /**
     * Creates the adapter in the current mode (shelf type 2 for grid, 1 for list) with the
     * recommend flag from shouldShowRecommend.
     */
    private void initAdapter() {
        bookshelfAdapter = new BookShelfAdapter(getContext(), shouldShowRecommend());

        if (isGridMode) {
            bookshelfAdapter.setShelfType(2);
        } else {
            bookshelfAdapter.setShelfType(1);
        }
        // Load-more is reset and recomputed for the fresh adapter, which has no nodes yet.
        resetRefreshState();
        updateRefreshState();
        // The span lookup goes onto the shared 12-span layout manager. Then this fragment
        // registers for all four adapter callback kinds.
        bookshelfAdapter.applyGridSpanLookup(gridLayoutManager);
        bookshelfAdapter.setActionListener(this);
        bookshelfAdapter.setLongClickListener(this);
        bookshelfAdapter.setEmptyListener(this);
        bookshelfAdapter.setVideoListener(this);
    }

    private long lastResumeTime;

    /**
     * Redirect ads report a click and open. A non-manual call sets isRefreshing, so a book that
     * autoOpenFirstBook finds meanwhile waits for onResume.
     */
    private void dispatchAdAction(boolean isManual, WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean.isRedirectType()) {
            adsBean.reportClick();
            if (!isManual) {
                isRefreshing = true;
            }
            adsBean.executeRedirectClick(getActivity());
        } else if (adsBean.isDownloadType()) {
            WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = adsBean.getAd_app_info();
            // Download ads need app info with a non-zero permission style; without it a conduct
            // failure with code 13 is reported.
            if (adAppInfoBean == null || adAppInfoBean.getPermissionStyle() == 0) {
                //打开失败
                AdConductUtil.reportConductFail(adsBean, 13, false, "下载类型广告信息无效");
            } else {
                startDownloadAd(isManual, adsBean);
            }
        } else {
            //非下载或跳转类型，暂时不支持
            AdConductUtil.reportConductFail(adsBean, 2, false, "未知的下载或跳转类型");
        }
    }

    /**
     * A null ad is reported as code 1 and ignored.
     */
    private void handleDeepLinkAd(boolean isManual, WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            AdConductUtil.reportConductFail(null, 1, false, "广告数据为空，无法响应");
            return;
        }
        Activity activity = getActivity();


        // Start and click are reported before the link is checked, so they go out even when the ad
        // has no deep-link URL and nothing opens.
        AdConductUtil.reportConductStart(getPageId(), adsBean, adsBean.getAdPageType(), false);
        adsBean.reportClick();
        WFADRespBean.DataBean.AdsBean.MaterialBean material = adsBean.getMaterial();
        // Only ads with a deep-link URL go on; the rest stop after the reports above.
        if (material != null && !TextUtils.isEmpty(material.getDeeplink_url())) {
            // Install status is reported by package name when the ad names one, otherwise by
            // whether the link resolves.
            if (adsBean.getAd_app_info() != null && !TextUtils.isEmpty(adsBean.getAd_app_info().getPkg_name())) {
                boolean installed = ClickUtils.isAppInstalled(adsBean.getAd_app_info().getPkg_name());
                if (installed) {
                    adsBean.reportDeeplinkAppInstalledUrls();
                } else {
                    adsBean.reportDeepLinkAppUninstalledUrls();
                }
            } else {
                boolean deeplinkInstalled = ClickUtils.canOpenDeepLink(material.getDeeplink_url());
                if (deeplinkInstalled) {
                    adsBean.reportDeeplinkAppInstalledUrls();
                } else {
                    adsBean.reportDeepLinkAppNoInstallInfoUrls();
                }
            }

            String deepLinkUrl = material.getDeeplink_url();
            // Links with the prefix checked here open inside the app and count as success at once,
            // with no timer.
            if (deepLinkUrl.startsWith("wkwfreader")) {
                IntentUtil.openUrl(activity, deepLinkUrl);
                AdConductUtil.reportDeeplinkResult(getPageId(), adsBean, adsBean.getAdPageType(), 0, "");
                adsBean.reportDeepLinkPreClick();
                adsBean.reportDeepLinkSuccess();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deepLinkUrl));
                PackageManager manager = activity.getPackageManager();
                // External links start only when an activity resolves them; the timer then decides
                // success or failure.
                if (intent.resolveActivity(manager) != null) {
                    ToastUtil.show(getString(R.string.deep_link_start_tip));
                    startActivity(intent);
                    adsBean.reportDeepLinkPreClick();
                    // The timeout task may later fall back to dispatchAdAction with this same
                    // flag.
                    startDeepLinkTimer(isManual, adsBean);
                } else {
                    //无法跳转则默认处理为下载事件
                    dispatchAdAction(isManual, adsBean);
                    adsBean.reportDeepLinkUninstalledFail();
                    AdConductUtil.reportDeeplinkResult(getPageId(), adsBean, adsBean.getAdPageType(), 2, "");
                }
            }
        }
    }

    /**
     * Sends the show report for a recommended book row. Ids of 0 or less are skipped.
     */
    private void reportRecBookClick(ShelfNodeDataWraper item, int postion) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) item.getData();
        int bookId = dataBean.getId();
        if (bookId > 0) {
            StatParams params = StatParams.create();
            params.put("shake_anim", item.isAnimWithShelf() ? 1 : 0);
            params.put("upack", dataBean.getUpack_rec_id());
            params.put("cpack", dataBean.getCpack_uni_rec_id());
            // Position is the adapter's node index for the row, not the raw adapter position.
            params.put("position", bookshelfAdapter.toNodeIndex(postion));
            params.put("view_type", item.getItemViewType());
            //书籍评分
            params.put("is_show_book_grade", !StringUtils.isEmpty(dataBean.getScore_num()) && Double.valueOf(dataBean.getScore_num()) > 0);
            // Example: a score of "8.5" gives is_show_book_grade true and "0" gives false. A
            // non-numeric score throws, which itemExposureListener's catch absorbs, and the row is
            // not reported.
            params.put("book_grade", dataBean.getScore_num());
            params.put("is_show_book_tag", !StringUtils.isEmpty(dataBean.getTag_text()));
            params.put("book_tag", dataBean.getTag_text());
            params.put("is_ad_desc", dataBean.is_ad_desc());
            if (dataBean.hasBookTags()) {
                params.put("book_tag_ids", dataBean.getBookTagsIds());
            }
            // Local preload books report under wkr1014 and remote recommendations under wkr1015,
            // each to EventTracker and StatReporter.
            if (item.isLocalPreloadBook()) {
                // wkr1014 本地预置书
                EventTracker.getInstance().track("native",
                        getExtSourceId(), getPageId(), "wkr1014", "wx_user_event", -1,
                        query(), System.currentTimeMillis(), "wkr101401", params);
                StatReporter.getInstance().reportShow(getExtSourceId(),
                        getPageId(), "wkr1014", "wkr101401", -1,
                        query(), System.currentTimeMillis(), bookId, params);
            } else {
                // 书架-推荐
                EventTracker.getInstance().track("native",
                        getExtSourceId(), getPageId(), "wkr1015", "wx_user_event", -1,
                        query(), System.currentTimeMillis(), "wkr101501", params);
                StatReporter.getInstance().reportShow(getExtSourceId(),
                        getPageId(), "wkr1015", "wkr101501", -1,
                        query(), System.currentTimeMillis(), bookId, params);
            }
        }
    }

    /**
     * Reports one title show, then one book show per listed book, all with the node's position. It
     * returns when the used-book list is absent or empty.
     */
    private void reportUsedBookListShow(BookshelfRecommendRespBean.DataBean dataBean, int position) {
        BookshelfRecommendRespBean.RefreshBookListBean usedBookList = dataBean.getUsedBookdList();
        if (usedBookList == null || usedBookList.getBook_list() == null || usedBookList.getBook_list().size() <= 0) {
            return;
        }

        //标题模块
        StatParams titleParams = StatParams.create();
        // The title report carries the list title, right text and view type.
        titleParams.put("title", usedBookList.getTitle());
        titleParams.put("right_text", dataBean.getRight_text());
        titleParams.put("view_type", dataBean.getItemViewType());

        // wkr1015 书架-推荐
        StatReporter.getInstance().reportShow(getExtSourceId(),
                getPageId(), "wkr1015", "wkr101502", -1, query(),
                System.currentTimeMillis(), -1, titleParams);

        //书籍列表
        List<BookInfoBean> books = usedBookList.getBook_list();
        // Every book gets its own wkr101501 show with the node's rec ids, e.g. three books give
        // three reports.
        for (int i = 0; i < books.size(); i++) {
            StatParams params = StatParams.create();
            params.put("upack", dataBean.getUpack_rec_id());
            params.put("cpack", dataBean.getCpack_uni_rec_id());
            params.put("position", bookshelfAdapter.toNodeIndex(position));
            params.put("view_type", dataBean.getItemViewType());
            int bookId = books.get(i).getId();
            // wkr1015 书架-推荐
            StatReporter.getInstance().reportShow(getExtSourceId(),
                    getPageId(), "wkr1015", "wkr101501", -1, query(),
                    System.currentTimeMillis(), bookId, params);
        }
    }

    /**
     * Reports the title row's show with its title, style, right text and view type. It assumes the
     * data has a title style.
     */
    private void reportTitleStyleClick(ShelfNodeDataWraper item) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) item.getData();
        BookshelfRecommendRespBean.TitleStyleModel titleStyle = dataBean.getTitle_style();
        StatParams params = StatParams.create();
        params.put("title", titleStyle.getTitle());
        params.put("title_style", titleStyle.getStyle());
        params.put("right_text", dataBean.getRight_text());
        params.put("view_type", item.getItemViewType());

        // wkr1015 书架-推荐
        StatReporter.getInstance().reportShow(getExtSourceId(),
                getPageId(), "wkr1015", "wkr101502", -1, query(),
                System.currentTimeMillis(), -1, params);

    }

    /**
     * Reports a feed row's show (wkr101503) with the feed's book id, title, id and rec ids. It
     * assumes the data has a feed style.
     */
    private void reportFeedClick(ShelfNodeDataWraper item) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) item.getData();
        BookshelfRecommendRespBean.FeedStyleModel feedStyle = dataBean.getFeed_style();
        StatParams params = StatParams.create();
        params.put("title", feedStyle.getTitle());
        params.put("view_type", dataBean.getItemViewType());
        params.put("upack", dataBean.getUpack_rec_id());
        params.put("cpack", dataBean.getCpack_uni_rec_id());
        params.put("feedID", feedStyle.getId());


        // wkr1015 书架-推荐
        StatReporter.getInstance().reportShow(getExtSourceId(),
                getPageId(), "wkr1015", "wkr101503", -1, query(),
                System.currentTimeMillis(), feedStyle.getBook_id(), params);
    }

    /**
     * Stores the current time for reportNewUserRecStay, then reports the new-user recommendation
     * exposure. Failures are ignored.
     */
    private void reportNewUserRecShow(String scene) {
        try {
            // 记录曝光时间
            lastResumeTime = System.currentTimeMillis();
            // Style is always "1" here.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("newuser_rec_style", "1");
            //曝光
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr27010144", -1, null,
                    System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Reports how long recommendations were on screen. Callers pass the shelf book count as the
     * scene argument.
     */
    private void reportNewUserRecStay(int targetType, int scene) {
        try {
            // Example: shown at 10 000 ms and left at 25 000 ms gives 15 000. Type 2 (nodes
            // cleared because the shelf grew) sends 0 instead.
            long stayTime = System.currentTimeMillis() - lastResumeTime;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("newuser_rec_style", "1");
            jsonObject.put("type", targetType);
            jsonObject.put("dis_newuser_rec", scene);

            jsonObject.put("duration", targetType == 2 ? 0L : stayTime);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr27010145", -1, null,
                    System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Hides the epub panel only while it is marked shown and clears the mark.
     */
    private void clearEpubSubscribe() {
        if (isBannerShown) {
            // 已经曝光的就直接隐藏
            if (epubSubscribeView != null) {
                epubSubscribeView.hideView(null);
            }
            isBannerShown = false;
        }
    }

    /**
     * Reports the adapter's shelf type under the given event code; errors are ignored.
     */
    private void reportRecTypeStat(String eventCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", bookshelfAdapter.getShelfType());
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null,
                    eventCode, -1, null, System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Reports one shelf book's show with animation, red dot, local, audio and read-percent fields.
     */
    private void reportBookShelfShow(BookShelfModel item) {
        int bookId = item.book_id;
        // Ids of 0 or less are skipped, for example the -1 row that leads to the bookstore.
        if (bookId > 0) {
            StatParams params = StatParams.create();
            params.put("shake_anim", item.isNeedAnimWithShelf() ? 1 : 0);//是否弹动
            params.put("reddot", item.isShowDot);//是否红点
            params.put("is_local_book", item.is_local_book);
            // The read percent is computed from saved progress and chapter positions, then
            // formatted with one decimal.
            float readPercent = ReadProgressUtil.getReadPercent(item.getReaded_percent(), item.last_chapter_seq_id, item.last_chapter_inner_index, item.last_chapter_page_count, item.max_chapter_seq_id);
            params.put("read_percent", decimalFormat.format(readPercent));
            params.put("is_audio_book", item.audio_flag); // 是否音频书籍

            EventTracker.getInstance().track("native",
                    getExtSourceId(), getPageId(), "wkr105",
                    "wx_user_event", -1, query(),
                    System.currentTimeMillis(), null, params);
            StatReporter.getInstance().reportShow(getExtSourceId(),
                    getPageId(), "wkr105", null, -1, query(),
                    System.currentTimeMillis(), bookId, params);
        }
    }

    /**
     * First shelf load after auth. It loads pending actions, requests shelf books, shows
     * recommendations early for small local shelves, then syncs.
     */
    private void loadBookshelf() {

        // Marks the shelf load as started.
        isAdLoaded = true;

        // Pending actions are loaded under this fragment's request tag.
        PendingActionManager.getInstance().loadPendingActions(getRequestTag());

        PickupPresenter.getInstance().requestShelfBooks(1, true, true);

        // Three or fewer locally stored books (or none) with an empty adapter go to
        // refreshShelf(false) before the network answers, so a near-empty shelf shows
        // recommendations at once.
        List<BookShelfModel> shelfModels = BookShelfDao.getInstance().getAllBooks();

        if (shelfModels == null || shelfModels.size() <= 3) {

            if (bookshelfAdapter == null || !bookshelfAdapter.hasBooks()) {
                refreshShelf(false);
            }

        }
        //请求网络书架数据
        syncBookshelf();
    }

    /**
     * Sets up list infrastructure before any data arrives. onViewCreated calls it first.
     */
    private void initData() {
        // For push-master installs, a main-tab config with bookshelf_list_conf 1 forces grid mode
        // before it is read below.
        if (WKRApplication.getInstance().isPushMaster()) {
            String tagJson = PrefsHelper.getMainTabConfig();
            if (!StringUtils.isEmpty(tagJson)) {
                MainTabConfigModel model = new JsonConverter().fromJson(tagJson, MainTabConfigModel.class);
                if (model != null && model.getBookshelf_list_conf() == 1) {
                    ReaderConfig2.getInstance().setGridMode(true);
                }
            }
        }
        isGridMode = ReaderConfig2.getInstance().isGridMode();

        recyclerView = shelfRecyclerView;
        // One 12-span grid serves both modes; the adapter's span lookup decides each item's width.
        gridLayoutManager = new GridLayoutManager(context, 12);
        bannerAdapter = new ShelfBannerAdapter(context, DensityUtil.dp2px(16.0f),
                DensityUtil.dp2px(16.0f));
        // Spacing decoration with 21dp and 16dp values; getItemPosition returns -1 for every
        // position.
        itemDecoration = new GridSpacingDecoration(getContext(), DensityUtil.dp2px(21.0f), DensityUtil.dp2px(16.0f)) {
            @Override
            protected int getItemPosition(int position) {
                return -1;
            }
        };
        // The shelf banner adapter is created with 16dp values and initialised here.
        bannerAdapter.init();

        // Pull-to-refresh and load-more both call back into this fragment.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // Pending navigations are replayed once views exist.
        applyPendingShelfActions();

        // Registers for download progress; onDestroy removes the listener.
        BookSubscribeManager.getInstance().addProgressListener(this);

        // Read once. showBookSettingDialog checks it for null.
        downloadAdConfig = ReaderConfigUtil.getDownloadBookAfterVideoConfig();
    }

    private RelativeLayout headerLayout;

    /**
     * Inflates the toolbar menu and wires sign-in, search, more and read-history items. Their
     * visibility depends on the bookshelf-tab flag.
     */
    private void initToolbarMenu() {
        toolbar.inflateMenu(R.menu.book_shelf_manage);
        // Tab mode shows read history and hides sign-in and search; the opposite otherwise.
        boolean isShelfTab = ReaderConfigUtil.isBookshelfTabEnabled();
        MenuItem menuSignIn = toolbar.getMenu().findItem(R.id.action_signin);
        if (menuSignIn != null) {
            View view = menuSignIn.getActionView();
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10601", -1, query(), System.currentTimeMillis(), -1, null);
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        intent.putExtra("sign_in_ext_source_id", "wkr10601");
                        startActivity(intent);
                    }
                });
                // Visibility is set only when the item has an action view.
                menuSignIn.setVisible(!isShelfTab);
            }
        }

        MenuItem menuSearch = toolbar.getMenu().findItem(R.id.action_search);
        if (menuSearch != null) {
            View view = menuSearch.getActionView();
            if (view != null) {
                // Search shows are reported only when search is visible.
                if (!isShelfTab) {
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
                        IntentUtil.openSearch(getContext());
                    }
                });
                menuSearch.setVisible(!isShelfTab);
            }
        }

        MenuItem menuMore = toolbar.getMenu().findItem(R.id.action_more);
        if (menuMore != null) {
            View view = menuMore.getActionView();
            if (view != null) {
                final ImageView ivMore = view.findViewById(R.id.ic_more);
                // The click first reports which option names the popup will show, then opens the
                // popup anchored on the more icon.
                menuMore.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray array = new JSONArray();
                            // The reported names follow the same conditions as buildMenuItems:
                            // manage only with books, auto-buy only when enabled, and the mode not
                            // in use.
                            if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
                                array.put("批量管理");
                            }

                            array.put("最近阅读");

                            if (UserManager.isAutoBuyEnabled()) {
                                array.put("自动购买");
                            }
                            array.put(isGridMode ? getString(R.string.list_mode) : getString(R.string.grid_mode));


                            jsonObject.put("content", array);
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10604", -1, query(), System.currentTimeMillis(), -1, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Opened even when the report JSON fails.
                        showOptionsPopup(ivMore);
                    }
                });
            }
        }

        MenuItem readHistoryItem = toolbar.getMenu().findItem(R.id.action_read_history);
        if (readHistoryItem != null) {
            View readHistoryActionView = readHistoryItem.getActionView();
            if (readHistoryActionView != null) {
                // The read-history show is reported only in tab mode.
                if (isShelfTab) {
                    try {
                        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr106", "wkr10605", -1, query(),
                                System.currentTimeMillis(), -1, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                readHistoryActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IntentUtil.startReadHistory(context, getString(R.string.action_read_history));
                    }
                });
                // Read history is visible only in tab mode.
                readHistoryItem.setVisible(isShelfTab);
            }
        }

        // The benefit-phone item is set up last; it also refreshes the header.
        refreshBenefitMenu();
    }

    /**
     * Binds every view field from the inflated layout. onCreateView calls it first, and the rest
     * of the class assumes these fields are set. Some names differ from their ids, so go by the
     * id.
     */
    private void bindViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        refreshLayout = rootView.findViewById(R.id.srl_book_shelf);
        shelfRecyclerView = rootView.findViewById(R.id.recycler_view_book_list);
        backTopLayout = rootView.findViewById(R.id.fl_back_top);
        adContainer = rootView.findViewById(R.id.bottom_ad);
        adImageView = rootView.findViewById(R.id.bottom_ad_img);
        adCloseIcon = rootView.findViewById(R.id.bottom_ad_close);
        bottomAdRedDot = rootView.findViewById(R.id.bottom_ad_red_dot);
        adDescText = rootView.findViewById(R.id.bottom_ad_desc);
        touchHoleView = rootView.findViewById(R.id.view_shadow);
        bannerView = rootView.findViewById(R.id.bannerView);
        stateView = rootView.findViewById(R.id.stateView);
        ViewStub loginTipView = rootView.findViewById(R.id.vs_login_tips);
        customViewGroup = rootView.findViewById(R.id.custom_view_group);

        // These three belong to the sign-in area: emptyLayout is the rl_signin layout,
        // bottomAdImage its ic_signin icon and headerView the ic_signin_white_dot.
        emptyLayout = rootView.findViewById(R.id.rl_signin);
        bottomAdImage = rootView.findViewById(R.id.ic_signin);
        // headerView is the sign-in dot; updateSignInIcon and handleSignInChkday toggle it.
        headerView = rootView.findViewById(R.id.ic_signin_white_dot);

        // Toolbar title area: the title text, line, read-history text and arrow, and the duration
        // text.
        RelativeLayout titleContainer = toolbar.findViewById(R.id.ll_title);
        readDurationPromptText = toolbar.findViewById(R.id.tv_title);
        benefitEntryView = toolbar.findViewById(R.id.toolbar_view_line);
        benefitText = toolbar.findViewById(R.id.tv_read_history);
        benefitIcon = toolbar.findViewById(R.id.iv_read_history_arrow);
        readDurationText = toolbar.findViewById(R.id.tv_toolbar_read_duration);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        appBarLayout = coordinatorLayout.findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = coordinatorLayout.findViewById(R.id.collapsingToolbarLayout);
        headerLayout = coordinatorLayout.findViewById(R.id.rl_timer_content_group);
        bookshelfContainer = coordinatorLayout.findViewById(R.id.rl_content_header);
        readTimeText = bookshelfContainer.findViewById(R.id.tv_read_duration);
        bookCountText = bookshelfContainer.findViewById(R.id.tv_duration_tag);
        bannerTitleView = bookshelfContainer.findViewById(R.id.tv_duration_info);
        bannerSubtitleView = bookshelfContainer.findViewById(R.id.tv_duration_info_ex);
        emptyTextView = bookshelfContainer.findViewById(R.id.tv_signin_status_button);
        bannerImage = headerLayout.findViewById(R.id.iv_header_bg);
        bannerBottomView = coordinatorLayout.findViewById(R.id.banner_placeholder);

        // The login circle reports under this page's code and shows the configured tips.
        loginCircleView = rootView.findViewById(R.id.login_circle_view);
        loginCircleView.setPageCode(getPageId());
        loginCircleView.setLoginTips(ReaderConfigUtil.getLoginTips());

        // The status-bar holder and toolbar fade together toward the red main color as the header
        // scrolls.
        final FittableStatusBar statusHolder = rootView.findViewById(R.id.v_status_holder);
        final int primaryColor = ContextCompat.getColor(getContext(), R.color.red_main);
        // Fades the toolbar as the app bar collapses and switches icon themes at both ends.
        // lastRatio starts at 1, so the first callback at ratio 1 does not switch.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // 默认初始化偏移百分比为 1
            float lastRatio = 1.0f;

            /**
             * 应用亮色菜单
             */
            private void applyLightMenu() {
                if (toolbar == null) {
                    return;
                }
                applyMenuTheme(true);
            }

            /**
             * 应用暗色菜单
             */
            private void applyDarkMenu() {
                if (toolbar == null) {
                    return;
                }
                applyMenuTheme(false);
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offsets during banner expand or collapse animations are ignored.
                if (bannerView.isAnimating()) {
                    return;
                }
                // 获取 Banner 的实际高度，若 Banner 未显示,则高度为 0，
                int hintHeight = 0;
                // A hidden banner takes no space in the fade distance.
                if (bannerView.getVisibility() == View.VISIBLE) {
                    hintHeight = bannerView.getHeight();
                }

                // 需要渐变的高度 = 滑动总高度 - 头部 Banner 高度 - 状态栏高度 - MenuBar 高度
                int resultHeight = headerLayout.getMeasuredHeight() - hintHeight - statusHolder.getMeasuredHeight() - toolbar.getMeasuredHeight();

                // 高度错误返回，或没有需要滚动的距离
                if (resultHeight < 0 || Math.abs(offset) > resultHeight) {
                    return;
                }

                // 需要渐变的高度，当前处在的高度 / 总共需要渐变的高度 = 当前处在的位置百分比
                float ratio = 1.0f;
                // Example: header 600, banner 200, status 50, toolbar 100 gives 250 px to fade. An
                // offset of -125 gives ratio 0.5 and a half-faded toolbar; a zero fade distance
                // counts as fully faded.
                if (resultHeight != 0) {
                    ratio = (Math.abs(offset) * 1.f / Math.abs(resultHeight));
                }

                // 根据百分比值到渐变色之间取值
                int resultColor = ColorUtil.getGradientColor(primaryColor, ratio, true);
                statusHolder.setBackgroundColor(resultColor);
                toolbar.setBackgroundColor(resultColor);

                // At full collapse a waiting expand request is carried out and cleared. The
                // more-button sets that request when duration data is shown.
                if (ratio >= 1.0f) {
                    if (adBannerAdapter != null && shouldExpandBanner()) {
                        bannerView.expand();
                        // 滑动到顶部后
                        setExpandBannerOnCollapse(false);
                    }
                }

                // Themes switch only when the ratio crosses an end, not on every callback at that
                // end.
                if (ratio >= 1.0f && lastRatio != ratio) {
                    applyDarkMenu();
                } else if (ratio <= 0f && lastRatio != ratio) {
                    applyLightMenu();
                }

                // Remembered so the theme is applied once per crossing.
                lastRatio = ratio;
            }

        });

        // Title style and header state are applied once the views are bound.
        updateTitleStyle();
        updateReadDurationHeader(readDuration);
    }

    /**
     * Hides the batch panel only while it is marked open, then clears the mark.
     */
    private void hideBatchSubscribe() {
        if (!hasAutoOpened) {
            return;
        }
        if (batchSubscribeView != null) {
            batchSubscribeView.hideView(null);
        }

        hasAutoOpened = false;
    }

    /**
     * Tab mode shows the header's sign-in layout and loads the configured icon into it. Otherwise
     * that layout hides and the toolbar icon receives the image.
     */
    private void refreshSignInIcon() {
        if (ReaderConfigUtil.isBookshelfTabEnabled()) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(ReaderConfig2.getInstance().getSignInIconUrl())) {
                Glide.with(this)
                        .load(ReaderConfig2.getInstance().getSignInIconUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.ic_signin)
                        .error(R.drawable.ic_signin)
                        .into(bottomAdImage);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            ImageView ivSignin = toolbar.findViewById(R.id.ic_signin);
            if (ivSignin != null) {
                if (!StringUtils.isEmpty(ReaderConfig2.getInstance().getSignInIconUrl())) {
                    Glide.with(this)
                            .load(ReaderConfig2.getInstance().getSignInIconUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.ic_signin)
                            .error(R.drawable.ic_signin)
                            .into(ivSignin);
                }
            }
        }
    }

    /**
     * 判断是否已有阅读时长数据
     *
     * @return true 含有数据 false 无数据
     */
    private boolean hasReadDuration() {
        // readDuration is null until handleReadDurationRespEvent stores data, and again after a
        // user switch.
        return readDuration != null;
    }

    /**
     * Casts to MainActivity: transparent when the shelf shows, red main when hidden.
     */
    private void setStatusBarTransparent(boolean transparent) {
        if (transparent) {
            ((MainActivity) getActivity()).setStatusBarColor(R.color.transparent, false);
        } else {
            ((MainActivity) getActivity()).setStatusBarColor(R.color.red_main, false);
        }
    }

    /**
     * 书架顶部广告
     */
    private void updateBannerAd(List<BookshelfAdRespBean.DataBean> data) {
        // 当展开时不进行更新
        if (bannerView.isExpanded()) {
            // The list is left as it is while expanded; the next update after collapse brings new
            // data.
            Log.d("BookshelfFragment", "receiver banner data, but expand");
            return;
        }

        // Non-empty data shows banner and placeholder.
        if (data != null && data.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            bannerBottomView.setVisibility(View.VISIBLE);
            try {
                // The first banner display reports the time since onCreateView with showType 1,
                // once per instance.
                if (!bannerExposed) {
                    bannerExposed = true;
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("time", System.currentTimeMillis() - startTime);
                    dataJson.put("showType", 1);
                    WKRApplication.getInstance().reportAuthStepWithJson("wkr2701094", 58, dataJson);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Adapter and click handling are created once; later data only replaces items.
            if (adBannerAdapter == null) {
                adBannerAdapter = new AdShelfAdapter(getContext());
                adBannerAdapter.setClickListener(new AdShelfAdapter.AdClickListener() {
                    @Override
                    public void onItemClick(int pos, View view, BookshelfAdRespBean.DataBean dataBean) {
                        try {
                            // Clicks during animation, without a URL or on native-ad items are
                            // ignored.
                            if (bannerView.isAnimating() || dataBean == null || TextUtils.isEmpty(dataBean.getUrl())) {
                                return;
                            }
                            if (dataBean.getWxAdvNativeAd() != null) {
                                return;
                            }
                            String url = Uri.decode(dataBean.getUrl());
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            // Bookstore and discovery links switch tabs inside MainActivity
                            // instead of opening a page.
                            if (url.startsWith("wkwfreader://app/go/bookstore")) {
                                // 跳转书库tab
                                ((MainActivity) context).goBookStore(null);
                            } else if (url.startsWith("wkwfreader://app/go/discovery")) {
                                // 跳转精选tab
                                ((MainActivity) context).goDiscovery(null);
                            } else {
                                // A bookid query parameter marks a book banner click for
                                // ClickStatManager.
                                if (!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("bookid"))) {
                                    ClickStatManager.getInstance().recordClick(StatCode.SHELF_BANNER.code, -1);
                                }

                                // Rec ids are appended with "&". Example: "...?bookid=5" becomes
                                // "...?bookid=5&upack_rec_id=u&cpack_uni_rec_id=c", which assumes
                                // the URL already has a query.
                                final String requestUrl = url + "&upack_rec_id=" + dataBean.getUpack_rec_id() + "&cpack_uni_rec_id=" + dataBean.getCpack_uni_rec_id();
                                IntentUtil.openUrl(getActivity(), requestUrl);
                            }
                            // The bookshelf path is recorded for every handled click, including
                            // tab switches.
                            StatReporter.getInstance().recordBookshelfPath("wkr101");

                            JSONObject dataJson = new JSONObject();
                            dataJson.put("tag_url", dataBean.getTake_tag_info());
                            dataJson.put("upack", dataBean.getUpack_rec_id());
                            dataJson.put("cpack", dataBean.getCpack_uni_rec_id());
                            dataJson.put("banner_type", dataBean.getBanner_flag_type());
                            dataJson.put("is_expand", bannerView.isExpanded() ? 1 : 0);
                            EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr101", "wx_user_event", -1, query(), System.currentTimeMillis(), dataBean.getItemcode(), dataJson);
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr101", dataBean.getItemcode(), -1, query(), System.currentTimeMillis(), dataBean.getBookid(), dataJson);
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr101", "wkr10108", -1, query(), System.currentTimeMillis(), dataBean.getBookid(), dataJson);
                            // Items with a key and a non-empty estr post it as an exposure of type
                            // 1.
                            if (!TextUtils.isEmpty(dataBean.getKey())) {
                                String estr = dataBean.getEstr();
                                if (!TextUtils.isEmpty(estr)) {
                                    AccountManager.getInstance().postAdExpose(estr, 1, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMoreClick(int pos, View view, BookshelfAdRespBean.DataBean dataBean) {
                        // In expanded state, a view tagged "add" adds the book and remembers its
                        // position for handleBookshelfAdd; any other view acts as a normal click.
                        if (bannerView.isExpanded()) {
                            if ("add".equals(view.getTag().toString())) {
                                lastBookId = pos;
                                addBookToShelf(dataBean, "wkr10108");
                            } else {
                                onItemClick(pos, view, dataBean);
                            }
                        } else {
                            // In collapsed state it shows the guide hole and expands. With
                            // duration data it collapses the app bar instead and lets the offset
                            // listener expand at ratio 1.
                            touchHoleView.setVisibility(View.VISIBLE);
                            if (hasReadDuration()) {
                                setExpandBannerOnCollapse(true);
                                appBarLayout.setExpanded(false);
                            } else {
                                bannerView.expand();
                            }
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr101", "wkr10107", -1, query(), System.currentTimeMillis(), dataBean.getBookid(), null);
                        }
                    }
                });
            }

            // Items are set before the adapter is attached or refreshed.
            adBannerAdapter.setItems(data);

            // Exposure is attached on every update with data.
            bannerExposureListener.attachTo(bannerView.getRecyclerView());

            // The first time the adapter is set; afterwards refresh(1) reloads the already
            // attached one.
            ExpandBannerView.BannerAdapter currentAdapter = bannerView.getAdapter();
            if (currentAdapter != adBannerAdapter) {
                bannerView.setAdapter(adBannerAdapter);
            } else {
                bannerView.refresh(1);
            }
            // Also collapses the banner if expanded and applies visibility.
            updateBannerVisibility();
            return;
        }
        // Empty or null data hides the banner and clears any existing adapter's items.
        bannerView.setVisibility(View.GONE);
        bannerBottomView.setVisibility(View.GONE);
        if (adBannerAdapter != null) {
            adBannerAdapter.setItems(data);
        }
    }

    /**
     * 阅读时长弹窗
     *
     * @return 是否弹窗
     */
    private boolean showReadDurationDialog() {
        // Shows the exit dialog for in_app 1, 2 or 4 books while the show count is below the
        // maximum and the dialog is not disabled.
        if (DeviceUtils.isExitDialogEnabled()) {
            BookShelfModel bookShelfModel = selectedBook;
            if (bookShelfModel != null) {
                int inApp = bookShelfModel.in_app;
                // A null selected book or another in_app value falls through to false.
                if ((inApp == 2 || inApp == 4 || inApp == 1)
                        && ReaderConfig.getDialogShowTimes() < ReaderConfigUtil.getMaxDialogTimes()
                        && !ReaderConfig.isDialogDisabled()) {
                    // The dialog is built once with its report codes.
                    if (exitDialog == null) {
                        exitDialog = new BatchSubscribeDialog2(getActivity());
                        exitDialog.setReportData(getExtSourceId(), getPageId(), "wkr1026", "wkr102601", "wkr102602");
                        exitDialog.setOnConfirmListener(new BatchSubscribeDialog2.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming disables the dialog for good, so the rerun of
                                // onCurrentBookClick passes this check.
                                ReaderConfig.setDialogDisabled(true);
                                gotoMainTab();
                                onCurrentBookClick();
                            }
                        });
                    }
                    // Returning true stops onCurrentBookClick until the user confirms.
                    exitDialog.show();
                    return true;
                }
            }
        }
        return false;
    }

    private long lastClickTime;
    private boolean hasLoaded;
    private View contentView;
    private boolean needReload;
    private TextView titleView;
    private boolean initialized = false;


    /**
     * Must run on the UI thread; the face-value handler calls it through runOnUiThread.
     */
    @UiThread
    private void showBatchSubscribe(ChapterSubscribeFaceValueRespBean.DataBean data, boolean isFull, boolean isLocalShow, List<BookChapterModel> videoChapters) {
        // The callback routes panel requests to this fragment, but it is attached only when the
        // panel is first inflated.
        BatchSubscribeCallback callback = new BatchSubscribeCallback() {

            @Override
            public Activity getActivity() {
                return BookshelfFragment.this.getActivity();
            }

            @Override
            public String getStatPageId() {
                return BookshelfFragment.this.getPageId();
            }

            @Override
            public String getStatSourceId() {
                return BookshelfFragment.this.getExtSourceId();
            }

            @Override
            public void onChaptersBought(List<Integer> list) {

            }

            @Override
            public void setPayInProgress(boolean isRewardSuccess) {

            }

            @Override
            public void showLoading(String data) {
                BookshelfFragment.this.refreshWithTag(data);
            }

            // Opening the VIP page marks the hand-off so the panel's hidden callback leaves the
            // tab bar alone.
            @Override
            public void showVipPage() {
                isAudioPlaying = true;
                requestVipReadAuth("wkr101104");
            }

            @Override
            public void onChapterReady(int op) {

            }

            @Override
            public void dismissLoading() {
                BookshelfFragment.this.dismissLoadingDialog();
            }

            @Override
            public void startActivityForResult(Intent nightPlayIntent, int requestCodeNightPlayActivity) {
                BookshelfFragment.this.startActivityForResult(nightPlayIntent, requestCodeNightPlayActivity);
            }

            // The tab bar comes back only when no VIP hand-off is in progress.
            @Override
            public void onHidden() {
                hasAutoOpened = false;
                if (!isAudioPlaying) {
                    notifyMainTab();
                }
            }

            @Override
            public void onBatchSuccess() {
                BookshelfFragment.this.showBalanceDialog();
            }
        };

        // in_app defaults to 0 without a selected book.
        int in_app = 0;
        if (selectedBook != null) {
            in_app = selectedBook.in_app;
        }

        // The panel is inflated once from the activity's stub.
        if (batchSubscribeView == null) {
            ViewStub stub = getActivity().findViewById(R.id.viewStub_new_batch_subscribe_chapter);
            batchSubscribeView = (NewChapterBatchSubscribeView) stub.inflate();
            batchSubscribeView.setBatchSubscribeListener(callback);
        }

        // isFull is true when the chapter table was empty; chapters run from the current one.
        batchSubscribeView.bindData("BookShelf", "wkr10403", data.getBook_id(), chapterId, isFull, data, isLocalShow, false, in_app, null, videoChapters);
        hasAutoOpened = true;
    }


    /**
     * True when hidden, detached from an activity or the activity is finishing.
     */
    private boolean isInvalid() {
        return isHidden() || getActivity() == null || (getActivity() != null && getActivity().isFinishing());
    }

    /**
     * Needs a selected book; without one only the tab bar comes back. isFull and isAutoBuy come
     * from the undownloaded-count result, couponBeans from the voucher lookup or null.
     */
    private void showEpubSubscribe(boolean isFull, boolean isAutoBuy, List<CouponBean> couponBeans) {

        // Bringing the tab bar back undoes a hide made when the flow began.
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
                return BookshelfFragment.this.getExtSourceId();
            }

            @Override
            public void onDownloadComplete() {

            }

            @Override
            public void showLoading() {

            }

            // The VIP request uses the epub tag, so handleVipListRequest reopens the epub panel on
            // close.
            @Override
            public void openVipPage() {
                isAudioPlaying = true;
                requestVipReadAuth("wkr101104_EPUB");
            }

            @Override
            public void hideLoading() {
                BookshelfFragment.this.dismissLoadingDialog();
            }

            @Override
            public void startActivityForResult(Intent nightPlayIntent, int requestCodeNightPlayActivity) {
                BookshelfFragment.this.startActivityForResult(nightPlayIntent, requestCodeNightPlayActivity);
            }

            // Hiding clears isBannerShown and restores the tab bar unless VIP was requested.
            @Override
            public void onPanelHidden() {
                isBannerShown = false;
                if (!isAudioPlaying) {
                    notifyMainTab();
                }
            }

            @Override
            public void showLoadingTip(String data) {
                BookshelfFragment.this.refreshWithTag(data);
            }

            // A whole-book purchase with data shows a toast and tells ChapterLoader the book was
            // bought.
            @Override
            public void onWholeBookBought(BuyWholeBookRespBean.DataBean data, String statParams) {
                if (data != null) {
                    ToastUtil.show(getString(R.string.subscribe_success));
                    ChapterLoader.getInstance().onBookBought(data.getBook_id(), statParams);
                }
            }
        };

        // Inflated once from the activity's stub.
        if (epubSubscribeView == null) {
            ViewStub stub = getActivity().findViewById(R.id.viewStub_new_subscribe_epub);
            epubSubscribeView = (NewEpubSubscribeView) stub.inflate();
            epubSubscribeView.setEpubSubscribeHelper(callback);
        }

        // Price and chapter come from the selected book and the last loadBookChapter run.
        epubSubscribeView.showBookInfo(selectedBook.book_type, selectedBook.book_id, selectedBook.price, 0L, "BookShelf", "wkr10403", chapterId, selectedBook.in_app, isFull, isAutoBuy, couponBeans, null);
        isBannerShown = true;
    }

    /**
     * Counts non-local books and compares them with getShelfType(); true while count is at most
     * the threshold.
     */
    private boolean isShelfFull() {

        // A null list counts as sparse.
        if (bookShelfModels == null) {
            return true;
        }
        int count = 0;
        // Local books do not count. Example: threshold 3 with two online and five local books is
        // still sparse.
        for (BookShelfModel shelfModel : bookShelfModels) {
            if (shelfModel.is_local_book != 1) {
                count++;
            }
        }

        // While the adapter holds a removed book, one more is tolerated: threshold 3 gives true up
        // to 4.
        if (bookshelfAdapter != null && bookshelfAdapter.getRemovedBookModel() != null) {
            if (count > getShelfType() + 1) {
                return false;
            } else {
                return true;
            }
        }

        // Example: threshold 3 and 4 online books gives false, so recommendations are not loaded.
        if (count > getShelfType()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reports the insert block's show (wkr104601), per-book shows when the report mode is 1, and
     * the category show.
     */
    private void reportInsertRecommendShow(BookShelfInsertRecommendBookRespBean.DataBean data) {
        if (data == null) {
            return;
        }
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr1046", "wkr104601",
                data.getBook_id(), query(), System.currentTimeMillis(), -1, null);
        // Null items are skipped, and each book gets a wkr104602 show with its id.
        if (PrefsHelper.getInsertRecommendReportMode() == 1 && data.getItems() != null && !data.getItems().isEmpty()) {
            for (BookInfoBean item : data.getItems()) {
                if (item == null) {
                    continue;
                }
                StatParams ext = new StatParams();
                ext.put("bookid", item.getId());
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr1046", "wkr104602",
                        data.getBook_id(), query(), System.currentTimeMillis(), item.getId(), ext);
            }
        }
        StatParams ext = new StatParams();
        ext.put("cate1_id", data.getCate1_id());
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr1046", "wkr104603",
                data.getBook_id(), query(), System.currentTimeMillis(), -1, ext);
    }

    /**
     * Shows the shared loading dialog unless the fragment is invalid.
     */
    private void showTip(String message, boolean cancelable) {
        if (isInvalid()) {
            return;
        }
        // cancelable matters only on the first creation; later calls reuse that dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), cancelable);
        }
        // No message shows a plain loader; otherwise the message is shown.
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(message);
        }
    }

    private void resetMainCallback() {
        // Clears the main activity's edit callback when hosted by MainActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setEditCallback(null);
        }
    }

    /**
     * Shows the options popup, creating it once.
     */
    private void showOptionsPopup(View anchor) {
        if (optionsPopup == null) {
            optionsPopup = new OptionsPopup(getActivity());
        }
        // Items are rebuilt on each show, so the mode row matches the current mode.
        List<BatchNumItem> items = buildOptionItems();
        optionsPopup.setItems(items);
        optionsPopup.setOnItemClickListener(new OptionsPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow buildOptionItems' order: 0 manage, 1 display mode, 2 auto-buy,
                // 3 local import.
                switch (position) {
                    case 0:
                        openManage();
                        break;
                    case 1:
                        switchListMode();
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
     * Collapses the banner first. A shelf above the threshold only syncs.
     */
    private void refreshShelf(boolean isManual) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
        // With enough books the sync alone refreshes the list.
        if (!isShelfFull()) {
            PickupPresenter.getInstance().syncShelf("BookShelfFragment", false);
            return;
        }
        // Load-more is reset and page 1 requested; isManual is passed through.
        resetRefreshState();
        pageIndex = 1;
        PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, isManual, pageIndex, null);
    }

    /**
     * Starts in-app subscribe for the given id with position code wkr10403.
     */
    private void startSubscribe(int channel) {
        SubscribeApi.Builder builder = new SubscribeApi.Builder(channel);
        builder.setPosCode("wkr10403");
        SubscribeApi.Params params = builder.build();
        SubscribeApi.getInstance().start(getActivity(), params, null);
    }

    /**
     * Only collapses an expanded banner.
     */
    private void dismissBubble(boolean isReport) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
    }

    /**
     * Shows the tab bar only while visible and user-visible; it casts to MainActivity.
     */
    private void notifyMainTab() {
        if (isVisible() && getUserVisibleHint()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showTabBar();
        }
    }

    /**
     * Shows the pay-success dialog with the current balance, creating it once, unless the fragment
     * is invalid.
     */
    private void showBalanceDialog() {
        if (isInvalid()) {
            return;
        }

        if (balanceDialog == null) {
            balanceDialog = new PaySuccessDialog(getActivity());
        }
        // The balance is read at show time.
        int balance = User.getInstance().getBalance();
        balanceDialog.showPoints(balance);
    }

    /**
     * Reports exposure once per ad: the fragment must be shown, the flag unset and the container
     * visible.
     */
    private void reportBottomAdExposure() {

        // Setting the flag makes showBottomBubbleAd fetch a fresh ad on its next call and lets
        // hideSlotAd act.
        if (!isHidden() && !isBottomAdReported && adContainer.getVisibility() == View.VISIBLE) {
            isBottomAdReported = true;
            bubbleAd.reportInView();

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
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), "wkr92", "wkr9201", "wkr920101",
                                -1, null, System.currentTimeMillis(), -1, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repaints only visible rows, with the audio as payload.
     */
    private void refreshPlayingItems(AudioInfo item) {
        if (bookshelfAdapter == null) {
            return;
        }

        int firstIndex = 0;
        int lastIndex = 0;

        // GridLayoutManager extends LinearLayoutManager, so the visible range is found here.
        RecyclerView.LayoutManager layoutManager = shelfRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
            lastIndex = linearLayoutManager.findLastVisibleItemPosition();
        }

        // Negative positions (empty list) are clamped to 0.
        if (firstIndex < 0) {
            firstIndex = 0;
        }

        if (lastIndex < 0) {
            lastIndex = 0;
        }
        // Example: rows 3 to 8 visible notifies 6 items from 3; an empty list notifies 1 item at
        // 0.
        bookshelfAdapter.notifyItemRangeChanged(firstIndex, lastIndex - firstIndex + 1, item);
    }


    /**
     * Loads a reward video for scene 15 unless the activity is gone, finishing or destroyed.
     */
    final void showRewardVideo(int isCloseBubbleDialog, int rewardType, int biAdUnit, int bookId) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        // The ad manager is reset before each load.
        AdManager.getInstance().reset();

        VideoPageConfig videoPageConfig = new VideoPageConfig();
        videoPageConfig.setIs_close(isCloseBubbleDialog);
        videoPageConfig.setRewardActionType(rewardType);
        // Scene 15 tags the shelf's reward video.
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
                        AdManager.getInstance().reportRewardVideoClose(-1, -1, data,
                                AdManager.getInstance().getRewardAdLoaderType(), videoPageConfig.getRewardActionType(), biAdUnit, 0,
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
                        // On reward, book detail is prefetched and the unlock reported.
                        super.onRewarded(response, amount);

                        BookRepository.getInstance().prefetchBookDetail(bookId);

                        AdManager.getInstance().reportEncourageVideoEndWithUnlock(-1, -1, response,
                                AdManager.getInstance().getRewardAdLoaderType(),
                                0, amount, videoPageConfig.getRewardActionType(), biAdUnit, "", 0, null, videoPageConfig);
                        // Auto-buy is set on selectedBook, and the book id joins the auto-download
                        // list.
                        setBookAutoBuy(true);
                        PrefsHelper.saveAutoDownloadBook(bookId);
                        ToastUtil.show(getString(R.string.has_join_download_list));
                    }
                });
    }

    /**
     * Adds a recommended book to the shelf with its rec ids and records it in RecommendManager.
     * Null data is ignored.
     */
    @Override
    public void onAddShelfClicked(int bookType, BookshelfRecommendRespBean.DataBean oldData) {
        if (oldData == null) {
            return;
        }
        try {
            //记录推荐位点击
            StatReporter.getInstance().setFromItemCode("wkr1037");
            JSONObject eD = new JSONObject();
            eD.put("view_type", oldData.getItemViewType());
            StatReporter.getInstance().reportNativeClick(getExtSourceId(),
                    getPageId(), "wkr1037", "wkr103701", oldData.getId(), query(), System.currentTimeMillis(), -1, null);
        } catch (Exception e) {

        }
        // The add is done even if the report failed.
        PickupPresenter.getInstance().addToBookshelf(oldData.getId(), true, null, getExtSourceId(), getPageId(), "recommend_book_add_shelf_btn", oldData.getUpack_rec_id(), oldData.getCpack_uni_rec_id(), true);
        // The recommend record keeps the book id with both rec ids.
        RecommendManager.getInstance().add(new RecommendModel(oldData.getId(), oldData.getCpack_uni_rec_id(), oldData.getUpack_rec_id()));

    }

    /**
     * Reports the auto-buy click and opens the auto-buy screen.
     */
    public void openAutoBuy() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr103",
                "wkr10302",
                -1, query(), System.currentTimeMillis(), -1, null);
        Intent intent = new Intent(getActivity(), AutoBuyActivity.class);
        startActivity(intent);
    }

    /**
     * Clears MainActivity's edit callback when context is set; it casts without checking.
     */
    public void resetMainPanel() {
        if (context != null) {
            ((MainActivity) context).setEditCallback(null);
        }
    }

    /**
     * The shelf, the main screen's panel, gives way to the bookstore tab, where books are added.
     */
    private void dismissMainPanel() {
        // Only MainActivity hosts switch tabs.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goBookStore(null);
        }
    }

    /**
     * Consumes back presses in order: video fullscreen, expanded banner, open batch panel, open
     * epub panel, VIP view. False lets the activity handle it.
     */
    public boolean handleBack() {
        // Video fullscreen takes priority over everything else.
        if (Jzvd.backPress()) {
            return true;
        }

        // An expanded banner collapses on back.
        if (bannerView.isExpanded()) {
            bannerView.collapse();
            return true;
        }

        // The batch panel ignores back while purchasing but still consumes it.
        if (hasAutoOpened) {
            if (batchSubscribeView != null && batchSubscribeView.isPurchasing()) { //批量订阅控件正在订阅中
                return true;
            }
            hideBatchSubscribe();
            return true;
        }

        // The epub panel ignores back while loading but still consumes it.
        if (isBannerShown) {
            if (epubSubscribeView != null && epubSubscribeView.isLoading()) {
                return true;
            }
            clearEpubSubscribe();
            return true;
        }

        // The VIP view hides with animation.
        if (vipSubscribeView != null && isLoginTipsShown) {
            vipSubscribeView.hideWithAnimation();
            isLoginTipsShown = false;
            return true;
        }
        return false;
    }

    /**
     * Reports and opens the manage screen with -1.
     */
    public void openManage() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr103",
                "wkr10303",
                -1, query(), System.currentTimeMillis(), -1, null);
        // -1 goes out as the book_id extra.
        openBookManage(-1, "manage");
    }

    /**
     * Handles close and image taps of the bottom bubble.
     */
    public void handleBottomAdClick(View view) {

        switch (view.getId()) {
            //关闭按钮
            case R.id.bottom_ad_close:
                // Closing hides the container at once.
                adContainer.setVisibility(View.GONE);

                // A positive timer tag stores the close time, so a closable ad waits out its
                // timer. Otherwise pending refresh blocks closable ads from then on.
                if (view.getTag() != null && (view.getTag() instanceof Integer) && (Integer) view.getTag() > 0) {
                    PrefsHelper.setBubbleAdCloseTime(System.currentTimeMillis());
                } else {
                    setPendingRefresh(true);
                }

                try {
                    JSONObject data = new JSONObject();
                    data.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                    data.put("slotid", bubbleAd == null ? 0 : bubbleAd.getSlot_id());

                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), "wkr92", "wkr9201", "wkr920102",
                            -1, null, System.currentTimeMillis(), -1, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            //图片
            case R.id.bottom_ad_img:
                // Image taps need a held ad.
                if (bubbleAd == null) {
                    return;
                }

                // Touch points are injected only when the image tracks touches.
                if (view instanceof TouchTrackingView) {
                    TouchTrackingView realView = (TouchTrackingView) view;

                    Point clickUpPoint = realView.getPointUp();
                    Point clickDownPoint = realView.getPointDown();

                    AdInfoBean adInfoBean = new AdInfoBean(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    adInfoBean.setClickUpX(clickUpPoint.x);
                    adInfoBean.setClickUpY(clickUpPoint.y);
                    adInfoBean.setClickX(clickDownPoint.x);
                    adInfoBean.setClickY(clickDownPoint.y);

                    bubbleAd.injectAdInfoBean(adInfoBean);
                }

                // Deep-link ads go through handleDeepLinkAd and others through dispatchAdAction,
                // both non-manual.
                if (DeepLinkChecker.isDeepLinkAd(bubbleAd)) {
                    handleDeepLinkAd(false, bubbleAd);
                } else {
                    dispatchAdAction(false, bubbleAd);
                }

                // The click is reported again with full ad details.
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
                            .reportNativeClick(getExtSourceId(), "wkr92", "wkr9201", "wkr920101",
                                    -1, null, System.currentTimeMillis(), -1, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    private static int sharedIndex;
    AlertDialog alertDialog;
    private boolean isNoMoreData = false;
    private boolean hasLoadedShelf;
    private int selectedIndex = -1;

    /**
     * Adds a recommended book on long click when the config value is 1. Errors are swallowed.
     */
    @Override
    public void onRecommendLongClick(int position, View view, BookshelfRecommendRespBean.DataBean bookModel) {
        try {
            // Other config values ignore the long press.
            if (1 == PrefsHelper.getLongClickAddShelfConf()) {
                StatReporter.getInstance().recordBookshelfPath("wkr1015");
                JSONObject extSource = new JSONObject();
                extSource.put("upack", bookModel.getUpack_rec_id());
                extSource.put("cpack", bookModel.getCpack_uni_rec_id());
                if (bookModel.isLocalPreloadBook()) {
                    EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr1014", "wx_user_event", bookModel.getId(),
                            query(), System.currentTimeMillis(), "wkr10201", extSource);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), "wkr1014", "wkr10201", bookModel.getId(), query()
                            , System.currentTimeMillis(), extSource);
                } else {
                    EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr1015", "wx_user_event", bookModel.getId(),
                            query(), System.currentTimeMillis(), "wkr10201", extSource);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), "wkr1015", "wkr10201", bookModel.getId(), query()
                            , System.currentTimeMillis(), extSource);
                }
                PickupPresenter.getInstance().addToBookshelf(bookModel.getId(), true, null, getExtSourceId()
                        , getPageId(), "recommend_book_long_click", bookModel.getUpack_rec_id()
                        , bookModel.getCpack_uni_rec_id(), true);
                ToastUtil.show(R.string.add_book_shelf_success);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Handles a tap on an ad row of the shelf: builds click geometry, reports the click and
     * dispatches it. Any exception, including a null ad, is caught.
     */
    @Override
    public void onBookTouched(int index, BookShelfModel model, View scrView, Point downPoint, Point upPoint) {
        try {
            // Geometry uses the view's bounds.
            WFADRespBean.DataBean.AdsBean adsBean = model.getAdsBean();
            AdInfoBean adInfoBean = new AdInfoBean(scrView.getLeft(), scrView.getTop()
                    , scrView.getRight(), scrView.getBottom());
            // The down point is preferred; the up point is used only when no down point exists.
            if (downPoint != null) {
                adInfoBean.setClickX(downPoint.x);
                adInfoBean.setClickY(downPoint.y);
            } else if (upPoint != null) {
                adInfoBean.setClickUpX(upPoint.x);
                adInfoBean.setClickUpY(upPoint.y);
            }
            // Geometry is attached before reporting.
            adsBean.injectAdInfoBean(adInfoBean);
            adsBean.reportClick();
            AdConductUtil.reportAdClick(getPageId(), adsBean, false, "wkr102104", index);
            // 无广告模型时按链接类型处理点击
            if (adsBean.getAdModel() == null) {
                // Only ads without an ad model are dispatched here.
                if (DeepLinkChecker.isDeepLinkAd(adsBean)) {
                    handleDeepLinkAd(true, adsBean);
                } else {
                    dispatchAdAction(true, adsBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the per-book settings dialog and makes the book the selected one.
     */
    public void showBookSettingDialog(BookShelfModel bookModel) {
        selectedBook=bookModel;
        int bookId = bookModel.book_id;
        String book_name = bookModel.book_name;
        // The dialog is created once. Its window content is set after the first show and reused on
        // later shows, so every view below is rebound per book.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context, R.style.bookshelf_dialog_setting).create();
            alertDialog.getWindow().setDimAmount(0.19F);
            // show must precede setContentView on the first creation.
            alertDialog.show();
            alertDialog.getWindow().setContentView(R.layout.dialog_bookshelf_setting);
        } else {
            alertDialog.show();
        }

        // 上报
        StatParams params = new StatParams();
        // The dialog show is reported with the audio flag.
        params.put("is_audio_book", bookModel.audio_flag);
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr104", "wkr10407", bookId, query(), System.currentTimeMillis(), -1, params);
        // 封面不为空时加载封面
        if (!StringUtils.isEmpty(bookModel.cover)) {
            // The cover loads only when it is set; otherwise the previous book's cover stays.
            ImageView img_view_book_bg = alertDialog.getWindow().findViewById(R.id.img_view_book_bg);
            GlideUtils.loadImgFromUrl(context, bookModel.cover, img_view_book_bg, R.drawable.ic_default_cover);
        }

        // Corner mark types: 7 for a special mark (when both device flags allow), 2, 3 and 6 for
        // primary, secondary and tertiary marks; otherwise hidden.
        CornerMarkView cornerMarkView = alertDialog.getWindow().findViewById(R.id.corner_mark_view);
        // The special mark needs both its enable and support flags.
        if (BookMarkUtils.isSpecialMark(bookModel.mark) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMarkUtils.isPrimaryMark(bookModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(2);
        } else if (BookMarkUtils.isSecondaryMark(bookModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(3);
        } else if (BookMarkUtils.isTertiaryMark(bookModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(6);
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }
        // Without an author the author icon hides.
        if (StringUtils.isEmpty(bookModel.author_name)) {
            alertDialog.getWindow().findViewById(R.id.img_auth_icon).setVisibility(View.GONE);
        } else {
            alertDialog.getWindow().findViewById(R.id.img_auth_icon).setVisibility(View.VISIBLE);
            ((TextView) alertDialog.getWindow().findViewById(R.id.txt_auth)).setText(bookModel.author_name + getString(R.string.author_suffix));
        }
        ((TextView) alertDialog.getWindow().findViewById(R.id.txt_book_name)).setText(bookModel.book_name);
        // The description view id comes from another R class.
        TextView descTv = alertDialog.getWindow().findViewById(com.wbl.ad.yzz.R.id.desc);
        // Description order: the update text if set, else the last chapter name, else the
        // no-update text. An empty book name clears it.
        String descText = bookModel.last_update_chapter_text;
        // An empty book name leaves an empty description.
        if (StringUtils.isEmpty(bookModel.book_name)) {
            descText = "";
        } else if (StringUtils.isEmpty(descText)) {
            String localNewChapterText = bookModel.last_update_chapter_name;
            if (StringUtils.isEmpty(localNewChapterText)) {
                descText = getString(R.string.no_update);
            } else {
                descText = getString(R.string.book_updated) + StringUtils.formatChapterName(localNewChapterText);
            }
        }
        descTv.setText(descText);


        // The dialog sits at the bottom at full width.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);


        // Detail uses the audio book id for audio books when it is positive, else the book id.
        alertDialog.getWindow().findViewById(R.id.ll_bookdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Starts at 0 for non-audio books.
                int audioBookId = 0;
                if (bookModel.audio_flag == 1) {
                    audioBookId = bookModel.audio_book_id;
                }
                if (audioBookId <= 0) {
                    audioBookId = bookId;
                }
                IntentUtil.openBookDetail(context, audioBookId, bookModel.book_name, true);
            }
        });

        // The chapter list opens BookChapterActivity with the book id and reports the click.
        alertDialog.getWindow().findViewById(R.id.ll_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(context, BookChapterActivity.class);
                intent.putExtra("book_id", bookId);
                startActivity(intent);
                EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr104",
                        "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10402", null);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1, null);
            }
        });
        // The chapter entry's show is reported on every open.
        EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr104",
                "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10402", null);
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1, null);


        // Delete asks for confirmation with the parent dialog, so confirming closes both.
        alertDialog.getWindow().findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog(bookId, book_name, alertDialog);
                EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr104",
                        "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10404", null);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1, null);
            }
        });
        // The delete entry's show is reported on every open.
        EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr104",
                "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10404", null);
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1, null);

        // The download row.
        LinearLayout cacheRl = alertDialog.getWindow().findViewById(R.id.ll_cache);
        // The holder keeps the first row; since the dialog is reused, it stays the same view.
        if (cacheHolder == null) {
            cacheHolder = new CacheViewHolder(cacheRl);
        }
        // The row shows when downloads are enabled and the book does not disable them.
        boolean isEnableDL = UserManager.isDownloadEnabled();
        // Its show is reported when it appears.
        if (isEnableDL && bookModel.disable_dl != 1) {
            EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10403", null);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr104", "wkr10403", bookId, query(), System.currentTimeMillis(), -1, null);

            cacheRl.setVisibility(View.VISIBLE);
            cacheRl.setEnabled(true);
            cacheRl.setClickable(true);
            // Without VIP subscribe and without a download ad config the label is plain
            // download-only.
            if (!shouldShowVipSubscribe() && null == downloadAdConfig) {
                cacheHolder.cacheText.setText(R.string.download_only);
            } else {
                // A running download (progress above 0) shows its progress and the row stops
                // taking clicks.
                final int downloadSpeed = BookSubscribeManager.getInstance().getDownloadProgress(bookId);
                if (downloadSpeed > 0) {//已有下载任务
                    cacheRl.setClickable(false);
                    cacheHolder.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), downloadSpeed));
                } else {
                    // 未下载
                    if (bookModel.has_local == 0) {
                        cacheRl.setClickable(true);
                        cacheHolder.cacheText.setText(R.string.download_only);
                    }
                    cancelAutoBuy(bookId);
                }
            }
            // The row's click goes to ReadAdDownloadClickListener with the book id.
            ReadAdDownloadClickListener readAdDownloadClickListener = new ReadAdDownloadClickListener(this, bookId);
            cacheRl.setOnClickListener(readAdDownloadClickListener);
        } else {
            cacheRl.setVisibility(View.GONE);
        }


        // 根据被选项，设定后续数据逻辑
        CompoundButton subscribeCb = (CompoundButton) alertDialog
                .getWindow().findViewById(R.id.img_subscribe);
        // The auto-buy row.
        View rlSubscribe = alertDialog.getWindow().findViewById(R.id.ll_subscribe);
        // Hidden for disabled downloads, audio books and whole-book types 1 and 2.
        if (!UserManager.isDownloadEnabled() || bookModel.audio_flag == 1
                || bookModel.buy_type == 1 || bookModel.buy_type == 2) {
            rlSubscribe.setVisibility(View.GONE);
        } else {
            EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10401", null);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1, null);

            rlSubscribe.setVisibility(View.VISIBLE);

            // Auto-buy state comes from the stored read status.
            BookReadStatusModel readStatus = BookRepository.getInstance().getReadStatus(bookId);
            // 对话框复用时先解除上一本书的监听，再按本书状态设置开关
            subscribeCb.setOnCheckedChangeListener(null);
            // Checked when auto_buy is positive; the old listener is detached first so this does
            // not fire the previous book's handler.
            subscribeCb.setChecked(readStatus != null && readStatus.auto_buy > 0);
            subscribeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        JSONObject extSource = new JSONObject();
                        extSource.put("autobuy", (checked ? 1 : 0));
                        EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10401", extSource);
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1, extSource);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Logged-out users offline get the switch reverted.
                    if (UserManager.getLoginState() == 0 && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {// 网络不可用时还原开关状态
                        // The listener is detached during the revert so setChecked does not run
                        // this method again.
                        compoundButton.setOnCheckedChangeListener(null);
                        compoundButton.setChecked(!checked);
                        compoundButton.setOnCheckedChangeListener(this);
                        ToastUtil.show(R.string.network_exception_tips);
                        return;
                    } else {
                        if (checked) {
                            BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                        } else {
                            BookRepository.getInstance().setAutoBuyDefault(bookId, 0);
                        }
                    }
                    // Both sets record the book after a successful toggle.
                    ReaderConfig2.getInstance().addHandledAutoBuyByUser(bookId);
                    ReaderConfig2.getInstance().addHandledAutoBuy(bookId);
                }
            });
        }
    }

    /**
     * Clears translations set by translateHeaders; the offset is not used.
     */
    public void resetHeaderOffset(int offset) {
        adContainer.setTranslationY(0);
        backTopLayout.setTranslationY(0);
    }

    /**
     * Sets the benefit-phone menu item: hidden in tab mode, otherwise visible when a URL is
     * configured.
     */
    public void refreshBenefitMenu() {
        boolean inTab = ReaderConfigUtil.isBookshelfTabEnabled();
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_benefit_phone);
        if (menuItem != null && menuItem.getActionView() != null) {
            // In tab mode no click handler is attached.
            if (inTab) {
                menuItem.setVisible(false);
            } else {
                if (ReaderConfigUtil.hasBenefitPhoneUrl()) {
                    menuItem.setVisible(true);
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
                } else {
                    menuItem.setVisible(false);
                }
                menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
                        BenefitPhoneConfigBean conf = ReaderConfigUtil.getBenefitPhoneConfig();
                        if (conf != null) {
                            try {
                                IntentUtil.openUrl(getActivity(), conf.url);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        // The header is recomputed each time.
        updateReadDurationHeader(readDuration);
    }

    /**
     * Moves the ad and back-to-top button by half the inverted offset, the ad 20 px further up.
     */
    public void translateHeaders(int yOffset) {
        int offsetVal = -yOffset;
        // Example: yOffset 100 gives -70 for the ad and -50 for the button; 101 gives -70 and -50
        // because integer division truncates.
        adContainer.setTranslationY(offsetVal / 2-20);
        backTopLayout.setTranslationY(offsetVal / 2);
    }

    /**
     * Loads the next recommendation page, starting after the last node.
     */
    @Override
    public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        if (bookshelfAdapter == null) {
            return;
        }
        // The page counter rises before the request; a failure lowers it again.
        pageIndex++;
        ShelfNodeDataWraper lastNode = bookshelfAdapter.getLastNode();
        PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", false, false, pageIndex, lastNode);
        // Saved shelf state is cleared for this user.
        PrefsHelper.saveShelfState(UserManager.getUserId(), false);
        // 开启热读模型
        int preLoadAds = PrefsHelper.getHotReadScreenCount();
        // The hot-reading panel opens only when it is enabled, not already showing, and the screen
        // count is positive.
        if (preLoadAds > 0 && HotReadingModelManager.getInstance().isEnabled() && !customViewGroup.isShowing()) {
            // Vertical scroll in pixels.
            int scrollDis = recyclerView.computeVerticalScrollOffset();
            // Example: 3 screens of 2000 px needs 6000 px scrolled. The panel then shows when data
            // is ready; otherwise the data is requested for next time.
            if (scrollDis >= preLoadAds * DensityUtil.getScreenHeight(getContext())) {
                if (PrefsHelper.getHotReadingType() == 0) {
                    if(HotReadingModelManager.getInstance().hasHotReadData()){
                        customViewGroup.show();
                    }else{
                        HotReadingModelManager.getInstance().requestHotReadData();
                    }
                } else {
                    if(HotReadingModelManager.getInstance().hasHotReadBookData()){
                        customViewGroup.show();
                    }else{
                        HotReadingModelManager.getInstance().requestHotReadBookData();
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh entry.
     */
    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Logged-out offline refreshes fail at once with a toast.
        boolean isLogin = UserManager.getLoginState() != 0;
        if (!isLogin) {
            if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {//网络异常
                this.refreshLayout.finishRefresh(false);
                ToastUtil.show(getString(R.string.network_exception_tips), true);
                return;
            }
        }
        // Resets flags before reloading.
        this.initialized = false;
        this.isNoMoreData = false;
        // AppEventManager hears about the refresh.
        AppEventManager.getInstance().notifyRefresh();
        PickupPresenter.getInstance().requestShelfBooks(0, false,  false);
        // Recommendations reload only for a sparse shelf; logged-out users also need a network.
        if (UserManager.getLoginState() == 0) {
            if (isShelfFull() && NetworkUtils.isNetworkAvailable(context)) {
                pageIndex = 1;
                PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        } else {
            if (isShelfFull()) {
                pageIndex = 1;
                PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        }
        syncBookshelf();
    }

    /**
     * Reports and opens bookshelf settings.
     */
    public void openBookshelfSettings() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr103", "wkr10301", -1, query(), System.currentTimeMillis(), -1, null);
        IntentUtil.startBookshelfSetting(context);
    }

    private RelativeLayout toolbarLayout;
    private ImageView toolbarImage;
    private View topView;
    private boolean isAuthDone;
    /**
     * Set when a batch download starts from the manage screen; handleBookDownload then shows one
     * completion toast.
     */
    private boolean bookIdsChanged = false;
    // when set, failed syncs show no empty state and no toast
    private boolean isSilentSync = false;
    // retry once when the server reports synced books but returns an empty shelf
    private boolean shouldRetryEmptySync = false;
    /**
     * Used elsewhere only as a default.
     */
    private int pendingPosition = -1;

    /**
     * Opens the settings dialog for a non-null model, ignoring fast repeats.
     */
    @Override
    public void onMoreClicked(int adapterPosition, View view, BookShelfModel model) {
        if (model != null) {
            if (!ClickUtils.isFastClick()) {
                showBookSettingDialog(model);
            }
        }
    }

    /**
     * Confirm dialog for deleting a book. It is not cancelable by tapping outside, but back
     * dismisses it.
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
                PickupPresenter.getInstance().delete(bookIds);
                // Confirming deletes the book and closes the parent settings dialog.
                parentDialog.dismiss();
            }
        });
        builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Back closes only this dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    return true;
                }
                return false;
            }
        });
        Dialog dialog = builder.create();
        // Outside taps do not dismiss.
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width 150 px.
        params.width = 150;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Toggles list and grid, keeping the first visible position.
     */
    public void switchListMode() {
        if (bookshelfAdapter == null) {
            return;
        }
        // Load-more is reset before the switch.
        resetRefreshState();

        // 埋点
        try {
            // Reports the mode being left: 1 from grid, 2 from list.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", isGridMode? 1 : 2);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr103",
                    "wkr10304", -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The book count before the switch, to detect a change.
        int bookCount = bookshelfAdapter.getBookCount();
        // Grid to list clears placeholders before rebinding.
        if (isGridMode) {
            int pos = gridLayoutManager.findFirstVisibleItemPosition();
            isGridMode = false;
            bookshelfAdapter.setShelfType(1);
            updateRefreshState();
            // Placeholders exist only in grid mode.
            bookshelfAdapter.clearPlaceholder();
            bookshelfAdapter.setBooks(bookShelfModels);
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(pos);
        } else {
            int pos = gridLayoutManager.findFirstVisibleItemPosition();
            isGridMode = true;
            bookshelfAdapter.setShelfType(2);
            updateRefreshState();
            bookshelfAdapter.setBooks(bookShelfModels);
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
            // The grid branch reapplies the span lookup.
            bookshelfAdapter.applyGridSpanLookup(gridLayoutManager);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(pos);
        }
        // The mode is stored locally and sent to PickupPresenter.
        ReaderConfig2.getInstance().setGridMode(isGridMode);
        PickupPresenter.getInstance().setShelfMode(isGridMode ? 2 : 1, false);
        // The book-number stat goes out only when the count changed.
        if (bookCount != bookshelfAdapter.getBookCount()) {
            trackBookNumStat();
        }

        // 上报
        if (bookshelfAdapter != null) {
            // The new-user recommendation stats go out when nodes exist, local or remote.
            if (!hasLoadedCache && bookshelfAdapter.hasMultipleNodes()) {
                reportRecTypeStat("wkr27010103");
                reportNewUserRecShow("wkr27010103");
            } else if (hasLoadedCache && bookshelfAdapter.hasMultipleNodes()) {
                reportRecTypeStat("wkr27010102");
                reportNewUserRecShow("wkr27010102");
            }
        }
    }

    /**
     * Called on start and when the shelf is shown.
     */
    public void onWrapperStart() {
        LogUtil.i("VVVVV", "bookshelf -- onWraperStart() --");
        notifyMainActivity();
    }

    /**
     * Called on stop and when hidden; it flushes show stats.
     */
    public void onWrapperStop() {
        LogUtil.i("VVVVV", "bookshelf -- onWraperStop() --");
        ShowStatManager.getInstance().flush();
    }

    /**
     * Retry from the state page.
     */
    @Override
    public void onRetry() {

        // Login type 0 needs a network; others always retry.
        if (UserManager.getLoginType() == 0) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                updateLoadingState();
                PickupPresenter.getInstance().requestShelfBooks(0, true, false);
            } else {
                ToastUtil.show(R.string.network_exception_tips);
            }
        } else {
            updateLoadingState();
            PickupPresenter.getInstance().requestShelfBooks(0, true, false);
        }

        // 同步书架
        syncBookshelf();

        // The retry click is reported.
        try {
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr1013",
                    "wkr101302", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {

        }
    }

    /**
     * Auto-plays visible videos; called from onPause and when hidden while resumed.
     */
    public void playVisibleVideos() {
        NetworkChecker.autoPlayVisibleVideo(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
    }

    /**
     * Reports the video play click, opens the reader, and adds the book when it is not on the
     * shelf.
     */
    @Override
    public void onVideoPlayClicked(int adapterPosition, BookshelfRecommendRespBean.DataBean dataBean) {
        ExposureReporter.getInstance().reportVideoPlayClick(getPageId(), dataBean);
        IntentUtil.startReader(getContext(), dataBean.getId());
        if (!dataBean.getHasBookShelf()) {
            PickupPresenter.getInstance().addToBookshelf(dataBean.getId(), true, null,
                    getExtSourceId(), getPageId(), "", "", true);
            ToastUtil.show(R.string.add_book_shelf_success);
        }
    }

    /**
     * Requests VIP auth with the given tag. Callers pass wkr101104 or wkr101104_EPUB, the two tags
     * handleVipListRequest accepts.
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

    /**
     * Returns the adapter's updated book, or null without an adapter.
     */
    public BookShelfModel getCurrentBook() {
        if(bookshelfAdapter != null) {
            return bookshelfAdapter.findUpdatedBook();
        }
        return null;
    }

    /**
     * Reports every video action; action 3 also reports a scroll.
     */
    @Override
    public void onVideoAction(int action, Object value, int adapterPosition,
                              BookshelfRecommendRespBean.DataBean dataBean) {
        ExposureReporter.getInstance().reportVideoAction(0, action, adapterPosition, dataBean.getId(),
                dataBean.getVideo(), getPageId());
        switch (action) {
            case 3:
                ExposureReporter.getInstance().reportVideoScrolled(getPageId(), dataBean);
                break;
        }
    }

    /**
     * Reports the insert body click and opens its category.
     */
    @Override
    public void onInsertBookBodyClicked(BookShelfInsertRecommendBookRespBean.DataBean dataBean) {
        StatParams params = new StatParams();
        params.put("cate1_id", dataBean.getCate1_id());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr1046",
                "wkr104603", dataBean.getBook_id(), query(), System.currentTimeMillis(), -1,
                params);
        IntentUtil.openCategoryBooks(getActivity(), dataBean.getCate1_name(), dataBean.getCate1_id(),
                dataBean.getCate2_id(), null, false, dataBean.getType(), 0);
    }

    /**
     * The empty state leads to the bookstore.
     */
    @Override
    public void onEmptyClick() {
        IntentUtil.openUrl(getActivity(), "wkwfreader://app/go/bookstore");
    }

    /**
     * The state view asks for network settings with its request code.
     */
    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this, requestCode, true);
    }

    /**
     * Click type 1 opens the reader, otherwise the detail page.
     */
    @Override
    public void onVideoCoverClicked(int adapterPosition, BookshelfRecommendRespBean.DataBean dataBean) {
        if (ReaderConfig2.getInstance().getVideoClickType() == 1) {
            IntentUtil.startReader(getContext(), dataBean.getId());
        } else {
            IntentUtil.startBookDetail(getContext(), dataBean.getId(), true);
        }
        ExposureReporter.getInstance().reportVideoCoverClick(getPageId(), dataBean);
    }


    /**
     * Per-user reset: refetch shelf, clear duration data, reset the presenter's user, reset the
     * header and sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handUserSwitch(UserSwitchEvent event) {
        PickupPresenter.getInstance().requestShelfBooks(1, true, true);
        readDuration = null;
        PickupPresenter.getInstance().resetUser();
        updateReadDurationHeader(null);
        syncBookshelf();
    }

    /**
     * Logout shows the list header again; a wifi login hides it and the login circle.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean event) {
        if (event.getCode() == 0) {
            if ("logout".equals(event.getTag())) {
                bookshelfAdapter.setHeaderHidden(false);
                refreshListOnChange();
            } else if ("wifi-login".equals(event.getTag())) {
                bookshelfAdapter.setHeaderHidden(true);
                loginCircleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles only the first successful auto-auth, which loads the shelf and replays pending
     * actions.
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
                    if (!hasLoadedCache) {
                        PickupPresenter.getInstance().loadLocalBooks("BookshelfFragment");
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

    /**
     * Channel type 1 triggers one shelf refresh when no notification exists, and collapses the
     * banner unless a splash ad shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthSuccessEvent(AuthSuccessEvent event) {
        if (UserManager.getChannelType() == 1L) {
            if (!WKRApplication.getInstance().hasNotification()) {
                if (!WKRApplication.getInstance().isNeedBoreBroadcast()) {
                    WKRApplication.getInstance().setNeedBoreBroadcast(true);
                    PickupPresenter.getInstance().requestShelfBooks(1, false, false);
                    syncBookshelf();
                }
            }
            if(!WKRApplication.getInstance().isShowSplashAd()) {
                dismissBubble(true);
            }
        }
    }

    /**
     * Sticky add result: refreshes the banner row added from the expanded banner, even for empty
     * events.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleBookshelfAdd(AddShelfCodeRespBean event) {
        // lastBookId is reset once used.
        if (adBannerAdapter != null && lastBookId >= 0) {
            adBannerAdapter.notifyItemChanged(lastBookId);
            lastBookId = -1;
        }
        if (event == null) {
            return;
        }
        // A missing book or an id below 1 leaves the sticky event in place.
        BookShelfModel book = (BookShelfModel) event.getCustomData();
        if (book == null || book.book_id < 1) {
            return;
        }
        // Removed once validated.
        EventBus.getDefault().removeStickyEvent(event);
        bookshelfAdapter.updateBookShelfState(book.book_id, 1);

        // The new book goes first, followed by old books with positive ids other than it. Example:
        // [7, 3, 9] plus 3 becomes [3, 7, 9].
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
        // The new list replaces the field.
        this.bookShelfModels = bookShelfModels;

        // The cache and the bookstore learn about the change.
        BookshelfCache.getInstance().setBooks(this.bookShelfModels);
        // 通知书城页面更新所有书籍状态
        EventBus.getDefault().post(new BookStoreShelfBookUpdateEvent());

        stateView.hide();
        reloadShelf(false);
    }

    /**
     * Delete result: the list contents are replaced in place with the remaining books.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDelete(BookShelfDeleteRespBean msg) {
        // Remaining books come as custom data.
        List<BookShelfModel> models= (List<BookShelfModel>) msg.getCustomData();
        if (bookShelfModels == null) {
            bookShelfModels = new ArrayList<>();
        }
        // Cleared even when the result has no books.
        bookShelfModels.clear();
        if (models != null && !models.isEmpty()) {
            bookShelfModels.addAll(models);
        }
        // 更新Item显示
        List<Integer> bookIds = msg.getDeleteIdList();
        // Deleted ids are marked off-shelf in the adapter.
        if (bookIds != null && bookIds.size() > 0 && bookshelfAdapter != null) {
            for (int i = 0; i < bookIds.size(); i++) {
                bookshelfAdapter.updateBookShelfState(bookIds.get(i), 0);
            }
        }
        // Whether any books remain.
        boolean isShowBooks = bookShelfModels != null && !bookShelfModels.isEmpty();
        List<BookShelfModel> bookShelfModelList = new ArrayList<>();
        bookShelfModelList.addAll(bookShelfModels);
        BookshelfCache.getInstance().setBooks(bookShelfModelList);
        // 通知书城页面更新所有书籍状态
        EventBus.getDefault().post(new BookStoreShelfBookUpdateEvent());
        // With books left the list updates; dataLoaded is true only while the adapter has no
        // nodes.
        if (isShowBooks) {
            stateView.hide();
            // An adapter without nodes may then load recommendations.
            updateShelfList(false, bookshelfAdapter == null || !bookshelfAdapter.hasMultipleNodes());
            LogUtil.i("BookshelfFragment", "show books by delete");
        } else {
            // An empty shelf clears AppEventManager, rebuilds, collapses the banner and turns the
            // badge off.
            AppEventManager.getInstance().clear();
            reloadShelf(false);
            dismissBubble(false);
            EventBus.getDefault().post(new BookShelfTabBadgeEvent(false, 0));
        }
    }

    /**
     * Progress -1 or 100 and above removes the state; other values update it, e.g. 40 shows 40%.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent event) {
        if (bookshelfAdapter == null) {
            return;
        }

        int bid = event.getBookId();
        // -1 removes the state.
        if (event.getProgress() == -1) {
            bookshelfAdapter.removeDownloadState(bid);
        } else {
            int progress = event.getProgress();
            if (progress >= 100) {
                bookshelfAdapter.removeDownloadState(bid);
            } else {
                bookshelfAdapter.updateDownloadState(bid, progress);
            }
        }
    }

    /**
     * Download result: shows a toast with the book name and removes the book's download state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownload(BookDownloadRespBean response) {
        if (bookshelfAdapter == null) {
            return;
        }
        int downloadStateCount = 0;
        BookShelfModel bookShelfModel;
        if (response.getCode() == 0) {
            BookDownloadRespBean.DataBean dataBean = response.getData();

            int bookId = dataBean.getBookId();
            bookShelfModel = PickupPresenter.getInstance().getShelfBook(bookId);
            if (bookShelfModel != null) {
                ToastUtil.show(context, bookShelfModel.book_name
                        + getString(R.string.download_success));
            } else {
                ToastUtil.show(context, R.string.download_success);
            }
            // The adapter reports the remaining count.
            downloadStateCount = bookshelfAdapter.removeDownloadState(bookId);
        } else {
            int book_id = (int) response.getTag();
            bookShelfModel = PickupPresenter.getInstance().getShelfBook(book_id);
            if (bookShelfModel != null) {
                ToastUtil.show(WKRApplication.getInstance(), bookShelfModel.book_name
                        + getString(R.string.download_failed));
            } else {
                ToastUtil.show(WKRApplication.getInstance(), R.string.download_failed);
            }
            downloadStateCount = bookshelfAdapter.removeDownloadState(book_id);
        }
        // When removeDownloadState returns 0 after a manage-screen batch, one completion toast
        // shows.
        if (downloadStateCount == 0 && bookIdsChanged) {
            bookIdsChanged = false;
            ToastUtil.show(context, "完成下载");
        }
    }

    /**
     * Opening a book refreshes its read time and clears its update mark.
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
        // Finds the first matching book.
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
        if (recyclerView == null || bookshelfAdapter == null) {
            return;
        }
        BookShelfModel bookShelfModel = bookShelfModels.get(index);
        if (bookShelfModel != null) {
            // The book gets the presenter's current time and is rebound.
            bookShelfModel.last_read_time = PickupPresenter.getInstance().getCurrentTime();
            bookShelfModel.new_update = 0;
            bookshelfAdapter.setBooks(bookShelfModels);
        }
    }

    /**
     * Sync result: the refresh animation ends at once and load-more resets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfSync(BookshelfSyncEvent event) {
        // set where the shelf stays without books and no empty state was shown
        boolean loadExtra = false;
        // Success is passed even for failed syncs.
        refreshLayout.finishRefresh(true);
        resetRefreshState();
        // The local-data tag: the banner updates, the list is built from local books, and stats go
        // out when empty.
        if ("show_local_books".equals(event.getTag())) {
            if (event.getBannerData() != null && event.getBannerData().size() > 0) {
                updateBannerAd(event.getBannerData());
            }
            onBookshelfSync(event);
            updateShelfList(false, !isAuthDone);
            if (bookShelfModels == null || bookShelfModels.size() <= 0) {
                trackBookNumStat();
                trackBookShelfShow();
            }
            return;
        }
        // Code 1 is ignored.
        if (event.getCode() == 1) {
            return;
        }
        // Auto-open runs on the synced list.
        autoOpenFirstBook(event.getSyncBooks());
        List<BookShelfModel> books = event.getBooks();
        bookShelfModels = books;
        boolean hasBooks = books != null && !books.isEmpty();
        // The banner updates from every usable sync.
        updateBannerAd(event.getBannerData());
        // With books: rebuild, hide the state page and record status 1.
        if (hasBooks) {
            reloadShelf(true);
            stateView.hide();
            updateSignStatus(1);
        } else if (event.getCode() == 0) {
            // Empty with code 0 and no retry armed: nodes stay if present, otherwise the empty
            // state shows.
            if (!shouldRetryEmptySync || event.getSyncBooks() == null || event.getSyncBooks().size() <= 0) {
                dismissBubble(false);
                // loadExtra reloads recommendations to keep nodes.
                if (bookshelfAdapter != null && bookshelfAdapter.hasMultipleNodes()) {
                    loadExtra = true;
                } else {
                    showEmptyState(true);
                }
                updateSignStatus(1);
            } else {
                // An armed retry runs once, 500 ms later.
                shouldRetryEmptySync = false;
                // The delayed refetch of shelf books.
                WKRApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("书架刷新", "请求有数据，但数据返回为空，准备调用");
                        PickupPresenter.getInstance().requestShelfBooks(1, true, false);
                    }
                }, 500L);
                loadExtra = true;
            }
        } else if (!isSilentSync) {
            // A failed sync while not silent shows the empty state unless nodes exist.
            dismissBubble(false);
            if (bookshelfAdapter == null || !bookshelfAdapter.hasMultipleNodes()) {
                showEmptyState(true);
            } else {
                loadExtra = true;
            }
        } else {
            // Silent syncs keep the current view and reload recommendations.
            loadExtra = true;
        }
        // -3 shows the network toast; other non-zero codes show the load-failed toast; both record
        // status 0.
        if (event.getCode() == -3 && !isSilentSync) {
            updateSignStatus(0);
            ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else if (event.getCode() != 0 && !isSilentSync) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
            updateSignStatus(0);
        }
        // Reloads page 1 of recommendations.
        if (loadExtra) {
            PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, false, 1, null);
        }
    }

    /**
     * A loaded bubble ad shows only when none is held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleAdLoadEvent(AdManager2.BottomBubbleAdEvent event) {
        if(event == null) {
            return;
        }
        if(event.getCode() == 0) {
            if(bubbleAd == null) {
                showBottomBubbleAd();
            }
        }
    }

    /**
     * A config switch resets isFirstLoad and re-evaluates the bubble.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleConfEvent(SwitchBubbleConfSuccess event) {
        isFirstLoad = true;
        showBottomBubbleAd();
    }

    private int currentState;

    /**
     * Marks the book as having local content and updates the open dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadOnlyEvent(ChapterBatchDownloadOnlyEvent event) {
        if (bookShelfModels != null) {
            for (BookShelfModel m : bookShelfModels) {
                if (m != null && m.book_id == event.getBookId()) {
                    m.has_local = 1;
                    break;
                }
            }
        }

        if (selectedBook != null && cacheHolder != null && alertDialog != null && alertDialog.isShowing()) {
            if (selectedBook.book_id == event.getBookId() && alertDialog.isShowing()) {
                cacheHolder.container.setEnabled(false);
                cacheHolder.cacheText.setText(R.string.has_download);
            }
        }
    }

    /**
     * Runs in the background. The chapter lookups stay off the UI thread and view work is posted
     * with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(final ChapterSubscribeFaceValueRespBean bean) {
        // Only responses with the current tag pass.
        if (TextUtils.isEmpty(currentSource) || !currentSource.equals(bean.getTag())) {
            return;
        } else if (isInvalid()) {
            return;
        }

        // Success without data is a failure.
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
            // empty becomes isFull for the panel.
            final boolean empty = BookRepository.getInstance().isChapterTableEmpty(bean.getData().getBook_id());
            model = BookDetailDao.forBook(data.getBook_id()).getChapterById(data.getChapter_id());
            final int curid = model != null ? model.seq_id : 0;
            final List<BookChapterModel> chapters = BookDetailDao.forBook(data.getBook_id()).getChaptersFrom(curid);
            // Loading ends before the panel shows.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // Local-show is true unless loadBookChapter set a new tag in between.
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

    /**
     * Rebinds the books after config init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConifgInitCompletedEvent(ConfigInitCompletedEvent event) {
        if (bookshelfAdapter != null) {
            if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
                bookshelfAdapter.setBooks(bookShelfModels);
            }
        }
    }

    /**
     * A missing local copy shows download-only; local content with missing chapters (e.g. 5) shows
     * update; none missing disables the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadOnlyInfoEvent(DownloadOnlyInfoEvent event) {
        if (selectedBook != null && cacheHolder != null && selectedBook.book_id == event.getBookId()) {
            selectedBook.has_local = event.getHasLocal();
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

    /**
     * Earn-coin info: stores it and shows the minutes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void handleEarnCoinsInfoEvent(ReadEarnCoinsRespBean bean) {
        // Only successful responses with data.
        if (bean.getCode() == 0 && bean.hasData()) {
            //update time info
            readDurationText.setText((bean.getData().getRead_book_time_day() / 1000L / 60L) + "\u5206\u949f");
            // The data is kept as the view's tag for the earn dialog in onClick.
            readDurationText.setTag(bean.getData());

            // Task configs are stored when present.
            if (bean.getData().getRead_task_configs() != null && !bean.getData().getRead_task_configs().isEmpty()) {
                PrefsHelper.setReadTaskConfigs(bean.getData().getRead_task_configs());
            }

            // The header then shows its fallback layout.
            updateReadDurationHeader(null);
        }
    }

    /**
     * Enjoy-read users hide the bubble; others get it re-evaluated when hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        if (UserManager.isEnjoyReadUser()) {
            adContainer.setVisibility(View.GONE);
            enjoyReadShown = false;
        } else {
            if (adContainer.getVisibility() != View.VISIBLE) {
                showBottomBubbleAd();
            }
        }
    }

    /**
     * Updates one book's info in the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFixBookShelfEvent(FixBookShelfEvent event) {
        if (bookshelfAdapter != null && event.getData() != null) {
            bookshelfAdapter.updateBookInfo(event.getData());
        }
    }

    /**
     * Only welcome_activity responses are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGDTDownloadResp(GDTDownloadRespBean bean) {
        boolean isBtnClick = false;
        if (bean.getClickType() == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN) {
            isBtnClick = true;
        }

        // A live activity with ad and data runs the download; otherwise a toast and result 9, or 8
        // when the page is gone.
        if (getActivity() != null && !getActivity().isDestroyed() && "welcome_activity".equals(bean.getTag())) {
            if (bean.getCode() == 0 && bean.getAdsBean() != null && bean.getData() != null) {
                WFADRespBean.DataBean.AdsBean adsBean = bean.getAdsBean();

                if (bean.isClickContent()) {
                    adsBean.getMaterial().setGDTDownloadRespBean(bean);
                    adsBean.executeDownloadClick(getActivity(), -1);
                } else {
                    adsBean.getAttach_detail().setGDTDownloadRespBean(bean);
                    adsBean.executeBtnDownloadClick(getActivity(), -1);
                }
            } else {
                ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.download_failed));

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

    /**
     * Config change: benefit, title, banner and menu. onViewCreated also calls it directly.
     */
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
     * A login triggers earn-info fetch when both flags are on; otherwise the header's fallback
     * layout.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        if (event.getStatus() == 1) {
            if (DeviceUtils.isEarnOnlineEnabled() && DeviceUtils.isEarnCoinsVisible()) {
                BookRepository.getInstance().fetchReadEarnCoinsInfo(getBookId(), "BookshelfFragment");
            } else {
                updateReadDurationHeader(null);
            }
        }
    }

    /**
     * Op popups for this page show only while visible, hinted and resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean rsp) {
        String pageCode = rsp.pageCode;
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        if (!pageCode.equals(getPageId())) {
            return;
        }

        if (!isVisible() || !getUserVisibleHint() || !isResumed()) {
            return;
        }

        OpDataHelper.showPopOp(getActivity(), getPageId(), rsp);
    }

    /**
     * Op data refreshes under the same conditions.
     */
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

        OpDataManager.refresh(pageCode);
    }

    /**
     * Replays pending actions only while no target was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpenBookDetailEvent(OpenBookDetailEvent event) {
        if (adPosition == 0) {
            applyPendingShelfActions();
        }
    }

    /**
     * Loads preload books once decompressed, unless remote nodes exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksDecompressedEvent(PreloadBooksDecompressedEvent event) {
        if (event == null) {
            return;
        }

        if (hasLoadedCache) {
            return;
        }

        PickupPresenter.getInstance().loadPreloadBooks("BookshelfFragment");
    }

    /**
     * A page of the shelf's recommendation feed joins the shelf as remote preload books: the
     * first page replaces the nodes, a later one appends; each node keeps its row's view type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfRecommend(BookshelfRecommendRespBean respBean) {
        // Only responses for this fragment.
        if (!"BookshelfFragment".equals(respBean.getTag())) {
            return;
        }
        PreloadBooksLoadedEvent event = new PreloadBooksLoadedEvent();
        event.setCode(respBean.getCode());
        event.setRemotePreloadBooks(true);
        // Page 1 or less replaces nodes; e.g. pageIndex 3 appends.
        event.setRefresh(pageIndex <= 1);
        List<ShelfNodeDataWraper> nodes = new ArrayList<>();
        // Failed responses pass on with no nodes, so the empty branch runs and rolls the page
        // back.
        if (respBean.getCode() == 0 && respBean.getData() != null) {
            for (BookshelfRecommendRespBean.DataBean book : respBean.getData()) {
                ShelfNodeDataWraper<BookshelfRecommendRespBean.DataBean> node = new ShelfNodeDataWraper<>(book);
                node.setItemViewType(book.getItemViewType());
                nodes.add(node);
            }
        }
        event.setPreloadBooks(nodes);
        handlePreloadBooksLoadedEvent(event);
    }

    /**
     * Recommendation or preload result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksLoadedEvent(PreloadBooksLoadedEvent event) {
        resetRefreshState();
        PickupPresenter.getInstance().onPreloadBooksLoaded();
        // Code 1 is ignored.
        if (event.getCode() == 1) {
            return;
        }
        // -3 shows a toast but carries on.
        if (event.getCode() == -3) {
            ToastUtil.show(getString(R.string.shelf_not_net_tips));
        }

        // The list is built when no adapter exists.
        if (bookshelfAdapter == null) {
            updateShelfList(false, false);
        }

        // A shelf above the threshold keeps no recommendations.
        if (!isShelfFull()) return;

        // Data present.
        if (event.getCode() == 0 && !event.isPreloadBooksEmpty()) {
            if (bookShelfModels != null && bookShelfModels.size() > 0) {
                List<ShelfNodeDataWraper> allRecommendBooks = event.getPreloadBooks();
                List<ShelfNodeDataWraper> freezeRecommendBooks = null;
                // Drops recommendations already on the shelf. Example: shelf [5, 8] and
                // recommendations [8, 12] leave [12].
                for (int i = 0; i < allRecommendBooks.size(); i++) {
                    for (int j = 0; j < bookShelfModels.size(); j++) {
                        // drop recommended books that are already on the shelf
                        if (bookShelfModels.get(j).book_id > 0) {
                            Object object = allRecommendBooks.get(i).getData();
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

                // Removes them from the event's list.
                if (freezeRecommendBooks != null && freezeRecommendBooks.size() > 0) {
                    allRecommendBooks.removeAll(freezeRecommendBooks);
                }
            }
            // First-load stats by kind.
            if (!hasLoadedCache && !bookshelfAdapter.hasMultipleNodes() && event.isLocalPreloadBooks()) {
                reportRecTypeStat("wkr27010103");
            } else if (!hasLoadedCache && event.isRemotePreloadBooks()) {
                reportRecTypeStat("wkr27010102");
            }
            // A new-user show is reported when no nodes exist yet.
            if (!bookshelfAdapter.hasMultipleNodes()) {
                reportNewUserRecShow("wkr27010102");
            }

            // Local preload books are ignored once remote ones loaded.
            if (event.isLocalPreloadBooks()) {
                if (hasLoadedCache) {
                    return;
                }

                List<ShelfNodeDataWraper> preloadBooks = event.getPreloadBooks();

                // At most six local books.
                if (preloadBooks.size() > 6) {
                    preloadBooks = preloadBooks.subList(0, 6);
                    event.setPreloadBooks(preloadBooks);
                }

                stateView.hide();
                bookshelfAdapter.setNodes(event.getPreloadBooks());
            } else if (event.isRemotePreloadBooks()) {
                // The first remote load checks exposure.
                if (!hasLoadedCache) {
                    itemExposureListener.checkExposure(shelfRecyclerView);
                }
                hasLoadedCache = true;
                stateView.hide();
                // A refresh replaces nodes, then videos pause after layout.
                if (event.isRefresh()) {
                    bookshelfAdapter.setNodes(event.getPreloadBooks());
                    itemExposureListener.checkExposure(shelfRecyclerView);
                    // Paused after layout.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseVideosInList();
                        }
                    });
                } else {
                    // Later pages append.
                    bookshelfAdapter.appendNodes(event.getPreloadBooks());
                }
            }
            // Load-more follows the new nodes.
            updateRefreshState();
        } else {
            // Empty data: no data when something can be shown, else retry.
            if (((bookShelfModels != null && bookShelfModels.size() > 0) || NetworkUtils.isNetworkAvailable(getContext())) || bookshelfAdapter.hasMultipleNodes()) {
                if (!bookshelfAdapter.hasBooks() && !bookshelfAdapter.hasMultipleNodes()) {
                    stateView.showNoData();
                }
            } else {
                stateView.showRetry();
            }

            // A failed later remote page lowers the counter; e.g. 4 back to 3.
            if (event.isRemotePreloadBooks() && pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
        }
    }

    /**
     * Duration data stored and shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadDurationRespEvent(ReadDuartionRespEvent event) {
        if (event.getData() != null && event.getCode() == 0) {
            readDuration = event.getData().getData();
            updateReadDurationHeader(readDuration);
        }
    }

    /**
     * Read progress updates the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadProgressChangedEvent(ReadProgressChangedEvent event) {
        if (event == null || event.getData() == null) {
            return;
        }

        // Only when event.arrived("BookShelfFragment") holds.
        if (!event.arrived("BookShelfFragment")) {
            return;
        }

        if (bookshelfAdapter != null && bookshelfAdapter.getItemCount() > 0) {
            if (bookshelfAdapter.hasBooks()) {
                BookReadStatusModel model = event.getData();
                bookshelfAdapter.updateReadStatus(event.getBookid(), model);
            }
        }
    }

    /**
     * Also called directly. Skipped when ad status is 0 and offline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshAdBannerEvent(RefreshAdBannerEvent event) {
        if (UserManager.getAdStatus() == 0 && !NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }

        if (bannerView != null) {
            PickupPresenter.getInstance().refreshBanner(0);
        }
    }

    /**
     * Reloads recommendations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshRecommendEven(RefreshRecommendEven event) {
        refreshBookshelf();
    }

    /**
     * Repaints and reloads recommendations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexChanedResponseEvent(SexChangeEevnt event) {
        if (event.getData() == null) {
            return;
        }

        if (bookshelfAdapter != null) {
            bookshelfAdapter.notifyDataSetChanged();
        }
        refreshBookshelf();

        // Only a change from this fragment's dialog asking for a forced refresh also refetches
        // books.
        if (!event.fromBookShelfFragmentSexDialog()) return;

        if (!event.requireForceRefreshShelf()) return;

        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr27010372", -1, query(),
                System.currentTimeMillis(), null);
        PickupPresenter.getInstance().requestShelfBooks(1, true, false);
    }

    /**
     * Reloads unless the response says to ignore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexDetectResponseEven(SexDetectIndexRespBean event) {
        if (event.getData() != null) {
            if (event.getData().getIgnoreRefresh() == 0) {
                refreshBookshelf();
            }
        }
    }

    /**
     * The tag is the insert position from preloadBook.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfBookInsertRecommend(BookShelfInsertRecommendBookRespBean bean) {
        if (bean.getCode() == 0) {
            // The position is read from the tag.
            int position = (int) bean.getTag();
            bookshelfAdapter.insertRecommendBook(position, bean.getData());

            reportInsertRecommendShow(bean.getData());
        }
    }

    /**
     * Sign-in check: posts a user message and toggles dots.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInChkday(SignInChkdayRespBean bean) {
        if (bean != null && bean.hasData()) {
            EventBus.getDefault().post(new UserMessageEvent(true));
            View view = null;
            if (PrefsHelper.isBookshelfBenefitCenterShown()) {
                view = toolbar.findViewById(R.id.ic_benefit_white_dot);
            } else {
                view = toolbar.findViewById(R.id.ic_signin_white_dot);
            }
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

    /**
     * Refreshes the sign-in icon when visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInIconChangeEvent(SignInLogoUrlEvent event) {
        if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null
                && toolbar.getMenu().findItem(R.id.action_signin).isVisible()) {
            refreshSignInIcon();
        }
    }

    /**
     * Sticky ad for this fragment.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleSplashAdStichy(SplashAdStickyEvent event) {
        if (!"BookshelfFragment".equals(event.getTag())) {
            return;
        }
        // Removed before checks.
        EventBus.getDefault().removeStickyEvent(event);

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
            hasPendingOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by setPendingRefresh.
     */
    private boolean isAdPending = false;
    private boolean expandBannerOnCollapse;

    private boolean bottomAdHidden = false;
    private int headerOffset;
    private boolean firstShow = true;

    /**
     * Undownloaded count for the current book.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        if (currentBookId == null || !currentBookId.equals(event.getTag().toString())) {
            return;
        }
        if (loadingDialog != null) {
            dismissLoadingDialog();
        }
        int count = event.getCount();
        // 0 or less (not -1) sets auto-buy; e.g. 0 is true, 3 false, -1 false.
        if (count != -1 && count <= 0) {
            showEpubSubscribe(true, true, null);
        } else {
            showEpubSubscribe(true, false, null);
        }
    }

    /**
     * VIP list for the two panel tags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean params){
        if (!"wkr101104_EPUB".equals(params.getTag()) && !"wkr101104".equals(params.getTag())) {
            return;
        }
        dismissLoadingDialog();
        if (params.getCode() == 0 && params.hasData()) {
            String tag = String.valueOf(params.getTag());
            // 1 for the batch tag, 2 for epub.
            int vipType = 0;
            if ("wkr101104".equals(tag)) {
                vipType = 1;
            } else if ("wkr101104_EPUB".equals(tag)) {
                vipType = 2;
            }
            showVipSubscribe(params.getData(), vipType);
        } else {
            isAudioPlaying = false;
            notifyMainTab();
            // -3 drops the server message.
            String msg = params.getCode() == -3 ? null : params.getMessage();
            ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.load_failed_retry) : msg);
        }

    }

    /**
     * VIP hides the bubble; others re-evaluate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChangeEvent(VipStatusChangedEvent event){
        if (UserManager.getUserAccount().isVip()) {
            adContainer.setVisibility(View.GONE);
            enjoyReadShown = false;
        } else if (adContainer.getVisibility() != View.VISIBLE) {
            showBottomBubbleAd();
        }
    }

    /**
     * Voucher list for this instance's tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(VoucherListByFieldRespBean params) {
        if (!voucherTag.equals(params.getTag())) {
            return;
        }
        dismissLoadingDialog();
        showEpubSubscribe(false, false, params.getCode() == 0 && params.hasData()?params.getData().getItems():null);
    }

    /**
     * Marks bought books, so the next onCurrentBookClick asks for the undownloaded count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean params) {
        if (params.getCode() == 0 && params.getData() != null) {
            for (int i = 0; bookShelfModels!=null&&i < bookShelfModels.size(); i++) {
                if (params.getData().getBook_id() == bookShelfModels.get(i).book_id) {
                    bookShelfModels.get(i).has_buy = 1;
                }
            }
        }
    }

    /**
     * Banner data with items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlebookshelfAdRespBean(BookshelfAdRespBean params) {
        if (params.getCode() == 0 && params.getData() != null && !params.getData().isEmpty()) {
            updateBannerAd(params.getData());

        }
    }


    /**
     * The login header starts login.
     */
    @Override
    public void onLoginHeaderClicked() {
        trackAndLogin("wkr1045", "wkr104501");
    }

    /**
     * Releases all videos, then pauses visible ones.
     */
    public void pauseVideosInList() {
        Jzvd.releaseAllVideos();
        NetworkChecker.pauseVisibleVideos(
                recyclerView,
                gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(),
                R.id.videoView
        );
    }

    /**
     * Adding a free book opens the bookstore.
     */
    @Override
    public void onAddFreeBookClicked() {
        dismissMainPanel();
    }

    /**
     * Blocks closable bubbles while set.
     */
    public void setPendingRefresh(boolean pendingRefresh) {
        isAdPending = pendingRefresh;
    }


    /**
     * Reports the refresh click, then shows the new list.
     */
    @Override
    public void onRefreshBooks(BookshelfRecommendRespBean.DataBean dataBean,
                               BookshelfRecommendRespBean.RefreshBookListBean refreshBookListBean, int position) {
        if (dataBean == null || refreshBookListBean == null) return;
        StatParams statParams = StatParams.create();
        String title = refreshBookListBean.getTitle();
        statParams.put("title", title);
        statParams.put("right_text", dataBean.getRight_text());
        statParams.put("view_type", dataBean.getItemViewType());

        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr1015", "wkr101502", -1,
                query(), System.currentTimeMillis(), -1, statParams);

        reportUsedBookListShow(dataBean, position);
    }

    /**
     * Book tap on the shelf.
     */
    @Override
    public void onBookItemClicked(int position, View view, BookShelfModel bookInfo) {
        if (bookInfo == null || ClickUtils.isFastClick()) {
            return;
        }

        // Ad rows are handled by onBookTouched.
        if (bookInfo.getAdsBean() != null) {
            return;
        }


        // The -1 row opens the bookstore.
        if(bookInfo.book_id ==-1){
            dismissMainPanel();
            return;
        }
        // Audio books open the audio page.
        if(bookInfo.audio_flag == 1){
            IntentUtil.openAudioBook(getActivity(), bookInfo.book_id);
        }else{
            if (bookInfo.is_local_book == 1) {
                // Local books need storage permissions.
                if (!hasStoragePermissions()) {
                    ToastUtil.show("暂无存储权限，无法打开本地书籍");
                    return;
                }

                if(StringUtils.isEmpty(bookInfo.local_book_resources_path)){
                    confirmDeleteLocalBook(bookInfo.book_id);
                    return ;
                }

                // An existing file opens in the local reader; a missing one offers deletion.
                if (new File(bookInfo.local_book_resources_path).exists()) {
                    Intent intent = new Intent(getActivity(), LocalTxtReadBookActivity.class);
                    intent.putExtra("open_local_book_resources", bookInfo.local_book_resources_path);
                    intent.putExtra("from_source", 0);
                    getActivity().startActivity(intent);
                } else {
                    confirmDeleteLocalBook(bookInfo.book_id);
                }
            }else{
                openBook(bookInfo);
            }
        }
        // Click stats go out unless an early return happened.
        try {
            JSONObject ext = new JSONObject();
            ext.put("shake_anim", bookInfo.isNeedAnimWithShelf() ? 1 : 0);
            ext.put("reddot", bookInfo.isShowDot);
            ext.put("is_local_book", bookInfo.is_local_book);
            ext.put("is_audio_book", bookInfo.audio_flag);

            EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr105", "wx_user_event", -1, query(), System.currentTimeMillis(), null, ext);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr105", null, -1, query(), System.currentTimeMillis(), bookInfo.book_id, ext);
        } catch (Exception e) {
        }
    }

    /**
     * Set by the banner's more-button.
     */
    public void setExpandBannerOnCollapse(boolean expand){
        expandBannerOnCollapse = expand;
    }

    /**
     * Read by showBottomBubbleAd.
     */
    public boolean isPendingRefresh(){
        return isAdPending;
    }

    /**
     * Set by the host.
     */
    public  void setBookshelfListener(BookshelfActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reports closing the insert block.
     */
    @Override
    public void onInsertBookClosed(BookShelfInsertRecommendBookRespBean.DataBean insertBook) {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr1046", "wkr104604",
                insertBook.getBook_id(), query(), System.currentTimeMillis(), -1, null);
    }

    /**
     * False while ads are stale or the recommend flag is 0.
     */
    public boolean shouldShowRecommend() {
        return !adsStale && UserManager.getRecommendFlag() != 0;
    }

    /**
     * Registers the banner tick listener and shows loading.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppEventManager.getInstance().addListener(bannerRefreshListener);
        initialized = false;
        updateLoadingState();
        LogUtil.d("fhpfhp", "WKRApplication.get().isNeedAuthAutoFlag() : "+ WKRApplication.getInstance().isNeedAuthAutoFlag());

        // Loads now when no auto-auth is needed; otherwise handleAuthAutoEvent loads it.
        if (!WKRApplication.getInstance().isNeedAuthAutoFlag()) {
            isAuthDone = true;
            loadBookshelf();
        }else {
            isAuthDone = false;
        }
    }



    /**
     * Results from manage, local import and charge.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 with 100 marks the books downloading and queues them.
        if (requestCode == 202 && resultCode == 100) {
            ArrayList<Integer> checkedBookIds = data.getIntegerArrayListExtra("book_ids");
            if (checkedBookIds != null && checkedBookIds.size() > 0) {
                if (bookshelfAdapter != null) {
                    bookshelfAdapter.setDownloadStates(checkedBookIds, false);
                }
                bookIdsChanged = true;
                BookRepository.getInstance().pushDownloadQueue(checkedBookIds);
            }
        } else if (requestCode == REQUEST_LOCAL_TXT && resultCode == Activity.RESULT_OK && data != null) {
            // The picked file is copied and opened.
            openLocalTxt(data.getData());
        }else if (requestCode == IntentUtil.REQUEST_CHARGE && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new ChangeChoosePayEvent());
        }
        // The state view gets every result.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clicks for the bubble, back-to-top, duration and header.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_ad_img:
            case R.id.bottom_ad_close:
                handleBottomAdClick(v);
                break;
            // Back-to-top jumps to the first row.
            case R.id.fl_back_top:
                shelfRecyclerView.scrollToPosition(0);
                reportEventStat("wkr1018","wkr101801");
                break;
            // The duration text.
            case R.id.tv_toolbar_read_duration:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Only when duration is on.
                if (DeviceUtils.isReadDurationOn()) {
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(),
                            "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
                    // Earn-online shows the earn dialog.
                    if (DeviceUtils.isEarnOnlineEnabled()) {
                        // The tag from handleEarnCoinsInfoEvent, or null.
                        ReadEarnCoinsRespBean.DataBean tag = readDurationText.getTag() instanceof ReadEarnCoinsRespBean.DataBean ? (ReadEarnCoinsRespBean.DataBean) readDurationText.getTag() : null;
                        new BookShelfEarnDialog(getActivity(), tag).show();
                        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(),
                                "wkr1048", "wkr104801", -1, query(), System.currentTimeMillis(), -1, null);
                    } else {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).handleReadDurationClick();
                        }
                    }
                }
                break;
            // The header image opens the benefit page.
            case R.id.iv_header_bg:
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(),
                        "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
                IntentUtil.openBenefitPage(getActivity());
                break;
            // The sign button reports with status and opens sign-in.
            case R.id.tv_signin_status_button:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", readDuration != null ? readDuration.getSign_status() : 0);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(),"wkr1047","wkr104702", -1,
                            query(), System.currentTimeMillis(), -1,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                intent.putExtra("sign_in_ext_source_id", "wkr104702");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shared with onSaveInstanceState.
     */
    private static final String KEY_TRIGGER_COUNT = "key_taichi_recommend_book_trigger_count";

    /**
     * Restores the trigger count and ad state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must exist; otherwise from UserManager.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("key_taichi_recommend_book_state")
                && savedInstanceState.containsKey(KEY_TRIGGER_COUNT)) {
            recommendTriggerCount = savedInstanceState.getInt(KEY_TRIGGER_COUNT);
        } else {
            recommendTriggerCount = UserManager.getRecommendTriggerCount();
        }
        // True when the mark date is today.
        adsStale = DateUtils.isSameDay(PrefsHelper.getShelfMarkDate(), DateUtils.formatDate(System.currentTimeMillis()));
        // Screen height for the back-to-top threshold.
        pendingCount = DensityUtil.getScreenHeight(WKRApplication.getInstance());
        // Fetches the bubble ad when no position id exists.
        if (PrefsHelper.getBubbleAdConf() == 1) {
             if(GlobalConfigManager.getInstance().getAdConfig(getPageId()).getPositionId().isEmpty()){
                 BookRepository.getInstance().fetchBookShelfBubbleAd();

             }
        }
    }

    /**
     * Screen height in px.
     */
    private int pendingCount = 0;

    /**
     * Inflates and wires views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookshelf_new, container, false);
        bindViews();
        // Auth step report.
        WKRApplication.getInstance().reportAuthError("wkr2701094",55,"");
        // Timing origin.
        startTime = System.currentTimeMillis();

        //banner的相关回调
        bannerView.addScrollListener(bannerExposureListener);
        // Banner state callbacks.
        bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener2() {
            @Override
            public boolean canExpand() {
                // Expands only with items while attached, visible and resumed.
                return adBannerAdapter != null && adBannerAdapter.getRealCount() > 0 && isAdded() && isVisible() && isResumed();
            }
            @Override
            public void onExpandStart() {
                // Disables the coordinator during expand.
                coordinatorLayout.setEnabled(false); // 禁用滚动
            }

            @Override
            public void onCollapseEnd() {
                // Posted re-enable after collapse.
                collapsingToolbarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleStyle();
                        collapsingToolbarLayout.requestLayout();
                        coordinatorLayout.setEnabled(true);
                    }
                });
            }
            @Override
            public void onStateIdle() {
            }
            @Override
            public void onGuideDismiss() {
                // The guide hole hides.
                touchHoleView.setVisibility(View.GONE);
            }
        });

        // Reports swipe direction.
        shelfRecyclerView.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float gesture) {
                // gesture > 0 gives -1, otherwise 1.
                int direction = gesture > 0 ? -1 : 1;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("direction", direction);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                            getPageId(), null, "wkr27010277", -1, query(), System.currentTimeMillis(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Exposure on scroll.
        shelfRecyclerView.addOnScrollListener(itemExposureListener);
        // Video and back-to-top.
        shelfRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle plays videos and shows the tab bar.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    NetworkChecker.playVisibleVideo(
                            recyclerView,
                            gridLayoutManager.findFirstVisibleItemPosition(),
                            gridLayoutManager.findLastVisibleItemPosition(),
                            R.id.videoView
                    );

                    // Only in MainActivity.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showTabBar();
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滚动较远且向上滑时显示返回顶部按钮并暂时隐藏底部广告，回到顶部附近或向下滑时恢复
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                // Example: screen 2000 shows back-to-top past 4000 px when moving up over 10 px,
                // hiding the bubble.
                if (backTopLayout.getVisibility() != View.VISIBLE && verticalOffset > pendingCount * 2 && dy < -10) {
                    backTopLayout.setVisibility(View.VISIBLE);
                    refreshLoginCircle();

                    reportShelfStat( "wkr1018", "wkr101801");

                    if (adContainer.getVisibility() == View.VISIBLE) {
                        bottomAdHidden = true;
                        adContainer.setVisibility(View.GONE);
                    }
                } else if (backTopLayout.getVisibility() == View.VISIBLE && (dy > 10 || verticalOffset < pendingCount * 2)) {
                    // Hides and restores the bubble hidden by this listener.
                    backTopLayout.setVisibility(View.GONE);
                    refreshLoginCircle();
                    if (adContainer.getVisibility() != View.VISIBLE && bottomAdHidden) {
                        bottomAdHidden = false;
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Detached views release their video.
        shelfRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) { }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                NetworkChecker.releaseDetachedVideo(view, R.id.videoView);
            }
        });

        // Back-to-top uses onClick.
        backTopLayout.setOnClickListener(this);
        // No report when the entry is hidden.
        if(ReaderConfigUtil.isEntryHidden()) {
        } else {
            try {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
             // Toolbar title empty.
             toolbar.setTitle("");
            readDurationPromptText.setText(getResources().getString(R.string.my_book_shelf_lib));
            // Read history opens the library.
            benefitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(),
                                getPageId(), "wkr106", "wkr10605", -1, query(),
                                System.currentTimeMillis(), -1, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    IntentUtil.openBookLibrary(context);
                }
            });

            // The sign-in layout opens sign-in.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(),
                            getPageId(), "wkr106", "wkr10601", -1, query(),
                            System.currentTimeMillis(), -1, null);
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    intent.putExtra("sign_in_ext_source_id", "wkr10601");
                    startActivity(intent);
                }
            });

        // context set last, so earlier code uses getContext().
        context = getContext();
        stateView.setStateListener(this);
        stateView.setGoBookStoreListener(this);
        return rootView;
    }



    /**
     * Page id for every stat and op-data match.
     */
    @Override
    protected String getPageId() {
        return "wkr1";
    }

    /**
     * Page name.
     */
    @Override
    protected String getPageName() {
        return "BookshelfFragment";
    }

    /**
     * Read by the app bar listener.
     */
    public boolean shouldExpandBanner() {
        return expandBannerOnCollapse;
    }

    /**
     * This page is reported.
     */
    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    /**
     * Releases managers and callbacks.
     */
    @Override
    public void onDestroy() {
        HotReadingModelManager.getInstance().release();
        AppEventManager.getInstance().release();
        // Clears the deep-link timeout.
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
        // Unregisters the foreground listener.
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(foregroundListener);
        BookSubscribeManager.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    /**
     * Drops adapters so a new view builds fresh ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled.
        if (bookshelfAdapter != null) {
            bookshelfAdapter = null;
        }
        if (adBannerAdapter != null) {
            adBannerAdapter = null;
        }
        // Detached from views.
        shelfRecyclerView.setAdapter(null);
        bannerView.setAdapter(null);
        AudioPlayerManager.removeListener(audioStateListener);
        if (activityListener != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeActivityListener(activityListener);
        }
    }

    /**
     * Hidden or shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden: red bar, flush, videos.
        if (hidden) {
            setStatusBarTransparent(false);
            onWrapperStop();
            if (isResumed()) {
                playVisibleVideos();
            }
        } else {
            setStatusBarTransparent(true);
            onWrapperStart();
            refreshBannerAd(true);
        }

        // Network mode 0 needs a network for reloads.
        if (UserManager.getNetworkMode() == 0) {
            if (!hidden && stateView.isShowing() && NetworkUtils.isNetworkAvailable(getContext())) {
                dismissBubble(true);
                refreshShelf(false);
            } else if (!hidden && NetworkUtils.isNetworkAvailable(getContext())) {
                if (isNoMoreData) {
                    isNoMoreData = false;
                    initialized = true;
                    PickupPresenter.getInstance().requestShelfBooks(1, false, false);
                }
            } else if (!isHidden()) {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        } else {
            if (!hidden && stateView.isShowing()) {
                dismissBubble(true);
                refreshShelf(false);
            } else if (!hidden) {
                if (isNoMoreData) {
                    isNoMoreData = false;
                    initialized = true;
                    PickupPresenter.getInstance().requestShelfBooks(1, false, false);
                }
            } else if (!isHidden()) {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }

        // Hidden: stay stats and stale ads.
        if (hidden) {
            hideSlotAd();
            if (isShelfFull() && bookshelfAdapter != null && bookshelfAdapter.hasMultipleNodes()) {
                reportNewUserRecStay(1, bookshelfAdapter.getBookCount());
            }
            invalidateAds();
        } else {
            syncBookshelf();
            showBottomBubbleAd();
            trackBookShelfShow();

            if (isShelfFull() && bookshelfAdapter != null) {
                if (!hasLoadedCache && bookshelfAdapter.hasMultipleNodes()) {
                    reportNewUserRecShow("wkr27010103");
                } else if (hasLoadedCache && bookshelfAdapter.hasMultipleNodes()) {
                    reportNewUserRecShow("wkr27010102");
                }
            }
        }
        // Tab state 0 when shown.
        if (!hidden) {
            TabStateHelper.getInstance().setState(0);

        }
    }

    /**
     * Reports a visible bubble on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only with a visible bubble.
        if (adContainer.getVisibility() == View.VISIBLE && bubbleAd != null) {
            AdConductUtil.reportAdEvent(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
        }
        playVisibleVideos();
    }


    /**
     * Progress for the open dialog's book.
     */
    @Override
    public void onProgressChanged(int bookId, int stage) {
        if (selectedBook != null && cacheHolder != null && alertDialog != null && alertDialog.isShowing()) {
            if (selectedBook.book_id == bookId && alertDialog.isShowing()) {
                cacheHolder.container.setClickable(false);
                cacheHolder.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), stage));
            }
        }
    }

    /**
     * Resume work.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Shown: transparent bar and banner.
        if (!isHidden()) {
            setStatusBarTransparent(true);
            refreshBannerAd(true);
        }
        // Network mode 0 needs a network.
        if (UserManager.getNetworkMode() == 0) {
            if (isNoMoreData && NetworkUtils.isNetworkAvailable(getContext())) {
                isNoMoreData = false;
                initialized = true;
                PickupPresenter.getInstance().requestShelfBooks(1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }

        } else {
            if (isNoMoreData) {
                isNoMoreData = false;
                initialized = true;
                PickupPresenter.getInstance().requestShelfBooks(1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }
        // Syncs every resume.
        syncBookshelf();
        if (hasAutoOpened && batchSubscribeView != null) {
            batchSubscribeView.onResume();
        }
        if (isBannerShown && epubSubscribeView != null) {
            epubSubscribeView.onResume();
        }
        if (vipSubscribeView != null && isLoginTipsShown) {
            vipSubscribeView.queryPayResultIfNeeded();
        }


        // Re-evaluates the bubble.
        showBottomBubbleAd();

        if (bookShelfModels != null) {
            trackBookShelfShow();
        }

        // Tab bar when no panel is open.
        if (!hasAutoOpened && !isBannerShown && !isAudioPlaying) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyMainTab();
                }
            });
        }
        // Opens the pending book through the reader deep link, falling back to starting the reader directly.
        if (!firstResumePending && hasPendingOpen && isRefreshing) {
            // Example: book 42 gives bookid=42&chapterid=0.
            if (pendingBookId != 0) {
                try {
                    // Opens by deep link.
                    final String deeplinkurl = String.format("wkwfreader://app/go/read?bookid=%d&chapterid=%d", pendingBookId, 0);
                    IntentUtil.openUrl(getActivity(), deeplinkurl);
                } catch (Exception e) {
                    e.printStackTrace();
                    IntentUtil.startReader(getActivity(), pendingBookId);
                }
                PendingActionManager.getInstance().markHandled(0, pendingBookId);
                hasPendingOpen = false;
                isRefreshing = false;
                pendingBookId = 0;
            }
        }
        // First resume passed.
        if(firstResumePending) firstResumePending = false;

        // Visible videos play.
        if (!isHidden()) {
            onShelfVisible();
        }
    }


    /**
     * Saves the trigger count.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_taichi_recommend_book_trigger_count", getShelfType());
    }

    /**
     * Start.
     */
    @Override
    public void onStart() {
        // Wrapper before super.
        if (!isHidden()) {
            onWrapperStart();
        }
        super.onStart();
        // New-user shows for a sparse shelf.
        if (!isHidden() && bookshelfAdapter != null && isShelfFull()) {
            if (!hasLoadedCache && bookshelfAdapter.hasMultipleNodes()) {
                reportNewUserRecShow("wkr27010103");
            } else if (hasLoadedCache && bookshelfAdapter.hasMultipleNodes()) {
                reportNewUserRecShow("wkr27010102");
            }
        }
    }

    /**
     * Stop.
     */
    @Override
    public void onStop() {
        if (!isHidden()) {
            onWrapperStop();
        }
        super.onStop();
        hideSlotAd();
        // Hidden skips stats.
        if (isHidden()) return;
        if (bookshelfAdapter != null && isShelfFull() && bookshelfAdapter.hasMultipleNodes()) {
            reportNewUserRecStay(1, bookshelfAdapter != null ? bookshelfAdapter.getBookCount() : 0);
        }
        invalidateAds();
    }

    /**
     * Setup order.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData first.
        initData();
        initDialogAndListeners();
        initToolbarMenu();
        handleGlobalConfigChanged(new SwitchConfSuccess());
        initTouchListener();
    }


    /**
     * Opens the reader or detail.
     */
    @Override
    public void onGridBookClicked(int position, BookInfoBean bookInfo) {
        StatReporter.getInstance().setFromItemCode("wkr104602");
        StatParams stat_params = new StatParams();
        stat_params.put("book_id", bookInfo.getId());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr1046", "wkr104602",
                position, query(), System.currentTimeMillis(), bookInfo.getId(), stat_params);
        if (ReaderConfig2.getInstance().getOpenBookMode() == 1) {
            IntentUtil.startReader(getActivity(), bookInfo.getId());
        } else {
            IntentUtil.startBookDetail(getActivity(), bookInfo.getId(), true);
        }
    }

    /**
     * Bookstore.
     */
    @Override
    public void goBookStore(int type) {
        IntentUtil.startBookStore(this, type, true);
        try {
            StatReporter.getInstance().reportNativeClick(this.getExtSourceId(), getPageId(), "wkr1013",
                    "wkr101301", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {

        }
    }

    /**
     * Any panel or VIP hand-off.
     */
    public boolean isAnySubscribing() {
        return hasAutoOpened || isBannerShown || isAudioPlaying;
    }

    /**
     * Reader, and adds the book.
     */
    @Override
    public void onStarReadClicked(int position, DataBean model) {
        IntentUtil.startReader(getContext(), model.getId());
        ExposureReporter.getInstance().reportClick(getPageId(), model);
        if (!model.getHasBookShelf()) {
            PickupPresenter.getInstance().addToBookshelf(model.getId(), true, null, getExtSourceId(), getPageId(), "", "", true);
            ToastUtil.show(R.string.add_book_shelf_success);
        }
    }

    /**
     * Video play report.
     */
    @Override
    public void onVideoClicked(int clickType, int position, DataBean model, boolean isPlay) {
        ExposureReporter.getInstance().reportVideoPlay(0, position, isPlay ? 1 : 0, getPageId(), model.getId());
    }

    /**
     * Feed click.
     */
    @Override
    public void onFeedItemClicked(int row, int itemViewType, DataBean cons) {
        try {
            if (cons != null && cons.getFeed_style() != null) {
                FeedStyleModel feedStyle = cons.getFeed_style();
                // Insert at row.
                preloadBook(feedStyle.getBook_id(), row);
                String url = feedStyle.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    url += "&upack_rec_id=" + cons.getUpack_rec_id() + "&cpack_uni_rec_id=" + cons.getCpack_uni_rec_id();
                    IntentUtil.openUrl(getActivity(), url);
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

    /**
     * Ad rows ignored.
     */
    @Override
    public void onBookLongClick(int position, View view, BookShelfModel model) {
        if (model.getAdsBean() != null) return;
        openBookManage(model == null ? -1 : model.book_id, "long_press");

    }

    /**
     * Not 1.
     */
    public boolean canRefresh() {
        return lastPosition != 1;
    }

    /**
     * Recommendation click.
     */
    @Override
    public void onRecommendItemClicked(ShelfNodeDataWraper parentNode, DataBean model, int childIndex, boolean destroy) {
        if (model == null || ClickUtils.isFastClick()) {
            return;
        }
        String uPackId = null;
        String cPackId = null;
        // Local preload or mode 1 opens the reader.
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
            IntentUtil.openBookDetail(getContext(), model.getId(), true,uPackId, cPackId);
        }
        // Insert at childIndex.
        preloadBook(model.getId(), childIndex);
        try {
            HotReadingModelManager.getInstance().setBookOpened(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shake_anim", destroy ? 1: 0);
            int index = bookshelfAdapter.toNodeIndex(childIndex);
            jsonObject.put("position", index);
            jsonObject.put("upack", uPackId);
            jsonObject.put("cpack", cPackId);
            jsonObject.put("view_type", parentNode.getItemViewType());
            jsonObject.put("is_show_book_grade", !StringUtils.isEmpty(model.getScore_num()) && Double.valueOf(model.getScore_num()).doubleValue() > 0);
            jsonObject.put("book_grade", model.getScore_num());
            jsonObject.put("is_show_book_tag", !StringUtils.isEmpty(model.getTag_text()));
            jsonObject.put("book_tag", model.getTag_text());
            jsonObject.put("is_ad_desc", model.is_ad_desc());
            if(model.hasBookTags()) {
                jsonObject.put("book_tag_ids",  model.getBookTagsIds());
            }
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

    /**
     * Refresh list book.
     */
    @Override
    public void onRefreshBookItemClicked(DataBean parentNode, BookInfoBean bookInfo, int childIndex, int clickIndex) {
        if (ReaderConfig2.getInstance().getOpenBookMode() == 1) {
            IntentUtil.startReader(getContext(), bookInfo.getId());
        } else {
            IntentUtil.startBookDetail(getContext(), bookInfo.getId(), true);
        }
        HotReadingModelManager.getInstance().setBookOpened(true);
        StatParams sp = StatParams.create();
        sp.put("shake_anim", 0);
        int index = bookshelfAdapter.toNodeIndex(clickIndex);
        sp.put("position", index);
        sp.put("upack", "");
        sp.put("cpack", "");
        sp.put("view_type", parentNode.getItemViewType());
        sp.put("is_ad_desc", parentNode.is_ad_desc());
        StatReporter.getInstance().reportNativeClick(this.getExtSourceId(), getPageId(), "wkr1015",
                "wkr101501", -1, query(), System.currentTimeMillis(), bookInfo.getId(), sp);
        StatReporter.getInstance().setFromItemCode("wkr1015");
    }

    /**
     * Runs onRefresh with null.
     */
    public void manualRefresh() {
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

    /**
     * Replays while bannerPosition is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthAutoEvent(OpenBookEvent event) {
        if (bannerPosition == 0) {
            applyPendingShelfActions();
        }
    }

    /**
     * Distinct from 202.
     */
    private static final int REQUEST_LOCAL_TXT = 203;

    /**
     * The options popup's rows, in the order of showOptionsPopup's click positions: manage,
     * display mode (offering the mode not in use), auto-buy and local book import.
     */
    private List<BatchNumItem> buildOptionItems() {
        // Four rows.
        List<BatchNumItem> items = new ArrayList<>();

        BatchNumItem manageItem = new BatchNumItem();
        manageItem.setIconRes(R.drawable.icon_batch_manage);
        manageItem.setName(getString(R.string.books_manage));
        items.add(manageItem);

        BatchNumItem modeItem = new BatchNumItem();
        modeItem.setIconRes(isGridMode ? R.drawable.icon_list_mode : R.drawable.icon_wall_mode);
        modeItem.setName(getString(isGridMode ? R.string.list_mode : R.string.grid_mode));
        items.add(modeItem);

        BatchNumItem autoBuyItem = new BatchNumItem();
        autoBuyItem.setIconRes(R.drawable.icon_auto_buy);
        autoBuyItem.setName(getString(R.string.account_autobuy));
        items.add(autoBuyItem);

        BatchNumItem localItem = new BatchNumItem();
        // No icon.
        localItem.setName(getString(R.string.import_local_book));
        items.add(localItem);
        return items;
    }

    /**
     * Lets the user pick a TXT file; onActivityResult hands it to openLocalTxt.
     */
    private void openLocalBooks() {
        // Picker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Plain text, openable.
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_LOCAL_TXT);
    }

    /**
     * Copies the picked file into the app's local book folder and opens it, as a file uri, in the
     * local reader, which puts it on the shelf as a local book.
     */
    private void openLocalTxt(Uri uri) {
        // Needs uri and activity.
        if (uri == null || getActivity() == null) {
            return;
        }
        // Falls back to the last path segment.
        String name = uri.getLastPathSegment();
        // Display name query.
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !StringUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // Local books folder.
        File dir = new File(getActivity().getFilesDir(), "local_books");
        // Only the last name part; empty becomes local_book.txt; existing files are overwritten.
        File file = new File(dir, new File(StringUtils.isEmpty(name) ? "local_book.txt" : name).getName());
        dir.mkdirs();
        // Both streams close.
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no content at " + uri);
            }
            // 8 KB chunks.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            ToastUtil.show(R.string.load_failed_retry);
            return;
        }
        // Opens the copy.
        Intent intent = new Intent(getActivity(), LocalTxtReadBookActivity.class);
        intent.putExtra("open_local_book_resources", Uri.fromFile(file).toString());
        intent.putExtra("from_source", 0);
        startActivity(intent);
    }

    /**
     * An empty shelf: the list is rebuilt without books and the state view shows its empty page,
     * whose click leads to the bookstore.
     */
    private void showEmptyState(boolean needPostEvent) {
        // Rebuild, then the empty page.
        reloadShelf(needPostEvent);
        stateView.showNoData();
    }

    /**
     * When the shelf is seen again, the video cards in view play again.
     */
    private void onShelfVisible() {
        // Visible videos play again.
        NetworkChecker.playVisibleVideo(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
    }
}
