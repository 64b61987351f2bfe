/*
 * Drives a tabbed book-picking page. It asks BookRepository for filter options for a user level,
 * and the reply arrives on the main thread as a FilterOptionsRespBean. A successful reply builds
 * the tab navigator and fills PickupBookAdapter with the channel list. Replies are matched by
 * pageTag, which is the class's simple name plus this.toString(), so replies for other instances
 * are ignored. A successful PickupBookEvent updates userLevel, which later retry requests use. The
 * static tabTitles list is recreated on each setup and cleared and nulled on back press.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennora.reader.adapter.PickupBookAdapter;
import com.zennora.reader.event.PickupBookEvent;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.FilterOptionsRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.BookStorePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickupBookListActivity extends BaseActivity implements StateView.StateListener {

    /**
     * This static list is shared by all instances. It is replaced with a new list in
     * setupContentView and cleared and set to null in onBackPressed.
     */
    public static List<String> tabTitles = null;

    private Toolbar toolbar;
    private WKReaderIndicator pageIndicator;
    private ViewPager viewPager;
    private StateView stateView;
    private String pageTag = PickupBookListActivity.class.getSimpleName();
    private List<ChannelBean> channelList;
    private PickupBookAdapter channelAdapter = null;
    /**
     * limitNum and userLevel come from Intent extras, and each is 0 when its extra is missing.
     */
    private int limitNum;
    private int userLevel;


    private void setupNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setIndicatorOnTop(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count follows channelList, so the navigator has no tabs until a successful
                // reply sets it.
                return channelList == null ? 0 : channelList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                BookStorePagerTitleView titleView = new BookStorePagerTitleView(context, 8);
                // The bounds check guards the index. When the bean at that index is null, the
                // title stays blank but tapping it still selects that page.
                if (channelList != null && !channelList.isEmpty() && index < channelList.size()) {
                    ChannelBean channelBean = channelList.get(index);
                    if (channelBean != null) {
                        titleView.setText(channelBean.getName());
                    }
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a title moves the pager. IndicatorBinder keeps the indicator
                            // following pager swipes in the other direction.
                            viewPager.setCurrentItem(index);
                        }
                    });
                }
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                linePagerIndicator.setYOffset(DensityUtil.dp2px(9.0F));
                return linePagerIndicator;
            }
        });
        pageIndicator.setNavigator(commonNavigator);
        IndicatorBinder.bind(pageIndicator, viewPager);

    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        // A retry re-requests with the current userLevel, which a PickupBookEvent may have changed
        // since the first request.
        BookRepository.getInstance().fetchPickupBookOptions(pageTag, userLevel);
    }

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_pickup_book_layout);
        tabTitles = new ArrayList<>();
        limitNum = getIntent().getIntExtra("limit_num", 0);
        userLevel = getIntent().getIntExtra("user_level", 0);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pageIndicator = findViewById(R.id.page_indicator);
        viewPager = findViewById(R.id.view_pager);
        channelAdapter = new PickupBookAdapter(getSupportFragmentManager(), userLevel, limitNum);
        viewPager.setAdapter(channelAdapter);
        // Keeps two pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(2);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        // pageTag has to be complete before the request below, because replies are filtered on
        // this exact string.
        pageTag += this.toString();
        stateView.showLoading();
        BookRepository.getInstance().fetchPickupBookOptions(pageTag, userLevel);
    }

    @Override
    protected String getPageCode() {
        return "wkr142";
    }

    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    @Override
    public void onEmptyClick() {
        stateView.showLoading();
        BookRepository.getInstance().fetchPickupBookOptions(pageTag, userLevel);
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this, requestCode, true);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handChannelList(FilterOptionsRespBean filterOptionsRespBean) {
        // A reply whose tag differs from this instance's pageTag is dropped before any view
        // changes.
        if (!pageTag.equals(filterOptionsRespBean.getTag())) {
            return;
        }
        // The loading view is hidden before the code is checked, so each branch below shows its
        // own state.
        stateView.hide();
        // Code 0 with a non-empty channel list fills the pager. Null data, or a null or empty
        // list, shows no data. Any non-zero code shows retry.
        if (filterOptionsRespBean.getCode() == 0) {
            if (filterOptionsRespBean.getData() != null) {
                channelList = filterOptionsRespBean.getData().channel_items;
                if (channelList == null || channelList.isEmpty()) {
                    stateView.showNoData();
                    return;
                }
                // Each successful reply builds a fresh navigator before the adapter gets the new
                // list and is refreshed.
                setupNavigator();
                channelAdapter.setChannelList(channelList);
                channelAdapter.notifyDataSetChanged();
            } else {
                stateView.showNoData();
            }
        } else {
            stateView.showRetry();
        }
    }


    /** A book was picked up on a page: the level the server answered holds for the next requests. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePickupBook(PickupBookEvent event) {
        if (event.getCode() == 0) {
            userLevel = event.getLevel();
        }
    }

    @Override
    protected void setStatusBarColor(int color) {
        // The passed color is ignored, and the status bar is always set to transparent.
        super.setStatusBarColor(R.color.transparent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(null!=stateView)  {
            // Forwards results to stateView, for example after returning from the network settings
            // opened by openNetworkSettings.
            stateView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The static list is cleared and dropped after the base back handling runs.
        if (tabTitles != null) {
            tabTitles.clear();
        }
        tabTitles = null;
    }
}
