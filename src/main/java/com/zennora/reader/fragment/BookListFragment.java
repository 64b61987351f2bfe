/*
 * Shows one channel's pickable books in a three-column grid, loading pages of 20 through
 * BookRepository and receiving each result as an EventBus event that is ignored unless its tag
 * matches this instance's tag. A refresh replaces the list and prepends a header entry that
 * carries the limit. A load-more appends and takes its offset from the adapter, leaving out header
 * entries. Tapping pick submits the book; on success the book is marked bought in the shelf and
 * detail stores, added to the bookshelf, recorded in the activity's shared tabTitles, and a
 * PickupBookEvent is posted. Book exposures are reported from a scroll listener and whenever the
 * page becomes visible to the user.
 */
package com.zennora.reader.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.activity.PickupBookListActivity;
import com.zennora.reader.adapter.BookListAdapter;
import com.zennora.reader.adapter.ItemSpaceDecoration;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.PickupBookEvent;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.BookListRespBean;
import com.zennora.reader.mvp.model.RespBean.SubmitPickupBookRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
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

/**
 * 挑书活动 挑书列表
 */
public class BookListFragment extends BaseFragment implements OnRefreshLoadMoreListener, StateView.StateListener {
    /**
     * 根试图
     */
    private View rootView;
    /**
     * 刷新布局试图
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 列表试图
     */
    private RecyclerView recyclerView;
    /**
     * 状态试图
     */
    private StateView stateView;
    /**
     * 列表适配器
     */
    private BookListAdapter bookAdapter;
    /**
     * Read from the arguments; when it is missing, initData shows the no-data state and no request
     * is ever sent.
     */
    private ChannelBean channel;
    private int channelId;


    /**
     * Sent with every fetch and submit so that handleBookList and handleSubmitEvent can drop
     * responses that belong to other instances on the same bus; initData appends toString() before
     * the first request.
     */
    private String tag = "CouponBookListFragment" + System.currentTimeMillis();
    /**
     * Tells handleBookList whether the next page replaces the list (true) or is appended (false);
     * it is set before each request is sent.
     */
    private boolean isRefreshing = false;
    private int offset = 0;
    /**
     * Passed to the adapter and also written, as text, into the header entry's name on each
     * non-empty refresh.
     */
    private int limit = 0;
    /**
     * Sent with fetch and submit requests; replaced by the level returned in a successful submit
     * result.
     */
    private int userLevel = 0;

    private void initData() {
        if (getArguments() != null) {
            if (getArguments().containsKey("channel_info")) {
                channel = (ChannelBean) getArguments().getSerializable("channel_info");
            }
            if (getArguments().containsKey("limit")) {
                limit = getArguments().getInt("limit");
            }
            if (getArguments().containsKey("user_level")) {
                userLevel = getArguments().getInt("user_level");
            }
        }
        // Stops before initRecyclerView, so bookAdapter stays null when no channel was given.
        if (channel == null) {
            stateView.showNoData();
            return;
        }
        channelId = channel.getId();
        initRecyclerView();

        // The tag must be final before the first fetch, or the first response would not match and
        // would be dropped.
        tag = tag + toString();
        stateView.showLoading();
        isRefreshing = true;
        // First page: offset is 0 here and the page size is 20, the same as every later request.
        BookRepository.getInstance().fetchPickupBookList(tag, userLevel, channelId, offset, 20);
    }

