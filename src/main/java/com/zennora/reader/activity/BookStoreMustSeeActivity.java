package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.bookstore.MustSeeBookAdapter;
import com.zennora.reader.bookstore.event.BookStoreListEvent;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.presenter.BookStoreDataManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The must-see books of the book store: the books of the link's tab as cards, page after page
 * while the list is scrolled to its end. A card opens the book's page; its button reads the book.
 */
@Route(path = "/bookmall/page")
public class BookStoreMustSeeActivity extends BaseActivity implements MustSeeBookAdapter.OnItemClickListener {

    private MustSeeBookAdapter adapter;
    /** The page to ask for next; 0 once the tab has no more. */
    private int nextPage = 1;
    private boolean loading;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getIntent().getStringExtra("page_title"));
        final RecyclerView list = new RecyclerView(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new MustSeeBookAdapter(this, getExtSourceId(), this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        ((ViewGroup) findViewById(R.id.fl_container)).addView(list,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadPage();
    }

    private void loadPage() {
        if (loading || nextPage <= 0) {
            return;
        }
        loading = true;
        BookStoreDataManager.getInstance().requestBookStoreList(requestTag, getIntent().getStringExtra("tab_key"), nextPage,
                getIntent().getStringExtra("taichi_ab_key"), null, false, null, 0, 0, 0, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookStoreList(BookStoreListEvent event) {
        if (!requestTag.equals(event.getTag())) {
            return;
        }
        loading = false;
        NewBookStoreListRespBean.DataBean data = event.getCode() == 0 && event.getData() != null ? event.getData().getData() : null;
        if (data == null || data.getList() == null) {
            nextPage = 0;
            return;
        }
        List<BookInfoBean> books = new ArrayList<>();
        for (NewBookStoreListRespBean.ListBean item : data.getList()) {
            if (item != null && item.getBook() != null) {
                books.add(item.getBook());
            }
        }
        adapter.appendBooks(books);
        nextPage = data.getPage();
    }

    @Override
    public void onItemClick(View view, BookInfoBean item, int position) {
        if (view.getId() == R.id.tv_btn) {
            IntentUtil.startReader(this, item.book.getId());
        } else {
            IntentUtil.startBookDetail(this, item.book.getId(), true);
        }
    }
}
