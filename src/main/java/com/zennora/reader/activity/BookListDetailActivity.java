/*
 * Shows the books of one book list, chosen by the "book_list_detail_id" intent extra, in a paged
 * list with pull-to-refresh and load-more, and lets the user like books, add them to the bookshelf
 * and collect the list. requestBookList sends a tagged request through BookRepository, and the
 * reply comes back on the main thread as a BookListDetailRespBean event handled by
 * handleBookListDetail. That handler reads the page counter to tell a first page from a later one
 * and rolls it back on failure. Every click, exposure and scroll gesture is also reported through
 * StatReporter with the list id attached.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.event.ChangeBookListCollectStatusEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookListDetailRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own refresh/load-more listener for the SmartRefreshLayout and as the StateView
 * listener for retry and network-settings actions.
 */
public class BookListDetailActivity extends BaseActivity implements OnRefreshLoadMoreListener, StateView.StateListener {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView recyclerView;
    private StateView stateView;
    private TextView collectButton;
    private TextView squareListButton;
    private BaseRecyclerAdapter<BookInfoBean> bookAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Id from the launching intent; it goes into every request, tag, stat report and collect
     * event, and initActivity stops early if it is empty.
     */
    private String bookListId;
    /**
     * Number of the next page to request, not the page on screen: it is 1 after the first page has
     * been requested.
     */
    private int page = 0;
    /**
     * Random per screen instance, so two open copies of this screen for the same list do not take
     * each other's responses.
     */
    private String sessionId = UUID.randomUUID().toString();
    /**
     * Collected state from the last successful response, or 1 after a local collect click; 1 is
     * treated as collected by updateCollectButton.
     */
    private int collectStatus;

