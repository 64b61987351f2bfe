/*
 * Shows a paged grid of reward gifts and lets the user pick one gift and a batch quantity. A
 * `packageMode` argument chooses the mode: 0 loads the gift list, and any other value loads the
 * package list, whose items carry counts and expiry times. `onCreateView` inflates the layout and
 * starts a tagged repository request; the EventBus handlers accept only responses with this
 * fragment's tag, then `bindRewardData` builds the pager adapter over `giftList`. In package mode
 * a one-second main-handler loop counts expiry down, and both the countdown and `consumeGiftCount`
 * remove items from that same list. The chosen quantity lives only as the text of `batchNumText`,
 * and the host hears about events through `RewardGiftCallback`.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.adapter.GiftAdapterEvents;
import com.zennora.reader.adapter.GiftPagerAdapter2;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.popup.BatchNumItem;
import com.zennora.reader.dialog.popup.BatchNumPopup;
import com.zennora.reader.mvp.model.GiftV2Bean;
import com.zennora.reader.mvp.model.RespBean.RewardGiftListV2RespBean;
import com.zennora.reader.mvp.model.RespBean.RewardPackageListRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.view.LinePageIndicator;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatchRewardGiftFragment extends BaseFragment implements View.OnClickListener, StateView.StateListener, GiftAdapterEvents.GiftAdapterListener {

    /**
     * Unique per instance via the creation time; `onCreate` appends "_" plus the mode. The
     * response handlers compare against it, so another fragment's request never fills this one.
     */
    public String requestTag = BatchRewardGiftFragment.class.getSimpleName() + System.currentTimeMillis();

    private View contentView;
    private StateView stateView;//状态view
    private TextView batchTipText;
    private ViewPager viewPager;//展示礼物的viewpager
    private LinePageIndicator pageIndicator;//viewPager小圆点indicator
    private LinearLayout batchRewardButton;
    private TextView batchNumText;
    private ImageView batchArrowIcon;
    private BatchNumPopup batchNumPopup;
    private GiftV2Bean selectedGift;

    private boolean batchPopupJustDismissed;
    private GiftPagerAdapter2 giftPagerAdapter;

    /**
     * 0 means gift list with unlimited quantities; 1 means package list, which has its own empty
     * message. Other non-zero values are treated like package mode when requesting.
     */
    private int packageMode;//打赏类型

    //批量打赏选项
    private List<Integer> batchNumList;//批量打赏数组
    private List<GiftV2Bean> giftList;
    /**
     * Reschedules itself every 1000 ms on the shared main handler until `removeCallbacks` in
     * `startCountDown` or `onDestroy` stops it.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            tickCountDown();
            WKRApplication.getInstance().getMainHandler().postDelayed(countDownRunnable, 1000);
        }
    };

    /**
     * Filters the batch options down to quantities the selected gift can cover. In gift mode the
     * cap is lifted to `Integer.MAX_VALUE`, so every option appears. Example in package mode:
     * options [1, 10, 66] with a count of 12 yield items "1" and "10".
     */
    private List<BatchNumItem> buildBatchNumItems(List<Integer> batchNums, int giftCount) {
        List<BatchNumItem> batchNumItemList = new ArrayList<>();
        for (int i = 0; i < batchNums.size(); i++) {
            if (packageMode == 0) {
                giftCount = Integer.MAX_VALUE;
            }

            if (batchNums.get(i) <= giftCount) {
                BatchNumItem batchNumItem = new BatchNumItem();
                batchNumItem.setValue(String.valueOf(batchNums.get(i)));
                batchNumItemList.add(batchNumItem);
            }
        }
        return batchNumItemList;
    }

    /**
     * Resets the quantity to 1 whenever batch options exist, and hides the batch button when there
     * are none. A pager is only built for a non-empty list. The dot indicator is hidden when the
     * adapter reports one page or fewer.
     */
    private void bindRewardData(List<Integer> batch_num_list, String batch_tip, List<GiftV2Bean> gift_list) {
        batchTipText.setText(batch_tip);
        this.giftList = gift_list;
        this.batchNumList = batch_num_list;
        boolean hasBatchNum = false;
        if (batch_num_list != null && batch_num_list.size() != 0) {
            batchRewardButton.setVisibility(View.VISIBLE);
            batchNumText.setText(String.valueOf(1));
            hasBatchNum = true;
        } else {
            batchRewardButton.setVisibility(View.GONE);
        }
        if (gift_list == null || gift_list.isEmpty()) {
            //数据为空
            if (packageMode == 1) {
                stateView.showNoData(getString(R.string.package_empty));
            } else {
                stateView.showNoData();
            }
        } else {
            giftPagerAdapter = new GiftPagerAdapter2(getActivity(), gift_list, packageMode, this);
            viewPager.setAdapter(giftPagerAdapter);
            pageIndicator.setViewPager(viewPager);
            if (giftPagerAdapter.getCount() <= 1) {
                pageIndicator.setVisibility(View.INVISIBLE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            viewPager.setCurrentItem(giftPagerAdapter.getInitialPage());
            stateView.hide();
            // The batch-button exposure is reported only when both gifts and batch options are
            // present.
            if (hasBatchNum) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getStatCode(),
                        "wkr9903", "wkr990301", getBookId(), null, System.currentTimeMillis(), -1, null);
            }
        }
    }

    /**
     * Requires `initViews` first, because `stateView` must already be bound.
     */
    private void loadData() {
        stateView.showLoading();
        requestRewardData();
    }

    private void initViews() {
        viewPager = contentView.findViewById(R.id.vp_gift);
        stateView = contentView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
        batchTipText = contentView.findViewById(R.id.tv_batch_reward_tip);
        batchRewardButton = contentView.findViewById(R.id.ll_batch_reward_btn);
        batchNumText = contentView.findViewById(R.id.tv_batch_num);
        batchArrowIcon = contentView.findViewById(R.id.iv_batch_arrow);
        pageIndicator = contentView.findViewById(R.id.lpi_gift);
        batchRewardButton.setOnClickListener(this);
    }

    /**
     * True when the fragment is hidden or its activity is gone or finishing; responses are then
     * dropped without touching any view.
     */
    private boolean isUnavailable() {
        return isHidden() || null == getActivity() || getActivity().isFinishing();
    }

    public static BatchRewardGiftFragment newInstance(String from, int packageMode) {
        BatchRewardGiftFragment fragment = new BatchRewardGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putString("wkwfreader.intent.extra.FROM_ITEM_CODE", from);
        bundle.putInt("wkwfreader.intent.extra.data", packageMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Seeds each unexpired item's `count_down` in whole seconds from server time. Example:
     * `end_time` 1000 with a server time of 940000 ms gives 60 ticks. The loop only starts when at
     * least one item is still unexpired, and any older schedule is removed first so ticks never
     * double up.
     */
    private void startCountDown(List<GiftV2Bean> gift_list) {
        if (gift_list == null) {
            return;
        }
        long currentTime = ServerTimeManager.getInstance().getServerTime() / 1000;
        boolean hasGiftPackage = false;
        for (GiftV2Bean GiftV2Bean : gift_list) {
            if (GiftV2Bean.end_time > currentTime) {
                hasGiftPackage = true;
                GiftV2Bean.count_down = GiftV2Bean.end_time - currentTime;
            }
        }
        if (hasGiftPackage) {
            WKRApplication.getInstance().getMainHandler().removeCallbacks(countDownRunnable);
            WKRApplication.getInstance().getMainHandler().postDelayed(countDownRunnable, 1000);
        }
    }

    /**
     * The result arrives later as an EventBus event carrying `requestTag`, not as a return value.
     */
    private void requestRewardData() {
        if (packageMode == 0) {
            BookRepository.getInstance().fetchRewardGiftListV2Async(requestTag);
        } else {
            BookRepository.getInstance().fetchRewardPackageList(requestTag);
        }
    }

    /**
     * Lowers the shown quantity only when it now exceeds the remaining count. It picks the last
     * option before the first one larger than the count, so it relies on the options being in
     * ascending order. Example: options [1, 10, 66], shown 66, count 20 gives 10; if even the
     * first option is too large, it falls back to 1.
     */
    private void updateBatchNum(int giftCount) {
        if (batchNumList == null || batchNumList.size() == 0) {
            return;
        }
        if (getBatchNum() <= giftCount) {
            return;
        }
        int newBatchNum = 1;
        for (int i = 0; i < batchNumList.size(); i++) {
            if (batchNumList.get(i) > giftCount) {
                break;
            }
            newBatchNum = batchNumList.get(i);
        }
        batchNumText.setText(String.valueOf(newBatchNum));
    }

    /**
     * Only gifts with `is_batch` of 1 or more get the popup. The popup is created once and reused;
     * its dismiss listener turns the arrow back. The items are rebuilt on each show, because the
     * selected gift and its count may have changed.
     */
    private void showBatchPopup() {
        if (batchNumList == null || batchNumList.size() == 0 || selectedGift == null || selectedGift.is_batch < 1) {
            return;
        }
        if (batchNumPopup == null) {
            batchNumPopup = new BatchNumPopup(getActivity());
            batchNumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    batchArrowIcon.setRotation(0f);
                }
            });
        }
        List<BatchNumItem> itemList = buildBatchNumItems(batchNumList, selectedGift.count);
        batchNumPopup.setItems(itemList);
        batchNumPopup.setOnBatchNumSelectListener(new BatchNumPopup.OnBatchNumSelectListener() {
            @Override
            public void onBatchNumSelected(int index, BatchNumItem bean) {
                // The host is notified only for a non-empty value that differs from the current
                // one; the text is set either way.
                if (!TextUtils.isEmpty(bean.getValue()) && !bean.getValue().equals(batchNumText.getText().toString())) {
                    if (rewardCallback != null) {
                        rewardCallback.onBatchNumChanged();
                    }
                }
                batchNumText.setText(bean.getValue());
            }
        });
        batchNumPopup.show(batchRewardButton);
        // The arrow stays rotated while the popup is open and returns to 0 in the dismiss
        // listener.
        batchArrowIcon.setRotation(-90f);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatCode(),
                "wkr9903", "wkr990301", getBookId(), null, System.currentTimeMillis(), -1, null);
    }

    /**
     * Events forwarded to the host: reward taps with the current mode, retry requests, quantity
     * changes, gift selection with its page and slot, and the adapter's refresh signal.
     */
    public static interface RewardGiftCallback {
        void onGiftRewarded(int packageMode, GiftV2Bean gift);

        void onRetryRequested();

        void onBatchNumChanged();

        void onGiftChosen(int viewpagerPosition, int pos, GiftV2Bean bean);

        void onRewardPrepared();
    }

    private RewardGiftCallback rewardCallback;

    /**
     * Double-hit applies only to a selected gift flagged `is_double_hit == 1` while the quantity
     * is exactly 1.
     */
    public boolean isDoubleHitActive() {
        return giftPagerAdapter != null
                && selectedGift != null
                && selectedGift.is_double_hit == 1
                && getBatchNum() == 1;
    }

    /**
     * Runs once per second and decrements each item with a positive `count_down`. The list index
     * maps to an adapter page and slot at 8 per page, so index 9 is page 1, slot 1. An item that
     * reaches zero is removed from the list and the adapter.
     */
    public void tickCountDown() {
        if (giftList == null) {
            return;
        }
        Iterator<GiftV2Bean> iterator = giftList.iterator();
        int idx = 0;
        while (idx < giftList.size()) {
            GiftV2Bean bean = iterator.next();
            if (bean.count_down > 0L) {
                bean.count_down -= 1L;
                // 8 gifts per page
                int pageIndex = idx / 8;
                int slotIndex = idx % 8;
                if (bean.count_down > 0) {
                    giftPagerAdapter.refreshCountDownItem(pageIndex, slotIndex, false);
                } else {
                    boolean pageRemoved = giftPagerAdapter.refreshCountDownItem(pageIndex, slotIndex, true);
                    iterator.remove();
                    // After the removal, later items shift down one place, so stepping `idx` back
                    // keeps it aligned with both the iterator and the adapter's page and slot
                    // positions.
                    idx--;
                    giftPagerAdapter.notifyDataSetChanged();
                    // Only when the adapter reports that the removal emptied a page are the pages
                    // rebuilt, on top of the data refresh.
                    if (pageRemoved) {
                        giftPagerAdapter.resetPages();
                    }
                }
            }
            idx++;
        }
        if (giftPagerAdapter.getCount() <= 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        // Once every item has expired, the empty state replaces the grid.
        if (giftList.isEmpty()) {
            stateView.showNoData();
        }
    }

    /**
     * Records whether this call actually closed an open popup, so that `onClick` can ignore the
     * button tap that follows.
     */
    public void hideBatchPopup() {
        if (batchNumPopup != null && batchNumPopup.isShowing()) {
            batchNumPopup.dismiss();
            batchPopupJustDismissed = true;
        } else {
            batchPopupJustDismissed = false;
        }
    }

    /**
     * Matches the target by reference, not by id, then subtracts the rewarded amount. Example:
     * count 5 minus 3 leaves 2, and with options [1, 10] a shown 10 is clamped to 1. At zero or
     * below, the item is removed just as an expired one is.
     */
    public void consumeGiftCount(GiftV2Bean targetGift, int giftCount) {
        if (targetGift == null || giftList == null) {
            return;
        }
        Iterator<GiftV2Bean> iterator = giftList.iterator();
        while (iterator.hasNext()) {
            GiftV2Bean bean = iterator.next();
            if (bean == targetGift) {
                bean.count -= giftCount;
                if (bean.count > 0) {
                    giftPagerAdapter.refreshSelectedCount(false);
                    updateBatchNum(bean.count);
                } else {
                    boolean pageRemoved = giftPagerAdapter.refreshSelectedCount(true);
                    iterator.remove();
                    giftPagerAdapter.notifyDataSetChanged();
                    if (pageRemoved) {
                        giftPagerAdapter.resetPages();
                    }
                }
                break;
            }
        }
        if (giftPagerAdapter.getCount() <= 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        if (giftList.isEmpty()) {
            stateView.showNoData();
        }
    }

    /**
     * The displayed text is the only store of the quantity; if it cannot be parsed, 1 is returned.
     */
    public int getBatchNum() {
        int batchNum = 1;
        try {
            batchNum = Integer.parseInt(batchNumText.getText().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return batchNum;
    }

    /**
     * Shows loading and tells the host before repeating the request for the current mode.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        if (rewardCallback != null) {
            rewardCallback.onRetryRequested();
        }
        requestRewardData();
    }

    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Exact membership test against the server-sent options; false before any data arrives.
     */
    public boolean containsBatchNum(int num) {
        if (batchNumList == null) {
            return false;
        }
        return batchNumList.contains(num);
    }

    public void dismissBatchPopup() {
        if (null != batchNumPopup && batchNumPopup.isShowing()) {
            batchNumPopup.dismiss();
        }
    }

    public void setRewardCallback(RewardGiftCallback rewardGiftCallback) {
        this.rewardCallback = rewardGiftCallback;
    }

    /**
     * Called by the adapter when a gift is tapped. Changing to a gift with a different id resets
     * the quantity to 1, and the button's selected state mirrors whether batching is allowed. The
     * id is stored through `ReaderConfig2`, and the large icon is preloaded at 240 by 240 dp into
     * the disk cache so it is ready to display.
     */
    @Override
    public void onGiftChanged(int viewpagerPos, int pos, GiftV2Bean giftV2Bean) {
        if (rewardCallback != null) {
            rewardCallback.onGiftChosen(viewpagerPos, pos, giftV2Bean);
        }
        if (giftPagerAdapter != null) {
            giftPagerAdapter.selectItem(viewpagerPos, pos);
        }
        if (giftV2Bean != null) {
            if (selectedGift == null || selectedGift.id != giftV2Bean.id) {
                batchNumText.setText(String.valueOf(1));
            }
            if (giftV2Bean.is_batch == 0) {
                batchRewardButton.setSelected(false);
            } else {
                batchRewardButton.setSelected(true);
            }
            selectedGift = giftV2Bean;
            ReaderConfig2.getInstance().setGiftId(giftV2Bean.id);
            PrefsHelper.setGiftChosenFlag(1);
            //礼物预加载
            Glide.with(this).load(giftV2Bean.large_icon).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).preload(DensityUtil.dp2px(240.0F), DensityUtil.dp2px(240.0F));
        }
    }

    /**
     * Returns true only when the adapter performed the double-hit, so the caller can tell whether
     * to handle the tap another way.
     */
    public boolean tryDoubleHit() {
        if (isDoubleHitActive()) {
            giftPagerAdapter.performDoubleHit();
            return true;
        }
        return false;
    }

    public void resetGiftAnimation() {
        if (giftPagerAdapter != null) {
            giftPagerAdapter.resetAnimation();
        }
    }

    @Override
    public void onRewardRefresh() {
        if (rewardCallback != null) {
            rewardCallback.onRewardPrepared();
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly. A non-zero code shows the
     * retry state, which leads back through `onRetry`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardGiftV2ListResp(RewardGiftListV2RespBean resBean) {
        if (!requestTag.equals(resBean.getTag())) {//非当前View请求的数据
            return;
        }
        if (isUnavailable()) {
            return;
        }
        if (resBean.getCode() == 0) {
            bindRewardData(resBean.getData().batch_num_list,
                    resBean.getData().batch_tip, resBean.getData().gift_list);
        } else {
            stateView.showRetry(getResources().getString(R.string.load_failed_retry), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardPackageListRespBean(RewardPackageListRespBean resBean) {
        if (!requestTag.equals(resBean.getTag())) {//非当前View请求的数据
            return;
        }
        if (isUnavailable()) {
            return;
        }
        if (resBean.getCode() == 0) {
            // The countdown is seeded before binding, so the adapter exists by the first tick one
            // second later. Only package-mode responses start it.
            startCountDown(resBean.getData().gift_list);
            bindRewardData(resBean.getData().batch_num_list,
                    resBean.getData().batch_tip, resBean.getData().gift_list);
        } else {
            stateView.showRetry(getResources().getString(R.string.load_failed_retry), false);
        }
    }

    /**
     * Toggles the popup. If `hideBatchPopup` has just closed it, this tap only clears that flag,
     * so the popup is not reopened at once.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_batch_reward_btn) {
            if (batchNumPopup != null && batchNumPopup.isShowing()) {
                batchNumPopup.dismiss();
            } else if (batchPopupJustDismissed) {
                batchPopupJustDismissed = false;
                return;
            } else {
                showBatchPopup();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("wkwfreader.intent.extra.FROM_ITEM_CODE")) {
            bundle.getString("wkwfreader.intent.extra.FROM_ITEM_CODE", "");
        }
        // Without the argument, `packageMode` keeps its default of 0, which means gift mode.
        if (bundle != null && bundle.containsKey("wkwfreader.intent.extra.data")) {
            packageMode = bundle.getInt("wkwfreader.intent.extra.data", 0);
        }
        // Runs before any request, so responses carry the mode-specific tag.
        requestTag = requestTag + "_" + packageMode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater LayoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be bound before `loadData`, which shows loading on `stateView` and sends
        // the request.
        contentView = LayoutInflater.inflate(R.layout.fragment_new_reward_author_gift, container, false);
        initViews();
        loadData();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling countdown; it runs on the application-wide handler, not on
        // this fragment's lifecycle.
        WKRApplication.getInstance().getMainHandler().removeCallbacks(countDownRunnable);
        if (giftPagerAdapter != null) {
            giftPagerAdapter.release();
        }
    }

    @Override
    protected String getStatPageName() {
        return null;
    }

    @Override
    protected String getStatCode() {
        return null;
    }

    @Override
    protected boolean needsStatistics() {
        return true;
    }

    @Override
    public void openNetworkSettings(int navIconColor) {
        if (getActivity() != null) {
            IntentUtil.openNetworkSetting(getActivity(), navIconColor, true);
        }
    }

    @Override
    public void onFragmentVisible() {
    }

    /**
     * Tap-to-reward is passed to the host together with the current mode; this fragment does not
     * change counts here.
     */
    @Override
    public void onGiftClicked(GiftV2Bean GiftV2Bean) {
        if (rewardCallback != null) {
            rewardCallback.onGiftRewarded(packageMode, GiftV2Bean);
        }
    }
}
