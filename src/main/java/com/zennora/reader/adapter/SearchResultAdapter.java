/*
 * Feeds one RecyclerView on the search screen from a single list of SearchIndexObject entries.
 * Each entry's object type picks both the row layout and the holder class in onCreateViewHolder,
 * and onBindViewHolder pushes the entry into that holder. Callers rebuild the list through the set
 * methods and updateHistory. Several of these treat position 0 as the slot for a local-history
 * bean or a no-data marker, and keep that entry when new content is swapped in. Every user action
 * and exposure report goes out through one OnSearchActionListener, which the holders read when the
 * event happens. The list-changing methods are synchronized and redraw through
 * notifyDataSetChanged rather than finer notifications.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.SearchHeadBean;
import com.zennora.reader.bean.SearchIndexObject;
import com.zennora.reader.bean.SearchIndexObject.TYPE;
import com.zennora.reader.bean.SearchLocalHistoryBean;
import com.zennora.reader.bean.SearchNoDataBean;
import com.zennora.reader.bean.SearchRecommendBookBean;
import com.zennora.reader.bean.SearchTagBean;
import com.zennora.reader.bean.SearchTomatoRecBookBean;
import com.zennora.reader.database.model.SearchHistoryModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.TagBean;
import com.zennora.reader.mvp.presenter.CoverStylePresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.WKStaggeredGridLayoutManager;
import com.zennora.reader.view.flowlayout.FlowLayout;
import com.zennora.reader.view.flowlayout.TagAdapter;
import com.zennora.reader.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Set methods copy the contents of caller lists into items, while getItems hands out the live
 * backing list itself.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for every row; the index equals the adapter position. getItem bounds-checks it,
     * so out-of-range lookups give null instead of throwing.
     */
    private List<SearchIndexObject> items = new ArrayList<>();

    /**
     * Returns the live backing list, so changes made through it skip both the synchronized methods
     * and the adapter's notifications.
     */
    public List<SearchIndexObject> getItems() {
        return items;
    }

    /**
     * Replaces every row with searchBooks, but keeps a local-history bean if one sits at position
     * 0. An empty or null list changes nothing, so the old results stay on screen. The history is
     * read before clear because clear drops it from the list.
     */
    public synchronized void setItemsKeepHistoryAtHead(List<SearchIndexObject> searchBooks) {
        if (searchBooks == null || searchBooks.isEmpty()) {
            return;
        }
        SearchIndexObject history = getItem(0);
        this.items.clear();
        if (history instanceof SearchLocalHistoryBean) {
            this.items.add(history);
        }
        this.items.addAll(searchBooks);
        notifyDataSetChanged();
    }

    /**
     * Mirror of setItemsKeepHistoryAtHead for a history row at the end: the last entry is kept,
     * behind the new books, only when it is a local-history bean.
     */
    public synchronized void setItemsKeepHistoryAtTail(List<SearchIndexObject> searchBooks) {
        if (searchBooks == null || searchBooks.isEmpty()) {
            return;
        }
        // On an empty list this is -1, which getItem answers with null, so nothing is carried
        // over. With three rows it is 2, the last index.
        int itemSize = items.size() - 1;
        SearchIndexObject history = getItem(itemSize);
        this.items.clear();
        this.items.addAll(searchBooks);
        if (history instanceof SearchLocalHistoryBean) {
            this.items.add(history);
        }
        notifyDataSetChanged();

    }

    /**
     * Receives every click and exposure the rows report. Every holder checks for null before
     * calling it, so without a listener, taps and exposures are dropped silently.
     */
    public interface OnSearchActionListener{
        void onHistoryClick(SearchHistoryModel historyModel);
        void onSearchMoreClick(SearchHeadBean searchHeadBean);
        void onCateTagClick(TagBean tagBean);
        void onRefreshHotClick();
        void onClearHistoryClick();
        void onTagItemClick(TagBean tagBean);
        void onBookItemClick(SearchRecommendBookBean searchRecommendBookBean, int position);
        void onRecBookClick(SearchRecommendBookBean item);
        void onRecBookExposed(SearchRecommendBookBean item);
        void onTagExposed(TagBean tag);
    }

    /**
     * Read at event time, not at bind time, so a listener set after rows exist still receives
     * their events.
     */
    private OnSearchActionListener listener;

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the list as a history bean kept from position 0 (where updateHistory puts it), then
     * recommend head, then books. Empty or null books leave the list unchanged.
     */
    public synchronized void setRecommendBooks(List<SearchRecommendBookBean> books, boolean isClear) {
        if (books == null || books.isEmpty()) {
            return;
        }
        SearchIndexObject history = getItem(0);
        this.items.clear();
        if (history instanceof SearchLocalHistoryBean) {
            this.items.add(history);
        }
        this.items.add(new SearchIndexObject(TYPE.SEARCH_BOOK_RECOMMEND_HEAD));
        this.items.addAll(books);
        notifyDataSetChanged();
    }

    /**
     * Keeps the history row in step with historyList. The first history bean found is updated in
     * place, or removed when the new list is null or empty, and then returned. With no bean
     * present, a non-empty list creates one at position 0, using the tomato or plain history type
     * as the config says. Returns null when there was no bean and nothing to show.
     */
    public synchronized SearchLocalHistoryBean updateHistory(List<SearchHistoryModel> historyList) {
        for (SearchIndexObject item : items) {
            if (!(item instanceof SearchLocalHistoryBean)) {
                continue;
            }
            if (historyList == null || historyList.isEmpty()) {
                // The method returns right after this removal, so the for-each iterator is never
                // advanced again over the changed list, which would throw
                // ConcurrentModificationException.
                items.remove(item);
            } else {
                ((SearchLocalHistoryBean) item).setList(historyList);
            }
            notifyDataSetChanged();
            // The bean is returned even after its removal, so callers get a non-null result while
            // the history row is already gone.
            return (SearchLocalHistoryBean) item;
        }
        if (historyList != null && !historyList.isEmpty()) {
            SearchLocalHistoryBean item = new SearchLocalHistoryBean(historyList);
            if (ReaderConfigUtil.isTomatoSearchHistory()) {
                item.setObjectType(TYPE.SEARCH_HISTORY_TOMATO);
            } else {
                item.setObjectType(TYPE.SEARCH_HISTORY);
            }
            // Position 0 is where setItemsKeepHistoryAtHead, setRecommendBooks and
            // HistoryHeadViewHolder look for the history row.
            items.add(0, item);
            notifyDataSetChanged();
            return item;
        }
        return null;
    }

    /**
     * Adds or removes a no-data marker at position 0. It does nothing when the list is already in
     * the wanted state, so repeated calls with the same flag change nothing. Only index 0 is
     * inspected for an existing marker.
     */
    public synchronized void setNoDataVisible(boolean visible) {
        SearchNoDataBean noDataItem = null;
        if (items != null && !items.isEmpty() && items.get(0) instanceof SearchNoDataBean) {
            noDataItem = (SearchNoDataBean) items.get(0);
        }
        if (visible) {
            if (noDataItem != null) {
                return;
            }
            SearchIndexObject item = new SearchNoDataBean();
            item.setObjectType(TYPE.SEARCH_SUGGEST_NO_DATA);
            if (items != null) {
                items.add(0,item);
                notifyDataSetChanged();
            }
        } else {
            if (noDataItem == null) {
                return;
            }
            if (items != null)  {
                // Index 0 is known to hold the marker here, since noDataItem is set only from
                // items.get(0).
                items.remove(0);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null item, such as a position outside the list, is reported as the plain recommend-book
     * type instead of failing.
     */
    @Override
    public int getItemViewType(int position) {
        SearchIndexObject item = getItem(position);
        if (item == null) {
            return TYPE.SEARCH_RECOMMEND_BOOK.getType();
        }
        return item.getObjectType();
    }

    /**
     * Negative, out-of-range or empty-list positions give null, which lets callers probe index 0
     * or size minus one without checking the size first.
     */
    public SearchIndexObject getItem(int pos) {
        if (pos < 0 || this.items == null || items.isEmpty() || items.size() <= pos) {
            return null;
        }
        return items.get(pos);
    }

    /**
     * Dispatches on the holder class that onCreateViewHolder built for the row's type. Several
     * branches re-check the item's class and skip binding on a mismatch. NoDataViewHolder has no
     * branch and is left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            SearchIndexObject item = getItem(position);
            if (!(item instanceof SearchLocalHistoryBean)) {
                return;
            }
            SearchLocalHistoryBean localHistoryBean = (SearchLocalHistoryBean) item;
            ((HistoryViewHolder)holder).bind(localHistoryBean.getList());
        } else if (holder instanceof GuessLikeViewHolder) {
            SearchIndexObject item = getItem(position);
            if (!(item instanceof SearchRecommendBookBean)) {
                return;
            }
            SearchRecommendBookBean bookBean = (SearchRecommendBookBean) item;
            ((GuessLikeViewHolder)holder).bind(bookBean);
        } else if (holder instanceof HistoryHeadViewHolder) {
            ((HistoryHeadViewHolder) holder).refreshVisibility();
        } else if (holder instanceof BookItemViewHolder) {
            SearchIndexObject item = getItem(position);
            ((BookItemViewHolder)holder).bind((SearchRecommendBookBean) item);

        } else if (holder instanceof TagListViewHolder) {
            SearchIndexObject item = getItem(position);
            ((TagListViewHolder)holder).bind((SearchTagBean) item);
        } else if (holder instanceof CateTagViewHolder) {
            SearchIndexObject item = getItem(position);
            if (item instanceof SearchTagBean) {
                ((CateTagViewHolder)holder).bind((SearchTagBean)item);
            }
        } else if (holder instanceof SearchHeadViewHolder) {
            SearchIndexObject item = getItem(position);
            ((SearchHeadViewHolder)holder).bind((SearchHeadBean)item);
        } else if (holder instanceof TomatoRecBookViewHolder) {
            SearchIndexObject item = getItem(position);
            if (item instanceof SearchTomatoRecBookBean) {
                ((TomatoRecBookViewHolder)holder).bind((SearchTomatoRecBookBean)item);
            }
        } else if (holder instanceof HistoryTomatoViewHolder) {
            SearchIndexObject item = getItem(position);
            if (item instanceof SearchLocalHistoryBean) {
                ((HistoryTomatoViewHolder)holder).bind((SearchLocalHistoryBean)item);
            }
        }
    }


    /**
     * Maps each view type to a layout and a holder; a type without its own branch gets a
     * guess-you-like row from the final else.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE.SEARCH_HISTORY.getType()) {
            View hisView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history_view, parent ,false);
            return new HistoryViewHolder(hisView);
        } else if (viewType == TYPE.SEARCH_HISTORY_TOMATO.getType()) {
            View hisView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tomato_search_history_list, parent ,false);
            return new HistoryTomatoViewHolder(hisView);
        } else if (viewType == TYPE.SEARCH_BOOK_RECOMMEND_HEAD.getType()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_book_recommend_head_view, parent ,false);
            return new HistoryHeadViewHolder(view);
        } else if (viewType == TYPE.SEARCH_RECOMMEND_BOOK_NEW.getType()) {
            View view;
            // The cover style is read only when the holder is created, so recycled holders keep
            // the layout they were inflated with.
            if (CoverStylePresenter.isBigCover()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_search_corner_tomato_big_cover, parent ,false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_search_corner_tomato, parent ,false);
            }
            return new BookItemViewHolder(view);
        } else if (viewType == TYPE.SEARCH_SUGGEST_TAG.getType()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_cate_tags_list, parent ,false);
            return new TagListViewHolder(view);
        } else if (viewType == TYPE.SEARCH_TAG_TOMATO.getType()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_cate_list, parent ,false);
            return new CateTagViewHolder(view);
        } else if (viewType == TYPE.SEARCH_SUGGEST_NO_DATA.getType()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_no_data, parent ,false);
            return new NoDataViewHolder(view);
        } else if (viewType == TYPE.SEARCH_BOOK_RECOMMEND_HEAD_NEW.getType()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_book_recommend_head_view_new, parent ,false);
            return new SearchHeadViewHolder(view);
        } else if (viewType == TYPE.SEARCH_REC_BOOK_TOMATO.getType()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tomato_search_book_list, parent ,false);
            return new TomatoRecBookViewHolder(view);
        } else {
            // The guess-like style is likewise read only at creation: style 1 picks the new-ui
            // layout, and any other value picks the older one.
            boolean isBookShelfLike = PrefsHelper.getGuessLikeStyle() == 1;
            int layout = isBookShelfLike ? R.layout.item_guess_your_like_book_new_ui : R.layout.item_guess_your_like_book;
            View dbView = LayoutInflater.from(parent.getContext()).inflate(layout, parent ,false);
            return new GuessLikeViewHolder(dbView);
        }
    }

    /**
     * Header above the recommended books; taps on its refresh view go to onRefreshHotClick.
     */
    private class HistoryHeadViewHolder extends RecyclerView.ViewHolder {
        private View historyDivider;
        private View refreshView;

        private HistoryHeadViewHolder(View itemView) {
            super(itemView);
            this.historyDivider = itemView.findViewById(R.id.history_div);
            this.refreshView = itemView.findViewById(R.id.refresh_hot);
            // The divider starts hidden, and refreshVisibility decides on it at each bind.
            historyDivider.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRefreshHotClick();
                    }
                }
            });
        }

        /**
         * Shows the divider only when a local-history bean is at position 0, the slot
         * updateHistory inserts it into.
         */
        public void refreshVisibility() {
            SearchIndexObject object = getItem(0);
            if (object instanceof SearchLocalHistoryBean) {
                historyDivider.setVisibility(View.VISIBLE);
            } else {
                historyDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Section title row whose "more" area appears only when the bean carries tips text; a tap
     * sends the most recently bound bean to onSearchMoreClick.
     */
    private class SearchHeadViewHolder extends RecyclerView.ViewHolder {
        private View dividerView;
        private TextView moreView;
        private TextView titleView;
        private LinearLayout moreContainer;
        private SearchHeadBean headBean;

        private SearchHeadViewHolder(View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.v_div);
            moreView = itemView.findViewById(R.id.tv_search_more);
            titleView = itemView.findViewById(R.id.tv_search_title);
            moreContainer = itemView.findViewById(R.id.ll_search_more);
            moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped by ClickUtils.isFastClick before they reach
                    // the listener.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onSearchMoreClick(headBean);
                    }
                }
            });
        }

        public void bind(SearchHeadBean headBean) {
            // A null bean leaves the views and headBean as the previous bind set them.
            if (headBean == null) {
                return;
            }
            this.headBean = headBean;
            dividerView.setVisibility(headBean.hasDiv ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(headBean.tips)) {
                moreView.setText(headBean.tips);
                moreContainer.setVisibility(View.VISIBLE);
            } else {
                moreContainer.setVisibility(View.GONE);
            }
            titleView.setText(headBean.title);
        }
    }

    /**
     * Plain history row: keywords laid out as tags in a TagFlowLayout, with a clear button and a
     * click for each keyword.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TagFlowLayout flowLayout;
        private View clearView;
        private List<SearchHistoryModel> historyList;

        private HistoryViewHolder(View itemView) {
            super(itemView);
            this.divider = itemView.findViewById(R.id.history_div);
            this.clearView = itemView.findViewById(R.id.clear_history);
            this.flowLayout = itemView.findViewById(R.id.history_search_flow);
            this.divider.setVisibility(View.VISIBLE);
            this.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClearHistoryClick();
                    }
                }
            });
            this.flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // The flow layout's position indexes the same list handed to the TagAdapter in
                    // bind, so historyList.get(position) picks the tapped keyword.
                    if (HistoryViewHolder.this.historyList != null && !HistoryViewHolder.this.historyList.isEmpty()) {
                        if (listener != null) {
                            SearchHistoryModel data = HistoryViewHolder.this.historyList.get(position);
                            listener.onHistoryClick(data);
                        }
                    }
                    return true;
                }
            });
        }

        private void bind(List<SearchHistoryModel> searchHistory) {
            // An empty list keeps the previous tags; updateHistory removes the history row rather
            // than leaving it with an empty list.
            if (searchHistory == null || searchHistory.isEmpty()) {
                return;
            }
            this.historyList = searchHistory;
            // Clears the previous bind's tag views before the new adapter supplies views for this
            // list.
            flowLayout.removeAllViews();
            this.flowLayout.setAdapter(new TagAdapter<SearchHistoryModel>(searchHistory) {
                @Override
                public View getView(FlowLayout parent, final int position, SearchHistoryModel data) {
                    final View dbView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_tag_item, parent ,false);
                    TextView hotTagTV = dbView.findViewById(R.id.tag_tv);
                    hotTagTV.setText(data.keyword);
                    return dbView;
                }
            });
        }
    }


    /**
     * Alternative history row for SEARCH_HISTORY_TOMATO, showing keywords in a nested two-column
     * grid through BaseRecyclerAdapter. Its clicks act only after bind has stored a bean.
     */
    public class HistoryTomatoViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView historyRecycler;
        private TextView clearButton;
        private BaseRecyclerAdapter<SearchHistoryModel> historyAdapter;
        private SearchLocalHistoryBean history;

        public HistoryTomatoViewHolder(View view) {
            super(view);
            historyRecycler = view.findViewById(R.id.item_history_recyclerView);
            clearButton = view.findViewById(R.id.item_history_clear);
            // Vertical grid with two columns and no reversal: keywords fill a line left to right,
            // then move on to the next line.
            historyRecycler.setLayoutManager(new GridLayoutManager(view.getContext(), 2, GridLayoutManager.VERTICAL, false));
            historyAdapter = new BaseRecyclerAdapter<SearchHistoryModel>(view.getContext(), R.layout.item_search_tomato_history) {
                @Override
                public void convert(ViewHolder holder, int position, SearchHistoryModel itemObject) {
                    if (itemObject != null) {
                        TextView historyName = holder.getView(R.id.item_history_name);
                        historyName.setText(itemObject.keyword);
                    }
                }
            };
            historyRecycler.setAdapter(historyAdapter);
            bindListeners();
        }

        private void bindListeners() {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // history is null until the first bind, so taps on a row that was never bound
                    // are ignored.
                    if (listener != null && history != null) {
                        listener.onClearHistoryClick();
                    }
                }
            });
            historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (listener != null && history != null) {
                        // The keyword is read from the nested adapter at the tapped position.
                        listener.onHistoryClick(historyAdapter.getItem(position));
                    }
                }
            });
        }

        public void bind(SearchLocalHistoryBean bean) {
            if (bean == null) {
                return;
            }
            this.history = bean;
            historyAdapter.setData(bean.getList());
        }
    }

    /**
     * Tag suggestion row: a sideways-scrolling staggered grid of tags inside the outer list. It
     * reports a tag as its view attaches and each tap through the listener.
     */
    public class TagListViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;
        private final WKStaggeredGridLayoutManager layoutManager;
        private final TagListAdapter tagAdapter;

        public TagListViewHolder(View inflate) {
            super(inflate);
            this.recyclerView = inflate.findViewById(R.id.recyclerView);
            // Two spans with HORIZONTAL orientation give two rows of tags that scroll sideways.
            layoutManager = new WKStaggeredGridLayoutManager(2, WKStaggeredGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            tagAdapter = new TagListAdapter(inflate.getContext());
            recyclerView.setAdapter(tagAdapter);
            // Removing before adding keeps the listener registered only once. attachListener is
            // already set here because field initializers run before the rest of the constructor
            // body.
            recyclerView.removeOnChildAttachStateChangeListener(attachListener);
            recyclerView.addOnChildAttachStateChangeListener(attachListener);
        }

        private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Maps the attached child back to its adapter position to find the tag shown
                // there.
                int position = layoutManager.getPosition(view);
                TagBean tagBean = tagAdapter.getItem(position);
                TagBean secondary = tagAdapter.getSecondaryItem(position);
                // Exposure is reported only when both lookups return a tag; otherwise the attach
                // is ignored.
                if (tagBean == null || secondary == null) {
                    return;
                }
                if (listener != null) {
                    listener.onTagExposed(tagBean);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        };

        /**
         * Hands item.list to the tag adapter and sets a fresh click listener on each bind. That
         * listener drops fast repeat taps before calling onTagItemClick.
         */
        public void bind(SearchTagBean item) {
            tagAdapter.setTags(item.list);
            tagAdapter.setOnTagClickListener(new TagListAdapter.OnTagClickListener() {
                @Override
                public void onTagClick(TagBean tagBean, int position) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onTagItemClick(tagBean);
                    }
                }
            });
        }
    }

    /**
     * Category row: trims the bean's tags to what fits, appends a fixed "更多分类" entry, and lays
     * them out in a TagFlowLayout whose taps go to onCateTagClick.
     */
    private class CateTagViewHolder extends RecyclerView.ViewHolder {
        private List<TagBean> tags;
        private TagFlowLayout flowLayout;
        private TextView titleView;
        private CateTagViewHolder(View itemView) {
            super(itemView);
            flowLayout = itemView.findViewById(R.id.cate_search_flow);
            titleView = itemView.findViewById(R.id.item_cate_title);
            flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // tags holds the trimmed list plus the appended entry, matching the adapter's
                    // positions, so the tapped index maps straight to its TagBean.
                    if (tags == null || tags.isEmpty()) {
                        return true;
                    }
                    if (listener != null) {
                        listener.onCateTagClick(tags.get(position));
                    }
                    return true;
                }
            });
        }
        public void bind(SearchTagBean bean) {
            // A bean with no tags leaves the row as an earlier bind set it.
            if (bean == null || bean.list == null || bean.list.isEmpty()) {
                return;
            }
            //按标签名总长度和个数截取，末尾追加“更多分类”
            int length = 5;
            List<TagBean> threeTagList = new ArrayList<>();
            // length starts at 5 and grows by each name. With names of 4, 6, 5 and 6 characters,
            // the totals are 9, 15, 20 and 26, so the fourth name reaches 24 and stops the loop,
            // leaving three tags.
            for (int i = 0; i < bean.list.size(); i++) {
                TagBean tagBean = bean.list.get(i);
                if (tagBean == null) {
                    continue;
                }
                length += tagBean.getTag_name().length();
                // The index cap keeps at most nine tags (indices 0 to 8) even with short names.
                // Null entries skipped above still use up indices.
                if (length >= 24 || i >= 9) {
                    break;
                }
                threeTagList.add(tagBean);
            }
            // The appended entry always goes last, whether or not anything was trimmed, and
            // carries its own colour and action.
            TagBean e = new TagBean();
            e.setTag_name("更多分类");
            e.setTag_color("#D33C33");
            e.setAction_url("wkwfreader://app/go/categoryv2");
            threeTagList.add(e);
            tags = threeTagList;
            titleView.setText(bean.title);
            flowLayout.removeAllViews();
            flowLayout.setAdapter(new TagAdapter<TagBean>(threeTagList) {
                @Override
                public View getView(FlowLayout parent, int position, TagBean data) {
                    View dbView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_cate, parent, false);
                    TextView nameView = dbView.findViewById(R.id.tv_name);
                    TextView iconView = dbView.findViewById(R.id.tv_icon);
                    // Tag colour comes from the bean, and an empty value falls back to #333333.
                    // Color.parseColor throws IllegalArgumentException on text it cannot parse.
                    if (!StringUtils.isEmpty(data.getTag_color())) {
                        nameView.setTextColor(Color.parseColor(data.getTag_color()));
                    } else {
                        nameView.setTextColor(Color.parseColor("#333333"));
                    }
                    nameView.setText(data.getTag_name());
                    // The arrow icon is shown for any tag whose name begins with the appended
                    // entry's name.
                    if (data.getTag_name().startsWith("更多分类")) {
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                    // Exposure is sent each time the flow layout asks for a tag view, the appended
                    // entry included, so each bind reports its tags again.
                    if (listener != null) {
                        listener.onTagExposed(data);
                    }
                    return dbView;
                }
            });
        }
    }

    /**
     * Guess-you-like book row showing the cover, the bean's keyword as the title, the description
     * and optional tags; the whole row is clickable.
     */
    private class GuessLikeViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final TomatoImageGroup coverGroup;
        private TextView nameView;
        private TextView descView;
        private final FlowlayoutListView tagList;
        private TagFlowAdapter tagAdapter = null;
        private SearchRecommendBookBean bookBean;



        public void bind(SearchRecommendBookBean bean) {
            if (bean == null) {
                return;
            }
            this.bookBean = bean;
            BookInfoBean book_info = bean.getBook_info();
            // Without book info the views keep their previous content, although bookBean already
            // points at the new bean.
            if (book_info == null) return;
            coverGroup.setCover(book_info.getCover(), book_info.getMark());
            nameView.setText(bean.getKeyword());
            descView.setText(StringUtils.formatText(book_info.getDescription()));
            // findViewById gives null when the inflated layout has no flowLayoutListView; tags are
            // then not shown.
            if (tagList != null) {
                if (book_info.hasBookTags()) {
                    tagList.setVisibility(View.VISIBLE);
                    tagAdapter.setTags(book_info.getBook_tags());
                    tagList.setAdapter(tagAdapter);
                } else {
                    tagList.setVisibility(View.GONE);
                }
            }
        }

        private GuessLikeViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();

            this.nameView = itemView.findViewById(R.id.tv_book_name);
            this.descView = itemView.findViewById(R.id.tv_book_desc);
            this.coverGroup = itemView.findViewById(R.id.tomatoImageGroup);
            // The background is set to white_main whichever layout was inflated.
            this.itemView.setBackgroundColor(context.getResources().getColor(R.color.white_main));
            this.tagList = itemView.findViewById(R.id.flowLayoutListView);
            tagAdapter = new TagFlowAdapter(context);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the bean stored by the latest bind with the constant 0 as its
                        // position, where BookItemViewHolder sends 1. bookBean is null until the
                        // first bind.
                        listener.onBookItemClick(bookBean, 0);
                    }
                }
            });
        }
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {

        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Book row for SEARCH_RECOMMEND_BOOK_NEW: cover with a corner icon, name, optional tips and a
     * cleaned description. Below these it shows either a tag list with compact info, or a line of
     * category, status and read count.
     */
    public class BookItemViewHolder extends RecyclerView.ViewHolder {
        //左侧封面
        private final TomatoImageGroup coverGroup;
        //书名
        private final TextView nameView;
        //评分或者标签或者其他
        private final TextView scoreView;
        //描述
        private final TextView contentView;
        private final TextView infoView;
        private final FlowlayoutListView tagList;
        private final TagFlowAdapter tagAdapter;
        private TextView newInfoView;
        private LinearLayout tagContainer;
        private ImageView audioIcon;

        public BookItemViewHolder(View itemView) {
            super(itemView);
            // Stores false under the with_divider tag key; bind stores it again when it hides a
            // row.
            itemView.setTag(R.id.with_divider, false);
            coverGroup = itemView.findViewById(R.id.img_group);
            nameView = itemView.findViewById(R.id.tv_book_name);
            scoreView = itemView.findViewById(R.id.tv_score);
            contentView = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            infoView = itemView.findViewById(R.id.tv_book_info);
            audioIcon = itemView.findViewById(R.id.tv_book_audio_play);
            tagAdapter = new TagFlowAdapter(itemView.getContext());
            tagContainer = itemView.findViewById(R.id.ll_tag_container);
            newInfoView = itemView.findViewById(R.id.tv_new_info);

            tagList = itemView.findViewById(R.id.flowLayoutListView);
            Context context = itemView.getContext();
        }

        /**
         * Adds " · " only between parts. An empty builder gets nothing, so the first non-empty
         * field never has a leading separator.
         */
        private void appendSeparator(StringBuilder sbInfo) {
            if (sbInfo == null) {
                return;
            }
            if (sbInfo.length() > 0) {
                sbInfo.append(" · ");
            }
        }

        public void bind(final SearchRecommendBookBean bean) {
            if (bean == null) {
                return;
            }
            BookInfoBean book_info = bean.getBook_info();
            // A row without book info is hidden but stays an item, so adapter positions still line
            // up with items.
            if (book_info == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            coverGroup.setCover(book_info.getCover(), book_info.getMark());
            coverGroup.setLeftTagIcon(book_info.getZhulang_icon());
            // tips fills the score view; empty tips hide it.
            if (TextUtils.isEmpty(bean.tips)) {
                scoreView.setVisibility(View.GONE);
            } else {
                scoreView.setText(bean.tips);
                scoreView.setVisibility(View.VISIBLE);
            }

            nameView.setText(book_info.getName());
            String description = book_info.getDescription();
            if (description != null) {
                // Removes every line break, ASCII space and ideographic space (U+3000) anywhere in
                // the description, not only at the ends; "  Once upon a time" becomes
                // "Onceuponatime".
                description = description.trim().replaceAll("\n", "")
                        .replaceAll("\r", "")
                        .replaceAll(" ", "")
                        .replaceAll(String.valueOf('\u3000'), "")
                        .replaceAll(String.valueOf(' '), "")
                        .replaceAll(String.valueOf('\u3000'), "");
            } else {
                description = "";
            }
            contentView.setText(description);

            // The new tag style needs both the config switch and tags on the book. Then the tag
            // list replaces the info line, and newInfoView shows " · status · author" after the
            // tags.
            if (ReaderConfigUtil.isNewBookTagStyle() && book_info.hasBookTags()) {
                tagContainer.setVisibility(View.VISIBLE);
                tagList.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.GONE);
                newInfoView.setVisibility(View.VISIBLE);
                newInfoView.setText(" · " + book_info.getFinish_cn() + " · " + book_info.getAuthor_name());
                tagAdapter.setTags(book_info.getBook_tags());
                tagList.setAdapter(tagAdapter);
            } else {
                newInfoView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);

                // Worked case: cate1 "Fantasy", cate2 empty, status "Ongoing" and read count
                // "1.2M" give "Fantasy · Ongoing · 1.2M". An empty cate1 starts the line at the
                // next field present.
                StringBuilder sbInfo = new StringBuilder();
                if (!StringUtils.isEmpty(book_info.getCate1_name())) {
                    sbInfo.append(book_info.getCate1_name());
                }
                if (!StringUtils.isEmpty(book_info.getCate2_name())) {
                    appendSeparator(sbInfo);
                    sbInfo.append(book_info.getCate2_name());
                }
                if (!StringUtils.isEmpty(book_info.getFinish_cn())) {
                    appendSeparator(sbInfo);
                    sbInfo.append(book_info.getFinish_cn());
                }
                if (!StringUtils.isEmpty(book_info.getRead_count_cn())) {
                    appendSeparator(sbInfo);
                    sbInfo.append(book_info.getRead_count_cn());
                }
                infoView.setText(sbInfo.toString());
                // tagList is null when the layout lacks flowLayoutListView, and the container is
                // then hidden.
                if (tagList != null) {
                    if (book_info.hasBookTags()) {
                        tagContainer.setVisibility(View.VISIBLE);
                        tagList.setVisibility(View.VISIBLE);
                        tagAdapter.setTags(book_info.getBook_tags());
                        tagList.setAdapter(tagAdapter);
                    } else {
                        tagContainer.setVisibility(View.GONE);
                        tagList.setVisibility(View.GONE);
                    }
                } else {
                    tagContainer.setVisibility(View.GONE);
                }
            }
            // The audio icon is hidden on every bind.
            audioIcon.setVisibility(View.GONE);
            // The click listener is replaced on each bind so it holds this bean; it sends position
            // 1 along with it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onBookItemClick(bean, 1);
                    }
                }
            });
        }
    }

    /**
     * Ranked recommendation block: a title over a two-column grid of books. Each cell shows a
     * cover, a rank number, the first category present and, for hot books, an icon after the name.
     * It reports taps, and exposures through a scroll listener.
     */
    public class TomatoRecBookViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;
        private SearchTomatoRecBookBean bookBean;
        private BaseRecyclerAdapter<SearchRecommendBookBean> bookAdapter;
        public TomatoRecBookViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_search_title);
            recyclerView = view.findViewById(R.id.item_search_recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2, GridLayoutManager.VERTICAL, false));
            bookAdapter = new BaseRecyclerAdapter<SearchRecommendBookBean>(view.getContext(), R.layout.item_search_tomato_rec_book) {
                @Override
                public void convert(ViewHolder holder, int position, SearchRecommendBookBean itemObject) {
                    // Each cell reads its own book info; a cell without book info is left
                    // unfilled.
                    BookInfoBean book_info = itemObject.getBook_info();
                    if (book_info != null) {
                        TomatoImageGroup coverGroup = holder.getView(R.id.img_group);
                        coverGroup.setCover(book_info.getCover(), book_info.getMark());
                        coverGroup.setLeftTagIcon(book_info.getZhulang_icon());

                        // Even positions land in the first column of the two-column grid and hide
                        // the spacer; odd positions land in the second column and show it.
                        if (position % 2 == 0) {
                            holder.setVisibility(R.id.item_search_book_space, View.GONE);
                        } else {
                            holder.setVisibility(R.id.item_search_book_space, View.VISIBLE);
                        }

                        final TextView nameView = holder.getView(R.id.item_search_book_name);
                        TextView rankView = holder.getView(R.id.item_search_book_rank);
                        // Rank colour comes from the book, defaulting to #333333. The number shown
                        // is position plus one, so the first book shows 1.
                        if (!StringUtils.isEmpty(book_info.getRank_color())) {
                            rankView.setTextColor(Color.parseColor(book_info.getRank_color()));
                        } else {
                            rankView.setTextColor(Color.parseColor("#333333"));
                        }
                        rankView.setText(String.valueOf(position + 1));
                        // Category falls through cate1, cate2 and cate3 to an empty string, so a
                        // recycled cell never keeps an older category.
                        if (!StringUtils.isEmpty(book_info.getCate1_name())) {
                            holder.setText(R.id.item_search_book_cate, book_info.getCate1_name());
                        } else if (!StringUtils.isEmpty(book_info.getCate2_name())) {
                            holder.setText(R.id.item_search_book_cate, book_info.getCate2_name());
                        } else if (!StringUtils.isEmpty(book_info.getCate3_name())) {
                            holder.setText(R.id.item_search_book_cate, book_info.getCate3_name());
                        } else {
                            holder.setText(R.id.item_search_book_cate, "");
                        }
                        final String name = book_info.getName();
                        nameView.setText(name);
                        // The hot icon needs the text measured first, so the work is posted to run
                        // after nameView has been laid out.
                        if (!StringUtils.isEmpty(name) && book_info.getIs_hot() == 1) {
                            //书名截断到两行以内，末尾追加热门图标
                            nameView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Leaves the plain name when the view has no layout or no
                                    // width yet.
                                    if (nameView.getLayout() == null) {
                                        return;
                                    }
                                    if (nameView.getLayout().getLineWidth(0) <= 0 || nameView.getWidth() <= 0) {
                                        return;
                                    }
                                    TextPaint textPaint = nameView.getPaint();
                                    int pl = nameView.getPaddingLeft();
                                    int pr = nameView.getPaddingRight();
                                    // Reserves three text sizes of width for the space and the
                                    // icon. The cast applies to the text size before the multiply,
                                    // so a size of 42.5 becomes 42 and the reserve becomes 126.
                                    int hps = (int) textPaint.getTextSize() * 3;
                                    // The width is two lines of content minus the reserve: a 400
                                    // px view with 10 px padding on each side gives 2 × 380 − 126
                                    // = 634 px for the name before ellipsizing.
                                    float tvW = 2 * (nameView.getWidth()
                                            - pl - pr) - hps;
                                    String ellipsizedName = (String) TextUtils.ellipsize(name,
                                            textPaint, tvW, TextUtils.TruncateAt.END);
                                    int endSize = ellipsizedName.length();
                                    // "Img" is placeholder text that the ImageSpan draws over.
                                    String txt = ellipsizedName + "Img";
                                    SpannableStringBuilder builder;
                                    builder = new SpannableStringBuilder(txt);
                                    // With a 10-character name, the space goes to index 10 and
                                    // "Img" moves to 11–13, so the span from endSize + 1 to
                                    // endSize + 4 covers exactly those three characters.
                                    builder.insert(endSize, " ");
                                    Drawable drawable = WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_search_hot);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                            drawable.getIntrinsicHeight());
                                    // The drawable is sized to its intrinsic bounds, and
                                    // ALIGN_BOTTOM lines it up with the bottom of the text line.
                                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                                    builder.setSpan(imageSpan, endSize + 1, endSize + 3 + 1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    nameView.setText(builder);
                                }
                            });
                        }
                    }
                }
            };
            recyclerView.setAdapter(bookAdapter);
            // exposureListener is already built here because field initializers run before this
            // constructor body.
            recyclerView.addOnScrollListener(exposureListener);
            bindListeners();
        }
        private ExposureScrollListener exposureListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
            @Override
            public void onItemExposed(int position) {
                // A position of -1 is not reported.
                if (listener != null && bookAdapter != null && position != -1) {
                    listener.onRecBookExposed(bookAdapter.getItem(position));
                }
            }
        });

        private void bindListeners() {
            bookAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps are ignored until bind has stored a bean; the tapped book comes from
                    // the nested adapter.
                    if (listener != null && bookBean != null) {
                        listener.onRecBookClick(bookAdapter.getItem(position));
                    }
                }
            });
        }

        public void bind(SearchTomatoRecBookBean item) {
            if (item == null) {
                return;
            }
            this.bookBean = item;
            // Calls attachTo on every bind, before the new data is set.
            exposureListener.attachTo(recyclerView);
            titleView.setText(bookBean.title);
            // Replaces the nested grid's data with item.list.
            bookAdapter.setData(item.list);
        }
    }

}
