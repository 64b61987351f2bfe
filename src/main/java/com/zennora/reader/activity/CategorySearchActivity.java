/*
 * Shows a paged list of books for one category and lets the user narrow it by subcategory, sort
 * order and three filter groups. A single SearchBookBean holds the current query; the popups and
 * the filter panel edit it and then call loadBooks, which asks BookRepository to search. Results
 * come back as event bus events and are accepted only when tagged "CategorySearchActivity". The
 * loading flag tells handleBookList whether a response replaces the list or appends to it, and
 * offset grows by each page's size. Category and sort/filter options are fetched the same way and
 * requested again on refresh or load-more until one succeeds.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.PlaybackRequest;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.BookListAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.bean.CateRankOptionsBean;
import com.zennora.reader.bean.SearchBookBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookCateListRespBean;
import com.zennora.reader.mvp.model.RespBean.BookListRespBean;
import com.zennora.reader.mvp.model.RespBean.BookOptionRespBean;
import com.zennora.reader.mvp.model.SortsBean;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 分类筛选页面
 */
@Route(path = "/go/category")
public class CategorySearchActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshLoadMoreListener, BookListAdapter.ItemClickListener {

    private Toolbar toolbar;
    private View tabView;
    /**
     * catePopup is shared by the category list and the sort list, while filterPopup holds the
     * separate filter panel built once by createFilterView.
     */
    private PopupWindow catePopup, filterPopup;
    private RecyclerView cateRecycler;
    /**
     * One adapter serves both lists in catePopup; popupType decides whether convert highlights the
     * row at cateIndex or at rankIndex.
     */
    private BaseRecyclerAdapter<CateRankOptionsBean> cateAdapter;
    /**
     * Dimming view shown whenever a popup opens and hidden again by each popup's dismiss listener.
     */
    private View popShadow;
    private RecyclerView bookRecycler;
    private BookListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;

    /**
     * Selected positions in the category and sort lists; -1 means nothing is highlighted.
     * rankIndex is first resolved in parseOptions, and cateIndex is set only when the user picks a
     * category.
     */
    private int cateIndex = -1;
    private int rankIndex = -1;

    private ToggleButton cateButton, rankButton, filterButton;
    private ImageView indicator1, indicator2, indicator3;

    private List<CateRankOptionsBean> cateOptions = new ArrayList<>();
    private List<CateRankOptionsBean> rankOptions = new ArrayList<>();
    private List<CateRankOptionsBean> filterOptions = new ArrayList<>();
    /**
     * currentOptions points at cateOptions or rankOptions itself, not a copy, so a popup item
     * click reads the position from whichever list was shown last.
     */
    private List<CateRankOptionsBean> currentOptions = new ArrayList<>();
    private BookCateListRespBean cateListResp;

    /**
     * offset counts books already loaded and is sent as the next page start; limit is the page
     * size. Example: a first page of 10 then a page of 7 leaves offset at 17.
     */
    private int bookId, limit = 10, offset = 0;
    /**
     * Both flags are set only by successful responses, so onRefresh and onLoadMore keep requesting
     * the missing data until it arrives.
     */
    private boolean hasCateData = false;
    private boolean hasOptionData = false;
    /**
     * True while the next book response should be treated as a first page that replaces the list;
     * false means it is appended.
     */
    private boolean loading = false;

    /**
     * Query object sent with every search; created in initParams and changed in place by the
     * popups and the filter panel.
     */
    private SearchBookBean searchBean;
    //标记弹窗类型
    private String popupType;
    /**
     * One label per filter group: index 0 word count, 1 completion, 2 VIP. An empty label means
     * that group is set to "any"; the first non-empty one decides the filter button text.
     */
    private String[] filterLabels = new String[3];



    /**
     * These fields are filled by ARouter inject only when initParams takes the route path;
     * otherwise initParams reads the extras itself. cate1Id keeps -1 when absent, which makes
     * initParams finish the screen.
     */
    @Autowired(name = "cate1_id")
    int cate1Id = -1;
    @Autowired(name = "cate2_id")
    int cate2Id;
    @Autowired(name = "rank_id")
    String rankId;
    @Autowired(name = "channel_id")
    int channelId;
    @Autowired(name = "is_audio")
    boolean isAudio;
    @Autowired(name = "type")
    int listType;
    @Autowired(name = "title")
    String title;

