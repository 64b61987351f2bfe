/*
 * Shows a bottom panel of hot-reading tabs, each backed by a page in a ViewPager under a tab
 * indicator. It builds everything from data already cached in HotReadingModelManager and never
 * loads anything itself; with no cache it runs the close path straight away. onCreate reads
 * pageCode from the arguments before onViewCreated calls initViews, so every ReportManager call
 * and the pager adapter get the caller's code. The tab titles, the pager pages and the "more"
 * button all read the same indicatorConfs list, so a tab index always maps to the same conf in all
 * three.
 */
package com.zennora.reader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shengpay.aggregate.R;
import com.zennora.reader.adapter.HotReadingPagerAdapter;
import com.zennora.reader.mvp.model.RespBean.HotReadingRespBean;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.mvp.report.ReportManager;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.HotReadingTitleView;

import java.util.ArrayList;
import java.util.List;

public class HotReadingBottomFragment extends BaseFragment implements View.OnClickListener {
    private WKReaderIndicator indicator;
    /**
     * Starts empty and is replaced by the cached conf list in initViews; with no cache it stays
     * empty.
     */
    private List<HotReadingRespBean.IndicatorConf> indicatorConfs = new ArrayList<HotReadingRespBean.IndicatorConf>();
    private ViewPager viewPager;
    private OnCloseClickListener closeListener;
    /**
     * Page code of the screen that opened this panel, kept separate from this fragment's own stat
     * code returned by getPageCode.
     */
    private String pageCode = "";

    private void initViews(View v) {
        View close = v.findViewById(R.id.iv_close);
        close.setOnClickListener(this);
        // With no cached data this simulates a close click. That click does something only if
        // setCloseListener was called before the view was created, and the tabs and pager are then
        // left unbuilt.
        if (!HotReadingModelManager.getInstance().hasCachedData()) {
            this.onClick(close);
            return;
        }

        // The stat page is bound to this fragment's fixed code, while the individual reports below
        // use the caller's pageCode.
        ReportManager.getInstance().bindStatPage(getPageCode());
        HotReadingRespBean respBean = HotReadingModelManager.getInstance().getCachedData();
        indicatorConfs = respBean.getData().getConf();
        indicator = v.findViewById(com.zennora.reader.tianman.R.id.wkread_indicator);
        viewPager = v.findViewById(com.zennora.reader.tianman.R.id.viewpage);
        View rcf = v.findViewById(com.zennora.reader.tianman.R.id.rcf_btn);
        int defIndex = 0;
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setScrollPivotX(0.5f);
        navigator.setIndicatorOnTop(true);
        // This picks the first tab whose type equals the default type. Example: for types [3, 5,
        // 7] and default 5, defIndex becomes 1; with no match it stays 0.
        for (int i = 0; i < indicatorConfs.size(); i++) {
            if (indicatorConfs.get(i).getType() == respBean.getData().getDefault_type()) {
                defIndex = i;
                break;
            }
        }
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count is read on each call, so it follows the conf list assigned above.
                return indicatorConfs == null ? 0 : indicatorConfs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                // The 2 dp height is converted to pixels for the current screen density.
                indicator.setLineHeight(DensityUtil.dp2px(2.0f));
                indicator.setColors(Color.parseColor("#d33c33"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                HotReadingTitleView titleView = new HotReadingTitleView(context);
                // An index with no matching conf gets an untitled view, so the navigator still
                // receives a view for each slot.
                if (indicatorConfs == null || indicatorConfs.isEmpty() || index >= indicatorConfs.size()) {
                    return titleView;
                }
                // A tab-show report is sent each time the navigator creates this title view.
                ReportManager.getInstance().reportTabShow(pageCode, indicatorConfs.get(index).getType());
                titleView.setText(indicatorConfs.get(index).getTitle());
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final index captured here ties each title to its own page and conf.
                        ReportManager.getInstance().reportTabClick(pageCode, indicatorConfs.get(index).getType());
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(navigator);
        // Binding links the indicator to the pager, so swiping pages moves the highlighted tab.
        IndicatorBinder.bind(indicator, viewPager);
        // Pages are hosted by the child fragment manager, so they belong to this panel's
        // lifecycle.
        HotReadingPagerAdapter adapter = new HotReadingPagerAdapter(getChildFragmentManager());
        adapter.setPageCode(pageCode);
        adapter.setIndicatorConfs(indicatorConfs);
        viewPager.setAdapter(adapter);
        rcf.setOnClickListener(this);
        // The default tab is selected only after the adapter is set, because the pager needs its
        // pages first.
        viewPager.setCurrentItem(defIndex);
        ReportManager.getInstance().reportPageShow(pageCode);
        ReportManager.getInstance().reportMoreShow(pageCode);
    }

    public static HotReadingBottomFragment newInstance(String pageCode) {
        Bundle args = new Bundle();
        // This key must match the one onCreate reads back.
        args.putString("params_from_pagecode", pageCode);
        HotReadingBottomFragment fragment = new HotReadingBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCloseListener(OnCloseClickListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected String getPageCode() {
        return "wkr129";
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (closeListener != null) {
                    // The close report is sent only when a listener exists to handle the close.
                    ReportManager.getInstance().reportCloseClick(pageCode);
                    closeListener.onCloseClick();
                }
                break;
            case com.zennora.reader.tianman.R.id.rcf_btn:
                try {
                    // The "more" button opens the full list for the type of the current tab. Any
                    // exception falls back to type -1; for example, with no confs, index 0 throws
                    // and the list opens with -1.
                    int item = viewPager.getCurrentItem();
                    HotReadingRespBean.IndicatorConf indicatorConf = indicatorConfs.get(item);
                    IntentUtil.openHotReadingList(getContext(), indicatorConf.getType());
                    ReportManager.getInstance().reportMoreClick(pageCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    IntentUtil.openHotReadingList(getContext(), -1);
                }
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // An empty string is used when the key is missing.
            pageCode = args.getString("params_from_pagecode", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached; the tabs are wired up later in
        // onViewCreated.
        View view = LayoutInflater.from(getContext()).inflate(com.zennora.reader.tianman.R.layout.layout_bottom_hot_reading, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Implemented by the host, which decides what closing the panel means.
     */
    public interface OnCloseClickListener {
        void onCloseClick();
    }
}
