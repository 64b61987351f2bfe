/*
 * Shows one book's chapter list and keeps it current through EventBus events rather than direct
 * return values. The first time the page becomes visible with nothing loaded, it asks
 * ChapterDataManager for the list. A successful download response leads to another fetch. Chapters
 * arrive in a BookChapterInfoEvent carrying this fragment's tag, and are then sorted by seq_id,
 * summarised in the update line and handed to the adapter together with the last-read chapter id.
 * Pull-to-refresh re-reads the read status and requests a chapter page. Chapter clicks, sort
 * toggles and item exposures are reported to StatReporter.
 */
package com.zennora.reader.bookdetail.description;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.adapter.ChapterListAdapter;
import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.event.BookChapterInfoEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.ChapterListDownloadEvent;
import com.zennora.reader.event.EventTags;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.RecyclerViewFastScrollBar;
import com.zennora.reader.view.StateView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewBookChapterFragment extends BaseFragment implements OnRefreshListener, StateView.StateListener, ChapterListAdapter.OnChapterClickListener {
    /**
     * Stays -1 unless the arguments carry book_id; onActivityCreated treats any negative value as
     * missing.
     */
    private int bookId = -1;
    private String upackRecId;
    private String cpackUniRecId;
    private String from;
    /**
     * -1 means either not looked up yet or no read status exists; in both cases
     * refreshLastReadChapter queries the repository again.
     */
    private int lastReadChapterId = -1;
    private int page = 0;
    private int sortOrder = 1; // 1: asc, 2: desc
    /**
     * Assigned only from BookChapterInfoEvent and then sorted in place; null or empty means
     * nothing is loaded, which makes setUserVisible request a download.
     */
    private List<BookChapterModel> chapterModels;

    private View rootView;
    private TextView updateInfoView;
    private TextView sortTypeView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerViewFastScrollBar fastScrollBar;
    private StateView stateView;
    private ChapterListAdapter adapter;

    /**
     * Holds the last setUserVisible value, so onResume refreshes only when this page is the one
     * shown.
     */
    private boolean userVisible = false;

    /**
     * The keys written here must match the ones onActivityCreated reads back.
     */
    public static NewBookChapterFragment newInstance(@NonNull BookDetailEntry.DetailParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt("book_id", params.mBookId);
        bundle.putString("upack_rec_id", params.mUpackRecId);
        bundle.putString("cpack_uni_rec_id", params.mCPackUniRecId);
        bundle.putString("from", params.from);
        NewBookChapterFragment fragment = new NewBookChapterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            bookId = arguments.getInt("book_id", -1);
            upackRecId = arguments.getString("upack_rec_id");
            cpackUniRecId = arguments.getString("cpack_uni_rec_id");
            from = arguments.getString("from");
        }
        // Catches both missing arguments and a missing book_id key, since both leave the -1
        // default. stateView is already bound here because onCreateView runs before
        // onActivityCreated.
        if (bookId < 0) {
            ToastUtil.show(getContext(), "参数错误");
            stateView.showRetry();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_book_chapter, container, false);
        findViews();
        stateView.setStateListener(this);
        // Loading stays up until updateChapterView hides it, or until a failure replaces it with
        // the retry or no-data state.
        stateView.showLoading();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            onRefresh(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load-more is off, so pull-to-refresh is the only gesture that reaches onRefresh.
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        fastScrollBar.setRecyclerView(recyclerView);

        // The adapter is created once per fragment and reattached to each new RecyclerView when
        // the view is recreated.
        if (adapter == null) {
            adapter = new ChapterListAdapter(getContext());
            adapter.setOnChapterClickListener(this);
        }
        recyclerView.setAdapter(adapter);
        // Selected means ascending, matching the current sortOrder. The sort click handler
        // uses isSelected to decide which way to toggle.
        sortTypeView.setSelected(sortOrder == 1);
        sortTypeView.setText(sortOrder == 1 ? "正序" : "倒序");
        bindListeners();
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void openNetworkSettings(int position) {
        IntentUtil.openNetworkSetting(this, position, true);
    }

    @Override
    protected void setUserVisible(boolean isUserVisible) {
        super.setUserVisible(isUserVisible);
        userVisible = isUserVisible;
        if (isUserVisible) {
            // Fetches only while nothing is loaded, so returning to a filled page does not
            // refetch; this first request sets both download and force.
            if (chapterModels == null || chapterModels.size() <= 0) {
                downloadChapterList(true, true);
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout h) {
        // Forces a fresh read-status lookup, so a chapter read in the meantime is marked; the
        // spinner is stopped later by updateChapterView or by the increment failure branch.
        refreshLastReadChapter(true);
        ChapterDataManager.getInstance().fetchChapterPage(bookId, (page + 1), "cf");
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        downloadChapterList(true, true);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    public void onChapterClick(BookChapterModel chapterModel) {
        if (chapterModel == null) return;
        // Records the book in view history before opening the reader at the clicked chapter, then
        // reports the click with that chapter id.
        BookRepository.getInstance().addViewHistory(getBookId());
        IntentUtil.startReader(getContext(), getBookId(), chapterModel.id, upackRecId, cpackUniRecId, from);
        StatParams params = new StatParams();
        params.put("chapterid", chapterModel.id);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr15607", "wkr1560702", getBookId(), query(), System.currentTimeMillis(), -1, params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(ChapterBatchDownloadEvent event) {
        // Only a successful batch download for this book reloads the list, with download on but
        // not forced.
        if (event.getBookId() != bookId) {
            return;
        }
        if (event.getCode() == 0) {
            downloadChapterList(true, false);
        }
    }

    private void findViews() {
        updateInfoView = rootView.findViewById(R.id.new_book_chapter_update_info);
        sortTypeView = rootView.findViewById(R.id.new_book_chapter_sort_type);
        refreshLayout = rootView.findViewById(R.id.new_book_chapter_smartRefreshLayout);
        recyclerView = rootView.findViewById(R.id.new_book_chapter_recyclerView);
        fastScrollBar = rootView.findViewById(R.id.new_book_chapter_fastScrollBar);
        stateView = rootView.findViewById(R.id.stateView);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        sortTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state and sortOrder flip together; the stat below reads isSelected,
                // so the two must stay in step.
                if (v.isSelected()) {
                    sortTypeView.setSelected(false);
                    sortTypeView.setText("倒序");
                    sortOrder = 2;
                } else {
                    sortTypeView.setSelected(true);
                    sortTypeView.setText("正序");
                    sortOrder = 1;
                }
                StatParams params = new StatParams();
                // sortby is 0 after switching to ascending and 1 after switching to descending.
                params.put("sortby", sortTypeView.isSelected() ? 0 : 1);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr15607", "wkr1560701", getBookId(), query(), System.currentTimeMillis(), -1, params);
                // Re-sorting is skipped when there are no chapters, because updateChapterView
                // reads the first or last element.
                if (chapterModels != null && !chapterModels.isEmpty()) {
                    updateChapterView();
                }
            }
        });
    }

    /**
     * Every request carries this fragment's tag, which handleLocalloadChapters uses to accept only
     * its own chapter results.
     */
    private void downloadChapterList(boolean download, boolean force) {
        ChapterDataManager.getInstance().fetchChapterList(download, force, bookId, EventTags.NEW_BOOK_CHAPTER_FRAGMENT, "increment_download");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterListDownload(ChapterListDownloadRespBean respBean) {
        // increment_download responses get the lighter failure handling that only ends the
        // refresh; any other tag is treated as a full load, whose failure shows the retry screen.
        if ("increment_download".equals(respBean.getTag())) {
            handleIncrementDownloadResult(respBean);
        } else {
            handleFullDownloadResult(respBean);
        }
    }

    private void handleFullDownloadResult(ChapterListDownloadRespBean respBean) {
        ChapterListDownloadRespBean.DataBean bean = respBean.getData();
        // EventBus delivers the response to every subscriber, so results with no data or for
        // another book are dropped.
        if (bean == null || bean.getBookId() != bookId) {
            return;
        }
        // On success the list is fetched again without force. Code -3 gets the network message and
        // any other failure gets the generic one.
        if (respBean.getCode() == 0) {
            downloadChapterList(true, false);
        } else {
            if (respBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else {
                ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
            }
            stateView.showRetry();
        }
    }

    private void handleIncrementDownloadResult(ChapterListDownloadRespBean respBean) {
        ChapterListDownloadRespBean.DataBean bean = respBean.getData();
        if (bean == null || bean.getBookId() != bookId) {
            return;
        }
        if (respBean.getCode() == 0) {
            // On success the list is fetched with both download and force off; on failure the
            // current list stays and only the spinner stops.
            downloadChapterList(false, false);
        } else {
            if (respBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else {
                ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
            }
            refreshLayout.finishRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterListDownloadEven(ChapterListDownloadEvent event) {
        // Flags downloaded and bought chapter ids with 1. The event is not filtered by book, and
        // it is ignored while no adapter exists.
        if (adapter != null) {
            adapter.markDownloadedIds(event.getDownloadedChapterIds(), 1);
        }
        if (adapter != null) {
            adapter.markBoughtIds(event.getBoughtChapterIds(), 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocalloadChapters(BookChapterInfoEvent event) {
        // Chapter results tagged for other screens are skipped.
        if (!EventTags.NEW_BOOK_CHAPTER_FRAGMENT.equals(event.getTag())) {
            return;
        }
        chapterModels = event.getBookChapterModels();
        if (chapterModels == null || chapterModels.isEmpty()) {
            stateView.showNoData();
        } else {
            // The non-forced lookup keeps an already known last-read chapter and queries only on
            // the first load.
            refreshLastReadChapter(false);
            updateChapterView();
        }
    }

    private void refreshLastReadChapter(boolean force) {
        // With force the repository is always queried; otherwise only while the id is still -1. A
        // missing status resets the id to -1, so the next call queries again.
        if (lastReadChapterId == -1 || force) {
            BookReadStatusModel statusModel = BookRepository.getInstance().getReadStatus(bookId);
            if (statusModel != null) {
                lastReadChapterId = statusModel.chapter_id;
            } else {
                lastReadChapterId = -1;
            }
        }
    }

    private void updateChapterView() {
        // This is where a pending pull-to-refresh ends once new chapters are shown.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        sortChapters();
        // After sorting, the newest chapter (highest seq_id) is last in ascending order and first
        // in descending order. The list must be non-empty, which both callers check.
        BookChapterModel lastUpdateChapter = sortOrder == 1 ?
                chapterModels.get(chapterModels.size() - 1) : chapterModels.get(0);
        BookDetailModel bookDetailModel = BookRepository.getInstance().getBookDetailWithTags(bookId);
        // Adds the completion label and a space before the update text when book detail is cached,
        // and nothing otherwise.
        String finish = bookDetailModel != null ? bookDetailModel.getFinish_cn() + " " : "";
        String updateText = lastUpdateChapter != null ?
                (finish + "更新至" + lastUpdateChapter.name) : finish;
        updateInfoView.setText(updateText);
        scrollListener.checkExposure(recyclerView);
        adapter.setChapters(chapterModels, lastReadChapterId);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Enables fast scrolling only when the items outnumber the visible span; with positions 0
        // to 9 visible the span is 9, so 10 or more items enable it.
        if (adapter.getItemCount() > (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition())) {
            fastScrollBar.setEnabled(true);
        } else {
            fastScrollBar.setEnabled(false);
        }
        // Hiding the state view reveals the list, whether it was showing loading, retry or
        // no-data.
        stateView.hide();
    }

    /**
     * Reports a show stat for each exposed chapter, using the same block and position ids as the
     * click report in onChapterClick.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            if (adapter == null) {
                return;
            }
            BookChapterModel chapterModel = adapter.getItemAt(position);
            if (chapterModel == null) {
                return;
            }
            StatParams params = new StatParams();
            params.put("chapterid", chapterModel.id);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr15607", "wkr1560702", getBookId(), query(), System.currentTimeMillis(), -1, params);
        }
    });

    /**
     * Orders by seq_id, ascending when sortOrder is 1 and descending otherwise; seq_ids 3, 1, 2
     * become 1, 2, 3 or 3, 2, 1. Equal seq_ids compare as 0 and keep their relative order, because
     * Collections.sort is stable.
     */
    private Comparator<BookChapterModel> chapterComparator = new Comparator<BookChapterModel>() {
        @Override
        public int compare(BookChapterModel o1, BookChapterModel o2) {
            if (o1.seq_id > o2.seq_id) {
                return sortOrder == 1 ? 1 : -1;
            } else if (o1.seq_id < o2.seq_id) {
                return sortOrder == 1 ? -1 : 1;
            } else {
                return 0;
            }
        }
    };

    private void sortChapters() {
        // Sorts in place, so the same list object later passed to the adapter is already in
        // display order.
        Collections.sort(chapterModels, chapterComparator);
    }

    @Override
    protected JSONObject buildPageParams() {
        // page_type 3 is attached to this screen's page stats alongside the page id below.
        return StatParams.create().put("page_type", 3);
    }

    @Override
    protected String getPageName() {
        return "NewBookChapterFragment";
    }

    @Override
    protected String getPageId() { return "wkr156"; }

    @Override
    protected boolean shouldReportStat() {
        return true;
    }
}
