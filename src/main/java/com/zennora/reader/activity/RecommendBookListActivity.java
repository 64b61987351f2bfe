/*
 * Shows a list of recommended books, for the book list id taken from the intent when one is
 * present. Loads go through PickupPresenter with this screen's requestTag, and the response event
 * is filtered by that tag. The handler then fills the adapter and picks the list, empty or retry
 * state. When the network mode is 0, connectivity is checked first, and the retry view is shown
 * instead of sending a request. Exposures and item clicks produce stat reports.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.RecommendBookAdapter2;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/recommend")
public class RecommendBookListActivity extends BaseActivity implements OnRefreshListener, BaseRecyclerAdapter.ItemClickListener {

    private RecommendBookAdapter2 adapter;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    private BookshelfRecommendRespBean.DataBean selectedBook;
    /**
     * Stays null when the intent has no extra, and is passed to the presenter as it is.
     */
    private String bookListId = null;

    /**
     * Reports each exposed row by book id; negative positions and rows without data are skipped.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int pos) {
            if (pos < 0) {
                return;
            }
            BookshelfRecommendRespBean.DataBean book = adapter.getItemData(pos);
            if (book != null) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr4101", null, -1, query(), System.currentTimeMillis(), book.getId(), null);
            }
        }
    });

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_recommend);
        recyclerView = findViewById(R.id.rv_book_list);
        stateView = findViewById(R.id.stateView);
    }

    /**
     * Used when a load cannot start or fails with code -3; it shows retry and ends any
     * pull-to-refresh.
     */
    protected void showErrorAndStopRefresh() {
        stateView.showRetry();
        refreshLayout.finishRefresh();
    }

    @Override
    protected String getPageCode() {
        return "wkr41";
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // In network mode 0, a request is made only when a connection is available; any other mode
        // requests without checking.
        if (UserManager.getNetworkMode() == 0) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                PickupPresenter.getInstance().loadRecommendBooks(true, bookListId, 2, requestTag, false);
            } else {
                showErrorAndStopRefresh();
            }
        } else {
            PickupPresenter.getInstance().loadRecommendBooks(true, bookListId, 2, requestTag, false);
        }
    }

    @Override
    protected void onInitContent() {
        // The list id is read before the first load, because every request passes it.
        if(getIntent().hasExtra("NTeRQWvye18AkPd6G")){
            bookListId = getIntent().getStringExtra("NTeRQWvye18AkPd6G");
        }
        setContentView(R.layout.activity_recommend_book_list);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.recommend_booklist);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DividerDecoration decoration = new DividerDecoration(mContext);
        recyclerView.addItemDecoration(decoration);
        adapter = new RecommendBookAdapter2(getApplication());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        if (UserManager.getNetworkMode() == 0) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                stateView.showLoading();
                PickupPresenter.getInstance().loadRecommendBooks(true, bookListId, 2, requestTag, false);
            } else {
                stateView.showRetry();
            }
        } else {
            stateView.showLoading();
            PickupPresenter.getInstance().loadRecommendBooks(true, bookListId, 2, requestTag, false);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        selectedBook = adapter.getItemData(position);
        // The item code is recorded as the origin before the book detail opens.
        StatReporter.getInstance().setFromItemCode("wkr4101");
        IntentUtil.openBookDetail(this, selectedBook.getId(), selectedBook.getName());
        if (selectedBook != null) {
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr4101", null, -1, query(), System.currentTimeMillis(), selectedBook.getId(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerBookList(BookshelfRecommendRespBean bookshelfRecommendRespBean) {
        // Responses for other screens' requests are ignored.
        if (!requestTag.equals(bookshelfRecommendRespBean.getTag())) {
            return;
        }
        refreshLayout.finishRefresh();
        if (bookshelfRecommendRespBean.getCode() == 0) {
            // Exposure tracking is reset before the new data, so rows can be reported again after
            // a refresh.
            scrollListener.resetExposure(recyclerView);
            List<BookshelfRecommendRespBean.DataBean> books = bookshelfRecommendRespBean.getData();
            adapter.setDataList(books);
            // A null or empty result shows the no-data view over the cleared list.
            if (books == null || books.isEmpty()) {
                stateView.showNoData();
            } else {
                stateView.hide();
            }
        } else if (bookshelfRecommendRespBean.getCode() == -1) {
            adapter.setDataList(null);
            stateView.showRetry();
        } else if (bookshelfRecommendRespBean.getCode() == -3) {
            showErrorAndStopRefresh();
        }


    }


}
