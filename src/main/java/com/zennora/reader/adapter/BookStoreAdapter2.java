/*
 * Feeds a book store RecyclerView with a mixed list of BookStoreItem rows, each identified by the
 * integer view type that getItemViewType reads from the item. onCreateViewHolder maps each type to
 * a layout and a holder, either one of the inner classes here or an external holder from the
 * bookstore.holder package. onBindViewHolder then matches the holder class against the item's
 * class (DataBean, ListBean or NodeDataWraper) to choose the bind call. The items list is shared
 * state: updateItems replaces it, appendItems extends it, the replace button rewrites one section
 * inside it, and several holders read neighbouring rows from it to set their divider tag. Clicks
 * and shows go out through listeners given to the setters, which should be in place before rows
 * are created, because external holders receive the listener objects in their constructors.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.bookstore.holder.BookCornerHolder;
import com.zennora.reader.bookstore.holder.BookGridHolder;
import com.zennora.reader.bookstore.holder.BookListHolder;
import com.zennora.reader.bookstore.holder.BookTagListHolder;
import com.zennora.reader.bookstore.holder.CateTagsHolder;
import com.zennora.reader.bookstore.holder.MixedBookHolder;
import com.zennora.reader.bookstore.holder.RankListHolder;
import com.zennora.reader.bookstore.holder.RecommendBannerHolder;
import com.zennora.reader.bookstore.holder.RecommendVideoHolder;
import com.zennora.reader.bookstore.holder.RecommendVideoHolder2;
import com.zennora.reader.bookstore.holder.SectionBookListHolder;
import com.zennora.reader.bookstore.holder.SectionHeaderHolder;
import com.zennora.reader.bookstore.holder.ShelfRecommendHolder;
import com.zennora.reader.bookstore.holder.StoneBookListHolder;
import com.zennora.reader.bookstore.holder.TomatoCommentHolder;
import com.zennora.reader.bookstore.holder.TomatoWebViewHolder;
import com.zennora.reader.glide.GlideBorderTransform;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.model.RespBean.TagBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.mvp.presenter.CoverStylePresenter;
import com.zennora.reader.mvp.presenter.BookStoreDataManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.BannerView;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.WKRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One adapter serves every row kind of the page, so the row kind is chosen by integer view type
 * and the binding is chosen by holder and item class; unknown types fall back to a one-pixel empty
 * row.
 */
public class BookStoreAdapter2 extends RecyclerView.Adapter {

    /**
     * Context given at construction; holders use it for Glide loads, screen width and resources.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The list is stored by reference, not copied, so appendItems and the replace button change
     * the caller's list in place, and a null list is treated as empty by getItemCount.
     */
    private List<BookStoreItem> items;
    /**
     * Handed to SectionBookListHolder and ShelfRecommendHolder when those rows are created.
     */
    private final WKRecyclerView recyclerView;
    /**
     * Inner holders read this field when a click happens, so a later setActionListener reaches
     * them; external holders get the value current at creation time and keep it.
     */
    private BookStoreActionListener actionListener;
    /**
     * Receives the expand and collapse events of every banner row; the banner wrapper forwards
     * three of its four calls to it directly.
     */
    private ExpandBannerView.BannerStateListener stateListener;

    /**
     * Size in pixels of the menu icons, 48dp converted once at construction; the menu button Glide
     * targets request this size and set it as drawable bounds.
     */
    private final int iconSize;

    /**
     * Read during binding of the two menu row kinds; a null listener is skipped.
     */
    public DataBeanListener getDataListener() {
        return dataListener;
    }

    /**
     * Handed to ShelfRecommendHolder when a row of type 41 is created, so it must be set before
     * that row first appears.
     */
    private Fragment fragment;
    /**
     * Told each time a menu row (type 2 or 16) is bound, with the DataBean of that row.
     */
    private DataBeanListener dataListener;
    /**
     * Handed to the two video holders (types 21 and 22) at creation; setting it later does not
     * reach holders that already exist.
     */
    private BannerVideoListener bannerVideoListener;
    /**
     * Stored for callers only; the adapter itself never assigns or uses this holder beyond the
     * getter and setter.
     */
    private SectionBookListHolder recommendWindow;

    public SectionBookListHolder getRecommendWindow() {
        return recommendWindow;
    }

    /**
     * True once setRecommendWindow was called with a non-null holder.
     */
    public boolean hasRecommendWindow() {
        return getRecommendWindow() != null;
    }

