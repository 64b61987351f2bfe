/*
 * Runs a book's reward page: a header with the cover, a blurred backdrop, a corner mark and the
 * balance; a scrolling danmaku wall loaded in pages of 100; a top-three reward strip; and two
 * child BatchRewardGiftFragment tabs, for gifts and for the package. Sending goes through
 * onGiftRewarded. Repeated taps during a double-hit run are counted locally in giftCount, balance
 * and lastSentGift, and flushPendingGifts sends them as one AccountManager.giftReward request.
 * Otherwise a single batch request goes out at once. Results come back as EventBus beans filtered
 * by requestTag. The handlers read currentGift, sendType and giftNumber, which must already hold
 * the values used for the request. waitingForResult lets the danmaku keep running through the one
 * onPause caused by opening the rank or subscribe-charge screen.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.RewardSuccessDialog;
import com.zennora.reader.event.BalanceChangedEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.PauseOrResumeEvent;
import com.zennora.reader.event.RewardPeopleNumbersEvent;
import com.zennora.reader.glide.BlurTransformation;
import com.zennora.reader.mvp.model.DanmakuBean;
import com.zennora.reader.mvp.model.GiftV2Bean;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.mvp.model.RespBean.GiftRewardRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardDanmakusRespBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeChargeRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.model.RewardUserInfo;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AvatarCircleTransform;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.danmaku.DanmakuView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Plays three roles: data source for the DanmakuView (book id and paging), callback target for
 * both gift tabs (choice, batch size, send), and click listener for the tab and charge buttons.
 */
