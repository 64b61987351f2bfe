/*
 * Shows a reward-the-author screen for one book: a blurred book header, the top givers and rank, a
 * pager of gifts to buy with the user's balance, and a scrolling danmaku of past rewards. onCreate
 * reads the book info and an auto-open flag from the arguments, onCreateView binds the views and
 * fills the header, and onActivityCreated asks BookRepository for the gift list and the first
 * danmaku page. Replies come back as EventBus events handled on the main thread by the @Subscribe
 * methods; most of them drop events whose tag differs from requestTag. A purchase either sends a
 * reward request to AccountManager when the balance covers the price, or routes to a charge page,
 * whose success path calls purchaseSelectedGift again. The selected gift, the book info, the
 * danmaku paging offset and the jumpingToActivity flag are state shared across these paths.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.activity.RewardAuthorActivity;
import com.zennora.reader.adapter.GiftPageAdapter;
import com.zennora.reader.adapter.GiftPagerAdapter;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.RewardSuccessDialog;
import com.zennora.reader.event.BalanceChangedEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.NewChargeSuccessEvent;
import com.zennora.reader.event.PauseOrResumeEvent;
import com.zennora.reader.event.RewardPeopleNumbersEvent;
import com.zennora.reader.glide.BlurTransformation;
import com.zennora.reader.mvp.model.DanmakuBean;
import com.zennora.reader.mvp.model.GiftBean;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.mvp.model.RespBean.GiftRewardRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardDanmakusRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardGiftListRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardRecordRespBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeChargeRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.model.RewardUserInfo;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AvatarCircleTransform;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CirclePageIndicator;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.danmaku.DanmakuView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RewardAuthorFragment2 extends BaseFragment implements GiftPageAdapter.GiftSelectListener, StateView.StateListener, DanmakuView.DanmakuDataSource {

    private ImageView rank1Avatar;
    private ImageView rank2Avatar;
    private ImageView rank3Avatar;
    private TextView giveCountText;
    private DanmakuView danmakuView;
    private TextView fpsText;
    private TextView noDanmakuText;
    private ImageView bookCoverView;
    private ImageView bookBgView;
    private TextView authorNameText;
    private TextView rewardSloganText;
    private TextView rankNumberText;
    private ViewPager giftPager;
    private TextView balanceText;
    private CirclePageIndicator pageIndicator;
    private TextView rankLabelText;
    /**
     * Built from the class name plus the creation time in milliseconds, and passed with every
     * request so the handlers can ignore replies meant for other pages.
     */
    public String requestTag = RewardAuthorFragment2.class.getSimpleName() + System.currentTimeMillis();
    private RewardAuthorBean rewardAuthor = null;
    private LoadingDialog loadingDialog = null;
    private GiftBean selectedGift = null;
    private GiftPagerAdapter giftAdapter = null;
    /**
     * Offset of the next danmaku page to fetch. It grows by 100 after each full page and drops
     * back to 0 after a short or empty page.
     */
    private int danmakuOffset;
    private String fromItemCode;
    /**
     * Read from the arguments in onCreate and consumed at most once by refreshAuthorInfo, which
     * clears it before opening the rank page.
     */
    private boolean pendingAutoReward;
    /**
     * The last showRank value passed to updateRewardRank. The rank click listener passes it to
     * startBookRank, and handleGiftRewardResp reuses it because a reward response carries no
     * display mode of its own.
     */
    private int rewardRank;
    /**
     * Set just before launching the rank page or the subscribe-charge page, so the onPause caused
     * by that launch leaves the danmaku running; onPause clears it again.
     */
    private boolean jumpingToActivity;
    /**
     * Keeps loadMoreDanmaku from starting a second fetch while one is pending. Only a danmaku
     * response carrying this page's tag clears it.
     */
    private AtomicBoolean danmakuLoading = new AtomicBoolean(false);
    private StateView stateView;
    /**
     * Makes the first onResume always start the danmaku, whatever the host activity check returns.
     */
    private boolean firstResume = true;

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_reward_author, container, false);
        // Returning true consumes every touch on the root view, so taps on empty areas are not
        // delivered to whatever lies behind this layout.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
       // The back arrow finishes the host activity; the null check covers a click that arrives
       // after the fragment has detached.
       contentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Activity activity = getActivity();
               if (activity != null) {
                   activity.finish();
               }
           }
       });
        rank1Avatar = contentView.findViewById(R.id.iv_rank1_user);
        rank2Avatar = contentView.findViewById(R.id.iv_rank2_user);
        rank3Avatar = contentView.findViewById(R.id.iv_rank3_user);
        RelativeLayout rlRoot = contentView.findViewById(R.id.rl_root);
        giveCountText = contentView.findViewById(R.id.tv_give_count);
        // Does nothing until book info exists. When the month rank is enabled it opens the rank
        // page with type 0; otherwise it opens the plain list of reward users.
        giveCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardAuthor == null) {
                    return;
                }
                if (ReaderConfigUtil.isMonthRankOpen()) {
                    openRewardRankPage(rewardAuthor.getBookId(), 0);
                } else {
                    IntentUtil.startRewardUsers(RewardAuthorFragment2.this, rewardAuthor.getBookId());
                }
            }
        });
        danmakuView = contentView.findViewById(R.id.danmaku_view);
        // Registers this fragment as the data source, so the view calls loadMoreDanmaku when it
        // needs more items.
        danmakuView.setDanmakuLoader(this);
        fpsText = contentView.findViewById(R.id.tv_fps);
        fpsText.setVisibility(View.GONE);
        noDanmakuText = contentView.findViewById(R.id.tv_no_danmaku);
        bookCoverView = contentView.findViewById(R.id.iv_book_cover);
        cornerMarkView = contentView.findViewById(R.id.corner_mark_view);
        // setElevation exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cornerMarkView.setElevation(0);
        }
        bookBgView = contentView.findViewById(R.id.iv_book_bg);
        authorNameText = contentView.findViewById(R.id.tv_author_name);
        rewardSloganText = contentView.findViewById(R.id.tv_reward_slogan);
        // Shared by the rank number and its arrow. With the month rank enabled it opens the rank
        // page with type 1, but only when book info exists; otherwise it opens the book rank with
        // the last rewardRank.
        View.OnClickListener rankClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReaderConfigUtil.isMonthRankOpen()) {
                    if (rewardAuthor != null) {
                        openRewardRankPage(rewardAuthor.getBookId(), 1);
                    }
                } else {
                    IntentUtil.startBookRank(RewardAuthorFragment2.this, rewardRank);
                }
            }
        };
        rankLabelText = contentView.findViewById(R.id.reward_rank_label);
        rankNumberText = contentView.findViewById(R.id.tv_rank_number);
        rankNumberText.setOnClickListener(rankClickListener);
        contentView.findViewById(R.id.iv_rank_arrow).setOnClickListener(rankClickListener);
        giftPager = contentView.findViewById(R.id.vp_gift);
        // Sizes the gift pager by list style: style 0 gets 283dp of height plus a 28dp bottom
        // padding, and any other style gets 187dp with no padding.
        int height;
        if (ReaderConfigUtil.getGiftListStyle() == 0) {
            giftPager.setPadding(0, 0, 0, DensityUtil.dp2px(28));
            height = DensityUtil.dp2px(283);
        } else {
            giftPager.setPadding(0, 0, 0, 0);
            height = DensityUtil.dp2px(187);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftPager.getLayoutParams();
        params.height = height;
        giftPager.setLayoutParams(params);
        pageIndicator = contentView.findViewById(R.id.cpi_gift);
        balanceText = contentView.findViewById(R.id.tv_balance);
        // Debounced against fast double taps. It attempts the purchase first, then reports the
        // click; any exception while building or sending the statistic is caught and printed, so
        // it cannot interrupt the handler.
        contentView.findViewById(R.id.tv_charge_give).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                purchaseSelectedGift();
                try {
                    JSONObject jsonObject = new JSONObject();

                    if (selectedGift != null) {
                        jsonObject.put("prop_id", selectedGift.getId());
                        jsonObject.put("chapterid", rewardAuthor.getChapterId());
                    }
                    if (!TextUtils.isEmpty(fromItemCode)) {
                        jsonObject.put("fromitemcode", fromItemCode);
                    }
                    StatReporter.getInstance().reportNativeClick(getStatPageName(), getStatPageCode(),"wkr9901", "wkr990101", getBookId(),
                            null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        stateView = contentView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
        // Runs last because it writes into the views bound above; it returns at once when no book
        // info was passed.
        refreshAuthorInfo();
        return contentView;
    }

    /**
     * Fills the header from rewardAuthor: the cover, a blurred copy of it as background, the
     * corner mark, the author name and the balance. It then launches the pending auto-open if one
     * is set.
     */
    private void refreshAuthorInfo() {
        if (rewardAuthor == null) {
            return;
        }
        Glide.with(getContext()).load(rewardAuthor.getBookCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover).into(bookCoverView);
        // The same cover URL is loaded a second time with a centre crop and a blur of radius 50,
        // so the background matches the cover.
        Glide.with(getContext())
                .load(rewardAuthor.getBookCover())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new BlurTransformation(getContext(), 50))
                .into(bookBgView);
        if (rewardAuthor != null) {
            // Mark types are checked in a fixed priority order. The special mark wins only when
            // the device both enables and supports it; otherwise the primary, secondary and
            // tertiary checks follow in turn, and a book matching none hides the view.
            if (BookMarkUtils.isSpecialMark(rewardAuthor.getBookMark())
                    && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if(BookMarkUtils.isPrimaryMark(rewardAuthor.getBookMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(1);
            } else if(BookMarkUtils.isSecondaryMark(rewardAuthor.getBookMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(3);
            } else if(BookMarkUtils.isTertiaryMark(rewardAuthor.getBookMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(6);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }
       // An empty or null name falls back to a string resource instead of showing a blank.
       if (TextUtils.isEmpty(rewardAuthor.getName())) {
           authorNameText.setText(R.string.unkonwn_auth_name);
       } else {
           authorNameText.setText(rewardAuthor.getName());
       }
        updateBalanceText();
        // The flag is cleared before posting, so a later call cannot open the rank page twice.
        // Posting defers the launch to the main-thread queue, after view creation has finished.
        if (pendingAutoReward) {
            pendingAutoReward = false;
            giveCountText.post(new Runnable() {
                @Override
                public void run() {
                    openRewardRankPage(rewardAuthor.getBookId(), 0);
                }
            });
        }
    }

    /**
     * Called with data from both danmaku and reward responses. It records showRank, broadcasts the
     * reward, like and gift counts for this book, and redraws the top givers and the rank or
     * points area.
     */
    private void updateRewardRank(List<RewardUserInfo> giveUsers, int rewardCount, int like_count, int gift_count, int showRank, int rank, int amout, int monthRank) {
        rewardRank = showRank;
        EventBus.getDefault().post(new RewardPeopleNumbersEvent(getBookId(), rewardCount, like_count, gift_count));
        // All three avatars are hidden first, then shown in list order. With two users, for
        // example, the first two appear and the third stays hidden from an earlier, longer list.
        rank1Avatar.setVisibility(View.GONE);
        rank2Avatar.setVisibility(View.GONE);
        rank3Avatar.setVisibility(View.GONE);
        if (giveUsers != null && giveUsers.size() > 0) {
            rank1Avatar.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(giveUsers.get(0).getAvatar())
                    .override(DensityUtil.dp2px(24), DensityUtil.dp2px(24))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .centerCrop()
                    .transform(new AvatarCircleTransform(getContext())).into(rank1Avatar);
            if (giveUsers.size() > 1) {
                rank2Avatar.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(giveUsers.get(1).getAvatar())
                        .override(DensityUtil.dp2px(24), DensityUtil.dp2px(24))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(new AvatarCircleTransform(getContext())).into(rank2Avatar);
            }
            if (giveUsers.size() > 2) {
                rank3Avatar.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(giveUsers.get(2).getAvatar())
                        .override(DensityUtil.dp2px(24), DensityUtil.dp2px(24))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(new AvatarCircleTransform(getContext())).into(rank3Avatar);
            }
            // The giver count appears only when at least one giver is listed; an empty or null
            // list hides it.
            giveCountText.setText(getString(R.string.reward_numbers_format, rewardCount));
            giveCountText.setVisibility(View.VISIBLE);
        } else {
            giveCountText.setVisibility(View.GONE);
        }

        // showRank 1 shows a rank, taken from the month rank or the all-time rank depending on the
        // month-rank switch. Any other value shows reward points instead.
        if (showRank == 1) {
            if (ReaderConfigUtil.isMonthRankOpen()) {
                int val = monthRank;
                rankLabelText.setText(R.string.month_reward_rank);
                // A negative rank shows a placeholder at 26dip and 0 shows a not-on-list label at
                // a smaller 20dip. A positive rank shows the number itself, so 7 appears as "7".
                if (val < 0) {
                    rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                    rankNumberText.setText(R.string.no_now);
                } else if (val == 0) {
                    rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    rankNumberText.setText(R.string.not_on_list);
                } else {
                    rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                    rankNumberText.setText(String.valueOf(val));
                }
            } else {
                int val = rank;
                rankLabelText.setText(R.string.all_reward_rank);
                if (val < 0) {
                    rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                    rankNumberText.setText(R.string.no_now);
                } else if (val == 0) {
                    rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    rankNumberText.setText(R.string.not_on_list);
                } else {
                    rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                    rankNumberText.setText(String.valueOf(val));
                }
            }
        } else {
            rankLabelText.setText(R.string.reward_points);
            AtomicInteger splitValue = new AtomicInteger(0);
            // formatWithUnit returns the text and writes into splitValue how many trailing
            // characters form the unit suffix; the span below relies on that count.
            String text = MoneyUtils.formatWithUnit(amout, splitValue);
            // From 100000 points up, the text is drawn at 26dip with its last splitValue
            // characters shrunk to 13dip. Smaller amounts show the plain formatted text at 19dip.
            if (amout >= 100000) {
                rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                SpannableString spString = new SpannableString(text);
                // shrink the trailing unit suffix
                AbsoluteSizeSpan numSize = new AbsoluteSizeSpan(13, true);
                spString.setSpan(numSize, spString.length() - splitValue.get(), spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                rankNumberText.setText(spString);
            } else {
                rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                rankNumberText.setText(text);
            }
        }
    }

    /**
     * Colours and sizes the balance line with fixed offsets. The first three characters get gray,
     * and the number from index 3 gets red at 15dp. This lines up only when the formatted string
     * has exactly three characters before the number.
     */
    private void updateBalanceText() {
        int point = User.getInstance().getBalance();
        String pointText = String.valueOf(point);
        String content = getContext().getString(R.string.balance_pay_amout, point);

        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan titleSizeSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray_99));
        builder.setSpan(titleSizeSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan pointColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main));
        // For a balance of 250, pointText is "250", so the red span covers characters 3 to 6.
        builder.setSpan(pointColorSpan, 3, 3 + pointText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The one-argument AbsoluteSizeSpan takes pixels, so the 15dp value is converted first.
        AbsoluteSizeSpan   timeSpan = new AbsoluteSizeSpan(DensityUtil.dp2px(15));
        builder.setSpan(timeSpan, 3, 3 + pointText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        balanceText.setText(builder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, so the state view can handle results from the network settings screen
        // it may have launched.
        stateView.onActivityResult(requestCode, resultCode, data);
        // A successful charge only announces a payment-choice change here; no purchase is retried
        // on this path.
        if (requestCode == IntentUtil.REQUEST_CHARGE && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new ChangeChoosePayEvent());
        } else if (requestCode == 209 && resultCode == Activity.RESULT_OK) {
            // For request 209 the returned source code replaces fromItemCode, and a show statistic
            // is reported with it.
            fromItemCode = data.getStringExtra("wkwfreader.intent.extra.FROM_ITEM_CODE");
            try {
                JSONObject jsonObject = new JSONObject();

                if (selectedGift != null) {
                    jsonObject.put("prop_id", selectedGift.getId());
                    jsonObject.put("chapterid", rewardAuthor.getChapterId());
                }
                if (!TextUtils.isEmpty(fromItemCode)) {
                    jsonObject.put("fromitemcode", fromItemCode);
                }
                StatReporter.getInstance().reportShow(getStatPageName(), getStatPageCode(), "wkr9901", "wkr990101", getBookId(),
                        null, System.currentTimeMillis(), -1, jsonObject);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (requestCode == 211 && resultCode == Activity.RESULT_OK) {
            updateBalanceText();
            EventBus.getDefault().post(new BalanceChangedEvent());
            purchaseSelectedGift();
        }
    }

    /**
     * With a null bean the fragment gets no arguments, so rewardAuthor stays null, getBookId
     * returns 0 and refreshAuthorInfo does nothing.
     */
    public static RewardAuthorFragment2 newInstance(RewardAuthorBean rewardAuthorBean, boolean isAutoReward) {
        RewardAuthorFragment2 fragment = new RewardAuthorFragment2();
        if (rewardAuthorBean == null) {
            return fragment;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("wkwfreader.intent.extra.REWARD_INFO", rewardAuthorBean);
        bundle.putBoolean("wkwfreader.intent.extra.data", isAutoReward);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            rewardAuthor = bundle.getParcelable("wkwfreader.intent.extra.REWARD_INFO");
            pendingAutoReward = bundle.getBoolean("wkwfreader.intent.extra.data");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the two initial loads: the gift list, and the first danmaku page of 100 items at
        // offset 0. The replies are handled by handleRewardGiftListResp and
        // handleRewardDanmakusRespBean.
        BookRepository.getInstance().requestGiftList(getBookId());
        BookRepository.getInstance().fetchRewardDanmakus(getBookId(), danmakuOffset, 100, true, requestTag, 0);
    }

    public void setFromItemCode(String fromItemCode) {
        this.fromItemCode = fromItemCode;
    }

    /**
     * Shows nothing unless the fragment is added, visible, resumed and attached. Dismissal only
     * needs the fragment to have an activity.
     */
    public void showLoadingDialog(String content, boolean canceledOnTouchOutSide) {
        if (!isPageReady()) {
            return;
        }
        // Each call creates a new dialog. The field keeps only the latest one, which
        // dismissLoadingDialog and onDestroy close.
        loadingDialog = new LoadingDialog(getActivity(), canceledOnTouchOutSide);
        if (TextUtils.isEmpty(content)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(content);
        }
    }

    public void dismissLoadingDialog() {
        // Without an activity it returns before clearing the field, so the dialog reference is
        // kept.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onGiftSelected(int giftType, int giftCategroyId, GiftBean giftBean) {
        this.selectedGift = giftBean;
        if (giftAdapter != null) {
            giftAdapter.updatePageState(giftType, giftCategroyId);
        }
        if (selectedGift != null) {
            ReaderConfig2.getInstance().setGiftId(selectedGift.getId());
            // Warms the Glide cache at 240dp for the large icon that RewardSuccessDialog loads
            // after a successful reward.
            Glide.with(this).load(selectedGift.getLarge_icon())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload(DensityUtil.dp2px(240), DensityUtil.dp2px(240));
        }
    }

    /**
     * Needs both a selected gift and book info, otherwise it does nothing. A balance equal to the
     * price counts as enough.
     */
    private void purchaseSelectedGift() {
        if (selectedGift == null || rewardAuthor == null) {
            return;
        }
        int freePoint = User.getInstance().getBalance();
        int needPoint = selectedGift.getPrice();
        if (freePoint >= needPoint) {
            // Shows the loading dialog, then sends the reward tagged with requestTag;
            // handleGiftRewardResp closes the dialog when the reply arrives.
            showLoading(null);
            AccountManager.getInstance().giftReward(rewardAuthor.getBookId(), selectedGift.getId(), 0, 0,1, requestTag);
        } else {
            // Only the shortfall is charged: a balance of 30 against a price of 100 asks for 70.
            chargeForGift(needPoint - freePoint);
        }
    }

    private void chargeForGift(int point) {
        // With direct charge enabled the charge page opens at once for the shortfall, without the
        // book-info check the other branch makes.
        if (ReaderConfigUtil.isDirectChargeOpen()) {
            IntentUtil.startCharge(getActivity(), true, point, fromItemCode, requestTag, 15, null);
        } else {
            if (rewardAuthor == null) {
                return;
            }
            // Cached charge options for this tag and shortfall lead straight to the
            // subscribe-charge page; otherwise a loading dialog waits for the options event.
            SubscribeChargeRespBean.DataBean chargeData = BookRepository.getInstance().getCachedSubscribeCharge(requestTag, point, false);
            if (chargeData == null) {
                // options arrive later in handleSubscribeChargeOptionRespBean
                showLoading(null);
            } else {
                jumpToSubscribeCharge(fromItemCode, chargeData, point);
            }
        }
    }

    private void openRewardRankPage(int bookId, int type) {
        // Set before launching, so the onPause from leaving this screen keeps the danmaku running.
        jumpingToActivity = true;
        IntentUtil.openRewardRank(getActivity(), bookId, type, requestTag);
    }

    /**
     * Packs the book, source code, gift id (0 when none is selected), shortfall and charge options
     * into the jump bean, tagged so a later charge event can be matched to this page.
     */
    private void jumpToSubscribeCharge(String fromItemCode, SubscribeChargeRespBean.DataBean data, int needPoint) {
        jumpingToActivity = true;
        NewChapterSubscribeJumpBean newChapterSubscribeJumpBean = new NewChapterSubscribeJumpBean();
        newChapterSubscribeJumpBean.bookId = getBookId();
        newChapterSubscribeJumpBean.fromItemCode = fromItemCode;
        newChapterSubscribeJumpBean.propId = selectedGift == null ? 0: selectedGift.getId();
        newChapterSubscribeJumpBean.needPoint = needPoint;
        newChapterSubscribeJumpBean.subscribeChargeData = data;
        newChapterSubscribeJumpBean.tag = requestTag;
        IntentUtil.openSubscribeCharge(getActivity(), this, newChapterSubscribeJumpBean);
    }

    public void showLoading(String content) {
        showLoadingDialog(content, false);
    }

    @Override
    protected String getRequestTag() {
        return requestTag;
    }

    @Override
    public void onRetry() {
        // Resets paging so the danmaku restarts from its first page, then repeats the two initial
        // requests behind the loading state.
        danmakuOffset = 0;
        stateView.showLoading();
        BookRepository.getInstance().requestGiftList(getBookId());
        BookRepository.getInstance().fetchRewardDanmakus(getBookId(), danmakuOffset, 100, true, requestTag, 0);
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this, requestCode, true);
    }

    @Override
    public String getStatPageName() {
        return null;
    }

    @Override
    public String getStatPageCode() {
        return "wkr99";
    }

    @Override
    public int getBookId() {
        // 0 when no book info was passed; this id keys every request and statistic the page sends.
        return rewardAuthor == null ? 0 : rewardAuthor.getBookId();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause right after a launch from this page is skipped once, and the flag is cleared
        // for the next pause.
        if (jumpingToActivity) {
            jumpingToActivity = false;
            return;
        }
        // Otherwise the danmaku is paused and hidden only when ClickUtils.isCurrentActivity
        // reports the reward activity for this host.
        if (ClickUtils.isCurrentActivity(RewardAuthorActivity.class.getSimpleName(), getActivity())) {
            danmakuView.onPause();
            danmakuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // List style 1 refreshes the reward records on every resume.
        if (ReaderConfigUtil.getGiftListStyle() == 1) {
            BookRepository.getInstance().requestRewardRecords(getBookId());
        }
        // The first resume always starts the danmaku; later ones do so only when the host passes
        // the same reward-activity check as onPause.
        if (firstResume || ClickUtils.isCurrentActivity(RewardAuthorActivity.class.getSimpleName(), getActivity())) {
            firstResume = false;
            danmakuView.onResume();
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog, lets the adapter destroy its current page, and stops and
        // releases the danmaku.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (giftAdapter != null) {
            giftAdapter.destroyCurrentPage();
        }
        if (danmakuView != null) {
            danmakuView.stopDanmakus();
            danmakuView.releaseDanmakus();
        }
    }

    /**
     * Stops and releases the danmaku the same way onDestroy does, and always returns false.
     */
    public boolean releaseDanmakuView() {
        if (danmakuView != null) {
            danmakuView.stopDanmakus();
            danmakuView.releaseDanmakus();
        }
        return false;
    }

    @Override
    public void loadMoreDanmaku() {
        // Skips the call while a fetch is pending. Otherwise it marks loading and requests the
        // next 100 items at the current offset; the reply clears the flag.
        if (!danmakuLoading.get()) {
            danmakuLoading.set(true);
            BookRepository.getInstance().fetchRewardDanmakus(getBookId(), danmakuOffset, 100, false, requestTag, 0);
        }
    }

    @Override
    public void onEmptyClick() {
    }

    /**
     * Builds the extra data for the reward statistic. Gift id and amount are included only with a
     * selected gift, and the source only when fromItemCode is non-empty; the status and the two
     * fixed source ids are always added.
     */
    private JSONObject buildStatParams(int statusCode) {
        JSONObject extData = new JSONObject();
        try {
            if (null != selectedGift) {
                extData.put("gift_id", selectedGift.getId());
                extData.put("amount", selectedGift.getPrice());
            }
            extData.put("status", statusCode);
            if (!TextUtils.isEmpty(fromItemCode)) {
                extData.put("source", fromItemCode);
            }
            extData.put("sourceid", 15);
            extData.put("charge_source_id", 12);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return extData;
    }

    private boolean isPageReady() {
        // Requires the fragment to be added, visible, resumed and attached before a dialog may be
        // shown.
        return isAdded() && isVisible() && isResumed() && getActivity() != null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGiftRewardResp(GiftRewardRespBean response) {
        // A reward from another page still changes the shared balance, so only the balance line is
        // redrawn for it.
        if (!requestTag.equals(response.getTag())) {
            // a reward from another page still changes the balance
            updateBalanceText();
            return;
        }
        dismissLoadingDialog();
        // On success the empty-danmaku hint is hidden, the balance is redrawn and broadcast, and
        // the givers and rank are refreshed in the display mode kept in rewardRank.
        if (response.getCode() == 0) {
            noDanmakuText.setVisibility(View.GONE);
            updateBalanceText();
            EventBus.getDefault().post(new BalanceChangedEvent());
            GiftRewardRespBean.DataBean dataBean = response.getData();
            updateRewardRank(dataBean.getRank_users(), dataBean.getReward_numbers(), dataBean.getLike_count(), dataBean.getGift_count(), rewardRank, dataBean.getBook_rank(), dataBean.getReward_points(), dataBean.getBook_month_rank());
            // The server can ask for a fresh gift list by returning 1 in this field.
            if (dataBean.getRefresh_gift_list() == 1) {
                BookRepository.getInstance().refreshGiftList();
            }
            User.UserAccount account = UserManager.getUserAccount();
            // With a logged-in account and a selected gift, the user's own reward is added to the
            // danmaku as a self item, and the success dialog shows the gift's large icon.
            if (account != null && selectedGift != null) {
                DanmakuBean danmakuBean = new DanmakuBean();
                danmakuBean.setNick_name(account.nickname);
                danmakuBean.setSelf(true);
                danmakuBean.setAvatar(account.avatar);
                danmakuBean.setProp_icon(selectedGift.getIcon());
                danmakuBean.setText(selectedGift.getText());
                danmakuBean.setIs_vip(UserManager.getUserAccount().getIsVip());
                danmakuView.addDanmaku(danmakuBean);
                RewardSuccessDialog.showRewardDialog(getContext(), selectedGift.getLarge_icon());
            }
            PagerAdapter pagerAdapter = giftPager.getAdapter();
            if (pagerAdapter instanceof GiftPagerAdapter) {
                ((GiftPagerAdapter) pagerAdapter).setMode(selectedGift.getId());
            }
            // Reward records are requested again so the gift pages can show the new reward.
            BookRepository.getInstance().requestRewardRecords(getBookId());
        } else {
            // Code -3 always shows the generic network tip. Other failures show the server's
            // message, or the same tip when that message is empty.
            if (-3 == response.getCode()) {
                ToastUtil.show(R.string.network_exception_tips);
            } else {
                String msg = response.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.show(R.string.network_exception_tips);
                } else {
                    ToastUtil.show(msg);
                }
            }
        }
        // Reported after both success and failure, with the status from ErrorCodeUtil.
        StatReporter.getInstance().reportCustomEvent(getStatPageName(), getStatPageCode(), "wkr9901", "wkr2701059", getBookId(),
                null, System.currentTimeMillis(), buildStatParams(ErrorCodeUtil.getErrorCode(response)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNewChargeResult(NewChargeSuccessEvent response) {
        if (!requestTag.equals(response.getTag())) {
            return;
        }
        updateBalanceText();
        purchaseSelectedGift();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePauseOrResumeEvent(PauseOrResumeEvent event) {
        if (!requestTag.equals(event.tag)) {
            return;
        }
        // Type 0 resumes and shows the danmaku; any other type pauses and hides it.
        if (event.type == 0) {
            danmakuView.onResume();
            danmakuView.setVisibility(View.VISIBLE);
        } else {
            danmakuView.onPause();
            danmakuView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardDanmakusRespBean(RewardDanmakusRespBean response) {
        if (!requestTag.equals(response.getTag())) {
            return;
        }
        // Cleared before the code check, so a failed or empty reply still lets loadMoreDanmaku
        // fetch again.
        danmakuLoading.set(false);
        if (response.getCode() != 0) {
            // Code 1 tells the view there is nothing more to load; other failure codes are
            // ignored.
            if (response.getCode() == 1) {
                danmakuView.onNoMoreDanmaku();
            }
        } else {
            RewardDanmakusRespBean.DataBean dataBean = response.getData();
            if (dataBean == null) {
                return;
            }
            // Unlike a reward response, this one carries the display mode, so book_rank_open
            // becomes the new rewardRank.
            updateRewardRank(dataBean.getRank_users(), dataBean.getReward_numbers(), dataBean.getLike_count(), dataBean.getGift_count(), dataBean.getBook_rank_open(), dataBean.getBook_rank(), dataBean.getReward_points(), dataBean.getBook_month_rank());
            if (!TextUtils.isEmpty(dataBean.getReward_slogan())) {
                rewardSloganText.setText(dataBean.getReward_slogan());
            }
            List<DanmakuBean> danmakuBeans = dataBean.getReward_danmakus();
            // The hint reflects only the latest page, so an empty page shows it even when earlier
            // items are still scrolling.
            if (danmakuBeans == null || danmakuBeans.isEmpty()) {
                noDanmakuText.setVisibility(View.VISIBLE);
            } else {
                noDanmakuText.setVisibility(View.GONE);
            }
            if (danmakuBeans == null || danmakuBeans.isEmpty()) {
               danmakuOffset = 0;
                danmakuView.onNoMoreDanmaku();
            } else {
                // pages hold 100 items; a short page means the list starts over
                if (danmakuBeans.size() < 100) {
                    // For example, offset 0 with 100 items moves the offset to 100; a following
                    // page of 37 items resets it to 0, so the next load starts from the first page
                    // again.
                    danmakuOffset = 0;
                } else {
                    danmakuOffset = danmakuOffset + 100;
                }
                danmakuView.setDanmakuBeans(danmakuBeans);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardGiftListResp(RewardGiftListRespBean response) {
        // Not filtered by tag, so a gift list loaded for any page rebuilds this pager. An empty
        // list shows the no-data state and leaves the pager as it was.
        if (response.getCode() == 0) {
            List<GiftBean> giftBeans = response.getData();
            if (giftBeans == null || giftBeans.isEmpty()) {
                stateView.showNoData();
                return;
            }
            // A new adapter replaces any earlier one, and the indicator is bound to its page
            // count. With one page or fewer the indicator is INVISIBLE, so it keeps its space in
            // the layout.
            giftAdapter = new GiftPagerAdapter(getContext(), ReaderConfigUtil.getGiftListStyle(), giftBeans, this);
            giftPager.setAdapter(giftAdapter);
            pageIndicator.bindViewPager(giftPager, giftAdapter.getCount());
            if (giftAdapter.getCount() <= 1) {
                pageIndicator.setVisibility(View.INVISIBLE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            // Hides the loading or retry state once the gifts are shown, then reports a show
            // statistic.
            stateView.hide();
            try {
                JSONObject jsonObject = new JSONObject();

                if (selectedGift != null) {
                    jsonObject.put("prop_id", selectedGift.getId());
                    jsonObject.put("chapterid", rewardAuthor.getChapterId());
                }
                if (!TextUtils.isEmpty(fromItemCode)) {
                    jsonObject.put("fromitemcode", fromItemCode);
                }
                StatReporter.getInstance().reportShow(getStatPageName(), getStatPageCode(),"wkr9901", "wkr990101", getBookId(),
                        null, System.currentTimeMillis(), -1, jsonObject);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // Any failure shows the retry state, whose retry action runs onRetry.
            stateView.showRetry(getResources().getString(R.string.load_failed_retry), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardRecordRespBean(RewardRecordRespBean response) {

        if (response.getCode() == 0) {
            if (giftPager.getAdapter() != null) {
                PagerAdapter pagerAdapter = giftPager.getAdapter();
                if (pagerAdapter instanceof GiftPagerAdapter) {
                    ((GiftPagerAdapter) pagerAdapter).setRewardRecords(response.getData().getItems());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSubscribeChargeOptionRespBean(SubscribeChargeRespBean response) {
        if (!requestTag.equals(response.getTag())) { return; }
        dismissLoadingDialog();
        if (response.getCode() == 0) {
            // The shortfall is computed again from the current balance. With a price of 100 and a
            // balance of 40, the charge page opens for 60.
            int freePoint = User.getInstance().getBalance();
            int needPoint = selectedGift.getPrice();
            // If the balance already covers the price when the options arrive, no charge page
            // opens.
            if (needPoint <= freePoint) {
                return;
            }
            jumpToSubscribeCharge(fromItemCode, response.getData(), needPoint - freePoint);
        } else {
            // An empty server message falls back to the load-failed text.
            String msg = response.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.load_failed_retry);
            }
            ToastUtil.show(msg);
        }
    }

    /**
     * Bound in onCreateView, and shown or hidden with a mark type by refreshAuthorInfo.
     */
    CornerMarkView cornerMarkView;
}
