/*
 * Shows one hot-reading category as a two-column grid of books, taken from data cached in
 * HotReadingModelManager. onCreate reads the category type and the caller's page code from the
 * arguments. onCreateView takes a snapshot of the cache, and onViewCreated finds the first item
 * group with a matching type and binds its books. Each time the page becomes visible, a show
 * report is sent for every listed book, and tapping a book opens its detail screen and reports the
 * click.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.HotReadingBookAdapter;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.HotReadingRespBean;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.mvp.report.ReportManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKGridLayoutManager;

import java.util.List;

public class HotReadingListFragment extends BaseFragment {
    /**
     * Category type compared with each group's getType(); it stays 0 when no arguments were
     * supplied.
     */
    private int type;
    /**
     * The cache is read only in onCreateView, so later cache changes reach this page only when its
     * view is recreated.
     */
    private HotReadingRespBean hotData;
    private RecyclerView recyclerView;
    private WKGridLayoutManager layoutManager;
    private String pageCode = "";

    private void loadCachedData() {
        hotData = HotReadingModelManager.getInstance().getCachedData();
    }

    private void initViews(View view) {
        StateView stateView = view.findViewById(R.id.stateView);
        // With no cached data the page shows retry and leaves the grid unbuilt.
        if (!HotReadingModelManager.getInstance().hasCachedData()) {
            stateView.showRetry();
            return;
        }
        List<BookInfoBean> infoBeans = null;
        // If several entries share the type, the first one is used.
        for (int i = 0; i < hotData.getData().getItems().size(); i++) {
            HotReadingRespBean.ChildPageDatas itemsBean = hotData.getData().getItems().get(i);
            if (itemsBean != null && itemsBean.getType() == type) {
                infoBeans = itemsBean.getList();
                break;
            }
        }
        // The no-data state covers both no matching group and a matching group with an empty list.
        if (infoBeans != null && infoBeans.size() > 0) {
            int columns = 2;
            recyclerView = view.findViewById(R.id.rv_list);
            layoutManager = new WKGridLayoutManager(getContext(), columns, WKGridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(null);
            HotReadingBookAdapter adapter = new HotReadingBookAdapter(getContext());
            adapter.setData(infoBeans);
            recyclerView.setAdapter(adapter);
            adapter.setOnBookClickListener(new HotReadingBookAdapter.OnBookClickListener() {
                @Override
                public void onBookClick(BookInfoBean bookInfoBean) {
                    // Null entries in the book list are ignored on click.
                    if (bookInfoBean == null) {
                        return;
                    }
                    IntentUtil.openBookDetail(getContext(), bookInfoBean.getId());
                    // A fixed path code is recorded along with the click before the per-type click
                    // report.
                    StatReporter.getInstance().recordBookshelfPath("wkr12903");
                    ReportManager.getInstance().reportBookClick(pageCode, type, bookInfoBean.getId());
                }
            });
        } else {
            stateView.showNoData();
        }
    }

    public static HotReadingListFragment newInstance(int type, String pageCode) {
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putInt("params_type", type);
        args.putString("params_from_pagecode", pageCode);
        HotReadingListFragment fragment = new HotReadingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("params_type");
            pageCode = args.getString("params_from_pagecode", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The snapshot is taken before inflation so that initViews, which runs next in
        // onViewCreated, can read hotData.
        loadCachedData();
        return inflater.inflate(R.layout.layout_hot_reading_recycle_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Shows are reported on every change to visible, not just the first. Example: a category
        // with 6 non-null books sends 6 reports each time the page is shown.
        if (visible) {
            // These checks guard the loop below against a missing or empty snapshot, which
            // initViews does not check.
            if (hotData != null && hotData.hasData() && hotData.getData().hasData()) {
                List<BookInfoBean> infoBeans = null;
                for (int i = 0; i < hotData.getData().getItems().size(); i++) {
                    HotReadingRespBean.ChildPageDatas itemsBean = hotData.getData().getItems().get(i);
                    if (itemsBean != null && itemsBean.getType() == type) {
                        infoBeans = itemsBean.getList();
                        break;
                    }
                }
                if (infoBeans != null && infoBeans.size() > 0) {
                    for (int i = 0; i < infoBeans.size(); i++) {
                        BookInfoBean bean = infoBeans.get(i);
                        if (bean != null) {
                            ReportManager.getInstance().reportBookShow(pageCode, type, infoBeans.get(i).getId());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isStatEnabled() {
        // Returning false, along with the null page name and code, leaves reporting to the
        // explicit ReportManager calls.
        return false;
    }
}
