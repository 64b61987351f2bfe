/*
 * Shows a two-column grid of reading themes for one user type; each tile previews the current
 * chapter text in that theme's colours. The theme list is fetched through
 * BookRepository.fetchThemeList(userType) when the page becomes visible with nothing loaded, on
 * pull-to-refresh and on retry. Replies arrive as ThemeListRespBean events on the main thread and
 * are dropped unless their tag equals userType. Picking a theme other than the current one posts
 * the chosen model on the default EventBus, finishes the host activity and reports the click; the
 * scroll listener reports each tile that comes into view. The arguments read in onCreate set the
 * book id, user type, current theme and preview text, and all of these must be set before the
 * views are built.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter2;
import com.zennora.reader.adapter.ThemeItemDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.mvp.model.RespBean.ThemeListRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ThemeListFragment extends BaseFragment implements OnRefreshListener, StateView.StateListener {

    /**
     * Selects the page code and filters incoming replies; it is 1 unless the arguments give
     * another value.
     */
    private int userType = 1;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private BaseRecyclerAdapter2<ThemeClassifyResourceModel> themeAdapter;
    private View rootView;
    private Activity activity;
    private GridLayoutManager layoutManager;
    private ThemeItemDecoration spaceDecoration;
    private List<ThemeClassifyResourceModel> themes = null;
    /**
     * The field starts at 1, but whenever arguments exist it is replaced with the argument value
     * or -1 if that key is missing.
     */
    private int currentThemeId = 1;
    private int bookId;
    private StateView stateView;
    /**
     * The same preview text is shown in every tile; when it is null or empty the preview view is
     * hidden.
     */
    private String chapterContent;


    /**
     * Requires findViews to have set the views and onCreate to have set activity.
     */
    private void setupList() {
        refreshLayout.setOnRefreshListener(this);
        spaceDecoration = new ThemeItemDecoration();
        recyclerView.addItemDecoration(spaceDecoration);
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        themeAdapter = new BaseRecyclerAdapter2<ThemeClassifyResourceModel>(activity, 0, R.layout.item_boy_girl_theme_list) {
            @Override
            public void convert(int position, ViewHolder holder, int realPosition, ThemeClassifyResourceModel itemData) {
                if (!TextUtils.isEmpty(chapterContent)) {
                    holder.getView(R.id.theme_chapter_content).setVisibility(View.VISIBLE);
                    holder.setText(R.id.theme_chapter_content, chapterContent);
                } else {
                    holder.getView(R.id.theme_chapter_content).setVisibility(View.GONE);
                }
                if (itemData != null) {
                    // The tile of the current theme shows the "in use" label in grey, not bold;
                    // every other tile shows its own text in red and bold.
                    if (currentThemeId == itemData.getId()) {
                        holder.setText(R.id.theme_sub_title, getString(R.string.theme_using_text));
                        ((TextView) holder.getView(R.id.theme_sub_title)).setTextColor(getResources().getColor(R.color.gray_99));
                        ((TextView) holder.getView(R.id.theme_sub_title)).getPaint().setFakeBoldText(false);
                    } else {
                        holder.setText(R.id.theme_sub_title, itemData.getText());
                        ((TextView) holder.getView(R.id.theme_sub_title)).setTextColor(getResources().getColor(R.color.color_D33C33));
                        ((TextView) holder.getView(R.id.theme_sub_title)).getPaint().setFakeBoldText(true);
                    }
                    ((TextView) holder.getView(R.id.theme_chapter_content)).setTextColor(Color.parseColor(itemData.getMainColor()));
                    // Both colours come from strings in the model, which are parsed each time a
                    // tile is bound.
                    holder.getView(R.id.view_bg).setBackgroundColor(Color.parseColor(itemData.getBackgroundColor()));
                    holder.setText(R.id.theme_cate_name, itemData.getTitle());
                    holder.itemView.setTag(realPosition);
                }

            }
        };
        // Choosing the current theme only shows a toast. Any other choice is posted, the activity
        // is finished and the click is reported with the theme's title and id. Exceptions raised
        // anywhere in this path are caught and ignored.
        themeAdapter.setOnItemClickListener(new BaseRecyclerAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (themeAdapter.getDataList() != null && themeAdapter.getItem(position) != null) {
                        ThemeClassifyResourceModel themeModel = themeAdapter.getItem(position);
                        if (currentThemeId == themeModel.getId()) {
                            ToastUtil.show(WKRApplication.getInstance(), getString(R.string.theme_using_toast_tips));
                            return;
                        }
                        EventBus.getDefault().post(themeModel);
                        if (activity != null) {
                            activity.finish();
                        }
                        if (themeModel != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("title", themeModel.getTitle());
                            jsonObject.put("id", themeModel.getId());
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14401",
                                    "wkr1440101", getBookId(), query(), System.currentTimeMillis(), -1, jsonObject);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        themeAdapter.setViewType(1);
        recyclerView.setAdapter(themeAdapter);
        // scrollListener is assigned when the fragment is constructed, so it is already set by the
        // time this runs.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected int getBookId() {
        // The value is -1 when arguments lack the book id, and 0 when no arguments were supplied.
        return bookId;
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.srl_boy_theme_list);
        recyclerView = rootView.findViewById(R.id.rv_boy_theme_list);
        stateView = rootView.findViewById(R.id.stateView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleThemeList(ThemeListRespBean respBean) {
        // Replies for other user types are ignored. Example: a page with userType 2 drops a reply
        // tagged 1. A null reply passes this check but only stops the refresh and hides the state
        // view.
        if (respBean != null && userType != (int) respBean.getTag()) {
            return;
        }
        refreshLayout.finishRefresh();
        stateView.hide();
        if (respBean != null) {
            if (respBean.hasData() && respBean.getData().hasData()) {
                if (themes == null) {
                    themes = new ArrayList<>();
                }
                themes.clear();
                // Each successful reply replaces the whole list rather than appending to it.
                themes.addAll(respBean.getData().getItems());
                themeAdapter.setData(themes);
            } else {
                // An empty reply with code 0 means there are no themes; any other code offers
                // retry.
                if (respBean.getCode() == 0) {
                    stateView.showNoData();
                } else {
                    stateView.showRetry();
                }
            }

            // Code -3 gets the network toast and other non-zero codes get the load-failed toast,
            // even when data was shown.
            if (respBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (respBean.getCode() != 0) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The state view receives the result before the base class handles it.
        stateView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // These defaults apply only to missing keys; without arguments the field initialisers
            // stay in place.
            bookId = args.getInt("book_id", -1);
            userType = args.getInt("user_type", 1);
            currentThemeId = args.getInt("current_theme_id", -1);
            chapterContent = args.getString("book_current_chapter_first_page_content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme_list, container, false);
        findViews();
        setupList();
        return rootView;
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(ThemeListFragment.this, requestCode, true);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (visible) {
            // A fetch happens only while the list is empty, so returning to a page that already
            // has themes does not reload it.
            if (themes == null || themes.isEmpty()) {
                stateView.showLoading();
                BookRepository.getInstance().fetchThemeList(userType);
            }
        } else {
            // Hiding the page stops any refresh spinner that is still running.
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected String getPageName() {
        return ThemeListFragment.class.getSimpleName();
    }

    @Override
    protected String getPageCode() {
        // Only user type 1 gets the first code; every other value gets the second.
        if (userType == 1) {
            return "wkr144_01";
        } else {
            return "wkr144_02";
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull-to-refresh keeps the current tiles until the reply replaces them.
        BookRepository.getInstance().fetchThemeList(userType);
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        BookRepository.getInstance().fetchThemeList(userType);
    }

    @Override
    public void onEmptyClick() {

    }

    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            try {
                ThemeClassifyResourceModel themeModel = themeAdapter.getItem(position);
                if (themeModel != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", themeModel.getTitle());
                    jsonObject.put("id", themeModel.getId());
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14401",
                            "wkr1440101", getBookId(), query(), System.currentTimeMillis(), -1, jsonObject);
                }
            } catch (Exception e) {

            }
        }
    });
}