    /**
     * Posts the load-more completion to the recycler's message queue so it runs on a later
     * main-loop turn; the activity may be finishing or destroyed by then, hence the check before
     * touching refreshLayout.
     */
    private void postFinishRefresh() {
        bookRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    /**
     * Reports each exposed row: the callback gets an adapter position, negative positions are
     * ignored, and the book there is sent to both EventTracker and StatReporter with its audio
     * flag. JSON or lookup exceptions are printed and swallowed so scrolling is never interrupted.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int first) {
            if (first < 0) return;
            try {
                BookInfoBean bean = adapter.getBook(first);
                if (bean != null) {
                    JSONObject extra = new JSONObject();
                    extra.put("is_audio_book", bean.getAudio_flag());
                    EventTracker.getInstance()
                            .track("native", getExtSourceId(), getPageCode(),
                                    getStatId(), "wx_book_store_conversion_rate_event", -1,
                                    query(), System.currentTimeMillis(), null, bean.getId(), extra);
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getStatId(), null, -1, query(), System.currentTimeMillis(), bean.getId(), extra);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Builds the stat id from whichever category id is positive, cate1Id first. Example: cate1Id
     * 12 gives "wkr901_12"; with both ids not positive it returns null.
     */
    private String getStatId() {
        if (cate1Id > 0) {
            return "wkr901_" + cate1Id;
        }else if (cate2Id > 0){
            return "wkr901_" + cate2Id;
        }
        return null;
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Next page: loading stays false so handleBookList appends, and the search starts at the
        // current offset. Missing option or category data is requested again here as a retry.
        loading = false;
        searchBean.setOffset(offset);
        searchBean.setLimit(limit);
        BookRepository.getInstance()
                .searchBooks(searchBean,
                        false, channelId, "CategorySearchActivity");
        if (!hasOptionData) {
            BookRepository.getInstance().requestBookOptions(true);
        }
        if (!hasCateData) {
            BookRepository.getInstance()
                    .requestCateList(bookId, listType, cate1Id,
                            true, "CategorySearchActivity");
        }
    }

    /**
     * Pull-to-refresh resets offset to 0 and sets loading so the response replaces the whole list,
     * then retries any option or category data that has not arrived.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loading = true;
        offset = 0;
        searchBean.setOffset(offset);
        searchBean.setLimit(limit);
        BookRepository.getInstance()
                .searchBooks(searchBean,
                        false, channelId, "CategorySearchActivity");
        if (!hasOptionData) {
            BookRepository.getInstance().requestBookOptions(true);
        }
        if (!hasCateData) {
            BookRepository.getInstance()
                    .requestCateList(bookId, listType, cate1Id,
                            true, "CategorySearchActivity");
        }
    }

    /**
     * Order matters: initParams may finish the screen, so it runs before any layout is set; views
     * must be found before initRecycler and initPopups use them; loadBooks needs the searchBean
     * built by initParams. The audio listener added here is removed in onDestroy.
     */
    @Override
    protected void initContent() {
        initStatusBar();
        if (!initParams()) return;

        setContentView(R.layout.activity_category_search);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(title);
        cateButton = tabView.findViewById(R.id.button_cate);
        filterButton = tabView.findViewById(R.id.button_sx);
        rankButton = tabView.findViewById(R.id.button_px);

        indicator1 = tabView.findViewById(R.id.img_indicator_1);
        indicator2 = tabView.findViewById(R.id.img_indicator_2);
        indicator3 = tabView.findViewById(R.id.img_indicator_3);

        cateButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);


        initRecycler();
        initPopups();
        loadBooks();
        // Category and option lists are requested once at start; their responses arrive through
        // handleBookCategory2 and handleOption.
        BookRepository.getInstance().requestCateList(bookId, listType, cate1Id, cate1Id != 999999, "CategorySearchActivity");
        BookRepository.getInstance().requestBookOptions(cate1Id != 999999);
        AudioPlayerManager.addListener(audioListener);
    }

    @Override
    protected String getPageCode() {
        if (cate1Id > 0) {
            return "wkr9_" + cate1Id;
        } else if (cate2Id > 0) {
            return "wkr9_" + cate2Id;
        }
        return null;
    }

