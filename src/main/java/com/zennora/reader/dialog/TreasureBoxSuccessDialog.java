/*
 * Shows how many online coins a treasure box gave and the new balance, plus an optional line
 * offering a reward video. setData supplies the response; show refuses to display without it, and
 * bindData fills the views on creation and again on each later show. When the video line has a
 * message, it is shown with an optional red span and a VideoPageConfig is built. Tapping that line
 * dismisses the dialog, logs the click and loads a reward video through AdManager, whose callbacks
 * report the show and the reward.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.GainEarnOnlineTreasureBoxRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;

public class TreasureBoxSuccessDialog extends Dialog implements View.OnClickListener {

    private ImageView closeView;
    private TextView messageView;
    private TextView coinBalanceView;
    private TextView videoView;
    private GainEarnOnlineTreasureBoxRespBean.DataBean data;
    private Context context;
    private String sourcePage;
    private VideoPageConfig pageConfig;

    public TreasureBoxSuccessDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.context = context;

    }

    /**
     * Gates loadVideoAd on the response carrying video info.
     */
    private boolean hasVideo() {
        return data != null && data.video_info != null;
    }

    private void bindData() {
        if (data == null) {
            return;
        }
        messageView.setText(context.getString(R.string.congratulation_earn_online_coin, data.get_online_coin));
        coinBalanceView.setText(String.valueOf(data.online_coin));
        if (data.video_info != null && !TextUtils.isEmpty(data.video_info.message)) {
            StatReporter.getInstance().reportShow(sourcePage, "wkr174", "wkr17405", "wkr1740501", -1, null, System.currentTimeMillis(), -1, null);
            videoView.setVisibility(View.VISIBLE);
            String sVideoMsg = data.video_info.message;
            SpannableStringBuilder digest = new SpannableStringBuilder();
            int preLength;
            String sNextString;
            // The start index comes from the raw message and the end index from the text after
            // <red> is removed. The span is applied only when both are ordered and inside the
            // final text. For example, "Watch <red>2x</red>" gives start 6 and end 8.
            int nCurStart = sVideoMsg.indexOf("<red>");
            sNextString = sVideoMsg.replace("<red>", "");
            preLength = nCurStart;
            int nNextStart = sNextString.indexOf("</red>");
            String plainMessage = sNextString.replace("</red>", "");
            digest.append(plainMessage);
            if (preLength >= 0 && nNextStart > preLength && nNextStart <= plainMessage.length()) {
                digest.setSpan(new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main)), preLength,
                        nNextStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            videoView.setText(digest);
            // The config is built only when the video line is shown. video_page_tips falls back to
            // a string resource when empty.
            pageConfig = new VideoPageConfig();
            pageConfig.setIs_close(data.video_info.is_close);
            pageConfig.setRewardActionType(data.video_info.prize_type);
            pageConfig.setScenes(12);
            pageConfig.setVideo_page_tips(TextUtils.isEmpty(data.video_info.video_page_tips) ? context.getString(R.string.view_video_gain_coin) : data.video_info.video_page_tips);
        } else {
            videoView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_treasure_box_success);

        closeView = findViewById(com.shengpay.aggregate.R.id.iv_close);
        messageView = findViewById(R.id.tv_message);
        coinBalanceView = findViewById(R.id.tv_coin_balance);
        videoView = findViewById(R.id.tv_video);

        closeView.setOnClickListener(this);
        videoView.setOnClickListener(this);

    }

    /**
     * A reward video needs an Activity context; with any other context this returns without
     * loading.
     */
    private void loadVideoAd() {
        if (!hasVideo()) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }

        AdManager.getInstance().loadRewardVideo((Activity) context, data.video_info.slot_id, 15, pageConfig, new AdCallback2.AdCallbackAdapter() {

            @Override
            public void onShow(WFADRespBean.DataBean.AdsBean adsBean) {
                super.onShow(adsBean);
                // The show reports completion, and the reward reports the unlock; both use the
                // prize type from pageConfig and the prize number from video_info.
                AdManager.getInstance().reportVideoComplete(-1, -1, adsBean, AdManager.getInstance().getRewardAdLoaderType(), pageConfig.getRewardActionType(), data.video_info.prize_num, 0, null, pageConfig);
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int rewardNum) {
                super.onRewarded(adsBean, rewardNum);
                AdManager.getInstance().reportEncourageVideoEndWithUnlock(-1, -1, adsBean, AdManager.getInstance().getRewardAdLoaderType(), 0, rewardNum, pageConfig.getRewardActionType(), data.video_info.prize_num,  "tag_earn_online_task_treasure", 0, null, pageConfig);
            }
        });
    }

    public void setData(GainEarnOnlineTreasureBoxRespBean.DataBean data, String sourcePage) {
        this.data = data;
        this.sourcePage = sourcePage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.shengpay.aggregate.R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_video:
                // Dismisses before logging and loading the ad; data and pageConfig stay set, so
                // the ad callbacks can still read them.
                dismiss();
                StatReporter.getInstance().reportNativeClick(sourcePage, "wkr174", "wkr17405", "wkr1740501", -1, null, System.currentTimeMillis(), -1, null);
                loadVideoAd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindData();
    }

    @Override
    public void show() {
        if (data == null) {
            return;
        }

        if (closeView != null) {
            bindData();
        }
        super.show();
    }
}
