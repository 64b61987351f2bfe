/*
 * Shows the earn-online screen: a pull-to-refresh list of balance, banner and task items, plus a
 * treasure-box button with a countdown. Requests go out through AccountManager, and the answers
 * come back as EventBus events on the main thread. Those handlers fill or refresh the adapter,
 * write new balances into the saved account, and show toasts or a reward dialog. The adapter and
 * the exposure scroll listener call back into this fragment for clicks and item exposures, and
 * each is reported to StatReporter. needRefresh and pendingTaskId carry work across leaving the
 * page and are consumed in refreshIfNeeded when the page shows again.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.MyEarnInfoActivity;
import com.zennora.reader.activity.NotificationSettingActivity;
import com.zennora.reader.adapter.EarnOnlineAdapter;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.TreasureBoxSuccessDialog;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.EarnOnlineDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.GainEarnOnlineTaskRespBean;
import com.zennora.reader.mvp.model.RespBean.GainEarnOnlineTreasureBoxRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.AdCallback2.AdCallbackAdapter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the listener for its own refresh layout, state view, adapter actions, treasure-box click
 * and exposure scrolling, so every user action on the page is handled by a method in this class.
 */
public class EarnOnlineDetailFragment extends BaseFragment implements View.OnClickListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener, StateView.StateListener, EarnOnlineAdapter.OnEarnActionListener,
        ExposureScrollListener.ScrollCallback {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    private RelativeLayout treasureBoxLayout;
    private TextView treasureTimeView;


    /**
     * Set before opening a page whose result may change the list, such as earn info or a task deep
     * link; the next onResume then reloads the detail once and clears the flag.
     */
    private boolean needRefresh;
    /**
     * Task whose reward is claimed on return from notification settings; -1 means none, and
     * refreshIfNeeded only acts when the id is zero or more.
     */
    private int pendingTaskId = -1;
    /**
     * Stays null until the first successful detail response builds it; later responses refresh it
     * in place.
     */
    private EarnOnlineAdapter adapter;
    private TreasureBoxSuccessDialog rewardDialog;
    private Activity activity;
    /**
     * Main-looper handler, so countdown ticks may touch views; showTreasureBox and onDestroy
     * remove the queued task through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One task is reused for every countdown and is created lazily in showTreasureBox.
     */
    private CountDownTask countDownTask = null;
    /**
     * Latest box info from the server; the countdown stops early if it is null and shows its
     * message when time runs out.
     */
    private EarnOnlineDetailRespBean.DataBean.TreasureBoxInfo treasureBoxInfo;
    /**
     * Seconds until the box can be opened; onClick shows a wait toast while this is above zero and
     * requests the reward otherwise.
     */
    private long leftTime = 0;

    /**
     * Self-reposting one-second tick that counts leftTime down and redraws the time label.
     */
    private class CountDownTask implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The cancelled flag stops a run that is already queued after onDestroy. Each run
            // takes one second off before drawing. The first run comes one second after the post
            // in showTreasureBox.
            if(!cancelled && treasureBoxInfo != null) {
                // Example: left_time 3 is drawn as 3 at once; ticks drop it to 2, then 1, then 0,
                // where the message replaces the count and nothing more is posted.
                leftTime--;
                if(leftTime <=0) {
                    treasureTimeView.setText(treasureBoxInfo.message);
                    return;
                }
                // Reposting before drawing keeps the chain going; it ends only through the return
                // above, cancel, or removeCallbacks.
                handler.postDelayed(this, 1000);
                treasureTimeView.setText(DateUtils.formatCountDown(leftTime));
            }
        }
    }

    /**
     * Restarts the countdown from fresh box info; removing the queued task first keeps two chains
     * from both decrementing leftTime.
     */
    private void showTreasureBox(EarnOnlineDetailRespBean.DataBean.TreasureBoxInfo treasureBoxInfo) {
        if(countDownTask!=null) {
            handler.removeCallbacks(countDownTask);
        }
        if(treasureBoxInfo == null) {
            treasureBoxLayout.setVisibility(View.GONE);
            return;
        }
        // Reports a show only when the box turns from hidden to visible, so repeated refreshes
        // while it is shown do not report again.
        if(treasureBoxLayout.getVisibility() != View.VISIBLE) {
            StatReporter.getInstance().reportShow(getPageSource(), getStatPageId(),
                    "wkr17404", "wkr1740401", -1, null, System.currentTimeMillis(), -1, null);
        }
        this.treasureBoxInfo = treasureBoxInfo;
        treasureBoxLayout.setVisibility(View.VISIBLE);
        // The countdown runs only for a logged-in user with time left; otherwise leftTime is
        // zeroed, so a click goes straight to the reward request after the login check.
        if(treasureBoxInfo.left_time > 0 && DeviceUtils.isLoggedIn()) {
            leftTime = treasureBoxInfo.left_time;
            treasureTimeView.setText(DateUtils.formatCountDown(leftTime));
            if(countDownTask==null) {
                countDownTask = new CountDownTask();
            }
            handler.postDelayed(countDownTask, 1000);
        } else {
            leftTime = 0;
            treasureTimeView.setText(treasureBoxInfo.message);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached for intents, login and dialogs started from the click callbacks.
        activity = getActivity();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_earn_online_detail,
                container,
                false);
        initViews(view);
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownTask != null) {
            countDownTask.cancel();
            // Drops any tick still waiting in the handler queue, so no redraw reaches views after
            // destruction.
            handler.removeCallbacks(countDownTask);
        }

        AdManager.getInstance().release();
    }

    /**
     * On first creation the adapter is still null, so the list stays empty and the loading state
     * stays up until handleEarnOnlineDetailRespBean builds the adapter.
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ExposureScrollListener(this));

        // The loading state is shown before the request starts, so the response handler's hide
        // call has something to clear.
        stateView.showLoading();
        AccountManager.getInstance().getEarnOnlineDetail();
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.rv_earn_online_list);
        stateView = view.findViewById(R.id.stateView);
        treasureBoxLayout = view.findViewById(R.id.ll_treasure_box);
        treasureTimeView = view.findViewById(R.id.tv_treasure_time);

        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used; load-more stays disabled.
        refreshLayout.setEnableLoadMore(false);
        stateView.setStateListener(this);
        treasureBoxLayout.setOnClickListener(this);
    }

    /**
     * True only while attached, shown and resumed; exposure reporting and the reward dialog both
     * depend on it.
     */
    private boolean isPageVisible() {
        return isAdded() && isVisible() && isResumed();
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Only re-requests; the spinner is stopped by finishRefresh in the response handler, on
        // success or failure.
        AccountManager.getInstance().getEarnOnlineDetail();
    }


    @Override
    public boolean isVisibleToUser() {
        return isPageVisible();
    }

    @Override
    protected String getPageName() {
        return "EarnOnlineDetailFragment";
    }

    @Override
    protected boolean needStatPage() {
        return true;
    }

    @Override
    protected String getStatPageId() {
        return "wkr174";
    }

    /**
     * Handles the server's answer to a finished reward video. Only events carrying the same tag
     * that startVideoTask passes are for this page, and other tags are ignored. On success it
     * reloads the detail and toasts the coins earned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event) {
        if(event.getData() == null) {
            return;
        }
        if(!(event.getTag() instanceof String)) {
            return;
        }
        String tag = (String) event.getTag();
        if(!"tag_earn_online_task_treasure".equalsIgnoreCase(tag)) {
            return;
        }
        RewardEndReportResp.DataBean data = event.getData().getData();
        // A nonzero code or missing earn info leaves the page unchanged, with no toast.
        if(event.getCode()==0 && data!=null && data.earn_online_info!=null) {
            AccountManager.getInstance().getEarnOnlineDetail();
            ToastUtil.showWithIcon(getResources().getString(R.string.congratulation_earn_online_coin, data.earn_online_info.get_online_coin),
                    getResources().getDrawable(R.drawable.toastcoin));
        }
    }

    /**
     * Priority 2 delivers this before lower-priority subscribers to the same event; only the
     * logout and wifi-login tags trigger a reload of the detail.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean bean) {
        if("logout".equals(bean.getTag()) || "wifi-login".equals(bean.getTag())) {
            AccountManager.getInstance().getEarnOnlineDetail();
        }
    }

    /**
     * Single handler for every detail request: initial load, pull refresh, retry, resume, logout,
     * and after rewards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEarnOnlineDetailRespBean(EarnOnlineDetailRespBean respBean) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Hiding the state view and finishing the refresh happen for both outcomes, so neither
        // spinner is left running after a failure.
        stateView.hide();
        refreshLayout.finishRefresh();
        if(respBean.getCode() == 0) {
            stateView.hide();
            if(adapter == null) {
                adapter = new EarnOnlineAdapter(getActivity(), respBean.getData(), this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.refreshData(respBean.getData());
            }
            // Passing null box info hides the box, and any box info restarts its countdown from
            // the server value.
            showTreasureBox(respBean.getData().treasure_box_info);
        } else {
            // The retry view leads back to onRetry, which shows loading and requests again.
            stateView.showRetry();
            ToastUtil.show(R.string.network_exception_tips);
        }
    }

    /**
     * Claims a task reward. It copies the new balances into the saved account, toasts what was
     * gained, and reloads so the task's status updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGainEarnOnlineTaskRespBean(GainEarnOnlineTaskRespBean respBean) {
        if(isFinishing()) {
            return;
        }
        dismissLoading();
        if(respBean.getCode() == 0) {
            User.UserAccount account = UserManager.getUserAccount();
            account.earn_online_info.online_coin = respBean.getData().online_coin;
            account.earn_online_info.online_amount = respBean.getData().online_amount;
            // Written back as JSON so later reads of the saved account see the new balance.
            UserManager.saveAccountJson(new JsonConverter().toJson(account));
            String toastMessage=null;
            // Coins take precedence over cash. For example, get_online_coin 0 with
            // get_online_amount 50 gives the cash toast, and both at 0 gives no toast.
            if(respBean.getData().get_online_coin>0) {
                toastMessage = getResources().getString(
                        R.string.gain_earn_online_coin, respBean.getData().get_online_coin
                );
            } else if(respBean.getData().get_online_amount>0) {
                toastMessage = getResources().getString(
                        R.string.gain_earn_online_rmb, MoneyUtils.formatAmount(respBean.getData().get_online_amount)
                );
            }
            if(!TextUtils.isEmpty(toastMessage)) {
                ToastUtil.showWithIcon(toastMessage,
                    getResources().getDrawable(R.drawable.toastcoin));
            }
            AccountManager.getInstance().getEarnOnlineDetail();
        } else {
            // A server message is preferred; the generic network text is used only when the
            // message is empty.
            String msg = TextUtils.isEmpty(respBean.getMessage()) ? getString(R.string.network_exception_tips) : respBean.getMessage();
            ToastUtil.show(msg);
        }
    }

    /**
     * Opens the treasure box. On success it updates the saved account and the adapter balance,
     * restarts the countdown from the returned box info and shows the reward dialog. Both outcomes
     * are reported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGainEarnOnlineTreasureBoxRespBean(GainEarnOnlineTreasureBoxRespBean respBean) {
        if(isFinishing()) {
            return;
        }
        dismissLoading();
        int coin = 0;
        int status = 0;
        if(respBean.getCode() == 0) {
            status = 0;
            User.UserAccount account = UserManager.getUserAccount();
            account.earn_online_info.online_coin = respBean.getData().online_coin;
            account.earn_online_info.online_amount = respBean.getData().online_amount;
            UserManager.saveAccountJson(new JsonConverter().toJson(account));
            // Stored before showTreasureBox so the countdown and its final message use the new box
            // info.
            treasureBoxInfo = respBean.getData().treasure_box_info;
            if(adapter!=null) {
                adapter.updateBalance(respBean.getData().online_coin, respBean.getData().online_amount);
            }
            showTreasureBox(treasureBoxInfo);
            showRewardDialog(respBean.getData());
            coin = respBean.getData().get_online_coin;
        } else {
            status = -1;
            String msg = TextUtils.isEmpty(respBean.getMessage()) ? getString(R.string.network_exception_tips) : respBean.getMessage();
            ToastUtil.show(msg);
        }
        // Reported for both outcomes: success sends status 0 with the coins gained; failure sends
        // status -1 and amount 0.
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("amount", coin);
            StatReporter.getInstance().reportNativeClick(getPageSource(), getStatPageId(),
                    "wkr17404", "wkr1740401", -1, null, System.currentTimeMillis(), -1, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
        // The retry path shows loading again, because handleEarnOnlineDetailRespBean hides the
        // state view on every response.
        stateView.showLoading();
        AccountManager.getInstance().getEarnOnlineDetail();
    }

    @Override
    public void onEmptyClick() {

    }

    // Reports the exposure of the list item at the given position
    @Override
    public void onItemExposed(int pos) {
        if(adapter==null || adapter.getItem(pos)==null) {
            return;
        }
        DataWrapperItem dataWrapperItem = adapter.getItem(pos);
        // Type 1 items report under a subcode chosen by login state, and type 3 items report with
        // their task id. Any other type, or a type 3 item without TaskInfo data, reports nothing.
        if(dataWrapperItem.type == 1) {
            if(DeviceUtils.isLoggedIn()) {
                StatReporter.getInstance().reportShow(getPageSource(), getStatPageId(),
                        "wkr17401", "wkr1740102", -1, null, System.currentTimeMillis(), -1, null);
            } else {
                StatReporter.getInstance().reportShow(getPageSource(), getStatPageId(),
                        "wkr17401", "wkr1740101", -1, null, System.currentTimeMillis(), -1, null);
            }
            return;
        } else if(dataWrapperItem.type == 3) {
            if(!(dataWrapperItem.data instanceof EarnOnlineDetailRespBean.DataBean.TaskInfo)) {
                return;
            }
            EarnOnlineDetailRespBean.DataBean.TaskInfo task = (EarnOnlineDetailRespBean.DataBean.TaskInfo)dataWrapperItem.data;
            try {
                JSONObject json = new JSONObject();
                json.put("rule_id", task.task_id);
                StatReporter.getInstance().reportShow(getPageSource(), getStatPageId(),
                        "wkr17403", "wkr1740301", -1, null, System.currentTimeMillis(), -1, json);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCoinEntryClick() {
        // The click is reported before the login check; for a logged-in user nothing else happens
        // here.
        StatReporter.getInstance().reportNativeClick(getPageSource(), getStatPageId(),
                "wkr17401", "wkr1740101", -1, null, System.currentTimeMillis(), -1, null);
        checkLogin("wkr17401", "wkr1740101");
    }

    // Returns true when the user is not logged in and the login page was opened
    private boolean checkLogin(String actionCode, String subCode) {
        if(!DeviceUtils.isLoggedIn()) {
            // The page and the action codes are recorded in StatReporter before the login page
            // starts.
            StatReporter.getInstance().setReportContext(getPageSource(), getStatPageId(), actionCode, subCode);
            DeviceUtils.startLogin(activity);
            return true;
        }
        return false;
    }

    @Override
    public void onEarnInfoClick(int money) {
        StatReporter.getInstance().reportNativeClick(getPageSource(), getStatPageId(),
                "wkr17401", "wkr1740102", -1, null, System.currentTimeMillis(), -1, null);
        // Set so that returning from the earn-info page reloads the detail.
        needRefresh = true;
        Intent intent = new Intent(activity, MyEarnInfoActivity.class);
        intent.putExtra("earn_type", money);
        startActivity(intent);
    }

    /**
     * Requires login first. Status 0 dispatches by task_type to a deep link, a reward video or
     * notification settings; status 1 claims the reward; status 2 only toasts. Other statuses and
     * types do nothing but are still reported.
     */
    @Override
    public void onTaskClick(EarnOnlineDetailRespBean.DataBean.TaskInfo task) {
        if(checkLogin("wkr17403", "wkr1740301")) {
            return;
        }
        if(task ==null) {
            return;
        }
        if(task.status == 0) {
            if(task.task_type == 3) {
                if(!TextUtils.isEmpty(task.deep_link)) {
                    IntentUtil.openUrl(getActivity(), task.deep_link);
                    // Set only when a deep link is actually opened, so an empty link causes no
                    // reload on return.
                    needRefresh = true;
                }
            } else if(task.task_type == 4) {
                startVideoTask(task);
            } else if(task.task_type == 5) {
                // Remembered so refreshIfNeeded claims this task when the user comes back from the
                // settings page.
                pendingTaskId = task.task_id;
                NotificationSettingActivity.startActivity(getActivity());
            }
        } else if(task.status == 1) {
            // The loading dialog is dismissed by handleGainEarnOnlineTaskRespBean, on success or
            // failure.
            showLoading(null);
            AccountManager.getInstance().gainEarnOnlineTask(task.task_id);
        } else if(task.status == 2) {
            ToastUtil.show(R.string.today_task_finished);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("rule_id", task.task_id);
            StatReporter.getInstance().reportNativeClick(getPageSource(), getStatPageId(),
                    "wkr17403", "wkr1740301", -1, null, System.currentTimeMillis(), -1, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBannerClick(BannerInfoBean banner) {
        if(checkLogin("wkr17402", "wkr1740201")) {
            return;
        }
        if(banner==null || TextUtils.isEmpty(banner.getUrl())) {
            return;
        }
        // The stored URL is decoded before opening; if decoding yields nothing, the click is
        // neither opened nor reported.
        String url = Uri.decode(banner.getUrl());
        if(TextUtils.isEmpty(url)) {
            return;
        }
        IntentUtil.openUrl(activity, url);
        try {
            JSONObject json = new JSONObject();
            json.put("rule_id", banner.getAc_id());
            StatReporter.getInstance().reportNativeClick(getPageSource(), getStatPageId(),
                    "wkr17402", "wkr1740201", -1, null, System.currentTimeMillis(), -1, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_treasure_box) {
            // The fast-click guard keeps repeated taps from sending duplicate box requests.
            if (ClickUtils.isFastClick()) {
                return;
            }
            if(checkLogin("wkr17404", "wkr1740401")) {
                return;
            }
            if (leftTime > 0) {
                ToastUtil.show(R.string.treasure_box_to_wait);
            } else {
                showLoading(null);
                AccountManager.getInstance().gainEarnOnlineTreasureBox();
            }
        }
    }

    /**
     * An isResume of true, sent when the page is shown from hidden, always reloads; false, sent
     * from onResume, reloads only when needRefresh is set. A pending task is claimed at most once,
     * and the id is cleared even when offline, so the claim is then dropped.
     */
    private void refreshIfNeeded(boolean isResume) {
        if(needRefresh || isResume) {
            needRefresh = false;
            AccountManager.getInstance().getEarnOnlineDetail();
        }
        if(pendingTaskId>=0) {
            if(NetworkUtils.isNetworkAvailable(getActivity())) {
                AccountManager.getInstance().gainEarnOnlineTask(pendingTaskId);
            }
            pendingTaskId = -1;
        }
        PrefsHelper.saveAppContext(ServerTimeManager.getInstance().getContext());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again always reloads; becoming hidden only resets the status bar.
        if(!hidden) {
            updateMainActivityBar(true);
            refreshIfNeeded(true);
        } else {
            updateMainActivityBar(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume while hidden does nothing, so a page behind another tab does not reload.
        if(!isHidden()) {
            updateMainActivityBar(true);
            refreshIfNeeded(false);
        }
    }

    /**
     * Casts the host activity to MainActivity, so this fragment must be hosted there; the bar is
     * always set to transparent.
     */
    private void updateMainActivityBar(boolean shouldChange) {
        ((MainActivity)getActivity()).setStatusBarColor(R.color.transparent, false);
    }

    /**
     * Builds the video page config from the task and loads a reward video for its slot. onShow
     * reports the show, and onRewarded reports the end with the tag that
     * handRewardVideoEndReportRespEvent filters on.
     */
    private void startVideoTask(EarnOnlineDetailRespBean.DataBean.TaskInfo task) {
        VideoPageConfig videoPageConfig = new VideoPageConfig();
        videoPageConfig.setIs_close(task.is_close);
        videoPageConfig.setRewardActionType(task.prize_type);
        videoPageConfig.setScenes(12);
        // The task's own tip is used when present; otherwise a default string is used.
        videoPageConfig.setVideo_page_tips(TextUtils.isEmpty(task.video_page_tips) ? activity.getString(R.string.view_video_gain_coin)
                : task.video_page_tips);
        AdManager.getInstance().loadRewardVideo(
                activity,
                task.slot_id,
                15,
                videoPageConfig,
                new AdCallbackAdapter() {
                    @Override
                    public void onShow(WFADRespBean.DataBean.AdsBean ads) {
                        super.onShow(ads);
                        AdManager.getInstance().reportRewardVideoShow(
                                -1,
                                -1,
                                ads,
                                AdManager.getInstance().getRewardAdLoaderType(),
                                videoPageConfig.getRewardActionType(),
                                task.prize_num,
                                0,
                                null,
                                videoPageConfig
                        );
                    }

                    @Override
                    public void onRewarded(WFADRespBean.DataBean.AdsBean ads, int errCode) {
                        super.onRewarded(ads, errCode);
                        AdManager.getInstance().reportEncourageVideoEndWithUnlock(
                                -1,
                                -1,
                                ads,
                                AdManager.getInstance().getRewardAdLoaderType(),
                                0,
                                errCode,
                                videoPageConfig.getRewardActionType(),
                                task.prize_num,
                                "tag_earn_online_task_treasure",
                                0,
                                null,
                                videoPageConfig);
                    }
                }
        );
    }

    @Override
    public void openNetworkSettings(int pos) {
        IntentUtil.openNetworkSetting(this, pos, true);
    }

    /**
     * One dialog is reused. It is shown only while the page is visible, so a reward that arrives
     * while hidden only updates the balances.
     */
    private void showRewardDialog(GainEarnOnlineTreasureBoxRespBean.DataBean data) {
        if(isPageVisible()) {
            if(rewardDialog==null) {
                rewardDialog = new TreasureBoxSuccessDialog(getActivity());
            }
            rewardDialog.setData(data, getPageSource());
            rewardDialog.show();
        }
    }

    /**
     * Created lazily by showLoading and reused; dismissLoading does nothing before the first show.
     */
    private LoadingDialog loadingDialog;
    private void dismissLoading() {
        if(isFinishing()) {
            return;
        }
        if(loadingDialog!=null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading(String loadingMessage) {
        if(isFinishing()) {
            return;
        }
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        // A null or empty message shows the plain loading view.
        if(TextUtils.isEmpty(loadingMessage)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(loadingMessage);
        }
    }

    /**
     * Also true when detached and getActivity is null, so handlers and dialogs return early
     * instead of touching a missing activity.
     */
    private boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }
}
