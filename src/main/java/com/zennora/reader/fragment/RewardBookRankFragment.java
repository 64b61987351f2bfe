/*
 * Shows a reward ranking of books in a three-column grid, with the first two entries swapped so
 * rank 1 sits in the middle of the top row. The first request through RankPresenter returns a list
 * of book entries (items) and a list of ranking entries (book_ranks). Scrolling near the end then
 * asks for the books of the next 20 ranking entries past those already held. After each batch,
 * refreshDisplayBooks rebuilds the shown list and hasMore. Responses come back on the main thread
 * through two EventBus handlers, each filtered by this instance's requestTag, and rankType picks
 * the _tr or _wr suffix used in page ids and statistic codes.
 */
package com.zennora.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.RankItemDecoration3;
import com.zennora.reader.adapter.RewardBookRankAdapter;
import com.zennora.reader.listener.OnRankItemClickListener;
import com.zennora.reader.mvp.model.RespBean.RankBooksRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardBookRankRespBean;
import com.zennora.reader.mvp.presenter.RankPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RewardBookRankFragment extends BaseFragment implements StateView.StateListener, OnRefreshListener {
    private View contentView;
    private RecyclerView rankListView;
    private StateView stateView;
    private RefreshLayout refreshLayout;
    private RewardBookRankAdapter rankAdapter;
    /**
     * Made unique per instance by the current time, so only this fragment's responses pass the
     * handlers' tag checks.
     */
    private String requestTag = "RewardBookRankFragment" + System.currentTimeMillis();
    private int rankType;
    private int pageIndex = 0;
    /**
     * Tells handleRankList whether a list response replaces rankBooks (true) or is appended; it
     * starts true and only loadMore clears it.
     */
    private boolean refreshing = true;
    /**
     * True while rankBooks holds fewer entries than simpleBookRanks; refreshDisplayBooks
     * recomputes it, and a list response without data clears it.
     */
    private boolean hasMore = true;
    /**
     * Set by loadMore and cleared by handleRankBooks, so scrolling does not send a second batch
     * while one is pending.
     */
    private boolean loadingMore = false;
    /**
     * Books in rank order as received; the source of displayBooks and, through its size, the start
     * of the next batch.
     */
    private List<RewardBookRankRespBean.DataBean.BookRankBean> rankBooks;
    private List<RewardBookRankRespBean.DataBean.SimpleBookRank> simpleBookRanks;
    /**
     * What the adapter shows: rankBooks with padding placeholders (-1), the first two swapped and
     * a trailing footer entry (-2). Grid positions index into this list.
     */
    private List<RewardBookRankRespBean.DataBean.BookRankBean> displayBooks;

    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int index) {
            // Placeholder and footer entries are not reported.
            if (index >= 0 && index < displayBooks.size()) {
                RewardBookRankRespBean.DataBean.BookRankBean bookRankBean = displayBooks.get(index);
                if (bookRankBean != null) {
                    switch (bookRankBean.data_type) {
                        case -1:
                        case -2:
                            return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The first two positions are swapped in the list, so map them back to their rank
                        int rank = 1;
                        if (index == 0) {
                            rank = 2;
                        } else if (index == 1) {
                            rank = 1;
                        } else {
                            // Positions from 2 on are not affected by the swap, so index 2 reports
                            // rank 3.
                            rank = index + 1;
                        }
                        jsonObject.put("rank", String.valueOf(rank));
                        StatReporter.getInstance().reportShow(getExtSourceId(),
                                getPageId(),
                                "wkr10201" + getTypeSuffix(), null, -1,
                                query(),
                                System.currentTimeMillis(),
                                bookRankBean.book_id,
                                jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    });

    private void initRecyclerView() {
        // Three columns, so the first three display entries form the top row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                3);
        rankListView.setLayoutManager(layoutManager);
        rankListView.addItemDecoration(new RankItemDecoration3());
        rankListView.addOnScrollListener(scrollListener);
        rankAdapter = new RewardBookRankAdapter(getActivity());
        rankAdapter.setOnItemClickListener(new OnRankItemClickListener() {
            @Override
            public void onItemClick(int index, int actionType, String actionUrl) {
                // The path is recorded for every click, even for an index that turns out to be out
                // of range.
                StatReporter.getInstance().recordBookshelfPath("wkr10201" + getTypeSuffix());
                if (index >= 0) {
                    try {
                        if (index >= displayBooks.size()) {
                            return;
                        }
                        RewardBookRankRespBean.DataBean.BookRankBean bookRankBean = displayBooks.get(index);
                        if (bookRankBean != null) {
                            // Placeholders and the footer skip the click event but still reach
                            // dispatchAction below.
                            if (bookRankBean.data_type != -1 && bookRankBean.data_type != -2) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    int rank = 1;
                                    if (index == 0) {
                                        rank = 2;
                                    } else if (index == 1) {
                                        rank = 1;
                                    } else {
                                        rank = index + 1;
                                    }
                                    jsonObject.put("rank", String.valueOf(rank));
                                    StatReporter.getInstance().reportNativeClick(getExtSourceId(),
                                            getPageId(),
                                            "wkr10201" + getTypeSuffix(), null, -1,
                                            query(),
                                            System.currentTimeMillis(),
                                            bookRankBean.book_id,
                                            jsonObject);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Runs for any index from 0 up to the display size, using the action type and
                    // URL the adapter passed in.
                    IntentUtil.dispatchAction(getActivity(), actionType, actionUrl);
                }
            }
        });

        rankListView.setAdapter(rankAdapter);
        rankListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (rankAdapter.getItemCount() <= 0) {
                    return;
                }

                // Loads more only on a downward scroll, with data left and no batch pending, once
                // the last visible position is within five of rankBooks.size(). This is the book
                // count, not the longer display list; e.g. with 50 books it fires from position
                // 45.
                if (dy > 0) {
                    if (hasMore && !loadingMore) {
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int size = rankBooks == null ? 0 : rankBooks.size();
                        if (size > 0 && lastVisibleItemPosition >= size - 5) {
                            loadMore();
                        }
                    }
                }
            }
        });

        // The first request, with size 200, goes out as soon as the grid is built, which happens
        // inside onCreateView.
        stateView.showLoading();
        RankPresenter.getInstance().loadRankList(rankType, pageIndex, 200, requestTag);
    }

    private void initViews() {
        refreshLayout = contentView.findViewById(R.id.src_refresh);
        refreshLayout.setOnRefreshListener(this);
        rankListView = contentView.findViewById(R.id.rank_list_rv);
        stateView = contentView.findViewById(R.id.stateView);
        stateView.setStateListener(this);

    }

    public static RewardBookRankFragment newInstance(int type) {
        RewardBookRankFragment fragment = new RewardBookRankFragment();
        Bundle args = new Bundle();
        args.putInt("wkwfreader.intent.extra.RANK_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * rankType 0 gives "_tr"; any other value gives "_wr".
     */
    private String getTypeSuffix() {
        if (rankType == 0) {
            return "_tr";
        }
        return "_wr";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without the argument rankType stays 0, which selects the _tr ranking.
        if (args != null && args.containsKey("wkwfreader.intent.extra.RANK_TYPE")) {
            rankType = args.getInt("wkwfreader.intent.extra.RANK_TYPE", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_book_rank_layout, container, false);
        // initViews must come first, since initRecyclerView uses stateView and rankListView and
        // sends the first request.
        initViews();
        initRecyclerView();
        return contentView;
    }

    @Override
    protected String getTitle() {
        return "RewardBookRankFragment";
    }

    @Override
    protected boolean hasStatistics() {
        return true;
    }

    /**
     * Rebuilds displayBooks from rankBooks. Example: books A, B, C, D become B, A, C, D plus the
     * footer; a single book A is padded to A, p, p and then becomes p, A, p plus the footer. The
     * adapter receives the same list object each time.
     */
    private void refreshDisplayBooks() {
        if (displayBooks == null) {
            displayBooks = new ArrayList<>();
        }
        displayBooks.clear();
        if (rankBooks != null) {
            displayBooks.addAll(rankBooks);
        }
        // With no books this only shows the no-data state; the adapter contents and hasMore stay
        // as they were.
        if (displayBooks.size() == 0) {
            stateView.showNoData();
            return;
        }
        // Pad to at least three entries so the podium row is complete
        if (displayBooks.size() == 1) {
            displayBooks.add(new RewardBookRankRespBean.DataBean.BookRankBean(-1));
            displayBooks.add(new RewardBookRankRespBean.DataBean.BookRankBean(-1));
        } else if (displayBooks.size() == 2) {
            displayBooks.add(new RewardBookRankRespBean.DataBean.BookRankBean(-1));
        }

        // Put the second book first so the first book sits in the middle of the top row
        RewardBookRankRespBean.DataBean.BookRankBean bookRankBean = displayBooks.remove(1);
        displayBooks.add(0, bookRankBean);
        displayBooks.add(new RewardBookRankRespBean.DataBean.BookRankBean(-2));

        rankAdapter.setData(displayBooks);
        rankAdapter.notifyDataSetChanged();
        // Example: 200 ranking entries with 70 books held gives hasMore true; once 200 are held it
        // becomes false.
        final int count1 = rankBooks == null ? 0 : rankBooks.size();
        final int count2 = simpleBookRanks == null ? 0 : simpleBookRanks.size();
        hasMore = count1 < count2;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Restarts at page 0 in replace mode; rankBooks is swapped only when the response arrives,
        // so the old rows stay until then.
        refreshing = true;
        pageIndex = 0;
        RankPresenter.getInstance().loadRankList(rankType, pageIndex, 200, requestTag);
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        refreshing = true;
        pageIndex = 0;
        RankPresenter.getInstance().loadRankList(rankType, pageIndex, 200, requestTag);
    }

    @Override
    public void onEmptyClick() {
        // Same reload as onRetry, started from the empty state.
        stateView.showLoading();
        refreshing = true;
        pageIndex = 0;
        RankPresenter.getInstance().loadRankList(rankType, pageIndex, 200, requestTag);
    }

    @Override
    public void openNetworkSettings(int position) {
        IntentUtil.openNetworkSetting(this, position, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankBooks(RankBooksRespBean respBean) {
        // The tag check comes before everything else, including ending the load-more animation.
        if (!requestTag.equals(respBean.getTag())) {
            return;
        }
        refreshLayout.finishLoadMore();
        // Cleared even on failure, so a later scroll can retry; rankBooks is then unchanged, and
        // loadMore asks for the same range again.
        loadingMore = false;
        if (respBean.getCode() == 0) {
            final RankBooksRespBean.DataBean data = respBean.getData();
            List<RewardBookRankRespBean.DataBean.BookRankBean> newBooks = data.items;
            if (rankBooks == null) {
                rankBooks = new ArrayList<>();
            }
            // Appended without clearing; the batch starts at the rankBooks size that loadMore
            // used.
            rankBooks.addAll(newBooks);
            refreshDisplayBooks();
        } else {
            ToastUtil.show(R.string.load_failed_retry);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankList(RewardBookRankRespBean respBean) {
        if (!requestTag.equals(respBean.getTag())) {
            return;
        }
        // Both finish calls run, since this response can end either a pull-to-refresh or the first
        // load.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        List<RewardBookRankRespBean.DataBean.BookRankBean> bookRankList = new ArrayList<>();
        if (respBean.getCode() == 0) {
            RewardBookRankRespBean.DataBean data = respBean.getData();
            if (data != null) {
                bookRankList = data.items;
                // Each good response replaces simpleBookRanks, the list that loadMore slices.
                simpleBookRanks = data.book_ranks;
            } else {
                hasMore = false;
            }
        } else {
            // On an error with books already held, the old list stays and no state is shown: the
            // empty bookRankList falls through to the else branch below, which acts only when
            // rankBooks is empty.
            if (rankBooks == null || rankBooks.isEmpty()) {
                stateView.showRetry();
                return;
            }
        }
        if (bookRankList != null && !bookRankList.isEmpty()) {
            if (refreshing) {
                if (rankBooks == null) {
                    rankBooks = new ArrayList<>();
                }
                rankBooks.clear();
                rankBooks.addAll(bookRankList);
                // Exposure tracking is reset so the items of the replaced list are reported again.
                scrollListener.resetExposure(rankListView);
            } else {
                if (rankBooks == null) {
                    rankBooks = new ArrayList<>();
                }
                rankBooks.addAll(bookRankList);
            }
            refreshDisplayBooks();
            stateView.hide();
        } else {
            if (rankBooks == null
                    || rankBooks.isEmpty()) {
                // With nothing to show, refreshDisplayBooks sets the no-data state and leaves
                // hasMore as it was, and the no-data state is then set again.
                refreshDisplayBooks();
                stateView.showNoData();
            }
        }
    }

    public void loadMore() {
        refreshing = false;
        loadingMore = true;
        // Needs rankBooks and simpleBookRanks non-null, with rankBooks the shorter. The scroll
        // check ensures this: it needs books held, and hasMore is then the size comparison made by
        // refreshDisplayBooks. Example: with 50 held of 200, entries 50 to 69 are requested; with
        // 195 held, entries 195 to 199.
        final int start = rankBooks.size();
        final int end = Math.min(start + 20, simpleBookRanks.size());
        List<RewardBookRankRespBean.DataBean.SimpleBookRank> subList = simpleBookRanks.subList(start, end);
        RankPresenter.getInstance().loadRankBooks(subList, requestTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // stateView is null until onCreateView has run.
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getPageId() {
        // E.g. "wkr102_tr" for rankType 0; the statistic codes append the same suffix to
        // "wkr10201".
        return "wkr102" + getTypeSuffix();
    }
}
