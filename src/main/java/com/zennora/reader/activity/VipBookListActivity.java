/*
 * Shows VIP book channels as tabs above a ViewPager, with one page per channel tab from
 * ChannelPagerAdapter, plus search and close buttons. initView takes the tab response cached in
 * GlobalConfigManager, or else requests one through BookRepository tagged with TAG. Either way,
 * handleVipTabListRespResult turns the response into tabs by calling setupTabs. setupTabs attaches
 * a CommonNavigator to the indicator and pager, and currentTabIndex is updated as title views are
 * built for tabs with status 1. Separate EventBus handlers show pop-up operations or refresh
 * operation data when the event's page code equals this screen's.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.ChannelPagerAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListTabRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.BookStorePagerTitleView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/go/viplist")
public class VipBookListActivity extends BaseActivity implements View.OnClickListener, StateView.StateListener, OpDataListener {
    /**
     * Both the fetch request and the cached response carry this tag, and
     * handleVipTabListRespResult drops any response tagged differently.
     */
    private static final String TAG = VipBookListActivity.class.getSimpleName();

    private StateView stateView;
    private WKReaderIndicator indicator;
    private ViewPager viewPager;
    private TextView finishButton;
    /**
     * Set to -1 on each successful response and handed to the pager adapter as the string "-1".
     */
    private int channelId;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Replaced by the server's channel list on success; the navigator's count and titles read it
     * when asked.
     */
    List<VipListTabRespBean.ChannelTabBean> channelTabs = new ArrayList<>();
    /**
     * Updated in getTitleView for a tab with status 1; setupTabs moves the pager to it at the end.
     */
    private int currentTabIndex = 0;

    /**
     * Called on every successful tab response, and each call creates a new navigator and a new
     * pager adapter.
     */
    private void setupTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setIndicatorOnTop(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list counts as zero tabs.
                return channelTabs == null ? 0 : channelTabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                // The line is offset by 9dp, converted to pixels.
                indicator.setYOffset(DensityUtil.dp2px(9f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                final BookStorePagerTitleView titleView = new BookStorePagerTitleView(context, 8);

                // An index outside the list gets a blank title view with no click handler.
                if (channelTabs == null || channelTabs.isEmpty() || index >= channelTabs.size()) {
                    return titleView;
                }
                VipListTabRespBean.ChannelTabBean channelTab = channelTabs.get(index);
                if (channelTab != null) {
                    // A tab that has an icon shows the image instead of its name.
                    if (StringUtils.isEmpty(channelTab.getIcon())) {
                        titleView.setText(channelTab.getName());
                    } else {
                        titleView.setImage(channelTab.getIcon());
                    }
                    if (channelTab.getStatus() == 1) {
                        currentTabIndex = index;
                    }
                }
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager to that tab's page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });

        indicator.setNavigator(commonNavigator);
        IndicatorBinder.bind(indicator, viewPager);

        pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setChannels(channelTabs, String.valueOf(channelId));
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    protected void initContent() {
        initView();
        initData();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean bean) {
        String pageCode = bean.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageCode()) && !this.isFinishing()) {
            OpDataHelper.showPopOp(this, getPageCode(), bean);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageCode()) && !this.isFinishing()) {
            OpDataManager.refresh(pageCode);
        }
    }

    private void loadVipList() {
        stateView.showLoading();
        BookRepository.getInstance().fetchVipListTabs(TAG);
    }

    private void initView() {
        // The layout is set here, so every findViewById below depends on this line running first.
        setContentView(R.layout.activity_vip_book_list);
        stateView = findViewById(R.id.stateView);
        indicator = findViewById(R.id.wkread_indicator);
        viewPager = findViewById(R.id.viewPager);
        finishButton = findViewById(R.id.tv_finish);
        ImageView searchButton = findViewById(R.id.iv_search);

        // A show event is reported once while the view is set up, using the same column codes the
        // search click reports.
        StatReporter.getInstance().reportShow(getExtSourceId(),
                getPageCode(), "wkr9401",
                "wkr940102", -1, query(), System.currentTimeMillis(), -1, null);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.openSearch(VipBookListActivity.this);
                StatReporter.getInstance().reportNativeClick(
                        getExtSourceId(), getPageCode(),
                        "wkr9401", "wkr940102", -1,
                        query(), System.currentTimeMillis(), -1, null);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                loadVipList();
            }

            @Override
            public void openNetworkSettings(int requestCode) {
                IntentUtil.openNetworkSetting(VipBookListActivity.this, requestCode, true);
            }

            @Override
            public void onEmptyClick() {

            }
        });

        // A cached tab response is used directly, without showing the loading state or making a
        // request.
        if (GlobalConfigManager.getInstance().getVipListTabResp() == null) {
            loadVipList();
        } else {
            stateView.hide();
            // The cached response is given this screen's tag so the handler's tag check accepts
            // it.
            GlobalConfigManager.getInstance().getVipListTabResp().setTag(TAG);
            handleVipTabListRespResult(GlobalConfigManager.getInstance().getVipListTabResp());
        }
        stateView = findViewById(R.id.stateView);
        // From here on this activity is the state listener; its onRetry reloads the tabs and its
        // openNetworkSettings opens the system settings.
        stateView.setStateListener(this);
    }

    private void initData() {

    }

    /**
     * Ignores null responses and responses tagged for other screens. A response without data shows
     * retry only when no tabs exist yet, so tabs already shown stay visible. Code 0 builds the
     * tabs and any other code shows retry.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handleVipTabListRespResult(VipListTabRespBean vipListTabRespBean) {
        if (vipListTabRespBean == null) {
            return;
        }

        if (!TAG.equals(vipListTabRespBean.getTag())) {
            return;
        }

        if (!vipListTabRespBean.hasData()) {
            if (channelTabs == null || channelTabs.isEmpty()) {
                stateView.showRetry();
            }
            return;
        }

        if (vipListTabRespBean.getCode() == 0) {
            // channelId is reset before setupTabs, which passes it to the pager adapter.
            channelId = -1;
            VipListTabRespBean.DataBean dataBean = vipListTabRespBean.getData();
            channelTabs = dataBean.getChannel_list();
            setupTabs();
            stateView.hide();
        } else {
            stateView.showRetry();
        }
    }

    /**
     * Shows loading and requests the tabs again; the result returns through
     * handleVipTabListRespResult.
     */
    @Override
    public void onRetry() {
        loadVipList();
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this, requestCode, true);
    }

    @Override
    protected int getTitleBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        // Pop-up and operation events are matched against this code, and the show and click stats
        // are sent under it.
        return "wkr94";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public boolean isImmersive() {
        return true;
    }
}
