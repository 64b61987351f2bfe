/*
 * Shows one topic's detail as a pull-to-refresh list served by BookIndexAdapter: two header rows
 * built from the topic info, followed by the server's book index models. initContent first
 * resolves the topic id from the intent, finishing the screen if no valid id is found. It then
 * shows a loading state and asks TopicPresenter for the detail. handlerBookList takes the EventBus
 * result tagged "topic_detail", rebuilds the header rows and puts them ahead of the server items.
 * The activity also acts as the adapter's click listener and reports book exposures, clicks and
 * conversions under a page code derived from the topic id.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BookIndexAdapter;
import com.zennora.reader.adapter.PayWayItemDecoration;
import com.zennora.reader.bean.TopicInfoModel;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.mvp.presenter.TopicPresenter;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/go/topic")
public class TopicDetailActivity extends BaseActivity implements BookIndexAdapter.BookClickListener, OnRefreshListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private BookIndexAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private StateView stateView;
    private View contentTopView;
    /**
     * Filled from the intent in parseTopicId and replaced by the server's topic when the response
     * carries one; onRefresh, reloadData and getPageCode all read its id.
     */
    private TopicInfoModel topicInfo;
    /**
     * Holds the two header rows from buildHeaderModels; handlerBookList declares a local list with
     * the same name and reads this one through this.models.
     */
    private List<BookIndexModel> models;

    /**
     * Takes the id either from a URI held in the string extra, using its topicid query parameter,
     * or from the int extra topic_id; an id below 1 shows a toast, finishes the screen and returns
     * false.
     */
    private boolean parseTopicId() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            intent.getStringExtra("NTeRQWvye18AkPd6G");
            String data = intent.getStringExtra("NTeRQWvye18AkPd6G");
            Uri switchUri = Uri.parse(data);
            try {
                topicInfo = new TopicInfoModel();
                // For a URI ending in "?topicid=42" the id becomes 42; a missing or non-numeric
                // parameter throws, and the exception is swallowed, so setId is never called.
                topicInfo.setId(Integer.parseInt(switchUri.getQueryParameter("topicid")));
            } catch (Exception e) {
                // ignore
            }
        } else {
            topicInfo = new TopicInfoModel();
            // getIntExtra yields 0 when topic_id is absent, and 0 fails the check below.
            topicInfo.setId(intent.getIntExtra("topic_id", 0));
        }
        if (topicInfo.getId() < 1) {
            ToastUtil.show(context, getString(R.string.missing_topic));
            finish();
            return false;
        }

        return true;
    }

    /**
     * Rebuilds models on each call: index 0 is a view style 5 row holding the cover, and index 1
     * is a view style 6 row holding the intro, each wrapping one BookInfoBean. handlerBookList
     * copies exactly these two indexes, so their order matters. It also sets the toolbar title
     * from the topic name.
     */
    private void buildHeaderModels() {
        if (topicInfo == null) {
            return;
        }

        setToolbarTitle(topicInfo.getName());

        // 构造头部数据
        models = new ArrayList<>();
        BookIndexModel headerModel = new BookIndexModel();
        headerModel.setView_style(5);
        List<BookInfoBean> hderCover = new ArrayList<>();
        BookInfoBean coverBean = new BookInfoBean();
        coverBean.setCover(topicInfo.getCover());
        hderCover.add(coverBean);
        headerModel.setList(hderCover);
        models.add(headerModel);

        // 构造简介数据
        BookIndexModel descModel = new BookIndexModel();
        descModel.setView_style(6);
        List<BookInfoBean> hderDesc = new ArrayList<>();
        BookInfoBean descBean = new BookInfoBean();
        descBean.setIntro(topicInfo.getDescription());
        hderDesc.add(descBean);
        descModel.setList(hderDesc);
        models.add(descModel);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        PayWayItemDecoration itemDecoration = new PayWayItemDecoration(getApplicationContext(), 10);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter gets the application context, and this activity receives its more, banner,
        // book and cover clicks.
        adapter = new BookIndexAdapter(getApplicationContext());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);

        // The same listener drives the exposure reports through scrollListener's callback.
        recyclerView.addOnScrollListener(scrollListener);

    }

    private void initView() {
        contentTopView = findViewById(R.id.lay_content_top);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_topic_detail);
        recyclerView = findViewById(R.id.recycle_list);
        stateView = findViewById(R.id.stateView);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Asks for the detail of the current topic id again; handlerBookList ends the refresh
        // animation when the response arrives.
        TopicPresenter.getInstance().loadTopicDetail(topicInfo.getId());
    }

    /**
     * When the model has a tab key, the path "wkr4301_" plus that key is recorded (key "7" gives
     * "wkr4301_7"). The more list then opens with the model's jump kind, route, name and tab key.
     */
    @Override
    public void onMoreClick(BookIndexModel indexModel) {
        if (indexModel == null) return;

        if (!TextUtils.isEmpty(indexModel.getTab_key())) {
            StatReporter.getInstance().recordBookshelfPath(
                    "wkr4301_" + indexModel.getTab_key());
        }

        IntentUtil.openMore(context,
                indexModel.getJump_kind(),
                indexModel.getReview_route(),
                indexModel.getName(),
                indexModel.getTab_key(), "", null);
    }

    /**
     * Looks up the adapter item at each exposed position. A BookItem reports its one book at its
     * own position, while a ModelItem of view type 4 reports every book in its model's list at
     * indexes 0 to n-1. All other items are skipped.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int visiblePosition) {


            // 上报曝光

            BookIndexAdapter.Item item = adapter.getItem(visiblePosition);
            if (item == null) {
                return;
            }

            if (item instanceof BookIndexAdapter.BookItem) {
                BookIndexAdapter.BookItem bookItem = (BookIndexAdapter.BookItem) item;
                BookInfoBean book = bookItem.getBook();
                int bookPosition = bookItem.getPosition();

                reportBookExposure(bookPosition, book);

                reportConversion(book.getId(), item.getTabKey());
            } else if (item instanceof BookIndexAdapter.ModelItem && item.getViewType() == 4) {

                List<BookInfoBean> items = ((BookIndexAdapter.ModelItem) item).getModel().getList();
                BookInfoBean book;

                for (int i = 0; i < items.size(); i++) {
                    book = items.get(i);
                    reportBookExposure(i, book);

                    reportConversion(book.getId(), item.getTabKey());
                }
            }

        }
    });

    private void reportBookExposure(int mPosition, BookInfoBean book) {
    }

    /**
     * Sends a conversion-rate event through EventTracker and a show stat through StatReporter
     * under the same page code and column. The column is "wkr4301_" plus the tab (tab "12" gives
     * "wkr4301_12") or null when the tab is empty.
     */
    public void reportConversion(int book_id, String cellModelTab) {
        String page_key = getPageCode();
        String key = "wx_book_store_conversion_rate_event";
        String column_id = null;
        if (!TextUtils.isEmpty(cellModelTab)) {
            column_id = "wkr4301_" + cellModelTab;
        }
        EventTracker.getInstance().track("native",
                getExtSourceId(),
                page_key,
                column_id,
                key,
                -1,
                query(),
                System.currentTimeMillis(),
                null,
                book_id,
                null);
        StatReporter.getInstance().reportShow(getExtSourceId(),
                page_key,
                column_id,
                null,
                -1,
                query(),
                System.currentTimeMillis(),
                book_id,
                null);
    }

    @Override
    public void onBannerClick(BannerInfoBean banner, String modelTab) {

    }

    /**
     * Ignores a null book. When a tab is present it records the column path, then counts the click
     * under the topic code and topic id and opens book detail. Finally it sends the conversion
     * event and the native click with the same column id.
     */
    @Override
    public void onBookItemClick(int mPosition, BookInfoBean book, String modelTab) {
        if (book == null) {
            return;
        }
        String column_id = null;

        if (!TextUtils.isEmpty(modelTab)) {
            column_id = "wkr4301_" + modelTab;
            StatReporter.getInstance().recordBookshelfPath(column_id);
        }
        ClickStatManager.getInstance()
                .recordClick(StatCode.TOPIC.code, topicInfo.getId());
        IntentUtil.openBookDetail(context, book.getId(), book.getName(), true);

        if (book != null) {
            String page_key = getPageCode();
            String key = "wx_book_store_conversion_rate_event";
            EventTracker.getInstance().track("native",
                    getExtSourceId(),
                    page_key,
                    column_id,
                    key,
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    null,
                    book.getId(),
                    null);
            StatReporter.getInstance().reportNativeClick(
                    getExtSourceId(),
                    page_key,
                    column_id, null, -1,
                    query(),
                    System.currentTimeMillis(),
                    book.getId(),
                    null);
        }
    }

    /**
     * Opens book detail like onBookItemClick, but records only the bookshelf path and sends no
     * click or conversion stats.
     */
    @Override
    public void onBookCoverClick(BookInfoBean book, String modelTab) {
        if (book == null) {
            return;
        }

        if (!TextUtils.isEmpty(modelTab)) {
            StatReporter.getInstance().recordBookshelfPath("wkr4301_" + modelTab);
        }

        IntentUtil.openBookDetail(context, book.getId());
    }

    @Override
    protected void initContent() {

        // parseTopicId must run first; when it fails, the method returns before any layout is
        // inflated or load requested.
        if (!parseTopicId()) {
            return;
        }

        setContentView(R.layout.activity_topic_detail);
        initView();

        setSupportActionBar(toolbar);
        setToolbarTitle("");

        setupRecyclerView();

        // The loading state stays up until handlerBookList hides it on the tagged response.
        stateView.showLoading();

        TopicPresenter.getInstance().loadTopicDetail(topicInfo.getId());
    }

    /**
     * For topic id 42 this gives "wkr43_42"; when there is no topic or the id is 0 or less, it
     * returns null.
     */
    @Override
    protected String getPageCode() {
        if (topicInfo == null || topicInfo.getId() <= 0) {
            return null;
        }

        return "wkr43_" + topicInfo.getId();
    }

    /**
     * Events with any tag other than "topic_detail" are ignored. Code 0 with data shows the list
     * and rebuilds the header rows, then prepends them. Null data or a non-zero code hides the
     * list and shows the retry state.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handlerBookList(BookIndexRespBean aResp) {
        if ("topic_detail".equals(aResp.getTag())) {
            stateView.hide();
            refreshLayout.finishRefresh();
            if (aResp.getCode() == 0) {
                BookIndexRespBean.DataBean data = aResp.getData();

                if (data == null) {
                    ToastUtil.show(context, getString(R.string.get_topic_detail_failed));
                    refreshLayout.setVisibility(View.GONE);
                    stateView.showRetry();
                    return;
                }

                refreshLayout.setVisibility(View.VISIBLE);
                List<BookIndexModel> models = data.getItems();
                // The topic from the response, when present, replaces the one built from the intent,
                // so the title and header rows follow the server data.
                if (data.getTopic() != null) {
                    topicInfo = data.getTopic();
                }

                // This runs after the topic swap, so the title, cover and intro come from the
                // latest topic.
                buildHeaderModels();
                scrollListener.resetExposure(recyclerView);
                // The header rows are inserted into the server's own list, so 3 server items
                // become 5 rows with the cover at 0 and the intro at 1. When the items are null,
                // the adapter keeps its previous data.
                if (models != null) {
                    models.add(0, this.models.get(0));
                    models.add(1, this.models.get(1));

                    adapter.setData(models);
                }

            } else {
                refreshLayout.finishRefresh();
                refreshLayout.setVisibility(View.GONE);
                stateView.showRetry();
            }
        }
    }

    @Override
    protected void reloadData() {
        // With a network it calls loadTopicDetail; without one it calls reloadTopicDetail.
        if (NetworkUtils.isNetworkAvailable(this)) {
            TopicPresenter.getInstance().loadTopicDetail(topicInfo.getId());
        } else {
            TopicPresenter.getInstance().reloadTopicDetail(topicInfo.getId());
        }
    }

    @Override
    protected void setTitleBarColor(int color) {
        super.setTitleBarColor(R.color.transparent);
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

}