    private boolean initParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            // bookId is read only on this path; on the router path it keeps its default of 0.
            bookId = intent.getIntExtra("wkwfreader.intent.extra.BOOK_ID", -1);
            cate1Id = intent.getIntExtra("cate1_id", -1);
            cate2Id = intent.getIntExtra("cate2_id", -1);
            rankId = intent.getStringExtra("rank_id");
            isAudio = intent.getBooleanExtra("is_audio", false);
            listType = intent.getIntExtra("params_new_cate_list_type", 0);
            channelId = intent.getIntExtra("channel_id", 0);
            if (StringUtils.isEmpty(rankId)) {
                rankId = "favorite_count";
            }
            if (intent.hasExtra("page_title")) {
                title = getIntent().getStringExtra("page_title");
            }
        }

        // Negative cate1Id covers both a missing extra (default -1) and an explicit negative
        // value; the caller then skips all setup.
        if (cate1Id < 0) {
            ToastUtil.show(context, R.string.missing_params);
            finish();
            return false;
        }
        searchBean = new SearchBookBean();
        searchBean.setCate1(new int[]{cate1Id});
        searchBean.setCate2(new int[]{cate2Id});
        // On the router path rankId can be empty here, leaving the sort unset; parseOptions later
        // falls back to "favorite_count" for the button text.
        if (!StringUtils.isEmpty(rankId)) {
            searchBean.setSort(new String[]{rankId});
        }
        return true;
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tabView = findViewById(R.id.layout_tab_view);
        popShadow = findViewById(R.id.pop_shadow);
        bookRecycler = findViewById(R.id.recycler_view_book_page);
        refreshLayout = findViewById(R.id.srl_category);
        emptyView = findViewById(R.id.no_content);
    }

    /**
     * Vertical list with dividers; this activity is both the item click listener and the
     * refresh/load-more listener, and the exposure listener reports rows as they scroll into view.
     */
    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        bookRecycler.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        bookRecycler.addItemDecoration(decoration);
        adapter = new BookListAdapter(this);
        adapter.setOnItemClickListener(this);
        bookRecycler.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);

        bookRecycler.addOnScrollListener(scrollListener);
    }

    /**
     * Starts a fresh search from offset 0 with loading set, so the response replaces the list.
     * Called at start, after a category or sort pick, and after the filter panel's complete
     * button.
     */
    private void loadBooks() {
        loading = true;
        offset = 0;
        searchBean.setOffset(0);
        searchBean.setLimit(limit);
        searchBean.setType(listType);
        BookRepository.getInstance()
                .searchBooks(searchBean, cate1Id != 999999, channelId, "CategorySearchActivity");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookList(BookListRespBean respBean) {
        // A null event or a finishing activity is dropped before any view is touched.
        if (isFinishing() || respBean == null) {
            return;
        }

        // Searches from other screens go to the same bus; only responses tagged with this screen's
        // tag are handled.
        if (!"CategorySearchActivity".equals(respBean.getTag())) {
            return;
        }
        if (respBean.getCode() == 0) {
            List<BookInfoBean> list = respBean.getData().getItems();
            if (list == null) {
                list = new ArrayList<>();
            }
            // First-page branch: a non-empty page shows the list, replaces its contents and sets
            // offset to the page size (offset was reset to 0 before the request); checkExposure
            // reports rows that are already visible without a scroll. An empty page shows the
            // empty view instead. Both cases re-enable load-more and end the refresh spinner.
            if (loading) {
                if (list.size() > 0) {
                    bookRecycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    offset += list.size();
                    loading = false;
                    adapter.setBooks(list);
                    scrollListener.checkExposure(bookRecycler);
                } else {
                    bookRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = false;
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh();
            } else {
                if (list.size() > 0) {
                    offset += list.size();
                    adapter.addBooks(list);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                postFinishRefresh();
            }
        } else {
            // On a failed response both the load-more and the refresh indicators are ended, since
            // either kind of request may be pending.
            ToastUtil.show(getString(R.string.network_exception_tips), false);
            postFinishRefresh();
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Unlike the book and category handlers, this one has no tag check, so any option response
     * posted on the bus is parsed. The flag is set only on success, which lets onLoadMore and onRefresh retry
     * after a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOption(BookOptionRespBean respBean) {
        if (respBean.getCode() == 0) {
            hasOptionData = true;
            parseOptions(respBean);
        }
    }


    /**
     * Rebuilds rankOptions from the server's sort list, then finds the entry whose key equals
     * rankId to set rankIndex and the sort button text. filterOptions is rebuilt from filters that
     * have at least one item, each becoming an option whose sub-options are keyed by the item
     * value as a string.
     */
    private void parseOptions(BookOptionRespBean optionRespBean) {
        rankOptions.clear();
        filterOptions.clear();
        List<SortsBean> sorts = optionRespBean.getData().getSorts();
        if (sorts != null && !sorts.isEmpty()) {
            for (SortsBean bean : sorts) {
                rankOptions.add(new CateRankOptionsBean(bean.getField(), bean.getName()));
            }
        }
        if (StringUtils.isEmpty(rankId)) {
            rankId = "favorite_count";
        }

        // Every entry is compared, so when several share the key the last one wins. Example:
        // rankId "favorite_count" matching the entry at index 2 sets rankIndex to 2 and shows that
        // entry's name.
        for (int i = 0; i < rankOptions.size(); ++i) {
            CateRankOptionsBean option = rankOptions.get(i);
            if (rankId.equals(option.getKey())) {
                rankIndex = i;
                rankButton.setText(option.getName());
            }
        }
        // No entry matched rankId, so it is reset to "favorite_count" and the search repeated; if
        // that key is also absent rankIndex stays -1 and the button keeps its text.
        if (rankIndex == -1) {
            rankId = "favorite_count";
            for (int i = 0; i < rankOptions.size(); ++i) {
                CateRankOptionsBean option = rankOptions.get(i);
                if (StringUtils.isEmpty(rankId)) {
                    rankId = "favorite_count";
                }
                if (rankId.equals(option.getKey())) {
                    rankIndex = i;
                    rankButton.setText(option.getName());
                }
            }
        }
        List<BookOptionRespBean.DataBean.FiltersBean> filters = optionRespBean.getData().getFilters();
        if (filters == null || filters.isEmpty()) {
            return;
        }
        for (BookOptionRespBean.DataBean.FiltersBean item : filters) {
            // Filters with a null or empty item list are dropped rather than added as options with
            // no choices.
            if (item.getItems() == null || item.getItems().size() <= 0) {
                continue;
            }

            CateRankOptionsBean option = new CateRankOptionsBean(item.getParameter(), item.getName());
            List<CateRankOptionsBean> subBeanList = new ArrayList<>();
            for (BookOptionRespBean.DataBean.FiltersBean.ItemsBean bean : item.getItems()) {
                CateRankOptionsBean cateRankOptionsBean =
                        new CateRankOptionsBean(bean.getValue() + "", bean.getName());
                subBeanList.add(cateRankOptionsBean);
            }
            option.setSubBeans(subBeanList);
            filterOptions.add(option);
        }
    }

    /**
     * Builds both popups once. The list popup's adapter highlights in red the row matching the
     * active index for popupType and shows its check view; other rows use the normal title color.
     */
    private void initPopups() {
        cateAdapter = new BaseRecyclerAdapter<CateRankOptionsBean>(context, R.layout.item_check_box_string) {
            @Override
            public void convert(ViewHolder holder, int position, CateRankOptionsBean bean) {
                TextView textView = holder.getView(R.id.txt_view_cate);
                holder.setText(R.id.txt_view_cate, bean.getName());
                View selectedView = holder.getView(R.id.select_view_cate);
                if ("category".equals(popupType)) {
                    if (position == cateIndex) {
                        textView.setTextColor(getResources().getColor(R.color.red_main));
                        selectedView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.title_text));
                        selectedView.setVisibility(View.GONE);
                    }
                } else if ("rank".equals(popupType)) {
                    if (rankIndex == position) {
                        textView.setTextColor(getResources().getColor(R.color.red_main));
                        selectedView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.title_text));
                        selectedView.setVisibility(View.GONE);
                    }
                }

            }
        };
        // A pick updates the button text and the matching part of searchBean, records the position
        // for highlighting, closes the popup and reloads from offset 0. Category keys are parsed
        // as ints into cate2, so a non-numeric key would throw NumberFormatException here; cate1
        // never changes.
        cateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CateRankOptionsBean bean = currentOptions.get(position);
                if ("category".equals(popupType)) {
                    cateButton.setText(bean.getName());
                    searchBean.setCate2(new int[]{Integer.parseInt(bean.getKey())});
                    cateIndex = position;
                } else if ("rank".equals(popupType)) {
                    rankButton.setText(bean.getName());
                    searchBean.setSort(new String[]{bean.getKey()});
                    rankIndex = position;
                }
                catePopup.dismiss();
                loadBooks();
            }
        });
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_cate, null);
        cateRecycler = contentView.findViewById(R.id.recycler_view_cate);
        cateRecycler.setAdapter(cateAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        cateRecycler.setLayoutManager(manager);
        DividerDecoration decoration = new DividerDecoration(context);
        decoration.setDrawEdges(false, true);
        cateRecycler.addItemDecoration(decoration);

        // The fourth argument makes the popup focusable; together with a background drawable and
        // outside touch enabled, a tap outside closes it and the dismiss listener hides the
        // shadow.
        catePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        catePopup.setBackgroundDrawable(new BitmapDrawable());
        catePopup.setTouchable(true);
        catePopup.setOutsideTouchable(true);
        catePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popShadow.setVisibility(View.GONE);
            }
        });

        // The filter view is built once and reused; restoreFilterChecks resyncs its buttons with
        // searchBean before each show.
        View filterView = createFilterView();
        filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setTouchable(true);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.setOutsideTouchable(true);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popShadow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates the filter panel with three groups of buttons: word count, completion and VIP. The
     * word-count row is hidden for audio lists. Only the word-count buttons get the
     * exclusive-check listener here. The complete button turns the checked buttons into searchBean
     * values and labels.
     */
    public View createFilterView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_cate_filter, null);
        LinearLayout llWdContainer = contentView.findViewById(R.id.ll_wd_container);

        RadioButton wordCountX = contentView.findViewById(R.id.wd_rd_x);
        RadioButton wordCount1 = contentView.findViewById(R.id.wd_rd_1);
        RadioButton wordCount2 = contentView.findViewById(R.id.wd_rd_2);
        RadioButton wordCount3 = contentView.findViewById(R.id.wd_rd_3);
        RadioButton wordCount4 = contentView.findViewById(R.id.wd_rd_4);
        RadioButton wordCount5 = contentView.findViewById(R.id.wd_rd_5);

        if (isAudio) {
            llWdContainer.setVisibility(View.GONE);
        } else {
            llWdContainer.setVisibility(View.VISIBLE);
        }

        // The word-count buttons are kept mutually exclusive here. Checking one unchecks all six,
        // which also unchecks the one just tapped. Events with `isChecked == false` do nothing, so those
        // unchecks cause no recursion. The listener is detached while the tapped button is checked
        // again so that this call does not re-enter itself.
        CompoundButton.OnCheckedChangeListener wordListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    wordCountX.setChecked(false);
                    wordCount1.setChecked(false);
                    wordCount2.setChecked(false);
                    wordCount3.setChecked(false);
                    wordCount4.setChecked(false);
                    wordCount5.setChecked(false);
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(true);
                    compoundButton.setOnCheckedChangeListener(this);
                }
            }
        };

        wordCountX.setOnCheckedChangeListener(wordListener);
        wordCount1.setOnCheckedChangeListener(wordListener);
        wordCount2.setOnCheckedChangeListener(wordListener);
        wordCount3.setOnCheckedChangeListener(wordListener);
        wordCount4.setOnCheckedChangeListener(wordListener);
        wordCount5.setOnCheckedChangeListener(wordListener);

        RadioButton progressX = contentView.findViewById(R.id.rd_progress_x);
        RadioButton progress0 = contentView.findViewById(R.id.rd_progress_0);
        RadioButton progress1 = contentView.findViewById(R.id.rd_progress_1);
        RadioButton vipX = contentView.findViewById(R.id.rd_vip_x);
        RadioButton vip0 = contentView.findViewById(R.id.rd_vip_0);
        RadioButton vip1 = contentView.findViewById(R.id.rd_vip_1);

        // Within each group the first checked button wins in the order written; an "any" button
        // sets the field to -1 and clears the label. If no button in a group is checked, that
        // field and label keep their previous values.
        contentView.findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordCountX.isChecked()) {
                    searchBean.setWord_count(-1);
                    filterLabels[0] = "";
                } else if (wordCount1.isChecked()) {
                    searchBean.setWord_count(1);
                    filterLabels[0] = wordCount1.getText().toString();
                } else if (wordCount2.isChecked()) {
                    searchBean.setWord_count(2);
                    filterLabels[0] = wordCount2.getText().toString();
                } else if (wordCount3.isChecked()) {
                    searchBean.setWord_count(3);
                    filterLabels[0] = wordCount3.getText().toString();
                } else if (wordCount4.isChecked()) {
                    searchBean.setWord_count(4);
                    filterLabels[0] = wordCount4.getText().toString();
                } else if (wordCount5.isChecked()) {
                    searchBean.setWord_count(5);
                    filterLabels[0] = wordCount5.getText().toString();
                }

                if (progressX.isChecked()) {
                    searchBean.setFinish(-1);
                    filterLabels[1] = "";
                } else if (progress0.isChecked()) {
                    searchBean.setFinish(0);
                    filterLabels[1] = progress0.getText().toString();
                } else if (progress1.isChecked()) {
                    searchBean.setFinish(1);
                    filterLabels[1] = progress1.getText().toString();
                }

                if (vipX.isChecked()) {
                    searchBean.setVip(-1);
                    filterLabels[2] = "";
                } else if (vip0.isChecked()) {
                    searchBean.setVip(0);
                    filterLabels[2] = vip0.getText().toString();
                } else if (vip1.isChecked()) {
                    searchBean.setVip(1);
                    filterLabels[2] = vip1.getText().toString();
                }

                // Default text when every label is empty; otherwise the first non-empty label plus
                // "等". Example: word count "any" and a completion label L gives "L等", whatever the
                // VIP choice.
                String text = "筛选";
                for (String item : filterLabels) {
                    if (!TextUtils.isEmpty(item)) {
                        text = item + "等";
                        break;
                    }
                }
                filterButton.setText(text);
                filterPopup.dismiss();

                loadBooks();
            }
        });


        return contentView;
    }


    /**
     * Maps searchBean's current values back onto the buttons so reopening the panel shows the last
     * applied query, not unapplied taps from before it was dismissed. Values outside the listed
     * cases leave that group's buttons unchanged. Checking a word-count button here fires
     * wordListener, which unchecks the others in that group.
     */
    public void restoreFilterChecks() {
        View contentView = filterPopup.getContentView();
        if (contentView == null) {
            return;
        }
        RadioButton wordCountX = contentView.findViewById(R.id.wd_rd_x);
        RadioButton wordCount1 = contentView.findViewById(R.id.wd_rd_1);
        RadioButton wordCount2 = contentView.findViewById(R.id.wd_rd_2);
        RadioButton wordCount3 = contentView.findViewById(R.id.wd_rd_3);
        RadioButton wordCount4 = contentView.findViewById(R.id.wd_rd_4);
        RadioButton wordCount5 = contentView.findViewById(R.id.wd_rd_5);

        int wd_count = searchBean.getWord_count();
        switch (wd_count) {
            case -1:
                wordCountX.setChecked(true);
                break;
            case 1:
                wordCount1.setChecked(true);
                break;
            case 2:
                wordCount2.setChecked(true);
                break;
            case 3:
                wordCount3.setChecked(true);
                break;
            case 4:
                wordCount4.setChecked(true);
                break;
            case 5:
                wordCount5.setChecked(true);
                break;
        }
        RadioButton progressX = contentView.findViewById(R.id.rd_progress_x);
        RadioButton progress0 = contentView.findViewById(R.id.rd_progress_0);
        RadioButton progress1 = contentView.findViewById(R.id.rd_progress_1);

        int finish = searchBean.getFinish();
        switch (finish) {
            case -1:
                progressX.setChecked(true);
                break;
            case 0:
                progress0.setChecked(true);
                break;
            case 1:
                progress1.setChecked(true);
                break;
        }

        RadioButton vipX = contentView.findViewById(R.id.rd_vip_x);
        RadioButton vip0 = contentView.findViewById(R.id.rd_vip_0);
        RadioButton vip1 = contentView.findViewById(R.id.rd_vip_1);

        int vip = searchBean.getVip();
        switch (vip) {
            case -1:
                vipX.setChecked(true);
                break;
            case 0:
                vip0.setChecked(true);
                break;
            case 1:
                vip1.setChecked(true);
                break;
        }
    }

    /**
     * All three indicators are hidden first and only the tapped tab's one is shown: 1 for
     * category, 2 for sort, 3 for filter. Every case, the filter one included, is skipped while
     * catePopup is showing.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof ToggleButton) {
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            switch (view.getId()) {
                case R.id.button_cate:
                    if (!catePopup.isShowing()) {
                        indicator1.setVisibility(View.VISIBLE);
                        showCatePop(view);
                    }
                    break;
                case R.id.button_sx:
                    if (!catePopup.isShowing()) {
                        indicator3.setVisibility(View.VISIBLE);
                        showFilterPop(view);
                    }
                    break;
                case R.id.button_px:
                    if (!catePopup.isShowing()) {
                        indicator2.setVisibility(View.VISIBLE);
                        showRankPop(view);
                    }
                    break;
            }
        }
    }

    /**
     * With network mode 0 and no connection it toasts and returns. It also returns quietly while
     * category options have not loaded. popupType is set before setData so convert uses cateIndex.
     * The popup opens just below the tapped button, using its window coordinates; only this popup
     * also uses the button's x offset.
     */
    public void showCatePop(View view) {
        if ((UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(getApplicationContext()))) {
            ToastUtil.show(R.string.network_exception_tips);
            return;
        }
        if (cateOptions == null || cateOptions.size() == 0) {
            return;
        }
        popupType = "category";
        currentOptions = cateOptions;
        cateAdapter.setData(currentOptions);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        catePopup.showAtLocation(view, Gravity.TOP,
                location[0], location[1] + view.getHeight());
        popShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Same network check as the category popup, but no check for loaded options, so before option
     * data arrives the popup opens with an empty list.
     */
    public void showRankPop(View view) {
        if ((UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(getApplicationContext()))) {
            ToastUtil.show(R.string.network_exception_tips);
            return;
        }
        popupType = "rank";
        currentOptions = rankOptions;
        cateAdapter.setData(currentOptions);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        catePopup.showAtLocation(view, Gravity.TOP, 0, location[1] + view.getHeight());
        popShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Resyncs the panel with searchBean before showing it, so edits from a dismissed session are
     * discarded.
     */
    public void showFilterPop(View view) {
        if ((UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(getApplicationContext()))) {
            ToastUtil.show(R.string.network_exception_tips);
            return;
        }
        restoreFilterChecks();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        filterPopup.showAtLocation(view, Gravity.TOP, 0, location[1] + view.getHeight());
        popShadow.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * Whatever color is requested, the status bar is set to transparent.
     */
    @Override
    protected void applyStatusBarColor(int colorId) {
        super.applyStatusBarColor(R.color.transparent);
    }


    /**
     * Negative positions are ignored. While the list popup is open a tap only clears the
     * indicators and does not open anything. Otherwise the book is read from the adapter; audio
     * flag 1 opens the audio player screen and any other value opens the detail page. The click is
     * then recorded and tracked.
     */
    @Override
    public void onItemClick(int position, View view, BookInfoBean bean) {
        if (position < 0) return;
        if (catePopup.isShowing()) {
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);
            return;
        }
        BookInfoBean bookInfoBean = null;
        try {
            bookInfoBean = adapter.getBook(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The source item code is set before navigation so the next screen can attribute the visit
        // to this category.
        StatReporter.getInstance().setFromItemCode(getStatId());
        if (bookInfoBean != null) {
            if (bookInfoBean.getAudio_flag() == 1) {
                IntentUtil.openAudioBook(this, bookInfoBean.getId());
            } else {
                IntentUtil.openBookDetail(this, bookInfoBean.getId(), bookInfoBean.getName(), true);
            }

            ClickStatManager.getInstance().recordClick(StatCode.CATEGORY_BOOK_ITEM.code, -1);

            try {
                JSONObject extra = new JSONObject();
                // The audio flag comes from the callback's bean while the id comes from the
                // adapter lookup; both describe the clicked row.
                extra.put("is_audio_book", bean.getAudio_flag());
                EventTracker.getInstance()
                        .track("native", getExtSourceId(), getPageCode(),
                                getStatId(), "wx_book_store_conversion_rate_event", -1,
                                query(), System.currentTimeMillis(), null, bookInfoBean.getId(), extra);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), getStatId(), null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Navigation happened, so the indicators are left alone; they are cleared below only
            // when the adapter lookup failed.
            return;
        }
        indicator1.setVisibility(View.GONE);
        indicator2.setVisibility(View.GONE);
        indicator3.setVisibility(View.GONE);
    }

    /**
     * Tapping play on the book that is already current toggles play/pause; any other book starts
     * playing from a new AudioInfo built from its id and cover. Row icons are refreshed afterwards
     * through audioListener, not here.
     */
    @Override
    public void onPlayClick(int position, View view, BookInfoBean bean) {
        AudioInfo info = AudioPlayerManager.getCurrentAudio();
        if (info != null && info.getBookId() == bean.getId()) {
            AudioPlayerManager.togglePlay();
        } else {
            AudioInfo.AudioInfoBuilder builder = new AudioInfo.AudioInfoBuilder();
            builder.withBookId(bean.getId());
            builder.withCover(bean.getCover());
            AudioPlayerManager.play(builder.build());
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("is_audio_book", bean.getAudio_flag());
            extra.put("is_player_button", 1);
            EventTracker.getInstance()
                    .track("native", getExtSourceId(), getPageCode(),
                            getStatId(), "wx_book_store_conversion_rate_event", -1,
                            query(), System.currentTimeMillis(), null, bean.getId(), extra);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), getStatId(), null, -1, query(), System.currentTimeMillis(), bean.getId(), extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only responses tagged for this screen; untagged ones are dropped before the tag
     * compare. On success the options become the category list, and when a cate2Id was passed in,
     * the button shows the name of the option whose key equals it as a string. Example: cate2Id 34
     * matches key "34". cateIndex is not set here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookCategory2(BookCateListRespBean cateListRespBean) {
        if (!cateListRespBean.hasTag()) {
            return;
        }
        if (!"CategorySearchActivity".equals(cateListRespBean.getTag())) {
            return;
        }
        if (cateListRespBean.getCode() == 0) {
            hasCateData = true;
            cateListResp = cateListRespBean;
            cateOptions = cateListRespBean.getOptionsData();
            if (cate2Id > 0) {
                for (CateRankOptionsBean bean : cateOptions) {
                    if (bean.getKey().equals(cate2Id + "")) {
                        cateButton.setText(bean.getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * The player manager holds the listener, so it is removed here to stop callbacks reaching a
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayerManager.removeListener(audioListener);
    }

    /**
     * Every player event repaints the visible rows, passing either the audio named in the event or
     * the manager's current audio.
     */
    private PlaybackRequest.AudioPlayerListener audioListener = new PlaybackRequest.AudioPlayerListener() {
        @Override
        public void onPlayCompleted() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPlayStarted(AudioInfo playingAudio) {
            refreshAudioItems(playingAudio);
        }

        @Override
        public void onAudioChanged(AudioInfo playingAudio) {
            refreshAudioItems(playingAudio);
        }

        @Override
        public void onPlayStopped() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPause() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }
    };

    /**
     * Repaints only the visible rows, passing the audio info as a payload so the adapter can
     * update play state without a full rebind. Example: rows 3 to 8 visible gives a range of 6
     * items from position 3. An empty list reports -1 for both ends; these are clamped to 0,
     * giving a range of one item at position 0.
     */
    private void refreshAudioItems(AudioInfo info) {
        if (adapter == null) {
            return;
        }
        RecyclerView.LayoutManager manager = bookRecycler.getLayoutManager();
        int first = 0;
        int last = 0;
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager manager1 = (LinearLayoutManager) manager;
            first = manager1.findFirstVisibleItemPosition();
            last = manager1.findLastVisibleItemPosition();
        }
        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = 0;
        }
        adapter.notifyItemRangeChanged(first, (last - first + 1), info);
    }
}
