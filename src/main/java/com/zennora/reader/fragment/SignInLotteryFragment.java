/*
 * Runs a six-card sign-in lottery dialog. Tapping a card asks AccountManager for a draw, and
 * handleSignInBread receives the SignInLotteryRespBean event and flips every card, with the won
 * prize placed under the tapped card. If the result has a coupon, an activity entry or a reward
 * video that can be shown, the cards shrink away and a result view replaces them. That view is
 * either a coupon panel, or a points or thanks card with an optional red-packet entry and
 * reward-video link. The reward video runs through AdManager, and its end report comes back as a
 * RewardVideoEndReportRespEvent whose success text is revealed in onResume. The draw result,
 * coupon and VIP info sit in fields shared by these callbacks; EventBus delivers events only
 * between onAttach and onDetach.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.VipSuccessDialog;
import com.zennora.reader.event.LotteryTimesEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.ActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.LotteryPrizeModel;
import com.zennora.reader.mvp.model.RespBean.SignInLotteryRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.RewardVideoPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.animation.AnimationHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到摇奖
 */
public class SignInLotteryFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Used only for the debug logs in showOperationView.
     */
    private final String logTag = SignInLotteryFragment.class.getSimpleName();
    /**
     * Created on the first showLoading call with hostActivity, then reused for later draws.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Read from the "extSourceId" argument in onCreate and stays null without arguments; every
     * stat report gets it through getSourceId.
     */
    private String sourceId; //来源id
    /**
     * Index 0 to 5 of the tapped card. bindLotteryData puts the won prize at this position, and
     * bindCard flips this card with no delay.
     */
    private int selectedIndex; // 卡片位置，用于播放动画和奖品排序
    /**
     * Set in selectCard and cleared only when a draw fails, a null-free failure code arrives or
     * the view is destroyed, so taps after a successful draw stay ignored.
     */
    private boolean drawing;  // 是否正在抽奖

    /**
     * Response of the current draw, set by bindLotteryData and read by the result views, the
     * reward-video code and onResume; resetState clears it before each draw.
     */
    private SignInLotteryRespBean signInData;
    /**
     * Activity entry of the current result, set in showOperationView; when non-null, onDismiss
     * passes it to the callback.
     */
    private ActivityRespBean.DataBean activityData;
    /**
     * Coupon and VIP info of a type 1 result, set in showOperationView and used by bindCoupon, the
     * coupon button and handleVipCoupon.
     */
    private CouponBean coupon;
    private VipInfoBean vipInfo;
    /**
     * Read from DeviceUtils each time the view is created; picks the vipbuytype in the coupon stat
     * and is passed to VipSuccessDialog.
     */
    private boolean isVipUser;

    /**
     * Taken in onCreate; used for the loading dialog, the reward video and the check that the host
     * is not finishing.
     */
    private Activity hostActivity;
    /**
     * Shows the loading dialog on message 1; emptied by both result handlers and in onDestroy.
     */
    private Handler handler;
    /**
     * Only read in onCreateView to pick the header image, so it must be set before the view is
     * created.
     */
    private boolean alternateStyle = true;

    /**
     * Optional; while null, red-packet taps and dismissals are not passed on.
     */
    private LotteryCallback callback = null;

    /**
     * Static defaults that onCreateView overwrites with pixel sizes from dimension resources;
     * being static, all instances share the last values read. playExitAnimation uses them to
     * compute how far each card travels.
     */
    private static int cardHorSpace = 14;
    private static int cardVerSpace = 16;
    private static int cardWidth = 80;
    private static int cardHeight = 100;
    private static int targetCardMargin = 35;

    // 优惠券
    private View couponLayout;
    /**
     * Views of the coupon panel, filled by bindCoupon for type 1 results.
     */
    private TextView couponName;
    private TextView couponTitle;
    private TextView couponTime;
    private TextView couponDesc;
    private TextView useCouponButton;

    /**
     * Header image chosen by alternateStyle; the lucky value line and the lottery title sit above
     * the cards.
     */
    private ImageView headerImage;
    private TextView luckyValueText;
    private TextView lotteryTitle;
    // 活动红包
    private TextView contentText;
    /**
     * Red-packet entry filled by bindActivityView; tapping it goes through onClick.
     */
    private View redPacketLayout;

    /**
     * Six tappable cards in two rows of three, plus cardLayoutT, the result card faded in after
     * the exit animation. Cards 1 to 3 form the top row and 4 to 6 the bottom row, as the offsets
     * in playExitAnimation show.
     */
    private View cardLayout1;
    private View cardLayout2;
    private View cardLayout3;
    private View cardLayout4;
    private View cardLayout5;
    private View cardLayout6;
    private View cardLayoutT;
    /**
     * Per card, the title shows the voucher name or the prize count, the content view goes with a
     * positive count, and the none view shows for a zero count.
     */
    private TextView cardTitle1;
    private TextView cardTitle2;
    private TextView cardTitle3;
    private TextView cardTitle4;
    private TextView cardTitle5;
    private TextView cardTitle6;
    private TextView cardTitleT;
    private TextView cardContent1;
    private TextView cardContent2;
    private TextView cardContent3;
    private TextView cardContent4;
    private TextView cardContent5;
    private TextView cardContent6;
    private TextView cardContentT;
    private TextView cardNone1;
    private TextView cardNone2;
    private TextView cardNone3;
    private TextView cardNone4;
    private TextView cardNone5;
    private TextView cardNone6;
    private TextView cardNoneT;
    // 看视频奖励
    private View rewardCardLayout;
    /**
     * The two message views receive the reward success text; which one depends on whether the
     * coupon panel is visible.
     */
    private TextView rewardMsgText;     // 看视频奖励结果
    private TextView rewardVideoTipsText;// 优惠券结果下的看视频奖励结果
    private TextView rewardVideoText; // 看视频
    private TextView rewardVideoText2; // 看视频，优惠券结果时使用
    /**
     * Set when the user taps a reward-video link; after that canShowRewardVideo returns false and
     * onResume may reveal the reward result.
     */
    private boolean rewardVideoStarted;
    /**
     * Success text of the last reward report with its markers removed. It is cleared when a draw
     * is bound and when a video starts, so onResume only reacts to a report received after the
     * latest video tap.
     */
    private String successText;

    /**
     * Page code for stat reports; protected and non-final, so a subclass can return another one.
     */
    protected String getPageCode() {
        return "wkr63";
    }

    /**
     * Query passed to most stat reports; null here, while onRewardVideoClick passes an empty
     * string directly.
     */
    protected String query() {
        return null;
    }

    protected String getSourceId() {
        return sourceId;
    }

    /**
     * Takes effect only if called before onCreateView.
     */
    public void setAlternateStyle(boolean alternateStyle) {
        this.alternateStyle = alternateStyle;
    }

    /**
     * Runs on the main thread for reward-video end reports. Only events tagged
     * "sign_in_lottery_fragment", the tag showRewardVideoAd passes when the ad rewards, get past
     * the first checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event) {
        if (isDetached()) {
            return;
        }
        if (!(event.getTag() instanceof String)) {
            return;
        }
        if (!"sign_in_lottery_fragment".equalsIgnoreCase((String) event.getTag())) {
            return;
        }
        // Drops any pending loading message so the loading dialog cannot pop up after the report
        // has arrived.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
        if (event == null) {
            return;
        }
        // Reports that carry a book id belong to a book-related video and are left alone here.
        if (event.getBookID() > 0) {
            return;
        }
        if (event.getCode() == 0) {
            if (event.getData() != null && event.getData().getData() != null) {
                // This local shadows the field; the field is set further down, after the markers
                // are stripped.
                String successText = event.getData().getData().getSuccess_text();
                if (!TextUtils.isEmpty(successText)) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    int start, end;
                    int begin = ssb.length();
                    // start is taken before "<red>" is removed and end after, so both index the
                    // final text. Example: "Got <red>50</red> pts" gives start 4, then "Got
                    // 50</red> pts" gives end 6, and the final text "Got 50 pts" has "50" at 4 to
                    // 6.
                    start = successText.indexOf("<red>");
                    successText = successText.replace("<red>", "");
                    end = successText.indexOf("</red>");
                    successText = successText.replace("</red>", "");

                    ssb.append(successText);// 普通文字开始
                    int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                    // Spans are added only when both markers are present in order and text follows
                    // the closing one: the whole text gets 22sp and the marked part red. "Got
                    // <red>50</red>" ends with end 6 equal to length 6, so it is shown plain.
                    if (start >= 0 && end > start && end < successText.length()) {
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 22));
                        ssb.setSpan(absoluteSizeSpan, begin, ssb.length(), flag);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
                        ssb.setSpan(redSpan, begin + start, begin + end, flag);
                    }
                    // A non-empty field tells onResume that a reward result is ready to reveal.
                    this.successText = successText;
                    // 显示奖励文字
                    if (couponLayout.getVisibility() == View.VISIBLE) {
                        // The message goes into the view of whichever result is on screen; it
                        // stays hidden until onResume swaps it in.
                        rewardVideoTipsText.setText(ssb);
                    } else {
                        rewardMsgText.setText(ssb);
                    }
                }
            }
        } else if (event.getCode() == -3 || event.getCode() == -1) {// 这两种错误码不提示
        } else {
            // Codes -3 and -1 are dropped silently; any other non-zero code shows the server
            // message when there is one.
            if (event.getData() != null && !StringUtils.isEmpty(event.getData().getMessage())) {
                ToastUtil.show(event.getData().getMessage());
            }
        }
    }

    /**
     * Handles the draw result on the main thread. On success it posts the remaining lottery times,
     * refreshes the account and binds the cards; an exception while binding is printed and drawing
     * stays true. On failure it shows a network toast for -3 or a generic retry toast, and clears
     * drawing so another card can be tapped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInBread(SignInLotteryRespBean signInRet) {
        // Cancels the one-second loading message from selectCard, so fast responses never show the
        // loading dialog.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();

        // A null result only hides the loading; drawing stays true and taps remain blocked.
        if (signInRet == null) {
            return;
        }

        if (signInRet.getCode() == 0 && signInRet.hasData()) {
            EventBus.getDefault().post(new LotteryTimesEvent(signInRet.getData().getLottery_times()));
            AccountManager.getInstance().refreshAccountInfo(null);
            try {
                bindLotteryData(signInRet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (signInRet.getCode() == -3) {
                // 网络异常
                ToastUtil.show(getActivity(), R.string.network_exception_tips);
            } else {
                ToastUtil.show("抽奖失败，请重试");
            }
            drawing = false;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Guarded because EventBus rejects registering the same subscriber twice, and the fragment
        // can be attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Closing runs handleVipCoupon first, so a VIP coupon result still applies its VIP
            // info before the dialog goes.
            case com.shengpay.aggregate.R.id.iv_close:
                handleVipCoupon();
                dismiss();
                break;
            // Each card id maps to index 0 to 5, which becomes selectedIndex.
            case R.id.lay_card_1:
                selectCard(0);
                break;
            case R.id.lay_card_2:
                selectCard(1);
                break;
            case R.id.lay_card_3:
                selectCard(2);
                break;
            case R.id.lay_card_4:
                selectCard(3);
                break;
            case R.id.lay_card_5:
                selectCard(4);
                break;
            case R.id.lay_card_6:
                selectCard(5);
                break;
            // Without activity data the tap does nothing and the dialog stays open.
            case R.id.red_packet_layout:
                if (activityData == null) {
                    return;
                }
                if (callback != null) {
                    callback.onRedPacketClick(activityData);
                }
                // Reports the click with the activity item code, then closes; onDismiss then
                // passes the same activity data to onDismissed.
                StatReporter.getInstance().reportNativeClick(getSourceId(), "wkr63",
                        "wkr6304", activityData == null ? "" : activityData.getItem_code(), -1, query(),
                        System.currentTimeMillis(), -1, null);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置为无标题栏
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.notitle_dialog);
        // The host is kept for later use by the loading dialog and the reward video.
        hostActivity = getActivity();
        if (getArguments() != null) {
            sourceId = getArguments().getString("extSourceId");
        }

        // Message 1 arrives one second after a draw starts and shows the loading dialog; the
        // result handlers remove it first, so loading appears only for draws slower than one
        // second.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showLoading("");
                        break;
                }
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is removed again on the dialog itself, on top of the no-title style
        // set in onCreate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.layout_signin_lottery, container, false);
        contentView.findViewById(com.shengpay.aggregate.R.id.iv_close).setOnClickListener(this);
        // VIP status is read once per view creation and not refreshed while the dialog is open.
        isVipUser = DeviceUtils.isVipUser();

        // Overwrites the static card sizes with pixel values, so every instance sees the last
        // sizes read.
        cardHorSpace = (int) getActivity().getResources().getDimension(R.dimen.card_hor_space);
        cardVerSpace = (int) getActivity().getResources().getDimension(R.dimen.card_ver_space);
        cardWidth = (int) getActivity().getResources().getDimension(R.dimen.card_width);
        cardHeight = (int) getActivity().getResources().getDimension(R.dimen.card_height);
        targetCardMargin = (int) getActivity().getResources().getDimension(R.dimen.target_card_margin);


        luckyValueText = contentView.findViewById(R.id.tv_lucky_value);

        cardLayout1 = contentView.findViewById(R.id.lay_card_1);
        cardLayout2 = contentView.findViewById(R.id.lay_card_2);
        cardLayout3 = contentView.findViewById(R.id.lay_card_3);
        cardLayout4 = contentView.findViewById(R.id.lay_card_4);
        cardLayout5 = contentView.findViewById(R.id.lay_card_5);
        cardLayout6 = contentView.findViewById(R.id.lay_card_6);
        cardLayoutT = contentView.findViewById(R.id.lay_card_t);

        cardTitle1 = contentView.findViewById(R.id.card_title_1);
        cardTitle2 = contentView.findViewById(R.id.card_title_2);
        cardTitle3 = contentView.findViewById(R.id.card_title_3);
        cardTitle4 = contentView.findViewById(R.id.card_title_4);
        cardTitle5 = contentView.findViewById(R.id.card_title_5);
        cardTitle6 = contentView.findViewById(R.id.card_title_6);
        cardTitleT = contentView.findViewById(R.id.card_title_t);
        cardContent1 = contentView.findViewById(R.id.card_content_1);
        cardContent2 = contentView.findViewById(R.id.card_content_2);
        cardContent3 = contentView.findViewById(R.id.card_content_3);
        cardContent4 = contentView.findViewById(R.id.card_content_4);
        cardContent5 = contentView.findViewById(R.id.card_content_5);
        cardContent6 = contentView.findViewById(R.id.card_content_6);
        cardContentT = contentView.findViewById(R.id.card_content_t);
        cardNone1 = contentView.findViewById(R.id.card_lottery_none_1);
        cardNone2 = contentView.findViewById(R.id.card_lottery_none_2);
        cardNone3 = contentView.findViewById(R.id.card_lottery_none_3);
        cardNone4 = contentView.findViewById(R.id.card_lottery_none_4);
        cardNone5 = contentView.findViewById(R.id.card_lottery_none_5);
        cardNone6 = contentView.findViewById(R.id.card_lottery_none_6);
        cardNoneT = contentView.findViewById(R.id.card_lottery_none_t);
        headerImage = contentView.findViewById(R.id.iv_sign_in_header);
        lotteryTitle = contentView.findViewById(R.id.lottery_title);
        // The title is visible while choosing; playExitAnimation fades it out and hides it.
        lotteryTitle.setVisibility(View.VISIBLE);
        redPacketLayout = contentView.findViewById(R.id.red_packet_layout);
        redPacketLayout.setOnClickListener(this);
        contentText = contentView.findViewById(com.shengpay.aggregate.R.id.tv_content);
        couponLayout = contentView.findViewById(R.id.coupon_layout);
        couponName = contentView.findViewById(R.id.coupon_name_tv);
        couponTitle = contentView.findViewById(R.id.coupon_title_tv);
        couponTime = contentView.findViewById(R.id.coupon_time_tv);
        couponDesc = contentView.findViewById(R.id.coupon_desc_tv);
        useCouponButton = contentView.findViewById(R.id.use_coupon_btn);

        rewardCardLayout = contentView.findViewById(R.id.lay_card_reward);
        rewardMsgText = contentView.findViewById(R.id.tv_reward_msg);
        rewardVideoTipsText = contentView.findViewById(R.id.tv_reward_video_tips);
        rewardVideoText = contentView.findViewById(R.id.tv_reward_video);
        rewardVideoText2 = contentView.findViewById(R.id.tv_reward_video2);

        // Both reward-video links, one for points results and one under the coupon, lead to
        // onRewardVideoClick.
        rewardVideoText.setMovementMethod(LinkMovementMethod.getInstance());
        rewardVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRewardVideoClick();
            }
        });

        rewardVideoText2.setMovementMethod(LinkMovementMethod.getInstance());
        rewardVideoText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRewardVideoClick();
            }
        });


        // Cards stay tappable until bindLotteryData disables them after a successful draw.
        cardLayout1.setOnClickListener(this);
        cardLayout2.setOnClickListener(this);
        cardLayout3.setOnClickListener(this);
        cardLayout4.setOnClickListener(this);
        cardLayout5.setOnClickListener(this);
        cardLayout6.setOnClickListener(this);

        // Picks the header image by alternateStyle; a later change to alternateStyle does not
        // update the view.
        if (alternateStyle) {
            headerImage.setImageResource(R.drawable.default_luckdraw);
        } else {
            headerImage.setImageResource(R.drawable.default_luckdraw3);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Removes a pending loading message so it cannot fire against a destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the draw flag so a recreated view accepts taps again.
        drawing = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregistering here ends delivery of both result events; results arriving after detach
        // are lost.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // onDismissed fires only when an activity entry was shown in this draw.
        if (callback != null && activityData != null) {
            callback.onDismissed(activityData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lucky value is 0 when level_info is missing, which hides the line. For value 15 the
        // text is "可增加15%的幸运值哦", and "15%" is found at index 3 and coloured from 3 to 6.
        int luckValue = UserManager.getUserAccount().level_info == null ? 0 : UserManager.getUserAccount().level_info.lucky_value;
        if (luckValue > 0) {
            int resId = DeviceUtils.getLuckyIconId();
            Drawable leftDrawable = DeviceUtils.getDrawable(getContext(), resId);
            // Bounds must be set before setCompoundDrawablesRelative, which uses them as given;
            // the icon is 48 by 24 dp.
            leftDrawable.setBounds(0, 0, DensityUtil.dp2px(48), DensityUtil.dp2px(24));
            luckyValueText.setCompoundDrawablesRelative(leftDrawable, null, null, null);

            String luckValueStr = String.format(Locale.getDefault(), "%d%%", luckValue);
            String content = String.format(Locale.getDefault(), "可增加%s的幸运值哦", luckValueStr);
            int startPos = content.indexOf(luckValueStr);
            int endPos = startPos + luckValueStr.length();

            SpannableString spannableContent = new SpannableString(content);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_f9ad30));
            spannableContent.setSpan(foregroundColorSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            luckyValueText.setText(spannableContent);
            luckyValueText.setVisibility(View.VISIBLE);
        } else {
            luckyValueText.setVisibility(View.GONE);
        }

        // Runs when the user returns from the video: it needs a started video, a titled reward
        // video and a success text. For a coupon result with tips text it hides the coupon panel
        // and shows the tips. Otherwise it hides the link, the reward card and the thanks view,
        // and shows the message.
        if (rewardVideoStarted && signInData.getData().getReward_video() != null
                && !TextUtils.isEmpty(signInData.getData().getReward_video().getTitle())
                && !TextUtils.isEmpty(successText)) {
            if (couponLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(rewardVideoTipsText.getText().toString())) {
                couponLayout.setVisibility(View.GONE);
                rewardVideoTipsText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(rewardMsgText.getText().toString())) {
                rewardVideoText.setVisibility(View.GONE);
                rewardCardLayout.setVisibility(View.GONE);
                cardNoneT.setVisibility(View.GONE);
                rewardMsgText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Makes the dialog window full screen and transparent so the layout draws its own
            // backdrop; any exception is printed and the default window stays.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.NO_GRAVITY;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // The translucent status and navigation flags exist only from API 19.
            if (Build.VERSION.SDK_INT >= 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before the user acts; the callback is read only at red-packet taps and on
     * dismissal.
     */
    public void setCallback(LotteryCallback callback) {
        this.callback = callback;
    }

    /**
     * With autoDraw the first card is drawn as soon as the cards are on screen.
     */
    public void setAutoDraw(boolean autoDraw) {
        // Before the view exists this does nothing, and no draw is queued for later.
        if (autoDraw && getView() != null) {
            selectCard(0);
        }
    }

    private void selectCard(int index) {
        // A second tap during a draw, or after a successful one, is ignored.
        if (drawing) {
            return;
        }

        // Stored before the request so bindLotteryData places the won prize under this card.
        selectedIndex = index;

        try {
            StatReporter.getInstance().reportNativeClick(getSourceId(), "wkr63",
                    "wkr6304", "", -1, query(),
                    System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the request so fast repeated taps cannot start a second draw.
        drawing = true;

        // Loading shows only if no result arrives within one second.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }

        // 清空上次的数据
        resetState();

        // The SignInLotteryRespBean that carries the result is handled in handleSignInBread.
        AccountManager.getInstance().signInLottery();
    }

    /**
     * Flips one card and styles it for its prize once the flip reaches its midpoint callback.
     * prizeId is the won prize id, used to highlight the winning card.
     */
    private void bindCard(View cardView, final TextView titleView, final TextView contentView,
                          final TextView noneView, int index, final LotteryPrizeModel prize, final int prizeId) {
        // A null prize closes the dialog with a retry toast; cards bound before it keep their
        // flips.
        if (prize == null) {
            dismiss();
            ToastUtil.show("数据异常，请重试");
            return;
        }

        // 选中的卡片立即翻开，其余随机延迟
        double delay = index == selectedIndex ? 0 : 30 + Math.random() * 70;

        final View animationTarget = cardView;
        // The chosen card flips at once, the others after 30 to 100 ms (30 plus up to 70 random,
        // cut to an int), so they turn one after another.
        AnimationHelper.flip(animationTarget, (int) delay, new AnimationHelper.AnimationCallback() {
            @Override
            public void onFlip() {
                // Type 1 is a voucher: its name is shown at 16dp and the content view is hidden.
                // Other types show the prize count, or the none view when the count is zero.
                if (prize.getType() == 1) {
                    // Highlight is decided by prize_id alone, so any card sharing the won id is
                    // highlighted as well as the one at selectedIndex.
                    if (prize.getPrize_id() == prizeId) {
                        animationTarget.setBackgroundResource(R.drawable.default_couponsc_ard_coupon);
                        titleView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_coupon_selected));
                    } else {
                        animationTarget.setBackgroundResource(R.drawable.default_coupons);
                        titleView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                    }
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(prize.getVoucher_name());
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    contentView.setVisibility(View.GONE);
                } else {
                    // For a zero count only the none view is made visible; the title and content
                    // keep their layout visibility.
                    if (prize.getPrize_num() > 0) {
                        titleView.setText(String.valueOf(prize.getPrize_num()));
                        titleView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.VISIBLE);
                    } else {
                        noneView.setVisibility(View.VISIBLE);
                    }
                    if (prize.getPrize_id() == prizeId) {
                        animationTarget.setBackgroundResource(R.drawable.default_couponsc_ard);
                        titleView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                        noneView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                        contentView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                    } else {
                        animationTarget.setBackgroundResource(R.drawable.default_coupons);
                        titleView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                        noneView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                        contentView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                    }
                }
            }
        });
    }

    /**
     * Fills the coupon panel and decides whether the use button shows. Returns early without a
     * coupon, leaving the panel as it was.
     */
    private void bindCoupon() {
        String name;
        if (coupon == null) {
            return;
        }

        name = coupon.name;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(name)) {
            int start, end;
            // Same marker rule as the reward text, with "<b>". Example: "<b>5</b>元" gives start 0,
            // end 1 and text "5元", so the whole name is 11dp and "5" is 33dp. Spans use start and
            // end directly because the builder starts empty.
            start = name.indexOf("<b>");
            name = name.replace("<b>", "");
            end = name.indexOf("</b>");
            name = name.replace("</b>", "");

            ssb.append(name);

            if (start >= 0 && end > start && end < name.length()) {
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 11));
                ssb.setSpan(absoluteSizeSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 33));
                ssb.setSpan(absoluteSizeSpan1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        couponName.setText(ssb);
        couponTitle.setText(coupon.title);
        // end_time and begin_time are in seconds, hence the times 1000.
        long curTime = System.currentTimeMillis();
        if (curTime <= coupon.end_time * 1000L) {
            // Whole days left, rounded down: 2.5 days gives "2日内有效", and less than one day gives
            // "0日内有效".
            int under = (int) Math.floor((coupon.end_time * 1000L - curTime) / (1000 * 3600 * 24d));
            couponTime.setText(under + "日内有效");
        } else {
            // After expiry the begin and end dates are shown as a range.
            String startTime = DateUtils.format(coupon.begin_time * 1000L, "yyyy/MM/dd");
            String endTime = DateUtils.format(coupon.end_time * 1000L, "yyyy/MM/dd");
            couponTime.setText(startTime + " - " + endTime);
        }
        couponDesc.setText(coupon.desc);
        // For use_type 3 only VIP coupons (field 1, type 3) get the button, an expose stat and a
        // custom stat whose vipdays comes from min_limit; other coupons need a link URL for the
        // button.
        if (coupon.use_type == 3) {
            if (coupon.field == 1 && coupon.type == 3) {
                useCouponButton.setVisibility(View.VISIBLE);
                reportCouponExpose();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("vipsourceid", 1);
                    jsonObject.put("source", "wkr630101");
                    jsonObject.put("vippriceid", "0");
                    jsonObject.put("vipdays", coupon.min_limit);
                    if (isVipUser) {
                        jsonObject.put("vipbuytype", 1);
                    } else {
                        jsonObject.put("vipbuytype", 0);
                    }
                    StatReporter.getInstance().reportCustomEvent(getSourceId(), "wkr27", "wkr2701", "wkr27010253",
                            -1, null, System.currentTimeMillis(), jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }


            } else {
                useCouponButton.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(coupon.link_url)) {
                useCouponButton.setVisibility(View.VISIBLE);
                reportCouponExpose();
            } else {
                useCouponButton.setVisibility(View.GONE);
            }
        }
        // The listener is replaced on every bindCoupon call, so only the latest coupon is used.
        useCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCouponClick();
                if (coupon == null) {
                    return;
                }

                // VIP coupons are handled by handleVipCoupon, which dismisses only when VIP info
                // is present.
                if (handleVipCoupon()) {
                    return;
                }

                String url = coupon.link_url;
                // The stored link is URL-decoded before the source parameter is added.
                url = URLDecoder.decode(url);
                if (!TextUtils.isEmpty(url)) {
                    // Adds the source with "&" when a query exists: "a?x=1" becomes
                    // "a?x=1&source=wkr6301101", and "a" becomes "a?source=wkr6301101".
                    if (url.contains("?")) {
                        url = url + "&source=wkr6301101";
                    } else {
                        url = url + "?source=wkr6301101";
                    }
                    IntentUtil.openUrl(getActivity(), url);
                }

                // Closes even when the URL is empty, so the button always ends the dialog for
                // non-VIP coupons.
                dismiss();
            }
        });
    }

    /**
     * Builds the red-packet text from the activity title and description, each with optional
     * "<red>" markers.
     */
    private void bindActivityView() {
        String text;
        if (activityData == null) {
            return;
        }

        text = activityData.getTitle();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text)) {
            int start, end;
            start = text.indexOf("<red>");
            text = text.replace("<red>", "");
            end = text.indexOf("</red>");
            text = text.replace("</red>", "");

            ssb.append(text);

            // With valid markers the title is 17dp and the marked part 24dp red; otherwise it is
            // added plain.
            if (start >= 0 && end > start && end < text.length()) {
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 17));
                ssb.setSpan(absoluteSizeSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 24));
                ssb.setSpan(absoluteSizeSpan1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
                ssb.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        text = activityData.getDescription();
        if (!TextUtils.isEmpty(text)) {
            // begin is where the description starts in the builder, so description indexes are
            // shifted by it.
            int begin = ssb.length();
            int start, end;
            // The newline is added before searching, so start and end already count it. Example:
            // title length 10 and "<red>3</red>x" give "\n3x" with start 1 and end 2, so the red
            // span covers 11 to 12, the "3".
            text = "\n" + text;
            start = text.indexOf("<red>");
            text = text.replace("<red>", "");
            end = text.indexOf("</red>");
            text = text.replace("</red>", "");

            ssb.append(text);
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            // The 13dp size spans the whole description, newline included; the red colour covers
            // only the marked part.
            if (start >= 0 && end > start && end < text.length()) {
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 13));
                ssb.setSpan(absoluteSizeSpan, begin, ssb.length(), flag);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
                ssb.setSpan(redSpan, begin + start, begin + end, flag);
            }
        }
        contentText.setText(ssb);
    }

    /**
     * Returns true when the coupon is a VIP coupon (field 1, type 3, use_type 3), which stops
     * callers from going on to the URL. Otherwise returns false, and also when no coupon is bound.
     */
    private boolean handleVipCoupon() {
        if (coupon == null) {
            return false;
        }
        if (coupon.field == 1 && coupon.type == 3 && coupon.use_type == 3) {
            // With VIP info, it is stored in User, a VipStatusChangedEvent is posted, and a
            // success dialog replaces this one.
            if (vipInfo != null) {
                Dialog dialog = new VipSuccessDialog(getActivity(), vipInfo, vipInfo.getSupplement_sign_count(), 0, isVipUser, false);
                User.getInstance().setVipInfo(vipInfo);
                EventBus.getDefault().post(new VipStatusChangedEvent(vipInfo));
                // The dialog was created from getActivity before dismiss, then shown after this
                // fragment closes.
                dismiss();
                dialog.show();
            } else {
                // Without VIP info it only refreshes the account, yet still returns true.
                AccountManager.getInstance().refreshAccountInfo(null);
            }
            return true;
        }
        return false;
    }

    /**
     * Clears per-draw data only; selectedIndex, drawing and rewardVideoStarted are left as they
     * are.
     */
    private void resetState() {
        signInData = null;
        activityData = null;
        coupon = null;
        vipInfo = null;
    }

    /**
     * Shrinks all six cards towards one spot, then shows the result. The left column moves right
     * by one card plus gap and the right column moves left by the same, the middle column stays.
     * Top row rises by targetCardMargin, bottom row by one card plus gap more. With the defaults,
     * card 1 moves 94 right and 35 up, and card 4 moves 94 right and 151 up.
     */
    private void playExitAnimation() {

        // 卡片缩小并移向目标位置
        int otherAnimationDelay = 200;
        animateCardOut(cardLayout1, cardWidth + cardHorSpace, -targetCardMargin);
        animateCardOut(cardLayout2, 0, -targetCardMargin);
        animateCardOut(cardLayout3, -cardWidth - cardHorSpace, -targetCardMargin);

        animateCardOut(cardLayout4, cardWidth + cardHorSpace, -(cardHeight + cardVerSpace + targetCardMargin));
        animateCardOut(cardLayout5, 0, -(cardHeight + cardVerSpace + targetCardMargin));
        animateCardOut(cardLayout6, -cardWidth - cardHorSpace, -(cardHeight + cardVerSpace + targetCardMargin));

        // After 200 ms, while the 350 ms card animation is still running, the title fades out, the
        // result card fades in and showOperationView fills it.
        cardLayoutT.postDelayed(new Runnable() {
            @Override
            public void run() {

                Animation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lotteryTitle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                lotteryTitle.startAnimation(animation);

                // 显示抽奖结果
                Animation animationT = new AlphaAnimation(0f, 1f);
                // cardLayoutT is made visible by showOperationView for non-coupon results; for
                // coupons the fade runs on a view that stays as its layout left it.
                animationT.setDuration(300);
                cardLayoutT.startAnimation(animationT);

                showOperationView();

            }
        }, otherAnimationDelay);
    }

    /**
     * Scales the view to zero around its centre while translating it by toX and toY. Fill-after
     * keeps the end state, and the end listener makes it INVISIBLE so it stays hidden but keeps
     * its layout space.
     */
    private void animateCardOut(final View view, int toX, int toY) {
        Animation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);

        final Animation reduceAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(reduceAnimation);
        int itemAnimationTime = 350;
        // The duration set on the set applies to both child animations, so scale and move finish
        // together.
        animationSet.setDuration(itemAnimationTime);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        view.startAnimation(animationSet);
    }

    /**
     * Runs from a delayed runnable, so it stops if the fragment has lost its activity, is detached
     * or not shown, or the draw data is gone.
     */
    private void showOperationView() {
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        if (!isVisible()) {
            return;
        }

        if (signInData == null || signInData.getData() == null) {
            return;
        }

        // Type 1 is a coupon prize; the coupon panel is shown only when a voucher is present.
        if (signInData.getData().getType() == 1) {
            // 抽中优惠券
            coupon = signInData.getData().getVoucher();
            vipInfo = signInData.getData().getVip_info();

            if (coupon != null) {
                // Other screens are told of the new coupon before the panel appears.
                EventBus.getDefault().post(new VoucherChangeEvent(1, coupon.id));

                // 显示优惠券
                showCouponWithAnimation();
            }
        } else {
            // Any other type shows the result card with points or a thanks view.
            cardLayoutT.setVisibility(View.VISIBLE);

            // A positive prize count shows the number and the reward card in the selected colour;
            // zero shows the none view and hides the number.
            if (signInData.getData().getPrize_num() > 0) {
                LogUtil.d(logTag, "showOperationView 点券 + 活动");
                // 点券
                rewardCardLayout.setVisibility(View.VISIBLE);
                cardTitleT.setVisibility(View.VISIBLE);
                cardContentT.setVisibility(View.VISIBLE);
                cardTitleT.setText(String.valueOf(signInData.getData().getPrize_num()));
                cardTitleT.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                cardContentT.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
            } else {
                LogUtil.d(logTag, "showOperationView 谢谢参与 + 活动");
                cardNoneT.setVisibility(View.VISIBLE);
                cardTitleT.setVisibility(View.INVISIBLE);
                cardContentT.setVisibility(View.INVISIBLE);
            }

            // An activity entry shows the red packet after its 150 ms delay.
            ActivityRespBean.DataBean activityDataBean = signInData.getData().getActivity();
            if (activityDataBean != null) {
                // 红包
                activityData = activityDataBean;
                showActivityEntry();
            }
            // With no red packet the link sits 95 dp down and shows at once. Otherwise it sits 10
            // dp down and appears after 150 ms, the same delay showActivityEntry uses for the red
            // packet.
            if (canShowRewardVideo()) {
                // 看视频
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rewardVideoText.getLayoutParams();
                if (activityDataBean == null) {
                    params.topMargin = DensityUtil.dp2px(95);
                    rewardVideoText.setLayoutParams(params);
                    rewardVideoText.setVisibility(View.VISIBLE);
                } else {
                    params.topMargin = DensityUtil.dp2px(10);
                    rewardVideoText.setLayoutParams(params);
                    rewardVideoText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardVideoText.setVisibility(View.VISIBLE);
                        }
                    }, 150);
                }
                // Reports the link as shown, with prize type and count.
                try {
                    JSONObject jsObj = new JSONObject();
                    jsObj.put("prizeType", signInData.getData().getType());
                    jsObj.put("prizeNum", signInData.getData().getPrize_num());
                    StatReporter.getInstance().reportShow(getSourceId(), getPageCode(), "wkr63012",
                            "wkr6301204", -1, query(), System.currentTimeMillis(), -1, jsObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                rewardVideoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the coupon first, then after 150 ms shows the panel with a 200 ms fade.
     */
    private void showCouponWithAnimation() {
        bindCoupon();
        couponLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                couponLayout.setVisibility(View.VISIBLE);
                // The second link is hidden first and shown again only when a reward video can be
                // played.
                rewardVideoText2.setVisibility(View.GONE);
                if (canShowRewardVideo()) {
                    // 看视频
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rewardVideoText2.getLayoutParams();
                    params.topMargin = DensityUtil.dp2px(5);
                    rewardVideoText2.setLayoutParams(params);
                    rewardVideoText2.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("prizeType", signInData.getData().getType());
                        jsObj.put("prizeNum", signInData.getData().getPrize_num());
                        StatReporter.getInstance().reportShow(getSourceId(), getPageCode(), "wkr63012",
                                "wkr6301204", -1, query(), System.currentTimeMillis(), -1, jsObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(200);
                couponLayout.startAnimation(animation);
            }
        }, 150);
    }


    /**
     * True when the result has an activity with a non-empty ac_id, or a voucher; both need
     * signInData and its data.
     */
    private boolean hasPrizeEntry() {
        return signInData != null && signInData.getData() != null &&
                (signInData.getData().getActivity() != null && !TextUtils.isEmpty(signInData.getData().getActivity().getAc_id())
                        || signInData.getData().getVoucher() != null);
    }

    /**
     * Rebuilds the six prizes so the won one sits at selectedIndex, flips the cards and maybe
     * queues the exit animation.
     */
    private void bindLotteryData(SignInLotteryRespBean data) {
        signInData = data;
        ArrayList<LotteryPrizeModel> allData = data.getData().getList();
        // Anything but exactly six prizes closes the dialog with a retry toast, and drawing stays
        // true.
        if (allData == null || allData.size() != 6) {
            dismiss();
            ToastUtil.show("数据异常，请重试");
            return;
        }
        // Clears any old reward text so onResume cannot reveal it for this draw.
        successText = null;
        int type = data.getData().getType();
        int prizeId = data.getData().getPrize_id();
        // 排序
        ArrayList<LotteryPrizeModel> adapterData = new ArrayList<>();
        // Removes the first entry matching the won prize by id and type. If none matches, all six
        // stay and the rebuilt list grows past six; only its first six are bound.
        for (int i = 0; i < 6; i++) {
            LotteryPrizeModel one = allData.get(i);
            if (one == null) {
                dismiss();
                ToastUtil.show("数据异常，请重试");
                return;
            }

            if (one.getPrize_id() == prizeId && one.getType() == type) {
                allData.remove(i);
                break;
            }
        }

        // Puts a new won-prize entry before position selectedIndex. Example: [A,B,W,C,D,E] with W
        // won and index 2 becomes [A,B,C,D,E], then [A,B,W',C,D,E].
        for (int i = 0; i < allData.size(); i++) {
            if (i == selectedIndex) {
                LotteryPrizeModel newOne = new LotteryPrizeModel();
                newOne.setPrize_id(prizeId);
                newOne.setPrize_num(data.getData().getPrize_num());
                newOne.setType(data.getData().getType());
                newOne.setVoucher_name(data.getData().getVoucher_name());
                adapterData.add(newOne);
            }

            adapterData.add(allData.get(i));
        }

        // With index 5 the loop over five items never reaches 5, so the won entry is appended at
        // the end.
        if (selectedIndex == 5) {
            LotteryPrizeModel newOne = new LotteryPrizeModel();
            newOne.setPrize_id(prizeId);
            newOne.setPrize_num(data.getData().getPrize_num());
            newOne.setType(data.getData().getType());
            newOne.setVoucher_name(data.getData().getVoucher_name());
            adapterData.add(newOne);
        }

        // Card N gets entry N-1 and its own index, so only the card at selectedIndex flips without
        // delay.
        bindCard(cardLayout1, cardTitle1, cardContent1, cardNone1, 0, adapterData.get(0), prizeId);
        bindCard(cardLayout2, cardTitle2, cardContent2, cardNone2, 1, adapterData.get(1), prizeId);
        bindCard(cardLayout3, cardTitle3, cardContent3, cardNone3, 2, adapterData.get(2), prizeId);
        bindCard(cardLayout4, cardTitle4, cardContent4, cardNone4, 3, adapterData.get(3), prizeId);
        bindCard(cardLayout5, cardTitle5, cardContent5, cardNone5, 4, adapterData.get(4), prizeId);
        bindCard(cardLayout6, cardTitle6, cardContent6, cardNone6, 5, adapterData.get(5), prizeId);

        // 禁止再次点击卡片
        cardLayout1.setEnabled(false);
        cardLayout2.setEnabled(false);
        cardLayout3.setEnabled(false);
        cardLayout4.setEnabled(false);
        cardLayout5.setEnabled(false);
        cardLayout6.setEnabled(false);
        // Both link texts are set whenever a reward video exists, even if no link is shown later.
        if (data.getData() != null && data.getData().getReward_video() != null) {
            rewardVideoText.setText(makeUnderlinedText(data.getData().getReward_video().getTitle()));
            rewardVideoText2.setText(makeUnderlinedText(data.getData().getReward_video().getTitle()));
        }

        // 有活动或优惠券，或类型为0且可看视频时，播放卡片退场动画
        if (hasPrizeEntry() || canShowRewardVideo() && signInData.getData().getType() == 0) {
            // The test above reads as hasPrizeEntry or (video allowed and type 0);
            // canShowRewardVideo is only called when hasPrizeEntry is false. If neither holds, the
            // flipped cards stay with no result view. The exit animation starts 950 ms after the
            // flips are queued.
            int delay = 950;
            cardLayoutT.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playExitAnimation();
                }
            }, delay);
        }


        // For a coupon win, prize_num is sent as coupon_original_id; otherwise it is sent as
        // gift_coupon. Errors are printed and do not affect the draw.
        try {
            JSONObject jsonObject = new JSONObject();
            if (signInData.getData().getType() == 1) {
                int coupon_original_id = signInData == null || signInData.getData() == null ? 0 : signInData.getData().getPrize_num();
                jsonObject.put("gift_coupon", 0);
                jsonObject.put("coupon_original_id", coupon_original_id);
                String coupon_id = signInData == null || signInData.getData() == null || signInData.getData().getVoucher() == null ? "" : signInData.getData().getVoucher().id;
                jsonObject.put("coupon_id", coupon_id);
            } else {
                int gift_coupon = signInData == null || signInData.getData() == null ? 0 : signInData.getData().getPrize_num();
                jsonObject.put("gift_coupon", gift_coupon);
                jsonObject.put("coupon_originality_id", "");
                jsonObject.put("coupon_id", "");
            }
            StatReporter.getInstance()
                    .reportCustomEvent(getSourceId(), "wkr27", "wkr2701",
                            "wkr27010191", -1, null, System.currentTimeMillis(), jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the red packet, records that it was shown, and fades it in after 150 ms.
     */
    private void showActivityEntry() {
        if (activityData == null) {
            return;
        }
        bindActivityView();

        StatReporter.getInstance().reportShow(getSourceId(), "wkr63",
                "wkr6304", activityData == null ? "" : activityData.getItem_code(), -1, query(),
                System.currentTimeMillis(), -1, null);
        // Marks the lottery as shown in ReaderConfig whenever an activity entry appears.
        ReaderConfig.setLotteryShown(true);

        redPacketLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                redPacketLayout.setVisibility(View.VISIBLE);
                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(200);
                redPacketLayout.startAnimation(animation);
            }
        }, 150);
    }

    /**
     * An empty content shows the plain loading view, otherwise a message; any exception from
     * showing is printed.
     */
    private void showLoading(String content) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(hostActivity);
            }
            if (TextUtils.isEmpty(content)) {
                loadingDialog.showLoading();
            } else {
                loadingDialog.showLoadingWithMessage(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no loading was ever shown, since the dialog may still be null.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Lets the host react to a red-packet tap and to dismissal after an activity was shown.
     */
    public interface LotteryCallback {
        public void onRedPacketClick(ActivityRespBean.DataBean activityData);

        public void onDismissed(ActivityRespBean.DataBean activityData);
    }

    /**
     * Needs signInData with data. Returns false after a video was started, and otherwise needs a
     * titled reward video, the sign-in video config point and AdManager allowing ad slot 3.
     */
    private boolean canShowRewardVideo() {
        if (rewardVideoStarted) {
            return false;
        }
        return signInData.getData().getReward_video() != null && ReaderConfigUtil.hasSignInVideoPoint() &&
                !TextUtils.isEmpty(signInData.getData().getReward_video().getTitle())
                && AdManager.getInstance().isAdAllowed(getActivity(), 3);
    }

    /**
     * Shows the reward ad for slot 3. onShow starts the encourage-video record and onRewarded
     * reports its end with the prize type, count and this fragment's tag; load failures and skips
     * are ignored.
     */
    private void showRewardVideoAd(final VideoPageConfig videoPageConfig) {
        AdManager.getInstance().showRewardVideo(hostActivity, 3, null, true, videoPageConfig, new AdCallback2.AdCallbackAdapter() {
            @Override
            public void onShow(WFADRespBean.DataBean.AdsBean ad) {
                RewardVideoPresenter instance = AdManager.getInstance();
                int currentAdType = AdManager.getInstance().getRewardAdLoaderType();
                int type = signInData.getData().getType();
                int prize_num = signInData.getData().getPrize_num();
                int rewardActionType = videoPageConfig != null ? videoPageConfig.getRewardActionType() : 0;
                instance.startEncourageVideo(-1, 0, ad, currentAdType, type, prize_num, rewardActionType, null, videoPageConfig);
            }

            @Override
            public void onLoadFailed(int source, WFADRespBean.DataBean.AdsBean ad, int errorCode) {
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean ad, int errCode) {
                RewardVideoPresenter instance = AdManager.getInstance();
                int currentAdType = AdManager.getInstance().getRewardAdLoaderType();
                int type = signInData.getData().getType();
                int prize_num = signInData.getData().getPrize_num();
                int rewardActionType = videoPageConfig != null ? videoPageConfig.getRewardActionType() : 0;
                // The tag here must match the one handleRewardVideoEndReportRespEvent checks, or
                // the report is never shown in this dialog.
                instance.reportEncourageVideoEnd(-1, 0, ad, currentAdType, errCode, type, prize_num, "sign_in_lottery_fragment", rewardActionType, null, videoPageConfig);
            }

            @Override
            public void onSkipped(WFADRespBean.DataBean.AdsBean ad, boolean completed, int errCode) {

            }
        }, false);
    }

    /**
     * Does nothing without a draw result or a live host activity.
     */
    private void onRewardVideoClick() {
        if (signInData == null || hostActivity == null || hostActivity.isFinishing()) {
            return;
        }

        // Set before the ad so the link is not offered again and onResume can reveal the result.
        rewardVideoStarted = true;

        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("prizeType", signInData.getData().getType());
            jsObj.put("prizeNum", signInData.getData().getPrize_num());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared so only a report for this video can trigger the reveal in onResume.
        successText = null;
        StatReporter.getInstance().reportNativeClick(getSourceId(), getPageCode(), "wkr63012",
                "wkr6301204", -1, "", System.currentTimeMillis(), -1, jsObj);

        startRewardVideo();
    }

    /**
     * Sets scene 2 and the sign-in tips from config before showing the ad.
     */
    private void startRewardVideo() {

        VideoPageConfig videoPageConfig = new VideoPageConfig();
        videoPageConfig.setScenes(2);
        videoPageConfig.setVideo_page_tips(ReaderConfigUtil.getSignInVideoPageTips());
        showRewardVideoAd(videoPageConfig);
    }

    /**
     * Reports a coupon button tap with the coupon and voucher ids; no coupon means no report.
     */
    private void reportCouponClick() {
        if (coupon == null) {
            return;
        }
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("coupon_id", coupon.id);
            jsObj.put("coupon_original_id", coupon.voucher_id);
            StatReporter.getInstance().reportNativeClick(getSourceId(), getPageCode(), "wkr63011",
                    "wkr6301101", -1, query(), System.currentTimeMillis(), -1, jsObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the coupon button as shown, with the same ids as the click report.
     */
    private void reportCouponExpose() {
        if (coupon == null) {
            return;
        }
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("coupon_id", coupon.id);
            jsObj.put("coupon_original_id", coupon.voucher_id);
            StatReporter.getInstance().reportShow(getSourceId(), getPageCode(), "wkr63011",
                    "wkr6301101", -1, query(), System.currentTimeMillis(), -1, jsObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 给字符串设置下划线
    private SpannableString makeUnderlinedText(String text) {
        // Underline and colour cover the whole title.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_000FF0)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
