/*
 * Shows a two-column grid of book categories taken from the response cached in
 * HotReadingModelManager, which is read when the view is created and bound once the view exists.
 * Tapping a category opens either a category list for the whole channel or a book list for that
 * category, then reports the click under the page code passed to newInstance. The close button
 * forwards to an OnCloseListener set by the host. Each time the fragment becomes visible, every
 * category is reported as exposed. pageCode is only filled in onCreate from the arguments, so
 * creating the fragment through newInstance is what gives the reports a page code.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shengpay.aggregate.R;
import com.zennora.reader.adapter.CategoryAdapter2;
import com.zennora.reader.adapter.GridSpacingDecoration2;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.report.ReportManager;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.mvp.model.RespBean.BookClassificationRespBean;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.StateView;

import java.util.List;

public class BookClassificationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Source page code read from the arguments in onCreate; it stays empty when there are no
     * arguments, and every report then sends the empty string.
     */
    private String pageCode = "";

    private RecyclerView recyclerView;
    /**
     * Channel of the loaded data, captured while the views are built and read later by the click
     * handler; it stays 0 when no usable data was loaded.
     */
    private int channelId;

    /**
     * Snapshot taken in onCreateView and not refreshed afterwards, so data that arrives later is
     * only shown once the view is recreated.
     */
    private BookClassificationRespBean bookClassificationResp;
    private OnCloseListener closeListener;

    @Override
    protected String getFragmentTitle() {
        return null;
    }

    @Override
    protected String getPageCode() {
        return "wkr139";
    }

    @Override
    protected boolean shouldLoadLazily() {
        return false;
    }

    /**
     * Takes whatever response the manager holds at this moment; a null result is treated by
     * initViews as no data.
     */
    private void loadBookClassification() {
        bookClassificationResp = HotReadingModelManager.getInstance().getBookClassification();
    }

    /**
     * The loading state is shown only when the manager says its data is not ready. The grid is
     * built only when the response, its data and a non-empty catenav list are all present;
     * otherwise the state view switches to no data, which can replace the loading state straight
     * away.
     */
    private void initViews(View rootView) {
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        ReportManager.getInstance().onPageShow(getReportExtra());
        StateView stateView = rootView.findViewById(com.zennora.reader.tianman.R.id.stateView);
        if (!HotReadingModelManager.getInstance().isDataReady()) {
            stateView.showLoading();
        }
        if (bookClassificationResp != null && bookClassificationResp.hasData() && bookClassificationResp.getData().hasData()) {
            channelId = bookClassificationResp.getData().getChannel_id();
            List<CategoryBean> catenav = bookClassificationResp.getData().getCatenav();
            if (catenav != null && catenav.size() > 0) {
                recyclerView = rootView.findViewById(com.zennora.reader.tianman.R.id.rv_list);
                GridSpacingDecoration2 decoration = new GridSpacingDecoration2();
                recyclerView.setBackgroundColor(getResources().getColor(com.zennora.reader.tianman.R.color.gray_f2));
                recyclerView.addItemDecoration(decoration);
                // Two spans put two categories on each row, so 5 categories fill three rows and
                // the last row holds one.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(WKRApplication.getInstance(), 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                CategoryAdapter2 adapter = new CategoryAdapter2(getContext());
                adapter.setData(catenav);
                recyclerView.setAdapter(adapter);
                adapter.setOnCategoryClickListener(new CategoryAdapter2.OnCategoryClickListener() {
                    @Override
                    public void onCategoryClick(CategoryBean categoryBean) {
                        if (categoryBean == null) {
                            return;
                        }
                        // The entry with this fixed name opens the category list for the captured
                        // channel instead of a book list.
                        if ("更多分类".equals(categoryBean.getName())) {
                            IntentUtil.openMoreCategory(WKRApplication.getInstance(), channelId);
                        } else {
                            // A level-2 entry is a subcategory: its parent becomes the first id
                            // and its own id the second. For example, id 35 with parent 7 opens 7
                            // and 35, while a level-1 entry with id 7 opens 7 and -1.
                            int firstcid = categoryBean.getId();
                            int secondcid = -1;
                            if (categoryBean.getLevel() == 2) {
                                firstcid = categoryBean.getParent_id();
                                secondcid = categoryBean.getId();
                            }
                            String rank_id = categoryBean.getRank_id();
                            IntentUtil.openCategoryBooks(
                                    WKRApplication.getInstance(),
                                    categoryBean.getName(),
                                    firstcid,
                                    secondcid,
                                    rank_id,
                                    false,
                                    categoryBean.getType(),
                                    categoryBean.getChannel_id()
                            );
                        }

                        // Runs after either branch, so the fixed entry is also reported as a
                        // category click.
                        StatReporter.getInstance().setFromItemCode("wkr12903");
                        ReportManager.getInstance().reportCategoryClick(pageCode, categoryBean.getName());
                    }
                });
            } else {
                stateView.showNoData();
            }
        } else {
            stateView.showNoData();
        }
    }

    public static BookClassificationFragment newInstance(String pageCode) {
        Bundle arg = new Bundle();
        // Stored under the same key that onCreate reads back into pageCode.
        arg.putString("params_from_pagecode", pageCode);
        BookClassificationFragment fragment = new BookClassificationFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close tap is reported and forwarded only when a listener is set; otherwise it does
        // nothing.
        if (id == R.id.iv_close) {
            if (closeListener != null) {
                ReportManager.getInstance().reportCloseClick(pageCode);
                closeListener.onCloseClick();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            pageCode = arguments.getString("params_from_pagecode", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        // Loads the response before inflating so that initViews, called from onViewCreated, sees
        // it.
        loadBookClassification();
        rootView = inflater.inflate(com.zennora.reader.tianman.R.layout.layout_bottom_book_classification, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void onFragmentVisible(boolean isVisible) {
        // Repeats on every change to visible. Each non-null category gets an exposure report, and
        // one end report follows whenever the response has data, even if catenav is empty.
        super.onFragmentVisible(isVisible);
        if (isVisible) {
            if (bookClassificationResp != null && bookClassificationResp.hasData() && bookClassificationResp.getData().hasData()) {
                channelId = bookClassificationResp.getData().getChannel_id();
                List<CategoryBean> catenav = bookClassificationResp.getData().getCatenav();
                if (catenav != null && catenav.size() > 0) {
                    for (int i = 0; i < catenav.size(); i++) {
                        if (catenav.get(i) != null) {
                            ReportManager.getInstance().reportCategoryExposure(pageCode, catenav.get(i).getName());
                        }
                    }
                }
                ReportManager.getInstance().reportExposureEnd(pageCode);
            }
        }
    }

    /**
     * Callback the host sets through setCloseListener; it is called when the close button is
     * tapped.
     */
    public interface OnCloseListener {
        void onCloseClick();
    }
}
