package com.zennora.reader.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.BookListAdapter2;
import com.zennora.reader.fragment.SignInFragment;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailStateViewBean;
import com.zennora.reader.mvp.model.RespBean.SignInRecommendBooksRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The daily sign-in: the sign-in page, with the books recommended to the reader under it (four
 * covers a row; the header row and the styled rows take the whole width).
 */
@Route(path = "/go/signin")
public class SignInActivity extends BaseActivity {

    private BookListAdapter2 recommendAdapter;
    private StateView detailStateView;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_sign_in);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_sign_in);
        if (getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sign_in_fragment, new SignInFragment())
                    .commit();
        }
        RecyclerView recommendList = findViewById(R.id.rv_recommend_books);
        recommendAdapter = new BookListAdapter2(this);
        recommendAdapter.setPageName(getExtSourceId());
        recommendAdapter.setClickListener(new BookListAdapter2.BookClickListener() {
            @Override
            public void onBookClick(BookInfoBean book) {
                IntentUtil.openBookDetail(SignInActivity.this, book.getId(), book.getName(), true);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recommendAdapter.getItemViewType(position) <= 4 ? 1 : 4;
            }
        });
        recommendList.setLayoutManager(layoutManager);
        recommendList.setAdapter(recommendAdapter);
        AccountManager.getInstance().loadSignInRecommendBooks(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecommendBooks(SignInRecommendBooksRespBean bean) {
        if (bean.getCode() == 0) {
            recommendAdapter.setBooks(bean.getData().getItems(), bean.isRefresh());
        }
    }

    /**
     * The sign-in detail failed to load: its place offers to load it again; once it loads, the
     * offer goes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInDetailState(SignInDetailStateViewBean bean) {
        if (bean.isShow()) {
            if (detailStateView != null) {
                detailStateView.hide();
            }
            return;
        }
        if (detailStateView == null) {
            detailStateView = new StateView(this);
            detailStateView.setStateListener(new StateView.StateListener() {
                @Override
                public void onRetry() {
                    AccountManager.getInstance().getSignInDetail();
                }
            });
            ((ViewGroup) findViewById(R.id.sign_in_fragment)).addView(detailStateView);
        }
        detailStateView.showRetry();
    }
}