    /**
     * Replaces the whole list by reference and redraws everything; passing null gives an empty
     * adapter.
     */
    public void updateItems(List<BookStoreItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setDataListener(DataBeanListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setActionListener(BookStoreActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setBannerVideoListener(BannerVideoListener bannerVideoListener) {
        this.bannerVideoListener = bannerVideoListener;
    }

    public void setRecommendWindow(SectionBookListHolder recommendWindow) {
        this.recommendWindow = recommendWindow;
    }

    public void setStateListener(ExpandBannerView.BannerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Called after a menu row has been bound, so the owner can react to the DataBean that was just
     * shown.
     */
    public interface DataBeanListener {
        void onDataBound(NewBookStoreListRespBean.DataBean dataBean);
    }

    /**
     * Passed to the video holders; the adapter never calls it itself.
     */
    public interface BannerVideoListener {
        void onBannerVideoEvent(BannerView bannerView, int event, Object data, int position, VideoModel video, NewBookStoreListRespBean.DataBean dataBean);
    }

    /**
     * Single callback for all user actions and impression reports of the page. In this file the
     * inner holders call onSectionMoreBtnClick, onBannerSelected, onBannerShown, onMenuClick,
     * onTopicClick, onBookClick, onCategoryClick, onFeedBookClick and onSubListChanged; the other
     * methods reach the external holders that receive this listener in their constructors.
     */
    public interface BookStoreActionListener {

        void onRankMoreClick(String title, NewBookStoreListRespBean.RankListBean rankListBean, int position);

        void onListItemClick(int position, NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.DataBean dataBean);
        void onVideoItemShow(int position, NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.ListBean listBean);
        void onTagItemClick(int position, NewBookStoreListRespBean.DataBean dataBean,
                            NewBookStoreListRespBean.ListBean listBean,
                            TagBean tagBean,
                            int tagBeanIndex);
        void onTagClick(int position, NewBookStoreListRespBean.DataBean dataBean,
                        NewBookStoreListRespBean.ListBean listBean,
                        TagBean tagBean,
                        int tagBeanIndex);
        void onVideoItemClick(int position, VideoModel video, NewBookStoreListRespBean.DataBean listBean);
        void onCustomerRecommendClick(NewBookStoreListRespBean.DataBean dataBean, NewBookStoreListRespBean.CustomerRecommendBean bean);
        void onSubListChanged(NewBookStoreListRespBean.DataBean dataBean, List<BookStoreItem> subList);
        void onSectionMoreClick(NewBookStoreListRespBean.DataBean dataBean, int position);
        void onSectionMoreBtnClick(NewBookStoreListRespBean.DataBean dataBean);
        void onMenuClick(NewBookStoreListRespBean.DataBean dataBean,NewBookStoreListRespBean.MenuInfoBean menu, int position);
        void onCategoryClick(NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.CateBean category);
        void onTopicClick(NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.TopicInfoBean topicInfo);
        void onBannerSelected(int position, NewBookStoreListRespBean.DataBean bannerList, BannerInfoBean bannerInfoBean);
        void onBannerShown(int position, NewBookStoreListRespBean.DataBean bannerList, BannerInfoBean bannerInfoBean);
        void onVideoPlay(int position, VideoModel video, NewBookStoreListRespBean.DataBean listBean);
        void onVideoClick(int position, VideoModel video, NewBookStoreListRespBean.DataBean listBean);
        void onVideoStateChanged(int position, int view, VideoModel video, NewBookStoreListRespBean.DataBean dataBean, boolean fromPop);
        void onUrlClick(String url, String title);
        void onBookPicked(NewBookStoreListRespBean.DataBean dataBean, BookInfoBean bookInfo);
        void onBookListClick(int position, NewBookStoreListRespBean.DataBean dataBean, BookListBean bookListBean);
        void onBookListShown(int position, NewBookStoreListRespBean.DataBean dataBean, BookListBean bookListBean);
        void onBookReadClick(NewBookStoreListRespBean.ListBean listBean, BookInfoBean bookInfo);
        void onBookClick(NewBookStoreListRespBean.ListBean listBean, BookInfoBean bookInfo);
        void onBookDetailClick(NewBookStoreListRespBean.ListBean listBean, BookInfoBean bookInfo);
        void onFeedBookClick(NewBookStoreListRespBean.ListBean listBean, NewBookStoreListRespBean.FeedBookInfoBean bookInfo);
        void onMoreClick(NewBookStoreListRespBean.DataBean dataBean);

        void onRankClick(String pageName, NewBookStoreListRespBean.RankListBean rankListBean, int position);
        void onRankBookClick(String pageName, NewBookStoreListRespBean.RankListBean.BookBean bookBean, int position);
    }

    /**
     * The list is kept by reference, and the icon size is computed here from the application
     * context so it does not change for the life of the adapter.
     */
    public BookStoreAdapter2(final WKRecyclerView recyclerView, Context mContext, List<BookStoreItem> items) {
        this.recyclerView = recyclerView;
        this.context = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.items = items;
        iconSize = com.zennora.reader.util.DensityUtil.dp2px(WKRApplication.getInstance(), 48);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself. Any failure, such as a null list, a null
        // element or an index out of range, is swallowed and answered with 99999, which no branch
        // of onCreateViewHolder matches, so such a row becomes a one-pixel EmptyViewHolder.
        try {
            return items.get(position).getItemViewType();
        } catch (Exception e) {
        }
        return 99999;
    }

    /**
     * Adds a page of rows at the end with range-insert notifications instead of a full refresh. An
     * empty or null current list, or an empty or null new page, is handed to updateItems instead,
     * which replaces the list outright (so a null page clears the adapter).
     */
    public void appendItems(List<BookStoreItem> items) {
        if (this.items == null || this.items.size() <= 0
                || items == null || items.size() <= 0) {
            updateItems(items);
            return;
        }
        // A bottom row of type 995 closes a section. It is removed only when the new page
        // continues the same kind of row as the one before it, or starts with a type 993 header.
        // Example: a list ending [..., 17, 995] followed by a page starting with 17 loses its
        // bottom row, so the new rows join the section; a page starting with 996 keeps the bottom
        // row. At least three rows are needed so that the row before the bottom row is not the
        // first one.
        if (this.items.get(this.items.size() - 1).getItemViewType() == 995
            && this.items.size() > 2){//加载更多之前，移除底框
            BookStoreItem lastOne = this.items.get(this.items.size() - 2);
            if (items.get(0).getItemViewType() == lastOne.getItemViewType()
                    || items.get(0).getItemViewType() == 993){
                // The removal is notified on its own before the insert, so the insert start below
                // is computed from the shortened size.
                int lastIndex = this.items.size() - 1;
                this.items.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }

        // Example: 12 rows with the bottom row removed leaves 11, so a page of 5 rows is inserted
        // at positions 11 to 15.
        int startPosition = this.items.size();
        this.items.addAll(items);
        this.notifyItemRangeInserted(startPosition, items.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets a span lookup; with a linear manager every row is one full
        // line anyway.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final int type = getItemViewType(position);
                    // Type 5 rows take 2 spans, type 3 rows take 1 span and every other type takes
                    // the whole row. With a span count of 4, for example, four type 3 book covers
                    // or two type 5 category cards share one line.
                    return type == 5 ? 2 : type == 3 ? 1 : gridManager.getSpanCount();
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List payloads) {
        // Partial rebind. Without payloads the base class performs a full bind through the
        // two-argument onBindViewHolder.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Each payload is handled on its own, so a list of several payloads can refresh the same
        // row several times.
        for (int i = 0; i < payloads.size(); i++) {
            // A NodeDataWraper payload on a section title refreshes only its count-down digits,
            // leaving title, sub title and click handler as they are; the data always comes from
            // the current item, not from the payload.
            if (holder instanceof SectionTitleViewHolder && payloads.get(i) instanceof NodeDataWraper
                    && items.get(position) instanceof NodeDataWraper) {
                final NodeDataWraper wraper = (NodeDataWraper) items.get(position);
                if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                    NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) wraper.getData();
                    ((SectionTitleViewHolder) holder).bindCountDown(dataBean);
                }
            } else if (holder instanceof NodeItemListener && payloads.get(i) instanceof AudioInfo
                    && items.get(position) instanceof NodeDataWraper) {
                // An AudioInfo payload tells the holder which of its books are affected. The
                // wrapper may hold a plain list of ListBeans, a single ListBean or a DataBean,
                // whose list is used; any other content is ignored.
                final NodeDataWraper wraper = (NodeDataWraper) items.get(position);
                if (wraper.getData() instanceof List) {
                    ((NodeItemListener) holder).onItemsSelected((List<NewBookStoreListRespBean.ListBean>) wraper.getData());
                } else if (wraper.getData() instanceof NewBookStoreListRespBean.ListBean) {
                    ((NodeItemListener) holder).onItemSelected((NewBookStoreListRespBean.ListBean) wraper.getData());
                } else if (wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                    ((NodeItemListener) holder).onItemsSelected(((NewBookStoreListRespBean.DataBean) wraper.getData()).getList());
                }
            } else {
                // A payload that matches neither case causes a full bind of the row through the
                // base class.
                super.onBindViewHolder(holder, position, payloads);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch pairs a view type with a layout and a holder; several external holders also
        // receive the listener fields as they are at this moment.
        RecyclerView.ViewHolder ret = null;
        View v = null;
        if (viewType == 1) {
            v = inflater.inflate(R.layout.item_slide_banner_group, parent, false);
            ret = new BannerViewHolder(v);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.item_book_store_index_view_layout, parent, false);
            ret = new MenuButtonsViewHolder(v);
        } else if (viewType == 999) {
            v = inflater.inflate(R.layout.item_book_store_section_title_layout, parent, false);
            ret = new SectionTitleViewHolder(v);
        } else if (viewType == 4) {
            // The book list layout is chosen from a stored preference when the holder is created:
            // 0 picks the standard layout, anything else the three-line one. Holders that already
            // exist keep their layout.
            int newDesign = PrefsHelper.getBookListUiStyle();
            if (newDesign == 0) {
                v = inflater.inflate(R.layout.item_book_list_new_ui, parent, false);
            } else {
                v = inflater.inflate(R.layout.item_book_list_new_ui_three_lines, parent, false);
            }
            ret = new BookListViewHolder(v);
        } else if (viewType == 3) {
            v = inflater.inflate(R.layout.item_horizontal_list_child_layout_newbookstore, parent, false);
            ret = new BookGridViewHolder(v);
        } else if (viewType == 5) {
            v = inflater.inflate(R.layout.item_book_store_book_category_topic, parent, false);
            ret = new CategoryViewHolder(v);
        } else if (viewType == 998) {
            v = inflater.inflate(R.layout.item_book_store_replace_button_layout, parent, false);
            ret = new ReplaceButtonViewHolder(v);
        } else if (viewType == 6) {
            // No layout is inflated for type 6; the holder constructor sizes a bare ImageView
            // itself.
            v = new ImageView(parent.getContext());
            ret = new TopicCoverViewHolder(v);
        } else if (viewType == 10) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_single_image, parent, false);
            ret = new SingleImageViewHolder(v);
        } else if (viewType == 9) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_multi_image, parent, false);
            ret = new MultiImageViewHolder(v);
        } else if (viewType == 8) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_big_image, parent, false);
            ret = new BigImageViewHolder(v);
        } else if (viewType == 11) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_single_image_toutiao, parent, false);
            ret = new TaggedSingleImageViewHolder(v);
        } else if (viewType == 12) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_multi_image_toutiao, parent, false);
            ret = new TaggedMultiImageViewHolder(v);
        } else if (viewType == 13) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_big_image_toutiao, parent, false);
            ret = new TaggedBigImageViewHolder(v);
        } else if (viewType == 15) {
            v = inflater.inflate(R.layout.item_book_store_rank, parent, false);
            // From here on, external holders receive actionListener by value, so it must be set
            // before these rows are first created.
            ret = new RankListHolder(v, actionListener);
        } else if (viewType == 16) {
            v = inflater.inflate(R.layout.item_book_store_new_index_view_layout, parent, false);
            ret = new MenuGridViewHolder(v);
        } else if (viewType == 996) {
            // Types 996 and 993 use the same holder with two header layouts; appendItems also
            // relies on type 993 to start a new section.
            v = inflater.inflate(R.layout.item_book_store_corner_section_title_layout, parent, false);
            ret = new SectionHeaderHolder(v, actionListener);
        } else if (viewType == 993) {
            v = inflater.inflate(R.layout.item_book_store_corner_section_title_right_angle_layout, parent, false);
            ret = new SectionHeaderHolder(v, actionListener);
        } else if (viewType == 17) {
            v = inflater.inflate(R.layout.item_book_list_corner, parent, false);
            ret = new BookCornerHolder(v, actionListener);
        } else if (viewType == 26
                || viewType == 33) {
            // The big-cover layout is chosen from CoverStylePresenter at creation time. Existing
            // holders keep their layout until recreated.
            final boolean defaultBig = CoverStylePresenter.isBigCover();
            v = defaultBig ? inflater.inflate(R.layout.item_book_list_corner_tomato_big_cover, parent, false) :
                    inflater.inflate(R.layout.item_book_list_corner_tomato, parent, false);
            ret = new BookCornerHolder(v, actionListener);
        } else if (viewType == 18) {
            v = inflater.inflate(R.layout.item_book_store_grid_layout, parent, false);
            ret = new BookListHolder(v, actionListener);
        } else if (viewType == 44) {
            v = inflater.inflate(R.layout.item_book_store_new_book_grid_layout, parent, false);
            ret = new BookTagListHolder(v, actionListener);
        } else if (viewType == 995) {
            // The bottom row that appendItems may remove before adding the next page.
            v = inflater.inflate(R.layout.layout_bottom_corner, parent, false);
            ret = new BottomViewHolder(v);
        } else if (viewType == 19){
            v = inflater.inflate(R.layout.item_customer_recommend, parent, false);
            ret = new RecommendBannerHolder(v, actionListener);
        } else if (viewType == 20) {
            v = inflater.inflate(R.layout.item_corner_slide_banner_group, parent, false);
            ret = new CornerBannerViewHolder(v);
        } else if (viewType == 21) {
            v = inflater.inflate(R.layout.item_recommend_video_viewpager, parent, false);
            // Types 21 and 22 share one layout but use two holder classes, both with the action
            // and banner video listeners.
            ret = new RecommendVideoHolder(v, actionListener, bannerVideoListener);
        } else if (viewType == 22) {
            v = inflater.inflate(R.layout.item_recommend_video_viewpager, parent, false);
            ret = new RecommendVideoHolder2(v, actionListener, bannerVideoListener);
        } else if (viewType == 23) {
            v = inflater.inflate(R.layout.item_book_stone_book_list, parent, false);
            ret = new StoneBookListHolder(context, v, actionListener);
        } else if (viewType == 24) {
            v = inflater.inflate(R.layout.item_cate_tags_list, parent, false);
            ret = new CateTagsHolder(v, actionListener);
        } else if (viewType == 25) {
            v = inflater.inflate(R.layout.item_recommend_window_list, parent, false);
            // This holder, like ShelfRecommendHolder below, also gets the page's RecyclerView.
            ret = new SectionBookListHolder(v, actionListener, recyclerView);
        } else if (viewType == 27) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_big_image_corner, parent, false);
            ret = new TomatoCornerViewHolder(v);
        } else if (viewType == 28) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_multi_image_corner, parent, false);
            ret = new TomatoThreeImageViewHolder(v);
        } else if (viewType == 29) {
            v = inflater.inflate(R.layout.item_book_store_info_flow_single_image_corner, parent, false);
            ret = new TomatoSingleImageViewHolder(v);
        } else if (viewType == 30) {
            v = inflater.inflate(R.layout.item_topic_list, parent, false);
            ret = new TopicViewHolder(v);
        } else if (viewType == 31) {
            v = inflater.inflate(R.layout.item_book_list_corner_tomato_with_comment, parent, false);
            ret = new TomatoCommentHolder(v, actionListener);
        } else if (viewType == 32) {
            v = inflater.inflate(R.layout.item_book_store_official_book_list_layout, parent, false);
            ret = new MixedBookHolder(v, actionListener);
        } else if (viewType == 34) {
            v = inflater.inflate(R.layout.item_book_list_corner_tomato_with_webview, parent, false);
            ret = new TomatoWebViewHolder(v, actionListener);
        } else if (viewType == 41) {
            v = inflater.inflate(R.layout.item_book_shelf_and_recommend, parent, false);
            // Needs the fragment passed through setFragment, read at this moment.
            ret = new ShelfRecommendHolder(v, fragment, actionListener, recyclerView);
        } else if (viewType == 43) {
            v = inflater.inflate(R.layout.item_book_must_see_recommend, parent, false);
            ret = new BookGridHolder(v, actionListener);
        } else {
            // Fallback for unknown types, including the 99999 returned when getItemViewType fails:
            // a plain one-pixel view sized by EmptyViewHolder.
            v = new View(parent.getContext());
            ret = new EmptyViewHolder(v);
        }

        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null item leaves the holder as it was last bound.
        if (items.get(position) == null) return;

        // Branches are tried in order, and each needs both the right holder class and the right
        // item class; when none matches, nothing is bound. CornerBannerViewHolder is a
        // BannerViewHolder subclass, so it is taken by this first branch and binds the same way.
        if (holder instanceof BannerViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            NewBookStoreListRespBean.DataBean dataBean =
                    (NewBookStoreListRespBean.DataBean) items.get(position);
            ((BannerViewHolder) holder).bindBanner(dataBean, dataBean.getBannerInfoBeans(), position);
        } else if (holder instanceof MenuButtonsViewHolder
            && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((MenuButtonsViewHolder) holder).bindMenuButtons((NewBookStoreListRespBean.DataBean) items.get(position), position);
            // The listener hears about the row only after its buttons are bound.
            if (getDataListener() != null) {
                getDataListener().onDataBound((NewBookStoreListRespBean.DataBean) items.get(position));
            }
        } else if (holder instanceof MenuGridViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((MenuGridViewHolder) holder).bindMenuGrid((NewBookStoreListRespBean.DataBean) items.get(position), position);
            if (getDataListener() != null) {
                getDataListener().onDataBound((NewBookStoreListRespBean.DataBean) items.get(position));
            }
        } else if (holder instanceof SectionTitleViewHolder
            && items.get(position) instanceof NodeDataWraper) {
            // Section rows wrap their DataBean in a NodeDataWraper; other wrapped content is
            // ignored.
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) wraper.getData();
                ((SectionTitleViewHolder) holder).bindSection(dataBean, position);
            }
        } else if (holder instanceof BookListViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((BookListViewHolder) holder).bindBookList((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof BookGridViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((BookGridViewHolder) holder).bindBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof CategoryViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((CategoryViewHolder) holder).bindCategory((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof ReplaceButtonViewHolder
            && items.get(position) instanceof NodeDataWraper) {
            // The replace button also arrives wrapped; bindReplaceButton is reached only with a
            // non-null DataBean.
            final NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) wraper.getData();
                ((ReplaceButtonViewHolder) holder).bindReplaceButton(dataBean, position);
            }
        } else if (holder instanceof TopicCoverViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TopicCoverViewHolder) holder).bindTopicCover((NewBookStoreListRespBean.ListBean) items.get(position));
        } else if (holder instanceof SingleImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((SingleImageViewHolder) holder).bindFeedBookItem((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof MultiImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((MultiImageViewHolder) holder).bindFeedBookItem((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof BigImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((BigImageViewHolder) holder).bindFeedBookItem((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TaggedSingleImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TaggedSingleImageViewHolder) holder).bindFeedBookItem((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TaggedMultiImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TaggedMultiImageViewHolder) holder).bindFeedBookItem((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TaggedBigImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TaggedBigImageViewHolder) holder).bindFeedBookItem((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof RankListHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((RankListHolder) holder).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        } else if (holder instanceof SectionHeaderHolder
                && items.get(position) instanceof NodeDataWraper) {
            // Both header layouts (996 and 993) land here.
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() != null && wraper.getData() instanceof NewBookStoreListRespBean.DataBean) {
                NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) wraper.getData();
                ((SectionHeaderHolder) holder).bind(dataBean, position);
            }
        } else if (holder instanceof BookCornerHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((BookCornerHolder) holder).bindBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof com.zennora.reader.bookstore.holder.BookListHolder
                && items.get(position) instanceof NodeDataWraper) {
            // Grid rows of type 18 carry a list of ListBeans inside the wrapper; any other wrapped
            // content leaves the row unbound.
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() instanceof List) {
                ((com.zennora.reader.bookstore.holder.BookListHolder) holder).bindBooks((List<NewBookStoreListRespBean.ListBean>) wraper.getData(), position);
            }
        } else if (holder instanceof BookTagListHolder
                && items.get(position) instanceof NodeDataWraper) {
            // Tag list rows of type 44 follow the same rule as the type 18 grid rows.
            NodeDataWraper wraper = (NodeDataWraper) items.get(position);
            if (wraper.getData() instanceof List) {
                ((BookTagListHolder) holder).bindBooks((List<NewBookStoreListRespBean.ListBean>) wraper.getData(), position);
            }
        } else if (holder instanceof RecommendBannerHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((RecommendBannerHolder) holder).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        } else if(holder instanceof CornerBannerViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean){
            // Reached by banner holders only if they are not already taken by the BannerViewHolder
            // branch above.
            NewBookStoreListRespBean.DataBean dataBean =
                    (NewBookStoreListRespBean.DataBean) items.get(position);
            ((CornerBannerViewHolder) holder).bindBanner(dataBean, dataBean.getBannerInfoBeans(), position);
        } else if(holder instanceof RecommendVideoHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean){
            NewBookStoreListRespBean.DataBean dataBean =
                    (NewBookStoreListRespBean.DataBean)items.get(position);
            ((RecommendVideoHolder) holder).bind(position, dataBean);
        } else if(holder instanceof RecommendVideoHolder2
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean){
            NewBookStoreListRespBean.DataBean dataBean =
                    (NewBookStoreListRespBean.DataBean)items.get(position);
            ((RecommendVideoHolder2) holder).bind(position, dataBean);
        } else if(holder instanceof StoneBookListHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean){
            NewBookStoreListRespBean.DataBean dataBean =
                    (NewBookStoreListRespBean.DataBean)items.get(position);
            ((StoneBookListHolder) holder).bind(dataBean, position);
        } else if(holder instanceof CateTagsHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean){
            NewBookStoreListRespBean.DataBean dataBean =
                    (NewBookStoreListRespBean.DataBean)items.get(position);
            ((CateTagsHolder) holder).bind(dataBean, position);
        } else if(holder instanceof SectionBookListHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean){
            NewBookStoreListRespBean.DataBean dataBean =
                    (NewBookStoreListRespBean.DataBean)items.get(position);
            ((SectionBookListHolder) holder).bind(dataBean, position);
        } else if (holder instanceof TomatoSingleImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TomatoSingleImageViewHolder) holder).bindFeedBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TomatoThreeImageViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TomatoThreeImageViewHolder) holder).bindFeedBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TomatoCornerViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TomatoCornerViewHolder) holder).bindFeedBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TomatoCommentHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TomatoCommentHolder) holder).bindBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof MixedBookHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((MixedBookHolder) holder).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        } else if (holder instanceof TopicViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TopicViewHolder) holder).bindTopic((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TomatoCommentHolder
                && items.get(position) instanceof NewBookStoreListRespBean.ListBean) {
            ((TomatoCommentHolder) holder).bindBook((NewBookStoreListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof TomatoWebViewHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            ((TomatoWebViewHolder) holder).bind((NewBookStoreListRespBean.DataBean) items.get(position), position);
        }else if (holder instanceof ShelfRecommendHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean) {
            // Shelf and recommendation row of type 41, bound with its DataBean.
            NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) items.get(position) ;
            ((ShelfRecommendHolder) holder).bind(dataBean, position);
        } else if (holder instanceof BookGridHolder
                && items.get(position) instanceof NewBookStoreListRespBean.DataBean){
            // Type 43 rows are bound without their position.
            NewBookStoreListRespBean.DataBean dataBean = (NewBookStoreListRespBean.DataBean) items.get(position) ;
            ((BookGridHolder) holder).bind(dataBean);
        }
    }


    /**
     * Implemented by holders that react to AudioInfo payloads; onItemsSelected gets a list,
     * onItemSelected a single entry.
     */
    public interface NodeItemListener {
        void onItemsSelected(List<NewBookStoreListRespBean.ListBean> listBeans);

        void onItemSelected(NewBookStoreListRespBean.ListBean listBeans);
    }

    /**
     * Header of a section: title, optional sub title, optional "more" text, an optional hour,
     * minute and second count-down, and a divider whose visibility depends on the row above.
     */
    public class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        private final TextView titleText;
        private final TextView subTitleText;
        private final LinearLayout timeLayout;
        private final TextView moreText;
        private final TextView hourText;
        private final TextView minuteText;
        private final TextView secondText;

        SectionTitleViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.viewLine);
            titleText = itemView.findViewById(R.id.tv_title);
            subTitleText = itemView.findViewById(R.id.tv_sub_title);
            timeLayout = itemView.findViewById(R.id.ll_time);
            moreText = itemView.findViewById(R.id.tv_more);
            hourText = itemView.findViewById(R.id.tv_hour);
            minuteText = itemView.findViewById(R.id.tv_minute);
            secondText = itemView.findViewById(R.id.tv_second);

            // The title may use at most two thirds of the screen; on a 1080-pixel screen that is
            // 720 pixels.
            titleText.setMaxWidth(DensityUtil.getScreenWidth(context) * 2 / 3);
        }

        /**
         * Also used alone by the payload bind, so it must only touch the count-down views. A null
         * DataBean hides them.
         */
        void bindCountDown(NewBookStoreListRespBean.DataBean dataBean) {
            if(null==dataBean){
                timeLayout.setVisibility(View.GONE);
                return;
            }

            timeLayout.setVisibility(View.VISIBLE);
            if (dataBean.getHas_count_down() == 1) {
                timeLayout.setVisibility(View.VISIBLE);
                // The three parts come already split from the DataBean; each is printed with at
                // least two digits, so 5 hours, 3 minutes and 9 seconds show as 05, 03 and 09.
                long hours = dataBean.getLeftTimeWithHours();
                long minutes = dataBean.getLeftTimeWithMinutes();
                long seconds = dataBean.getLeftTimeWithSeconds();
                String hourStr = String.format(Locale.getDefault(), "%02d", hours);
                String minuteStr = String.format(Locale.getDefault(), "%02d", minutes);
                String secondStr = String.format(Locale.getDefault(), "%02d", seconds);
                hourText.setText(hourStr);
                minuteText.setText(minuteStr);
                secondText.setText(secondStr);
            } else {
                timeLayout.setVisibility(View.GONE);
            }
        }

        /**
         * A null item hides the row and drops its click handler, so a recycled view does not keep
         * an old section's action.
         */
        public void bindSection(final NewBookStoreListRespBean.DataBean item, int position) {
            if (item == null) {
                itemView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // The divider above the title is shown unless this is the first row, the row above is
            // null, or the row above is a type 6 topic cover. Example: a title at position 4 below
            // a book list row gets a divider; below a type 6 cover it gets an invisible one that
            // still takes space.
            if(position>0){
                BookStoreItem preItem = items.get(position-1);
                if(null!=preItem&&preItem.getItemViewType()!=6){
                    divider.setVisibility(View.VISIBLE);
                }else{
                    divider.setVisibility(View.INVISIBLE);
                }
            }else{
                divider.setVisibility(View.INVISIBLE);
            }

            // The sub title is hidden when empty, and the "more" text shows only when has_more_btn
            // is 1.
            String title = item.getTitle();
            String subTitle = item.getSub_title();
            int titleType = item.getTitle_style();
            titleText.setText(title);
            subTitleText.setText(subTitle);
            subTitleText.setVisibility(StringUtils.isEmpty(subTitle)?View.GONE:View.VISIBLE);
            moreText.setText(item.getHas_more_btn_text());
            moreText.setVisibility(item.getHas_more_btn() == 1 ? View.VISIBLE : View.GONE);
            // Title style 1 gives 14, 2 gives 16, 3 gives 20, and any other value falls back to 16
            // (sp units, since setTextSize with one argument uses sp).
            if (titleType == 1) {
                titleText.setTextSize(14);
            } else if (titleType == 2) {
                titleText.setTextSize(16);
            } else if (titleType == 3) {
                titleText.setTextSize(20);
            } else {
                titleText.setTextSize(16);
            }
            subTitleText.setTextSize(12);
            // Count-down is refreshed with every full bind and also through the payload path.
            bindCountDown(item);

            //跳转
            if (item.getHas_more_btn() == 1) {
                // The whole title row is clickable only while the section has a more button; the
                // listener is read at click time.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onSectionMoreBtnClick(item);
                        }
                    }
                });
            } else {
                // Cleared in the other case so a recycled header does not keep a previous
                // section's click.
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Base of the info-flow holders; it adds the divider rule shared by them.
     */
    class FeedBaseViewHolder extends RecyclerView.ViewHolder{

        FeedBaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A divider is shown only when a non-null row follows and that row is not a type 999
         * section title. Example: with 5 rows, position 4 has no next row and gets false; position
         * 2 followed by a title gets false; position 2 followed by a book gets true.
         */
        boolean isDividerVisible(int position){
            boolean visible = (items != null && !items.isEmpty() &&
                    (position < items.size() - 1));
            if (visible) {
                BookStoreItem tmp = items.get(position+1);
                if (tmp == null){
                    return false;
                } else if (tmp.getItemViewType() == 999){
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Placeholder for unknown view types: full screen width, one pixel high and without a divider,
     * so such rows take up almost no space.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, 1));
        }
    }

    /**
     * Closes a section visually; appendItems removes it when the next page continues the same
     * section.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Same binding as BannerViewHolder; only its layout differs (type 20).
     */
    public class CornerBannerViewHolder extends BannerViewHolder{

        public CornerBannerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps an ExpandBannerView and a BannerAdapter that lives as long as the holder; every bind
     * hands the adapter a new list and replaces all three listeners.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private final BannerAdapter bannerAdapter;
        private final ExpandBannerView bannerView;

        BannerViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            bannerView = itemView.findViewById(R.id.bannerView);
            // One BannerAdapter per holder, reused on every bind of this holder.
            bannerAdapter = new BannerAdapter(itemView.getContext());
            bannerView.getIndicator().setGravity(Gravity.CENTER);
        }

        public void bindBanner(final NewBookStoreListRespBean.DataBean dataBean,
                               final List<BannerInfoBean> list, int position) {
            // An empty or null list hides the row and returns before touching the adapter or its
            // listeners.
            if (list == null || list.size() <= 0) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            // The adapter is set again after the list changes so the banner view picks up the new
            // pages.
            bannerAdapter.setBanners(list);
            bannerView.setAdapter(bannerAdapter);
            bannerAdapter.setItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int realPosition, View view, BannerInfoBean data) {
                    if (actionListener != null) {
                        try {
                            // The click is reported as onBannerSelected. A single
                            // banner reports realPosition unchanged. Any realPosition above 0 is
                            // also reported shifted down by one, so 3 is reported as 2. With
                            // several banners, position 0 reports nothing.
                            if (bannerAdapter.getItemCount() == 1){
                                actionListener.onBannerSelected(realPosition, dataBean, data);
                            }
                            if (realPosition > 0){
                                actionListener.onBannerSelected(realPosition-1, dataBean, data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            bannerAdapter.setBannerChangeListener(new BannerAdapter.OnBannerChangeListener() {
                @Override
                public void onBannerChanged(BannerInfoBean data) {
                    if (actionListener != null) {

                        // The show is reported only when the banner's inner RecyclerView uses a
                        // LinearLayoutManager. The index is the bean's first equals match in this
                        // bind's list. A bean not found there (-1) is not reported.
                        RecyclerView.LayoutManager layoutManager = bannerView.getRecyclerView().getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            int mPosi = list.indexOf(data);
                            if (mPosi >= 0) {
                                actionListener.onBannerShown(mPosi, dataBean, data);
                            }
                        }
                    }
                }
            });

            // onExpandStart, onCollapseEnd and onStateIdle forward to stateListener without a null check, so
            // setStateListener must be called before any banner row is bound.
            bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
                @Override
                public void onExpandStart() {
                    stateListener.onExpandStart();
                }

                @Override
                public void onCollapseEnd() {
                    stateListener.onCollapseEnd();
                }

                @Override
                public boolean canExpand() {
                    // Without banners or without a state listener, the banner reports that it
                    // cannot expand.
                    if(null!=list&&!list.isEmpty()&&null!=stateListener){
                        return stateListener.canExpand();
                    }
                    return false;
                }

                @Override
                public void onStateIdle() {
                    stateListener.onStateIdle();
                }
            });
        }
    }

    /**
     * Row of up to five text buttons with icons above them; buttons beyond the menu list or
     * without a menu entry are hidden.
     */
    public class MenuButtonsViewHolder extends RecyclerView.ViewHolder {
        List<TextView> buttons = new ArrayList<>();
        private final TextView firstButton;
        private final TextView secondButton;
        private final TextView thirdButton;
        private final TextView fourthButton;
        private final TextView fifthButton;

        MenuButtonsViewHolder(View itemView) {
            super(itemView);

            firstButton = itemView.findViewById(R.id.button_0);
            secondButton = itemView.findViewById(R.id.button_1);
            thirdButton = itemView.findViewById(R.id.button_2);
            fourthButton = itemView.findViewById(R.id.button_3);
            fifthButton = itemView.findViewById(R.id.button_4);

            buttons.add(firstButton);
            buttons.add(secondButton);
            buttons.add(thirdButton);
            buttons.add(fourthButton);
            buttons.add(fifthButton);
        }

        /**
         * A null DataBean hides the row and turns its divider off.
         */
        public void bindMenuButtons(final NewBookStoreListRespBean.DataBean dataBean,int position) {
            if (dataBean == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            }

            // Only rows that are not last set the divider tag: off when a type 999 section title
            // follows, on otherwise. The last row keeps the tag it had before.
            if(position<items.size()-1){
                BookStoreItem itemAfter = items.get(position+1);
                if(null!=itemAfter&&itemAfter.getItemViewType()==999){
                    itemView.setTag(R.id.with_divider, false);
                } else {
                    itemView.setTag(R.id.with_divider, true);
                }
            }

            // An empty menu list hides all five buttons and removes their click handlers.
            if (dataBean.getList() == null || dataBean.getList().isEmpty()) {
                for (int i = 0; i < buttons.size(); i++) {
                    buttons.get(i).setVisibility(View.GONE);
                    buttons.get(i).setOnClickListener(null);
                }
                return;
            }
            // Button i shows menu entry i. Example: three entries light up buttons 0 to 2, and
            // buttons 3 and 4 are hidden.
            for (int i = 0; i < buttons.size(); i++) {
                if (i >= dataBean.getList().size()) {
                    buttons.get(i).setVisibility(View.GONE);
                } else {
                    if (dataBean.getList().get(i).getMenu() == null) {
                        buttons.get(i).setVisibility(View.GONE);
                        buttons.get(i).setOnClickListener(null);
                        continue;
                    }
                    buttons.get(i).setVisibility(View.VISIBLE);

                    final NewBookStoreListRespBean.MenuInfoBean menu =
                            dataBean.getList().get(i).getMenu();
                    buttons.get(i).setText(menu.getName());
                    // The index is copied into a final variable so the Glide callback and the
                    // click handler can use it.
                    final int finalIndex = i;

                    // Loaded with the application context, so the request follows the
                    // application's lifecycle rather than the page; the result is kept in every
                    // disk cache mode.
                    Glide.with(WKRApplication.getInstance())
                            .load(menu.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {
                                @Override
                                public void onResourceReady(GlideDrawable drawable,
                                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if(drawable == null)return;
                                    // setCompoundDrawables draws the drawable with its current
                                    // bounds, so the bounds are set to the icon size first; the
                                    // icon is placed on top of the text, and an animated image is
                                    // started.
                                    drawable.setBounds(0, 0, iconSize, iconSize);
                                    buttons.get(finalIndex).setCompoundDrawables(null, drawable, null, null);
                                    if(!drawable.isRunning()){
                                        drawable.start();
                                    }
                                }});

                    buttons.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(actionListener != null) {
                                actionListener.onMenuClick(dataBean,menu, finalIndex);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Newer menu row: up to five image and text cells separated by four spacer views.
     */
    public class MenuGridViewHolder extends RecyclerView.ViewHolder {

        private List<ViewGroup> layouts = new ArrayList<>();
        private List<ImageView> menuImages = new ArrayList<>();
        private List<TextView> menuButtons = new ArrayList<>();
        private List<View> spaces = new ArrayList<>();

        MenuGridViewHolder(View itemView) {
            super(itemView);

            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_0));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_1));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_2));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_3));
            layouts.add((ViewGroup) itemView.findViewById(R.id.layout_4));

            menuImages.add((ImageView) itemView.findViewById(R.id.image_0));
            menuImages.add((ImageView) itemView.findViewById(R.id.image_1));
            menuImages.add((ImageView) itemView.findViewById(R.id.image_2));
            menuImages.add((ImageView) itemView.findViewById(R.id.image_3));
            menuImages.add((ImageView) itemView.findViewById(R.id.image_4));

            menuButtons.add((TextView) itemView.findViewById(R.id.button_0));
            menuButtons.add((TextView) itemView.findViewById(R.id.button_1));
            menuButtons.add((TextView) itemView.findViewById(R.id.button_2));
            menuButtons.add((TextView) itemView.findViewById(R.id.button_3));
            menuButtons.add((TextView) itemView.findViewById(R.id.button_4));

            // Spacer i-1 sits before cell i, so a spacer is shown only when the cell after it is
            // shown.
            spaces.add(itemView.findViewById(R.id.space_1));
            spaces.add(itemView.findViewById(R.id.space_2));
            spaces.add(itemView.findViewById(R.id.space_3));
            spaces.add(itemView.findViewById(R.id.space_4));
        }

        /**
         * A null DataBean hides the row and turns its divider off; unlike the button row, this row
         * never sets the divider tag on.
         */
        public void bindMenuGrid(final NewBookStoreListRespBean.DataBean dataBean, int position) {
            if (dataBean == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            }

            // With no menu entries every cell and every spacer after the first cell is hidden.
            if (dataBean.getList() == null || dataBean.getList().isEmpty()) {
                for (int i = 0; i < layouts.size(); i++) {
                    layouts.get(i).setVisibility(View.GONE);
                    layouts.get(i).setOnClickListener(null);
                    if (i != 0) {
                        spaces.get(i - 1).setVisibility(View.GONE);
                    }
                }
                return;
            }
            // Example: three entries show cells 0 to 2 and spacers 0 and 1; cells 3 and 4 and
            // spacers 2 and 3 are hidden. A missing menu at index 1 hides cell 1 and spacer 0.
            for (int i = 0; i < layouts.size(); i++) {
                if (i >= dataBean.getList().size()) {
                    layouts.get(i).setVisibility(View.GONE);
                    if (i != 0) {
                        spaces.get(i - 1).setVisibility(View.GONE);
                    }
                } else {
                    if (dataBean.getList().get(i).getMenu() == null) {
                        layouts.get(i).setVisibility(View.GONE);
                        layouts.get(i).setOnClickListener(null);
                        if (i != 0) {
                            spaces.get(i - 1).setVisibility(View.GONE);
                        }
                        continue;
                    }
                    layouts.get(i).setVisibility(View.VISIBLE);
                    if (i != 0) {
                        spaces.get(i - 1).setVisibility(View.VISIBLE);
                    }
                    final NewBookStoreListRespBean.MenuInfoBean menu =
                            dataBean.getList().get(i).getMenu();
                    menuButtons.get(i).setText(menu.getName());
                    final int finalIndex = i;

                    Glide.with(WKRApplication.getInstance())
                            .load(menu.getIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {
                                @Override
                                public void onResourceReady(GlideDrawable drawable,
                                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if(drawable == null)return;
                                    // Animated icons are set to loop without end before they are
                                    // shown; still images are set as they are.
                                    if(drawable.isAnimated()) {
                                        drawable.setLoopCount(GlideDrawable.LOOP_FOREVER);
                                        drawable.start();
                                    }
                                    menuImages.get(finalIndex).setImageDrawable(drawable);
                                }});

                    layouts.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onMenuClick(dataBean,menu, finalIndex);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Topic card with a cover image and a description, sized from the screen width at creation
     * time.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {
        private ImageView bgImage;
        private RelativeLayout coverLayout;
        private TextView nameText;

        TopicViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            coverLayout = itemView.findViewById(R.id.layout_cover);
            // The cover is the screen width minus 30dp, and its height is 29/80 of that. Example:
            // a 1080-pixel screen at 3 pixels per dp gives 1080 − 90 = 990 wide and 990 × 29 / 80
            // = 358 high (integer division).
            ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
            layoutParams.width = WKRApplication.getInstance().getResources().getDisplayMetrics().widthPixels
                    - DensityUtil.dp2px(WKRApplication.getInstance(), 30);
            layoutParams.height = layoutParams.width * 29 / 80;
            coverLayout.setLayoutParams(layoutParams);
            bgImage = itemView.findViewById(R.id.img_bg);
            nameText = itemView.findViewById(R.id.tv_name);
        }

        /**
         * An item without a new_topic hides the row.
         */
        public void bindTopic(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getNew_topic()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            final NewBookStoreListRespBean.TopicInfoBean topicInfo = item.getNew_topic();
            Glide.with(context)
                    .load(topicInfo.getCover())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .into(bgImage);
            nameText.setText(topicInfo.getDescription());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the holder has no adapter position (-1), such as
                    // right after its row was removed.
                    if (actionListener != null && getAdapterPosition() != -1) {
                        actionListener.onTopicClick(item, topicInfo);
                    }
                }
            });
        }
    }

    /**
     * Full-width topic cover drawn by a bare ImageView that onCreateViewHolder makes for type 6.
     */
    public class TopicCoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        
        TopicCoverViewHolder(View itemView) {
            super(itemView);
            // Only an ImageView is sized and stored; otherwise coverImage stays null and every
            // bind hides the row.
            if (itemView instanceof ImageView) {
                coverImage = (ImageView) itemView;
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                itemView.setTag(R.id.with_divider, false);
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                // Height is 29/80 of the screen width; a 1080-pixel screen gives 1080 × 29 / 80 =
                // 391 pixels (integer division).
                int height = screenWidth * 29 / 80;
                itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, height));
            }
        }

        public void bindTopicCover(final NewBookStoreListRespBean.ListBean item) {
            // The item itself must not be null here; a null topic or a missing image view hides
            // the row.
            if(item.getTopic()==null||coverImage==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(item.getTopic().getCover())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .into(coverImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onTopicClick(item, item.getTopic());
                    }
                }
            });
        }
    }

    /**
     * One book cover with name and corner mark, shown four to a line by the type 3 span size.
     */
    public class BookGridViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView bookNameText;
        private BookInfoBean book;
        private final CornerMarkView cornerMark;
        private final View rootView;
        /**
         * Four covers share the screen width minus three 10dp gaps and two 16dp edges. Example:
         * 1080 pixels at 3 pixels per dp gives (1080 − (90 + 96)) / 4 = 223 pixels.
         */
        private final int coverSize =
                (DensityUtil.getScreenWidth(context)
                        - (DensityUtil.dp2px(10) * 3 + DensityUtil.dp2px(16) * 2)
                ) / 4;

        BookGridViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.ll_root);
            coverImage = itemView.findViewById(R.id.iv_cover);
            bookNameText = itemView.findViewById(R.id.tv_book_name);
            cornerMark = itemView.findViewById(R.id.corner_mark_view);
        }

        public void bindBook(final NewBookStoreListRespBean.ListBean item, int position) {
            if (item.getBook() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            final BookInfoBean book = item.getBook();
            // Kept in a field; the click handler uses the final local copy.
            this.book = book;
            bookNameText.setText(this.book.getName());
            // The special mark needs both device checks to pass; after that the first matching
            // check wins, so a book that is both primary and secondary gets mark type 2.
            if (BookMarkUtils.isSpecialMark(book.getMark()) && (DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(7);
            } else if (BookMarkUtils.isPrimaryMark(book.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(2);
            } else if (BookMarkUtils.isSecondaryMark(book.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(4);
            } else if (BookMarkUtils.isTertiaryMark(book.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(5);
            } else {
                cornerMark.setVisibility(View.GONE);
            }

            // The cover size is applied in a posted task, so it runs after the current pass
            // instead of inside bind; the cover's parent must be a RelativeLayout for the cast to
            // hold.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                    layoutParams.width = coverSize;
                    // Covers keep a 3:4 ratio: a 223-pixel width gives 223 × 100 / 75 = 297 pixels
                    // of height.
                    layoutParams.height = coverSize * 100 / 75;
                    coverImage.setLayoutParams(layoutParams);
                }
            });

            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dp2px(13);
            // Only items with position 0 to 3, the first line of four, get a 12dp top margin; all
            // others get none, and every cover gets 13dp below.
            if(item.getPosition() / 4 == 0){
                layoutParams.topMargin = DensityUtil.dp2px(12);
            }else{
                layoutParams.topMargin = 0;
            }
            itemView.setLayoutParams(layoutParams);

            Glide.with(context)
                    .load(book.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new GlideBorderTransform(context))
                    .into(coverImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBookClick(item, book);
                    }
                }
            });
        }
    }

    /**
     * Book list row with cover, name, one-line description, author, category, finish state and
     * word count.
     */
    public class BookListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView nameText;
        private final TextView descText;
        private final ImageView cateIcon;
        private final TextView authText;
        private final TextView cateText;
        private final TextView finishText;
        private final TextView wordCountText;

        public CornerMarkView cornerMark;

        BookListViewHolder(View itemView) {
            super(itemView);
            // The divider tag starts on here and is recomputed on every bind.
            itemView.setTag(R.id.with_divider, true);
            coverImage = itemView.findViewById(R.id.img_view_book_bg);
            nameText = itemView.findViewById(R.id.txt_book_name);
            descText = itemView.findViewById(R.id.txt_desc);
            cateIcon = itemView.findViewById(R.id.iv_cate);
            authText = itemView.findViewById(R.id.txt_auth);
            cateText = itemView.findViewById(R.id.txt_cate);
            finishText = itemView.findViewById(R.id.txt_finish);
            wordCountText = itemView.findViewById(R.id.txt_word_count);
            cornerMark = itemView.findViewById(R.id.corner_mark_view);
        }

        /**
         * A ListBean without a book hides the row and turns its divider off.
         */
        public void bindBookList(final NewBookStoreListRespBean.ListBean item, int position) {
            final BookInfoBean book = item.getBook();
            if (book == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // Despite its name, itemBefore is this row itself. The divider stays on only while the
            // next row has the same view type, so the last book before a section title or before
            // the end of the list gets none.
            if(position<items.size()-1){
                BookStoreItem itemBefore = items.get(position);
                BookStoreItem itemAfter = items.get(position+1);
                if(itemBefore.getItemViewType()!=itemAfter.getItemViewType()){
                    itemView.setTag(R.id.with_divider, false);
                } else {
                    itemView.setTag(R.id.with_divider, true);
                }
            } else {
                itemView.setTag(R.id.with_divider, false);
            }

            Glide.with(context)
                    .load(book.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new GlideBorderTransform(context))
                    .into(coverImage);

            if (BookMarkUtils.isSpecialMark(book.getMark()) && (DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(7);
            } else if (BookMarkUtils.isPrimaryMark(book.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(2);
            } else if (BookMarkUtils.isSecondaryMark(book.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(4);
            } else if (BookMarkUtils.isTertiaryMark(book.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(5);
            } else {
                cornerMark.setVisibility(View.GONE);
            }

            nameText.setText(book.getName());
            // Line breaks and both kinds of space characters listed are removed so the description
            // runs as one block of text; for example " a b\nc " becomes "abc". A null description
            // shows as empty text.
            String desc = book.getDescription() != null ?
                    book.getDescription().trim()
                            .replaceAll("\r\n", "")
                            .replaceAll("\n", "")
                            .replaceAll(" ", "")
                            .replaceAll(String.valueOf((char) 12288), "")
                            .replaceAll(String.valueOf((char)32), "")
                            .replaceAll(String.valueOf((char)12288), "")
                    : "";
            descText.setText(desc);

            if (TextUtils.isEmpty(book.getAuthor_name())) {
                // Author and category use INVISIBLE rather than GONE when empty, so the other
                // fields keep their place.
                authText.setVisibility(View.INVISIBLE);
            } else {
                authText.setText(book.getAuthor_name());
                authText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(book.getCate1_name())) {
                cateText.setVisibility(View.INVISIBLE);
            } else {
                cateText.setText(book.getCate1_name());
                cateText.setVisibility(View.VISIBLE);
            }

            cateIcon.setImageResource(R.drawable.list_auth_icon);
            finishText.setText(book.getFinish_cn());
            finishText.setVisibility(View.VISIBLE);

            // The word count is shown only when the number is not 0 and its display text is not
            // empty.
            if (book.getWord_count() == 0 || TextUtils.isEmpty(book.getWord_count_cn())) {
                wordCountText.setText("");
                wordCountText.setVisibility(View.GONE);
            } else {
                wordCountText.setText(book.getWord_count_cn());
                wordCountText.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBookClick(item, book);
                    }
                }
            });
        }
    }

    /**
     * Category card with a main cover and an optional second cover, laid out two spans wide on the
     * grid.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView infoText;
        private final ImageView coverImage;
        private final ImageView coverBottomImage;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            infoText = itemView.findViewById(R.id.tv_info);
            coverImage = itemView.findViewById(R.id.iv_cover);
            coverBottomImage = itemView.findViewById(R.id.iv_cover_bottom);
        }

        public void bindCategory(final NewBookStoreListRespBean.ListBean item, int position) {
            if (item.getCate() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            titleText.setText(item.getCate().getName());
            infoText.setText(item.getCate().getDesc());
            Glide.with(context)
                    .load(item.getCate().getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .into(coverImage);
            // Without a second cover the lower image is made INVISIBLE, keeping the card's shape.
            if (StringUtils.isEmpty(item.getCate().getCover2())) {
                coverBottomImage.setVisibility(View.INVISIBLE);
            } else {
                coverBottomImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(item.getCate().getCover2())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_cover)
                        .into(coverBottomImage);
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Positions 0 and 1, the first line of two cards, get an 8dp top margin; all later
            // cards get none.
            if(item.getPosition() / 2 == 0){
                layoutParams.topMargin = DensityUtil.dp2px(8);
            }else{
                layoutParams.topMargin = 0;
            }
            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCategoryClick(item, item.getCate());
                    }
                }
            });
        }
    }

    /**
     * "Change batch" button that swaps the rows of one section for the next slice of that
     * section's full list.
     */
    public class ReplaceButtonViewHolder extends RecyclerView.ViewHolder {
        private final TextView replaceText;

        ReplaceButtonViewHolder(View itemView) {
            super(itemView);
            replaceText = itemView.findViewById(R.id.tv_replace);
        }

        /**
         * The DataBean must not be null; its refresh text is set as the button label.
         */
        public void bindReplaceButton(final NewBookStoreListRespBean.DataBean bean, int position) {
            replaceText.setText(bean.getHas_refresh_btn_text());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // list is the section's full list of entries, and the local items (which hides
                    // the adapter field, hence BookStoreAdapter2.this.items) is the slice of rows
                    // now shown.
                    List<NewBookStoreListRespBean.ListBean> list = bean.getList();
                    List<BookStoreItem> items = bean.getSubList();
                    if (items != null && !items.isEmpty()) {
                        // The new rows go where the first shown row currently is, so that row must
                        // still be in the adapter list.
                        int startIndex = BookStoreAdapter2.this.items.indexOf(items.get(0));
                       // Every adapter row equal to one of the shown rows is removed.
                       BookStoreAdapter2.this.items.removeAll(items);
                        int count = bean.getCount();
                        // Index of the last shown row within the full list; if it is not found the
                        // result is -1 and the next slice starts at 0.
                        int endIndex = list.indexOf(items.get(items.size() - 1));
                        // Example with 10 entries and a batch of 4: showing 0–3 gives endIndex 3
                        // and the slice 4 to 8; showing 4–7 gives slice 8 to 10, only 2 entries;
                        // showing 8–9 reaches the end and wraps to slice 0 to 4. A batch larger
                        // than the list is cut to the list size.
                        if (endIndex >= (list.size() - 1)) {
                            //最后一页，向前取数据
                            list = list.subList(0,  count > list.size() ? list.size() : count);
                        } else {
                            //向后取数据
                            list = list.subList(endIndex + 1,
                                    (endIndex + 1 + count) > list.size()
                                            ? list.size() : (endIndex
                                            + 1 + count));
                        }

                        // The chosen slice is turned into adapter rows for this section's view
                        // type and key, using the slice length as count.
                        items = BookStoreDataManager
                                .getInstance().buildSubList(bean.getView_type(),
                                        bean.getSectionKey(),
                                        list, list.size());
                       // The new rows take the place of the old ones, so the section keeps its
                       // spot even when the row count changes.
                       BookStoreAdapter2.this.items.addAll(startIndex, items);
                        // Stored on the section so the next click finds and removes exactly these
                        // rows.
                        bean.setSubList(items);
                        // A full refresh follows because the removed and added row counts may
                        // differ, such as 4 removed and 2 added.
                        notifyDataSetChanged();
                        if (actionListener != null) {
                            actionListener.onSubListChanged(bean, items);
                        }
                    }

                }
            });
        }
    }

    /**
     * Info-flow item with title, author, category, read count and one image; divider set by the
     * shared rule.
     */
    public class SingleImageViewHolder extends FeedBaseViewHolder {
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        SingleImageViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorText = itemView.findViewById(R.id.tv_author);
            readCountText = itemView.findViewById(R.id.tv_read_count);
            categoryText = itemView.findViewById(R.id.tv_category);
            coverImage = itemView.findViewById(R.id.iv_image);
        }

        public void bindFeedBookItem(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // The divider depends on the next row and is recomputed on every bind.
            itemView.setTag(R.id.with_divider, isDividerVisible(position));

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            contentText.setText(bookInfo.getTitle());
            authorText.setText(bookInfo.getAuthor_name());
            categoryText.setText(bookInfo.getBook_cate1());
            readCountText.setText(bookInfo.getBook_read_count_cn());
            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                Glide.with(context)
                        .load(imageList.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            } else {
                // Clearing first cancels any load still pending for this recycled view, so it
                // cannot replace the placeholder later.
                Glide.clear(coverImage);
                coverImage.setImageResource(R.drawable.default_bookcover);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the holder has no adapter position (-1).
                    if (actionListener != null && getAdapterPosition() != -1) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

    /**
     * Feed item with one cover in a TomatoImageGroup, title, author, category and grade; never
     * shows a divider.
     */
    public class TomatoSingleImageViewHolder extends RecyclerView.ViewHolder {
        private final TextView bookInfoText;
        private final TomatoImageGroup imageGroup;
        private final TextView recInfoText;
        private final TextView cateNameText;
        private final TextView scoreText;

        TomatoSingleImageViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            bookInfoText = itemView.findViewById(R.id.tv_book_info);
            imageGroup = itemView.findViewById(R.id.img_group);
            recInfoText = itemView.findViewById(R.id.tv_rec_info);
            cateNameText = itemView.findViewById(R.id.tv_cate_name);
            scoreText = itemView.findViewById(R.id.tv_score);
        }

        public void bindFeedBook(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            bookInfoText.setText(bookInfo.getTitle());
            recInfoText.setText(bookInfo.getAuthor_name());
            cateNameText.setText(bookInfo.getBook_cate1());
            scoreText.setText(bookInfo.getGrade_str());
            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                // Only the first thumbnail is used; with none, the default cover resource is shown
                // instead.
                imageGroup.setCover(imageList.get(0), -1);
            } else {
                imageGroup.setCoverRes(R.drawable.default_bookcover, -1);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && getAdapterPosition() != -1) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }
    }

    /**
     * Bound the same way as the single image variant, but clicks are not checked against the
     * adapter position.
     */
    public class TomatoCornerViewHolder extends RecyclerView.ViewHolder {
        private final TextView bookInfoText;
        private final TomatoImageGroup imageGroup;
        private final TextView recInfoText;
        private final TextView cateNameText;
        private final TextView scoreText;

        TomatoCornerViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            bookInfoText = itemView.findViewById(R.id.tv_book_info);
            imageGroup = itemView.findViewById(R.id.img_group);
            recInfoText = itemView.findViewById(R.id.tv_rec_info);
            cateNameText = itemView.findViewById(R.id.tv_cate_name);
            scoreText = itemView.findViewById(R.id.tv_score);
        }

        public void bindFeedBook(final NewBookStoreListRespBean.ListBean item, int position) {
            if (item == null || item.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            bookInfoText.setText(bookInfo.getTitle());
            recInfoText.setText(bookInfo.getAuthor_name());
            cateNameText.setText(bookInfo.getBook_cate1());
            scoreText.setText(bookInfo.getGrade_str());
            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                imageGroup.setCover(imageList.get(0), -1);
            } else {
                imageGroup.setCoverRes(R.drawable.default_bookcover, -1);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

    /**
     * Feed item with up to three covers side by side.
     */
    public class TomatoThreeImageViewHolder extends RecyclerView.ViewHolder {
        private final TextView bookInfoText;
        private final TomatoImageGroup imageGroup1;
        private final TomatoImageGroup imageGroup2;
        private final TomatoImageGroup imageGroup3;
        private final TextView recInfoText;
        private final TextView cateNameText;
        private final TextView scoreText;
        private final LinearLayout imageGroupLayout;

        TomatoThreeImageViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);
            bookInfoText = itemView.findViewById(R.id.tv_book_info);
            imageGroup1 = itemView.findViewById(R.id.img_group1);
            imageGroup2 = itemView.findViewById(R.id.img_group2);
            imageGroup3 = itemView.findViewById(R.id.img_group3);
            recInfoText = itemView.findViewById(R.id.tv_rec_info);
            cateNameText = itemView.findViewById(R.id.tv_cate_name);
            scoreText = itemView.findViewById(R.id.tv_score);
            imageGroupLayout = itemView.findViewById(R.id.ll_image_group);
        }

        public void bindFeedBook(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            bookInfoText.setText(bookInfo.getTitle());
            recInfoText.setText(bookInfo.getAuthor_name());
            cateNameText.setText(bookInfo.getBook_cate1());
            scoreText.setText(bookInfo.getGrade_str());

            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                imageGroupLayout.setVisibility(View.VISIBLE);
                // Each cover shows only if the list has that index and its text is not empty.
                // Example: thumbnails ["a", ""] show cover 1 and hide covers 2 and 3.
                if (imageList.size() >= 1 && !StringUtils.isEmpty(imageList.get(0))) {
                    imageGroup1.setVisibility(View.VISIBLE);
                    imageGroup1.setCover(imageList.get(0), -1);
                } else {
                    imageGroup1.setVisibility(View.GONE);
                }
                if (imageList.size() >= 2 && !StringUtils.isEmpty(imageList.get(1))) {
                    imageGroup2.setVisibility(View.VISIBLE);
                    imageGroup2.setCover(imageList.get(1), -1);
                } else {
                    imageGroup2.setVisibility(View.GONE);
                }
                if (imageList.size() >= 3 && !StringUtils.isEmpty(imageList.get(2))) {
                    imageGroup3.setVisibility(View.VISIBLE);
                    imageGroup3.setCover(imageList.get(2), -1);
                } else {
                    imageGroup3.setVisibility(View.GONE);
                }
            } else {
                // With no thumbnails the whole group is INVISIBLE, keeping the row's height.
                imageGroupLayout.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

    /**
     * Info-flow item with an optional tag and an optional comment line in place of the read count.
     */
    public class TaggedSingleImageViewHolder extends FeedBaseViewHolder {
        private final TextView tagText;
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        TaggedSingleImageViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag);
            contentText = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorText = itemView.findViewById(R.id.tv_author);
            readCountText = itemView.findViewById(R.id.tv_read_count);
            categoryText = itemView.findViewById(R.id.tv_category);
            coverImage = itemView.findViewById(R.id.iv_image);
        }

        public void bindFeedBookItem(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, isDividerVisible(position));

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            // The tag label is shown only when its text is not empty.
            if (!TextUtils.isEmpty(bookInfo.getBook_tag())) {
                tagText.setText(bookInfo.getBook_tag());
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }

            contentText.setText(bookInfo.getTitle());
            authorText.setText(bookInfo.getAuthor_name());
            categoryText.setText(bookInfo.getBook_cate1());

            // The read count view shows the book comment here, and is hidden when the comment is
            // empty.
            if (!TextUtils.isEmpty(bookInfo.getBook_comment())) {
                readCountText.setText(bookInfo.getBook_comment());
                readCountText.setVisibility(View.VISIBLE);
            } else {
                readCountText.setVisibility(View.GONE);
            }

            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                Glide.with(context)
                        .load(imageList.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            } else {
                Glide.clear(coverImage);
                coverImage.setImageResource(R.drawable.default_bookcover);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && getAdapterPosition() != -1) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

    /**
     * Same fields as the tagged single image item, with a big image; clicks are not checked
     * against the adapter position.
     */
    public class TaggedBigImageViewHolder extends FeedBaseViewHolder {
        private final TextView tagText;
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        TaggedBigImageViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag);
            contentText = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorText = itemView.findViewById(R.id.tv_author);
            readCountText = itemView.findViewById(R.id.tv_read_count);
            categoryText = itemView.findViewById(R.id.tv_category);
            coverImage = itemView.findViewById(R.id.iv_image);
        }

        public void bindFeedBookItem(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, isDividerVisible(position));

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            if (!TextUtils.isEmpty(bookInfo.getBook_tag())) {
                tagText.setText(bookInfo.getBook_tag());
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }

            contentText.setText(bookInfo.getTitle());
            authorText.setText(bookInfo.getAuthor_name());
            categoryText.setText(bookInfo.getBook_cate1());

            if (!TextUtils.isEmpty(bookInfo.getBook_comment())) {
                readCountText.setText(bookInfo.getBook_comment());
                readCountText.setVisibility(View.VISIBLE);
            } else {
                readCountText.setVisibility(View.GONE);
            }

            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                Glide.with(context)
                        .load(imageList.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            } else {
                Glide.clear(coverImage);
                coverImage.setImageResource(R.drawable.default_bookcover);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

    /**
     * Info-flow item whose images fill the children of one LinearLayout in order.
     */
    public class MultiImageViewHolder extends FeedBaseViewHolder {
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final LinearLayout imageGroupLayout;

        MultiImageViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorText = itemView.findViewById(R.id.tv_author);
            readCountText = itemView.findViewById(R.id.tv_read_count);
            categoryText = itemView.findViewById(R.id.tv_category);
            imageGroupLayout = itemView.findViewById(R.id.ll_image_group);
        }

        public void bindFeedBookItem(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, isDividerVisible(position));

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            contentText.setText(bookInfo.getTitle());
            authorText.setText(bookInfo.getAuthor_name());
            categoryText.setText(bookInfo.getBook_cate1());
            readCountText.setText(bookInfo.getBook_read_count_cn());

            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                imageGroupLayout.setVisibility(View.VISIBLE);
                // Child i gets thumbnail i if it exists and the child is an ImageView; every other
                // child becomes INVISIBLE. Example: three children and two thumbnails show two
                // images and keep the third slot empty.
                for (int i = 0; i < imageGroupLayout.getChildCount(); i ++) {
                    if (i < imageList.size() && imageGroupLayout.getChildAt(i) instanceof ImageView) {
                        imageGroupLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        ImageView  imageView = (ImageView) imageGroupLayout.getChildAt(i);
                        Glide.with(context)
                                .load(imageList.get(i))
                                .asBitmap()
                                .placeholder(R.drawable.default_bookcover)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {
                        imageGroupLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                imageGroupLayout.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

    /**
     * Multi-image item with the optional tag and comment line of the tagged variants.
     */
    public class TaggedMultiImageViewHolder extends FeedBaseViewHolder {
        private final TextView tagText;
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final LinearLayout imageGroupLayout;

        TaggedMultiImageViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag);
            contentText = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorText = itemView.findViewById(R.id.tv_author);
            readCountText = itemView.findViewById(R.id.tv_read_count);
            categoryText = itemView.findViewById(R.id.tv_category);
            imageGroupLayout = itemView.findViewById(R.id.ll_image_group);
        }

        public void bindFeedBookItem(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, isDividerVisible(position));

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            if (!TextUtils.isEmpty(bookInfo.getBook_tag())) {
                tagText.setText(bookInfo.getBook_tag());
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }

            contentText.setText(bookInfo.getTitle());
            authorText.setText(bookInfo.getAuthor_name());
            categoryText.setText(bookInfo.getBook_cate1());

            if (!TextUtils.isEmpty(bookInfo.getBook_comment())) {
                readCountText.setText(bookInfo.getBook_comment());
                readCountText.setVisibility(View.VISIBLE);
            } else {
                readCountText.setVisibility(View.GONE);
            }

            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                imageGroupLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < imageGroupLayout.getChildCount(); i ++) {
                    if (i < imageList.size() && imageGroupLayout.getChildAt(i) instanceof ImageView) {
                        imageGroupLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        ImageView  imageView = (ImageView) imageGroupLayout.getChildAt(i);
                        Glide.with(context)
                                .load(imageList.get(i))
                                .asBitmap()
                                .placeholder(R.drawable.default_bookcover)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {
                        imageGroupLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                imageGroupLayout.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

    /**
     * Info-flow item with one big image; with no thumbnails any pending load is cancelled and the
     * default cover is shown.
     */
    public class BigImageViewHolder extends FeedBaseViewHolder {
        private final TextView contentText;
        private final TextView authorText;
        private final TextView readCountText;
        private final TextView categoryText;
        private final ImageView coverImage;

        BigImageViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorText = itemView.findViewById(R.id.tv_author);
            readCountText = itemView.findViewById(R.id.tv_read_count);
            categoryText = itemView.findViewById(R.id.tv_category);
            coverImage = itemView.findViewById(R.id.iv_image);
        }

        public void bindFeedBookItem(final NewBookStoreListRespBean.ListBean item, int position) {
            if(item==null||item.getFeed_book()==null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.with_divider, isDividerVisible(position));

            final NewBookStoreListRespBean.FeedBookInfoBean bookInfo = item.getFeed_book();
            contentText.setText(bookInfo.getTitle());
            authorText.setText(bookInfo.getAuthor_name());
            categoryText.setText(bookInfo.getBook_cate1());
            readCountText.setText(bookInfo.getBook_read_count_cn());
            List<String> imageList = bookInfo.getThumbs();
            if (imageList != null && !imageList.isEmpty()) {
                Glide.with(context)
                        .load(imageList.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverImage);
            } else {
                Glide.clear(coverImage);
                coverImage.setImageResource(R.drawable.default_bookcover);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }

    }

}
