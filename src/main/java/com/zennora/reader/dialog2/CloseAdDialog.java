/*
 * Shows a dialog in the reader with up to five ways to deal with ads: VIP, video, a daily-limited
 * removal, a one-time removal for the current spot, and a recommended status. Callers chain
 * setPageCloseAdConf, setVideoVisible, hideVipButton and setPosition before the first show,
 * because onCreate builds the views only once and initViews reads these fields to set each
 * option's visibility and text. Taps go through onClick to a CloseAdListener. The daily count is
 * kept in PrefsHelper: it is read when the views are built and raised after a listener has handled
 * the daily button. A posted check dismisses the dialog when no option is left visible.
 */
package com.zennora.reader.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;

public class CloseAdDialog extends Dialog implements View.OnClickListener {


    private TextView closeAdTitle;
    private TextView videoTitle;
    private TextView vipTitle;
    private TextView videoSubTitle;
    private TextView closeAdSubTitle;
    private TextView closeAdRecommendTitle;
    private TextView closeAdCurrentTitle;

    private View askNightModel;
    private View videoButton;
    private View closeAdButton;
    private View vipButton;
    private CloseAdListener listener;
    /**
     * Kept so initViews can apply it once the views exist, since setVideoVisible may be called
     * before onCreate; the default false hides the video option.
     */
    private boolean videoVisible;
    /**
     * Kept for the same reason as videoVisible; when true, it also skips the posted empty-dialog
     * check.
     */
    private boolean vipHidden;
    private View closeAdCurrent;
    private View closeAdRecommend;
    /**
     * Passed unchanged to onCloseAdCurrentClick; it is 0 unless setPosition was called.
     */
    private int adPosition;

