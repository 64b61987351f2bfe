/*
 * Shows a dialog of six face-down cards for a lottery draw and turns the server's answer into a
 * card-flip reveal. Tapping a card stores its index, blocks further taps, schedules a loading
 * indicator for replies slower than one second and asks AccountManager for a draw. The reply
 * arrives as a LotteryRespBean on the EventBus main thread; on success the prize list is
 * rearranged so the won prize lands on the tapped card, and the cards flip and are disabled. When
 * the reply carries a voucher, the cards later shrink toward the top middle, the title fades and a
 * coupon panel fills in with name, validity and an optional button that opens the coupon link. The
 * fragment stays registered on the default EventBus from onCreate until onDestroy, and
 * selectedIndex, drawing, lotteryResp and coupon carry state between these steps.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.event.LotteryCompleteEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.LotteryPrizeModel;
import com.zennora.reader.mvp.model.RespBean.LotteryRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.animation.AnimationHelper;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LotteryDialogFragment extends DialogFragment implements View.OnClickListener {


    /**
     * Created lazily by showLoading the first time the delayed loading message fires, and reused
     * afterwards.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * These card metrics are static, so every instance shares them; the literal values only hold
     * until onCreateView overwrites them with pixel sizes from the dimension resources.
     */
    private static int cardHorSpace = 14;
    private static int cardVerSpace = 16;
    private static int cardWidth = 80;
    private static int cardHeight = 100;
    private static int targetCardMargin = 35;

    private View rootView;

    private View closeButton;

    private View cardLayout1, cardLayout2, cardLayout3;
    private View cardLayout4, cardLayout5, cardLayout6;

    private TextView cardTitle1, cardTitle2, cardTitle3;
    private TextView cardTitle4, cardTitle5, cardTitle6;

    private TextView cardContent1, cardContent2, cardContent3;
    private TextView cardContent4, cardContent5, cardContent6;

    private TextView cardNoneText1, cardNoneText2, cardNoneText3;
    private TextView cardNoneText4, cardNoneText5, cardNoneText6;

    private TextView lotteryTitle;

    private View couponLayout;

    private TextView couponNameText;
    private TextView couponTitleText;
    private TextView couponTimeText;
    private TextView couponDescText;
    private TextView useCouponButton;

    /**
     * Zero-based index of the tapped card (0 to 5, row by row), set in drawLottery and read when
     * the won prize is placed and when flip delays are chosen.
     */
    private int selectedIndex;
    /**
     * Handles only message 1, which shows the loading dialog; it is posted with a one-second delay
     * and removed when a reply arrives or the fragment is destroyed.
     */
    private Handler handler;

    /**
     * True while a draw request is outstanding; drawLottery ignores taps while it is set, and
     * handleLottery clears it after a non-null reply.
     */
    private boolean drawing;

    /**
     * Last successful reply, kept so hasVoucher and notifyVoucherChanged can read its data after
     * the flip delay.
     */
    private LotteryRespBean lotteryResp;

    /**
     * Voucher taken from the reply in notifyVoucherChanged; the coupon panel, its button and both
     * stat reports read it.
     */
    private CouponBean coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check keeps a second register call from being made for the same
        // instance.
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing here.
                if (msg.what == 1) {
                    showLoading("");
                }
                return false;
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLottery(LotteryRespBean lotteryRespBean) {
        if (handler != null) {
            // Cancels the pending one-second loading message, so a fast reply never shows the
            // loading dialog at all.
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();

        if (lotteryRespBean == null) {
            return;
        }
        // Code 0 with data is the only case that reveals cards; code -3 gets a network toast and
        // every other code shows the server message, or a fallback toast when that message is
        // empty.
        if (lotteryRespBean.getCode() == 0 && lotteryRespBean.hasData()) {
            AccountManager.getInstance().refreshAccountInfo(null);

            // Any exception while laying out the result is printed and swallowed, so the
            // completion event below is still posted and drawing is still cleared.
            try {
                showLotteryResult(lotteryRespBean);
                AccountManager.getInstance().refreshAccountInfo(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (lotteryRespBean.getCode() == -3) {
            ToastUtil.show(getContext(), R.string.network_exception_tips);
        } else {
            String msg = lotteryRespBean.getMessage();
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.show("抽奖失败，请重试");
            } else {
                ToastUtil.show(msg);
            }
        }
        // Posted for every non-null reply, success or failure, carrying the reply code.
        EventBus.getDefault().post(new LotteryCompleteEvent(lotteryRespBean.getCode()));

        // Clearing the flag lets the user tap again after a failed draw; after a success the cards
        // are already disabled so no new tap arrives.
        drawing = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Touching outside cannot close the dialog mid-draw; only the close button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        rootView = inflater.inflate(R.layout.dialog_lottery, container, false);

        // getDimension returns pixels as a float, truncated to int here; these values feed the
        // translation offsets in revealCards.
        cardHorSpace = (int) getActivity().getResources().getDimension(R.dimen.card_hor_space);
        cardVerSpace = (int) getActivity().getResources().getDimension(R.dimen.card_ver_space);
        cardWidth = (int) getActivity().getResources().getDimension(R.dimen.card_width);
        cardHeight = (int) getActivity().getResources().getDimension(R.dimen.card_height);
        targetCardMargin = (int) getActivity().getResources().getDimension(R.dimen.target_card_margin);

        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
        // Pairs with the registration in onCreate; pending handler messages are removed first so
        // no loading dialog appears after destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Card layouts 1 to 6 map to indices 0 to 5, so the index matches the order in which
        // showLotteryResult fills the cards.
        if (id == com.shengpay.aggregate.R.id.iv_close) {
            dismiss();
        } else if (id == R.id.lay_card_1) {
            drawLottery(0);
        } else if (id == R.id.lay_card_2) {
            drawLottery(1);
        } else if (id == R.id.lay_card_3) {
            drawLottery(2);
        } else if (id == R.id.lay_card_4) {
            drawLottery(3);
        } else if (id == R.id.lay_card_5) {
            drawLottery(4);
        } else if (id == R.id.lay_card_6) {
            drawLottery(5);
        }
    }

    /**
     * Stat page id and the two hooks below are passed to StatReporter by the coupon show and click
     * reports; page name and query are null here.
     */
    protected String getStatPageId() {
        return "wkr141";
    };

    protected String query() {
        return null;
    };

    protected String getStatPageName() {
        return null;
    };

    /**
     * Looks up every view once from the inflated layout; later methods assume these fields are set
     * and do not null-check them.
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }

        closeButton = rootView.findViewById(com.shengpay.aggregate.R.id.iv_close);

        cardLayout1 = rootView.findViewById(R.id.lay_card_1);
        cardLayout2 = rootView.findViewById(R.id.lay_card_2);
        cardLayout3 = rootView.findViewById(R.id.lay_card_3);
        cardLayout4 = rootView.findViewById(R.id.lay_card_4);
        cardLayout5 = rootView.findViewById(R.id.lay_card_5);
        cardLayout6 = rootView.findViewById(R.id.lay_card_6);

        cardTitle1 = rootView.findViewById(R.id.card_title_1);
        cardTitle2 = rootView.findViewById(R.id.card_title_2);
        cardTitle3 = rootView.findViewById(R.id.card_title_3);
        cardTitle4 = rootView.findViewById(R.id.card_title_4);
        cardTitle5 = rootView.findViewById(R.id.card_title_5);
        cardTitle6 = rootView.findViewById(R.id.card_title_6);

        cardContent1 = rootView.findViewById(R.id.card_content_1);
        cardContent2 = rootView.findViewById(R.id.card_content_2);
        cardContent3 = rootView.findViewById(R.id.card_content_3);
        cardContent4 = rootView.findViewById(R.id.card_content_4);
        cardContent5 = rootView.findViewById(R.id.card_content_5);
        cardContent6 = rootView.findViewById(R.id.card_content_6);

        cardNoneText1 = rootView.findViewById(R.id.card_lottery_none_1);
        cardNoneText2 = rootView.findViewById(R.id.card_lottery_none_2);
        cardNoneText3 = rootView.findViewById(R.id.card_lottery_none_3);
        cardNoneText4 = rootView.findViewById(R.id.card_lottery_none_4);
        cardNoneText5 = rootView.findViewById(R.id.card_lottery_none_5);
        cardNoneText6 = rootView.findViewById(R.id.card_lottery_none_6);

        lotteryTitle = rootView.findViewById(R.id.lottery_title);
        // The title starts visible and is faded out and hidden by revealCards after a voucher win.
        lotteryTitle.setVisibility(View.VISIBLE);

        couponLayout = rootView.findViewById(R.id.coupon_layout);

        couponNameText = rootView.findViewById(R.id.coupon_name_tv);
        couponTitleText = rootView.findViewById(R.id.coupon_title_tv);
        couponTimeText = rootView.findViewById(R.id.coupon_time_tv);
        couponDescText = rootView.findViewById(R.id.coupon_desc_tv);
        useCouponButton = rootView.findViewById(R.id.use_coupon_btn);


        closeButton.setOnClickListener(this);

        cardLayout1.setOnClickListener(this);
        cardLayout2.setOnClickListener(this);
        cardLayout3.setOnClickListener(this);
        cardLayout4.setOnClickListener(this);
        cardLayout5.setOnClickListener(this);
        cardLayout6.setOnClickListener(this);
    }

    /**
     * Guards the whole reveal chain: without a voucher in the reply the cards stay flipped in
     * place and no coupon panel appears.
     */
    private boolean hasVoucher() {
        return lotteryResp != null && lotteryResp.getData() != null
                && lotteryResp.getData().getVoucher() != null;
    }

    /**
     * Only the first tap of a round is accepted; the request result comes back asynchronously, not
     * from this call.
     */
    private void drawLottery(int index) {
        if (drawing) {
            return;
        }

        selectedIndex = index;
        drawing = true;

        if (handler != null) {
            // Loading appears only if no reply has arrived within 1000 ms, because handleLottery
            // removes this message.
            handler.sendEmptyMessageDelayed(1, 1000);
        }

        AccountManager.getInstance().requestLottery();
    }

    /**
     * Moves all six cards toward one point while shrinking them: columns shift toward the middle
     * column and rows shift up toward the top. With the default metrics, card 1 moves right by 80
     * + 14 = 94 and up by 35, and card 4 moves right by 94 and up by 100 + 16 + 35 = 151.
     */
    private void revealCards() {
        animateCardOut(cardLayout1, cardWidth + cardHorSpace, -targetCardMargin);
        animateCardOut(cardLayout2, 0, -targetCardMargin);
        animateCardOut(cardLayout3, -(cardHorSpace + cardWidth), -targetCardMargin);

        animateCardOut(cardLayout4, cardWidth + cardHorSpace, -(cardHeight + cardVerSpace + targetCardMargin));
        animateCardOut(cardLayout5, 0, -(cardHeight + cardVerSpace + targetCardMargin));
        animateCardOut(cardLayout6, -(cardHorSpace + cardWidth), -(cardHeight + cardVerSpace + targetCardMargin));

        // Starts the title fade 200 ms after the card animations begin; the coupon step runs in
        // the same callback.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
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

                // Runs right after the fade starts, not after it ends, so the coupon panel's own
                // 150 ms delay overlaps the fade.
                notifyVoucherChanged();
            }
        }, 200);
    }

    /**
     * Expects exactly six prizes, one per card; any other count, or a null entry, aborts with a
     * toast before any card changes.
     */
    private void showLotteryResult(LotteryRespBean lotteryRespBean) {
        lotteryResp = lotteryRespBean;
        ArrayList<LotteryPrizeModel> prizeList = lotteryRespBean.getData().getList();
        if (prizeList == null || prizeList.size() != 6) {
            ToastUtil.show("数据异常，请重试");
            return;
        }

        int id = lotteryRespBean.getData().getPrize_id();
        int type = lotteryRespBean.getData().getType();

        ArrayList<LotteryPrizeModel> modelArrayList = new ArrayList<>();


        for (int i = 0; i < 6; i++) {
            LotteryPrizeModel prizeModel = prizeList.get(i);
            if (prizeModel == null) {
                ToastUtil.show("数据异常，请重试");
                return;
            }
            // Removes the first prize matching both the won id and type, leaving five prizes for
            // the other cards.
            if (prizeModel.getPrize_id() == id && prizeModel.getType() == type) {
                prizeList.remove(i);
                break;
            }
        }

        // Place the won prize on the card the user tapped, the others fill the remaining cards
        int length = prizeList.size();
        // Inserts a model built from the reply's own fields just before position selectedIndex.
        // Example: selectedIndex 2 and remaining prizes A B C D E give A B W C D E, where W is the
        // won prize.
        for (int i = 0; i < length; i++) {
            if (i == selectedIndex) {
                LotteryPrizeModel prizeModel = new LotteryPrizeModel();
                prizeModel.setPrize_id(id);
                prizeModel.setType(lotteryRespBean.getData().getType());
                prizeModel.setPrize_num(lotteryRespBean.getData().getPrize_num());
                prizeModel.setVoucher_name(lotteryRespBean.getData().getVoucher_name());
                modelArrayList.add(prizeModel);
            }

            modelArrayList.add(prizeList.get(i));
        }

        // With five remaining prizes the loop never reaches index 5, so a tap on the last card
        // appends the won prize at the end.
        if (selectedIndex == 5) {
            LotteryPrizeModel prizeModel = new LotteryPrizeModel();
            prizeModel.setPrize_id(id);
            prizeModel.setType(lotteryRespBean.getData().getType());
            prizeModel.setPrize_num(lotteryRespBean.getData().getPrize_num());
            prizeModel.setVoucher_name(lotteryRespBean.getData().getVoucher_name());
            modelArrayList.add(prizeModel);
        }


        bindCardPrize(cardLayout1, cardTitle1, cardContent1, cardNoneText1, 0, modelArrayList.get(0), id);
        bindCardPrize(cardLayout2, cardTitle2, cardContent2, cardNoneText2, 1, modelArrayList.get(1), id);
        bindCardPrize(cardLayout3, cardTitle3, cardContent3, cardNoneText3, 2, modelArrayList.get(2), id);
        bindCardPrize(cardLayout4, cardTitle4, cardContent4, cardNoneText4, 3, modelArrayList.get(3), id);
        bindCardPrize(cardLayout5, cardTitle5, cardContent5, cardNoneText5, 4, modelArrayList.get(4), id);
        bindCardPrize(cardLayout6, cardTitle6, cardContent6, cardNoneText6, 5, modelArrayList.get(5), id);

        // Disabling every card stops further taps from calling drawLottery once the result is
        // shown.
        cardLayout1.setEnabled(false);
        cardLayout2.setEnabled(false);
        cardLayout3.setEnabled(false);
        cardLayout4.setEnabled(false);
        cardLayout5.setEnabled(false);
        cardLayout6.setEnabled(false);

        if (hasVoucher()) {
            // Waits 950 ms before revealing so the flips started by bindCardPrize can run first.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    revealCards();
                }
            }, 950);
        }
    }

    private void bindCardPrize(final View card, final TextView title,
                               final TextView content, final TextView noneText,
                               final int index, final LotteryPrizeModel
                                       prize, final int prizeId) {

        // A null prize closes the whole dialog instead of leaving a card blank.
        if (prize == null) {
            dismiss();
            ToastUtil.show("数据异常，请重试");
            return;
        }

        // The tapped card is flipped with a second argument of 0 and each other card with a random
        // whole number from 30 to 99, so the tapped card is handled first and the rest are
        // staggered.
        AnimationHelper.flip(card, (int) (
                        index == selectedIndex ? 0 : 30 + Math.random() * 70)
                , new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFlip() {
                        // Type 1 cards show a voucher name at 16 dip; only a card whose prize id
                        // equals the won id gets the highlighted background and colour.
                        if (prize.getType() == 1) {
                            if (prize.getPrize_id() == prizeId) {
                                card.setBackgroundResource(R.drawable.default_couponsc_ard_coupon);
                                title.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_coupon_selected));
                            } else {
                                card.setBackgroundResource(R.drawable.default_coupons);
                                title.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                            }
                            title.setVisibility(View.VISIBLE);
                            title.setText(prize.getVoucher_name());
                            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            content.setVisibility(View.GONE);
                        } else {
                            // For other types a positive count is shown in the title with its
                            // content label; a count of zero or less shows the "none" text
                            // instead.
                            if (prize.getPrize_num() > 0) {
                                title.setText(String.valueOf(prize.getPrize_num()));
                                title.setVisibility(View.VISIBLE);
                                content.setVisibility(View.VISIBLE);
                            } else {
                                noneText.setVisibility(View.VISIBLE);
                            }
                            // Highlighting compares only the prize id here, not the type.
                            if (prize.getPrize_id() == prizeId) {
                                card.setBackgroundResource(R.drawable.default_couponsc_ard);
                                title.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                                noneText.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                                content.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_sign_in_selected));
                            } else {
                                card.setBackgroundResource(R.drawable.default_coupons);
                                title.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                                noneText.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                                content.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                            }
                        }
                    }
                }
        );
    }

    private void animateCardOut(final View view, int hTranslate, int vTranslate) {
        // Offsets are in pixels relative to the view's current position; fill-after keeps the
        // final moved state on screen.
        Animation translateAnimation = new TranslateAnimation(0, hTranslate, 0, vTranslate);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);

        // Scales from full size to zero around the view's centre, so each card shrinks as it
        // travels.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // false means the set's children keep their own interpolators; the 350 ms duration set on
        // the set applies to both children.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the animation ends the card is made invisible, so it still takes up layout
                // space but is not drawn.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(350);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        view.startAnimation(animationSet);
    }

    /**
     * Fills the panel first, then fades it in from transparent over 200 ms after a 150 ms delay.
     */
    private void showCouponLayer() {
        bindCouponView();
        couponLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                couponLayout.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(200);
                couponLayout.startAnimation(alphaAnimation);
            }
        }, 150);
    }

    private void bindCouponView() {
        // Without a voucher the panel keeps whatever its layout shows.
        if (coupon == null) {
            return;
        }

        String name = coupon.name;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // The name may carry one pair of bold markers: the marked part is drawn at 33 dp and
            // the rest at 11 dp, after the markers are removed. Example: "ab<b>5</b>c" gives start
            // 2, becomes "ab5</b>c" so end is 3, and the final text "ab5c" has "5" enlarged.
            int start = name.indexOf("<b>");
            name = name.replace("<b>", "");
            int end = name.indexOf("</b>");
            name = name.replace("</b>", "");
            spannableStringBuilder.append(name);
            // Sizes are applied only when both markers were found in order and some text follows
            // the closing marker; otherwise the plain text is shown unsized.
            if (start >= 0 && end > start && end < name.length()) {
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 11F)), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 33F)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        couponNameText.setText(spannableStringBuilder);

        couponTitleText.setText(coupon.title);

        long now = System.currentTimeMillis();
        // Times are in seconds and are scaled to milliseconds. A coupon still valid shows whole
        // days left, rounded down, so 36 hours left shows 1 and under 24 hours shows 0.
        if (now <= coupon.end_time * 1000l) {
            double tmp = (coupon.end_time * 1000l - now);
            int leftDay = (int) Math.floor(tmp / (24 * 3600000));
            couponTimeText.setText(leftDay + "日内有效");
        } else {
            String startTime = DateUtils.format(coupon.begin_time * 1000l, "yyyy/MM/dd");
            String endTime = DateUtils.format(coupon.end_time * 1000l, "yyyy/MM/dd");
            couponTimeText.setText(startTime + " - " + endTime);
        }

        couponDescText.setText(coupon.desc);
        // The use button and its show report appear only when the coupon has a link.
        if (!TextUtils.isEmpty(coupon.link_url)) {
            useCouponButton.setVisibility(View.VISIBLE);
            reportCouponShow();
        } else {
            useCouponButton.setVisibility(View.GONE);
        }

        useCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportCouponClick();
                if (coupon != null) {
                    if (!TextUtils.isEmpty(URLDecoder.decode(coupon.link_url))) {
                        Uri uri = Uri.parse(coupon.link_url);
                        // Adds a source query parameter to the coupon link before opening it.
                        String url = uri.buildUpon().appendQueryParameter("source", "wkr1410302").build().toString();
                        IntentUtil.openUrl(getActivity(), url);
                    }
                    // The dialog closes after a tap whether or not a link was opened.
                    dismiss();
                }
            }
        });
    }

    /**
     * Posts the voucher change and shows the panel only while the fragment is attached, not
     * detached and visible, since it runs from a delayed callback.
     */
    private void notifyVoucherChanged() {
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (lotteryResp != null && lotteryResp.getData() != null) {
            // Only type 1 replies carry a voucher to show; other prize types end the flow here.
            if (lotteryResp.getData().getType() == 1) {
                coupon = lotteryResp.getData().getVoucher();

                if (coupon != null) {
                    // Tells other subscribers which voucher id was just won.
                    EventBus.getDefault().post(new VoucherChangeEvent(1, coupon.id));
                    showCouponLayer();
                }
            }
        }
    }

    private void reportCouponShow() {
        if (coupon == null) {
            return;
        }

        // Any failure while building or sending the report is printed and ignored so the panel
        // still shows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("coupon_id", coupon.id);
            jsonObject.put("coupon_original_id", coupon.voucher_id);
            StatReporter.getInstance().reportShow(getStatPageName(),
                    getStatPageId(), "wkr14103", "wkr1410302", -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void reportCouponClick() {
        if (coupon == null) {
            return;
        }

        // Same payload as the show report, sent as a click before the link opens.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("coupon_id", coupon.id);
            jsonObject.put("coupon_original_id", coupon.voucher_id);
            StatReporter.getInstance().reportNativeClick(getStatPageName(),
                    getStatPageId(), "wkr14103", "wkr1410302", -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /****************************************
     * loading
     ****************************************/

    private void dismissLoading() {
        // Safe to call when no loading dialog was ever created.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading(String tips) {
        try {
            // The loading dialog needs an activity; when none is available and none exists yet,
            // the call below throws and is caught and printed.
            if (loadingDialog == null && getActivity() != null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            // Empty tips show the plain loading view; the handler always passes an empty string.
            if (TextUtils.isEmpty(tips)) {
                loadingDialog.showLoading();
            } else {
                loadingDialog.showLoadingWithMessage(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
