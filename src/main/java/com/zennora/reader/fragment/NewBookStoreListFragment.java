/*
 * Shows one book-store channel as a paged grid list. It asks BookStoreDataManager for a page. The
 * reply comes back as a main-thread EventBus event, matched by this fragment's tag, and fills
 * dataList, which BookStoreAdapter2 renders. The adapter calls back here for clicks and shows.
 * These open screens through ActivityRouter when forLockMall is set, or through IntentUtil
 * otherwise, and then feed a small chain of report helpers that ends in EventTracker and
 * StatReporter. Scroll listeners drive item exposure reports, the floating menu indicators, the
 * back-to-top button, video autoplay and scroll-direction events. A one-second Runnable loop ticks
 * section countdowns, and a weak-reference Handler delays the daily rank-show count.
 */
package com.zennora.reader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.BookListDetailActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.adapter.GridSpacingDecoration;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.listener.AudioPlayerListener;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.banner.Banner;
import com.zennora.reader.bean.ExtParamsBen;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.bookstore.event.BookStoreListEvent;
import com.zennora.reader.bookstore.event.CloseH5Event;
import com.zennora.reader.bookstore.holder.SectionBookListHolder;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.event.BookStoreFlowTagsMoreClickEvent;
import com.zennora.reader.event.BookStoreShelfBookUpdateEvent;
import com.zennora.reader.event.ListScroolToTopEvent;
import com.zennora.reader.event.RefreshRecommendEven;
import com.zennora.reader.event.ScrollDirectionChangedEvent;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.model.RespBean.SexDetectIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.TagBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookStoreDataManager;
import com.zennora.reader.mvp.presenter.LocalPushManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.PlayerManager;
import com.zennora.reader.mvp.reporter.ExposureReporter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.style.ShowStyleChecker;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.ActivityRouter;
import com.zennora.reader.util.AuthStatReporter;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.BannerView;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.SwipeGestureListener;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.loadinghelper.callback.LoadingHelperCallback;
import com.zennora.reader.view.loadinghelper.LoadingHelper;
import com.zennora.reader.view.loadinghelper.StyledLoadingView;
import com.zennora.reader.wkvideo.Jzvd;
import com.zennora.reader.wkvideo.NetworkChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBookStoreListFragment extends BaseFragment implements StateView.StateListener,
        Runnable, ExpandBannerView.BannerStateListener, BookStoreAdapter2.BookStoreActionListener, OnRefreshListener,
        LoadingHelperCallback, View.OnClickListener, BookStoreAdapter2.BannerVideoListener {
    /**
     * Starts as the bare class name, and onCreateView appends listKey when listKey is set. List
     * responses and countdown events are ignored unless their tag equals this value, so two
     * channel fragments never consume each other's replies.
     */
    private String tag = NewBookStoreListFragment.class.getSimpleName();

    /**
     * When true, every navigation goes through ActivityRouter instead of IntentUtil. It is read
     * from the "params_forlockmall" argument in onCreateView, which newInstance does not put, so
     * fragments built by newInstance keep the default false.
     */
    private boolean forLockMall = false;

    private SmartRefreshLayout refreshLayout;
    private StateView stateView;
    private WKRecyclerView recyclerView;
    private BookStoreAdapter2 adapter;
    /**
     * Stays null until the first list response creates it. The exposure listener, the grid
     * decoration and the indicator logic all index this list with adapter positions, so its order
     * must match what the adapter shows.
     */
    private List<BookStoreItem> dataList;
    private String listKey;
    private String bookmallModelStyle;
    private String abid;

    private LinearLayout indicatorsLayout;
    private FrameLayout indicatorGroup;

    /**
     * The section whose menu entries are mirrored in the floating indicator bar. It is set from
     * the adapter's DataBeanListener when that section is bound, and it is rebound on every
     * visible change.
     */
    private NewBookStoreListRespBean.DataBean indicatorBean;
    private ViewGroup backTopView;
    /**
     * Page number sent with the next load-more request. reloadFromStart and refreshAll reset it to
     * 0, and each successful response overwrites it with the page the server returns.
     */
    private int page;
    private LoadingHelper loadingHelper;
    /**
     * Value 5 switches the gray background, the top padding and StyledLoadingView in onInitView
     * and initView, and it also turns off the floating indicators. Its string form decides
     * isSpecialStyle, and that in turn picks the page-code prefix.
     */
    private int bookmallModel;

    /**
     * The detector is fed only from touchListener, and only while both rootVisible and
     * mIsFragmentVisible are true. The listener is added to the hosting BaseActivity in
     * initTouchListener and removed in onDestroyView.
     */
    private GestureDetector gestureDetector;
    private BaseActivity.TouchEventListener touchListener;

    /**
     * Runs the delayed rank-show count on the main thread. It holds the fragment only through a
     * WeakReference, so a message still queued does not keep a destroyed fragment reachable.
     */
    private static final class RankRefreshHandler extends Handler {
        private final WeakReference<NewBookStoreListFragment> fragmentRef;

        public RankRefreshHandler(NewBookStoreListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment was already collected, so the message is dropped.
            if (fragmentRef.get() == null) {
                return;
            }
            if (msg != null) {
                // The lock is checked again at delivery time, because another path may have
                // recorded the rank show during the one-second delay set in onRankClick.
                if (!WKRApplication.getInstance().isPullAppLocked()) {
                    fragmentRef.get().refreshRankIfResumed();
                } else {
                    LogUtil.d("rank", "1 record rank already refreshed");
                }
            }
        }
    }

    /**
     * Receives the delayed message from onRankClick. onDestroyView clears its queue, so no count
     * is recorded after the view is gone.
     */
    private final RankRefreshHandler rankRefreshHandler = new RankRefreshHandler(this);

    /**
     * Maps each item that the ExposureScrollListener reports as exposed to one show report, chosen
     * by the item's view type. Each branch also checks the item's class, so a type paired with an
     * unexpected bean reports nothing. View types that match no branch are silently skipped.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            // Positions outside dataList, or null entries, are ignored, so a stale position after
            // a refresh cannot throw.
            if (dataList != null && position >= 0 && position < dataList.size()) {
                if (dataList.get(position) == null) {
                    return;
                }
                int itemViewType = dataList.get(position).getItemViewType();
                if ((itemViewType == 2 || itemViewType == 16) &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.DataBean) {
                    NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) dataList.get(position);
                    reportMenuExposure(dataBean);
                } else if ((itemViewType == 999 || itemViewType == 996) &&
                        dataList.get(position) instanceof NodeDataWraper) {
                    NodeDataWraper wraper = (NodeDataWraper) dataList.get(position);
                    if (wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                        reportSectionTitleClick((NewBookStoreListRespBean.DataBean) wraper.getData());
                    }
                } else if ((itemViewType == 4 || itemViewType == 3 || itemViewType == 17 || itemViewType == 26
                        || itemViewType == 33 || itemViewType == 31)
                        && dataList.get(position) instanceof NewBookStoreListRespBean.ListBean) {
                    NewBookStoreListRespBean.ListBean book = (NewBookStoreListRespBean.ListBean) dataList.get(position);
                    reportBookClick(book);
                } else if (itemViewType == 5 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.ListBean) {
                    NewBookStoreListRespBean.ListBean listBean = (NewBookStoreListRespBean.ListBean) dataList.get(position);
                    reportCateClick(listBean);
                } else if (itemViewType == 998 &&
                        dataList.get(position) instanceof NodeDataWraper) {
                    NodeDataWraper dataBean = (NodeDataWraper) dataList.get(position);
                    if (dataBean.getData() instanceof NewBookStoreListRespBean.DataBean) {
                        reportSectionMoreClick((NewBookStoreListRespBean.DataBean) dataBean.getData());
                    }
                } else if (itemViewType == 6 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.ListBean) {
                    NewBookStoreListRespBean.ListBean listBean = (NewBookStoreListRespBean.ListBean) dataList.get(position);
                    reportTopicClickFromTopic(listBean);
                } else if (itemViewType == 30 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.ListBean) {
                    NewBookStoreListRespBean.ListBean listBean = (NewBookStoreListRespBean.ListBean) dataList.get(position);
                    reportTopicClick(listBean);
                } else if (itemViewType == 18) {
                    if (dataList.get(position) instanceof NodeDataWraper) {
                        NodeDataWraper dataBean = (NodeDataWraper) dataList.get(position);
                        if (dataBean.getData() instanceof List) {
                            reportBookList((List<NewBookStoreListRespBean.ListBean>) dataBean.getData());
                        }
                    }
                } else if (itemViewType == 44) {
                    if (dataList.get(position) instanceof NodeDataWraper) {
                        NodeDataWraper dataBean = (NodeDataWraper) dataList.get(position);
                        if (dataBean.getData() instanceof List) {
                            reportBookList((List<NewBookStoreListRespBean.ListBean>) dataBean.getData());
                        }
                    }
                } else if (itemViewType == 19 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.DataBean) {
                    reportCustomerRecommend((NewBookStoreListRespBean.DataBean) dataList.get(position));
                } else if (itemViewType == 23 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.DataBean) {
                    reportBookListConversion((NewBookStoreListRespBean.DataBean) dataList.get(position));
                } else if (itemViewType == 25 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.DataBean) {
                    reportSectionTitleClick((NewBookStoreListRespBean.DataBean) dataList.get(position));
                } else if ((itemViewType == 10 || itemViewType == 9 || itemViewType == 8
                        || itemViewType == 11 || itemViewType == 12 || itemViewType == 13
                        || itemViewType == 27 || itemViewType == 28 || itemViewType == 29)
                        && dataList.get(position) instanceof NewBookStoreListRespBean.ListBean) {
                    NewBookStoreListRespBean.ListBean listBean = (NewBookStoreListRespBean.ListBean) dataList.get(position);
                    reportFeedBookClick(listBean);
                } else if (itemViewType == 32 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.DataBean) {
                    NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) dataList.get(position);
                    reportOfficialListExposure(dataBean);
                } else if (itemViewType == 34 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.DataBean) {
                    NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) dataList.get(position);
                    reportBookExposure(dataBean);
                } else if (itemViewType == 43 &&
                        dataList.get(position) instanceof NewBookStoreListRespBean.DataBean) {
                    NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) dataList.get(position);
                    reportBookMoreStat(dataBean);
                }
            }
        }
    });
    /**
     * Set by refreshOnEvent when a refresh was requested while hidden. The next
     * onFragmentVisibleChange(true) reloads from page 0 and clears it.
     */
    private boolean needsRefresh;

    /***
     * 全局播放器监听器
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void onStart() {
            // Every player callback repaints the visible rows with the current AudioInfo as
            // payload, so rows can update their play state without a full rebind. The listener is
            // added in initView and removed in onDestroyView.
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPause() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onStop() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onAudioInfoChanged(AudioInfo audioInfo) {
            refreshAudioItems(audioInfo);
        }

        @Override
        public void onFinish() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }
    };

    /**
     * Main-thread Handler created in onCreate. It runs this fragment's run() once per second for
     * the countdowns.
     */
    private Handler handler;
    /**
     * True while a tick is scheduled. It guards handleCountDownTimerEvent against posting a second
     * loop.
     */
    private boolean countDownRunning = false;
    /**
     * Mirrors the root store fragment's hidden state, from onRootBookStoreFragmentHiddenChanged.
     * Swipe gestures are only fed to the detector while it is true.
     */
    private boolean rootVisible = true;
    /**
     * Countdown sections that are still ticking, added by handleCountDownTimerEvent and emptied by
     * clearCountDown.
     */
    private List<NodeDataWraper> countDownList;
    private GridLayoutManager gridLayoutManager;

    /**
     * Shifts the back-to-top button to match the MainActivity bottom bar. If the bar shows, the
     * button is lifted by half the bar height; otherwise its translation is reset. Other host
     * activities are left unchanged.
     */
    private void syncBackTopTranslation() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.isBottomBarVisible()) {
                showBackTop(activity.getBottomBarHeight());
            } else {
                hideBackTop(activity.getBottomBarHeight());
            }
        }
    }

    /**
     * Runs only when all four application and preference flags match. It then logs a custom event
     * and re-anchors the grid at the last visible item with offset 0, which puts that row at the
     * top of the screen.
     */
    private void refreshDataIfSecondShow() {
        if (WKRApplication.getInstance().isPushMaster() &&
                PrefsHelper.getRefreshMode() == 1
                && !WKRApplication.getInstance().mInitDone
                && WKRApplication.getInstance().mSplashFlagB) {
            LogUtil.i(tag, "refresh--->isSecondShowRefreshData");

            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                return;
            }
            GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Position 0, or -1 when nothing is laid out, causes no scroll and no report.
            if (lastVisibleItemPosition > 0) {
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null,
                        "wkr27010512", -1, query(), System.currentTimeMillis(), null);
                linearLayoutManager.scrollToPositionWithOffset(lastVisibleItemPosition, 0);
            }
        }
    }

    /**
     * A null model counts as invalid, so every video callback below can return early on this
     * single check.
     */
    private boolean isValidVideo(VideoModel videoModel) {
        return videoModel != null && videoModel.isValid();
    }

    /**
     * Records the rank show now if the fragment is resumed. Otherwise it sets
     * resumeRefreshPending, and onResume records the show on the next visible resume.
     */
    private void refreshRankIfResumed() {
        if (isResumed()) {
            recordRankShow();
            resumeRefreshPending = false;
        } else {
            resumeRefreshPending = true;
        }
    }

    /**
     * Set when the delayed rank message arrives while the fragment is not resumed. onResume
     * consumes it.
     */
    private boolean resumeRefreshPending = false;

    /**
     * Counts rank-list shows per day, and only once per process lock. Once the application-wide
     * pull lock is set, later calls return at once. Example: stored count 3 with today's tag gives
     * 4, while a stored tag from another day stores today's tag and resets the count to 1.
     */
    private void recordRankShow() {
        if (WKRApplication.getInstance().isPullAppLocked()) {
            LogUtil.d("rank", "record rank already refreshed");
            return;
        }

        // The lock is set before the count is written, so a second caller arriving later sees it
        // and skips.
        WKRApplication.getInstance().setPullAppLocked(true);
        int refresh_rank_count = ReaderConfig.getRankShowCount();
        long storetag = ReaderConfig.getRankShowDate();
        long todaytag = DateUtils.getTodayTag();
        if (todaytag != storetag) {
            LogUtil.d("rank", "date changed stored, storetag:" + storetag + " todayTag:" + todaytag);
            ReaderConfig.setRankShowDate(todaytag);
            ReaderConfig.setRankShowCount(1);
        } else {
            refresh_rank_count++;
            ReaderConfig.setRankShowCount(refresh_rank_count);
        }
        LogUtil.d("rank", "add rank show count");
    }

    /**
     * Sends one page request through BookStoreDataManager, tagged with this fragment's tag so the
     * reply can be matched. A local push held by the main activity sends its e_str along.
     */
    private void requestPage(int page) {
        // Besides the push e_str, it sends the stored rank refresh count, the store request type
        // and three week-rank click flags.
        AuthStatReporter.reportTabClick(listKey);
        String e_str = "";
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.getLocalPushParams() != null && mainActivity.getLocalPushParams().getE_str() != null
                    && !StringUtils.isEmpty(mainActivity.getLocalPushParams().getE_str())) {
                e_str = mainActivity.getLocalPushParams().getE_str();
            }
        }

        int refresh_rank_count = ReaderConfig.getRefreshRankCount();

        LogUtil.d("rank", "refresh_rank_count:" + refresh_rank_count);
        int eftean = PrefsHelper.getStoreRequestType();
        int weekPre2numIsClick = 0;
        int weekPreIsClick = 0;
        int weekCurrentIsClick = 0;
        // The flags are read only when week rank is enabled. On the first request of a new day,
        // all three are zeroed and today's tag is stored, so the server receives zeros. Stored
        // flags are sent only when the stored day matches today.
        if (PrefsHelper.getWeekRankEnable() == 1) {
            long todaydatetag = DateUtils.getTodayTag();
            long tagStored = PrefsHelper.getWeekRankDate();

            if (todaydatetag == tagStored) {
                weekCurrentIsClick = PrefsHelper.getWeekCurrentClick();
                weekPreIsClick = PrefsHelper.getWeekPreClick();
                weekPre2numIsClick = PrefsHelper.getWeekPre2Click();
            } else {
                PrefsHelper.setWeekCurrentClick(0);
                PrefsHelper.setWeekPreClick(0);
                PrefsHelper.setWeekPre2Click(0);
                PrefsHelper.setWeekRankDate(todaydatetag);
            }
        }

        // The reply arrives later as a BookStoreListEvent handled by handleBookStoreListResponse.
        // It is matched there by tag, not by page.
        BookStoreDataManager.getInstance().requestBookStoreList(tag, listKey, page, abid, bookmallModelStyle, forLockMall, e_str,
                refresh_rank_count, eftean, weekCurrentIsClick, weekPreIsClick, weekPre2numIsClick);

        // After one request has carried a positive current-week click, all three flags become -1.
        // A flag of -1 fails the "> 0" check in onFragmentVisibleChange, so that click forces only
        // one reload.
        if (weekCurrentIsClick > 0) {
            PrefsHelper.setWeekCurrentClick(-1);
            PrefsHelper.setWeekPreClick(-1);
            PrefsHelper.setWeekPre2Click(-1);
        }
    }


    /**
     * Restores the keys written by onSaveInstanceState. Of these values, page is the only one that
     * onCreateView does not read again from the arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (savedInstanceState.containsKey("params_list_key")) {
                listKey = savedInstanceState.getString("params_list_key");
            }
            if (savedInstanceState.containsKey("params_abid")) {
                abid = savedInstanceState.getString("params_abid");
            }
            if (savedInstanceState.containsKey("page")) {
                page = savedInstanceState.getInt("page");
            }

            if (savedInstanceState.containsKey("params_bookmall_model")) {
                bookmallModel = savedInstanceState.getInt("params_bookmall_model");
            }
            if (savedInstanceState.containsKey("params_bookmall_model_style")) {
                bookmallModelStyle = savedInstanceState.getString("params_bookmall_model_style");
            }

            if (savedInstanceState.containsKey("params_forlockmall")) {
                forLockMall = savedInstanceState.getBoolean("params_forlockmall", false);
            }
        }

        // Created here, on the main thread, so the countdown ticks in run() touch the views on the
        // UI thread.
        handler = new Handler();
    }

    /**
     * Stops any running countdown first, so old sections do not keep ticking against a list about
     * to be replaced, and then asks for page 0.
     */
    private void reloadFromStart() {
        clearCountDown();
        page = 0;
        requestPage(page);
    }

    //显示添加到书架的提示信息
    private void showAddShelfSuccess() {
        ToastUtil.show(R.string.add_book_shelf_success);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * Builds the page code from listKey with a prefix chosen by isSpecialStyle. Example: listKey
     * "boy" in a non-special style gives "wkr73_boy", and an empty listKey gives just "wkr73_".
     * Most position codes below append "01" plus a section key to this value.
     */
    @Override
    protected String getPageCode() {
        String newServerPageCode;

        if (StringUtils.isEmpty(listKey)) {
            newServerPageCode = "";
        } else {
            newServerPageCode = listKey;
        }

        if (isSpecialStyle()) {
            newServerPageCode = "wkr93_" + newServerPageCode;
        } else {
            newServerPageCode = "wkr73_" + newServerPageCode;
        }
        return newServerPageCode;
    }

    @Nullable
    @Override
    protected String getFragmentTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTouchListener();
    }

    /**
     * Packs the four values into the arguments bundle. An empty or null abid is stored as "", so
     * the stat code later puts "" rather than null under "abid".
     */
    public static NewBookStoreListFragment newInstance(String listKey,
                                                       String abid,
                                                       int bookmallModel,
                                                       String bookmallModelStyle) {
        String tempAbidString = abid;
        if (StringUtils.isEmpty(abid)) {
            tempAbidString = "";
        }
        Bundle bundle = new Bundle();
        bundle.putString("params_list_key", listKey);
        bundle.putString("params_abid", tempAbidString);
        bundle.putInt("params_bookmall_model", bookmallModel);
        bundle.putString("params_bookmall_model_style", bookmallModelStyle);
        NewBookStoreListFragment fragment = new NewBookStoreListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        stateView = view.findViewById(R.id.stateView);
        recyclerView = view.findViewById(R.id.recycleView);
        // Model 5 uses a gray background and an 8dp top pad on the list.
        if (bookmallModel == 5) {
            refreshLayout.setBackgroundColor(getResources().getColor(R.color.gray_f4));
            stateView.setBackgroundColor(getResources().getColor(R.color.gray_f4));
            recyclerView.setPadding(0, DensityUtil.dp2px(8), 0, 0);
        }

        indicatorGroup = view.findViewById(R.id.fl_indicator_group);
        indicatorsLayout = view.findViewById(R.id.ll_indicators);
        // The indicator bar and the back-to-top button start hidden. The scroll callbacks in
        // initView reveal them.
        indicatorGroup.setVisibility(View.GONE);
        backTopView = view.findViewById(R.id.fl_back_top);
        backTopView.setVisibility(View.GONE);

        AuthStatReporter.reportTabSelected(listKey);

        initView();
    }

    /**
     * Wires the list once the views are found. It sets up refresh with no load-more on the refresh
     * layout, a 4-span grid, spacing decoration, touch velocity reporting, the adapter and its
     * callbacks, LoadingHelper for paging, and the scroll listeners. It rebinds dataList if data
     * survived from an earlier view, and it registers the audio listener.
     */
    private void initView() {

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        stateView.setStateListener(this);

        backTopView.setOnClickListener(this);

        recyclerView.getRecycledViewPool();
        // Four spans per row; how many spans each item takes is up to the adapter. The same
        // manager is used by every visible-range lookup in this class.
        gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // No item animator, so payload updates from countdown ticks and audio changes redraw in
        // place without change animations.
        recyclerView.setItemAnimator(null);

        // Spacing uses 10dp and 16dp. Only ListBean items of view type 3 or 5 give their own
        // position to the decoration; every other item reports 0.
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), DensityUtil.dp2px(10), DensityUtil.dp2px(16)) {
            @Override
            protected int getItemPosition(int itemPosition) {
                int position = 0;
                if (dataList.get(itemPosition) instanceof NewBookStoreListRespBean.ListBean) {
                    NewBookStoreListRespBean.ListBean listBean = ((NewBookStoreListRespBean.ListBean) dataList.get(itemPosition));
                    int viewType = listBean.getView_type();
                    if (viewType == 3 || viewType == 5) {
                        position = listBean.getPosition();
                    }
                }
                return position;
            }
        });


        recyclerView.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {

            @Override
            public void onTouchChanged(float velocityY) {
                // A positive fling velocity is sent as direction -1 and any other value as 1, to
                // both EventTracker and StatReporter.
                int dir = velocityY > 0 ? -1 : 1;
                try {
                    //bookstore_shelf_scroll(书城的翻动)
                    JSONObject extParam = new JSONObject();
                    extParam.put("direction", dir);
                    EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(),
                            null, "wx_book_store_conversion_rate_event",
                            -1, query(), System.currentTimeMillis(), "wkr27010416", extParam);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null,
                            "wkr27010416", -1, query(), System.currentTimeMillis(), extParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // dataList may still be null here on a first load; handleBookStoreListResponse creates it
        // and passes it to updateItems.
        adapter = new BookStoreAdapter2(recyclerView, getContext(), dataList);
        adapter.setFragment(this);
        loadingHelper = new LoadingHelper();
        if (bookmallModel == 5) {
            loadingHelper.setLoadingView(new StyledLoadingView());
        }
        // LoadingHelper owns the footer and calls onLoadMore. Load-more is switched on here only
        // when data is already present; otherwise the first successful response turns it on.
        loadingHelper.attach(recyclerView, adapter, this);
        if (dataList != null && !dataList.isEmpty()) {
            loadingHelper.setLoadMoreEnabled(true);
        }
        recyclerView.addOnScrollListener(scrollListener);

        adapter.setStateListener(this);
        adapter.setActionListener(this);
        // When the adapter binds the section that holds menus, that section becomes the indicator
        // source and the floating bar is rebuilt and re-evaluated at once.
        adapter.setDataListener(new BookStoreAdapter2.DataBeanListener() {
            @Override
            public void onDataBound(NewBookStoreListRespBean.DataBean dataBean) {
                indicatorBean = dataBean;
                bindIndicators(indicatorBean);

                updateIndicatorVisibility();
            }
        });

        adapter.setBannerVideoListener(this);
        // lastDirection is 0 at start, 1 after an upward post and 2 after a downward one, so each
        // direction change is posted only once.
        loadingHelper.setScrollListener(new LoadingHelper.LoadingScrollListener() {
            private int lastDirection = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateIndicatorVisibility();

                // When scrolling stops, visible videos may autoplay and the MainActivity tab bar
                // is shown again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    NetworkChecker.autoPlayVisibleVideo(recyclerView,
                            gridLayoutManager.findFirstVisibleItemPosition(),
                            gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);

                    if (getActivity() instanceof MainActivity) {
                        MainActivity parentActivity = (MainActivity) getActivity();
                        parentActivity.showTabBar();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateIndicatorVisibility();
                // The button shows after at least two screen widths of offset and an upward move
                // of more than 10px. Example: with a 1080px-wide screen it needs offset 2160 and
                // dy < -10. It hides on a downward move over 10px or when the offset drops below
                // that threshold, and each time it appears a show report is sent.
                int scrollY = recyclerView.computeVerticalScrollOffset();
                if (backTopView.getVisibility() != View.VISIBLE && scrollY >= screenWidth * 2
                        && dy < -10) {
                    syncBackTopTranslation();
                    backTopView.setVisibility(View.VISIBLE);
                    String positionCode = isSpecialStyle() ? "wkr9302" : "wkr7302";
                    String itemCode = isSpecialStyle() ? "wkr930201" : "wkr730201";
                    reportBannerExpose(positionCode, itemCode);
                } else if (backTopView.getVisibility() == View.VISIBLE && (dy > 10 || scrollY < screenWidth * 2)) {
                    backTopView.setVisibility(View.GONE);
                }

                LogUtil.d("ZZZZZZ", "dy -> " + dy);

                // 滑动方向变化时通知
                int flag = 0;
                // Moves of 20px or less do not count. Example: dy 25 from rest posts
                // scroll-to-bottom, a further dy 30 posts nothing, and then dy -25 posts
                // scroll-to-top.
                if (Math.abs(dy) > 20) {
                    if (dy > 0 && lastDirection != 2) {
                        flag = 2;
                        lastDirection = flag;
                        ScrollDirectionChangedEvent.postScroll2Bottom();
                    } else if (dy < 0 && lastDirection != 1) {
                        flag = 1;
                        lastDirection = flag;
                        ScrollDirectionChangedEvent.postScroll2Top();
                    }
                }

                if (adapter == null) {
                    return;
                }

                // Scroll deltas go to the recommend window only while a SectionBookListHolder is
                // attached; the child attach listener below sets and clears it.
                if (!adapter.hasRecommendWindow()) {
                    return;
                }

                adapter.getRecommendWindow().handleScroll(dx, dy);
            }
        });
        // Attach and detach keep the adapter's recommend window pointing at the attached
        // SectionBookListHolder. Detach also releases any video in the departing row.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                attachViewHolder(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                detachViewHolder(view);
            }
        });

        // Restores a list that outlived its view, with no new request, so returning to the tab
        // shows the old data at once.
        if (dataList != null && !dataList.isEmpty()) {
            stateView.hide();
            AuthStatReporter.reportTabShow(listKey);
            adapter.updateItems(dataList);
        }

        // Paired with removeListener in onDestroyView, so each created view adds exactly one
        // listener.
        AudioPlayerManager.addListener(audioPlayerListener);
    }

    /**
     * Notifies the visible range with the audio info as payload. Example: first 2 and last 6
     * notify five items from 2. With no linear layout, or no laid-out items, both ends clamp to 0
     * and only item 0 is notified.
     */
    private void refreshAudioItems(AudioInfo audioInfo) {
        if (adapter == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int firstVisiblePosition;
        int lastVisiblePosition;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            firstVisiblePosition = manager.findFirstVisibleItemPosition();
            lastVisiblePosition = manager.findLastVisibleItemPosition();
        } else {
            lastVisiblePosition = 0;
            firstVisiblePosition = 0;
        }
        if (firstVisiblePosition < 0) {
            firstVisiblePosition = 0;
        }
        if (lastVisiblePosition < 0) {
            lastVisiblePosition = 0;
        }
        adapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1, audioInfo);
    }

    /**
     * Releases any video in the detached row. If the row was the recommend section, the adapter's
     * window is cleared so later scroll deltas are not sent to a recycled holder.
     */
    private void detachViewHolder(View view) {
        NetworkChecker.releaseDetachedVideo(view, R.id.videoView);

        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
        if (holder instanceof SectionBookListHolder) {
            if (adapter != null) {
                adapter.setRecommendWindow(null);
            }
        }
    }

    private void attachViewHolder(View view) {
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
        if (holder instanceof SectionBookListHolder) {
            if (adapter != null) {
                adapter.setRecommendWindow((SectionBookListHolder) holder);
            }
        }
    }

    /**
     * Builds the detector and listener only once. It still calls addTouchListener each time it
     * runs, which is once per onViewCreated.
     */
    private void initTouchListener() {
        if (gestureDetector == null) {
            gestureDetector =
                    new GestureDetector(getContext(), new SwipeGestureListener(tag));
        }
        if (touchListener == null) {
            touchListener = new BaseActivity.TouchEventListener() {
                @Override
                public void onTouchEvent(MotionEvent event) {
                    if (rootVisible && mIsFragmentVisible) {
                        gestureDetector.onTouchEvent(event);
                    }
                }
            };
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addTouchListener(touchListener);
        }
    }


    /**
     * Saves page and the display keys. An empty listKey is left out, so it is not written back on
     * restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);

        if (!StringUtils.isEmpty(listKey)) {
            outState.putString("params_list_key", listKey);
        }
        outState.putInt("params_bookmall_model", bookmallModel);
        outState.putString("params_bookmall_model_style", bookmallModelStyle);
    }


    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public void onRetry() {

    }

    /**
     * The expandable banner may expand only while the fragment is attached, its activity is not
     * finishing, and it is visible.
     */
    @Override
    public boolean canExpand() {
        return isFragmentActive();
    }

    @Override
    public void onExpandStart() {

    }

    @Override
    public void onCollapseEnd() {

    }

    @Override
    public void onStateIdle() {
    }

    @Override
    public void onEmptyClick() {

    }


    /**
     * Despite the click name, this sends a show report through reportStat. It is keyed by the
     * section's code and view type, with the book id and the audio flag. Items without a book, or
     * with no section, report nothing.
     */
    @Override
    public void onListItemClick(int pos, NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.DataBean dataBean) {
        LogUtil.d("XXXXXX", "曝光了: " + pos);
        if (listBean == null || listBean.getBook() == null) {
            return;
        }
        if (dataBean != null) {
            String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
            StatParams params = StatParams.create();
            params.put("is_audio_book", listBean.getBook().getAudio_flag());
            reportStat(positionCode, dataBean.getSectionKey(),
                    dataBean.getView_type(), null, 0, 0,
                    pos, null,
                    listBean.getBook().getId(), -1, null, listBean.getBook().getUpack_rec_id(), listBean.getBook().getCpack_uni_rec_id(), params);
        }
    }

    @Override
    public void onBookClick(NewBookStoreListRespBean.ListBean listBean, BookInfoBean bookBean) {
        if (listBean == null || bookBean == null) {
            return;
        }

        // Drops repeated taps within ClickUtils' fast-click window before any navigation or shared
        // player release.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The shared player is released before leaving, and any held local push is handled first
        // (see releaseMainPlayer).
        releaseMainPlayer();


        //根据不同的类型跳转到不同的界面
        if (forLockMall) {
            ActivityRouter.open(getActivity(), ActivityRouter.buildBookUri(bookBean.getId(), bookBean.getName(), bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id()));
        } else {
            if (bookBean.getAudio_flag() == 1) {
                IntentUtil.openAudioBook(getContext(), bookBean.getId());
            } else {
                IntentUtil.openBook(getContext(), bookBean.getId(),
                        bookBean.getName(), bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id(), true);
            }
        }

        // The bookshelf path records the section's position code, for example "wkr73_boy01hot" for
        // section key "hot", and the same code is used for the click report.
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);

        StatParams params = StatParams.create();

        if (bookBean.hasBookTags()) {
            params.put("book_tag_ids", bookBean.getBookTagsIds());
        }
        params.put("is_audio_book", bookBean.getAudio_flag());
        params.put("is_ad_desc", bookBean.is_ad_desc());
        reportItemStat(positionCode,
                listBean.getSectionKey(), listBean.getView_type(), null, 0, 0,
                listBean.getPosition(), null, bookBean.getId(), -1,
                null, bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id(), params);
    }

    /**
     * Navigates exactly as onBookClick does. The report differs: instead of reportItemStat it
     * builds the ext fields itself and sends one native click with a fixed item code, so no
     * EventTracker event is sent.
     */
    @Override
    public void onBookDetailClick(NewBookStoreListRespBean.ListBean listBean, BookInfoBean bookBean) {
        if (listBean == null || bookBean == null) {
            return;
        }

        if (ClickUtils.isFastClick()) {
            return;
        }
        releaseMainPlayer();


        //根据不同的类型跳转到不同的界面
        if (forLockMall) {
            ActivityRouter.open(getActivity(), ActivityRouter.buildBookUri(bookBean.getId(), bookBean.getName(),
                    bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id()));
        } else {
            if (bookBean.getAudio_flag() == 1) {
                IntentUtil.openAudioBook(getContext(), bookBean.getId());
            } else {
                IntentUtil.openBook(getContext(), bookBean.getId(), bookBean.getName(),
                        bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id(), true);
            }
        }

        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        StatParams params = StatParams.create();

        if (bookBean.hasBookTags()) {

            params.put("book_tag_ids", bookBean.getBookTagsIds());
        }
        params.put("is_audio_book", bookBean.getAudio_flag());
        params.put("is_ad_desc", bookBean.is_ad_desc());
        params.put("channel", StringUtils.isEmpty(listKey) ? "" : listKey);
        params.put("key", StringUtils.isEmpty(listBean.getSectionKey()) ? "" : listBean.getSectionKey());
        params.put("style", listBean.getView_type());
        params.put("abid", abid);
        params.put("upack", StringUtils.isEmpty(bookBean.getUpack_rec_id()) ? "" : bookBean.getUpack_rec_id());
        params.put("cpack", StringUtils.isEmpty(bookBean.getCpack_uni_rec_id()) ? "" : bookBean.getCpack_uni_rec_id());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                positionCode, "wkr7201202", -1,
                query(), System.currentTimeMillis(), bookBean.getId(), params);

    }

    /**
     * Pull-to-refresh restarts from page 0. finishRefresh is called when the response arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reloadFromStart();
    }

    /**
     * Requests the page number stored from the last response.
     */
    @Override
    public void onLoadMore() {
        requestPage(page);
    }

    /**
     * Unlike reloadFromStart, this also shows the loading state before asking for page 0.
     */
    @Override
    public void refreshAll() {
        clearCountDown();
        showLoading();
        page = 0;
        requestPage(0);
    }

    public boolean isStateViewVisible() {
        return stateView.getVisibility() == View.VISIBLE;
    }

    /**
     * 状态页显示时刷新页面
     */
    public void refreshIfStateViewShown() {
        if (stateView.getVisibility() == View.VISIBLE) {
            refreshAll();
            try {
                JSONObject exts = new JSONObject();
                exts.put("refresh_location", "3");
                StatReporter.getInstance().reportCustomEvent("", getPageCode(), null,
                        "wkr27010524", 0, "", System.currentTimeMillis(), exts);
            } catch (Exception e) {
            }
        }
    }

    public void refreshData() {
        refreshAll();
    }


    /**
     * Releases every Jzvd player first, so only videos inside the current visible range start
     * playing.
     */
    public void playVideos() {
        Jzvd.releaseAllVideos();
        NetworkChecker.playVisibleVideo(recyclerView,
                gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
    }


    public void pauseVideos() {
        NetworkChecker.pauseVisibleVideos(recyclerView,
                gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
    }


    @Override
    public void onFeedBookClick(NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.FeedBookInfoBean feedBookInfoBean) {
        if (listBean == null || feedBookInfoBean == null) {
            return;
        }
        final String url = feedBookInfoBean.getUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        releaseMainPlayer();


        String cpack_uni_rec_id_str = url + "&upack_rec_id=" + feedBookInfoBean.getUpack_rec_id() +
                "&cpack_uni_rec_id=" + feedBookInfoBean.getCpack_uni_rec_id();

        if (forLockMall) {
            ActivityRouter.open(getActivity(), cpack_uni_rec_id_str);
        } else {
            IntentUtil.openUrl(getActivity(), cpack_uni_rec_id_str);
        }
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        StatReporter.getInstance().putExtParams(feedBookInfoBean.getBook_id(),
                new ExtParamsBen(feedBookInfoBean.getId()));
        reportClick(positionCode, listBean.getSectionKey(), listBean.getView_type(),
                null, -1, -1, 0,
                cpack_uni_rec_id_str, feedBookInfoBean.getBook_id(),
                feedBookInfoBean.getId(), null, feedBookInfoBean.getUpack_rec_id(), feedBookInfoBean.getCpack_uni_rec_id());

    }

    @Override
    public void onTopicClick(NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.TopicInfoBean topicInfoBean) {
        // Topic clicks need a URL. They report through reportSection with empty rec ids.
        if (listBean == null || topicInfoBean == null || StringUtils.isEmpty(topicInfoBean.getUrl())) {
            return;
        }

        if (ClickUtils.isFastClick()) {
            return;
        }

        if (forLockMall) {
            ActivityRouter.open(getActivity(), topicInfoBean.getUrl());
        } else {
            IntentUtil.openUrl(getActivity(), topicInfoBean.getUrl());
        }
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        reportSection(positionCode, listBean.getSectionKey(), listBean.getView_type(),
                null, -1, -1, listBean.getPosition(),
                topicInfoBean.getUrl(), -1, "", "");
    }

    /**
     * 分类专区 分类
     */
    @Override
    public void onCategoryClick(NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.CateBean cateBean) {
        // Like onFeedBookClick, the category URL gets both rec ids appended before it is opened
        // and reported.
        if (listBean == null || cateBean == null || StringUtils.isEmpty(cateBean.getUrl())) {
            return;
        }

        if (ClickUtils.isFastClick()) {
            return;
        }
        String cateUrl = cateBean.getUrl() + "&upack_rec_id=" + cateBean.getUpack_rec_id()
                + "&cpack_uni_rec_id=" + cateBean.getCpack_uni_rec_id();
        if (forLockMall) {
            ActivityRouter.open(getActivity(), cateUrl);
        } else {
            IntentUtil.openUrl(getActivity(), cateUrl);
        }
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        reportSection(positionCode, listBean.getSectionKey(), listBean.getView_type(),
                null, -1, -1,
                listBean.getPosition(), cateUrl, -1,
                cateBean.getUpack_rec_id(), cateBean.getCpack_uni_rec_id());

    }

    @Override
    public void onCustomerRecommendClick(NewBookStoreListRespBean.DataBean dataBean,
                                         NewBookStoreListRespBean.CustomerRecommendBean customerRecommendBean) {
        // dataBean is not null-checked, so callers must pass one. When the recommend bean asks for
        // a dialog, MainActivity shows the question dialog; otherwise its URL opens if set. The
        // click is reported either way.
        if (dataBean.getList() == null || customerRecommendBean == null) {
            return;
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();

        if (customerRecommendBean.isCustomerRecommendDialog()) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showAnswerQuestionDialog(getPageCode(), positionCode + "01", 2);
            }
        } else {
            if (!StringUtils.isEmpty(customerRecommendBean.getUrl())) {
                IntentUtil.openUrl(getContext(), customerRecommendBean.getUrl());
            }
        }


        reportSection(positionCode, dataBean.getSectionKey(), dataBean.getView_type(),
                null, -1, -1,
                0, customerRecommendBean.getUrl(), -1, "", "");
    }

    /**
     * Show report for a category item, sent without a flow id.
     */
    private void reportCateClick(NewBookStoreListRespBean.ListBean listBean) {
        if (listBean == null || listBean.getCate() == null) {
            return;
        }
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        reportWithoutFlowId(positionCode, listBean.getSectionKey(), listBean.getView_type(),
                null, -1, -1,
                listBean.getPosition(), listBean.getCate().getUrl(), -1,
                listBean.getCate().getUpack_rec_id(), listBean.getCate().getCpack_uni_rec_id());
    }

    /**
     * Show report for a section header. The action reported is view_route when it is set,
     * otherwise custom_action; the same precedence appears in the click handlers.
     */
    private void reportSectionTitleClick(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean == null) {
            return;
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        String action = StringUtils.isEmpty(dataBean.getView_route()) ? dataBean.getCustom_action() : dataBean.getView_route();
        reportWithoutFlowId(positionCode, dataBean.getSectionKey(), dataBean.getView_type(), dataBean.getTitle(),
                dataBean.getHas_more_btn(), -1,
                -1, action, -1, "", "");
    }

    private void reportTopicClickFromTopic(NewBookStoreListRespBean.ListBean listBean) {
        if (listBean == null || listBean.getTopic() == null) {
            return;
        }
        NewBookStoreListRespBean.TopicInfoBean topicInfoBean = listBean.getTopic();
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        reportWithoutFlowId(positionCode, listBean.getSectionKey(), listBean.getView_type(),
                null, -1, -1,
                listBean.getPosition(), topicInfoBean.getUrl(), -1, "", ""
        );
    }

    private void reportTopicClick(NewBookStoreListRespBean.ListBean listBean) {
        if (listBean == null || listBean.getNew_topic() == null) {
            return;
        }
        NewBookStoreListRespBean.TopicInfoBean topicInfoBean = listBean.getNew_topic();
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        reportWithoutFlowId(positionCode, listBean.getSectionKey(), listBean.getView_type(),
                null, -1, -1,
                listBean.getPosition(), topicInfoBean.getUrl(), -1, "", ""
        );
    }

    /**
     * Show report for a section's more button, sent with changed_style 1.
     */
    private void reportSectionMoreClick(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean != null) {
            String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
            reportWithoutFlowId(positionCode, dataBean.getSectionKey(), dataBean.getView_type(), null, -1, 1, -1, null, -1, "", "");
        }
    }

    /**
     * Show report for one book of a section, keyed by the section's code but by the book item's
     * own view type and position.
     */
    private void reportBookInSection(NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean == null || listBean == null || listBean.getBook() == null) {
            return;
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        BookInfoBean bookInfoBean = listBean.getBook();
        StatParams params = StatParams.create();
        if (bookInfoBean.hasBookTags()) {
            params.put("book_tag_ids", bookInfoBean.getBookTagsIds());
        }
        params.put("is_audio_book", bookInfoBean.getAudio_flag());
        params.put("is_ad_desc", bookInfoBean.is_ad_desc());
        reportStat(positionCode,
                dataBean.getSectionKey(), listBean.getView_type(), null, 0, 0,
                listBean.getPosition(), null, bookInfoBean.getId(), -1,
                null, bookInfoBean.getUpack_rec_id(), bookInfoBean.getCpack_uni_rec_id(), params);
    }

    /**
     * Show report for a video, keyed by the section and by the given position.
     */
    private void reportVideoShow(NewBookStoreListRespBean.DataBean dataBean, VideoModel videoModel, int position) {
        if (!isValidVideo(videoModel)) {
            return;
        }
        reportWithoutFlowId(getPageCode() + "01" + dataBean.getSectionKey(), dataBean.getSectionKey(),
                dataBean.getView_type(), null, 0, 0, position, null,
                videoModel.getBook_id(), videoModel.getUpack_rec_id(), videoModel.getCpack_uni_rec_id());
    }

    /**
     * Click report with empty rec ids and no flow id, carrying menu_key.
     */
    private void reportTagClick(String pageCode, String sectionKey, int view_type, String title,
                                int has_more_btn, int changed_style, int position, String url, int bookId, String menu_key) {
        reportClick(pageCode, sectionKey, view_type, title,
                has_more_btn, changed_style,
                position, url, bookId, -1, menu_key, "", "");
    }

    /**
     * Click report with no extra params; it passes through to reportItemStat.
     */
    private void reportClick(String pageCode, String sectionKey, int view_type, String title,
                             int has_more_btn, int changed_style, int position, String url, int bookId, int flowId,
                             String menu_key, String upack_rec_id, String cpack_uni_rec_id) {
        reportItemStat(pageCode, sectionKey, view_type, title, has_more_btn, changed_style, position, url, bookId,
                flowId, menu_key, upack_rec_id, cpack_uni_rec_id, null);
    }

    //点击上报
    private void reportItemStat(String pageCode,
                                String sectionKey,
                                int view_type,
                                String title,
                                int hasMoreBtn,
                                int changedStyle,
                                int position,
                                String url,
                                int bookId,
                                int flowId,
                                String menuKey, String upack_rec_id, String cpackId, JSONObject extobj) {
        // Click report used by the section, tag and book clicks. Negative view type, more flag,
        // change flag or position are sent as 0; example position -1 gives "sort" 0. Null or empty
        // strings become "". flowId is added as both flow_id and feedID only when it is 0 or more.
        int tempViewType = 0;
        int tempHasMoreBtn = 0;
        int tempChangedStyle = 0;
        int tempPosition = 0;
        try {
            if (view_type >= 0) {
                tempViewType = view_type;
            }
            if (hasMoreBtn >= 0) {
                tempHasMoreBtn = hasMoreBtn;
            }
            if (changedStyle >= 0) {
                tempChangedStyle = changedStyle;
            }

            if (position >= 0) {
                tempPosition = position;
            }
            // When extobj is given, the fields are written into that same StatParams object.
            JSONObject ext = (extobj == null ? new JSONObject() : extobj);
            ext.put("channel", StringUtils.isEmpty(listKey) ? "" : listKey);
            ext.put("key", StringUtils.isEmpty(sectionKey) ? "" : sectionKey);
            ext.put("style", tempViewType);
            ext.put("title", StringUtils.isEmpty(title) ? "" : title);
            ext.put("more", tempHasMoreBtn);
            ext.put("change", tempChangedStyle);
            ext.put("sort", tempPosition);
            ext.put("url", StringUtils.isEmpty(url) ? "" : url);
            ext.put("abid", abid);
            if (flowId >= 0) {
                ext.put("flow_id", flowId);
                ext.put("feedID", flowId);
            }
            if (!StringUtils.isEmpty(menuKey)) {
                ext.put("menu_key", menuKey);
            }
            // Without a book id, the item code is the position code plus "01"; with a book id it
            // is empty. Example: bookId -1 and code "wkr73_boy01hot" give "wkr73_boy01hot01".
            String itemCode = bookId <= 0 ? pageCode + "01" : "";
            ext.put("upack", StringUtils.isEmpty(upack_rec_id) ? "" : upack_rec_id);
            ext.put("cpack", StringUtils.isEmpty(cpackId) ? "" : cpackId);

            EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(),
                    pageCode, "wx_book_store_conversion_rate_event",
                    -1, query(), System.currentTimeMillis(), itemCode, bookId, ext);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), pageCode, itemCode,
                    -1, query(), System.currentTimeMillis(), bookId, ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否是特殊风格的样式
     */
    private boolean isSpecialStyle() {
        // bookmallModel is passed to ShowStyleChecker as a string, and the result picks both the
        // page-code prefix and the fixed menu and back-top codes.
        return ShowStyleChecker.isSpecialStyle(String.valueOf(bookmallModel));
    }

    //曝光上报
    private void reportStat(String pageCode,
                            String sectionKey,
                            int view_type,
                            String title,
                            int hasMoreBtn,
                            int changedStyle,
                            int position,
                            String url,
                            int bookId,
                            int flowId,
                            String menuKey, String upack_rec_id, String cpackId, JSONObject extobj) {
        // Show report, the exposure twin of reportItemStat. It builds the same ext fields except
        // feedID and ends in StatReporter.reportShow instead of reportNativeClick.
        int tempViewType = 0;
        int tempHasMoreBtn = 0;
        int tempChangedStyle = 0;
        int tempPosition = 0;
        try {
            if (view_type >= 0) {
                tempViewType = view_type;
            }
            if (hasMoreBtn >= 0) {
                tempHasMoreBtn = hasMoreBtn;
            }
            if (changedStyle >= 0) {
                tempChangedStyle = changedStyle;
            }

            if (position >= 0) {
                tempPosition = position;
            }
            JSONObject ext = (extobj == null ? new JSONObject() : extobj);
            ext.put("channel", StringUtils.isEmpty(listKey) ? "" : listKey);
            ext.put("key", StringUtils.isEmpty(sectionKey) ? "" : sectionKey);
            ext.put("style", tempViewType);
            ext.put("title", StringUtils.isEmpty(title) ? "" : title);
            ext.put("more", tempHasMoreBtn);
            ext.put("change", tempChangedStyle);
            ext.put("sort", tempPosition);
            ext.put("url", StringUtils.isEmpty(url) ? "" : url);
            ext.put("abid", abid);
            if (flowId >= 0) {
                ext.put("flow_id", flowId);
            }
            if (!StringUtils.isEmpty(menuKey)) {
                ext.put("menu_key", menuKey);
            }
            String itemCode = bookId <= 0 ? pageCode + "01" : "";
            ext.put("upack", StringUtils.isEmpty(upack_rec_id) ? "" : upack_rec_id);
            ext.put("cpack", StringUtils.isEmpty(cpackId) ? "" : cpackId);
            EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(),
                    pageCode, "wx_book_store_conversion_rate_event",
                    -1, query(), System.currentTimeMillis(), itemCode, bookId, ext);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), pageCode, itemCode,
                    -1, query(), System.currentTimeMillis(), bookId, ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The section's more entry opens the section list from view_route when set, otherwise the
     * custom action URL. The click report carries pull_load 1 in its params.
     */
    @Override
    public void onSectionMoreClick(NewBookStoreListRespBean.DataBean dataBean, int pos) {
        LogUtil.d("XXXXXX", "刷新了");
        if (dataBean == null) {
            return;
        }

        if (ClickUtils.isFastClick()) {
            return;
        }
        if (!StringUtils.isEmpty(dataBean.getView_route())) {
            if (forLockMall) {
                ActivityRouter.openList(getActivity(), dataBean.getView_route(), dataBean.getTitle(), dataBean.getKey(), abid, listKey);
            } else {
                IntentUtil.openSectionList(getContext(), "list", dataBean.getView_route(),
                        dataBean.getTitle(), dataBean.getKey(), abid, listKey);
            }
        } else if (!StringUtils.isEmpty(dataBean.getCustom_action())) {
            if (forLockMall) {
                ActivityRouter.open(getActivity(), dataBean.getCustom_action());
            } else {
                IntentUtil.openUrl(getActivity(), dataBean.getCustom_action());
            }
        }

        StatParams params = StatParams.create();
        params.put("pull_load", 1);
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        String action = StringUtils.isEmpty(dataBean.getView_route()) ? dataBean.getCustom_action() : dataBean.getView_route();

        reportItemStat(positionCode, dataBean.getSectionKey(), dataBean.getView_type(),
                dataBean.getTitle(), dataBean.getHas_more_btn(), -1, -1,
                action, -1, -1, "",
                "", "", params);

    }

    /**
     * bookBean is used without a null check, so callers must pass one. Tapping the current book
     * toggles play and pause, while any other book starts a new AudioInfo built from its id and
     * cover.
     */
    @Override
    public void onRankBookClick(String sectionKey, NewBookStoreListRespBean.RankListBean.BookBean bookBean, int position) {
        //点击播放按钮

        if (ClickUtils.isFastClick()) {
            return;
        }
        releaseMainPlayer();

        AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
        if (audioInfo == null || audioInfo.getBookId() != bookBean.getId()) {
            AudioInfo.AudioInfoBuilder audioInfoBuilder = new AudioInfo.AudioInfoBuilder();
            audioInfoBuilder.withBookId(bookBean.getId());
            audioInfoBuilder.withCover(bookBean.getCover());
            AudioPlayerManager.play(audioInfoBuilder.build());
        } else {
            AudioPlayerManager.togglePlay();
        }
        String positionCode = getPageCode() + "01" + sectionKey;
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        StatParams params = StatParams.create();

        params.put("is_audio_book", bookBean.getAudio_flag());
        params.put("is_player_button", 1);
        params.put("position", position);
        params.put("Gender", User.getInstance().getSex());
        params.put("upack", bookBean.getUpack_rec_id());
        params.put("cpack", bookBean.getCpack_uni_rec_id());
        params.put("is_player_button", 1);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), positionCode, null, -1, query(),
                System.currentTimeMillis(), bookBean != null ? bookBean.getId() : -1, params);

    }

    /**
     * Position code and bookshelf path are recorded before the null-book check, so even an item
     * with no book leaves a path. Audio books open the audio screen and others open the reader.
     */
    @Override
    public void onRankMoreClick(String sectionKey, NewBookStoreListRespBean.RankListBean rankListBean, int position) {
        String positionCode = getPageCode() + "01" + sectionKey;
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        NewBookStoreListRespBean.RankListBean.BookBean book = rankListBean.getBook();
        if (book == null) {
            return;
        }
        releaseMainPlayer();
        if (forLockMall) {
            ActivityRouter.open(getActivity(), ActivityRouter.buildBookUri(book.getId(), book.getName(),
                    book.getUpack_rec_id(), book.getCpack_uni_rec_id()));
        } else if (book.getAudio_flag() == 1) {
            IntentUtil.openAudioBook(getActivity(), book.getId());
        } else {
            IntentUtil.openReader(getActivity(), book.getId(), book.getName(), "", book.getUpack_rec_id(),
                    book.getCpack_uni_rec_id());
        }
        StatParams params = new StatParams();
        params.put("position", position);
        params.put("Gender", User.getInstance().getSex());
        params.put("upack", book.getUpack_rec_id());
        params.put("cpack", book.getCpack_uni_rec_id());
        EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(), positionCode,
                "wx_book_store_conversion_rate_event", -1, query(),
                System.currentTimeMillis(), null, book != null ? book.getId() : -1, params);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), positionCode, null, -1, query(),
                System.currentTimeMillis(), book != null ? book.getId() : -1, params);
    }

    /**
     * Sends the rank item's show to two tracker events and one show report. Only position 0 of a
     * non-audio rank list, and only while the pull lock is free, schedules the daily count.
     */
    @Override
    public void onRankClick(String sectionKey, NewBookStoreListRespBean.RankListBean rankListBean, int position) {
        String positionCode = getPageCode() + "01" + sectionKey;
        LogUtil.d("rrr", "onRankShowListener positionCode:" + positionCode);
        NewBookStoreListRespBean.RankListBean.BookBean book = rankListBean.getBook();
        if (book == null) {
            return;
        }
        StatParams params = new StatParams();
        params.put("position", position);
        params.put("Gender", User.getInstance().getSex());
        params.put("upack", book.getUpack_rec_id());
        params.put("cpack", book.getCpack_uni_rec_id());
        EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(), positionCode,
                "wx_book_store_conversion_rate_event", -1, query(),
                System.currentTimeMillis(), null, book != null ? book.getId() : -1, params);
        EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(), positionCode,
                "wx_auth_auto_step_event", -1, query(), System.currentTimeMillis(), null,
                book != null ? book.getId() : -1, params);
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), positionCode, null, -1, query(),
                System.currentTimeMillis(), book != null ? book.getId() : -1, params);
        LogUtil.d("rank", "onRankShowListener,position:" + position);
        if (position == 0) {
            boolean isAudioRank = rankListBean != null && rankListBean.getBook() != null
                    && rankListBean.getBook().getAudio_flag() == 1;
            if (isAudioRank) {
                LogUtil.d("rank", "onRankShowListener,meet audio rank list");
            } else {
                LogUtil.d("rank", "onRankShowListener,meet rank list");
            }
            // 首个排行榜曝光后延迟记录排行榜展示次数
            if (!isAudioRank && !WKRApplication.getInstance().isPullAppLocked()) {
                // Earlier pending messages are removed, so rapid repeat shows of the first item
                // schedule one count, one second after the latest show.
                rankRefreshHandler.removeCallbacksAndMessages(null);
                rankRefreshHandler.sendEmptyMessageDelayed(100, 1000L);
            }
        }
    }

    /**
     * The banner URL is decoded and reported as shown. A banner with an e string also reports it
     * with a 0 as its second argument, and one with an item code sends an extra show under that
     * code.
     */
    @Override
    public void onBannerShown(int pos, NewBookStoreListRespBean.DataBean model, BannerInfoBean banner) {

        if (model == null || banner == null) {
            return;
        }
        String positionCode = getPageCode() + "01" + model.getSectionKey();
        String cpack_uni_rec_id_str = Uri.decode(banner.getUrl());

        reportWithoutFlowId(positionCode, model.getSectionKey(), model.getView_type(), null, -1, -1, pos,
                cpack_uni_rec_id_str, banner.getBookid()
                , banner.getUpack_rec_id(), banner.getCpack_uni_rec_id());
        if (!TextUtils.isEmpty(banner.getEstr())) {
            AccountManager.getInstance().reportEstr(banner.getEstr(), 0, 0);
        }

        if (!TextUtils.isEmpty(banner.getItemcode())) {
            EventTracker.getInstance()
                    .track("native", getExtSourceId(), getPageCode(), positionCode,
                            "wx_book_store_conversion_rate_event", -1,
                            query(), System.currentTimeMillis(), banner.getItemcode(), null);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), positionCode,
                    banner.getItemcode(), -1, query(),
                    System.currentTimeMillis(), -1, null);
        }
    }

    /**
     * Nothing opens for a null model or banner, a fast repeat tap, or a URL that is empty before
     * or after decoding. The decoded URL gets both rec ids appended; the estr is reported with a 1
     * as its second argument, and an item code adds a native click.
     */
    @Override
    public void onBannerSelected(int pos, NewBookStoreListRespBean.DataBean model, BannerInfoBean banner) {
        if (model == null || banner == null || ClickUtils.isFastClick() || TextUtils.isEmpty(banner.getUrl())) {
            return;
        }
        String url = Uri.decode(banner.getUrl());
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String bannerUrl = url + "&upack_rec_id=" + banner.getUpack_rec_id() + "&cpack_uni_rec_id="
                + banner.getCpack_uni_rec_id();
        if (forLockMall) {
            ActivityRouter.open(getActivity(), bannerUrl);
        } else {
            IntentUtil.openUrl(getActivity(), bannerUrl);
        }
        String positionCode = getPageCode() + "01" + model.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        reportSection(positionCode, model.getSectionKey(), model.getView_type(), null, 0, 0, pos, bannerUrl,
                banner.getBookid(), banner.getUpack_rec_id(), banner.getCpack_uni_rec_id());
        if (!TextUtils.isEmpty(banner.getEstr())) {
            AccountManager.getInstance().reportEstr(banner.getEstr(), 1, 0);
        }
        if (!TextUtils.isEmpty(banner.getItemcode())) {
            EventTracker.getInstance()
                    .track("native", getExtSourceId(), getPageCode(), positionCode,
                            "wx_book_store_conversion_rate_event", -1,
                            query(), System.currentTimeMillis(), banner.getItemcode(), null);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), positionCode,
                    banner.getItemcode(), -1, query(), System.currentTimeMillis(), -1, null);
        }
    }


    /**
     * Every valid banner video event is passed to ExposureReporter. Event 3 also reports
     * completion and event 14 resets the banner view.
     */
    @Override
    public void onBannerVideoEvent(BannerView bannerView, int playEvent, Object obj, int position, VideoModel videoModel, NewBookStoreListRespBean.DataBean dataModel) {
        if (!isValidVideo(videoModel)) {
            return;
        }
        ExposureReporter.getInstance().onBannerVideoEvent(1, playEvent, position, videoModel.getBook_id(), videoModel, getPageCode());
        if (playEvent == 3) {
            ExposureReporter.getInstance().onVideoComplete(getPageCode(), videoModel);
        } else if (playEvent == 14) {
            bannerView.reset();
        }
    }

    /**
     * Show report for a book list. Its item code is the section's position code plus "01", with
     * the list id and mark when a list is given.
     */
    @Override
    public void onBookListShown(int pos, NewBookStoreListRespBean.DataBean model, BookListBean bookList) {
        String positionCode = getPageCode() + "01" + model.getSectionKey();
        String itemCode = positionCode + "01";
        StatParams params = new StatParams();
        params.put("channel", listKey);
        if (bookList != null) {
            params.put("booklistid", bookList.id);
            params.put("book_list_mark", bookList.mark);
        }

        EventTracker.getInstance()
                .track("native", getExtSourceId(), getPageCode(), positionCode,
                        "wx_book_store_conversion_rate_event", -1,
                        query(), System.currentTimeMillis(), itemCode, params);
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), positionCode,
                itemCode, -1, null, System.currentTimeMillis(), -1, params);
    }

    /**
     * Opens BookListDetailActivity with the list id, and reports the click even when bookList is
     * null.
     */
    @Override
    public void onBookListClick(int pos, NewBookStoreListRespBean.DataBean model, BookListBean bookList) {
        if (bookList != null) {
            Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
            intent.putExtra("book_list_detail_id", bookList.id);
            startActivity(intent);
        }
        String positionCode = getPageCode() + "01" + model.getSectionKey();
        String itemCode = positionCode + "01";
        StatParams params = new StatParams();
        params.put("channel", listKey);
        if (bookList != null) {
            params.put("booklistid", bookList.id);
            params.put("book_list_mark", bookList.mark);
        }
        EventTracker.getInstance()
                .track("native", getExtSourceId(), getPageCode(), positionCode,
                        "wx_book_store_conversion_rate_event", -1,
                        query(), System.currentTimeMillis(), itemCode, params);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), positionCode,
                itemCode, -1, null, System.currentTimeMillis(), -1, params);
    }

    /**
     * The video open mode chosen in ReaderConfig2 picks the target: mode 1 opens the video page
     * and any other value opens the book detail.
     */
    @Override
    public void onVideoClick(int pos, VideoModel videoModel, NewBookStoreListRespBean.DataBean dataModel) {
        if (!isValidVideo(videoModel)) {
            return;
        }
        releaseMainPlayer();

        if (ReaderConfig2.getInstance().getVideoOpenMode() == 1) {
            IntentUtil.openVideoPage(getContext(), videoModel.getBook_id(),
                    videoModel.getUpack_rec_id(), videoModel.getCpack_uni_rec_id());
        } else {
            IntentUtil.openBookDetail(getContext(), videoModel.getBook_id(), true,
                    videoModel.getUpack_rec_id(), videoModel.getCpack_uni_rec_id());
        }
        String positionCode = getPageCode() + "01" + dataModel.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);

        reportSection(positionCode, dataModel.getSectionKey(), dataModel.getView_type(),
                null, -1, -1,
                0, null, videoModel.getBook_id(),
                videoModel.getUpack_rec_id(), videoModel.getCpack_uni_rec_id());
    }

    /**
     * Opens the video page. When the model allows it and the book is not already on the shelf, the
     * book is added and a toast is shown.
     */
    @Override
    public void onVideoItemClick(int pos, VideoModel videoModel, NewBookStoreListRespBean.DataBean dataModel) {
        if (!isValidVideo(videoModel)) {
            return;
        }
        ExposureReporter.getInstance().onVideoItemClick(getPageCode(), videoModel);

        IntentUtil.openVideoPage(getContext(), videoModel.getBook_id(),
                videoModel.getUpack_rec_id(), videoModel.getCpack_uni_rec_id());

        if (videoModel.isEnableAddShelf() && !isInShelf(videoModel.getBook_id())) {
            PickupPresenter.getInstance().addToBookshelf(videoModel.getBook_id(), true, null, getExtSourceId(), getPageCode(), "", "", true);

            showAddShelfSuccess();
        }

    }

    @Override
    public void onVideoPlay(int pos, VideoModel videoModel, NewBookStoreListRespBean.DataBean dataModel) {
        if (!isValidVideo(videoModel)) {
            return;
        }
        IntentUtil.openVideoPage(getContext(), videoModel.getBook_id(), videoModel.getUpack_rec_id(), videoModel.getCpack_uni_rec_id());
        ExposureReporter.getInstance().onVideoPlayClick(getPageCode(), videoModel);

        if (videoModel.isEnableAddShelf() && !isInShelf(videoModel.getBook_id())) {
            PickupPresenter.getInstance().addToBookshelf(videoModel.getBook_id(), true, null, getExtSourceId(),
                    getPageCode(), videoModel.getUpack_rec_id(), videoModel.getCpack_uni_rec_id(), true);

            showAddShelfSuccess();
        }
    }

    /**
     * Reports the show only for items carrying a valid video.
     */
    @Override
    public void onVideoItemShow(int pos, NewBookStoreListRespBean.DataBean dataModel, NewBookStoreListRespBean.ListBean listBean) {
        VideoModel videoModel = listBean.getVideo();
        if (!isValidVideo(videoModel)) {
            return;
        }
        reportVideoShow(dataModel, videoModel, pos);
    }

    private boolean isInShelf(int bookId) {
        return PickupPresenter.getInstance().isOnShelf(bookId);
    }

    /**
     * The show-native flag is passed to ExposureReporter as 1 or 0.
     */
    @Override
    public void onVideoStateChanged(int videoPosition, int state, VideoModel videoModel, NewBookStoreListRespBean.DataBean dataModel, boolean showNative) {
        if (!isValidVideo(videoModel)) {
            return;
        }
        ExposureReporter.getInstance().onVideoStateChanged(1, videoPosition, showNative ? 1 : 0, getPageCode(), videoModel.getBook_id());
    }

    /**
     * Called by the root store fragment. Hiding pauses videos and the banner; showing resumes them
     * and may re-anchor the list through refreshDataIfSecondShow.
     */
    public void onRootBookStoreFragmentHiddenChanged(boolean hidden) {
        LogUtil.i(tag, "onRootBookStoreFragmentHiddenChanged() -> pageCode = "
                + getPageCode() + " hiden = " + hidden);

        rootVisible = !hidden;

        if (hidden) {
            pauseVideos();
            setBannerPlaying(false);
        } else {
            playVideos();
            setBannerPlaying(true);
            refreshDataIfSecondShow();
        }

    }

    /**
     * On becoming visible, the list reloads from page 0 in five cases: no data, an empty list, a
     * special style, a pending needsRefresh, or an enabled week rank with a positive current-week
     * click. An empty list shows the loading state first, and a filled one scrolls to top before
     * the request.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisibility) {
        super.onFragmentVisibleChange(isVisibility);
        LogUtil.i(tag, "onFragmentVisibleChange() -> pageCode = "
                + getPageCode() + " isVisible = " + isVisibility);

        if (isVisibility) {
            int weekRankEnable = PrefsHelper.getWeekRankEnable();
            int weekCurrentClick = PrefsHelper.getWeekCurrentClick();

            if (dataList == null
                    || dataList.isEmpty()
                    || isSpecialStyle()
                    || needsRefresh
                    || (weekRankEnable == 1 && weekCurrentClick > 0)) {

                if (dataList == null || dataList.isEmpty()) {
                    showLoading();
                } else {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
                reloadFromStart();
                needsRefresh = false;
            }

            // Runs whether or not a reload was started, so the indicator bar and the back-to-top
            // offset match the current data and bottom bar.
            bindIndicators(indicatorBean);
            syncBackTopTranslation();

            playVideos();

            setBannerPlaying(true);
            refreshDataIfSecondShow();
        } else {
            pauseVideos();
            setBannerPlaying(false);
            // Leaving the tab stops any running pull-to-refresh animation.
            refreshLayout.finishRefresh();
        }

    }

    /**
     * Resets the button to its resting offset of 0. The argument is not used.
     */
    public void hideBackTop(int translationY) {
        if (backTopView != null) {
            if (backTopView.getTranslationY() == 0) {
                return;
            }
            backTopView.setTranslationY(0);
        }
    }

    /**
     * Lifts the button by half the bar height, computed with integer division. Example: height 151
     * gives translation -75. It is applied only when the current offset is 0 or below.
     */
    public void showBackTop(int translationY) {
        if (backTopView != null) {
            if (backTopView.getTranslationY() <= 0) {
                backTopView.setTranslationY(-translationY / 2);
            }
        }
    }

    /**
     * Opens the tag's URL and sends a click report carrying the tag id, type and hot-icon flag.
     */
    @Override
    public void onTagItemClick(int posi, NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.ListBean gTagListBean, TagBean tagBean, int tagPosi) {
        if (gTagListBean == null || dataBean == null || tagBean == null) {
            return;
        }
        IntentUtil.openUrl(getContext(), tagBean.getAction_url());
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        LogUtil.i("bookstore_tag", "click -> positionCode: " + positionCode
                + " itemPosition: " + posi + " sectionKey: " + gTagListBean.getSectionKey()
                + " tagPosition: " + tagPosi + " tag: " + tagBean);
        StatParams params = StatParams.create();
        params.put("tagid", tagBean.getId());
        params.put("tagtype", tagBean.getType());
        params.put("has_hot_icon", tagBean.hasHotIcon());
        reportItemStat(positionCode,
                gTagListBean.getSectionKey(), gTagListBean.getView_type(), dataBean.getTitle(), dataBean.getHas_more_btn(),
                0, tagPosi,
                tagBean.getAction_url(), 0, 0, null, null, null, params);
    }

    /**
     * The show counterpart of onTagItemClick. It navigates nowhere and reports through reportStat
     * with the same fields.
     */
    @Override
    public void onTagClick(int posi, NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.ListBean gTagListBean, TagBean tagBean, int tagPosi) {
        if (gTagListBean == null || dataBean == null || tagBean == null) {
            return;
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        StatParams params = StatParams.create();
        params.put("tagid", tagBean.getId());
        params.put("tagtype", tagBean.getType());
        params.put("has_hot_icon", tagBean.hasHotIcon());
        LogUtil.i("bookstore_tag", "showing -> positionCode: " + positionCode
                + " itemPosition: " + posi + " sectionKey: " + gTagListBean.getSectionKey()
                + " tagPosition: " + tagPosi + " tag: " + tagBean);

        reportStat(positionCode,
                gTagListBean.getSectionKey(), gTagListBean.getView_type(), dataBean.getTitle(), dataBean.getHas_more_btn(),
                0, tagPosi,
                tagBean.getAction_url(), 0, 0, null, null, null, params);
    }

    /**
     * listBean and bookFlowBean are used without null checks, so callers must pass both. Play and
     * pause follow the same rule as onRankBookClick, and the click report adds is_player_button 1.
     */
    @Override
    public void onBookReadClick(NewBookStoreListRespBean.ListBean listBean, BookInfoBean bookFlowBean) {

        if (ClickUtils.isFastClick()) {
            return;
        }
        releaseMainPlayer();
        AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
        if (audioInfo == null || audioInfo.getBookId() != bookFlowBean.getId()) {
            AudioInfo.AudioInfoBuilder audioInfoBuilder = new AudioInfo.AudioInfoBuilder();
            audioInfoBuilder.withBookId(bookFlowBean.getId());
            audioInfoBuilder.withCover(bookFlowBean.getCover());
            AudioPlayerManager.play(audioInfoBuilder.build());

        } else {
            AudioPlayerManager.togglePlay();
        }

        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        StatParams params = StatParams.create();
        if (bookFlowBean.hasBookTags()) {
            params.put("book_tag_ids", bookFlowBean.getBookTagsIds());
        }
        params.put("is_audio_book", bookFlowBean.getAudio_flag());
        params.put("is_player_button", 1);

        reportItemStat(positionCode,
                listBean.getSectionKey(), listBean.getView_type(), null, 0, 0,
                listBean.getPosition(), null, bookFlowBean.getId(), -1,
                null, bookFlowBean.getUpack_rec_id(), bookFlowBean.getCpack_uni_rec_id(), params);
    }

    /**
     * The click report's item code is the section's position code plus "01", while the
     * EventTracker call gets a null item code.
     */
    @Override
    public void onUrlClick(String sectionKey, String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (forLockMall) {
            ActivityRouter.open(getActivity(), url);
        } else {
            IntentUtil.openUrl(getActivity(), url);
        }

        String positionCode = getPageCode() + "01" + sectionKey;
        String itemCode = positionCode + "01";

        EventTracker.getInstance()
                .track("native", getExtSourceId(), getPageCode(), positionCode,
                        "wx_book_store_conversion_rate_event", -1,
                        query(), System.currentTimeMillis(), null, null);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), positionCode,
                itemCode, -1, query(), System.currentTimeMillis(), -1, null);
    }

    /**
     * Sends one show report per book in the new sub-list, skipping non-book items, and then a
     * section click report with changed_style 1.
     */
    @Override
    public void onSubListChanged(NewBookStoreListRespBean.DataBean dataBean, List<BookStoreItem> interestedBooks) {
        if (dataBean == null || interestedBooks == null || interestedBooks.isEmpty()) {
            return;
        }
        for (int i = 0; i < interestedBooks.size(); i++) {
            if (interestedBooks.get(i) instanceof NewBookStoreListRespBean.ListBean) {
                NewBookStoreListRespBean.ListBean listBean = (NewBookStoreListRespBean.ListBean) interestedBooks.get(i);
                if (listBean.getBook() != null) {
                    reportBookClick(listBean);
                }
            }
        }

        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        reportSection(positionCode, dataBean.getSectionKey(), dataBean.getView_type(),
                null,
                -1, 1, -1, null, -1, "", "");
    }

    /**
     * Click report with no flow id and no menu key.
     */
    private void reportSection(String pageCode, String sectionKey, int view_type,
                               String title, int has_more_btn, int changed_style,
                               int position, String url, int bookId, String upack_rec_id, String cpack_uni_rec_id) {
        reportClick(pageCode, sectionKey, view_type, title,
                has_more_btn, changed_style,
                position, url, bookId, -1, null, upack_rec_id, cpack_uni_rec_id);
    }

    //图书的曝光上报
    private void reportBookClick(NewBookStoreListRespBean.ListBean listBean) {
        // Despite the name, this sends a show report through reportStat. It carries the book's tag
        // ids, when it has any, and the audio and ad-description flags.
        if (listBean == null || listBean.getBook() == null) {
            return;
        }
        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        BookInfoBean bookInfoBean = listBean.getBook();
        StatParams params = StatParams.create();

        if (bookInfoBean.hasBookTags()) {
            String bookTagsIds = bookInfoBean.getBookTagsIds();
            params.put("book_tag_ids", bookTagsIds);

        }
        params.put("is_audio_book", bookInfoBean.getAudio_flag());
        params.put("is_ad_desc", bookInfoBean.is_ad_desc());
        reportStat(positionCode,
                listBean.getSectionKey(), listBean.getView_type(), null, 0, 0,
                listBean.getPosition(), null, bookInfoBean.getId(), -1,
                null, bookInfoBean.getUpack_rec_id(), bookInfoBean.getCpack_uni_rec_id(), params);

    }

    /**
     * Show report for a feed item; the feed id is passed as the flow id.
     */
    private void reportFeedBookClick(NewBookStoreListRespBean.ListBean listBean) {
        if (listBean == null || listBean.getFeed_book() == null) {
            return;
        }

        String positionCode = getPageCode() + "01" + listBean.getSectionKey();
        NewBookStoreListRespBean.FeedBookInfoBean feedBook = listBean.getFeed_book();
        reportWithFlowId(positionCode,
                listBean.getSectionKey(),
                listBean.getView_type(),
                null,
                0,
                0,
                listBean.getPosition(),
                listBean.getFeed_book().getUrl(),
                feedBook.getBook_id(),
                feedBook.getId(),
                null,
                feedBook.getUpack_rec_id(), feedBook.getCpack_uni_rec_id());
    }

    //上报带有flowId的
    private void reportWithFlowId(String pageCode,
                                  String sectionKey,
                                  int view_type,
                                  String title,
                                  int has_more_btn,
                                  int changed_style,
                                  int position,
                                  String url,
                                  int bookId,
                                  int flowId,
                                  String menu_key,
                                  String upack_rec_id,
                                  String cpack_uni_rec_id) {

        // Show report with no extra params.
        reportStat(pageCode,
                sectionKey,
                view_type,
                title,
                has_more_btn,
                changed_style,
                position,
                url,
                bookId,
                flowId,
                menu_key,
                upack_rec_id,
                cpack_uni_rec_id,
                null);
    }

    //上传不带flowId的
    private void reportWithoutFlowId(String pageCode,
                                     String sectionKey,
                                     int view_type,
                                     String title,
                                     int has_more_btn,
                                     int changed_style,
                                     int position,
                                     String url,
                                     int bookId,
                                     String upack_rec_id, String cpack_uni_rec_id) {

        // Same as reportWithFlowId with flow id -1 and no menu key, so no flow_id field is added.
        reportWithFlowId(pageCode,
                sectionKey,
                view_type,
                title,
                has_more_btn,
                changed_style,
                position,
                url,
                bookId, -1, null, upack_rec_id, cpack_uni_rec_id);
    }

    /**
     * Opens network settings with the given position, but only while attached to an activity.
     */
    @Override
    public void openNetworkSettings(int pos) {
        if (getActivity() != null) {
            IntentUtil.openNetworkSetting(getActivity(), pos, true);
        }
    }

    /**
     * Fills the floating indicator children from the section's menu items by index. Child i shows
     * item i; children past the list end, and items with no menu, are hidden. A missing section or
     * an empty list hides the whole bar.
     */
    private void bindIndicators(NewBookStoreListRespBean.DataBean dataBean) {
        if (adapter == null || dataBean == null || dataBean.getList() == null || dataBean.getList().isEmpty()) {
            indicatorGroup.setVisibility(View.GONE);
            return;
        }
        List<NewBookStoreListRespBean.ListBean> list = dataBean.getList();
        // i counts every child, including any that are not TextViews, so child i always lines up
        // with list item i.
        for (int i = 0; i < indicatorsLayout.getChildCount(); i++) {
            View childView = indicatorsLayout.getChildAt(i);
            if (!(childView instanceof TextView)) {
                continue;
            }
            TextView indicator = (TextView) childView;
            if (i >= list.size()) {
                indicator.setVisibility(View.GONE);
                continue;
            }
            indicator.setVisibility(View.VISIBLE);
            if (list.get(i) == null || list.get(i).getMenu() == null) {
                indicator.setVisibility(View.GONE);
                continue;
            }
            NewBookStoreListRespBean.ListBean listBean = list.get(i);
            indicator.setText(listBean.getMenu().getName());
            // The click passes list.indexOf(item) as the position, which is the first equal entry
            // in the list.
            indicator.setOnClickListener(new BoundClickListener<NewBookStoreListRespBean.ListBean>(listBean) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    openMenu(dataBean, item.getMenu(), list.indexOf(item));
                }
            });
        }
    }

    /**
     * Show report for every menu entry of the menu section, under the section's code, with the
     * entry's index as position and its key as menu_key.
     */
    private void reportMenuExposure(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean == null || dataBean.getList() == null || dataBean.getList().isEmpty()) {
            return;
        }
        List<NewBookStoreListRespBean.ListBean> list = dataBean.getList();
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        for (int i = 0; i < list.size(); i++) {
            NewBookStoreListRespBean.ListBean listBean = list.get(i);
            if (listBean.getMenu() != null) {
                reportMenuStat(
                        positionCode,
                        dataBean.getSectionKey(),
                        dataBean.getView_type(),
                        null,
                        -1, -1,
                        i, listBean.getMenu().getUrl(), -1, listBean.getMenu().getKey());
            }
        }
    }

    //菜单的上报
    private void reportMenuStat(String pageCode,
                                String sectionKey,
                                int view_type,
                                String title,
                                int hasMoreBtn,
                                int changedStyle,
                                int position,
                                String url,
                                int bookId,
                                String menu_key) {
        // Show report for a menu entry, with empty rec ids and no flow id.
        reportWithFlowId(pageCode,
                sectionKey, view_type,
                title,
                hasMoreBtn,
                changedStyle,
                position, url,
                bookId,
                -1,
                menu_key, "", "");
    }

    /**
     * Floating-bar menu clicks use the fixed bar codes chosen by isSpecialStyle, not the section
     * code used by onMenuClick.
     */
    private void openMenu(NewBookStoreListRespBean.DataBean dataBean,
                          NewBookStoreListRespBean.MenuInfoBean menuInfoBean,
                          int index) {
        if (dataBean == null || menuInfoBean == null || StringUtils.isEmpty(menuInfoBean.getUrl())) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (forLockMall) {
            ActivityRouter.open(getActivity(), menuInfoBean.getUrl());
        } else {
            IntentUtil.openUrl(getActivity(), menuInfoBean.getUrl());
        }
        String positionCode = isSpecialStyle() ? "wkr9301" : "wkr7301";
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        reportTagClick(positionCode, dataBean.getSectionKey(), dataBean.getView_type(),
                null, -1, -1,
                index, menuInfoBean.getUrl(), -1, menuInfoBean.getKey());
    }

    /**
     * Shows the floating bar once the grid has scrolled past the menu section, and hides it when
     * the section comes back into view. Example: section at index 3 and first visible position 4
     * show the bar and report its menus once; scrolling back to 3 hides it. Model 5 never shows
     * it.
     */
    private void updateIndicatorVisibility() {
        if (indicatorBean == null || adapter == null || dataList == null) {
            return;
        }
        int index = dataList.indexOf(indicatorBean);
        if (index < 0) {
            return;
        }

        if (bookmallModel == 5) {
            return;
        }

        int firstVisiblePos = gridLayoutManager.findFirstVisibleItemPosition();
        // The visibility checks make the report fire only on the change from hidden to shown, not
        // on every scroll frame.
        if (firstVisiblePos > index && indicatorGroup.getVisibility() == View.GONE) {
            indicatorGroup.setVisibility(View.VISIBLE);
            reportBindIndicatorsStat(indicatorBean);
        } else if (firstVisiblePos <= index && indicatorGroup.getVisibility() == View.VISIBLE) {
            indicatorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Show report for the floating bar's menus, under the fixed bar code rather than the section
     * code.
     */
    private void reportBindIndicatorsStat(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean == null || dataBean.getList() == null || dataBean.getList().isEmpty()) {
            return;
        }
        List<NewBookStoreListRespBean.ListBean> list = dataBean.getList();
        String positionCode = isSpecialStyle() ? "wkr9301" : "wkr7301";
        for (int i = 0; i < list.size(); i++) {
            NewBookStoreListRespBean.ListBean listBean = list.get(i);
            if (listBean.getMenu() != null) {
                reportMenuStat(positionCode,
                        dataBean.getSectionKey(),
                        dataBean.getView_type(),
                        null,
                        -1, -1,
                        i, listBean.getMenu().getUrl(), -1, listBean.getMenu().getKey());
            }
        }
    }

    /**
     * Opens the more list for the section and sends a native click with a fixed item code.
     */
    @Override
    public void onMoreClick(NewBookStoreListRespBean.DataBean dataBean) {
        IntentUtil.openMoreList(getActivity(), dataBean.getTitle(), dataBean.getKey(),
                listKey, abid, dataBean.getView_route());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), null,
                "wkr7201203", -1, null, System.currentTimeMillis(), -1, null);
    }

    /**
     * For item type 24, a flow-tags more event carrying listKey is also posted. Navigation and
     * reporting then follow the same view_route over custom_action order as onSectionMoreClick.
     */
    @Override
    public void onSectionMoreBtnClick(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean == null || ClickUtils.isFastClick()) {
            return;
        }
        if (dataBean.getItemViewType() == 24) {
            BookStoreFlowTagsMoreClickEvent event = BookStoreFlowTagsMoreClickEvent.create();
            event.setBookStoreParamsKey(listKey);
            EventBus.getDefault().post(event);
        }
        if (!StringUtils.isEmpty(dataBean.getView_route())) {
            if (forLockMall) {
                ActivityRouter.openList(getActivity(), dataBean.getView_route(), dataBean.getTitle(), dataBean.getKey(), abid, listKey);
            } else {
                IntentUtil.openSectionList(getContext(), "list", dataBean.getView_route(),
                        dataBean.getTitle(), dataBean.getKey(), abid, listKey);
            }
        } else if (!StringUtils.isEmpty(dataBean.getCustom_action())) {
            if (forLockMall) {
                ActivityRouter.open(getActivity(), dataBean.getCustom_action());
            } else {
                IntentUtil.openUrl(getActivity(), dataBean.getCustom_action());
            }
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        String action = StringUtils.isEmpty(dataBean.getView_route()) ? dataBean.getCustom_action() : dataBean.getView_route();
        reportSection(positionCode, dataBean.getSectionKey(), dataBean.getView_type(), dataBean.getTitle(),
                dataBean.getHas_more_btn(), -1, -1, action, -1, "", "");
    }

    /**
     * The list must not be null. Each entry goes to reportBookClick, which skips entries without a
     * book.
     */
    private void reportBookList(List<NewBookStoreListRespBean.ListBean> list) {
        for (int i = 0; i < list.size(); i++) {
            reportBookClick(list.get(i));
        }
    }

    /**
     * Show report for a customer-recommend section, using the recommend bean of its first item.
     */
    private void reportCustomerRecommend(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean.getList() == null || dataBean.getList().size() <= 0
                || dataBean.getList().get(0).getCustomer_recommend() == null) {
            return;
        }
        NewBookStoreListRespBean.CustomerRecommendBean customerRecommendBean = dataBean.getList().get(0).getCustomer_recommend();
        reportWithoutFlowId(getPageCode() + "01" + dataBean.getSectionKey(), dataBean.getSectionKey(),
                dataBean.getView_type(), null, -1, -1, 0,
                customerRecommendBean.getUrl(), -1, "", "");
    }

    /**
     * Sends one show for the section, then one per book with the channel, tag and flag params.
     * Null entries and entries without a book are skipped.
     */
    private void reportBookMoreStat(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean.getList() == null || dataBean.getList().size() <= 0) {
            return;
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), positionCode, "wkr7201201",
                -1, null, System.currentTimeMillis(), -1, null);
        for (int i = 0; i < dataBean.getList().size(); i++) {
            if (dataBean.getList().get(i) != null) {
                BookInfoBean book = dataBean.getList().get(i).getBook();
                if (book != null) {
                    StatParams params = new StatParams();
                    params.put("channel", listKey);
                    if (book.hasBookTags()) {
                        params.put("book_tag_ids", book.getBookTagsIds());
                    }
                    params.put("is_audio_book", book.getAudio_flag());
                    params.put("is_ad_desc", book.is_ad_desc());
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), positionCode, "wkr7201202",
                            -1, null, System.currentTimeMillis(), book.getId(), params);
                }
            }
        }
    }

    /**
     * Reports the first item's book-list id as the section show. It then reports books at indexes
     * 1 to 5 only; with 8 items, indexes 6 and 7 are not reported.
     */
    private void reportOfficialListExposure(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean.getList() == null || dataBean.getList().size() <= 0) {
            return;
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        String itemCode = positionCode + "01";
        if (dataBean.getList().get(0) != null && dataBean.getList().get(0).getBook_menu() != null) {
            StatParams params = new StatParams();
            params.put("channel", listKey);
            params.put("official_book_list_id", dataBean.getList().get(0).getBook_menu().id);
            EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(), positionCode,
                    "wx_book_store_conversion_rate_event", -1,
                    query(), System.currentTimeMillis(), itemCode, params);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), positionCode,
                    itemCode, -1, null, System.currentTimeMillis(), -1, params);
        }
        // 首项之后最多上报 5 本书
        for (int i = 1; i < dataBean.getList().size(); i++) {
            if (i < 6) {
                reportBookInSection(dataBean.getList().get(i), dataBean);
            }
        }
    }

    /**
     * Reports the first item's book URL and h5 id as one show. Further items are not reported.
     */
    private void reportBookExposure(NewBookStoreListRespBean.DataBean dataBean) {
        if (dataBean.getList() == null || dataBean.getList().size() <= 0) {
            return;
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        String itemCode = positionCode + "01";
        if (dataBean.getList().get(0) != null && dataBean.getList().get(0).getBook() != null) {
            BookInfoBean book = dataBean.getList().get(0).getBook();
            StatParams params = new StatParams();
            params.put("url", book.getUrl());
            params.put("h5_id", book.getH5_id());
            EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(), positionCode,
                    "wx_book_store_conversion_rate_event", -1,
                    query(), System.currentTimeMillis(), itemCode, params);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), positionCode,
                    itemCode, -1, null, System.currentTimeMillis(), -1, params);
        }
    }

    /**
     * Stops the loop and drops every posted callback on the handler, then empties the countdown
     * list. Run after a detach, a reload, or once run() finds nothing left to tick.
     */
    private void clearCountDown() {
        countDownRunning = false;
        handler.removeCallbacksAndMessages(null);
        if (countDownList != null && !countDownList.isEmpty()) {
            countDownList.clear();
        }
    }

    /**
     * Sends one show for a book-list section, with the ids of its first two book lists; the second
     * id is left out when only one item exists.
     */
    private void reportBookListConversion(NewBookStoreListRespBean.DataBean dataBean) {

        if (dataBean == null || dataBean.getList() == null || dataBean.getList().size() <= 0 ||
                dataBean.getList().get(0).getBook_menu() == null) {
            return;
        }

        List<NewBookStoreListRespBean.ListBean> listBeans = dataBean.getList();

        NewBookStoreListRespBean.ListBean listBean1 = listBeans.get(0);

        NewBookStoreListRespBean.ListBean listBean2 = null;

        if (listBeans.size() > 1) {
            listBean2 = listBeans.get(1);
        }

        String section = getPageCode() + "01" + dataBean.getSectionKey();
        String act = section + "01";
        StatParams params = new StatParams();
        params.put("channel", listKey);
        if (listBean1 != null && listBean1.getBook_menu() != null) {
            params.put("book_list_id1", listBean1.getBook_menu().id);
        }
        if (listBean2 != null && listBean2.getBook_menu() != null) {
            params.put("book_list_id2", listBean2.getBook_menu().id);
        }

        EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(), section,
                "wx_book_store_conversion_rate_event", -1,
                query(), System.currentTimeMillis(), act, params);
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), section,
                act,
                -1, null, System.currentTimeMillis(), -1, params);

    }


    /**
     * Subtracts 1000 ms from each countdown section and repaints its row with the wrapper as
     * payload. Repainting and removal happen only while the fragment is visible, so expired
     * entries stay in the list while it is hidden.
     */
    private void tickCountDown() {
        for (int n = 0; n < countDownList.size(); n++) {
            NodeDataWraper wraper = countDownList.get(n);
            if (wraper.getData() == null || !(wraper.getData() instanceof NewBookStoreListRespBean.DataBean)) {
                continue;
            }
            NewBookStoreListRespBean.DataBean data = (NewBookStoreListRespBean.DataBean) wraper.getData();
            // Example: 1500 ms left becomes 500, then -500 on the next tick, when the entry is
            // dropped if visible.
            long timeLeft = data.getTime_left() - 1000;
            data.setTime_left(timeLeft);
            boolean visible = mIsFragmentVisible;
            if (visible) {
                int p = dataList.indexOf(wraper);
                if (p >= 0) {
                    adapter.notifyItemChanged(p, wraper);
                }
                if (timeLeft <= 0) {
                    // n is stepped back after the removal, so the entry that slides into this
                    // index is not skipped.
                    countDownList.remove(n--);
                }
            }
        }

    }

    //倒计时每秒刷新一次
    @Override
    public void run() {
        // Reschedules itself every 1000 ms while the loop flag is set and both lists hold items.
        // As soon as any of these fails, it clears all countdown state instead of posting again.
        if (countDownRunning && countDownList != null && !countDownList.isEmpty()
                && dataList != null && !dataList.isEmpty()) {
            tickCountDown();
            handler.postDelayed(this, 1000);
            return;
        }
        clearCountDown();
    }

    /**
     * Also used by canExpand, so the banner cannot expand while the tab is hidden.
     */
    @Override
    public boolean isFragmentActive() {
        return getActivity() != null && !getActivity().isFinishing() && !isDetached() && mIsFragmentVisible;
    }

    /**
     * Playback pauses only if this fragment was actually showing; a hidden tab's pause changes
     * nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(tag, "onPause() -> pageCode = " + getPageCode() + " isHidden() = "
                + isHidden() + " mIsFragmentVisible = " + mIsFragmentVisible);
        boolean visible = !isHidden() && mIsFragmentVisible;
        if (visible) {
            pauseVideos();
            setBannerPlaying(false);
        }
    }

    /**
     * A rank count deferred while not resumed is recorded here, but only when the fragment is also
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(tag, "onResume() -> pageCode = " + getPageCode() + " isHidden() = "
                + isHidden() + " mIsFragmentVisible = " + mIsFragmentVisible);
        boolean visible = !isHidden() && mIsFragmentVisible;
        if (visible) {
            playVideos();
            setBannerPlaying(true);
            if (resumeRefreshPending) {
                resumeRefreshPending = false;
                recordRankShow();
            }
        }
    }

    /**
     * Finds the banner by its view id in the visible rows and sets its autoplay. The loop stops at
     * the first banner found, so only one banner is toggled per call. Any exception is printed and
     * swallowed.
     */
    private void setBannerPlaying(boolean play) {
        try {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int firstVisibileItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            if (manager instanceof LinearLayoutManager) {
                for (int postion = firstVisibileItemPosition; postion <= lastVisibleItemPosition; postion++) {
                    View view = manager.findViewByPosition(postion);
                    if (view != null) {
                        View bannerView = view.findViewById(R.id.book_list_banner);
                        if (bannerView instanceof Banner) {
                            Banner banner = (Banner) bannerView;
                            if (banner != null) {
                                banner.setAutoPlay(play);
                                break;
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //回到顶部按钮的曝光上报
    private void reportBannerExpose(String pageCode, String itemCode) {
        // Show report for the back-to-top button, with channel and abid. Errors are ignored.
        try {
            JSONObject extParams = new JSONObject();
            extParams.put("channel", StringUtils.isEmpty(listKey) ? "" : listKey);
            extParams.put("abid", abid);
            EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(),
                    pageCode, "wx_book_store_conversion_rate_event",
                    -1, query(), System.currentTimeMillis(), itemCode, extParams);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), pageCode, itemCode,
                    -1, query(), System.currentTimeMillis(), -1, extParams);
        } catch (Exception e) {
        }

    }

    /**
     * Stops the countdown loop so no tick runs against a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clearCountDown();
    }

    /**
     * Any local push held by the main activity is handled with 1 before the shared player is
     * released.
     */
    private void releaseMainPlayer() {
        // Without an activity nothing happens, not even the player release.
        if (getActivity() != null) {
            MainActivity activity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
            if (activity != null && activity.getLocalPushParams() != null) {
                LocalPushManager.getInstance().handleLocalPush(activity.getLocalPushParams(), 1);
            }
            PlayerManager.getInstance().release();
        }
    }

    /**
     * Remembers the picked section so that a later CloseH5Event can remove it, then asks the data
     * manager for the book's H5 content. The h5 params built here are not passed to reportSection.
     */
    @Override
    public void onBookPicked(NewBookStoreListRespBean.DataBean database, BookInfoBean book) {
        if (database == null || book == null) {
            return;
        }
        this.pendingH5Bean = database;
        BookStoreDataManager.getInstance().requestH5Book(listKey, book.getH5_id());

        String positionCode = getPageCode() + "01" + database.getSectionKey();

        StatReporter.getInstance().recordBookshelfPath(positionCode);

        StatParams params = new StatParams();

        params.put("h5_id", "" + book.getH5_id());
        params.put("h5_url", book.getUrl());

        reportSection(positionCode, database.getSectionKey(), database.getView_type(), null,
                -1, -1, -1, "", -1, "", "");

    }

    private NewBookStoreListRespBean.DataBean pendingH5Bean;

    /**
     * Reads the arguments on each view creation, so they replace the values restored in onCreate
     * for everything except page. The tag is made unique per channel; example: listKey "boy" gives
     * "NewBookStoreListFragmentboy".
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Screen width, in pixels, sets the back-to-top threshold of two screen widths.
        screenWidth = DensityUtil.getScreenWidth(WKRApplication.getInstance());

        listKey = getArguments().getString("params_list_key");
        abid = getArguments().getString("params_abid");
        bookmallModel = getArguments().getInt("params_bookmall_model");
        bookmallModelStyle = getArguments().getString("params_bookmall_model_style");
        forLockMall = getArguments().getBoolean("params_forlockmall", false);

        if (!StringUtils.isEmpty(listKey)) {
            tag = NewBookStoreListFragment.class.getSimpleName() + listKey;
        }

        return inflater.inflate(R.layout.fragment_new_book_store_list_layout, container, false);
    }

    /**
     * Undoes what view setup added: the touch listener, pending rank messages and the audio
     * listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (touchListener != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeTouchListener(touchListener);
        }
        try {
            if (rankRefreshHandler != null) {
                LogUtil.d("rank", "clear messages of mRankRefreshHandler");
                rankRefreshHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {

        }

        AudioPlayerManager.removeListener(audioPlayerListener);
    }

    /**
     * Repaints only the first item of view type 41 and then stops. Lists without that type are
     * left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookUpdate(BookStoreShelfBookUpdateEvent event) {
        if (event != null && dataList != null && adapter != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BookStoreItem item = dataList.get(i);
                if (item == null) {
                    continue;
                }
                if (item.getItemViewType() != 41) {
                    continue;
                }

                adapter.notifyItemChanged(i);
                return;
            }
        }
    }


    /**
     * Ignored until data exists, since an empty list is reloaded on the next show anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshRecommendEven(RefreshRecommendEven event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        refreshOnEvent();
    }

    /**
     * When visible, scrolls to top and starts the refresh layout's auto refresh, which reaches
     * onRefresh through its listener. When hidden, or before the layout exists, needsRefresh stays
     * true and the next show reloads.
     */
    private void refreshOnEvent() {
        needsRefresh = true;

        LogUtil.d("PreferenceHelper", "mIsFragmentVisible:" + mIsFragmentVisible);

        if (mIsFragmentVisible) {
            if (adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }

            if (refreshLayout != null) {
                refreshLayout.autoRefresh(0);
                needsRefresh = false;
            }
        }
    }

    /**
     * Applies a list reply. Success with items fills or appends, success without items shows the
     * empty state or stops paging, and a failure shows retry or marks the footer failed. Each
     * outcome reports a tab data code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookStoreListResponse(BookStoreListEvent event) {
        NewBookStoreListRespBean dataResponse = event.getData();
        List<BookStoreItem> datasList = event.getFormatDataList();

        boolean isFragmentDetached = isDetached();

        // Replies for another channel, or arriving before the view exists or after detach, are
        // dropped; only the tab data stat is sent.
        if (isFragmentDetached || !mIsViewCreated || !tag.equals(event.getTag())) {
            AuthStatReporter.reportTabData(20003, listKey, null);
            return;
        }

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // Finishing the pull-to-refresh before the branches means the spinner stops for every
        // outcome.
        refreshLayout.finishRefresh();

        if (event.getCode() == 0) {
            if (!event.hasData()) {
                AuthStatReporter.reportTabData(20002, listKey, null);
                // No items on a first load shows the empty state. No items on a later page only
                // turns load-more off, keeping the rows already shown.
                if (dataList.isEmpty()) {
                    stateView.showNoData();
                    adapter.updateItems(dataList);
                } else {
                    loadingHelper.setLoadMoreEnabled(false);
                }
            } else {
                JSONArray extParams = new JSONArray();
                for (BookStoreItem storeItem : datasList) {
                    StatParams params = new StatParams();
                    params.put("stone_item_type", storeItem.getItemViewType());
                    extParams.put(params);
                }

                AuthStatReporter.reportTabData(2000, listKey, extParams);

                // The page number comes from the server rather than being incremented here. The
                // next load-more (onLoadMore) requests whatever the response said.
                page = dataResponse.getData().getPage();

                // A refresh reply empties the list first, so the next check treats it like a first
                // load and calls updateItems rather than appendItems.
                if (event.isRefresh()) {
                    if (dataList != null && !dataList.isEmpty()) {
                        dataList.clear();
                    }
                }

                loadingHelper.setLoadMoreEnabled(true);
                // On a first load, exposure is checked at once for the items already on screen,
                // and visible videos start after layout, when visible and resumed.
                if (dataList.isEmpty()) {
                    dataList.addAll(datasList);
                    adapter.updateItems(dataList);
                    scrollListener.checkExposure(recyclerView);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsFragmentVisible && isResumed()) {
                                playVideos();
                            }

                        }
                    });
                } else {
                    adapter.appendItems(datasList);
                }
                AuthStatReporter.reportTabShow(listKey);
                loadingHelper.setLoadSuccess(true);
                stateView.hide();
            }
        } else {
            // Failure on an empty list shows the retry view with the response. Failure while
            // paging keeps the rows and marks the footer as failed.
            if (dataList.isEmpty()) {
                adapter.updateItems(dataList);
                stateView.showRetry(dataResponse);
            } else {
                loadingHelper.setLoadMoreEnabled(true);
                loadingHelper.setLoadSuccess(false);
            }
            AuthStatReporter.reportTabData(event.getCode(), listKey, null);

        }
    }

    /**
     * Menu clicks inside the list use the section's position code and pass the menu key through
     * reportTagClick.
     */
    @Override
    public void onMenuClick(NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.MenuInfoBean menuInfoBean, int position) {
        if (dataBean == null || menuInfoBean == null || StringUtils.isEmpty(menuInfoBean.getUrl())) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (forLockMall) {
            ActivityRouter.open(getActivity(), menuInfoBean.getUrl());
        } else {
            IntentUtil.openUrl(getActivity(), menuInfoBean.getUrl());
        }
        String positionCode = getPageCode() + "01" + dataBean.getSectionKey();
        StatReporter.getInstance().recordBookshelfPath(positionCode);
        reportTagClick(positionCode, dataBean.getSectionKey(), dataBean.getView_type(),
                null, -1, -1,
                position, menuInfoBean.getUrl(), -1, menuInfoBean.getKey());
    }

    /**
     * Removes the section last stored by onBookPicked, for any event with a position of 0 or more.
     * pendingH5Bean is not cleared here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseBookStoreH5Event(CloseH5Event event) {
        if (adapter == null) {
            return;
        }
        if (event == null || event.getPosition() < 0) {
            return;
        }
        if (pendingH5Bean == null) {
            return;
        }

        dataList.remove(pendingH5Bean);
        adapter.notifyDataSetChanged();
    }

    /**
     * The back-to-top tap jumps to item 0 without animation and reports the click.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fl_back_top) {
            recyclerView.scrollToPosition(0);


            String positionCode = isSpecialStyle() ? "wkr9302" : "wkr7302";
            String itemCode = isSpecialStyle() ? "wkr930201" : "wkr730201";
            reportBackTopClick(positionCode, itemCode);
        }
    }

    //回到顶部的点击上报
    private void reportBackTopClick(String pageCode, String itemCode) {
        // Click report for the back-to-top button, with channel and abid. Errors are ignored.
        try {
            JSONObject extParams = new JSONObject();
            extParams.put("channel", StringUtils.isEmpty(listKey) ? "" : listKey);
            extParams.put("abid", abid);
            EventTracker.getInstance().track("native", getExtSourceId(), getPageCode(),
                    pageCode, "wx_book_store_conversion_rate_event",
                    -1, query(), System.currentTimeMillis(), itemCode, extParams);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), pageCode, itemCode,
                    -1, query(), System.currentTimeMillis(), -1, extParams);
        } catch (Exception e) {
        }
    }

    /**
     * With the global optimize flag on, loading appears only after the configured delay, so fast
     * replies skip the spinner.
     */
    private void showLoading() {
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            stateView.showLoadingDelayed(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
        } else {
            stateView.showLoading();
        }
    }

    /**
     * Set in onCreateView before any scroll callback can read it.
     */
    private int screenWidth;

    /**
     * Adds a countdown section for this channel once; repeat events for the same wrapper are
     * ignored. The first event starts the one-second loop, and later ones just join the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCountDownTimerEvent(NodeDataWraper<NewBookStoreListRespBean.DataBean> wraper) {
        boolean inactive = getActivity() == null
                || getActivity().isFinishing() || isDetached();
        if (inactive || !mIsViewCreated) {
            return;
        }
        if (!tag.equals(wraper.getTag())) {
            return;
        }
        if (wraper.getData() == null || !(wraper.getData() instanceof NewBookStoreListRespBean.DataBean)) {
            return;
        }
        if (countDownList == null) {
            countDownList = new ArrayList<>();
        }
        if (!countDownList.contains(wraper)) {
            countDownList.add(wraper);
        }
        // The loop flag keeps a second tick from being scheduled while one is pending.
        if (!countDownRunning) {
            handler.postDelayed(this, 1000);
            countDownRunning = true;
        }
    }

    /**
     * sex改变刷新
     *
     * @param sexChangeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexChanedResponseEvent(SexChangeEevnt sexChangeEvent) {
        // A gender change with data refreshes in the same way as a recommend refresh.
        if (sexChangeEvent.getData() == null) {
            return;
        }

        refreshOnEvent();
    }

    /**
     * Scrolls to top only while visible and when items exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleScroolTopTopEvent(ListScroolToTopEvent event) {
        if (mIsFragmentVisible) {
            if (adapter != null && adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }


    /**
     * 性别检测刷新
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexDetectResponseEven(SexDetectIndexRespBean bean) {
        // Refreshes only when data exists and the server's ignore flag is 0.
        if (dataList == null || dataList.isEmpty() || bean.getData() == null) {
            return;
        }
        if (bean.getData().getIgnoreRefresh() == 0) {
            refreshOnEvent();
        }
    }

    /**
     * Holds the item a click belongs to. The base onClick does nothing, so subclasses call super
     * and then act on item.
     */
    private class BoundClickListener<T> implements View.OnClickListener {
        protected final T item;

        public BoundClickListener(T item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
        }
    }
}
