/*
 * Manages a personal ad setting page with one switch, reachable through the ARouter path or
 * startActivity. The switch first shows the status stored in ReaderConfig. A server reply,
 * requested through RecConfManager and delivered as a RecommendSettingEvent, then overwrites both
 * the switch and currentStatus. Each toggle is saved to ReaderConfig and posted as an
 * AdPersonalSettingOperationEvent. On every pause, currentStatus and the live switch state are
 * sent back through RecConfManager.updateRecConf.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.event.AdPersonalSettingOperationEvent;
import com.zennora.reader.event.RecommendSettingEvent;
import com.zennora.reader.mvp.model.RespBean.GetMyRecConfResp;
import com.zennora.reader.mvp.presenter.RecConfManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/personalAdSetting")
public class PersonalAdSettingActivity extends BaseActivity {
    private SwitchCompat switchSetting;
    private TextView titleView;
    private TextView contentView;
    private StateView stateView;

    /**
     * Defaults to 1 and is replaced first by the ReaderConfig value, then by the server's
     * user_status. Toggling the switch never changes it, so onPause sends it unchanged next to the
     * switch's current state.
     */
    private int currentStatus = 1;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PersonalAdSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_personal_ad_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = getString(R.string.personal_ad_setting);
        setToolbarTitle(title);
        initView();
        // setupSwitch runs before initData, so the switch shows the stored value while the request
        // is loading.
        setupSwitch();
        initData();
    }

    private void bindSettingData(GetMyRecConfResp.Data data) {
        // currentStatus comes from user_status, while the switch follows user_status2, which
        // checks it only when equal to 1.
        currentStatus = data.getUser_status();
        contentView.setText(data.getContent2());
        titleView.setText(data.getTitle2());
        // Because the listener is already attached, this setChecked fires it whenever the server
        // value differs from the current state. That saves the server value to ReaderConfig and
        // posts an AdPersonalSettingOperationEvent.
        switchSetting.setChecked(data.getUser_status2() == 1);
    }

    private void setupSwitch() {

        currentStatus = ReaderConfig.getPersonalAdStatus();
        switchSetting.setClickable(true);
        switchSetting.setChecked(1 == currentStatus);
        switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ReaderConfig.setPersonalAdStatus(isChecked?1:0);
                EventBus.getDefault().post(new AdPersonalSettingOperationEvent(isChecked));
            }
        });
    }

    private void initData() {
        stateView.showLoading();
        RecConfManager.getInstance().requestRecConf("PersonalAdSettingActivity");
    }

    private void initView() {
        stateView = findViewById(R.id.stateView);
        switchSetting = findViewById(R.id.switch_setting2);
        titleView = findViewById(R.id.tv_title2);
        contentView = findViewById(R.id.tv_content2);
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onEmptyClick() {
            }

            @Override
            public void onRetry() {
                // Retry repeats the same request and shows the loading state again.
                initData();
            }

            @Override
            public void openNetworkSettings(int errCode) {
                IntentUtil.openNetworkSetting(PersonalAdSettingActivity.this, errCode, true);
            }
        });
    }


    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    /**
     * Events that arrive while the page is finishing are ignored. Data is bound only when both the
     * outer and inner codes are 0 and both data levels are non-null. Every other case shows the
     * retry view with the network error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecommendEventSettingEvent(RecommendSettingEvent recommendSettingEvent) {
        if (isFinishing()) {
            return;
        }
        if (recommendSettingEvent != null && recommendSettingEvent.getCode() == 0
                && recommendSettingEvent.getData() != null
                && recommendSettingEvent.getData().getData() != null) {
            if (recommendSettingEvent.getData().getCode() == 0) {
                stateView.hide();
                bindSettingData(recommendSettingEvent.getData().getData());
            } else {
                stateView.showRetry(getString(R.string.network_exception_tips));
            }
        } else {
            stateView.showRetry(getString(R.string.network_exception_tips));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only when leaving the page. It passes the tag,
        // currentStatus and the switch state as 1 or 0.
        RecConfManager.getInstance().updateRecConf("PersonalAdSettingActivity", currentStatus, switchSetting.isChecked() ? 1 : 0);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white_main;
    }

}
