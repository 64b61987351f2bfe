package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.ActiveRecommendAdapter;
import com.zennora.reader.mvp.model.ReqBean.ActiveAppRecommendCategoryBean;
import com.zennora.reader.mvp.model.RespBean.ActiveAppRecommendBookRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The books recommended to a user coming back to the app, with the categories the user likes and
 * may pick; a book opens its page, a category its books.
 */
@Route(path = "/go/activerecommend")
public class AppActiveRecommendBookActivity extends BaseActivity implements ActiveRecommendAdapter.BookItemClickListener {

    // Made with the screen: the sticky recommendation may arrive as the screen registers.
    private final ActiveRecommendAdapter adapter = new ActiveRecommendAdapter(this);

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_active_recommend);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /** The recommendation, as the server sends it, fills the page. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleRecommend(ActiveAppRecommendBookRespBean resp) {
        if (resp.getCode() == 0 && resp.getData() instanceof List) {
            adapter.setData((List<?>) resp.getData());
        }
    }

    @Override
    public void onBookClick(int position, ActiveAppRecommendBookRespBean.ActiveAppRecommendBookInfo info) {
        IntentUtil.openBookDetail(this, parseId(info.getId()), info.getName());
    }

    @Override
    public void onMoreCategoryClick(List<ActiveAppRecommendCategoryBean.DataBean> tags) {
        IntentUtil.startCategoryActivity(this);
    }

    @Override
    public void onCategoryClick(int position, ActiveAppRecommendCategoryBean.DataBean tag) {
        IntentUtil.openCategoryBooks(this, tag.getName(), parseId(tag.getId()), -1, null, false, 0, 0);
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
