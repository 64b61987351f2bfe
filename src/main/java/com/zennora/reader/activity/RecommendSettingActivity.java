/*
 * Shows the user's recommendation setting as a switch with a title and description. The switch
 * first shows the locally stored state. A config request through RecConfManager then returns a
 * RecommendSettingEvent that fills the text and resets the switch. Every onPause sends the switch
 * state and recStatus back through RecConfManager. A toggle made by the user shows a restart
 * notice, while bindConfig raises bindingConfig so that its own change shows no notice.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.event.RecommendSettingEvent;
import com.zennora.reader.mvp.model.RespBean.GetMyRecConfResp;
import com.zennora.reader.mvp.presenter.RecConfManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/recommendSetting")
public class RecommendSettingActivity extends BaseActivity{


    private TextView contentText;
    private TextView titleText;

    private StateView stateView;
    private SwitchCompat switchView;
    /**
     * Starts at 1, is replaced by the local preference in setupSwitch and then by user_status2
     * from the server. onPause sends it back unchanged as the second value.
     */
    private int recStatus = 1;
    /**
     * True only while bindConfig sets the switch, so the change listener can skip the restart
     * toast.
     */
    private boolean bindingConfig;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.white_main;
    }

    @Override
    protected void onInitContent() {
        setContentView(R.layout.activity_recommend_setting);
        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        setToolbarTitle(getString(R.string.recommend_setting));
        initView();
        // Runs before the request so the switch shows the local state while the config loads.
        setupSwitch();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecommendEventSettingEvent(RecommendSettingEvent event) {

        if (isFinishing()) {
            return;
        }
        // A failure at either the event level or the inner response level shows retry and leaves
        // the switch on its local state.
        if (event == null || 0 != event.getCode()
                || null == event.getData() || event.getData().getData() == null
                || event.getData().getCode() != 0) {
            stateView.showRetry(getString(R.string.network_exception_tips));
            return;
        }

        stateView.hide();
        bindConfig(event.getData().getData());
    }

    private void initView() {
        stateView = findViewById(R.id.stateView);
        contentText = findViewById(com.shengpay.aggregate.R.id.tv_content);
        switchView = findViewById(R.id.switch_setting);
        titleText = findViewById(R.id.tv_title);
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void openNetworkSettings(int sysCode) {
                IntentUtil.openNetworkSetting(RecommendSettingActivity.this, sysCode, true);
            }

            @Override
            public void onEmptyClick() {
            }

            @Override
            public void onRetry() {
                // Retry repeats the same config request and shows loading again.
                initData();
            }
        });
    }

    private void initData() {
        stateView.showLoading();
        RecConfManager.getInstance().requestRecConf("RecommendSettingActivity");
    }

    private void setupSwitch() {
        recStatus = PrefsHelper.getRecommendSettingLocalState();
        switchView.setClickable(true);
        switchView.setChecked(recStatus == 1);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (bindingConfig) {
                    return;
                }
                // Any change made by the user only shows a toast here; the new state is sent in
                // onPause.
                ToastUtil.showCenterText(getString(R.string.tv_restart_app));
            }
        });
    }

    private void bindConfig(GetMyRecConfResp.Data dataBean) {
        recStatus = dataBean.getUser_status2();
        contentText.setText(dataBean.getContent());
        titleText.setText(dataBean.getTitle());
        // The switch reflects user_status, while recStatus holds user_status2. Setting it here
        // does not show the restart toast.
        bindingConfig = true;
        switchView.setChecked(dataBean.getUser_status() == 1);
        bindingConfig = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, even if the config never loaded, in which case it sends the local
        // state.
        RecConfManager.getInstance().updateRecConf("RecommendSettingActivity", switchView.isChecked() ? 1 : 0, recStatus);
    }


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RecommendSettingActivity.class);
        context.startActivity(intent);
    }
}
