/*
 * Shows a paged list of topics that can be pulled to refresh or load more; tapping a topic opens
 * TopicDetailActivity for that id. Requests go to the TopicPresenter singleton, and the responses
 * come back as TopicRespBean events to handlerBookList. The isRefresh flag, set just before each
 * request, tells that handler whether to replace the list or append to it. The first load reads
 * cached topics, and later reloads use the network when it is available.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.bean.TopicInfoModel;
import com.zennora.reader.mvp.presenter.TopicPresenter;
import com.zennora.reader.mvp.model.RespBean.TopicRespBean;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/topiclist")
public class TopicActivity extends BaseActivity implements OnRefreshLoadMoreListener{
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<TopicInfoModel> adapter;
    private View noNetworkView;
    private View settingsButton;
    private View retryButton;
    /**
     * Mirrors the adapter's rows; item clicks read ids from it, and its size is the offset for the
     * next page.
     */
    private List<TopicInfoModel> topicList;
    private int pageSize = 10;
    /**
     * Shared between request and response: it must be set before each fetch so handlerBookList
     * finishes the right refresh-layout state and chooses replace or append.
     */
    private boolean isRefresh;
    private LinearLayoutManager layoutManager;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_topic);
        recyclerView = findViewById(R.id.recycle_list);
        noNetworkView = findViewById(R.id.no_network);
        settingsButton = findViewById(R.id.button_set);
        retryButton = findViewById(R.id.button_try);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        isRefresh = true;
        TopicPresenter.getInstance().fetchTopics(0,pageSize);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefresh = false;
        // Uses the number of topics already loaded as the start offset, so after two full pages of
        // 10 the next request starts at 20.
        TopicPresenter.getInstance().fetchTopics(topicList.size(),pageSize);
    }

    /**
     * Stops both refresh and load-more spinners, since the failed request could have been either.
     */
    protected void showLoadError() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        showNoNetwork(true);
    }

    public void showNoNetwork(boolean show){
        if(!show) {
            refreshLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            // The retry and network-settings buttons are hooked up each time the error view is
            // shown, and a network-error toast is shown along with it.
            settingsButton.setOnClickListener(getButtonClickListener(buttonAction.SET_NETWORK));
            retryButton.setOnClickListener(getButtonClickListener(buttonAction.TRY_REFRESH));
            ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
        }
    }
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_topic);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.topic_list);
        setupList();
        // The first page comes from the cache; network fetches happen on pull-to-refresh,
        // load-more and reloadData.
        TopicPresenter.getInstance().loadCachedTopics(0,pageSize);
    }

    private void setupList(){
        topicList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        adapter = new BaseRecyclerAdapter<TopicInfoModel>(this, R.layout.item_topic_list) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
                View coverLayout = viewHolder.getView(R.id.layout_cover);
                ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
                // The cover is the screen width minus 30dp, and its height is width times 29/80.
                // For example, on a 1080 px screen at density 3 the width is 1080 − 90 = 990 and
                // the height is 990 × 29 / 80 = 358 after integer division.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getApplicationContext(),30.0f);
                layoutParams.height = layoutParams.width * 29 / 80;
                coverLayout.setLayoutParams(layoutParams);
                return viewHolder;
            }

            @Override
            public void convert(ViewHolder holder, int position, TopicInfoModel item) {
                Glide.with(context)
                        .load(item.getCover())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .into((ImageView) holder.getView(R.id.img_bg));
                holder.setText(R.id.tv_name,item.getName());
                holder.setText(R.id.tv_description,item.getDescription());
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The topic id is read from topicList at the clicked position, so topicList has to
                // stay in the same order as the adapter's data.
                Intent intent = new Intent(TopicActivity.this.context,TopicDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("topic_id",topicList.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
                ClickStatManager.getInstance().recordClick(StatCode.TOPIC_LIST.code,topicList.get(position).getId());
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerBookList(TopicRespBean bean){
        if(isRefresh){
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        if(bean.getCode() == 0){
            TopicRespBean.DataBean dataBean = bean.getData();
            // An empty or missing item list returns early, so the list, the no-network view and
            // the adapter are left as they were.
            if(dataBean.getItems() == null) return;
            List<TopicInfoModel> dataList = dataBean.getItems();
            if(dataList.isEmpty()) return;
            showNoNetwork(false);
            // A refresh swaps in the new page in both topicList and the adapter; a load-more
            // appends to both, which keeps positions aligned.
            if(isRefresh){
                topicList.clear();
                topicList.addAll(dataList);
                adapter.setData(dataList);
            } else {
                topicList.addAll(dataList);
                adapter.addData(dataList);
            }
            adapter.notifyDataSetChanged();
        }else if(bean.getCode() == -1 || bean.getCode() == -3){
            showLoadError();
        }
    }

    @Override
    protected void reloadData() {
        isRefresh = true;
        if(NetworkUtils.isNetworkAvailable(this)) {
            TopicPresenter.getInstance().fetchTopics(0, pageSize);
        } else {
            TopicPresenter.getInstance().loadCachedTopics(0, pageSize);
        }
    }

    @Override
    protected void setTitleBarColor(int mTitleBarColor) {
        super.setTitleBarColor(R.color.transparent);
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr42";
    }
}
