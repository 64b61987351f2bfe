/*
 * Shows one channel's categories in a 6-column grid, with an optional horizontal bar of label
 * filters above it. The channel comes from the "params_data" argument and is saved under the same
 * key. setupFilterBar adds a leading "全部" label whenever the channel has labels, and
 * setupCategoryGrid fills the grid with all of the channel's categories. Choosing a label swaps
 * the grid's data for the categories with a matching label id, and position 0 restores the full
 * list. Two ExposureScrollListeners report visible categories and labels as shows, and a category
 * click opens its detail screen and reports the click.
 */
package com.zennora.reader.categrory;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.categrory.adapter.CategoryGridAdapter;
import com.zennora.reader.categrory.adapter.CategoryGridItemDecoration;
import com.zennora.reader.categrory.adapter.ChannelFilterAdapter;
import com.zennora.reader.config.User;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the grid adapter and the filter adapter, so it is set on
 * each in the setup methods.
 */
public class CategoryListFragment extends BaseFragment implements CategoryGridAdapter.OnCategoryClickListener, ChannelFilterAdapter.OnFilterClickListener {

    private RecyclerView cateRecycler;
    private CategoryGridAdapter categoryAdapter;
    private GridLayoutManager gridManager;
    private CategoryGridItemDecoration gridDecoration;

    private RecyclerView filterRecycler;
    private ChannelFilterAdapter filterAdapter;
    private LinearLayoutManager filterManager;

    /**
     * onCreateView reads this from the arguments, after onCreate has restored it from the saved
     * state.
     */
    private ChannelBean channel;
    /**
     * A single list that is cleared and refilled on each non-zero label selection; the adapter
     * receives this same instance.
     */
    private List<CategoryBean> filteredCategories = new ArrayList<>();
    /**
     * Counts positions in labels, including the leading "全部" entry, so 0 means no filter.
     */
    private int selectedLabel = 0;

    @Override
    public boolean isPreloadEnabled() {
        return true;
    }

    /**
     * 过滤条件数据
     */
    private List<ChannelBean.LabelBean> labels = new ArrayList<>();

