/*
 * Drives the user level screen. It requests level data through AccountManager.loadUserLevel,
 * receives the results as EventBus events on the main thread, and builds or refreshes a
 * LevelCenterAdapter from them. Taps on the adapter's rows lead to coupons, sign-in, the lottery
 * dialog, deep links, login or reward videos. Most of these end in another loadUserLevel call:
 * directly, from a later result event, or from onResume through the resumeRefresh flag. A
 * main-thread handler is shared by the reward video tasks and by a self-reposting countdown that
 * redraws the lottery row every second.
 */
package com.zennora.reader.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.LevelCenterAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BuyUserLevelGuideDialog;
import com.zennora.reader.dialog.LevelUpDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.LotteryDialogFragment;
import com.zennora.reader.dialog.NewUserGuideDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.event.BalanceChangedEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.LotteryCompleteEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.GetCouponRespBean;
import com.zennora.reader.mvp.model.RespBean.LevelRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.SubmitPickupBookRespBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.CacheManager;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/userlevel")
public class UserLevelActivity extends BaseActivity implements StateView.StateListener, LevelCenterAdapter.LevelClickListener, ExposureScrollListener.ScrollCallback {

    private StateView stateView;
    private RecyclerView levelRecyclerView;
    private LevelCenterAdapter levelAdapter;
    private UserLevelRespBean.DataBean userLevelData;
    private SmartRefreshLayout refreshLayout;
    private TextView ruleTextView;
    private ImageView returnTopButton;
    private LoadingDialog loadingDialog;
    /**
     * Main-thread handler shared with CountdownTask and with EncourageVideoTask, which posts
     * ShowAdTask to it from a pool thread so the ad is shown on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one countdown is live, because scheduleCountdown and onDestroy cancel the previous
     * one and remove its pending post.
     */
    private CountdownTask countdownTask = null;
    /**
     * Total charge captured when the activity is created. handleBalanceChanged reloads only when
     * the account total rises above it: e.g. 100 then 150 reloads and stores 150, while a later
     * 120 does nothing.
     */
    private int totalCharge = UserManager.getUserAccount().total_charge;
    private PaySuccessDialog couponDialog;
    private LotteryDialogFragment lotteryDialog;
    /**
     * Set before handing off to another screen so that the next onResume reloads the level data;
     * onResume clears it, so the reload happens once.
     */
    private boolean resumeRefresh = false;
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onEmptyClick(){
    }


    // Refreshes the lottery item's countdown once a second until cancelled
    private class CountdownTask implements Runnable {

