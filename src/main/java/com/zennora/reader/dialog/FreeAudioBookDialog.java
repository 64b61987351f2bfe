/*
 * Offers two ways to get free audio-book listening time: opening VIP or watching a reward video.
 * The ad config is read once at construction. show registers with EventBus, refreshes the reward
 * button and reports a show statistic; dismiss unregisters, so events arrive only between the two.
 * Choosing the reward video dismisses the dialog, then loads the ad through AdManager. A rewarded
 * view is reported with the tag "tag_get_audio_book_free_time", the same tag the report-reply
 * handler filters on. A GetFreeAudioBookEvent closes the dialog.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.bean.FreeAudioBookAdConf;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.event.GetFreeAudioBookEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FreeAudioBookDialog extends Dialog implements View.OnClickListener {

    private TextView rewardVideoButton;
    private TextView openVipButton;
    private ImageView closeButton;

    private Activity activity;
    private FreeAudioBookAdConf adConfig;
    private int openSource;

    public FreeAudioBookDialog(@NonNull Activity activity)
    {
        super(activity, R.style.IOSDialogStyle);
        this.activity = activity;
        initViews();
    }

    private void bindClicks(){
        openVipButton.setOnClickListener(this);
        rewardVideoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initViews()
    {
        setContentView(R.layout.dialog_get_free_audio_book);

        rewardVideoButton = findViewById(R.id.tv_reward_video);
        openVipButton = findViewById(R.id.tv_open_vip);
        closeButton = findViewById(R.id.iv_close);

        // Read only here, so changes made to the config after construction are not seen by this
        // instance.
        adConfig = ReaderConfigUtil.getFreeAudioBookAdConfig();
        bindClicks();
    }

    /**
     * Works out the free minutes and the button state from the config, and does nothing when the
     * config is null.
     */
    private void updateRewardText(){
        if (adConfig != null){
            int coverMinute = 0;
            // everyday_free_duration is divided by 60 with integer division: 1800 gives 30 and 90
            // gives 1. A value of 0 falls back to 30.
            if (adConfig.getEveryday_free_duration() == 0) {
                coverMinute = 30;
            } else {
                coverMinute = adConfig.getEveryday_free_duration()/60;
            }
            // -1 means unlimited videos, so the button is always enabled.
            if (adConfig.getReward_video_times() == -1){
                rewardVideoButton.setText(String.format(WKRApplication.getInstance().getString(R.string.get_free_audio_book_dialog_reward_video_no_limit), coverMinute));
                rewardVideoButton.setEnabled(true);
            } else if (adConfig.getReward_video_times() > 0){
                int remainTimes = ReaderConfig2.getInstance().getAudioBookCanUseRewardVideoCount();
                if (remainTimes > 0){
                    rewardVideoButton.setText(String.format(WKRApplication.getInstance().getString(R.string.get_free_audio_book_dialog_reward_video_limit_times), coverMinute, remainTimes));
                    rewardVideoButton.setEnabled(true);
                } else if (remainTimes == 0){
                    rewardVideoButton.setText(String.format(WKRApplication.getInstance().getString(R.string.get_free_audio_book_dialog_no_reward_video), coverMinute));
                    rewardVideoButton.setEnabled(false);
                }
            } else if (adConfig.getReward_video_times() == 0){
                rewardVideoButton.setText(String.format(WKRApplication.getInstance().getString(R.string.get_free_audio_book_dialog_no_reward_video), coverMinute));
                rewardVideoButton.setEnabled(false);
            }
        }
    }

    private void requestRewardVideo(final int type, final int num) {
        // Stops without loading when the host activity is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AdManager.getInstance().reset();
        final VideoPageConfig videoPageConfig = new VideoPageConfig();
        // type and num come from the prize config and are passed unchanged into both the end
        // report and the close report.
        videoPageConfig.setIs_close(1);
        videoPageConfig.setRewardActionType(type);
        videoPageConfig.setScenes(16);
        AdCallback2.AdCallbackAdapter adCallbackAdapter = new AdCallback2.AdCallbackAdapter() {
            @Override
            public void onRequesting(int netStatus) {
                super.onRequesting(netStatus);
                ToastUtil.show(WKRApplication.getInstance().getString(R.string.requesting_reward_video));
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int position) {
                super.onRewarded(adsBean, position);
                // The tag string here must match the one checked in
                // handRewardVideoEndReportRespEvent, or the reply is ignored.
                AdManager.getInstance().reportEncourageVideoEndWithUnlock(-1,
                        -1, adsBean, AdManager.getInstance().getRewardAdLoaderType(),
                        8, position, videoPageConfig.getRewardActionType(), num,
                        "tag_get_audio_book_free_time", 8, null, videoPageConfig);
            }

            @Override
            public void onLoadFailed(int errorCode, WFADRespBean.DataBean.AdsBean nextAds, int action) {
                super.onLoadFailed(errorCode, nextAds, action);
            }

            @Override
            public void onClosed(WFADRespBean.DataBean.AdsBean adsBean) {
                super.onClosed(adsBean);
                AdManager.getInstance().reportRewardVideoClose(-1,
                        -1, adsBean, AdManager.getInstance().getRewardAdLoaderType(),
                        videoPageConfig.getRewardActionType(), num, 8, null, videoPageConfig);

                // Playback resumes when the ad closes. The show time is recorded only when a
                // positive reward-video interval is configured.
                AudioPlayerManager.resume();
                if (ReaderConfigUtil.getRewardVideoInterval() > 0) {
                    ReaderConfig2.getInstance().recordRewardVideoShow(System.currentTimeMillis());
                }
            }

            @Override
            public void onClick(final WFADRespBean.DataBean.AdsBean adsBean) {
                super.onClick(adsBean);
            }
        };

        AdManager.getInstance().loadRewardVideo(activity, -1, 6,
                videoPageConfig, adCallbackAdapter);
    }

    public FreeAudioBookDialog setOpenSource(int openSource) {
        this.openSource = openSource;
        return this;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event){
        if (event.getData() == null) return;
        if  (!(event.getTag() instanceof  String && "tag_get_audio_book_free_time".equalsIgnoreCase((String) event.getTag()))){
            return;
        }
        RewardEndReportResp.DataBean dataBean = event.getData().getData();
        // Only code 0 with a data body counts as success: it shows the server text when non-empty,
        // then closes.
        if (event.getCode() == 0 && dataBean != null){
            if (!StringUtils.isEmpty(dataBean.getSuccess_text())){
                ToastUtil.show(dataBean.getSuccess_text());
            }
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetAudioBookChargeEvent(GetFreeAudioBookEvent event) {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_close){
            dismiss();
        } else if(id == R.id.tv_open_vip){
            // Opening VIP leaves the dialog open, unlike the reward-video path.
            IntentUtil.openVip(activity, "wkr1810504");
            StatReporter.getInstance().reportNativeClick(null, null, "wkr18105", "wkr1810504", -1, null, System.currentTimeMillis(), -1 ,null);
        }else if(id == R.id.tv_reward_video){
            // The dialog is dismissed, and so unregistered, before the ad loads. The click
            // statistic is reported even when no ad config exists.
            dismiss();
            if (adConfig != null){
                requestRewardVideo(adConfig.getPrize_type(), adConfig.getPrize_num());
            }
            StatReporter.getInstance().reportNativeClick(null, null, "wkr18105", "wkr1810503", -1, null, System.currentTimeMillis(), -1 ,null);
        }
    }

    @Override
    public void show()
    {
        super.show();
        // The try block is needed because JSONObject.put declares JSONException. EventBus register
        // throws if this instance is already registered; that would skip the text refresh and the
        // show report, so every show should be matched by a dismiss.
        try {
            EventBus.getDefault().register(this);
            updateRewardText();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open_source", openSource);
            StatReporter.getInstance().reportShow(null, null, "wkr18105", "wkr1810502", -1, null, System.currentTimeMillis(), -1, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
