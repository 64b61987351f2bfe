/*
 * A dialog that shows one red packet, from data passed to setData: the sender's avatar, nickname
 * and VIP badge, a title and, depending on the packet's status, an open button or a link to
 * details, plus an optional reward-video row. Tapping open sends a gain request through
 * RedPacketController under this instance's tag; the answer arrives on EventBus as
 * RedPacketGainRespBean, is matched by tag, and either opens the detail page and dismisses or
 * updates the status and redraws. The dialog registers with EventBus in its constructor and
 * unregisters only in release, so callers call release when done with it. setData must come before
 * show, which does nothing while the data is null, and setStatParams supplies the page and origin
 * used in every stat report. refreshViews redraws everything from redPacketData on create and on
 * each later show.
 */
package com.zennora.reader.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.constant.VipConstants;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.event.BalanceChangedEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.AdVideoConfInfo;
import com.zennora.reader.mvp.model.RespBean.RedPacketGainRespBean;
import com.zennora.reader.mvp.model.RespBean.RedPacketStatusRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.RedPacketController;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RedPacketDialog extends Dialog implements View.OnClickListener {
    private View nightModeView;
    private TextView congratulationText;
    private ImageView vipBadge;
    private CircleImageView avatarView;
    private TextView nickNameText;
    private ImageView openButton;
    private TextView descriptionText;
    private TextView viewDetailText;
    private ImageView closeButton;
    private RelativeLayout adContainer;
    private TextView rewardVideoText;
    /**
     * The packet being shown; its status and title are overwritten in place by gain responses.
     */
    private RedPacketStatusRespBean.DataBean redPacketData;
    private ValueAnimator scaleAnimator;
    private Context context;
    /**
     * True while a gain request is in flight; it blocks repeat opens and is cleared by stopLoading
     * on a response or on dismiss.
     */
    private boolean loading;
    /**
     * Class name plus creation time, so responses meant for another RedPacketDialog can be told
     * apart.
     */
    private String tag = RedPacketDialog.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Built only in refreshViews when the packet has a video config; null otherwise, which keeps
     * the ad row hidden.
     */
    private VideoPageConfig videoPageConfig;
    private String statPage;
    private int source;
    private int packageFrom;

    public RedPacketDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    private void openRedPacket() {
        // A second tap while the request is pending is ignored.
        if (loading) return;
        JSONObject data = new JSONObject();
        try {
            // A JSON error while filling the stat data is only printed, and the click is still
            // reported.
            if (redPacketData != null) {
                data.put("red_package_id", redPacketData.getRed_package_id());
                data.put("from_userid", redPacketData.getUser_info().getUser_id());
                data.put("red_package_from", packageFrom);
                data.put("status", redPacketData.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatReporter.getInstance().reportNativeClick(statPage, "wkr25", "wkr25091", "wkr2509101", source, null, System.currentTimeMillis(), -1, data);
        // The button starts animating before the request, and the response handler stops it.
        startLoading();
        RedPacketController.getInstance().gainRedPacket(tag, redPacketData.getRed_package_id(), source);
    }

    private boolean hasVideoConf() {
        return redPacketData != null && redPacketData.getVideo_conf() != null;
    }

    private void refreshViews() {
        if (redPacketData.getUser_info() != null) {
            // The badge needs both the viewer's VIP feature and the sender's VIP flag; INVISIBLE
            // keeps its space so the layout doesn't shift.
            if (UserManager.getUserAccount().isVipOpen() && redPacketData.getUser_info().getIs_vip() == VipConstants.IS_VIP) {
                vipBadge.setVisibility(View.VISIBLE);
            } else {
                vipBadge.setVisibility(View.INVISIBLE);
            }
            // Status 0 shows the bare nickname; every other status wraps it in the whos_red_packet
            // string.
            if (redPacketData.getStatus() == 0) {
                nickNameText.setText(redPacketData.getUser_info().getNickname());
            } else {
                nickNameText.setText(context.getResources().getString(R.string.whos_red_packet,redPacketData.getUser_info().getNickname()));
            }
            if (!TextUtils.isEmpty(redPacketData.getUser_info().getAvatar())) {
                Glide.with(avatarView.getContext()).load(redPacketData.getUser_info().getAvatar()).asBitmap().centerCrop()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.default_avatar);
            }
            // A title of the form "heading<head>description" fills both text views
            String title = redPacketData.getUser_info().getTitle();
            String[] titles = null;
            if (!TextUtils.isEmpty(title) && title.contains("<head>")) {
                // For example "Lucky you<head>10 coins" splits into two parts and fills both
                // views; "Lucky you<head>" splits into one part because trailing empty strings are
                // dropped, so it falls back to the default heading with the whole raw title.
                titles = title.split("<head>");
            }
            if (titles != null && titles.length == 2) {
                congratulationText.setText(titles[0]);
                descriptionText.setText(titles[1]);
            } else {
                congratulationText.setText(context.getString(R.string.congratulation));
                descriptionText.setText(redPacketData.getUser_info().getTitle());
            }

        }
        if (hasVideoConf()) {
            // The detail link is lifted to 97 dp above the bottom to leave room for the
            // reward-video row.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewDetailText.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dp2px(97f);
            viewDetailText.setLayoutParams(layoutParams);
            rewardVideoText.setText(redPacketData.getVideo_conf().getButton_text());
            AdVideoConfInfo videoConfInfo = redPacketData.getVideo_conf();
            // A fresh config is built on every redraw from the packet's closeable flag and prize
            // type, with a fixed scenes value of 6.
            videoPageConfig = new VideoPageConfig();
            videoPageConfig.setIs_close(videoConfInfo.getCloseable());
            videoPageConfig.setScenes(6);
            videoPageConfig.setRewardActionType(videoConfInfo.prize_type);

        }

        // Status 0 offers the open button and hides both the detail link and the ad row; status 1
        // and every other status hide the button and show a detail link, differing in link text
        // and title size, with the ad row only when a video config exists.
        if (redPacketData.getStatus() == 0) {
            // Clears any view animation left on the button before it is shown again.
            openButton.clearAnimation();
            openButton.setImageResource(R.drawable.ic_red_packet_open);
            congratulationText.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.VISIBLE);
            viewDetailText.setVisibility(View.GONE);
            descriptionText.setTextSize(24);
            setAdVisible(false);
        } else if (redPacketData.getStatus() == 1) {
            congratulationText.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.GONE);
            viewDetailText.setText(R.string.view_gain_detail);
            viewDetailText.setVisibility(View.VISIBLE);
            descriptionText.setTextSize(24);
            if (hasVideoConf()) {
                setAdVisible(true);
            }
        } else {
            congratulationText.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.GONE);
            viewDetailText.setText(R.string.view_my_red_packet);
            viewDetailText.setVisibility(View.VISIBLE);
            descriptionText.setTextSize(20);
            if (hasVideoConf()) {
                setAdVisible(true);
            }
        }
        JSONObject data = new JSONObject();
        try {
            if (redPacketData != null) {
                data.put("red_package_id", redPacketData.getRed_package_id());
                data.put("from_userid", redPacketData.getUser_info().getUser_id());
                data.put("red_package_from", packageFrom);
                data.put("status", redPacketData.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each redraw, including the one after a gain response, reports a show event.
        StatReporter.getInstance().reportShow(statPage, "wkr25", "wkr25091", "wkr2509101", source, null, System.currentTimeMillis(), -1, data);

    }

    private void initViews() {
        setContentView(R.layout.dialog_red_packet);
        nightModeView = findViewById(R.id.night_model);
        congratulationText = findViewById(R.id.tv_congratulation);
        vipBadge = findViewById(R.id.iv_red_packet_account_head_vip);
        avatarView = findViewById(R.id.civ_red_packet_account_head);
        nickNameText = findViewById(R.id.tv_red_packet_nick_name);
        descriptionText = findViewById(R.id.tv_red_packet_description);
        openButton = findViewById(R.id.iv_vie_btn);
        viewDetailText = findViewById(R.id.tv_red_packet_view_detail);
        // This id comes from another module's R class, and onClick matches the same constant.
        closeButton = findViewById(com.shengpay.aggregate.R.id.iv_close);
        adContainer = findViewById(R.id.rl_reward_ad);
        rewardVideoText = adContainer.findViewById(R.id.tv_reward_video);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        viewDetailText.setOnClickListener(this);
        // Closing mid-request resets the loading flag and animation, so a later show starts in a
        // clean state.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopLoading();
            }
        });
    }

    private void showRewardAd() {
        if (!hasVideoConf()) {
            return;
        }
        // The reward video needs an Activity; with any other context the tap does nothing and
        // nothing is reported.
        if (!(context instanceof Activity)) {
            return;
        }
        AdManager.getInstance().loadRewardVideo((Activity) context, redPacketData.getVideo_conf().getSlot_id(), 15, videoPageConfig, new AdCallback2.AdCallbackAdapter() {
            @Override
            public void onShow(WFADRespBean.DataBean.AdsBean adsBean) {
                super.onShow(adsBean);
                // Once the ad appears, the video start is reported with the packet's prize amount
                // and id.
                AdManager.getInstance().startEncourageVideo(-1, 0, adsBean, AdManager.getInstance().getRewardAdLoaderType(), videoPageConfig.getRewardActionType(),
                        redPacketData.getVideo_conf().getPrize_num(), 0, redPacketData.getRed_package_id(), videoPageConfig);
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int vtime) {
                super.onRewarded(adsBean, vtime);
                // The end report carries the fixed tag "tag_red_pack", which
                // handRewardVideoEndReportRespEvent filters on.
                AdManager.getInstance().reportEncourageVideoEndWithUnlock(-1, 0, adsBean, AdManager.getInstance().getRewardAdLoaderType(),
                        0, vtime, videoPageConfig.getRewardActionType(),
                        redPacketData.getVideo_conf().getPrize_num(), "tag_red_pack", 0, redPacketData.getRed_package_id(), videoPageConfig);
            }
        });


        // This click is reported right after the load is requested, not after the ad shows.
        StatParams statParams = StatParams.create();
        statParams.put("scenes_type", videoPageConfig.getScenes());
        statParams.put("status", redPacketData.getStatus());
        statParams.put("red_package_id", redPacketData.getRed_package_id());
        StatReporter.getInstance().reportNativeClick(statPage, "wkr25", "wkr25091", "wkr2509102", source, null, System.currentTimeMillis(), -1, statParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event) {
        if (event.getData() == null) {
            return;
        }
        // The filter is the fixed string "tag_red_pack" compared without case, not this instance's
        // tag.
        if (!(event.getTag() instanceof String) || !"tag_red_pack".equalsIgnoreCase((String) event.getTag())) {
            return;
        }
        RewardEndReportResp.DataBean respData = event.getData().getData();
        if (event.getCode() != 0 || respData == null) {
            return;
        }
        // A successful report hides the ad row so the reward cannot be started again from this
        // dialog.
        setAdVisible(false);
        if (!StringUtils.isEmpty(respData.getSuccess_text())) {
            ToastUtil.show(respData.getSuccess_text());
        }
    }

    private void setAdVisible(boolean visible) {
        // The row's click listener is attached only while it is visible, so a hidden row cannot
        // start a video.
        if (visible && videoPageConfig != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setOnClickListener(this);

            StatParams statParams = StatParams.create();
            statParams.put("scenes_type", videoPageConfig.getScenes());
            statParams.put("status", redPacketData.getStatus());
            statParams.put("red_package_id", redPacketData.getRed_package_id());
            StatReporter.getInstance().reportShow(statPage, "wkr25", "wkr25091", "wkr2509102", source, null, System.currentTimeMillis(), -1, statParams);
        } else {
            adContainer.setVisibility(View.GONE);
            adContainer.setOnClickListener(null);
        }
    }

    private void startLoading() {
        loading = true;
        openButton.setImageResource(R.drawable.ic_red_packet_open_loading);
        // Created once and reused across later loads until release clears it.
        if (scaleAnimator == null) {
            // Scale X runs 1, 0, 1, 0, 1 over 1000 ms and repeats forever, so the button narrows
            // to nothing and back twice a second.
            scaleAnimator = ValueAnimator.ofFloat(1f, 0f, 1f, 0f, 1f);
            scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimator.setDuration(1000);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    openButton.setScaleX(value);
                }
            });
        }
        scaleAnimator.start();
    }

    private void stopLoading() {
        loading = false;
        openButton.setImageResource(R.drawable.ic_red_packet_open);
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        // Cancelling leaves the last animated scale on the view, so it is reset to full width.
        openButton.setScaleX(1f);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRedPacketGain(RedPacketGainRespBean respBean) {
        // A response carrying another instance's tag is ignored.
        if (!tag.equals(respBean.getTag())) {
            return;
        }
        if (respBean.getCode() == 0) {
            RedPacketGainRespBean.DataBean data = respBean.getData();
            // Status 4 or 3 leaves the dialog for the detail page; only status 4 also stores the
            // new balance and coupon in the saved account and posts BalanceChangedEvent.
            if (data.getStatus() == 4 || data.getStatus() == 3) {
                if (data.getStatus() == 4) {
                    User.UserAccount userAccount = UserManager.getUserAccount();
                    userAccount.balance = data.getBalance();
                    userAccount.coupon = data.getCoupon();
                    UserManager.saveAccountJson(new JsonConverter().toJson(userAccount));
                    EventBus.getDefault().post(new BalanceChangedEvent());
                }
                IntentUtil.openRedPacketDetail(context, redPacketData.getRed_package_id());
                JSONObject object = new JSONObject();
                try {
                    object.put("red_package_id", redPacketData.getRed_package_id());
                    object.put("from_userid", redPacketData.getUser_info().getUser_id());
                    object.put("amount", data.getGain_point());
                    object.put("red_package_from", packageFrom);
                    object.put("orig_amount", data.getRed_point());
                    object.put("orig_num", data.getRed_num());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatReporter.getInstance().reportCustomEvent(statPage, "wkr27", "wkr2701", "wkr27010281", source, null, System.currentTimeMillis(), object);
                dismiss();
            } else {
                // Any other status stays in the dialog: the new status and title are copied into
                // the packet and the views redrawn.
                redPacketData.setStatus(data.getStatus());
                redPacketData.getUser_info().setTitle(data.getTitle());
                refreshViews();
            }

        } else if (respBean.getCode() == -3 || respBean.getCode() == -2) {
            ToastUtil.show(R.string.network_exception_tips);
        } else if (!TextUtils.isEmpty(respBean.getMessage())) {
            ToastUtil.show(respBean.getMessage());
        } else {
            ToastUtil.show(R.string.network_exception_tips);
        }
        // Runs on every path, including after dismiss, so the loading state always ends.
        stopLoading();
    }

    /**
     * Drops the animator, releases AdManager and unregisters from EventBus; without this the bus
     * keeps the dialog after it closes.
     */
    public void release() {
        if (scaleAnimator != null) {
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        AdManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Must be called before show, and the source is passed on in every gain request and stat
     * report.
     */
    public void setData(RedPacketStatusRespBean.DataBean data, int source) {
        redPacketData = data;
        this.source = source;
    }

    public void setStatParams(String statPage, int packageFrom) {
        this.statPage = statPage;
        this.packageFrom = packageFrom;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.shengpay.aggregate.R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_vie_btn:
                openRedPacket();
                break;
            case R.id.tv_red_packet_view_detail:
                // Status 1 opens this packet's detail page; any other status opens the user's list
                // of packets, and the dialog closes in both cases.
                if (redPacketData.getStatus() == 1) {
                    IntentUtil.openRedPacketDetail(context, redPacketData.getRed_package_id());
                } else {
                    IntentUtil.openMyRedPackets(context);
                }
                dismiss();
                break;
            case R.id.rl_reward_ad:
                showRewardAd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Draws from the packet set by setData, which show has already checked is non-null.
        refreshViews();
    }

    @Override
    public void show() {
        // Without data the dialog is not shown at all.
        if (redPacketData == null) return;
        // Views exist only after the first onCreate, which draws on its own; later shows redraw
        // here to catch changes in night mode or data.
        if (nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
            refreshViews();
        }

        super.show();
    }
}
