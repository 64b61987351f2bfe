/*
 * Shows paged search results for a keyword in a pull-to-refresh list, and logs shows and clicks of
 * the results and of two optional entries below the list. Each page is requested through
 * BookRepository with the tag "SearchListFragment" and comes back as a BookListRespBean on the
 * main thread through EventBus. handlerBookList then either replaces the list, when resetAndSearch
 * has set isRefreshing, or appends to it after onLoadMore. The keyword, from, offset and limit
 * fields are shared by the request side and the response side, and the query terms returned by the
 * server decide which text in each row is coloured. Preferences decide whether a book-report entry
 * and a hot-read entry appear, and onLoadMore can hand off to a ScrollLimitListener once the user
 * has scrolled far enough.
 */
package com.zennora.reader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.activity.SearchActivity;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.TagFlowAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.SearchBookBean;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.ReportBookDialog;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookListRespBean;
import com.zennora.reader.mvp.presenter.BookReportPresenter;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.mvp.presenter.SearchRecommendManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Registers itself with the refresh layout, so a pull-down restarts the search at offset 0 and a
 * pull-up requests the next page.
 */
public class SearchListFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private BaseRecyclerAdapter<BookInfoBean> adapter;
    /**
     * Start index of the next page request: 0 for a fresh search, or the adapter's item count when
     * loading more.
     */
    private int offset = 0;
    /**
     * Page size sent with each request; a first page shorter than this turns load-more off.
     */
    private int limit = 10;
    /**
     * Tells handlerBookList whether to replace the adapter data (true) or append to it (false).
     * resetAndSearch sets it, while onLoadMore and the applied replace clear it.
     */
    private boolean isRefreshing = false;
    private SearchBookBean searchBean;
    /**
     * Items of the most recent page received; setKeywordAndReload empties this list before
     * starting a new search.
     */
    private List<BookInfoBean> books;
    String keyword;
    ProgressBar loadProgress;
    private TextView recommendWordView;
    private View bottomLayout;
    private View hotReadContainer;
    private View reportBookView;
    private TextView moreTextView;
    
    /**
     * Short history of exposed book ids, filled by exposureTracker and emptied in onStop.
     */
    private List<Integer> clickedIds = new ArrayList<>();
    /**
     * Terms from the server's echoed query, split on single spaces; while empty, rows show plain
     * text with no colouring.
     */
    private List<String> keywords = new ArrayList<>();
    /**
     * Entry source taken from the arguments: 1 and 2 add different suffixes in query(), and 1 also
     * skips recordPageCodePath when a row is clicked.
     */
    private int from = 0;
    /**
     * Notified from onLoadMore when the user has scrolled past the configured number of screens
     * and the matching hot-read data is already cached.
     */
    public interface ScrollLimitListener {
        void onLimitReached(); 
    }
    private ScrollLimitListener scrollLimitListener;
    /**
     * Reports a show event for each result row the scroll tracker marks as exposed, carrying its
     * position, the keyword, the book id and, when present, the search id and tag ids.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            // The tracker can pass a negative position, which has no adapter item, so it is
            // ignored.
            if (position < 0) {
                return;
            }

            BookInfoBean bean = adapter.getItem(position);
            if (bean != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("position", position);
                    data.put("word", keyword);
                    data.put("id", bean.getId());
                    // searchid is added only when non-empty, so events for searches without an id
                    // omit the field instead of sending an empty value.
                    if (!StringUtils.isEmpty(searchId)) {
                        data.put("searchid", searchId);
                    }
                    if (bean.hasBookTags()) {
                        data.put("book_tag_ids", bean.getBookTagsIds());
                    }
                    StatReporter.getInstance().reportShow(getExtSourceId(), getStatCode(), "wkr504", null, -1, query(), System.currentTimeMillis(), bean.getId(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A book exposed twice in a row is recorded only once, because its id is compared
                // with the last id in the list.
                if (clickedIds.size() > 0) {
                    int lastClickedId = clickedIds.get(clickedIds.size() - 1);
                    if (bean.getId() == lastClickedId) {
                        return;
                    }
                }
                clickedIds.add(bean.getId());
                // The list is capped by clearing it when an 11th id arrives, rather than by
                // dropping the oldest entry.
                if (clickedIds.size() > 10) {
                    clickedIds.clear();
                }
            }
        }
    });
    /**
     * Shorthand for reportEventDetail with empty book and author names, used by the report-entry
     * and dialog events.
     */
    private void reportEvent(boolean isClick, String pc) {
        reportEventDetail(isClick, pc, "", "");
    }
    /**
     * Sends a click or a show event on page "wkr504" under the given position code. Any exception
     * while building or sending is printed and dropped, so logging never interrupts the UI.
     */
    private void reportEventDetail(boolean isClick, String pc, String bookName, String authorName) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("word", keyword);
            if (!StringUtils.isEmpty(searchId)) {
                jo.put("searchid", searchId);
            }
            jo.put("book_name", bookName);
            jo.put("author_name", authorName);
            if (isClick) {
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatCode(), "wkr504", pc, -1, query(), System.currentTimeMillis(), -1, jo);
            } else {
                StatReporter.getInstance().reportShow(getExtSourceId(), getStatCode(), "wkr504", pc, -1, query(), System.currentTimeMillis(), -1, jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Despite its name, this ends only the load-more animation. The call is posted to the list's
     * queue so it runs after the current layout pass, and it is skipped once the fragment is
     * detached.
     */
    private void finishRefresh() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                refreshLayout.finishLoadMore(0);
            }
        });
    }
    /**
     * Requires findViews to have run and the arguments from newInstance to be present. keyword,
     * from and searchId must be set and searchBean created before resetAndSearch builds the first
     * request.
     */
    private void setupContent() {
        Bundle bundle = getArguments();
        keyword = bundle.getString("keyword");
        from = bundle.getInt("from");
        searchId = bundle.getString("search_uuid");
        searchBean = new SearchBookBean();
        setupRecyclerView();
        showLoading();
        resetAndSearch();

        // A switch value of 1 shows the report-book entry and logs its show immediately; any other
        // value hides it.
        if (PrefsHelper.getSearchBookReportSwitch() == 1) {
            reportBookView.setVisibility(View.VISIBLE);
            reportEvent(false, "wkr50402");
            reportBookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportEvent(true, "wkr50402");
                    showReportDialog();
                }
            });
        } else {
            reportBookView.setVisibility(View.GONE);
        }

        String btnText = PrefsHelper.getHotReadAction();
        String btnTitle1 = PrefsHelper.getHotReadTitle();
        String btnTitle2 = PrefsHelper.getHotReadHighlight();
        // The hot-read entry needs all three preference texts to be non-empty and style 0; the
        // same test is repeated when deciding the bottom layout.
        if (!StringUtils.isEmpty(btnText) && !StringUtils.isEmpty(btnTitle1) && !StringUtils.isEmpty(btnTitle2) && PrefsHelper.getHotReadStyle() == 0) {
            hotReadContainer.setVisibility(View.VISIBLE);
            // Example: title1 "A" and highlight "BC" give "A" + connector + "BC" + suffix, with
            // "BC" starting at index 3, so characters 3 to 5 are made bold.
            String contentStr = btnTitle1 +  "快去" + btnTitle2 + "看看";
            try {
                // lastIndexOf searches from the end, so an earlier copy of the highlight inside
                // title1 is passed over.
                int index = contentStr.lastIndexOf(btnTitle2);
                SpannableString spannableString = new SpannableString(contentStr);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(span, index, index + btnTitle2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                moreTextView.setText(spannableString);
            } catch (Exception e) {
                moreTextView.setText(contentStr);
            }
            hotReadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks hot-read data for refresh before logging the click and opening the
                    // action URL.
                    HotReadingModelManager.getInstance().setNeedRefresh(true);
                    try {
                        JSONObject data = new JSONObject();
                        if (!StringUtils.isEmpty(searchId)) {
                            data.put("searchid", searchId);
                        }
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatCode(), "wkr602", "wkr60201", -1, query(), System.currentTimeMillis(), -1, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The action URL is read from preferences again at click time instead of
                    // reusing btnText.
                    IntentUtil.openUrl(getContext(), PrefsHelper.getHotReadAction());
                }
            });

            try {
                JSONObject jo = new JSONObject();
                if (!StringUtils.isEmpty(searchId)) {
                    jo.put("searchid", searchId);
                }
                StatReporter.getInstance().reportShow(getExtSourceId(), getStatCode(), "wkr602", "wkr60201", -1, query(), System.currentTimeMillis(), -1, jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hotReadContainer.setVisibility(View.GONE);
        }

        // The bottom bar stays visible when at least one of its two entries is visible, and is
        // hidden when both are.
        if (PrefsHelper.getSearchBookReportSwitch() == 1 || (!StringUtils.isEmpty(btnText) && !StringUtils.isEmpty(btnTitle1) && !StringUtils.isEmpty(btnTitle2) && PrefsHelper.getHotReadStyle() == 0)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected String getStatCode() {
        return "wkr5";
    }
    @Override
    protected boolean isStatEnabled() {
        return true;
    }
    /**
     * Example: keyword "abc" gives "abc#501" when from is 1, "abc#504" when from is 2, and plain
     * "abc" otherwise.
     */
    @Override
    protected String query() {
        String query = keyword;
        if (from == 1) {
            query +=  "#501";;
        } else if (from == 2) {
            query +=  "#504";;
        }
        return query;
    }

    @Override
    protected String getExtraStatInfo() {
        return null;
    }
    protected ConfirmDialog reportSuccessDialog;
    /**
     * Shows a network-failure toast and ends both the load-more and refresh animations.
     */
    protected void onLoadFailed() {
        ToastUtil.show(getActivity(), "加载失败，请检查网络后重试");
        finishRefresh();
        refreshLayout.finishRefresh();

    }
    /**
     * Builds a vertical list with dividers, an adapter that binds BookInfoBean rows, click logging
     * and exposure tracking. It starts empty until the first response arrives.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new BaseRecyclerAdapter<BookInfoBean>(getActivity(), R.layout.item_book_list) {

            // A single TagFlowAdapter is created on first use and reused for every row; each bind
            // replaces its tags before attaching it.
            private TagFlowAdapter cachedTagAdapter = null;
            private TagFlowAdapter getTagAdapter(Context context) {
                if (cachedTagAdapter == null) {
                    cachedTagAdapter = new TagFlowAdapter(context);
                }
                return cachedTagAdapter;
            }

            // Chooses between two row layouts. With tag v2 enabled and tags present, the finish
            // state and author are joined into one line beside the tag flow; otherwise the classic
            // info block shows author, category, finish state and word count.
            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean item) {
                ((TomatoImageGroup) holder.getView(R.id.tomatoImageGroup)).setCover(item.getCover(), item.getMark());
                TextView nameTextView = holder.getView(R.id.txt_book_name);
                TextView descTextView = holder.getView(R.id.txt_desc);
                TextView authorTextView = holder.getView(R.id.txt_auth);
                TextView textIsStore = holder.getView(R.id.book_already_book_shelf);
                LinearLayout tagContainer = holder.getView(R.id.ll_tag_container);
                TextView tvNewItemInfo = holder.getView(R.id.tv_new_info);
                RelativeLayout rlInfo = holder.getView(com.shengpay.aggregate.R.id.layout_info);
                FlowlayoutListView flowLayoutListView = holder.getView(R.id.flowLayoutListView);
                // The bookshelf badge shows only when the flag equals 1.
                if (item.getIs_already_bookshelf() == 1) {
                    textIsStore.setVisibility(View.VISIBLE);
                } else {
                    textIsStore.setVisibility(View.GONE);
                }
                // Plain text is used until the server has returned query terms; after that, text
                // goes through highlightKeywords.
                if (keywords.isEmpty()) {
                    nameTextView.setText(item.getName());
                    descTextView.setText(item.getDescription());
                } else {
                    highlightKeywords(nameTextView, item.getName());
                    highlightKeywords(descTextView, item.getDescription());
                }
                if (ReaderConfigUtil.isBookTagV2Enabled() && item.hasBookTags()) {
                    tagContainer.setVisibility(View.VISIBLE);
                    flowLayoutListView.setVisibility(View.VISIBLE);
                    rlInfo.setVisibility(View.GONE);
                    tvNewItemInfo.setVisibility(View.VISIBLE);
                    if (keywords.isEmpty()) {
                        // The combined line is " · " + finish text + " · " + author, so both
                        // fields share one TextView in this layout.
                        tvNewItemInfo.setText(" \u00b7 " + item.getFinish_cn() + " \u00b7 " + item.getAuthor_name());
                    } else {
                        highlightKeywords(tvNewItemInfo, " \u00b7 " + item.getFinish_cn() + " \u00b7 " + item.getAuthor_name());
                    }
                    TagFlowAdapter flowAdapter = getTagAdapter(context);
                    flowAdapter.setTags(item.getBook_tags());
                    flowLayoutListView.setAdapter(flowAdapter);
                } else {
                    // Classic layout: the combined line is hidden and the separate info block is
                    // shown.
                    tvNewItemInfo.setVisibility(View.GONE);
                    rlInfo.setVisibility(View.VISIBLE);
                    if (keywords.isEmpty()) {
                        authorTextView.setText(item.getAuthor_name());
                    } else {
                        highlightKeywords(authorTextView, item.getAuthor_name());
                    }
                    // Category, finish state and word count are each hidden when empty, so no
                    // blank label is left in the row.
                    if (TextUtils.isEmpty(item.getCate1_name())) {
                        holder.getView(R.id.txt_cate).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.txt_cate).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_cate, item.getCate1_name());
                    }
                    if (TextUtils.isEmpty(item.getFinish_cn())) {
                        holder.getView(R.id.txt_finish).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.txt_finish).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_finish, item.getFinish_cn());
                    }
                    if (TextUtils.isEmpty(item.getWord_count_cn())) {
                        holder.getView(R.id.txt_word_count).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.txt_word_count).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_word_count, item.getWord_count_cn());
                    }
                    // In the classic layout the tag flow is shown only when the book has tags.
                    if (flowLayoutListView != null) {
                        if (item.hasBookTags()) {
                            tagContainer.setVisibility(View.VISIBLE);
                            flowLayoutListView.setVisibility(View.VISIBLE);
                            TagFlowAdapter flowAdapter = getTagAdapter(context);
                            flowAdapter.setTags(item.getBook_tags());
                            flowLayoutListView.setAdapter(flowAdapter);
                        } else {
                            tagContainer.setVisibility(View.GONE);
                            flowLayoutListView.setVisibility(View.GONE);
                        }
                    } else {
                        tagContainer.setVisibility(View.GONE);
                        flowLayoutListView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Opens the book detail and flags the recommend and hot-read managers before sending the
        // click event, so navigation happens even if logging fails.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Searches entered with from 1 do not record "wkr504" in the page code path.
                if (from != 1) {
                    StatReporter.getInstance().recordPageCodePath("wkr504");
                }
                BookInfoBean bookInfoBean = adapter.getItem(position);
                IntentUtil.openBookDetail(getActivity(), bookInfoBean.getId(), bookInfoBean.getName(), true);
                SearchRecommendManager.getInstance().setOperated(true);
                HotReadingModelManager.getInstance().setNeedRefresh(true);
                if (bookInfoBean != null) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("position", position);
                        data.put("word", keyword);
                        data.put("id", bookInfoBean.getId());
                        if (!StringUtils.isEmpty(searchId)) {
                            data.put("searchid", searchId);
                        }
                        if (bookInfoBean.hasBookTags()) {
                            data.put("book_tag_ids", bookInfoBean.getBookTagsIds());
                        }
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatCode(), "wkr504", null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Starting from an empty list keeps getItemCount at 0 until the first page is applied.
        adapter.setData(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Exposure is tracked through scroll callbacks; handlerBookList resets it whenever the
        // list is replaced.
        recyclerView.addOnScrollListener(exposureTracker);
    }
    /**
     * Binds the view fields from rootView; these are needed by setupContent and every later UI
     * step.
     */
    private void findViews() {
        recyclerView = rootView.findViewById(R.id.recycle_list);
        recommendWordView = rootView.findViewById(R.id.recommend_word);
        refreshLayout = rootView.findViewById(R.id.srl_search);
        loadProgress = rootView.findViewById(R.id.pb_load);
        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        hotReadContainer = rootView.findViewById(R.id.ll_hot_read_container);
        reportBookView = rootView.findViewById(R.id.ll_report_book);
        moreTextView = rootView.findViewById(R.id.tv_more);
    }
    /**
     * The visible progress bar doubles as the in-flight flag: it is shown by showLoading and
     * hidden on any response carrying this fragment's tag.
     */
    private boolean isLoading() {
        return loadProgress != null && loadProgress.getVisibility() == View.VISIBLE;
    }
    /**
     * Reuses searchBean and overwrites its query, offset and limit. The tag "SearchListFragment"
     * is how handlerBookList recognises the reply among other book-list events.
     */
    private void requestSearch() {
        searchBean.setQ(keyword);
        searchBean.setOffset(offset);
        searchBean.setLimit(limit);
        BookRepository.getInstance().fetchBookListDefault(searchBean, false, "SearchListFragment");
    }
    /**
     * Colours the first case-insensitive match of each keyword in fullText; null or empty text
     * becomes "". Example: text "Harry Potter" with keywords "harry" and "pot" colours ranges 0 to
     * 5 and 6 to 9.
     */
    private void highlightKeywords(TextView textView, String fullText) {
        if (TextUtils.isEmpty(fullText)) {
            fullText = "";
        }
        List<Integer> positions = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        // Both sides are lower-cased so matching ignores case, while the original text is what
        // gets displayed.
        String lowerCaseText = fullText.toLowerCase();
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            String lowerCaseKeyword = keyword.toLowerCase();
            if (lowerCaseText.contains(lowerCaseKeyword)) {
                int startIndex = lowerCaseText.indexOf(lowerCaseKeyword);
                int length = lowerCaseKeyword.length();
                // When two keywords match at the same start, only the first keeps its length. For
                // example "har" then "harry" colours only 0 to 3.
                if (!positions.contains(startIndex)) {
                    positions.add(startIndex);
                    lengths.add(length);
                }
            }
        }
        SpannableStringBuilder spannableText = new SpannableStringBuilder(fullText);
        for (int i = 0; i < positions.size(); i++) {
            int start = positions.get(i);
            int end = start + lengths.get(i);
            // Each match gets its own colour span over the original-cased text.
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#d33c33")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(spannableText);
    }
    /**
     * The only shown way to supply the arguments setupContent reads; searchId is stored under
     * "search_uuid".
     */
    public static SearchListFragment newInstance(String keyword, int from, String searchId) {
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("from", from);
        args.putString("search_uuid", searchId);
        SearchListFragment fragment = new SearchListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Called for every response carrying this fragment's tag, whatever its code.
     */
    private void hideLoading() {
        if (loadProgress != null) {
            loadProgress.setVisibility(View.GONE);
        }
    }
    /**
     * Sets replace mode and rewinds to offset 0 before requesting, so the reply replaces the
     * current list.
     */
    private void resetAndSearch() {
        isRefreshing = true;
        offset = 0;
        requestSearch();
    }
    /**
     * Hides the list and the recommend-word view while the progress bar is visible;
     * handlerBookList decides which of them returns.
     */
    private void showLoading() {
        if (loadProgress != null) {
            loadProgress.setVisibility(View.VISIBLE);
        }
        if (recommendWordView != null) {
            recommendWordView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    protected ReportBookDialog reportDialog;
    /**
     * Search id attached as "searchid" to every event; set from the arguments or later through
     * setSearchId.
     */
    private String searchId;
    /**
     * Opens at most one report dialog at a time, and only while the activity is alive.
     */
    private void showReportDialog() {
        if (reportDialog != null && reportDialog.isShowing()) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            reportDialog = new ReportBookDialog(getActivity());
            reportDialog.setListener(new ReportBookDialog.ReportBookListener() {
                @Override
                public void onReportSubmit(String bookName, String authorName) {
                    reportEventDetail(true, "wkr50404", bookName, authorName);
                    // With network mode 0 and no connection, a toast is shown and the dialog stays
                    // open so the user can retry.
                    if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                        ToastUtil.show("网络不可用");
                        return;
                    }
                    BookReportPresenter.getInstance().reportBook(bookName, authorName);
                    reportDialog.dismiss();
                    // The success dialog opens 300 ms after the report dialog is dismissed, posted
                    // on the main looper.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showReportSuccessDialog();
                        }
                    }, 300);
                }

                @Override
                public void onReportCancel() {
                    reportEvent(true, "wkr50405");
                    reportDialog.dismiss();
                }
            });
            reportDialog.show();
            // The book name is prefilled with the search keyword after the dialog is shown.
            reportDialog.setBookName(keyword);
            reportEvent(false, "wkr50403");
        }
    }
    /**
     * Confirming goes to the home page, and cancelling only logs the action. Both log a click, and
     * the show itself is logged once it is displayed.
     */
    private void showReportSuccessDialog() {
        if (reportSuccessDialog != null && reportSuccessDialog.isShowing()) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            reportSuccessDialog = new ConfirmDialog(getActivity());
            reportSuccessDialog.setTitle(getString(R.string.search_book_report_success_title));
            reportSuccessDialog.setMessage(getString(R.string.search_book_report_success_message));
            reportSuccessDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    IntentUtil.startHomePage(WKRApplication.getInstance());
                    reportEvent(true, "wkr50407");
                }

                @Override
                public void onCancel() {
                    reportEvent(true, "wkr50408");
                }
            });
            reportSuccessDialog.show();
            reportEvent(false, "wkr50406");
        }
    }
    /**
     * The root view is inflated once and reused on later calls after being removed from its old
     * parent. Views are bound and the first search is started again on every call.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_list_layout, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        findViews();
        setupContent();
        return rootView;
    }
    /**
     * Before paging, this may hand off to the ScrollLimitListener or start fetching hot-read data.
     * It then requests the page that starts after the items already loaded.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Stores false under the current user id before any other work.
        PrefsHelper.setUserBoolean(UserManager.getUserId(), false);
        int scrollRate = PrefsHelper.getHotReadScreenCount();
        if (scrollRate > 0 && HotReadingModelManager.getInstance().isHotReadEnabled()) {
            int scrollDistance = recyclerView.computeVerticalScrollOffset();
            // Example: a screen count of 3 on a 1920 px screen gives a threshold of 5760 px of
            // vertical scroll.
            if (scrollDistance >= DensityUtil.getScreenHeight(getContext()) * scrollRate) {
                if (PrefsHelper.getHotReadStyle() == 0) {
                    if (HotReadingModelManager.getInstance().hasHotReadData()) {
                        if (scrollLimitListener != null) {
                            scrollLimitListener.onLimitReached();
                        }
                    } else {
                        HotReadingModelManager.getInstance().requestHotReadData();
                    }
                } else {
                    if (HotReadingModelManager.getInstance().hasHotReadBookData()) {
                        if (scrollLimitListener != null) {
                            scrollLimitListener.onLimitReached();
                        }
                    } else {
                        HotReadingModelManager.getInstance().requestHotReadBookData();
                    }
                }
            }
        }

        // Example: with 20 items loaded, the next request asks for offset 20 and limit 10, and the
        // reply is appended.
        isRefreshing = false;
        offset = adapter.getItemCount();
        requestSearch();
    }
    /**
     * A pull-down restarts from offset 0 using the current keyword and searchBean.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        resetAndSearch();
    }
    /**
     * Ignored while a request is still showing the progress bar. Otherwise it clears the old
     * results, shows loading and searches the new keyword with a fresh searchBean.
     */
    public void setKeywordAndReload(String newKeyword, int from) {
        if (!isLoading()) {
            this.keyword = newKeyword;
            this.from = from;
            if (books != null) {
                books.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            showLoading();
            searchBean = new SearchBookBean();
            resetAndSearch();
        }
    }
    /**
     * Handles book-list replies delivered by EventBus on the main thread and applies them
     * according to isRefreshing.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerBookList(BookListRespBean bookListRespBean) {
        // Replies for other screens share this event type, so only those tagged
        // "SearchListFragment" are handled.
        if (bookListRespBean != null && "SearchListFragment".equals(bookListRespBean.getTag())) {
            hideLoading();
            if (bookListRespBean.getCode() == 0 && bookListRespBean.getData() != null) {
                recyclerView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bookListRespBean.getData().getQuery())) {
                    // Keywords keep their previous value when the reply carries no query.
                    keywords = Arrays.asList(bookListRespBean.getData().getQuery().split(" "));
                }
                books = bookListRespBean.getData().getItems();
                LogUtil.i("fhpfhp", "handlerBookList -> " + isRefreshing);
                if (isRefreshing) {
                    isRefreshing = false;
                    // Load-more is enabled only when the first page is full. For example, 7 of 10
                    // items means no further pages.
                    if (books.size() < limit) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    // Exposure state is reset before the new data is set, so rows of the new
                    // result set are reported again.
                    exposureTracker.resetExposure(recyclerView);
                    adapter.setData(books);
                    refreshLayout.finishRefresh();
                    // A replaced list always starts at the top.
                    recyclerView.scrollToPosition(0);
                } else {
                    // An empty follow-up page leaves the data unchanged and only ends the
                    // animations.
                    if (books.size() > 0) {
                        adapter.addData(books);
                        finishRefresh();
                    } else {
                        finishRefresh();
                        refreshLayout.finishRefresh();
                    }
                }
            } else if (bookListRespBean.getCode() == -1) {
                // Code -1 shows a generic failure toast.
                ToastUtil.show(getActivity(), "请求失败");
                finishRefresh();
                refreshLayout.finishRefresh();
            } else if (bookListRespBean.getCode() == -3) {
                // Code -3 goes through onLoadFailed, which shows the network toast.
                onLoadFailed();
                finishRefresh();
                refreshLayout.finishRefresh();
            } else {
                // Any other code only stops the animations, leaving the list as it was.
                finishRefresh();
                refreshLayout.finishRefresh();
            }
            // Runs for every handled reply. If the adapter holds items, the list is shown;
            // otherwise the recommend-word view appears and SearchActivity is told to show its
            // empty recommendations.
            if (adapter.getData() != null && adapter.getData().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recommendWordView.setVisibility(View.GONE);
                if (getActivity() instanceof SearchActivity) {
                    ((SearchActivity) getActivity()).showEmptyRecommend(false);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                recommendWordView.setVisibility(View.VISIBLE);
                if (getActivity() instanceof SearchActivity) {
                    ((SearchActivity) getActivity()).showEmptyRecommend(true);
                }
            }
        }
    }
    /**
     * Set to null to stop the hand-off from onLoadMore.
     */
    public void setScrollLimitListener(ScrollLimitListener listener) {
        this.scrollLimitListener = listener;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d("SearchListFragment", "onHiddenChanged : " + hidden);
        super.onHiddenChanged(hidden);
    }
    /**
     * Logs the report entry's show again, for example when the fragment becomes visible once more,
     * under the same switch as setupContent.
     */
    public void reportShown() {
        if (PrefsHelper.getSearchBookReportSwitch() == 1) {
            reportEvent(false, "wkr50402");
        }
    }
    /**
     * Affects only events sent after this call; it does not start a new search.
     */
    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    /**
     * Empties the exposed-id history when the fragment stops, so a later visit starts without it.
     */
    @Override
    public void onStop() {
        if (clickedIds.size() > 0) {
            clickedIds.clear();
        }
        super.onStop();
    }
}
