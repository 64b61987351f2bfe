/*
 * Shows a paged, vertically scrolling list of books for one tab key taken from the launching
 * intent, with pull-to-refresh and load-more. onSetupContent shows a loading state and asks
 * FinishBookPresenter.loadFinishBooks for the first page. Refresh, load-more, retry and reloadData
 * ask for later pages with pageOffset and pageSize. Responses arrive on the main thread through
 * the EventBus subscriber handleFinishBook, which uses the loading flag to choose between
 * replacing and appending, moves pageOffset on by the number of books received and switches
 * between the list, empty and retry views. Item exposures and clicks go to EventTracker and
 * StatReporter, with page and tag strings built from the tab key.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.FinishBookListRespBean;
import com.zennora.reader.mvp.presenter.FinishBookPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FinishBookListActivity extends BaseActivity implements OnRefreshLoadMoreListener, StateView.StateListener {
    /**
     * Read from the "tab_key" intent extra; sent with every request and used to build the stat
     * page and tag strings.
     */
    private String tabKey;

    /**
     * True after a pull-to-refresh or reload. The next successful response then replaces the list
     * instead of appending to it. That replacing response sets it back to false.
     */
    private boolean loading = false;
    /**
     * Offset of the next page to request, counted in books received since the last replacing
     * response. Example: a refresh returning 10 books sets it to 10, so the next load-more asks
     * for offset 10, and 7 more books make it 17.
     */
    private int pageOffset = 0;
    private int pageSize = 10;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<BookInfoBean> bookAdapter;
    private SmartRefreshLayout refreshLayout;

    private StateView stateView;

    /**
     * Reports each exposed position once the scroll listener calls back; resetExposure is called
     * on it whenever the list is replaced by a refresh.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            // A negative position means the item has no adapter position, so nothing is reported.
            if (position < 0) {
                return;
            }
            BookInfoBean bookInfoBean = bookAdapter.getItem(position);
            if (bookInfoBean != null) {
                EventTracker.getInstance().track("native", getExtSourceId(), getStatPage(), getStatTag(),
                        "wx_book_store_conversion_rate_event", -1,
                        query(), System.currentTimeMillis(), null, bookInfoBean.getId(), null);
                StatReporter.getInstance().reportShow(getExtSourceId(), getStatPage(), getStatTag(), null, -1,
                        query(), System.currentTimeMillis(), bookInfoBean.getId(), null);

            }
        }
    });

    /**
     * Builds the stat tag as "wkr1101_" plus the tab key, for example "wkr1101_abc" for tab key
     * "abc", or null when the key is empty.
     */
    private String getStatTag() {
        String statTag = null;
        if (!TextUtils.isEmpty(tabKey)) {
            statTag = "wkr1101_" + tabKey;
        }
        return statTag;
    }

    private void showList() {
        stateView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the layout manager, divider, row binding, click handling and exposure listener, and
     * registers this activity for refresh and load-more. It uses the views found by initView, so
     * it must run after it.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        DividerDecoration decoration = new DividerDecoration(context);
        recyclerView.addItemDecoration(decoration);
        bookAdapter = new BaseRecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position, final BookInfoBean item) {
                TomatoImageGroup tomatoImageGroup = ((TomatoImageGroup) holder.getView(R.id.tomatoImageGroup));
                // The cover is drawn together with the book's mark by the image group.
                tomatoImageGroup.setCover(item.getCover(), item.getMark());

                holder.setText(R.id.txt_book_name, item.getName());
                holder.setText(R.id.txt_desc, item.getDescription());
                holder.setText(R.id.txt_auth, item.getAuthor_name());
                holder.setText(R.id.txt_cate, item.getCate1_name());
                holder.setText(R.id.txt_finish, item.getFinish_cn());
                holder.setText(R.id.txt_word_count, item.getWord_count_cn());
                // The category view is hidden only when the name is null or empty.
                if (item.getCate1_name() == null || item.getCate1_name().isEmpty()) {
                    holder.getView(R.id.txt_cate).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txt_cate).setVisibility(View.VISIBLE);
                }
            }
        };

        // A click records the bookshelf path under the stat tag, opens the book detail page and
        // reports a native click for the book id.
        bookAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (position < 0) {
                    return;
                }
                StatReporter.getInstance().recordBookshelfPath(getStatTag());
                BookInfoBean bookInfoBean = bookAdapter.getItem(position);
                IntentUtil.openBookDetail(context, bookInfoBean.getId(), bookInfoBean.getName());
                if (bookInfoBean != null) {
                    EventTracker.getInstance().track("native", getExtSourceId(), getStatPage(), getStatTag(),
                            "wx_book_store_conversion_rate_event", -1,
                            query(), System.currentTimeMillis(), null, bookInfoBean.getId(), null);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPage(), getStatTag(), null, -1,
                            query(), System.currentTimeMillis(), bookInfoBean.getId(), null);
                }
            }
        });
        recyclerView.setAdapter(bookAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Sets the toolbar title at 18sp, dropping to 16sp when the text does not fit on one line. An
     * empty title returns at once, which leaves the title view's text unchanged.
     */
    private void setTitle(final String title) {
        if (StringUtils.isEmpty(title)) {
            return;
        }
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Shrink the title font when it does not fit on one line
        toolbarTitle.post(new Runnable() {
            @Override
            public void run() {
                int measuredWidth = toolbarTitle.getMeasuredWidth();
                // breakText returns how many characters fit in the measured width. Example: a
                // 20-character title of which only 15 fit gives 15, which is less than 20, so the
                // size drops to 16sp.
                int count = toolbarTitle.getPaint().breakText(title, true,
                        measuredWidth,
                        null);
                if (count < title.length()) {
                    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                toolbarTitle.setText(title);
            }
        });
    }

    private void showError() {
        stateView.showRetry();
        recyclerView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        stateView.showNoData();
        recyclerView.setVisibility(View.GONE);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        refreshLayout = findViewById(R.id.srl_book_page_list);
        recyclerView = findViewById(R.id.recycler_view_book_page);
        stateView = findViewById(R.id.stateView);
    }

    /**
     * Does not touch loading, so the response is appended to the current list.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        FinishBookPresenter.getInstance().requestFinishBooks(tabKey, pageOffset, pageSize);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Setting loading and zeroing the offset makes the next successful response replace the
        // list.
        loading = true;
        pageOffset = 0;
        FinishBookPresenter.getInstance().requestFinishBooks(tabKey, pageOffset, pageSize);

    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        reloadData();
    }

    @Override
    public void onEmptyClick() {

    }
    @Override
    protected void onSetupContent() {
        Intent intent = getIntent();
        if (!intent.hasExtra("tab_key")) {
            ToastUtil.show(context, getString(R.string.missing_params));
            finish();
            return;
        }
        tabKey = intent.getStringExtra("tab_key");
        setContentView(R.layout.activity_book_page_list);
        initView();
        setSupportActionBar(toolbar);
        String title = getIntent().getStringExtra("page_title");
        setTitle(StringUtils.isEmpty(title) ? "" : title);
        setupRecyclerView();
        stateView.showLoading();
        FinishBookPresenter.getInstance().loadFinishBooks(tabKey, 0, pageSize);
    }

    /** The page's title is its own toolbar_title, sized to fit. */
    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected boolean supportsSwipeBack() {
        return true;
    }

    @Override
    protected String getStatPage() {
        String statPage = null;
        if (!TextUtils.isEmpty(tabKey)) {
            statPage = "wkr11_" + tabKey;
        }
        return statPage;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinishBook(FinishBookListRespBean bean) {
        if (bean.getCode() == 0) {
            if (loading) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            BookIndexModel bookIndexModel = bean.getData().getItems();
            if (bookIndexModel == null) {
                return;
            }
            List<BookInfoBean> bookStoreModels = bookIndexModel.getList();
            bookStoreModels.isEmpty();
            // On a replacing response the offset becomes the size of this page; otherwise it grows
            // by the size of the page just appended.
            if (loading) {
                scrollListener.resetExposure(recyclerView);
                pageOffset = bookStoreModels.size();
                bookAdapter.setData(bookIndexModel.getList());
                loading = false;

            } else {
                pageOffset += bookStoreModels.size();
                bookAdapter.addData(bookStoreModels);
            }

            // The empty view is chosen from the adapter's whole data, not from this page, so an
            // empty load-more page keeps the list visible.
            if (bookAdapter.getData() == null || bookAdapter.getData().isEmpty()) {
                showEmpty();
            } else {
                showList();
            }

        } else {
            if (loading) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            ToastUtil.show(context, getString(R.string.load_failed));
            if (bookAdapter.getData() == null || bookAdapter.getData().isEmpty()) {
                showError();
            } else {
                showList();
            }
        }
    }

    @Override
    protected void reloadData() {
        loading = true;
        pageOffset = 0;
        if (NetworkUtils.isNetworkAvailable(this)) {
            FinishBookPresenter.getInstance().requestFinishBooks(tabKey, pageOffset, pageSize);
        } else {
            FinishBookPresenter.getInstance().loadFinishBooks(tabKey, pageOffset, pageSize);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the state view, for example on return from the network settings
        // it opens.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void openNetworkSettings(int statusBarHeight) {
        IntentUtil.openNetworkSetting(this, statusBarHeight, true);
    }

    @Override
    protected void setStatusBarColor(int resId) {
        // Ignores the requested color and always asks for a transparent status bar.
        super.setStatusBarColor(R.color.transparent);
    }
}
