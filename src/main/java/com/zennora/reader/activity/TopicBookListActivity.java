/*
 * Shows a topic's books in a pull-to-refresh list, loading them through TopicPresenter and
 * receiving the results as EventBus events. initContent inflates the layout and reads the tab key
 * from the intent. It then wires the list and asks for the first load, and handlerBookList later
 * replaces the shared books list and passes it to the adapter. The click listener and the exposure
 * callback both index into books, so their positions refer to the list last delivered. A response
 * code of -3 replaces the list with the no-network view, whose buttons are bound when that view is
 * shown.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.TopicBookListRespbean;
import com.zennora.reader.mvp.presenter.TopicPresenter;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;

public class TopicBookListActivity extends BaseActivity implements OnRefreshListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    /**
     * 当前页
     */
    private int pageIndex = 0;

    /**
     * 标签元素
     */
    private int tabKey = 0;

    /**
     * Built in setupRecyclerView with an anonymous convert that fills one item_book_list row per
     * ItemsBean.
     */
    private BaseRecyclerAdapter<TopicBookListRespbean.DataBean.ItemsBean> adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set only by handlerBookList, from a non-empty item list; it is null until such a response
     * arrives.
     */
    private List<TopicBookListRespbean.DataBean.ItemsBean> books;

    private View noNetworkView;
    private View settingsButton;
    private View retryButton;

    /**
     * Reports one show event per exposed position, using that position's book id and the fixed
     * column code the click handler also uses.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int visiblePosition) {
            // 上报曝光

            if (visiblePosition < 0) return;

            TopicBookListRespbean.DataBean.ItemsBean book = books.get(visiblePosition);
            if (book != null) {
                StatReporter.getInstance().reportShow(getExtSourceId(),
                        getPageCode(), "wkr4401",
                        null, -1, query(), System.currentTimeMillis(),
                        book.getId(), null);
            }

        }
    });

    /**
     * Needs recyclerView and refreshLayout from initView, so initContent calls it only after
     * initView and after the tab key check has passed.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        DividerDecoration itemDecoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new BaseRecyclerAdapter<TopicBookListRespbean.DataBean.ItemsBean>(this, R.layout.item_book_list) {
            @Override
            public void convert(final ViewHolder holder, int position,
                                final TopicBookListRespbean.DataBean.ItemsBean common) {
                // The cover and its mark go to the image group in a single call; each remaining
                // field is plain text on its own view.
                TomatoImageGroup group = holder.getView(R.id.tomatoImageGroup);
                group.setCover(common.getCover(), common.getMark());
                holder.setText(R.id.txt_book_name, common.getName());
                holder.setText(R.id.txt_auth, common.getAuthor_name());
                holder.setText(R.id.txt_desc, common.getDescription());
                holder.setText(R.id.txt_cate, common.getCate1_name());
                holder.setText(R.id.txt_finish, common.getFinish_cn());
                holder.setText(R.id.txt_word_count, common.getWord_count_cn());
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bookshelf path is recorded first, then the click is counted, the detail
                // screen opened and the native click reported.
                StatReporter.getInstance().recordBookshelfPath("wkr4401");

                TopicBookListRespbean.DataBean.ItemsBean book = books.get(position);
                if (book != null) {
                    // The click is counted under the topic stat code together with the current
                    // page index.
                    ClickStatManager.getInstance()
                            .recordClick(StatCode.TOPIC.code, pageIndex);
                    IntentUtil.openBookDetail(context, book.getId(), book.getName());

                    StatReporter.getInstance().reportNativeClick(
                            getExtSourceId(), getPageCode(),
                            "wkr4401", null, -1,
                            query(), System.currentTimeMillis(),
                            book.getId(), null);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is handled by this activity's onRefresh.
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Only looks up views, so it must run after setContentView; the no-network buttons get their
     * listeners later, in setNoNetworkVisible.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);

        recyclerView = findViewById(R.id.recycle_list);
        refreshLayout = findViewById(R.id.srl_list);

        // 无网络视图
        noNetworkView = findViewById(R.id.no_network);
        settingsButton = findViewById(R.id.button_set);
        retryButton = findViewById(R.id.button_try);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Asks for the same page and tab again; the response lands in handlerBookList, which ends
        // the refresh animation.
        TopicPresenter.getInstance().reloadTopicBookList(pageIndex, tabKey);
    }


    /**
     * 显示无网络
     */
    protected void showNoNetwork() {
        setNoNetworkVisible(true);
    }

    /**
     * 是否显示无网络视图
     */
    public void setNoNetworkVisible(boolean visible) {
        // Switches between the list and the no-network view; each time the no-network view is
        // shown, both buttons are bound again to BaseActivity's button actions.
        if (!visible) {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(getButtonClickListener(buttonAction.SET_NETWORK));
            retryButton.setOnClickListener(getButtonClickListener(buttonAction.TRY_REFRESH));
        }
    }

    @Override
    protected void initContent() {

        setContentView(R.layout.activity_topic_book_list);
        initView();

        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.topic_detail);

        Intent intent = getIntent();
        // Without a tab_key extra the screen shows a toast and finishes before the list is wired
        // or any load is requested.
        if (!intent.hasExtra("tab_key")) {
            ToastUtil.show(context, getString(R.string.missing_topic));
            finish();
            return;
        }
        // The page_title extra overrides the resource title set just above.
        toolbar.setTitle(intent.getStringExtra("page_title"));
        // The key arrives as a string and is parsed, so "12" gives 12; a non-numeric value throws
        // NumberFormatException from Integer.valueOf.
        tabKey = Integer.valueOf(intent.getStringExtra("tab_key"));

        setupRecyclerView();

        // The result is delivered asynchronously to handlerBookList.
        TopicPresenter.getInstance().loadTopicBookList(pageIndex, tabKey);
    }


    /**
     * Runs on the main thread and ends the refresh animation for every response; codes other than
     * 0 and -3 do nothing more.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handlerBookList(TopicBookListRespbean aResp) {
        refreshLayout.finishRefresh();
        if (aResp.getCode() == 0) {
            TopicBookListRespbean.DataBean data = aResp.getData();

            if (data == null) {
                ToastUtil.show(context, getString(R.string.get_topic_detail_failed));
                return;
            }
            // books is replaced after the empty check. An empty or missing item list returns
            // without touching books, the adapter or the no-network view.
            List<TopicBookListRespbean.DataBean.ItemsBean> items = data.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            books = items;

            setNoNetworkVisible(false);

            // Exposure tracking is reset before the adapter receives the new list, so positions
            // are reported against the fresh data.
            scrollListener.resetExposure(recyclerView);
            adapter.setData(books);
        } else if (aResp.getCode() == -3) {
            showNoNetwork();
        }
    }

    @Override
    protected void reloadData() {
        // With a network it calls reloadTopicBookList; without one it calls loadTopicBookList,
        // both with the current page and tab.
        if (NetworkUtils.isNetworkAvailable(this)) {
            TopicPresenter.getInstance().reloadTopicBookList(pageIndex, tabKey);
        } else {
            TopicPresenter.getInstance().loadTopicBookList(pageIndex, tabKey);
        }
    }

    @Override
    protected void setTitleBarColor(int color) {
        // The passed color is ignored, and the title bar is always set to transparent.
        super.setTitleBarColor(R.color.transparent);
    }

    @Override
    protected String getPageCode() {
        // Every show and click report on this screen is sent under this page code.
        return "wkr44";
    }

    @Override
    public boolean isImmersive() {
        return true;
    }
}
