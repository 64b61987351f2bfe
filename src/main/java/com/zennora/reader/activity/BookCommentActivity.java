/*
 * Paged list of reviews for one book, with pull-to-refresh and load-more. Requests go out through
 * CommentPresenter with an item offset and a page size of 10, and results arrive as
 * CommentPageRespBean on the EventBus main thread. A single isRefreshing flag, set before each
 * request, tells the handler which spinner to stop and whether to replace or append the list. An
 * empty first page shows the no-content view instead of the list.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter2;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.CommentPageRespBean;
import com.zennora.reader.mvp.presenter.CommentPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookCommentActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener{
    private LinearLayoutManager linearLayoutManager;

    private BaseRecyclerAdapter2<CommentPageRespBean.DataBean.ItemsBean> commentAdapter;
    private Toolbar toolbar;
    private TextView noContentView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView commentList;
    private List<CommentPageRespBean.DataBean.ItemsBean> dataList = new ArrayList<>();
    private int bookId = 0;
    /**
     * This is an item offset, not a page index. It is 0 for a refresh and the current adapter
     * count for load-more.
     */
    private int pageOffset=0;
    private int pageSize = 10;
    /**
     * Shared between onRefresh, onLoadMore and handleCommentPageList. If a refresh and a load-more
     * overlap, the response is handled under whichever flag was set last.
     */
    private boolean isRefreshing = true;
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        noContentView = findViewById(R.id.no_content);
        refreshLayout = findViewById(R.id.srl_book_comment);
        commentList = findViewById(R.id.rv_evaluate);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_book_comment);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.comment);
        Intent intent = getIntent();
        if (intent.hasExtra("book_id")) {
            bookId = intent.getIntExtra("book_id", 0);
        }
        // A missing or non-positive id ends the screen before any view setup or request.
        if (bookId < 1) {
            ToastUtil.show(mContext, "载入失败");
            this.finish();
            return;
        }
        linearLayoutManager = new LinearLayoutManager(this);
        (commentAdapter = new BaseRecyclerAdapter2<CommentPageRespBean.DataBean.ItemsBean>(this,0, R.layout.item_comment) {
            @Override
            public void convert(int position, ViewHolder holder, int viewType, CommentPageRespBean.DataBean.ItemsBean data) {
                // Falls back to the default avatar when the URL is null or empty.
                if(data.getUser().getAvatar()!=null&&!data.getUser().getAvatar().isEmpty()) {
                    holder.setImageUrl(R.id.img_head, data.getUser().getAvatar());
                }else {
                    holder.setImageResource(R.id.img_head, R.drawable.default_avatar);
                }
                holder.setText(R.id.tv_user_name,data.getUser().getNickname());
                holder.setText(com.shengpay.aggregate.R.id.tv_content,data.getContent());
                holder.setText(R.id.tv_time,data.getTime());
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        // 10dp of top padding, converted to pixels.
        int padding = DensityUtil.dp2px(getApplicationContext(), 10.0F);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        commentAdapter.setViewType(1);
        commentList.setLayoutManager(linearLayoutManager);
        commentList.setPadding(0, padding, 0, 0);
        commentList.setAdapter(commentAdapter);
        isRefreshing = true;
        pageOffset = 0;
        // First load at offset 0, like a pull refresh, but it passes true as the final argument,
        // the same as load-more.
        CommentPresenter.getInstance().loadComments(bookId,pageOffset,pageSize,true);
    }

    public void clickHandler(View view) {
        if(view.getId()==R.id.ll_bottom|| view.getId()==R.id.tv_addevaluate){
            // The network check applies only when the user id is 0; for any other user it is
            // skipped.
            if (UserManager.getUserId() == 0 && !NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
                return;
            }
            if(bookId>0){
                IntentUtil.openCommentAdd(mContext, bookId);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommentPageList(CommentPageRespBean respBean){
        if(isRefreshing){
            // Only the spinner that matches the request type is stopped.
            refreshLayout.finishRefresh();
        }else {
            refreshLayout.finishLoadMore();
        }

        if(respBean.getCode()==0) {
            CommentPageRespBean.DataBean dataBean = respBean.getData();
            noContentView.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
            // The list view is shown first; a refresh with a null or empty page then swaps back to
            // the no-content view and returns.
            if(isRefreshing){
                if(dataBean==null|| dataBean.getItems().isEmpty()){
                    noContentView.setVisibility(View.VISIBLE);
                    commentList.setVisibility(View.GONE);
                    return;
                }
                commentAdapter.setData(dataBean.getItems());
            }else {
                // For load-more, a null or empty page is ignored, so the list stays as it was.
                if(dataBean!=null&&dataBean.getItems().size()>0){
                    commentAdapter.addData(dataBean.getItems());
                }
            }
        }else if (respBean.getCode() == -3) {
            ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
        } else {
            ToastUtil.show(getApplicationContext(), R.string.load_failed_retry);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }
    @Override
    protected String getPageCode() {
        return "wkr22";
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        isRefreshing = true;
        pageOffset = 0;
        CommentPresenter.getInstance().loadComments(bookId,pageOffset,pageSize,false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        isRefreshing = false;
        // Next offset equals the number of loaded items. For example, 20 loaded items request
        // items 20 to 29.
        pageOffset = commentAdapter.getItemCount();
        CommentPresenter.getInstance().loadComments(bookId,pageOffset,pageSize,true);
    }
}