    private void initRecyclerView() {
        // reportVisibleBooks casts this to LinearLayoutManager, which works because
        // GridLayoutManager extends it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ItemSpaceDecoration());
        bookAdapter = new BookListAdapter(getActivity(), limit);
        bookAdapter.setOnBookClickListener(new BookListAdapter.OnBookClickListener() {
            @Override
            public void onPickupClick(BookInfoBean data) {
                // The result arrives asynchronously in handleSubmitEvent, which matches it by tag.
                BookRepository.getInstance().submitPickupBook(tag, userLevel, data.getId());
                // Statistics failures, such as a JSONException from put, are caught so they cannot
                // disturb the submit that was already sent.
                try {
                    StatReporter.getInstance().recordBookshelfPath(getStatSubPage());
                    JSONObject params = new JSONObject();
                    params.put("gift_bookid", data.getId());
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageId(), getStatSubPage(),
                            "wkr1420101", -1, query(), System.currentTimeMillis(), data.getId(), params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBookClick(View view, BookInfoBean data) {
                // Skips the header entry, whose id is -1, and any entry without a positive id.
                if (data == null || data.getId() <= 0) {
                    return;
                }
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageId(), getStatSubPage(),
                        null, -1, query(), System.currentTimeMillis(), data.getId(), null);
                StatReporter.getInstance().recordBookshelfPath(getStatSubPage());
                IntentUtil.openBookDetail(getActivity(), data.getId(), data.getName());
            }
        });
        recyclerView.setAdapter(bookAdapter);
        recyclerView.addOnScrollListener(exposureTracker);
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.srl_layout);
        recyclerView = rootView.findViewById(R.id.book_rv);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    public static BookListFragment newInstance(ChannelBean channelBean, int userLevel, int limit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel_info", channelBean);
        bundle.putInt("limit", limit);
        bundle.putInt("user_level", userLevel);
        BookListFragment fragment = new BookListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取header item之外的真实item数目
     */
    public int getLoadedBookCount() {
        // Example: a header plus 20 books gives 21 items minus 1 header, so 20.
        return bookAdapter.getItemCount() - countHeaderItems();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefreshing = false;
        // The offset is recomputed from what is actually in the adapter, not from the running
        // offset field.
        offset = getLoadedBookCount();
        // Guards against a negative count before it is sent as a request offset.
        if (offset < 0) offset = 0;
        BookRepository.getInstance().fetchPickupBookList(tag, userLevel, channelId, offset, 20);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        isRefreshing = true;
        // A pull-to-refresh always restarts from the first page.
        offset = 0;
        BookRepository.getInstance().fetchPickupBookList(tag, userLevel, channelId, offset, 20);
    }

    @Override
    public void onRetry() {
        isRefreshing = true;
        offset = 0;
        // Called from the retry state, so the loading view replaces the retry view until the
        // response arrives.
        stateView.showLoading();
        BookRepository.getInstance().fetchPickupBookList(tag, userLevel, channelId, offset, 20);
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void openNetworkSettings(int bookId) {
        IntentUtil.openNetworkSetting(this, bookId, true);
    }

    /**
     * 书籍列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookList(BookListRespBean bookListRespBean) {
        // Responses for other instances are ignored before any UI state is touched.
        if (!tag.equals(bookListRespBean.getTag())) {
            return;
        }
        // Both finish calls run because the pending request may be a refresh or a load-more.
        stateView.hide();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (bookListRespBean.getCode() == 0) {
            List<BookInfoBean> items = bookListRespBean.getData().getItems();
            if (items == null) {
                items = new ArrayList<>();
            }
            if (isRefreshing) {
                if (items.size() > 0) {
                    // The synthetic header has id -1 so countHeaderItems counts it and the click
                    // and exposure code (id > 0) skips it.
                    BookInfoBean headerBean = new BookInfoBean();
                    headerBean.setId(-1);
                    headerBean.setName(limit + "");
                    items.add(0, headerBean);
                    recyclerView.setVisibility(View.VISIBLE);
                    stateView.hide();
                    // This adds the header too, for example 20 books plus 1 header gives 21;
                    // onLoadMore replaces the value with getLoadedBookCount anyway.
                    offset += items.size();
                    isRefreshing = false;
                    bookAdapter.setBooks(items);
                    exposureTracker.checkExposure(recyclerView);
                } else {
                    // An empty first page hides the grid and shows the no-data state instead.
                    recyclerView.setVisibility(View.GONE);
                    stateView.showNoData();
                }
                isRefreshing = false;
                // Clears any earlier end-of-list flag so load-more works again after a refresh.
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh();
            } else {
                if (items.size() > 0) {
                    offset += items.size();
                    bookAdapter.addBooks(items);
                } else {
                    // An empty appended page marks the end of the list, which stops further
                    // load-more calls.
                    refreshLayout.setNoMoreData(true);
                }
            }
        } else {
            // With nothing loaded yet the retry view is shown; otherwise the current list stays
            // and only a toast is shown.
            if (bookAdapter.getItemCount() <= 0) {
                stateView.showRetry();
            } else {
                ToastUtil.show(getString(R.string.network_exception_tips));
            }
        }
    }

    /**
     * 通过计算取出Adapter中是header的位置下标
     */
    private int countHeaderItems() {
        // Counts only leading entries with a negative id, stopping at the first null or
        // non-negative one. Example: ids [-1, 12, 15] give 1. On an exception the count reached so
        // far is returned.
        int headerCount = 0;
        try {
            List<BookInfoBean> items = bookAdapter.getBooks();
            if (items == null) {
                return headerCount;
            }
            for (BookInfoBean book : items) {
                if (book != null && book.getId() < 0) {
                    headerCount++;
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return headerCount;
    }

    /**
     * 预领取结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSubmitEvent(SubmitPickupBookRespBean submitPickupBookRespBean) {
        if (!tag.equals(submitPickupBookRespBean.getTag())) {
            return;
        }
        // The book id is carried back in the response's custom data; when it is absent the id
        // becomes -1.
        int bookId = submitPickupBookRespBean.getCustomData() == null ? -1 : (int) submitPickupBookRespBean.getCustomData();
        if (submitPickupBookRespBean.getCode() == 0) {
            try {
                BookShelfModel shelfBookModel = BookShelfDao.getInstance().getBook(bookId);
                if (shelfBookModel != null) {
                    int bt = shelfBookModel.book_type;
                    // Only book_type 2, 3 or 4 gets has_buy set to 1; books of other types are
                    // left unchanged.
                    if (bt == 2 || bt == 3 || bt == 4) {
                        shelfBookModel.has_buy = 1;
                        BookShelfDao.getInstance().save(shelfBookModel);
                    }
                }
                // The detail store for this book is opened before it is read and updated.
                BookDetailDao.forBook(bookId).open();
                BookDetailModel bookDetailModel = BookDetailDao.forBook(bookId).getBookDetail(bookId);
                if (bookDetailModel != null) {
                    int bt = bookDetailModel.book_type;
                    if (bt == 2 || bt == 3 || bt == 4) {
                        ContentValues values = new ContentValues();
                        values.put("has_buy", 1);
                        BookDetailDao.forBook(bookId).updateBookDetail(bookId, values);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            SubmitPickupBookRespBean.DataBean item = submitPickupBookRespBean.getData();
            StatReporter.getInstance().recordBookshelfPath(getStatSubPage());
            PickupPresenter.getInstance().addToBookshelf(bookId, true, null, getExtSourceId(), getStatPageId(), false);
            // tabTitles is a static collection on PickupBookListActivity shared across fragments;
            // adding the id and redrawing lets the adapter show the book as picked, and exposure
            // reports skip the pick element for it.
            if (!PickupBookListActivity.tabTitles.contains(String.valueOf(bookId))) {
                PickupBookListActivity.tabTitles.add(String.valueOf(bookId));
                bookAdapter.notifyDataSetChanged();
            }
            int level = item.level;
            int unpickup_num = item.unpickup_num;
            // Later fetches and submits send the level the server returned.
            userLevel = level;

            // Broadcasts the new level and remaining pick count to other subscribers.
            EventBus.getDefault().post(new PickupBookEvent(submitPickupBookRespBean.getCode(), level, unpickup_num));
        } else {
            // The server message is shown if present; otherwise the generic network tip is shown.
            String msg = submitPickupBookRespBean.getMessage();
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.show(getString(R.string.network_exception_tips));
            } else {
                ToastUtil.show(msg);
            }
            // On failure the event carries the current level and -1 as the remaining count.
            EventBus.getDefault().post(new PickupBookEvent(submitPickupBookRespBean.getCode(), userLevel, -1));
        }
    }

    private String getStatSubPage() {
        return "wkr14201";
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected String getStatPageId() {
        return "wkr142";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // stateView is null until onCreateView has run.
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pickup_book_layout, container, false);
        findViews();
        // findViews must run first because initData uses stateView and recyclerView.
        initData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports what is on screen when a tab switch makes this page visible, since no scroll may
        // follow.
        if (isVisibleToUser) {
            reportVisibleBooks();
        }
    }

    private void reportVisibleBooks() {
        // setUserVisibleHint can be called before onCreateView or after detach, so each missing
        // piece ends the report quietly.
        if (isDetached()) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        if (bookAdapter == null) {
            return;
        }
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // Both positions are -1 when nothing is laid out, which returns here.
            if (firstVisiblePosition < 0 || lastVisiblePosition < firstVisiblePosition) {
                return;
            }
            // Each visible book with a positive id gets a plain show report; books not yet in
            // tabTitles also get a report with the pick element and gift_bookid.
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                BookInfoBean bookInfo = bookAdapter.getBook(i);
                if (bookInfo != null && bookInfo.getId() > 0) {
                    if (PickupBookListActivity.tabTitles != null) {
                        if (!PickupBookListActivity.tabTitles.contains(String.valueOf(bookInfo.getId()))) {
                            JSONObject params = new JSONObject();
                            params.put("gift_bookid", bookInfo.getId());
                            StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(), getStatSubPage(),
                                    "wkr1420101", -1, query(), System.currentTimeMillis(), bookInfo.getId(), params);
                        }
                    }
                }
                if (bookInfo != null && bookInfo.getId() > 0) {
                    StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(), getStatSubPage(),
                            null, -1, query(), System.currentTimeMillis(), bookInfo.getId(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the fragment and attached in initRecyclerView; handleBookList calls
     * checkExposure after a refresh so the first screen is reported without a scroll.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {

        @Override
        public void onItemExposed(int position) {
            // Exposures are dropped while the fragment is hidden or not the user-visible page.
            if (isVisible() && getUserVisibleHint()) {
                if (position < 0) {
                    return;
                }
                try {
                    BookInfoBean bookInfo = bookAdapter.getBook(position);
                    if (bookInfo != null && bookInfo.getId() > 0) {
                        if (PickupBookListActivity.tabTitles != null) {
                            if (!PickupBookListActivity.tabTitles.contains(String.valueOf(bookInfo.getId()))) {
                                JSONObject params = new JSONObject();
                                params.put("gift_bookid", bookInfo.getId());
                                StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(), getStatSubPage(),
                                        "wkr1420101", -1, query(), System.currentTimeMillis(), bookInfo.getId(), params);
                            }
                        }
                    }
                    if (bookInfo != null && bookInfo.getId() > 0) {
                        StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(), getStatSubPage(),
                                null, -1, query(), System.currentTimeMillis(), bookInfo.getId(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });
}