        /**
         * Once set, run does nothing and no longer re-posts itself, which ends the one-second
         * loop.
         */
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                // When the lottery row is off screen or bound to another holder type, nothing is
                // redrawn, but the loop keeps going.
                RecyclerView.ViewHolder viewHolder = levelRecyclerView.findViewHolderForAdapterPosition(levelAdapter.lotteryPosition);
                if (viewHolder instanceof LevelCenterAdapter.LotteryBenefitViewHolder) {
                    ((LevelCenterAdapter.LotteryBenefitViewHolder) viewHolder).updateCountDown();
                }
                // Re-posting itself each second is what keeps the countdown ticking until cancel
                // is called.
                handler.postDelayed(this, 1000);
            }
        }
    }

    private UserLevelRespBean.DataBean.BenefitBean pendingBenefit;
    /**
     * Handles a tap on a level or daily benefit row. The click is reported first, even when no
     * level data has loaded. Level 0 users are sent to the level section instead. Otherwise the
     * benefit is stored in pendingBenefit and dispatched by type: 1 requests a level coupon, 2
     * opens sign-in and reloads on return, 3 fetches a reward video, 4 opens the lottery dialog,
     * and any other type does nothing.
     */
    @Override
    public void onBenefitClick(int position, UserLevelRespBean.DataBean.BenefitBean benefit) {

        // JSONObject.put declares JSONException, so the stat report is wrapped; a failure only
        // skips the report.
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("type", benefit.type);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14102", "wkr1410205", -1, null, System.currentTimeMillis(), -1, extJson);
        }catch (Throwable ex){
            ex.printStackTrace();
        }

        if (userLevelData == null) return;

        // Level 0 cannot claim benefits here, so the list scrolls to the level section and a
        // prompt toast is shown.
        if (userLevelData.current_level == 0) {
            scrollToLevelSection();
            ToastUtil.show("快来完成升级任务，领取超值福利吧！");
            return;
        }

        pendingBenefit = benefit;
        switch (benefit.type) {
            case 1:
                // No coupon is requested for a zero or negative value. The loading dialog shown
                // here stays up until a result handler dismisses it.
                if(benefit.current_level_value > 0) {
                    showLoadingDialog(null);
                    AccountManager.getInstance().getLevelCoupon(userLevelData.current_level, benefit.current_level_value);
                }
                break;
            case 2:
                startActivity(new Intent(this, SignInActivity.class));
                resumeRefresh = true;
                break;
            case 3:
                // Clears any pending resume reload. After a successful reward report,
                // handleRewardVideoEndReportRespEvent reloads instead, and the coupon tag passed
                // here selects the coupon toast in that handler.
                resumeRefresh = false;
                requestEncourageVideo(benefit.slot_id, benefit.prize_type, benefit.prize_num, 2, "level_coupon_video_tag");
                break;
            case 4:
                showLotteryDialog();
                break;
        }
    }

    /**
     * Written by EncourageVideoTask on a pool thread and read here on the main thread, hence
     * atomic. A value above zero means an ad fetch is in flight.
     */
    AtomicInteger pendingRequests = new AtomicInteger(0);

    private void requestEncourageVideo(int slotId, int prizeType, int prizeNum, int sourceType, String tag) {
        // Ignores the tap while a fetch counted in pendingRequests is running.
        if (pendingRequests.get() > 0) return;

        WKRApplication.getInstance().getThreadPool().execute(new EncourageVideoTask(this, slotId, prizeType, prizeNum, sourceType, tag));
    }

    /**
     * Reuses a single LotteryDialogFragment instance across taps.
     */
    private void showLotteryDialog() {
        if (lotteryDialog == null) {
            lotteryDialog = new LotteryDialogFragment();
        }
        lotteryDialog.show(getSupportFragmentManager(), "userlevel_lottery_dialog");
    }

    /**
     * Scrolls the list by the remaining distance to the first row after the level and daily
     * benefit sections. Row heights are fixed dp estimates, not measurements: 64dp per benefit
     * row, 182dp more for a type 4 row, 72dp between the two sections, and 355dp ahead of the
     * level benefits. For example, unscrolled with level benefits of types 1 and 4 and one daily
     * type 1, it scrolls 355+64+246+72+64 = 801dp.
     */
    private void scrollToLevelSection() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) levelRecyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // Distance already scrolled past the top of the list
        int topOffset;
        // topOffset ends up zero or negative. It equals minus the pixels already scrolled past the
        // list top, derived from the first visible row's top plus the estimated heights of the
        // rows above it.
        if(firstVisiblePosition == 0) {
            topOffset = layoutManager.findViewByPosition(firstVisiblePosition).getTop();
        }else if(firstVisiblePosition == 1){
            // Row 0 is taken to be 283dp tall when row 1 is the first visible row.
            topOffset = -DensityUtil.dp2px(283);
            topOffset += layoutManager.findViewByPosition(firstVisiblePosition).getTop();
        }else {
            topOffset = -DensityUtil.dp2px(355);
            // Adds the heights of level benefit rows already scrolled off, stopping at the first
            // visible row or at the end of the level section.
            for (int position = levelAdapter.levelBenefitOffset; position < firstVisiblePosition && position < levelAdapter.levelBenefitOffset + levelAdapter.levelBenefitSize; position++) {
                UserLevelRespBean.DataBean.BenefitBean itemCount = levelAdapter.getLevelBenefit(position);
                topOffset -= DensityUtil.dp2px(64);
                if(itemCount.type == 4){
                    topOffset -= DensityUtil.dp2px(182);
                }
            }
            // Counts the 72dp gap once the first visible row lies in the daily section.
            if(firstVisiblePosition >= levelAdapter.dailyBenefitOffset) {
                topOffset -= DensityUtil.dp2px(72);
            }
            for (int position = levelAdapter.dailyBenefitOffset; position < firstVisiblePosition; position++) {
                UserLevelRespBean.DataBean.BenefitBean itemCount = levelAdapter.getDailyBenefit(position);
                topOffset -= DensityUtil.dp2px(64);
                if(itemCount.type == 4){
                    topOffset -= DensityUtil.dp2px(182);
                }
            }
            topOffset += layoutManager.findViewByPosition(firstVisiblePosition).getTop();
        }
        // Height of the header plus the level and daily benefit sections
        int sectionTotalHeight = DensityUtil.dp2px(355);
        List<UserLevelRespBean.DataBean.BenefitBean> levelBenefits = userLevelData.level_benefits;
        if (levelBenefits != null) {
            for (UserLevelRespBean.DataBean.BenefitBean itemCount : levelBenefits) {
                sectionTotalHeight += DensityUtil.dp2px(64);
                if(itemCount.type == 4) {
                    sectionTotalHeight += DensityUtil.dp2px(182);
                }
            }
        }
        sectionTotalHeight += DensityUtil.dp2px(72);
        List<UserLevelRespBean.DataBean.BenefitBean> dailyBenefits = userLevelData.daily_benefits;
        if (dailyBenefits != null) {
            for (UserLevelRespBean.DataBean.BenefitBean itemCount : dailyBenefits) {
                sectionTotalHeight += DensityUtil.dp2px(64);
                if(itemCount.type == 4){
                    sectionTotalHeight += DensityUtil.dp2px(182);
                }
            }
        }
        sectionTotalHeight += topOffset;
        // Adding topOffset removes what has already scrolled, so the scroll aims at the same
        // target from any position. E.g. an 801dp total with 100dp already scrolled moves 701dp.
        levelRecyclerView.scrollBy(0, sectionTotalHeight);
    }

    @Override
    public void openNetworkSettings(int position) {
        IntentUtil.openNetworkSetting(this, position, true);
    }

    /**
     * Reports the header login tap, then starts login through loginForTask, using the same item
     * codes as the report context.
     */
    @Override
    public void onLoginClick() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14102", "wkr1410203", -1, null, System.currentTimeMillis(), -1, null);
        loginForTask("wkr14102", "wkr1410203");
    }

    /**
     * Returns without a dialog when no data has loaded, or when both next-level lists are null or
     * empty; the click is reported either way.
     */
    @Override
    public void onUpgradeClick() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14101", "wkr1410102", -1, null, System.currentTimeMillis(), -1, null);
        if (userLevelData == null) return;

        List<UserLevelRespBean.DataBean.BenefitBean> nextLevelBenefits = userLevelData.next_level_benefits;
        List<UserLevelRespBean.DataBean.BenefitBean> nextDailyBenefits = userLevelData.next_daily_benefits;


        if ((nextLevelBenefits == null || nextLevelBenefits.isEmpty()) && (nextDailyBenefits == null || nextDailyBenefits.isEmpty())) {
            return;
        }

        // The guide dialog reports a level-up through LevelUpListener, which shows the level-up
        // dialog for the level it passes.
        BuyUserLevelGuideDialog.showDialog(getSupportFragmentManager(), userLevelData.current_level, userLevelData.current_grow_value, userLevelData.next_level_grow_value, nextLevelBenefits, nextDailyBenefits, new BuyUserLevelGuideDialog.LevelUpListener() {
            @Override
            public void onLevelUp(int currentLevel) {
                LevelUpDialog.showLevelUp(getSupportFragmentManager(), currentLevel);
            }
        });
    }

    @Override
    public void onChargeClick() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14101", "wkr1410104", -1, null, System.currentTimeMillis(), -1, null);
        IntentUtil.openCharge(this, "wkr1410104", 21);
    }

    @Override
    public void onReadDurationClick() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14101", "wkr1410105", -1, null, System.currentTimeMillis(), -1, null);
        IntentUtil.openUrl(this, "wkwfreader://app/go/bookshelf");
    }

    /**
     * Builds a 137x38dp popup with the weekly reading rule and shows it below the tapped title.
     */
    @Override
    public void onWeekReadTitleClick(View anchor) {
        TextView contentView = new TextView(this);
        contentView.setGravity(Gravity.CENTER);
        contentView.setBackgroundResource(R.color.white_main);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentView.setTextColor(ContextCompat.getColor(this, R.color.gray_33));
        contentView.setText(R.string.week_read_statements_rule);
        PopupWindow popupWindow = new PopupWindow(contentView, DensityUtil.dp2px(137), DensityUtil.dp2px(38));
        // Outside-touchable, together with the background drawable set next, lets a tap outside
        // close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_week_read_explain));
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onBookClick(int position, BookInfoBean book) {
        if(book == null) return;

        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr141012", null, -1, query(), System.currentTimeMillis(), book.getId() , null);
        StatReporter.getInstance().recordBookshelfPath("wkr141012");

        IntentUtil.openBookDetail(this, book.getId(), book.getName());
        // The detail screen may change level progress, so the level data reloads on return.
        resumeRefresh = true;
    }

    /**
     * Handles a task row tap. For guide types 1 and 2 whose guide is still needed, a one-time
     * guide dialog is shown and its flag cleared. Its go button calls onTaskClick again, which now
     * skips the guide and runs the task. Task type 1 starts login, types 2 and 3 open the task's
     * deep link with tracking parameters, and type 4 fetches a reward video. Every type except 4
     * leaves resumeRefresh set.
     */
    @Override
    public void onTaskClick(int position, UserLevelRespBean.DataBean.TaskBean task) {
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("task_id", task.id);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14109", "wkr1410901", -1, query(), System.currentTimeMillis(), -1, extJson);
        }catch (Throwable ex){
            ex.printStackTrace();
        }

        if (1 == task.guide_type && ReaderConfig.isGuideNeeded(task.guide_type)) {
            NewUserGuideDialog.showGuideDialog(getSupportFragmentManager(), task.id, "可以在这里购买哦～",
                    R.drawable.ic_sub_guide, "去购买", new NewUserGuideDialog.GuideClickListener() {
                        @Override
                        public void onGoClick() {
                            onTaskClick(position, task);
                        }
                    });
            ReaderConfig.setGuideNeeded(task.guide_type, false);
            return;
        }
        if(2 == task.guide_type && ReaderConfig.isGuideNeeded(task.guide_type)){
            NewUserGuideDialog.showGuideDialog(getSupportFragmentManager(), task.id, "可以在这里送礼物哦～",
                    R.drawable.ic_reward_guide, "送礼物", new NewUserGuideDialog.GuideClickListener() {
                        @Override
                        public void onGoClick() {
                            onTaskClick(position, task);
                        }
                    });
            ReaderConfig.setGuideNeeded(task.guide_type, false);
            return;
        }
        resumeRefresh = true;
        if(1 == task.task_type){
            loginForTask("wkr14109", "wkr1410901");
        }else if(2 == task.task_type
                || 3 == task.task_type){

            Uri uri = Uri.parse(task.deep_link);
            // Appends source, item code, source id 21, the current level and the task id to the
            // link's query. For example, level 3 and task 7 add level=3 and task_id=7.
            Uri newUri = uri.buildUpon().appendQueryParameter("source", "wkr1410901")
                    .appendQueryParameter("fromitemcode", "wkr1410901")
                    .appendQueryParameter("sourceid", String.valueOf(21))
                    .appendQueryParameter("level", String.valueOf(userLevelData.current_level))
                    .appendQueryParameter("task_id", String.valueOf(task.id))
                    .build();
            IntentUtil.openUrl(this,newUri.toString());

        }else if(4 == task.task_type){
            // Clears the flag set above so onResume does not reload; the reward report handler
            // reloads instead.
            resumeRefresh = false;
            requestEncourageVideo(task.slot_id, task.prize_type, task.prize_num, 1, "level_grow_value_video_tag");
        }
    }

    @Override
    protected String getPageCode() {
        return "wkr141";
    }

    /**
     * Sets up the views and starts the first level load behind the state view's loading screen.
     * The adapter and its scroll listeners are created later, when handleUserLevelRequest gets the
     * first successful response.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_level);

        Toolbar userLevelHeader = findViewById(R.id.toolbar);
        setSupportActionBar(userLevelHeader);
        ruleTextView = findViewById(R.id.tv_level_rule);
        ruleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast-click guard. The rule page opens only when the data carries a non-empty
                // rule URL.
                if(ClickUtils.isFastClick()) return;
                if (userLevelData != null && !TextUtils.isEmpty(userLevelData.level_rule_url)) {
                    IntentUtil.openUrl(UserLevelActivity.this, userLevelData.level_rule_url);
                }
            }
        });

        /*SmartRefreshLayout*/
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadRecommendBooks();
            }
        });

        // Pull-up paging of recommended books is switched on only when the reader config enables
        // it.
        if(ReaderConfigUtil.isLevelRecBookEnabled()) {
            refreshLayout.setEnableLoadMore(true);
        }else {
            refreshLayout.setEnableLoadMore(false);
        }

        levelRecyclerView = findViewById(R.id.rv_level_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        levelRecyclerView.setLayoutManager(linearLayoutManager);

        returnTopButton = findViewById(R.id.iv_return_top);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()) return;
                levelRecyclerView.scrollToPosition(0);
            }
        });

        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        stateView.showLoading();
        AccountManager.getInstance().loadUserLevel();
    }

    /**
     * A retry from the state view repeats the initial load.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        AccountManager.getInstance().loadUserLevel();
    }

    /**
     * Requests the next 10 recommended books, using the adapter's current book count as the
     * offset. It does nothing before the adapter exists or while a previous page is loading.
     */
    private void loadRecommendBooks() {
        if(loadingRecommend) return;

        if(levelAdapter != null) {
            loadingRecommend = true;
            BookRepository.getInstance().fetchLevelRecommendBook(levelAdapter.bookSize, 10);
        }
    }

    /**
     * True from a book page request until handleRecommendBookRespBean runs, which blocks
     * overlapping load-more calls.
     */
    private boolean loadingRecommend = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecommendBookRespBean(LevelRecommendBookRespBean respBean) {
        // Ends the load-more animation whatever the outcome.
        refreshLayout.finishLoadMore();
        if (respBean.getCode() == 0) {
            if(levelAdapter != null){
                levelAdapter.appendBooks(respBean.getData().books);
            }
            // Nudges the list 128dp down so newly appended books come into view.
            levelRecyclerView.smoothScrollBy(0, DensityUtil.dp2px(128));
        } else {
            String message = respBean.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.load_failed_retry);
            }
            ToastUtil.show(message);
        }
        // Cleared on success and failure alike, so the next pull can request again.
        loadingRecommend = false;
    }

    /**
     * A banner refresh reloads the whole level data behind the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshAdBannerEvent(RefreshAdBannerEvent event) {
        showLoadingDialog(null);
        AccountManager.getInstance().loadUserLevel();
    }

    /**
     * Receives the result of loadUserLevel calls. On success it stores the data and shows the rule
     * link only when both text and URL exist. The first success creates the adapter and its scroll
     * listeners; later ones only swap the data, so listeners are never added twice. It then
     * restarts the lottery countdown. On failure it shows the retry view. In both cases the
     * loading dialog is dismissed, which ends the dialog shown before each reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserLevelRequest(UserLevelRespBean respBean) {
        if(respBean.getCode() == 0){
            userLevelData = respBean.getData();
            if(!TextUtils.isEmpty(userLevelData.level_rule_text) && !TextUtils.isEmpty(userLevelData.level_rule_url)) {
                ruleTextView.setText(userLevelData.level_rule_text);
                ruleTextView.setVisibility(View.VISIBLE);
            }else {
                ruleTextView.setVisibility(View.GONE);
            }
            if(levelAdapter == null) {
                levelAdapter = new LevelCenterAdapter(this, userLevelData, this);
                levelRecyclerView.setAdapter(levelAdapter);
                levelRecyclerView.addOnScrollListener(new ExposureScrollListener(this));
                levelRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) levelRecyclerView.getLayoutManager();
                        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        // The return-to-top button appears once the last visible row reaches the
                        // book section; a bookOffset of 0 or less keeps it hidden.
                        if(levelAdapter.bookOffset > 0 && lastVisiblePosition >= levelAdapter.bookOffset){
                            returnTopButton.setVisibility(View.VISIBLE);
                        }else{
                            returnTopButton.setVisibility(View.GONE);
                        }
                    }
                });
            }else {
                levelAdapter.setData(userLevelData);
            }
            // The lottery state can change with each response, so the countdown is re-evaluated
            // every time.
            scheduleCountdown();
            stateView.hide();

        }else {
            stateView.showRetry();
        }
        dismissLoadingDialog();
    }


    /**
     * Reports exposure stats for the row at position, matched against the section ranges in order.
     * Row 0 reports its four header items, then come level benefits, daily benefits (plus the
     * lottery entry at lotteryPosition), then tasks. A row in no range reports nothing.
     */
    @Override
    public void onItemExposed(int position) {
        if(position == 0){
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14102", "wkr1410203", -1, null, System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14101", "wkr1410102", -1, null, System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14101", "wkr1410104", -1, null, System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14101", "wkr1410105", -1, null, System.currentTimeMillis(), -1, null);
        }else if(position >= levelAdapter.levelBenefitOffset && position < levelAdapter.levelBenefitOffset + levelAdapter.levelBenefitSize){
            try {
                UserLevelRespBean.DataBean.BenefitBean benefitBean = levelAdapter.getLevelBenefit(position);
                JSONObject extJson = new JSONObject();
                extJson.put("type", benefitBean.type);
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14102", "wkr1410205", -1, null, System.currentTimeMillis(), -1, extJson);
            }catch (Throwable ex){
                ex.printStackTrace();
            }
        }else if(position >= levelAdapter.dailyBenefitOffset && position < levelAdapter.dailyBenefitOffset + levelAdapter.dailyBenefitSize){
            try {
                UserLevelRespBean.DataBean.BenefitBean benefitBean = levelAdapter.getDailyBenefit(position);
                JSONObject extJson = new JSONObject();
                extJson.put("type", benefitBean.type);
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14102", "wkr1410205", -1, null, System.currentTimeMillis(), -1, extJson);
            }catch (Throwable ex){
                ex.printStackTrace();
            }
            if(position == levelAdapter.lotteryPosition) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14103", "wkr1410301", -1, null, System.currentTimeMillis(), -1, null);
            }
        }else if(position >= levelAdapter.taskOffset && position < levelAdapter.taskOffset + levelAdapter.taskSize) {
            try {
                UserLevelRespBean.DataBean.TaskBean taskBean = levelAdapter.getTask(position);
                // Only tasks with status 0 are reported as shown; a null task or any other status
                // skips the report.
                if(taskBean == null || taskBean.status != 0){
                    return;
                }
                JSONObject extJson = new JSONObject();
                extJson.put("task_id", taskBean.id);
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14109", "wkr1410901", -1, query(), System.currentTimeMillis(), -1, extJson);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the state view before the base class handles them.
        stateView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAvatarModifyEvent(AvatartModifyEvent event) {
        if(levelAdapter != null){
            levelAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Reloads after a lottery only when the last benefit tapped was type 4, and only for result
     * code 0 or 101013; other codes leave the data as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLevelLotteryEvent(LotteryCompleteEvent event) {
        if(pendingBenefit != null && pendingBenefit.type == 4) {
            if(event.code == 0 || 101013 == event.code) {
                showLoadingDialog(null);
                AccountManager.getInstance().loadUserLevel();
            }
        }
    }

    /**
     * EventBus delivers to this priority 2 subscriber before lower-priority subscribers on the
     * same thread mode. Status 0 shows the loading dialog and status 1 hides it. A successful
     * status 1 reloads the level data on an authorized device and otherwise closes the screen.
     */
    @Override
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        if (event.getStatus() == 0) {
            showLoadingDialog(null);
        } else if (event.getStatus() == 1) {
            dismissLoadingDialog();
            if (event.getCode() == 0) {
                if(DeviceUtils.isDeviceAuthorized()) {
                    showLoadingDialog(null);
                    AccountManager.getInstance().loadUserLevel();
                }else {
                    finish();
                }
            }
        }
    }

    /**
     * On success, shows the balance in the coupon dialog and reloads; the loading dialog stays up
     * until handleUserLevelRequest dismisses it. Code 101013 also reloads, and any other failure
     * dismisses the dialog at once. Both failure paths toast the server message, which is replaced
     * by a generic one when it is empty or the code is -3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetCouponRequest(GetCouponRespBean respBean) {
        if(respBean.getCode() == 0){
            if(couponDialog == null){
                couponDialog = new PaySuccessDialog(this);
            }
            couponDialog.showDialog(User.getInstance().getBalance(), getString(R.string.get_coupon_success), null);
            AccountManager.getInstance().loadUserLevel();
        }else {
            if (101013 == respBean.getCode()) {
                AccountManager.getInstance().loadUserLevel();
            }else {
                dismissLoadingDialog();
            }
            String message = respBean.getMessage();
            if(TextUtils.isEmpty(message) || -3 == respBean.getCode()) {
                message = getString(R.string.get_failed_retry);
            }
            ToastUtil.show(message);
        }
    }

    /**
     * Dismisses the coupon dialog and stops the countdown, so the handler no longer runs it after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(couponDialog != null){
            couponDialog.dismiss();
        }
        if(countdownTask != null){
            countdownTask.cancel();
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Performs the reload requested by resumeRefresh, clearing the flag first so it runs once per
     * request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(resumeRefresh){
            resumeRefresh = false;
            showLoadingDialog(null);
            AccountManager.getInstance().loadUserLevel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBalanceChanged(BalanceChangedEvent event) {
        int currentCharge = UserManager.getUserAccount().total_charge;
        // totalCharge is updated only on an increase, so each rise triggers exactly one reload.
        if(currentCharge > totalCharge){
            showLoadingDialog(null);
            AccountManager.getInstance().loadUserLevel();
            totalCharge = currentCharge;
        }
    }

    /**
     * Handles only pickup results tagged level_pickup_book. The book id comes from the custom
     * data, or -1 if there is none. On success, shelf and detail records with book type 2, 3 or 4
     * are marked bought, the detail cache of a shelved book is cleared, and the book is added to
     * the shelf. Database errors are caught so that the shelf add still runs. A failure toasts the
     * server message or a network fallback. The level data reloads in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePickupBookRequest(SubmitPickupBookRespBean respBean) {
        if("level_pickup_book".equals(respBean.getTag())){
            int bookId = respBean.getCustomData() == null ? -1 : (int) respBean.getCustomData();
            if(respBean.getCode() == 0){
                try {
                    BookShelfModel bookShelfModel = BookShelfDao.getInstance().getBook(bookId);
                    if (bookShelfModel != null) {
                        if(bookShelfModel.book_type == 2 || bookShelfModel.book_type == 3 || bookShelfModel.book_type == 4) {
                            bookShelfModel.has_buy = 1;
                            BookShelfDao.getInstance().save(bookShelfModel);
                        }
                        BookDetailDao.forBook(bookId).clearCache();
                    }
                    BookDetailModel detailModel = BookDetailDao.forBook(bookId).getBookDetail(bookId);
                    if (detailModel != null) {
                        if(detailModel.book_type == 2 || detailModel.book_type == 3 || detailModel.book_type == 4) {
                            ContentValues values = new ContentValues();
                            values.put("has_buy", 1);
                            BookDetailDao.forBook(bookId).updateBookDetail(bookId, values);
                        }
                    }
                }catch (Throwable ex){
                    ex.printStackTrace();
                }
                StatReporter.getInstance().recordBookshelfPath("wkr14107");
                PickupPresenter.getInstance().addToBookshelf(bookId, true, null, getExtSourceId(), getPageCode(), false);
            }else{
                String message = respBean.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(message);
                } else {
                    ToastUtil.show(getString(R.string.network_exception_tips));
                }
            }
            showLoadingDialog(null);
            AccountManager.getInstance().loadUserLevel();
        }
    }

    /**
     * Sets the stat context to the given item codes, clears the cache, then starts login. With
     * login type 0 and no network it instead toasts, reports status 1 and returns.
     */
    private void loginForTask(String itemCode1, String itemCode2) {
        StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(), itemCode1, itemCode2);

        CacheManager.getInstance().clear();
        if (UserManager.getLoginType() == 0 && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(context, getString(R.string.load_failed_retry));
            StatReporter.getInstance().reportStatus(1);
            return;
        }

        LoginEntry entry = new LoginEntry.Builder().pageCode(getPageCode()).build();
        entry.wifiLogin(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChangedEvent(VipStatusChangedEvent event) {
        if(levelAdapter != null){
            levelAdapter.notifyItemChanged(0);
        }
    }
    /**
     * A non-zero code shows a retry toast without reloading. On success the tag picks the toast,
     * grow value for the grow tag or coupon value for the coupon tag, and the level data reloads
     * whatever the tag is. A missing nested data object only loses the toast, because the lookup
     * is caught.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event) {
        if (event == null ) {
            return;
        }
        if(event.getCode() != 0){
            ToastUtil.show( R.string.retry_toast_tips);
            return;
        }
        try {
        if("level_grow_value_video_tag".equals(event.getTag())){
            ToastUtil.showWithIcon(getString(R.string.got_grow_value_format,
                    event.getData().getData().getGrow_value()),
                getResources().getDrawable(R.drawable.ic_user_level_up_mark));
        }else if("level_coupon_video_tag".equals(event.getTag())){
            ToastUtil.showWithIcon(getString(R.string.get_coupon_format,
                    event.getData().getData().coupon),
                getResources().getDrawable(R.drawable.ic_user_level_up_mark));
        }
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        AccountManager.getInstance().loadUserLevel();
    }

    /**
     * Restarts the lottery countdown from the current data. The first daily benefit of type 4 is
     * the one checked, and the one-second loop starts only when its state is 1. Without such a
     * benefit, or with another state, the old task stays cancelled and nothing runs.
     */
    private void scheduleCountdown(){
        if(countdownTask != null){
            countdownTask.cancel();
            handler.removeCallbacks(countdownTask);
        }
        UserLevelRespBean.DataBean.BenefitBean lotteryBenefit = null;
        if (userLevelData != null && userLevelData.daily_benefits != null) {
            for (UserLevelRespBean.DataBean.BenefitBean itemCount : userLevelData.daily_benefits) {
                if (itemCount.type == 4) {
                    lotteryBenefit = itemCount;
                    break;
                }
            }
        }
        if(lotteryBenefit != null && lotteryBenefit.state == 1){
            countdownTask = new CountdownTask();
            handler.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * Does nothing once the activity is finishing, as showLoadingDialog also does.
     */
    private void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates one dialog lazily and reuses it. A null or empty message shows the plain loading
     * view, which every caller here gets by passing null.
     */
    private void showLoadingDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(message);
        }
    }

    /**
     * Handles the lottery row's get button. It reports the click and sends level 0 users to the
     * level section with a prompt. Otherwise it stores the benefit, so that
     * handleLevelLotteryEvent will reload, and opens the lottery dialog.
     */
    @Override
    public void onBenefitGet(int position, UserLevelRespBean.DataBean.BenefitBean benefit) {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14103", "wkr1410301", -1, null, System.currentTimeMillis(), -1, null);

        if (userLevelData.current_level == 0) {
            scrollToLevelSection();
            ToastUtil.show("快来完成升级任务，领取超值福利吧！");
            return;
        }

        pendingBenefit = benefit;
        showLotteryDialog();
    }
}