    /**
     * Reports a show event for each list position the listener counts as exposed;
     * handleBookListDetail resets it when a first page replaces the data.
     */
    private ExposureScrollListener exposureListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            // The position may have no item, for example after the data changed, so nothing is
            // reported then.
            BookInfoBean bookInfoBean = bookAdapter.getItem(position);
            if (bookInfoBean == null) {
                return;
            }
            StatParams statParams = new StatParams();
            statParams.put("booklistid", bookListId);
            StatReporter.getInstance().reportShow(getExtSourceId(), pageCode(), "wkr16901", "wkr1690101", -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), statParams);
        }
    });

    /**
     * handleBookListDetail is an EventBus subscriber, so responses only reach this screen while it
     * is registered.
     */
    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected String pageCode() {
        return "wkr169";
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.transparent;
    }

    @Override
    protected boolean isUseStatusBarColor() {
        return true;
    }

    @Override
    protected void initActivity() {
        // With a missing id the screen is already finishing, so no layout is set and no views,
        // listeners or requests are created.
        if (!checkIntentParams()) {
            return;
        }
        setContentView(R.layout.activity_book_list_detail);
        initView();
        setSupportActionBar(toolbar);
        setupRecyclerView();
        bindListeners();
        // The loading state is shown before the first request so the list area is covered until
        // handleBookListDetail hides it or switches to no-data or retry.
        stateView.showLoading();
        stateView.setStateListener(this);
        requestBookList(true);
    }

    /**
     * Reads the list id into bookListId; an empty or missing extra shows a toast and finishes the
     * screen, returning false.
     */
    private boolean checkIntentParams() {
        bookListId = getIntent().getStringExtra("book_list_detail_id");
        if (TextUtils.isEmpty(bookListId)) {
            ToastUtil.show(mContext, getString(com.zennora.reader.tianman.R.string.missing_params));
            finish();
            return false;
        }
        return true;
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.book_list_detail_SmartRefreshLayout);
        recyclerView = findViewById(R.id.book_list_detail_RecyclerView);
        stateView = findViewById(R.id.stateView);
        collectButton = findViewById(R.id.book_list_detail_collection);
        squareListButton = findViewById(R.id.mToolBarSquareList);
    }

    private void setupRecyclerView() {
        // Binds each book row, with a like toggle and an add-to-bookshelf button, and opens the
        // book detail page when a row is clicked.
        layoutManager = new LinearLayoutManager(mContext);
        (bookAdapter = new BaseRecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list_detail) {

            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean bean) {
                // A null item leaves the recycled row showing its previous content.
                if (bean == null) {
                    return;
                }
                holder.setImageUrl(R.id.item_detail_book_cover, bean.getCover());
                holder.setText(R.id.item_detail_book_title, bean.getName());
                holder.setText(R.id.item_detail_book_author, bean.getAuthor_name() + " · " + bean.getCate1_name());
                holder.setText(R.id.item_detail_book_add_time, bean.getCreated_cn());

                TextView likeTextView = holder.getView(R.id.item_detail_book_like);
                String likedNum = StringUtils.formatCount(bean.getLiked_num());
                // formatCount output is shown as the count; when it is empty the plain "赞" label
                // is shown instead.
                likeTextView.setText(StringUtils.isEmpty(likedNum) ? "赞" : likedNum);
                likeTextView.setSelected(bean.getIs_like() != 0);

                TextView bookshelfTextView = holder.getView(R.id.item_detail_book_add_bookshelf);
                // An is_already_bookshelf value of 0 means not on the shelf; any other value shows
                // the selected "已在书架" state.
                if (bean.getIs_already_bookshelf() == 0) {
                    bookshelfTextView.setSelected(false);
                    bookshelfTextView.setText("加入书架");
                } else {
                    bookshelfTextView.setSelected(true);
                    bookshelfTextView.setText("已在书架");
                }

                holder.setText(R.id.item_detail_book_content, bean.getDescription());

                holder.getView(R.id.item_detail_book_like).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // The selected state is flipped before toggleLike, which reads the new
                        // state to decide whether to add or remove a like.
                        v.setSelected(!v.isSelected());
                        toggleLike((TextView) v,bean);
                    }
                });
                holder.getView(R.id.item_detail_book_add_bookshelf).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A selected button means the book is already on the shelf, so repeat
                        // clicks do nothing; the button only goes from unselected to selected
                        // here.
                        if (v.isSelected()) {
                            return;
                        }
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // The button switches to the on-shelf state at once, before addToBookshelf
                        // is called, without waiting for a result.
                        v.setSelected(!v.isSelected());
                        ((TextView) v).setText("已在书架");
                        addBookToShelf(bean, "wkr1690103");
                    }
                });
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (bookAdapter == null) {
                    return;
                }
                BookInfoBean book = bookAdapter.getItem(position);
                if (book == null) {
                    return;
                }
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The detail page is opened before the click is reported; the fast-click check
                // above blocks double opens.
                IntentUtil.startBookDetail(BookListDetailActivity.this, book.getId(), false);
                StatParams statParams = new StatParams();
                statParams.put("booklistid", bookListId);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), pageCode(), "wkr16901", "wkr1690101", -1, query(), System.currentTimeMillis(), book.getId(), statParams);
            }
        });
        recyclerView.setAdapter(bookAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-down goes to onRefresh and pull-up to onLoadMore, both ending in requestBookList.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.addOnScrollListener(exposureListener);
    }

    private void bindListeners() {
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatParams statParams = new StatParams();
                statParams.put("booklistid", bookListId);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), pageCode(), "wkr16902", "wkr1690201", -1, query(), System.currentTimeMillis(), -1, statParams);

                // A selected button means the list is not collected yet
                if (!v.isSelected()) {
                    return;
                }
                // Collecting is one-way here: the flag is set locally, the button shows the
                // collected text, and other screens are told via postCollectStatusEvent.
                collectStatus = 1;
                v.setSelected(!v.isSelected());
                collectButton.setText("已收藏");
                BookRepository.getInstance().collectBookList(v.isSelected() ? 1 : 0, bookListId);
                postCollectStatusEvent();
            }
        });
        squareListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()){
                    return;
                }
                StatParams statParams = new StatParams();
                statParams.put("booklistid", bookListId);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), pageCode(), "wkr16903", "wkr1690301", -1, query(), System.currentTimeMillis(), -1, statParams);

                IntentUtil.openBookList(BookListDetailActivity.this);
            }
        });
        recyclerView.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float touchDistance) {
                // A positive touch distance is reported as direction -1 and zero or negative as 1;
                // for example a distance of 12.5 gives -1.
                int direction = touchDistance > 0 ? -1 : 1;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("direction", direction);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), pageCode(), null, "wkr27010444", -1, query(), System.currentTimeMillis(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Selection is the reverse of the collected state: a collected list shows an unselected "已收藏"
     * button, an uncollected one a selected "收藏书单" button, which the collect click handler relies
     * on.
     */
    private void updateCollectButton() {
        if (collectStatus == 1) {
            collectButton.setSelected(false);
            collectButton.setText("已收藏");
        } else {
            collectButton.setSelected(true);
            collectButton.setText("收藏书单");
        }
    }

    /**
     * Updates the bean's like count and flag from the view's already flipped selected state,
     * relabels the view and sends the change; the stat event is still sent when the bean is null.
     */
    private void toggleLike(TextView likeTextView,BookInfoBean bean) {
        StatParams statParams = new StatParams();
        statParams.put("isLike", likeTextView.isSelected() ? 1 : 0);
        int bookId = (bean == null) ? -1 : bean.getId();
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), pageCode(), "wkr16901", "wkr1690102", -1, query(), System.currentTimeMillis(), bookId, statParams);
        if (bean != null) {
            int likes = bean.getLiked_num();
            // For example, with liked_num 5 a click that selects the view stores 6 and is_like 1,
            // and a click that deselects it stores 4 and is_like 0.
            if (likeTextView.isSelected()) {
                bean.setLiked_num(likes + 1);
                bean.setIs_like(1);
            } else {
                bean.setLiked_num(likes - 1);
                bean.setIs_like(0);
            }
            String likedNum = StringUtils.formatCount(bean.getLiked_num());
            likeTextView.setText(StringUtils.isEmpty(likedNum) ? "赞" : likedNum);
            BookRepository.getInstance().likeBookInBookList(likeTextView.isSelected() ? 0 : 1, bookListId, bean.getId());
        }
    }

    /**
     * Reports the click, records rPg as the source item code, then asks PickupPresenter to add the
     * book and shows the success toast right away; a null bean is only reported.
     */
    private void addBookToShelf(BookInfoBean bookInfoBean, String rPg) {
        int bookId = (bookInfoBean == null) ? -1 : bookInfoBean.getId();
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), pageCode(), "wkr16901", rPg, -1, query(), System.currentTimeMillis(), bookId, null);
        StatReporter.getInstance().setFromItemCode(rPg);
        if (bookInfoBean != null) {
            PickupPresenter.getInstance().addToBookshelf(bookInfoBean.getId(), true, null, getExtSourceId(), pageCode(), "", "", "", true, rPg);
            ToastUtil.show(R.string.add_book_shelf_success);
        }
    }

    /**
     * Runs on the layout's message queue and is skipped if the screen has closed by then, since
     * the response can arrive late.
     */
    private void finishRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    private void finishLoadMore() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // A delay of 0 ends the load-more animation at once.
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    /**
     * Broadcasts that this list is now collected so other subscribers can update their state.
     */
    private void postCollectStatusEvent() {
        ChangeBookListCollectStatusEvent event = new ChangeBookListCollectStatusEvent();
        event.isSucess = true;
        event.id = bookListId;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestBookList(true);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestBookList(false);
    }

    /**
     * Retry always starts again from the first page.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        requestBookList(true);
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this,requestCode,true);
    }

    @Override
    public void onEmptyClick() {

    }

    /**
     * A refresh resets page to 0; the request then sends the current page and advances it, so a
     * refresh asks for page 0 and leaves page at 1. Pages hold 10 books.
     */
    private void requestBookList(boolean refresh) {
        if (refresh) {
            page = 0;
        }
        BookRepository.getInstance().getBookListDetail(bookListId, page++, 10, buildRequestTag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookListDetail(BookListDetailRespBean respBean) {
        // Responses whose tag does not match this instance and list id are ignored, including
        // replies for other open copies of the screen.
        if (!buildRequestTag().equals(respBean.getTag())) {
            return;
        }
        // page has already been advanced, so 1 means the first page was requested
        if (page == 1) {
            // Stops whichever animation matches the request that was made.
            finishRefresh();
        } else {
            finishLoadMore();
        }
        // A successful response also refreshes the collected state, so the button follows the
        // server on every page.
        if (respBean.getCode() == 0 && respBean.hasData()) {
            List<BookInfoBean> books = respBean.getData().getBooks();
            collectStatus = respBean.getData().getIs_collect();
            updateCollectButton();
            // An empty page shows the no-data state only for the first page; on later pages it
            // just ends loading more.
            if (books.isEmpty()) {
                if (page == 1) {
                    stateView.showNoData();
                }
                refreshLayout.setEnableLoadMore(false);
            } else {
                stateView.hide();
                refreshLayout.setEnableLoadMore(true);
                // A first page replaces the data and resets exposure so rows are reported again;
                // later pages are appended.
                if (page == 1) {
                    exposureListener.resetExposure(recyclerView);
                    bookAdapter.setData(books);
                } else {
                    bookAdapter.addData(books);
                }
            }
        } else {
            // On failure a first page shows retry and a later page keeps the current list, then
            // page is stepped back so the same page is asked for again; for example a failed page
            // 1 request sets page from 2 back to 1.
            if (page == 1) {
                stateView.showRetry();
            } else {
                stateView.hide();
            }
            page -= 1;
        }
    }

    // Tag that ties responses to this screen instance and book list
    private String buildRequestTag() {
        return sessionId + "_" + bookListId;
    }
}
