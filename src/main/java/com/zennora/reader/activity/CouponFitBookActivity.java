package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.BookListAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.VoucherFitBookListRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The books a voucher (voucher_id, the user's user_voucher_id) can be spent on; a tap opens the
 * book's page.
 */
@Route(path = "/go/voucherfitbook")
public class CouponFitBookActivity extends BaseActivity implements BookListAdapter.ItemClickListener {

    private final String requestTag = "CouponFitBookActivity_" + System.identityHashCode(this);
    private BookListAdapter adapter;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_coupon_fit_book);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerDecoration(this));
        adapter = new BookListAdapter(this);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("voucher_id", String.valueOf(getIntent().getStringExtra("voucher_id")));
        params.put("user_voucher_id", String.valueOf(getIntent().getStringExtra("user_voucher_id")));
        BookRepository.getInstance().fetchVoucherFitBookList(requestTag, 0, 20, params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFitBooks(VoucherFitBookListRespBean resp) {
        if (!requestTag.equals(resp.getTag())) {
            return;
        }
        List<BookInfoBean> books = new ArrayList<>();
        if (resp.getCode() == 0 && resp.getData() != null && resp.getData().getItems() != null) {
            books.addAll(resp.getData().getItems());
        }
        adapter.setBooks(books);
        findViewById(R.id.tv_empty_tips).setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int position, View view, BookInfoBean bean) {
        IntentUtil.openBookDetail(this, bean.getId(), bean.getName());
    }

    @Override
    public void onPlayClick(int position, View view, BookInfoBean bean) {
        IntentUtil.openAudioBook(this, bean.getId());
    }
}
