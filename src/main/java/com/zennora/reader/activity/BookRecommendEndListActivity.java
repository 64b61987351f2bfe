/*
 * Lists recommended books for the intent's book id in a pull-to-refresh list, fetching 10 items
 * per request through BookRepository. Results reach a main-thread EventBus subscriber. isRefresh
 * records whether the latest request was a refresh or a load-more, and the subscriber uses it to
 * choose between replacing and appending and to decide which SmartRefreshLayout indicator to
 * finish. Exposures and row clicks are reported to StatReporter under item code wkr3301.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.RecommendEndListRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书荒推荐站
 */
public class BookRecommendEndListActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private int bookId;
    private boolean isRefresh;
    /**
     * This is an item offset, not a page number. Load-more uses the current item count, so with 20
     * rows the next request asks for 10 items from offset 20.
     */
    private int pageOffset;

    private BaseRecyclerAdapter<BookInfoBean> adapter;

    /**
     * Each exposed position reports a show for the book there; negative positions and null items
     * are skipped.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            if(position < 0){
                return;
            }
            BookInfoBean bean = adapter.getItem(position);
            if(bean != null){
                StatReporter.getInstance().reportShow(getExtSourceId(),getPageId(),"wkr3301",null,getBookId(),query(),System.currentTimeMillis(),bean.getId(),null);
            }
        }
    });
    /**
     * Views must exist before initData, which uses the toolbar and wires up the refresh layout.
     */
    @Override
    protected void initContent() {
        initStatusBar();
        initView();
        initData();
    }

    /**
     * Posts finishLoadMore(0) to run after the current frame, and skips it if the activity is
     * already finishing or destroyed.
     */
    private void scrollToTop() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) return;
                refreshLayout.finishLoadMore(0);
            }
        });
    }


    private void initRecyclerView() {
        LinearLayoutManager manager  = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        DividerDecoration dividerDecoration = new DividerDecoration(context);
        recyclerView.addItemDecoration(dividerDecoration);

        // Binds one row per book; the description is trimmed before display.
        adapter = new BaseRecyclerAdapter<BookInfoBean>(this,R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean item) {
                TomatoImageGroup imageGroup = holder.getView(R.id.tomatoImageGroup);
                imageGroup.setCover(item.getCover(),item.getMark());
                holder.setText(R.id.txt_book_name,item.getName());
                holder.setText(R.id.txt_desc,item.getDescription().trim());
                holder.setText(R.id.txt_auth,item.getAuthor_name());
                holder.setText(R.id.txt_cate,item.getCate1_name());
                holder.setText(R.id.txt_finish,item.getFinish_cn());
                holder.setText(R.id.txt_word_count,item.getWord_count_cn());

            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StatReporter.getInstance().setFromItemCode("wkr3301");
                BookInfoBean bean = adapter.getItem(position);
                IntentUtil.openBookDetail(context,bean.getId(),bean.getName(),true);
                if(bean != null){
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(),getPageId(), "wkr3301",null,getBookId(),query(),System.currentTimeMillis(),bean.getId(),null);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(exposureTracker);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    private void initData() {
        // A missing extra leaves -1, and the request is still sent with it.
        bookId = getIntent().getIntExtra("book_id",-1);
        setSupportActionBar(toolbar);
        setToolbarTitle("书荒推荐站");

        initRecyclerView();
        //初始化页和行偏移
        isRefresh = true;
        pageOffset = 0;

        // The first fetch passes true as the last argument, while refresh and load-more pass
        // false.
        BookRepository.getInstance().fetchBookRecommendEndPage(bookId,pageOffset,10,true);
    }

    private void initView() {
        setContentView(R.layout.activity_book_page_list_no_binding);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view_book_page);
        refreshLayout = findViewById(R.id.srl_book_page_list);
    }


    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected String getPageId() {
        return "wkr33";
    }


    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

//    设置状态栏颜色
    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        //加载
        isRefresh = false;
        // Example: 30 loaded rows give an offset of 30.
        pageOffset = adapter.getItemCount();
        BookRepository.getInstance().fetchBookRecommendEndPage(bookId,pageOffset,10,false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //刷新
        isRefresh = true;
        // A refresh starts from offset 0, and its response replaces all rows.
        pageOffset = 0;
        BookRepository.getInstance().fetchBookRecommendEndPage(bookId,pageOffset,10,false);
    }

    /**
     * The indicator is finished before the code is checked, so it stops even on failure. A refresh
     * also resets exposure tracking so new rows are reported again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookRecommendPage(RecommendEndListRespBean bean){
        if(isRefresh){
            exposureTracker.resetExposure(recyclerView);
            refreshLayout.finishRefresh();
        }else{
            scrollToTop();
        }
        if(bean.getCode() == 0){
            // A success with no data or no items leaves the list unchanged.
            if(bean.getData() == null || bean.getData().getItems() == null){
                return;
            }

            List<BookInfoBean> items = bean.getData().getItems();
            if(isRefresh){
                adapter.setData(items);
            }else{
                adapter.addData(items);
            }
        }else if(bean.getCode() == -3){
            ToastUtil.show(getApplicationContext(),R.string.network_exception_tips);
        }
    }

    /**
     * Only calls the superclass; it adds no behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