    /**
     * cate列表的滚动监听, 处理分类项曝光
     */
    private ExposureScrollListener categoryScrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int firstVisiblePosition) {
            // A negative position means nothing is visible, so nothing is reported.
            if (firstVisiblePosition < 0) {
                return;
            }
            if (categoryAdapter == null || categoryAdapter.getItemCount() <= 0) {
                return;
            }
            CategoryBean bean = categoryAdapter.getItem(firstVisiblePosition);
            if (bean != null) {
                // Reports the channel's id as "currenttab" together with the item's category
                // fields.
                reportCategorySelect(channel.getId(), bean.getId(), bean.getType(), bean.getName(), bean.getChannel_id());
            }
        }
    });

    /**
     * 过滤筛选栏的滚动监听, 处理筛选项曝光
     */
    private ExposureScrollListener filterScrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int firstVisiblePosition) {
            if (firstVisiblePosition < 0) {
                return;
            }
            if (filterAdapter == null || filterAdapter.getItemCount() <= 0) {
                return;
            }
            // The label at position 0 is the "全部" entry, which setupFilterBar creates without
            // setting an id.
            ChannelBean.LabelBean label = filterAdapter.getItem(firstVisiblePosition);
            if (label != null) {
                StatParams params = StatParams.create();
                params.put("id", label.getId());
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr15805", "wkr1580501",
                        -1, query(), System.currentTimeMillis(), -1, params);
            }
        }
    });

    private String getGenderParam() {
        // Encodes the user's sex for the "gender" field: 2 gives "0", 1 gives "1", and any other
        // value gives "2".
        if (User.getInstance().getSex() == 2) {
            return "0";
        }

        if (User.getInstance().getSex() == 1) {
            return "1";
        }

        return "2";
    }

    private void setupViews() {
        setupFilterBar();
        setupCategoryGrid();
    }

    public static CategoryListFragment newInstance(ChannelBean channel) {
        Bundle bundle = new Bundle();
        // Stored as Serializable under "params_data", the same key that onCreateView and
        // onSaveInstanceState use.
        bundle.putSerializable("params_data", channel);
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 分类点击上报埋点
     *
     * @param cateId 分类ID
     */
    private void reportCategoryClick(int cateId, int categoryType, String categoryName, int categoryChannelId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Same event ids as reportCategorySelect; clicks go through reportNativeClick without
            // the gender and tab fields.
            jsonObject.put("clickcategoryid", cateId);
            jsonObject.put("categorytype", categoryType);
            jsonObject.put("categoryname", categoryName);
            jsonObject.put("categorychannelid", categoryChannelId);

            StatReporter.getInstance()
                    .reportNativeClick(getExtSourceId(), getPageId(), "wkr15804", "wkr1580401",
                            -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分类显示上报埋点
     */
    private void reportCategorySelect(int currentTab, int currentCategoryId, int categoryType, String categoryName, int categoryChannelId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Adds gender and the current channel id to the category fields sent by
            // reportCategoryClick.
            jsonObject.put("gender", getGenderParam());
            jsonObject.put("currenttab", currentTab);
            jsonObject.put("currentcategoryid", currentCategoryId);
            jsonObject.put("categorytype", categoryType);
            jsonObject.put("categoryname", categoryName);
            jsonObject.put("categorychannelid", categoryChannelId);

            StatReporter.getInstance()
                    .reportShow(getExtSourceId(), getPageId(), "wkr15804", "wkr1580401",
                            -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupCategoryGrid() {
        gridDecoration = new CategoryGridItemDecoration();
        cateRecycler.addItemDecoration(gridDecoration);
        // Six spans per row; how many spans each item takes is not set in this file.
        gridManager = new GridLayoutManager(WKRApplication.getInstance(), 6);
        cateRecycler.setLayoutManager(gridManager);
        gridManager.setAutoMeasureEnabled(true);
        categoryAdapter = new CategoryGridAdapter(getContext());
        categoryAdapter.setOnCategoryClickListener(this);
        cateRecycler.addOnScrollListener(categoryScrollListener);
        cateRecycler.setAdapter(categoryAdapter);

        // With no channel or no categories the grid's data is never set, so the grid keeps its
        // layout-defined visibility.
        if (channel != null && !channel.getCates().isEmpty()) {
            cateRecycler.setVisibility(View.VISIBLE);
            categoryAdapter.setData(channel.getCates());
        }
    }

    private void setupFilterBar() {
        filterManager = new LinearLayoutManager(WKRApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterManager);
        filterRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 12dp gap to the right of every label, including the last one.
                outRect.right = DensityUtil.dp2px(12.0f);
            }
        });
        filterAdapter = new ChannelFilterAdapter(getContext(), false);
        filterAdapter.setOnFilterClickListener(this);
        filterRecycler.addOnScrollListener(filterScrollListener);
        filterRecycler.setAdapter(filterAdapter);
        labels.clear();
        // Copies the labels into a local list so the synthetic entry can be inserted without
        // changing the channel's own list.
        labels.addAll(channel.getLabels());
        if (!labels.isEmpty()) {
            // The "全部" entry is inserted at index 0 so that adapter positions line up with
            // selectedLabel, where 0 means show all.
            ChannelBean.LabelBean first = new ChannelBean.LabelBean();
            first.setName("全部");
            labels.add(0, first);
            filterRecycler.setVisibility(View.VISIBLE);
            // The bar and selectedLabel both start again at 0.
            selectedLabel = 0;
            filterAdapter.setSelectedPosition(0);
            filterAdapter.setLabels(labels);
        } else {
            // A channel with no labels hides the bar completely, so onFilterSelected is never
            // reached for it.
            filterRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategoryClick(CategoryBean category, int position) {
        if (category == null) {
            return;
        }
        int mainCat = category.getId();
        int subCat = -1;
        // A level-2 category opens under its parent. For example, id 35 with parent 3 opens main 3
        // and sub 35, while a level-1 id 3 opens main 3 and sub -1.
        if (category.getLevel() == 2) {
            mainCat = category.getParent_id();
            subCat = category.getId();
        }
        // is_audio is passed as a boolean, true only when it equals 1.
        IntentUtil.openCategoryDetail(getActivity(), category.getName(), mainCat, subCat, category.getType(), category.getIs_audio() == 1, category.getChannel_id());
        // The click report always uses the clicked category's own id, even when a level-2 category
        // opened under its parent.
        reportCategoryClick(category.getId(), category.getType(), category.getName(), category.getChannel_id());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or keyless saved state leaves channel at its previous value.
        if (savedInstanceState != null) {
            if (!savedInstanceState.isEmpty() && savedInstanceState.containsKey("params_data")) {
                channel = (ChannelBean) savedInstanceState.getSerializable("params_data");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle pars = getArguments();
        channel = (ChannelBean) pars.getSerializable("params_data");
        // The layout variant is chosen by ReaderConfigUtil; both variants must contain the
        // recycleView and rv_filter ids used in onInitView.
        if (ReaderConfigUtil.isNewCategoryLayout()) {
            return inflater.inflate(R.layout.fragment_category_list_layout_new, container, false);
        }
        return inflater.inflate(R.layout.fragment_category_list_layout, container, false);
    }

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        cateRecycler = view.findViewById(R.id.recycleView);
        filterRecycler = view.findViewById(R.id.rv_filter);
        // Runs after both views are found, because the setup methods use them right away.
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set, under the key that onCreate reads back.
        if (channel != null) {
            outState.putSerializable("params_data", channel);
        }
    }

    @Override
    public void onFilterSelected(ChannelBean.LabelBean labels, int position) {
        // Tapping the label that is already selected returns early, so there is no duplicate
        // report and no rebuild of the grid.
        if (labels == null || selectedLabel == position) {
            return;
        }
        selectedLabel = position;
        StatParams params = StatParams.create();
        params.put("id", labels.getId());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr15805", "wkr1580501",
                -1, query(), System.currentTimeMillis(), -1, params);
        // Position 0 is the "全部" entry and restores the channel's full category list.
        if (position == 0) {
            if (channel != null && !channel.getCates().isEmpty()) {
                cateRecycler.setVisibility(View.VISIBLE);
                categoryAdapter.setData(channel.getCates());
                categoryScrollListener.checkExposure(cateRecycler);
            }
        } else {
            //二次选中重置上次过滤的数据
            filteredCategories.clear();

            if (channel != null && !channel.getCates().isEmpty()) {
                cateRecycler.setVisibility(View.VISIBLE);
                for (CategoryBean bean : channel.getCates()) {
                    if (bean == null) {
                        continue;
                    }
                    // A category matches only when both ids are non-empty and equal. For example,
                    // label id "12" keeps the categories whose label_id is "12" and drops those
                    // with an empty label_id.
                    if (!StringUtils.isEmpty(labels.getId()) && !StringUtils.isEmpty(bean.getLabel_id())
                            && labels.getId().equals(bean.getLabel_id())) {
                        filteredCategories.add(bean);
                    }
                }
                categoryAdapter.setData(filteredCategories);
                // No scroll happens after a data swap, so exposure is checked explicitly to report
                // the newly visible items.
                categoryScrollListener.checkExposure(cateRecycler);
            }
        }
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected String getPageId() {
        // Uses the same page id as CategoryFragment2, so reports from this page are attributed to
        // the same page.
        return "wkr158";
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }
}