public class RewardAuthorFragment extends BaseFragment implements DanmakuView.DanmakuDataSource,
        BatchRewardGiftFragment.RewardGiftCallback, View.OnClickListener {
    /**
     * Built from the class name plus the creation time, and passed with every request. Each
     * EventBus handler here compares a response's tag to it, so responses meant for other screens
     * are ignored.
     */
    public String requestTag = RewardAuthorFragment.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Held while a loading spinner is up; hideLoading and onDestroy dismiss it and clear the
     * reference.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * True while a paging request from loadMoreDanmaku is outstanding.
     * handleRewardDanmakusRespBean clears it on any tagged response, whether it succeeded or
     * failed.
     */
    private AtomicBoolean loadingDanmaku = new AtomicBoolean(false);
    /**
     * Offset of the next danmaku page. It advances by 100 after a full page and goes back to 0
     * after a short or empty one, so paging wraps around to the start.
     */
    private int pageOffset;
    private boolean firstResume = true; // 是否第一次触发onResume
    /**
     * Set just before the rank or subscribe-charge screen is launched. The next onPause clears it
     * and returns early, so the danmaku keeps running for that one pause.
     */
    private boolean waitingForResult;
    private DanmakuView danmakuView;
    private TextView fpsView;
    private TextView giveCountView;
    private TextView noDanmakuView;
    /**
     * Taken from the fragment arguments. When it is null, getBookId returns 0 and the send, charge
     * and rank actions return early.
     */
    private RewardAuthorBean rewardAuthor;
    /**
     * One-shot flag from the arguments. bindRewardHeader clears it before posting the open, so
     * rebinding the header does not open the rank screen again.
     */
    private boolean autoOpenRewardRank;
    private ImageView rank1Avatar, rank2Avatar, rank3Avatar;
    private String fromItemCode;
    /**
     * rank_open value from the last danmaku response. It is passed to startBookRank when the
     * reward rank is disabled, and it is reused as-is when a gift response refreshes the strip.
     */
    private int bookRankOpen;
    private ImageView bookCoverView;
    private ImageView bookBgView;
    private TextView rewardCountView;
    private TextView rewardCountTipView;
    private TextView rewardRankView;
    private TextView rewardRankTipView;
    private TextView rewardSloganView;
    private TextView balanceView;
    private TextView giftTabView;
    private TextView packageTabView;
    private TextView chargeView;
    private BatchRewardGiftFragment giftFragment;
    private BatchRewardGiftFragment packageFragment;
    /**
     * The tab fragment currently shown. switchTab sets it, and the batch size and double-hit state
     * are read from it.
     */
    private BatchRewardGiftFragment currentFragment;
    /**
     * Last gift picked in a tab. It is used only for the prop_id and chapterid stat fields;
     * currentGift is the gift actually being sent.
     */
    private GiftV2Bean clickedGift;
    private GiftV2Bean currentGift;
    /**
     * Send mode of the current gift. A value of 0 is priced against the point balance; 1 draws on
     * package counts through packageFragment and skips the charge step.
     */
    private int sendType;
    CornerMarkView cornerMarkView;

    /**
     * Quantity in the last giftReward request. handleGiftRewardResp reads it for the self danmaku,
     * and buildGiftStatusJson reads it for the stat amount.
     */
    private int giftNumber;

    /**
     * Taps collected in the running double-hit sequence that have not been sent yet.
     */
    private int giftCount;
    /**
     * Gift of the running sequence. A tap on a gift with a different id starts a new count.
     */
    private GiftV2Bean lastSentGift;
    /**
     * Point balance captured when a sequence starts. Taps are checked against this snapshot
     * because nothing is charged until flushPendingGifts sends the total.
     */
    private int balance;

    /**
     * With a null bean, no arguments are attached, so onCreate leaves rewardAuthor null and
     * autoOpenRewardRank false.
     */
    public static RewardAuthorFragment newInstance(RewardAuthorBean rewardAuthorBean, boolean autoOpen) {
        RewardAuthorFragment fragment = new RewardAuthorFragment();
        if (rewardAuthorBean != null) {
            Bundle args = new Bundle();
            args.putParcelable("wkwfreader.intent.extra.REWARD_INFO", rewardAuthorBean);
            args.putBoolean("wkwfreader.intent.extra.data", autoOpen);
            fragment.setArguments(args);
        }
        return fragment;
    }


    @Override
    protected String getRequestTag() {
        return requestTag;
    }

    @Override
    public String getStatPageId() {
        return null;
    }

    @Override
    public String getStatModuleCode() {
        return "wkr99";
    }

    @Override
    protected boolean isPageStatEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when newInstance received a bean, hence the null check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            rewardAuthor = bundle.getParcelable("wkwfreader.intent.extra.REWARD_INFO");
            autoOpenRewardRank = bundle.getBoolean("wkwfreader.intent.extra.data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_author_new, container, false);
        // Consuming every touch that reaches the root keeps taps on empty areas from falling
        // through to views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View back = view.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        rank1Avatar = view.findViewById(R.id.iv_rank1_user);
        rank2Avatar = view.findViewById(R.id.iv_rank2_user);
        rank3Avatar = view.findViewById(R.id.iv_rank3_user);

        RelativeLayout root = view.findViewById(R.id.rl_root);

        giveCountView = view.findViewById(R.id.tv_give_count);
        giveCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rank screen on tab 0 when the reward rank is enabled; otherwise it
                // opens the giving list for this book.
                if (rewardAuthor == null) return;
                if (ReaderConfigUtil.isRewardRankEnabled()) {
                    openRankActivity(rewardAuthor.getBookId(), 0);
                } else {
                    IntentUtil.openGiveReward(RewardAuthorFragment.this, rewardAuthor.getBookId());
                }
            }
        });
        danmakuView = view.findViewById(R.id.danmaku_view);
        // The view calls back into getBookId, loadMoreDanmaku and onRetryRequested through this
        // loader.
        danmakuView.setDanmakuLoader(this);
        danmakuView.setDanmakuStyle(1);

        fpsView = view.findViewById(R.id.tv_fps);
        fpsView.setVisibility(View.GONE);

        noDanmakuView = view.findViewById(R.id.tv_no_danmaku);
        bookCoverView = view.findViewById(R.id.iv_book_cover);

        cornerMarkView = view.findViewById(R.id.corner_mark_view);
        // setElevation exists only from Lollipop on, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cornerMarkView.setElevation(0);
        }
        bookBgView = view.findViewById(R.id.iv_book_bg);
        rewardCountView = view.findViewById(R.id.tv_reward_count);
        rewardCountTipView = view.findViewById(R.id.tv_reward_count_tip);
        rewardRankView = view.findViewById(R.id.tv_reward_rank);
        rewardRankTipView = view.findViewById(R.id.tv_reward_rank_tip);
        rewardSloganView = view.findViewById(R.id.tv_reward_slogan);
        giftTabView = view.findViewById(R.id.tv_gift);
        packageTabView = view.findViewById(R.id.tv_package);
        balanceView = view.findViewById(R.id.tv_balance);
        chargeView = view.findViewById(R.id.tv_charge);
        giftTabView.setOnClickListener(this);
        packageTabView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
        // Shared by the arrow and the rank row. It opens rank tab 1, or the book rank with the
        // last bookRankOpen when the reward rank is disabled.
        View.OnClickListener openRankActivity = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReaderConfigUtil.isRewardRankEnabled()) {
                    if (rewardAuthor == null) return;
                    openRankActivity(rewardAuthor.getBookId(), 1);
                } else {
                    IntentUtil.startBookRank(RewardAuthorFragment.this, bookRankOpen);
                }

            }
        };
        view.findViewById(R.id.iv_rank_arrow).setOnClickListener(openRankActivity);
        view.findViewById(R.id.ll_reward_rank).setOnClickListener(openRankActivity);
        // Called only after every view is found, because the header binding writes to several of
        // them.
        bindRewardHeader();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first danmaku page at the current offset, with 100 items per page. Then it
        // shows the gift tab, so a child fragment sits in the container from the start.
        BookRepository.getInstance().fetchRewardDanmakus(getBookId(), pageOffset, 100, true, requestTag, 1);
        switchTab(0);
    }

    private void bindRewardHeader() {
        // With no bean, the header stays unbound and refreshBalance is not called from here.
        if (rewardAuthor == null) return;
        // The same cover is loaded twice: sharp for the cover, and centre-cropped and blurred for
        // the backdrop. Caching ALL lets the second load reuse what the first fetched.
        Glide.with(getContext())
                .load(rewardAuthor.getBookCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover)
                .into(bookCoverView);
        Glide.with(getContext())
                .load(rewardAuthor.getBookCover())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new BlurTransformation(getContext(), 50))
                .into(bookBgView);

        if (rewardAuthor != null) {
            // The first matching mark wins. The special mark also needs both device checks to
            // pass; otherwise the primary, secondary and tertiary checks are tried in turn, and
            // with no match the mark is hidden.
            if (BookMarkUtils.isSpecialMark(rewardAuthor.getBookMark()) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if (BookMarkUtils.isPrimaryMark(rewardAuthor.getBookMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(1);
            } else if (BookMarkUtils.isSecondaryMark(rewardAuthor.getBookMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(3);
            } else if (BookMarkUtils.isTertiaryMark(rewardAuthor.getBookMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(6);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }

        refreshBalance();
        if (autoOpenRewardRank) {
            autoOpenRewardRank = false;
            // Posting defers the open until the current view setup has run.
            giveCountView.post(new Runnable() {
                @Override
                public void run() {
                    openRankActivity(rewardAuthor.getBookId(), 0);
                }
            });
        }

        // Reports a show for the same three item codes that onClick reports as clicks: the gift
        // tab, the package tab and the charge button.
        StatReporter.getInstance().reportShow(getStatPageId(), getStatModuleCode(), "wkr9904", "wkr990401", getBookId(), null,
                System.currentTimeMillis(), -1, null);
        StatReporter.getInstance().reportShow(getStatPageId(), getStatModuleCode(), "wkr9904", "wkr990402", getBookId(), null,
                System.currentTimeMillis(), -1, null);
        StatReporter.getInstance().reportShow(getStatPageId(), getStatModuleCode(), "wkr9904", "wkr990403", getBookId(), null,
                System.currentTimeMillis(), -1, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the spinner from outliving the fragment; stopping and releasing
        // the danmaku frees its resources.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (danmakuView != null) {
            danmakuView.stopDanmakus();
            danmakuView.releaseDanmakus();
        }
    }

    @Override
    public int getBookId() {
        return rewardAuthor == null ? 0 : rewardAuthor.getBookId();
    }

    @Override
    public void loadMoreDanmaku() {
        // Skips the call while a page request is in flight, so a scroll that ends repeatedly does
        // not stack requests.
        if (!loadingDanmaku.get()) {
            loadingDanmaku.set(true);
            BookRepository.getInstance().fetchRewardDanmakus(getBookId(), pageOffset, 100, false,
                    requestTag, 1);
        }
    }

    @Override
    public void onRetryRequested() {
        // A retry restarts from the first page and clears any paging progress, whether or not a
        // load is pending.
        pageOffset = 0;
        BookRepository.getInstance().fetchRewardDanmakus(getBookId(), pageOffset, 100, true,
                requestTag, 1);
    }

    public void showLoadingDialog(String message) {
        showLoading(message, false);
    }

    public void showLoading(String text, boolean cancelable) {
        // When the fragment is not added, visible and resumed, nothing is shown, and loadingDialog
        // keeps whatever it held.
        if (!isUiReady()) return;
        loadingDialog = new LoadingDialog(getActivity(), cancelable);
        // An empty or null message shows a bare spinner.
        if (TextUtils.isEmpty(text)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(text);
        }
    }

    public void hideLoading() {
        // Without an activity the method returns at once, leaving loadingDialog untouched.
        if (getActivity() == null) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause caused by opening the rank or charge screen is skipped once, and the flag is
        // consumed here.
        if (waitingForResult) {
            waitingForResult = false;
            return;
        }
        // Otherwise the danmaku is paused and hidden only when ClickUtils reports this page's
        // activity as current.
        if (ClickUtils.isCurrentActivity(RewardAuthorActivity.class.getSimpleName(), getActivity())) {
            danmakuView.onPause();
            danmakuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume always starts the danmaku; later resumes do so only when this page's
        // activity is current.
        if (firstResume || ClickUtils.isCurrentActivity(RewardAuthorActivity.class.getSimpleName(), getActivity())) {
            firstResume = false;
            danmakuView.onResume();
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the danmaku, closes any batch popup and sends accumulated taps, so a back press does
     * not lose them. It always returns false.
     */
    public boolean handleBackPress() {
        if (danmakuView != null) {
            danmakuView.stopDanmakus();
            danmakuView.releaseDanmakus();
        }
        if (currentFragment != null) {
            currentFragment.dismissBatchPopup();
        }
        flushPendingGifts();
        return false;
    }

    @Override
    public void onGiftChosen(int tabIndex, int position, GiftV2Bean giftV2Bean) {
        // Picking a different gift ends the running sequence first, so collected taps go out under
        // the gift they belong to.
        if (giftV2Bean != currentGift) {
            flushPendingGifts();
        }
        clickedGift = giftV2Bean;
        // Passing 0 leaves send_type out of the stat payload.
        StatReporter.getInstance().reportShow(getStatPageId(), getStatModuleCode(), "wkr9903", "wkr990302", getBookId(), null, System.currentTimeMillis(), -1, buildGiftSendJson(0));
    }

    @Override
    public void onBatchNumChanged() {
        flushPendingGifts();
    }

    /**
     * Handles subscribe-charge options, which are requested when startCharge finds none cached.
     * The needed points are price × batch − balance; for example, price 30, batch 10 and balance
     * 120 give 300 − 120 = 180.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSubscribeChargeOptionRespBean(SubscribeChargeRespBean respBean) {
        if (!requestTag.equals(respBean.getTag())) return;
        hideLoading();
        if (!isUiReady()) return;
        if (respBean.getCode() == 0) {
            int balance = User.getInstance().getBalance();
            int batchNum = currentFragment == null ? 1 : currentFragment.getBatchNum();
            int requirePoint = currentGift.price * batchNum;
            // If the balance now covers the send, nothing is opened.
            if (requirePoint <= balance) {
                return;
            }
            int needPoint = requirePoint - balance;
            jumpToSubscribeCharge(fromItemCode, respBean.getData(), needPoint);
        } else {
            String errorMsg = respBean.getMessage();
            ToastUtil.show(TextUtils.isEmpty(errorMsg)
                    ? getString(R.string.load_failed_retry) : errorMsg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardDanmakusRespBean(RewardDanmakusRespBean respBean) {
        if (!requestTag.equals(respBean.getTag())) {
            return;
        }
        // Cleared before the code check, so a failed page does not block later paging.
        loadingDanmaku.set(false);
        if (respBean.getCode() != 0) {
            // Code 1 empties the wall; any other non-zero code leaves it as it is.
            if (respBean.getCode() == 1) {
                danmakuView.clearDanmakus();
            }
            return;
        }
        RewardDanmakusRespBean.DataBean data = respBean.getData();
        if (data == null) return;
        // The header and rank strip update from every successful page, before the danmaku list is
        // applied.
        showRewardRank(data.getRank_users(),
                data.getReward_numbers(), data.getLike_count(), data.getGift_count(),
                data.getBook_rank_open(),
                data.getReward_num_v2(),
                data.getReward_num_tip_v2(),
                data.getReward_rank_v2(),
                data.getReward_rank_tip_v2(),
                data.getReward_slogan_v2());

        List<DanmakuBean> danmakuList = data.getReward_danmakus();
        if (danmakuList == null || danmakuList.isEmpty()) {
            noDanmakuView.setVisibility(View.VISIBLE);
        } else {
            noDanmakuView.setVisibility(View.GONE);
        }

        // An empty page clears the wall and restarts paging. With 37 items the offset goes back to
        // 0; with exactly 100 it moves up by 100, so the next loadMoreDanmaku asks for the
        // following page.
        if (danmakuList == null || danmakuList.isEmpty()) {
            pageOffset = 0;
            danmakuView.clearDanmakus();
            return;
        } else if (danmakuList.size() < 100) {
            pageOffset = 0;
        } else {
            pageOffset += 100;
        }
        danmakuView.setDanmakuBeans(danmakuList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGiftRewardResp(GiftRewardRespBean respBean) {
        // Responses tagged for other screens still refresh the balance, since any reward changes
        // the shared account totals.
        if (!requestTag.equals(respBean.getTag())) {
            refreshBalance();
            return;
        }
        hideLoading();
        if (respBean.getCode() == 0) {
            noDanmakuView.setVisibility(View.GONE);
            refreshBalance();
            // Posts so other listeners refresh; this fragment also receives it in
            // handleBalanceChanged.
            EventBus.getDefault().post(new BalanceChangedEvent());
            GiftRewardRespBean.DataBean data = respBean.getData();
            // The gift response does not change the rank-open setting, so the stored bookRankOpen
            // is passed back.
            showRewardRank(data.getRank_users(),
                    data.getReward_numbers(), data.getLike_count(), data.getGift_count(),
                    bookRankOpen,
                    data.getReward_num_v2(),
                    data.getReward_num_tip_v2(),
                    data.getReward_rank_v2(),
                    data.getReward_rank_tip_v2(),
                    data.getReward_slogan_v2());

            // A value of 1 asks for a fresh gift list.
            if (data.getRefresh_gift_list() == 1) {
                BookRepository.getInstance().fetchRewardGiftListV2();
            }

            User.UserAccount account = UserManager.getUserAccount();
            if (account != null) {
                // The self danmaku needs currentGift and giftNumber to still hold the values used
                // when the request was sent.
                if (currentGift != null) {
                    DanmakuBean danmakuBean = new DanmakuBean();

                    String nick = account.nickname;
                    try {
                        // A nickname made of the fixed two-character prefix plus exactly 17 digits
                        // (19 characters) is masked to the prefix, "**" and its last four digits.
                        // The try block guards the substring calls.
                        if (!TextUtils.isEmpty(nick) && Pattern.matches("^书友[0-9]{17}$", nick)) {
                            nick = nick.substring(0, 2) + "**" + nick.substring(nick.length() - 4);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    danmakuBean.setNick_name(nick);
                    danmakuBean.setSelf(true);
                    danmakuBean.setAvatar(account.avatar);
                    danmakuBean.setProp_icon(currentGift.icon);
                    danmakuBean.setText(currentGift.text);
                    danmakuBean.setIs_vip(UserManager.getUserAccount().getIsVip());
                    // The danmaku is marked as a batch only when the count is above 1 and is one
                    // of the tab's batch options. For example, 7 taps that are not a listed option
                    // show as a single gift with num 7.
                    boolean isBatch = (giftNumber > 1 && currentFragment != null && currentFragment.containsBatchNum(giftNumber));
                    danmakuBean.setIs_batch(isBatch ? 1 : 0);
                    danmakuBean.setNum(giftNumber);
                    danmakuView.addDanmaku(danmakuBean);
                    RewardSuccessDialog.showRewardDialog(getContext(), currentGift.large_icon);
                }
            }
        } else if (-3 == respBean.getCode()) {
            ToastUtil.show(R.string.network_exception_tips);
        } else {
            String errorMsg = respBean.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                ToastUtil.show(R.string.network_exception_tips);
            } else {
                ToastUtil.show(errorMsg);
            }
        }
        // Reported for every tagged response, success or failure, with the error code that
        // ErrorCodeUtil derives from the response.
        StatReporter.getInstance().reportCustomEvent(getStatPageId(), getStatModuleCode(), "wkr9903", "wkr2701059", getBookId(), null,
                System.currentTimeMillis(), buildGiftStatusJson(ErrorCodeUtil.getErrorCode(respBean)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBalanceChanged(BalanceChangedEvent event) {
        refreshBalance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePauseOrResumeEvent(PauseOrResumeEvent event) {
        // Only events carrying this fragment's tag apply. Type 0 resumes and shows the danmaku;
        // any other type pauses and hides it.
        if (!requestTag.equals(event.tag)) {
            return;
        }
        if (event.type == 0) {
            danmakuView.onResume();
            danmakuView.setVisibility(View.VISIBLE);
        } else {
            danmakuView.onPause();
            danmakuView.setVisibility(View.GONE);
        }
    }

    private void refreshBalance() {
        // Formats both the coin and the point balance from User. It writes to balanceView, so it
        // needs the view to exist.
        String balanceText = getString(R.string.reward_balance_text,
                User.getInstance().getCoinBalance(), User.getInstance().getBalance());
        balanceView.setText(balanceText);
    }

    private void showRewardRank(List<RewardUserInfo> users,
                                int rewardNumbers,
                                int likeCount,
                                int giftCount,
                                int rank_open,
                                String rewardNumV2,
                                String rewardNumTipV2,
                                String rewardRankV2,
                                String rewardRankTipV2,
                                String rewardSloganV2) {
        // Stores rank_open for later clicks and gift responses, and broadcasts the counts so other
        // listeners can update.
        bookRankOpen = rank_open;
        EventBus.getDefault().post(new RewardPeopleNumbersEvent(getBookId(), rewardNumbers, likeCount, giftCount));

        // All three avatars are hidden first, then one is shown per available user, up to three. A
        // list of two leaves the third hidden.
        rank1Avatar.setVisibility(View.GONE);
        rank2Avatar.setVisibility(View.GONE);
        rank3Avatar.setVisibility(View.GONE);
        if (users != null && users.size() > 0) {
            rank1Avatar.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(users.get(0).getAvatar())
                    .override(DensityUtil.dp2px(24), DensityUtil.dp2px(24))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .centerCrop()
                    .transform(new AvatarCircleTransform(getContext()))
                    .into(rank1Avatar);
            if (users.size() > 1) {
                rank2Avatar.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(users.get(1).getAvatar())
                        .override(DensityUtil.dp2px(24), DensityUtil.dp2px(24))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(new AvatarCircleTransform(getContext()))
                        .into(rank2Avatar);
            }
            if (users.size() > 2) {
                rank3Avatar.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(users.get(2).getAvatar())
                        .override(DensityUtil.dp2px(24), DensityUtil.dp2px(24))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(new AvatarCircleTransform(getContext()))
                        .into(rank3Avatar);
            }

            // The give-count line appears only when at least one ranked user exists.
            String format = getString(R.string.reward_numbers_format, rewardNumbers);
            giveCountView.setText(format);
            giveCountView.setVisibility(View.VISIBLE);
        } else {
            giveCountView.setVisibility(View.GONE);
        }
        rewardCountView.setText(rewardNumV2);
        rewardCountTipView.setText(rewardNumTipV2);
        rewardRankView.setText(rewardRankV2);
        rewardRankTipView.setText(rewardRankTipV2);

        // The start index is taken before "<red>" is removed, and the end index after, so both
        // point into the final text. For example, "ab<red>cd</red>e" gives start 2; removing
        // "<red>" leaves "abcd</red>e", so end is 4, and "cd" in "abcde" turns red. An empty
        // slogan leaves the previous text in place.
        if (!TextUtils.isEmpty(rewardSloganV2)) {
            int startIndex = rewardSloganV2.indexOf("<red>");
            rewardSloganV2 = rewardSloganV2.replace("<red>", "");
            int endIndex = rewardSloganV2.indexOf("</red>");
            rewardSloganV2 = rewardSloganV2.replace("</red>", "");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(rewardSloganV2);
            if (startIndex >= 0 && startIndex < endIndex) {
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(getContext(), R.color.red_main)),
                        startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            rewardSloganView.setText(stringBuilder);
        }
    }

    private void startCharge(int needPoint) {
        // When this config check passes, the charge screen opens directly with the missing points;
        // otherwise cached subscribe-charge options are used.
        boolean shouldShowRemCharge = ReaderConfigUtil.shouldShowRemAdButton();
        if (shouldShowRemCharge) {
            IntentUtil.startCharge(getActivity(), true, needPoint,
                    fromItemCode, requestTag, 15, null);
        } else {
            if (rewardAuthor == null) {
                return;
            }
            SubscribeChargeRespBean.DataBean dataBean = BookRepository.getInstance()
                    .getCachedSubscribeCharge(requestTag, needPoint, false);
            if (dataBean != null) {
                jumpToSubscribeCharge(fromItemCode, dataBean, needPoint);
            } else {
                showLoadingDialog(null);
            }
        }
    }

    /**
     * Each tab fragment is created lazily and then kept. An index other than 0 or 1 leaves
     * currentFragment unchanged.
     */
    private void switchTab(int index) {
        BatchRewardGiftFragment oldFragment = currentFragment;
        if (index == 0) {
            if (giftFragment == null) {
                giftFragment = BatchRewardGiftFragment.newInstance(fromItemCode, index);
                giftFragment.setRewardCallback(this);
            }
            currentFragment = giftFragment;
            giftTabView.setSelected(true);
            packageTabView.setSelected(false);
        } else if (index == 1) {
            if (packageFragment == null) {
                packageFragment = BatchRewardGiftFragment.newInstance(fromItemCode, index);
                packageFragment.setRewardCallback(this);
            }
            currentFragment = packageFragment;
            giftTabView.setSelected(false);
            packageTabView.setSelected(true);
        }
        // Changing tabs ends the running sequence, so taps are not carried over to the other tab's
        // gift.
        if (oldFragment != currentFragment) {
            flushPendingGifts();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old tab is hidden rather than removed, so its state survives. The new one is added
        // only on first use.
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.fl_fragment_container, currentFragment);
        }
        transaction.show(currentFragment).commit();
        // Visibility callbacks run right after commit, which the fragment manager applies later.
        if (oldFragment != null) {
            oldFragment.onVisibilityChanged(false);
        }
        currentFragment.onVisibilityChanged(true);
    }

    private void openRankActivity(int bookId, int tab) {
        // The flag keeps the onPause caused by leaving this screen from stopping the danmaku.
        // requestTag is passed along with the book id and tab.
        waitingForResult = true;
        IntentUtil.openRewardRank(getActivity(), bookId, tab, requestTag);
    }

    private void jumpToSubscribeCharge(String fromItemCode,
                                       SubscribeChargeRespBean.DataBean
                                               subscribeChargeData, int needPoint) {
        // Same flag as for the rank screen. propId is 0 when no gift is selected.
        waitingForResult = true;
        NewChapterSubscribeJumpBean chapterSubscribeJumpBean = new NewChapterSubscribeJumpBean();
        chapterSubscribeJumpBean.bookId = getBookId();
        chapterSubscribeJumpBean.fromItemCode = fromItemCode;
        chapterSubscribeJumpBean.propId = currentGift == null ? 0 : currentGift.id;
        chapterSubscribeJumpBean.needPoint = needPoint;
        chapterSubscribeJumpBean.subscribeChargeData = subscribeChargeData;
        chapterSubscribeJumpBean.tag = requestTag;
        IntentUtil.openSubscribeCharge(getActivity(), this, chapterSubscribeJumpBean);
    }

    @Override
    public void onRewardPrepared() {
        flushPendingGifts();
    }

    @Override
    public void onGiftRewarded(int sendType, GiftV2Bean giftV2Bean) {
        // Stored before either path runs, because trySendGiftWithBalance, sendSelectedGift and the
        // response handlers all read them.
        currentGift = giftV2Bean;
        this.sendType = sendType;
        if (!trySendGiftWithBalance(giftV2Bean)) {
            sendSelectedGift();
            int batchNum = currentFragment == null ? 1 : currentFragment.getBatchNum();
            // Stat send_type is 2 when the batch is above 1 and 1 for a single send. Taps absorbed
            // into a sequence report 3.
            StatReporter.getInstance().reportNativeClick(getStatPageId(), getStatModuleCode(), "wkr9903", "wkr990302", getBookId(), null, System.currentTimeMillis(), -1, buildGiftSendJson(batchNum > 1 ? 2 : 1));
        } else {
            StatReporter.getInstance().reportNativeClick(getStatPageId(), getStatModuleCode(), "wkr9903", "wkr990302", getBookId(), null, System.currentTimeMillis(), -1, buildGiftSendJson(3));
        }
    }

    /**
     * Returns true when the tap was absorbed into a double-hit sequence or ended it, and false
     * when the caller should send normally. It does nothing when the current tab has no double hit
     * active.
     */
    private boolean trySendGiftWithBalance(GiftV2Bean giftV2Bean) {
        if (giftV2Bean == null || currentFragment == null || !currentFragment.isDoubleHitActive()) {
            return false;
        }
        if (lastSentGift == null || lastSentGift.id != giftV2Bean.id || giftCount == 0) {
            // 如果礼物和之前不同/第一次赠送礼物，那么需要重置礼物数量和balance
            giftCount = 0;
            balance = User.getInstance().getBalance();
        }

        // Points mode. With price 20 and a 50-point snapshot, tap 1 counts (20 ≤ 50) and tap 2
        // counts (40 ≤ 50). Tap 3 needs 60 > 50, so the two collected taps are sent and a
        // low-balance toast shows.
        if (sendType == 0) {
            if (giftCount == 0) {
                // A first tap the balance cannot cover returns false, so sendSelectedGift takes
                // the charge path.
                if (giftV2Bean.price > balance) {
                    balance = 0;
                    return false;
                }
            } else {
                if ((giftCount + 1) * giftV2Bean.price > balance) {
                    flushPendingGifts();
                    ToastUtil.show(R.string.balance_not_enough);
                    return true;
                }
            }
            giftCount += 1;
        } else {
            // Package mode. With no items left it falls back to the normal path; a first tap with
            // only one item is also sent normally, as a single send.
            if (giftV2Bean.count <= 0) {
                return false;
            }
            if (giftCount == 0 && giftV2Bean.count == 1) {
                return false;
            }
            giftCount += 1;
            // One item is taken off the local count per tap. When the last one is used, the
            // sequence is sent at once.
            if (packageFragment != null) {
                packageFragment.consumeGiftCount(giftV2Bean, 1);
            }
            if (giftV2Bean.count == 0) {
                flushPendingGifts();
                return true;
            }
        }
        // Advances the tab's double-hit animation and records the gift so the next tap continues
        // this sequence.
        currentFragment.tryDoubleHit();
        lastSentGift = giftV2Bean;
        return true;
    }

    private void sendSelectedGift() {
        if (currentGift == null || rewardAuthor == null) {
            return;
        }
        int pointBalance = User.getInstance().getBalance();
        int batchNum = currentFragment == null ? 1 : currentFragment.getBatchNum();
        // Points needed are price × batch. For example, price 10, batch 66 and a 500-point balance
        // give 660 − 500 = 160, so the charge starts with 160.
        int requirePoint = currentGift.price * batchNum;
        if (pointBalance < requirePoint && sendType != 1) {
            int needPoint = requirePoint - pointBalance;
            startCharge(needPoint);
        } else {
            // Package sends skip the balance check and reduce the local count by the whole batch
            // before the request.
            if (packageFragment != null && sendType == 1) {
                packageFragment.consumeGiftCount(currentGift, batchNum);
            }
            // Recorded before the request so the response handler knows the quantity sent.
            giftNumber = batchNum;
            showLoadingDialog(null);
            AccountManager.getInstance().giftReward(rewardAuthor.getBookId(),
                    currentGift.id, currentGift.pkg_id, sendType, batchNum, requestTag);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the last one are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_charge:
                IntentUtil.openCharge(getContext(), "wkr990403", 39);
                StatReporter.getInstance().reportNativeClick(getStatPageId(), getStatModuleCode(), "wkr9904", "wkr990403", getBookId(), null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.tv_gift:
                switchTab(0);
                StatReporter.getInstance().reportNativeClick(getStatPageId(), getStatModuleCode(), "wkr9904", "wkr990401", getBookId(), null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.tv_package:
                switchTab(1);
                StatReporter.getInstance().reportNativeClick(getStatPageId(), getStatModuleCode(), "wkr9904", "wkr990402", getBookId(), null, System.currentTimeMillis(), -1, null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful charge posts ChangeChoosePayEvent. Another accepted result updates
        // fromItemCode and re-reports the gift show.
        if (requestCode == IntentUtil.REQUEST_CHARGE && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new ChangeChoosePayEvent());
        } else if (requestCode == 209 && resultCode == Activity.RESULT_OK) {
            fromItemCode = data.getStringExtra("wkwfreader.intent.extra.FROM_ITEM_CODE");
            StatReporter.getInstance().reportShow(getStatPageId(), getStatModuleCode(), "wkr9903", "wkr990302", getBookId(), null, System.currentTimeMillis(), -1, buildGiftSendJson(0));
        } else if (requestCode == 211 && resultCode == Activity.RESULT_OK) {
            refreshBalance();
            EventBus.getDefault().post(new BalanceChangedEvent());
            if (!trySendGiftWithBalance(currentGift)) {
                sendSelectedGift();
            }
        }
    }

    private boolean isUiReady() {
        // All four must hold; a paused or hidden fragment shows no spinner.
        return isAdded() && isVisible() && isResumed() && getActivity() != null;
    }

    /**
     * Builds the stat payload for gift shows and clicks. source is 2 while the gift tab is current
     * and 1 otherwise; send_type is included only when positive.
     */
    private JSONObject buildGiftSendJson(int sendType) {
        JSONObject data = new JSONObject();
        try {
            // chapterid is added only alongside a chosen gift.
            if (clickedGift != null) {
                data.put("prop_id", clickedGift.id);
                data.put("chapterid", rewardAuthor.getChapterId());
            }
            if (!TextUtils.isEmpty(fromItemCode)) {
                data.put("fromitemcode", fromItemCode);
            }
            if (currentFragment != null) {
                data.put("gift_number", currentFragment.getBatchNum());
            }
            if (currentFragment == giftFragment) {
                data.put("source", 2);
            } else {
                data.put("source", 1);
            }
            if (sendType > 0) {
                data.put("send_type", sendType);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds the result stat payload. amount is price × giftNumber (20 × 3 = 60) and is read when
     * the response arrives. The source ids are fixed values.
     */
    private JSONObject buildGiftStatusJson(int status) {
        JSONObject data = new JSONObject();
        try {
            if (currentGift != null) {
                data.put("gift_id", currentGift.id);
                data.put("amount", currentGift.price * giftNumber);
            }
            data.put("status", status);
            if (!TextUtils.isEmpty(fromItemCode)) {
                data.put("source", fromItemCode);
            }
            data.put("sourceid", 15);
            data.put("charge_source_id", 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Does nothing when no taps are collected. Otherwise it sends the whole count as one request,
     * so five taps become one request for 5.
     */
    private void flushPendingGifts() {
        if (giftCount <= 0 || currentGift == null || rewardAuthor == null) {
            return;
        }
        giftNumber = giftCount;
        showLoadingDialog(null);
        AccountManager.getInstance().giftReward(rewardAuthor.getBookId(),
                currentGift.id, currentGift.pkg_id, sendType, giftNumber, requestTag);
        // The sequence state is reset so the next tap starts a new count with a fresh balance
        // snapshot.
        giftCount = 0;
        lastSentGift = null;
        balance = 0;
        if (currentFragment != null) {
            currentFragment.resetGiftAnimation();
        }
    }

    /**
     * Closes any open batch popup on the visible tab.
     */
    public void resetGiftPanel() {
        if (currentFragment != null) {
            currentFragment.hideBatchPopup();
        }
    }

    /**
     * Tab fragments capture this value when they are first built, so a later call reaches the
     * stats and charge screens but not tabs that already exist.
     */
    public void setFromItemCode(String fromItemCode) {
        this.fromItemCode = fromItemCode;
    }
}