    public CloseAdDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // Touching outside cancels the dialog, but this cancel listener is empty, so no
        // CloseAdListener callback fires on cancel.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void bindClickListeners() {
        vipButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        closeAdCurrent.setOnClickListener(this);
        closeAdRecommend.setOnClickListener(this);
        // The daily button only gets a listener if it is enabled at this point; onCreate runs this
        // after initViews has disabled a used-up button, so a spent button ignores taps.
        closeAdButton.setOnClickListener(closeAdButton.isEnabled() ? this : null);
    }

    private void initViews() {
        askNightModel = findViewById(R.id.ask_night_model);
        vipButton = findViewById(R.id.ll_vip_button);
        videoButton = findViewById(R.id.ll_video_button);
        closeAdButton = findViewById(R.id.ll_close_ad_button);

        closeAdCurrent = findViewById(R.id.ll_close_ad_current);
        closeAdRecommend = findViewById(R.id.ll_close_ad_recommend);

        vipTitle = findViewById(R.id.tv_vip_title);
        videoTitle = findViewById(R.id.tv_video_title);
        videoSubTitle = findViewById(R.id.tv_video_sub_title);
        closeAdTitle = findViewById(R.id.tv_close_ad_title);
        closeAdSubTitle = findViewById(R.id.tv_close_ad_sub_title);

        closeAdCurrentTitle = findViewById(R.id.tv_close_ad_current);
        closeAdRecommendTitle = findViewById(R.id.tv_close_ad_recommend);
        askNightModel.setVisibility(ReaderConfig2.getInstance().isNightMode() ? View.VISIBLE: View.GONE);

        // Without a config, each option keeps its layout visibility, apart from the video and VIP
        // overrides applied further down.
        if (pageCloseAdConf != null) {
            ReadConfigBean.PopInfoModel pop_text = pageCloseAdConf.getPop_text();
            if (pop_text != null) {
                if (pop_text.first != null) {
                    vipButton.setVisibility(View.VISIBLE);
                    vipTitle.setText(pop_text.first.title);
                } else {
                    vipButton.setVisibility(View.GONE);
                }
                if (pop_text.second != null) {
                    videoButton.setVisibility(View.VISIBLE);
                    videoTitle.setText(pop_text.second.title);
                    videoSubTitle.setText(pop_text.second.sub_title);
                } else {
                    videoButton.setVisibility(View.GONE);
                }
                // The counter is updated with false before the count is read, each time the views
                // are built.
                PrefsHelper.updatePageCloseAdCount(UserManager.getUserId(), false);
                int pageCloseAdCount = PrefsHelper.getPageCloseAdCount();
                int limitCount = pageCloseAdConf.num;
                if (pop_text.third != null && !StringUtils.isEmpty(pop_text.third.title)) {
                    //去广告
                    closeAdButton.setVisibility(View.VISIBLE);
                    closeAdTitle.setText(pop_text.third.title);
                    // With num 3 and a stored count of 1, the subtitle says 2 uses remain today (3
                    // - 1); at a count of 3 or more, the button and title are disabled and the
                    // used-up text replaces the subtitle.
                    if (pageCloseAdCount < limitCount) {
                        closeAdSubTitle.setText("今日还剩" + (limitCount - pageCloseAdCount) + "次");
                    }
                    if (pageCloseAdCount < limitCount) {
                        closeAdButton.setEnabled(true);
                        closeAdTitle.setEnabled(true);
                    } else {
                        closeAdButton.setEnabled(false);
                        closeAdTitle.setEnabled(false);
                    }
                    if (!closeAdButton.isEnabled()) {
                        closeAdSubTitle.setText("今日次数已经用完");
                    }
                } else {
                    //去广告
                    closeAdButton.setVisibility(View.GONE);
                }

                if (pop_text.closeAd != null) {
                    //单次去广告
                    closeAdCurrent.setVisibility(View.VISIBLE);
                    closeAdCurrentTitle.setText(pop_text.closeAd.title);
                } else {
                    closeAdCurrent.setVisibility(View.GONE);
                }

                if (pop_text.recommendAdStatus != null) {
                    //去广告状态推荐
                    closeAdRecommend.setVisibility(View.VISIBLE);
                    closeAdRecommendTitle.setText(pop_text.recommendAdStatus.title);
                } else {
                    closeAdRecommend.setVisibility(View.GONE);
                }

            }
        }
        // This runs after the config block, so the setVideoVisible flag overrides whatever
        // pop_text.second decided for the video button.
        setVideoVisible(videoVisible);
        if (vipHidden) {
            hideVipButton();
        } else {
            // Likewise, the device check replaces the visibility that pop_text.first set on the
            // VIP button.
            vipButton.setVisibility(DeviceUtils.isVipSupported() ? View.VISIBLE : View.GONE);
            // Close the dialog when no option is left to show
            videoButton.post(new Runnable() {
                @Override
                public void run() {
                    if (vipButton.getVisibility() != View.VISIBLE
                            && closeAdButton.getVisibility() != View.VISIBLE
                            && videoButton.getVisibility() != View.VISIBLE
                            && closeAdCurrent.getVisibility() != View.VISIBLE
                            && closeAdRecommend.getVisibility() != View.VISIBLE) {
                        CloseAdDialog.this.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Works before or after the views exist: the flag covers a later initViews, and the direct
     * call covers a dialog already built.
     */
    public CloseAdDialog hideVipButton() {
        vipHidden = true;
        if (vipButton != null) {
            vipButton.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * This and the next two queries return false until onCreate has built the views.
     */
    public boolean isCloseAdButtonShown() {
        return closeAdButton != null && closeAdButton.getVisibility() == View.VISIBLE;
    }

    public boolean isVideoButtonShown() {
        return videoButton != null && videoButton.getVisibility() == View.VISIBLE;
    }

    public boolean isVipButtonShown() {
        return vipButton != null && vipButton.getVisibility() == View.VISIBLE;
    }

    public CloseAdDialog setPosition(int position) {
        adPosition = position;
        return this;
    }

    public void setListener(CloseAdListener listener) {
        this.listener = listener;
    }

    private ReadConfigBean.PageCloseAdConfModel pageCloseAdConf;

    public CloseAdDialog setPageCloseAdConf(ReadConfigBean.PageCloseAdConfModel pageCloseAdConf) {
        this.pageCloseAdConf = pageCloseAdConf;
        return this;
    }

    /**
     * Like hideVipButton, this stores the flag for initViews and also updates an existing button
     * right away.
     */
    public CloseAdDialog setVideoVisible(boolean videoVisible) {
        this.videoVisible = videoVisible;
        if (videoButton != null) {
            videoButton.setVisibility(videoVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_vip_button) {
            if (listener != null) {
                listener.onVipClick(this, v);
            }
            return;
        }
        if (viewId == R.id.ll_video_button) {
            if (listener != null) {
                listener.onVideoClick(this, v);
            }
            return;
        }
        if (viewId == R.id.ll_close_ad_button) {
            if (listener != null) {
                listener.onCloseAdClick(this, v);
                // The count is raised with true only after a listener has handled the tap; with no
                // listener, nothing is recorded.
                PrefsHelper.updatePageCloseAdCount(UserManager.getUserId(), true);
            }
            return;
        }

        if (viewId == R.id.ll_close_ad_current) {
            if (listener != null) {
                listener.onCloseAdCurrentClick(this, v, adPosition);
            }
            return;
        }


        if (viewId == R.id.ll_close_ad_recommend) {
            if (listener != null) {
                listener.onRecommendClick(this, v);
            }
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_dialog_close_ad);
        initViews();
        bindClickListeners();
    }

    @Override
    public void show() {
        // This is null on the first show, before onCreate runs, and initViews sets the overlay
        // then; later shows refresh it, since onCreate runs only once.
        if (askNightModel != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                askNightModel.setVisibility(View.VISIBLE);
            } else {
                askNightModel.setVisibility(View.GONE);
            }

        }
        super.show();
    }

    /**
     * Each callback receives this dialog, because onClick never dismisses; the listener decides
     * whether to close it.
     */
    public interface CloseAdListener {
        void onVipClick(Dialog dialog, View v);

        void onVideoClick(Dialog dialog, View v);

        void onCloseAdClick(Dialog dialog, View v);

        void onCloseAdCurrentClick(Dialog dialog, View v, int adPosition);

        void onRecommendClick(Dialog dialog, View v);
    }
}
