/*
 * Shows a red packet with its amount and, when tapped, either sends the user to the "earnonline"
 * tab or binds a friend and opens the earned-amount page. A user who is not logged in is first
 * sent to wifi login, and awaitingLogin makes the matching "wifi-login" account reply carry on the
 * flow. EventBus is registered from onStart to onStop. bindFriend replies are matched by TAG, and
 * openingCount plus openAnimator show the in-flight state until resetOpenState. setRedPacketInfo
 * must supply a non-zero amount, or show does nothing.
 */
package com.zennora.reader.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.BindFriendRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.UserManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RedPacketEarnDialog extends Dialog implements View.OnClickListener
{
    private static final String TAG = RedPacketEarnDialog.class.getName();

    private View nightModeView;
    private ImageView openButton;
    private ImageView closeButton;

    private TextView amountView;

    private Activity activity;

    private int entryType;
    private String requestId;
    private int amount;

    //此标识为等待用户在登陆后领取红包
    private boolean awaitingLogin;

    /**
     * Non-zero while a bindFriend request from this dialog is in flight, so repeated taps do not
     * send it twice. resetOpenState clears it.
     */
    private AtomicInteger openingCount = new AtomicInteger(0);
    private ValueAnimator openAnimator;
    private String pageId;


    public RedPacketEarnDialog(@NonNull Activity activity)
    {
        super(activity, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        reportShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run again after onStop, so registration is checked first to avoid a double
        // register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public boolean isAwaitingLogin() {
        // Counts only while the dialog is visible, so a login that finishes after dismissal is
        // ignored.
        return awaitingLogin && isShowing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean acountInfoRespBean) {
        if (!"wifi-login".equals(acountInfoRespBean.getTag())) {
            return;
        }
        if (!isAwaitingLogin()) {
            return;
        }
        // The flag is cleared before acting, so a second "wifi-login" reply cannot start the flow
        // twice.
        awaitingLogin = false;
        if (acountInfoRespBean.getData() != null
                && acountInfoRespBean.getData().getOnline_bind_info() != null) {
            // A bound account (is_bind 1) retries the open, now logged in. An unbound account or
            // missing bind info goes to the earn-online tab.
            if (acountInfoRespBean.getData().getOnline_bind_info().is_bind ==  1) {
                openRedPacket();
            } else {
                goToEarnOnline();
            }
        }else{
            goToEarnOnline();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindFriendResult(BindFriendRespBean bindFriendRespBean) {
        // Replies are matched by TAG, the same tag openRedPacket passes to bindFriend.
        if (!TAG.equals(bindFriendRespBean.getTag())) return;
        if (!isShowing()) return;
        // status is reported as -1 on failure and 0 on success.
        int status = -1;
        if (bindFriendRespBean.getCode() != 0) {
            goToEarnOnline();
        } else {
            // On success, the cached account's online coin and amount are updated from the reply
            // and saved back as JSON before the dialog closes.
            IntentUtil.openEarnOnlineAmount(activity, bindFriendRespBean.getData().getGet_online_amount());
            User.UserAccount account = UserManager.getUserAccount();
            account.earn_online_info.online_coin = bindFriendRespBean.getData().getOnline_coin();
            account.earn_online_info.online_amount = bindFriendRespBean.getData().getOnline_amount();
            UserManager.saveAccountJson(new JsonConverter().toJson(account));
            dismiss();
            status = 0;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromitemcode", "wkr590601");
            jsonObject.put("status", status);
            StatReporter.getInstance().reportCustomEvent(pageId, "wkr27", "wkr2701", "wkr27010516", -1, null, System.currentTimeMillis(), jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Runs on both outcomes, so after a failure the button leaves its loading animation and
        // can be tapped again.
        resetOpenState();
    }

    /**
     * An amount of 0 makes show a no-op.
     */
    public void setRedPacketInfo(int entryType, String requestId, int amount)
    {
        this.entryType = entryType;
        this.requestId = requestId;
        this.amount = amount;
    }

    public void setPageId(String pageId)
    {
        this.pageId = pageId;
    }

    /**
     * Runs from onCreate, so views are null until the first show.
     */
    private void initViews()
    {
        setContentView(R.layout.dialog_red_packet_earn_online);
        nightModeView = findViewById(R.id.night_model);
        openButton = findViewById(R.id.iv_vie_btn);
        closeButton = findViewById(R.id.iv_close);
        amountView = findViewById(R.id.tv_amount);

        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetOpenState();
                awaitingLogin = false;
            }
        });
    }

    @Override
    public void show() {
        // On the first show nightModeView is still null. super.show then runs onCreate, which
        // applies night mode and calls reportShow. Later shows do both here, so each show reports
        // once.
        if (amount == 0) return;
        if (nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
            reportShow();
        }
        super.show();
    }

    private void reportShow()
    {
        // The amount text is refreshed on every show, so a new setRedPacketInfo amount appears the
        // next time the dialog opens.
        amountView.setText(MoneyUtils.formatAmount(amount));
        StatReporter.getInstance().reportShow(pageId, "wkr59", "wkr5906", "wkr590601", -1, null, System.currentTimeMillis(), -1, null);
    }

    private void openRedPacket()
    {
        // Entry types other than 1 only need login before going to the earn-online tab. Type 1
        // binds a friend with requestId.
        if (entryType != 1){
            if (!DeviceUtils.isLoggedIn()){
                new LoginEntry.Builder().fromType(0).build().wifiLogin(activity);
                awaitingLogin = true;
                return;
            }
            goToEarnOnline();
        } else {
            if (!DeviceUtils.isLoggedIn()){
                new LoginEntry.Builder().fromType(1).build().wifiLogin(activity);
                awaitingLogin = true;
                return;
            }
            // A non-zero count means a bindFriend request is still pending, so repeated taps are
            // dropped until resetOpenState.
            if (openingCount.get() > 0) return;
            AccountManager.getInstance().bindFriend(requestId, TAG);
            startOpenAnimation();
        }
    }

    private void goToEarnOnline()
    {
        if (DeviceUtils.isEarnOnlineEnabled()){
            EventBus.getDefault().post(new SwitchFragmentEvent("earnonline"));
        }
        // The dialog closes even when earn-online is disabled and no tab switch is posted.
        dismiss();
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_vie_btn:
                StatReporter.getInstance().reportNativeClick(pageId, "wkr59", "wkr5906", "wkr590601", -1, null, System.currentTimeMillis(), -1, null);
                openRedPacket();
                break;
            default:
                break;
        }
    }

    private void startOpenAnimation()
    {
        openingCount.incrementAndGet();
        openButton.setImageResource(R.drawable.ic_red_packet_open_loading);
        if (openAnimator == null)
        {
            // Keyframes 1→0→1→0→1 over 1000 ms flip the button horizontally twice per second,
            // repeating until cancelled. The animator is created once and reused.
            openAnimator = ValueAnimator.ofFloat(1f, 0f, 1f, 0f, 1f);
            openAnimator.setRepeatCount(ValueAnimator.INFINITE);
            openAnimator.setDuration(1000);
            openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    openButton.setScaleX((Float)animation.getAnimatedValue());
                }
            });
        }
        openAnimator.start();
    }

    private void resetOpenState()
    {
        openingCount.set(0);
        openButton.setImageResource(R.drawable.ic_red_packet_open);

        if (openAnimator != null)
        {
            openAnimator.cancel();
        }
        // cancel leaves scaleX at whatever value it had reached, so it is put back to 1.
        openButton.setScaleX(1f);
    }

}
