package com.zennora.reader.fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.adapter.AdShelfAdapter;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.application.AppEventManager;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BookShelfEarnDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.localBook.LocalTxtReadBookActivity;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.statistics.StatParams;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.AdUtils;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TouchHoleView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.wkvideo.Jzvd;
import com.zennora.reader.wkvideo.NetworkChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements
        BookShelfAdapter.OnShelfActionListener, BookShelfAdapter.OnBookLongClickListener, StateView.StateListener,
        StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener,
        BookShelfAdapter.OnVideoActionListener, ProgressListener {

    private View rootView;

    private View headerView;
    private WKRecyclerView shelfRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    private BookShelfAdapter adapter;
    private AdShelfAdapter bannerAdapter2 = null;

    private ImageView benefitIcon;
    private TextView readDurationText;

    private TextView readDurationPromptText;
    private TextView benefitText;
    private FrameLayout backTopLayout; // 返回顶部容器
    private ReadDurationResp.DataBean readDuration;
    private RelativeLayout emptyLayout;
    private boolean initialized = false;
    private boolean isAdPending = false;
    private boolean isAuthDone;
    private int lastPosition = -1;
    private long startTime;
    private StateView stateView;
    private Context context;
    private boolean isBannerShown2;

    private boolean bottomAdHidden = false;
    private BookshelfActionListener listener;
    private List<BookShelfModel> bookShelfModels;

    private WKCoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private int headerOffset;
    private ImageView headerImage;
    private FrameLayout adContainer;
    private TouchHoleView touchHoleView;
    private ExpandBannerView bannerView;
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private boolean enjoyReadShown = false;
    private DeepLinkFailRunnable deepLinkFailRunnable = null;
    /**
     * Bound to the main looper so posted runnables can touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean firstShow = true;
    private int pendingPosition = -1;

    private static final String[] storagePermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private boolean isAudioPlaying = false;
    private PaySuccessDialog balanceDialog = null;

    public interface BookshelfActionListener {
        void onActionPrimary();

        void onActionSecondary();
    }

    // 广告深链 5 秒未成功打开时的兜底处理
    class DeepLinkFailRunnable implements Runnable {
        boolean openFlag;

        public DeepLinkFailRunnable(boolean openFlag) {
            this.openFlag = openFlag;
        }

        @Override
        public void run() {
            if (deepLinkAdBean != null) {
                deepLinkAdBean.reportDeepLink5sFail();
                openAdLanding(openFlag, deepLinkAdBean);
                AdUtils.reportAdEvent(getAttachedActivity(), deepLinkAdBean, deepLinkAdBean.getAdPageType(), 1, "");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        // Only the event whose tag matches the book currently being handled is processed. Events
        // for any other book are dropped.
        if (!currentBookId.equals(event.getTag().toString())) {
            return;
        }
        if (loadingDialog != null) {
            dismissLoadingDialog();
        }
        int count = event.getCount();
        // Zero or a negative count, other than -1, takes the first branch. A count of -1 and any
        // positive count take the second.
        if (count != -1 && count <= 0) {
            showEpubSubscribe(true, true, null);
        } else {
            showEpubSubscribe(true, false, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean params){
        // Only these two request tags are handled. The tag picks the VIP type: "wkr101104" gives 1
        // and "wkr101104_EPUB" gives 2.
        if (!"wkr101104_EPUB".equals(params.getTag()) && !"wkr101104".equals(params.getTag())) {
            return;
        }
        dismissLoadingDialog();
        if (params.getCode() == 0 && params.hasData()) {
            String tag = String.valueOf(params.getTag());
            int vipType = 0;
            if ("wkr101104".equals(tag)) {
                vipType = 1;
            } else if ("wkr101104_EPUB".equals(tag)) {
                vipType = 2;
            }
            showVipSubscribe(params.getData(), vipType);
        } else {
            // On failure the audio flag is cleared and the main tab is refreshed to match.
            isAudioPlaying = false;
            notifyMainTab();
            // For code -3 the server message is dropped. The toast falls back to the generic retry
            // text, which is also used when the message is empty.
            String msg = params.getCode() == -3 ? null : params.getMessage();
            ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.load_failed_retry) : msg);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChangeEvent(VipStatusChangedEvent event){
        // Becoming VIP hides the bottom ad and clears enjoyReadShown. A non-VIP user gets the
        // bubble ad again only if the container is not already visible.
        if (UserManager.getUserInfo().isVip()) {
            adContainer.setVisibility(View.GONE);
            enjoyReadShown = false;
        } else if (adContainer.getVisibility() != View.VISIBLE) {
            showBottomBubbleAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(VoucherListByFieldRespBean params) {
        // voucherTag carries this instance's creation time, so voucher responses requested by
        // another instance are ignored.
        if (!voucherTag.equals(params.getTag())) {
            return;
        }
        dismissLoadingDialog();
        // A null item list is passed when the request failed or returned no data.
        showEpubSubscribe(false, false, params.getCode() == 0 && params.hasData()?params.getData().getItems():null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean params) {
        if (params.getCode() == 0 && params.getData() != null) {
            // The loop condition covers a null list. Every shelf entry with the bought book's id
            // is marked bought, including duplicates.
            for (int i = 0; bookShelfModels!=null&&i < bookShelfModels.size(); i++) {
                if (params.getData().getBook_id() == bookShelfModels.get(i).book_id) {
                    bookShelfModels.get(i).has_buy = 1;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlebookshelfAdRespBean(BookshelfAdRespBean params) {
        // A failed or empty ad response leaves the current banner untouched.
        if (params.getCode() == 0 && params.getData() != null && !params.getData().isEmpty()) {
            updateBannerAd(params.getData());

        }
    }


    @Override
    public void onLoginHeaderClicked() {
        trackAndLogin("wkr1045", "wkr104501");
    }

    public void pauseVideosInList() {
        // All players are released before the visible range is paused.
        Jzvd.releaseAll();
        NetworkChecker.pauseVisibleVideos(
                recyclerView,
                gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(),
                R.id.videoView
        );
    }

    @Override
    public void onAddFreeBookClicked() {
        dismissMainPanel();
    }


    private boolean adsStale;

    public void setPendingRefresh(boolean pendingRefresh) {
        isAdPending = pendingRefresh;
    }


    @Override
    public void onRefreshBooks(BookshelfRecommendRespBean.DataBean dataBean,
                               BookshelfRecommendRespBean.RefreshBookListBean refreshBookListBean, int position) {
        if (dataBean == null || refreshBookListBean == null) return;
        StatParams statParams = StatParams.obtain();
        String title = refreshBookListBean.getTitle();
        statParams.put("title", title);
        statParams.put("right_text", dataBean.getRight_text());
        statParams.put("view_type", dataBean.getItemViewType());

        StatReporter.getInstance().reportNativeClick(extSourceId(), pageId(), "wkr1015", "wkr101502", -1,
                query(), System.currentTimeMillis(), -1, statParams);

        reportUsedBookListShow(dataBean, position);
    }

    @Override
    public void onBookItemClicked(int position, View view, BookShelfModel bookInfo) {
        // Null items and rapid repeat taps are ignored. Ad entries are handled elsewhere, so
        // tapping one does nothing here.
        if (bookInfo == null || ClickUtils.isFastClick()) {
            return;
        }

        if (bookInfo.getAdsBean() != null) {
            return;
        }


        // An entry with book_id -1 only dismisses the main panel and opens no book.
        if(bookInfo.book_id ==-1){
            dismissMainPanel();
            return;
        }
        // Audio books take priority, then local books, then everything else goes to openBook.
        if(bookInfo.audio_flag == 1){
            IntentUtil.openAudioBook(getActivity(), bookInfo.book_id);
        }else{
            if (bookInfo.is_local_book == 1) {
                // Local books need storage permission. A blank path or a missing file leads to the
                // delete-confirmation prompt rather than the reader.
                if (!hasStoragePermissions()) {
                    ToastUtil.show("暂无存储权限，无法打开本地书籍");
                    return;
                }

                if(StringUtils.isEmpty(bookInfo.local_book_resources_path)){
                    confirmDeleteLocalBook(bookInfo.book_id);
                    return ;
                }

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
        // The permission-denied and blank-path branches return early and are not tracked. A
        // missing local file is still tracked. JSON errors are swallowed so tracking never stops
        // the tap.
        try {
            JSONObject ext = new JSONObject();
            ext.put("shake_anim", bookInfo.isNeedAnimWithShelf() ? 1 : 0);
            ext.put("reddot", bookInfo.isShowDot);
            ext.put("is_local_book", bookInfo.is_local_book);
            ext.put("is_audio_book", bookInfo.audio_flag);

            EventTracker.getInstance().track("native", extSourceId(), pageId(), "wkr105", "wx_user_event", -1, query(), System.currentTimeMillis(), null, ext);
            StatReporter.getInstance().reportNativeClick(extSourceId(), pageId(), "wkr105", null, -1, query(), System.currentTimeMillis(), bookInfo.book_id, ext);
        } catch (Exception e) {
        }
    }

    private boolean isFirstLoad2 = true;

    public void setListReady(boolean b){
        isBannerShown2 = b;
    }

    public boolean isPendingRefresh(){
        return isAdPending;
    }

    public  void setBookshelfListener(BookshelfActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInsertBookClosed(BookShelfInsertRecommendBookRespBean.DataBean insertBook) {
        StatReporter.getInstance().reportNativeClick(extSourceId(), pageId(), "wkr1046", "wkr104604",
                insertBook.getBook_id(), query(), System.currentTimeMillis(), -1, null);
    }

    private SmartRefreshLayout refreshLayout;

    /**
     * Recommendations need the shelf not marked today and a non-zero recommend flag.
     */
    public boolean shouldShowRecommend() {
        return !adsStale && UserManager.getRecommendFlag() != 0;
    }

    private boolean bookIdsChanged = false;
    private String currentBookId = null;
    private LoadingDialog loadingDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppEventManager.getInstance().addListener(downloadListener);
        // Reset before updateLoadingState so the loading view reflects a fresh, not yet loaded
        // shelf.
        initialized = false;
        updateLoadingState();
        LogUtil.debug("fhpfhp", "WKRApplication.get().isNeedAuthAutoFlag() : "+ WKRApplication.getInstance().isNeedAuthAutoFlag());

        // When automatic auth is still needed, the shelf is not loaded here and isAuthDone stays
        // false until auth completes.
        if (!WKRApplication.getInstance().isNeedAuthAutoFlag()) {
            isAuthDone = true;
            loadBookshelf();
        }else {
            isAuthDone = false;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 202/100 carries the ids of books checked for download. They are marked checked in
        // the adapter and queued. An empty or absent list changes nothing.
        if (requestCode == 202 && resultCode == 100) {
            ArrayList<Integer> checkedBookIds = data.getIntegerArrayListExtra("book_ids");
            if (checkedBookIds != null && checkedBookIds.size() > 0) {
                if (adapter != null) {
                    adapter.setBooksChecked(checkedBookIds, true);
                }
                bookIdsChanged = true;
                BookRepository.getInstance().pushDownloadQueue(checkedBookIds);
            }
        }else if (requestCode == 207 && resultCode == -1) {
            EventBus.getDefault().post(new ChangeChoosePayEvent());
        }
        // The state view receives every activity result, whatever the branch above.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_ad_img:
            case R.id.bottom_ad_close:
                handleBottomAdClick(v);
                break;
            case R.id.fl_back_top:
                shelfRecyclerView.scrollToPosition(0);
                reportEventStat("wkr1018","wkr101801");
                break;
            case R.id.tv_toolbar_read_duration:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (DeviceUtils.isReadDurationOn()) {
                    StatReporter.getInstance().reportNativeClick(extSourceId(), pageId(),
                            "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
                    if (DeviceUtils.isEarnCoinsOn()) {
                        // The view's tag is used only when it holds earn-coins data. Otherwise the
                        // dialog gets null.
                        ReadEarnCoinsRespBean.DataBean tag = readDurationText.getTag() instanceof ReadEarnCoinsRespBean.DataBean ? (ReadEarnCoinsRespBean.DataBean) readDurationText.getTag() : null;
                        new BookShelfEarnDialog(getActivity(), tag).show();
                        StatReporter.getInstance().reportShow(extSourceId(), pageId(),
                                "wkr1048", "wkr104801", -1, query(), System.currentTimeMillis(), -1, null);
                    } else {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).handleReadDurationClick();
                        }
                    }
                }
                break;
            case R.id.iv_header_bg:
                StatReporter.getInstance().reportNativeClick(extSourceId(), pageId(),
                        "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
                IntentUtil.openBenefitPage(getActivity());
                break;
            case R.id.tv_signin_status_button:
                try {
                    JSONObject jsonObject = new JSONObject();
                    // A sign-in status of 0 is reported while read-duration data has not loaded.
                    jsonObject.put("type", readDuration != null ? readDuration.getSign_status() : 0);
                    StatReporter.getInstance().reportNativeClick(extSourceId(), pageId(),"wkr1047","wkr104702", -1,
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

    private static final String KEY_TRIGGER_COUNT = "key_taichi_recommend_book_trigger_count";
    private static int recommendTriggerCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trigger count comes from saved state only when both keys are present. Otherwise it
        // comes from UserManager. The field is static, so every instance shares it.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("key_taichi_recommend_book_state")
                && savedInstanceState.containsKey(KEY_TRIGGER_COUNT)) {
            recommendTriggerCount = savedInstanceState.getInt(KEY_TRIGGER_COUNT);
        } else {
            recommendTriggerCount = UserManager.getRecommendTriggerCount();
        }
        // True when the stored shelf mark date is today. shouldShowRecommend then returns false.
        adsStale = DateUtils.isSameDay(PrefsHelper.getShelfMarkDate(), DateUtils.formatDate(System.currentTimeMillis()));
        // Screen height in pixels. It is the unit for the back-to-top scroll threshold in
        // onScrolled.
        pendingCount = DensityUtil.getScreenHeight(WKRApplication.getInstance());
        // The bubble ad is fetched here only when its switch is 1 and this page's ad config has no
        // position id.
        if (PrefsHelper.getBubbleAdSwitch() == 1) {
             if(GlobalConfigManager.getInstance().getAdConfig(pageId()).getPositionId().isEmpty()){
                 BookRepository.getInstance().fetchBookShelfBubbleAd();

             }
        }
    }

    private int pendingCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookshelf_new, container, false);
        bindViews();
        WKRApplication.getInstance().reportAuthError("wkr2701094",55,"");
        startTime = System.currentTimeMillis();

        //banner的相关回调
        bannerView.attachScrollListener(bannerClickListener);
        bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener2() {
            @Override
            public boolean canExpand() {
                // Expansion is allowed only when the banner has real items and the fragment is
                // added, visible and resumed.
                return bannerAdapter2 != null && bannerAdapter2.getRealCount() > 0 && isAdded() && isVisible() && isResumed();
            }
            @Override
            public void onExpandStart() {
                // Scrolling stays off during expansion. It is turned back on in onCollapseEnd.
                coordinatorLayout.setEnabled(false); // 禁用滚动
            }

            @Override
            public void onCollapseEnd() {
                // Posted so the title restyle, relayout and re-enabling run after the collapse has
                // finished on the UI thread.
                collapsingToolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleStyle();
                        collapsingToolbar.requestLayout();
                        coordinatorLayout.setEnabled(true);
                    }
                });
            }
            @Override
            public void onStateIdle() {
            }
            @Override
            public void onGuideDismiss() {
                touchHoleView.setVisibility(View.GONE);
            }
        });

        shelfRecyclerView.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float gesture) {
                // A positive gesture is reported as direction -1 and any other value as 1.
                int direction = gesture > 0 ? -1 : 1;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("direction", direction);
                    StatReporter.getInstance().reportCustomEvent(extSourceId(),
                            pageId(), null, "wkr27010277", -1, query(), System.currentTimeMillis(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shelfRecyclerView.addOnScrollListener(itemClickListener);
        shelfRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Videos auto-play only once scrolling stops. MainActivity is notified of the idle
                // state only when it hosts this fragment.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    NetworkChecker.playVisibleVideo(
                            recyclerView,
                            gridLayoutManager.findFirstVisibleItemPosition(),
                            gridLayoutManager.findLastVisibleItemPosition(),
                            R.id.videoView
                    );

                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).onShelfScrollIdle();
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滚动较远且向上滑时显示返回顶部按钮并暂时隐藏底部广告，回到顶部附近或向下滑时恢复
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                // Shows the back-to-top button only after scrolling more than two screen heights
                // and moving upward by more than 10 px in one step. With a 2000 px screen, the
                // offset must pass 4000 px. The bottom ad is hidden at the same time.
                // bottomAdHidden records that this listener hid it, so only this listener brings
                // it back.
                if (backTopLayout.getVisibility() != View.VISIBLE && verticalOffset > pendingCount * 2 && dy < -10) {
                    backTopLayout.setVisibility(View.VISIBLE);
                    refreshLoginCircle();

                    reportShelfStat( "wkr1018", "wkr101801");

                    if (adContainer.getVisibility() == View.VISIBLE) {
                        bottomAdHidden = true;
                        adContainer.setVisibility(View.GONE);
                    }
                } else if (backTopLayout.getVisibility() == View.VISIBLE && (dy > 10 || verticalOffset < pendingCount * 2)) {
                    backTopLayout.setVisibility(View.GONE);
                    refreshLoginCircle();
                    if (adContainer.getVisibility() != View.VISIBLE && bottomAdHidden) {
                        bottomAdHidden = false;
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        shelfRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) { }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A video view that scrolls off screen is released so it does not keep playing
                // while detached.
                NetworkChecker.releaseDetachedVideo(view, R.id.videoView);
            }
        });

        backTopLayout.setOnClickListener(this);
        // The library-entry show event is reported only when the entry is not hidden.
        if(ReaderConfigUtil.isEntryHidden()) {
        } else {
            try {
                StatReporter.getInstance().reportShow(extSourceId(), pageId(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
             toolbar.setTitle("");
            readDurationPromptText.setText(getResources().getString(R.string.my_book_shelf_lib));
            benefitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StatReporter.getInstance().reportNativeClick(extSourceId(),
                                pageId(), "wkr106", "wkr10605", -1, query(),
                                System.currentTimeMillis(), -1, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    IntentUtil.openBookLibrary(context);
                }
            });

            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatReporter.getInstance().reportNativeClick(extSourceId(),
                            pageId(), "wkr106", "wkr10601", -1, query(),
                            System.currentTimeMillis(), -1, null);
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    intent.putExtra("sign_in_ext_source_id", "wkr10601");
                    startActivity(intent);
                }
            });

        // Captured after the listeners are set. The benefit-text click reads it later, when the
        // user taps.
        context = getContext();
        stateView.setStateListener(this);
        stateView.setGoBookStoreListener(this);
        return rootView;
    }
}
