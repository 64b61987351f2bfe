/*
 * Builds a RecyclerView bookshelf from the user's books followed by server-sent recommendation
 * nodes. An adapter position maps first to bookShelfModels, then, in shelf type 2 when books
 * exist, to one placeholder tile, then to shelfNodeList, and the list ends with one extra trailing
 * slot; findItem, getNodeListIndex and computeItemCount share this layout and must change
 * together. resolveViewType turns each item into a bare integer view type, onCreateViewHolder
 * picks a layout for it, and onBindViewHolder sends it to one bind method per type. Public setters
 * replace books, nodes and download states and then refresh; taps are not handled here but
 * forwarded to the three listener interfaces. One shared ValueAnimator wiggles at most one cover
 * at a time, and refreshAnimTargets picks which item is flagged for it.
 */
package com.zennora.reader.adapter;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.ad.core.base.AdMediaView;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.base.WxAdvNativeContentAdView;
import com.zennora.reader.adapter.bookstore.ShelfAudioViewHolder;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.engine.ad.video.VideoProxyManager;
import com.zennora.reader.event.BookStoreShelfBookUpdateEvent;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.mvp.presenter.BookshelfCache;
import com.zennora.reader.mvp.presenter.CoverStylePresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReadProgressUtil;
import com.zennora.reader.util.ReadStatusUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.RefreshBookHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CircleProgressView;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.SimpleListView;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.wkvideo.Jzvd;
import com.zennora.reader.wkvideo.VideoUserAction;
import com.zennora.reader.wkvideo.WkVideoView;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View types are plain integers shared by resolveViewType, onCreateViewHolder, onBindViewHolder
 * and the grid span lookup. A new type has to be added in all four places; otherwise it falls
 * through to the empty layout and is never bound.
 */
public class BookShelfAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * 点击时的DOWN点坐标
     */
    private Point touchDownPoint;

    /**
     * 点击时的UPP点坐标
     */
    private Point touchUpPoint;
    /**
     * Set once a span lookup has been installed, so later calls to applyGridSpanLookup do nothing,
     * even when given a different layout manager.
     */
    private boolean spanLookupSet = false;
    /**
     * May be null; every forwarding site checks it, so taps made before a listener is set are
     * dropped without error.
     */
    private OnShelfActionListener actionListener;
    /**
     * Long clicks are reported as consumed only while this listener is set; when it is null the
     * long-click handlers return false.
     */
    private OnBookLongClickListener longClickListener;
    /**
     * Receives player user events from video recommendation rows; null means those events are
     * dropped.
     */
    private OnVideoActionListener videoListener;
    /**
     * Read by refreshAnimTargets before it flags anything. stopAnimations clears it, and only
     * setAnimEnabled(true) turns it back on.
     */
    private boolean animEnabled;
    /**
     * The only animator in the adapter. startRotateAnimation cancels a started one before it
     * creates the next, so at most one view wiggles at a time.
     */
    private ValueAnimator rotateAnimator;
    /**
     * Keyframe set built on first use and reused by every animator created afterwards.
     */
    private PropertyValuesHolder rotateHolder;
    /**
     * Read once from UserManager in the constructor. A later change to the stored style takes
     * effect only in a new adapter.
     */
    private final int shelfStyle;
    /**
     * The first book flagged by refreshAnimTargets, kept so that stopAnimations can clear its
     * flag.
     */
    private BookShelfModel animatedBookModel;
    /**
     * A book held at pendingIndex. setBooks and updateBookInfo take it out before sorting and put
     * it back at that index afterwards, so sorting never moves it.
     */
    private BookShelfModel removedBookModel;
    /**
     * The user's books, null until setBooks. Adapter positions 0 to size - 1 map straight onto
     * this list.
     */
    private List<BookShelfModel> bookShelfModels;
    // 推荐书籍
    private List<ShelfNodeDataWraper> shelfNodeList;
    /**
     * The recommendation node flagged by refreshAnimTargets, kept so that stopAnimations can clear
     * its flag.
     */
    private ShelfNodeDataWraper animatedNode;
    /**
     * The type 983 tile that fills the slot right after the last book in shelf type 2; null in
     * other shelf types.
     */
    private ShelfNodeDataWraper placeholderNode;
    /**
     * One decimal place and at least one integer digit: 5 prints as 5.0 and 37.26 as 37.3.
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");
    /**
     * Book id to download state. An id missing from the map has no progress view; 0 shows the
     * waiting hint and a positive value the downloading hint. Null until first used.
     */
    private SparseArray<Integer> downloadStates;
    /**
     * 18 dp. It is the outer left margin of the first grid column and also part of the column
     * width sum.
     */
    private int horizontalPadding;
    /**
     * 30 dp per side, subtracted twice when the constructor sizes the grid columns.
     */
    private int gridSidePadding;
    /**
     * Width of one grid cover; used only to size view type 16 holders.
     */
    private int columnWidth;
    /**
     * Three quarters taller than the column width, giving a 3:4 cover.
     */
    private int itemHeight;
    /**
     * 1 selects the list view types and 2 the grid view types plus the placeholder slot. With any
     * other value every position except an empty-shelf position 0 resolves to type 999.
     */
    private int shelfType = 1;
    /**
     * When true, bindHeaderArc shows the shadow or spacer header instead of the login image.
     */
    private boolean headerHidden = false;
    /**
     * Emptied on every setNodes.
     */
    private final HashMap<Integer, ShelfNodeDataWraper> nodeCache = new HashMap<>();
    private final LayoutInflater inflater;
    /**
     * Emptied by clearNodes.
     */
    private List<ShelfNodeDataWraper> cachedNodes = new ArrayList<>();
    /**
     * The one inserted reading recommendation currently in shelfNodeList. A new insert removes the
     * previous node, and the row's close button removes it.
     */
    private ShelfNodeDataWraper insertedNode = null;
    /**
     * One TagFlowAdapter per item view type, shared by every row of that type.
     */
    private SparseArray<TagFlowAdapter> tagAdapters = new SparseArray<>();
    /**
     * -1 means no book is held; otherwise removedBookModel goes back in at this index after each
     * sort.
     */
    private int pendingIndex = -1;
    private Context context;

    /**
     * Keeps the context for resources, string lookups and Glide. animEnabled decides whether
     * refreshAnimTargets flags any item.
     */
    public BookShelfAdapter(Context context, boolean animEnabled) {
        this.context = context;
        this.animEnabled = animEnabled;
        horizontalPadding = DensityUtil.dp2px(context, 18);
        gridSidePadding = DensityUtil.dp2px(this.context, 30);
        // Example on a 1080 px wide screen at 3 px per dp: 18 dp is 54 px and 30 dp is 90 px, so
        // columnWidth = (1080 - 108 - 180) / 3 = 264 px.
        columnWidth = (this.context.getResources().getDisplayMetrics().widthPixels - horizontalPadding * 2 - gridSidePadding * 2) / 3;
        // Continuing the example, itemHeight = 264 * 4 / 3 = 352 px.
        itemHeight = columnWidth * 4 / 3;
        shelfStyle = UserManager.getShelfStyle();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Binds a feed row with a strip of thumbnails. A missing bean or missing feed style hides the
     * row and sets its divider tag to false, so the decoration draws nothing for it.
     */
    private void bindMultiImageFeed(ViewHolder holder, BookshelfRecommendRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getFeed_style() == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // The touch background is set again on every bind because the row may have been recycled
        // from another row of the same type.
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shelf_recommend_touch));
        // Only rows strictly inside the list get a divider; position 0 and the last adapter
        // position never do.
        if (position > 0 && position < getItemCount() - 1) {
            holder.itemView.setTag(R.id.with_divider, true);
        } else {
            holder.itemView.setTag(R.id.with_divider, false);
        }
        BookshelfRecommendRespBean.FeedStyleModel feedStyleModel = dataBean.getFeed_style();
        // The bean's own view type, not the adapter's, is captured here and passed to the click
        // listener.
        int viewType = dataBean.getItemViewType();
        holder.setText(com.shengpay.aggregate.R.id.tv_content, feedStyleModel.getTitle());
        holder.setText(R.id.tv_author, feedStyleModel.getAuthor_name());
        holder.setText(R.id.tv_category, feedStyleModel.getBook_cate1());
        holder.setText(R.id.tv_read_count, feedStyleModel.getBook_read_count_cn());
        LinearLayout img_group = holder.getView(R.id.ll_image_group);
        List<String> imgUrls = feedStyleModel.getThumbs();
        // With no URLs the strip is made INVISIBLE rather than GONE, so the row keeps its height.
        if (imgUrls == null || imgUrls.isEmpty()) {
            img_group.setVisibility(View.INVISIBLE);
        } else {
            img_group.setVisibility(View.VISIBLE);
            // A child shows a thumbnail only if it is an ImageView and a URL exists at its index.
            // For example, three image slots with two URLs load the first two slots and hide the
            // third.
            for (int i = 0; i < img_group.getChildCount(); i++) {
                if(i < imgUrls.size()&&(img_group.getChildAt(i) instanceof ImageView)){
                    img_group.getChildAt(i).setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) img_group.getChildAt(i);
                    Glide.with(context)
                            .load(imgUrls.get(i))
                            .asBitmap()
                            .placeholder(R.drawable.default_bookcover)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }else{
                    img_group.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
        // The position captured at bind time is what the listener receives, even if items move
        // before the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onFeedItemClicked(position,viewType,dataBean);
                }
            }
        });

    }

    /**
     * Same visibility, background and divider rules as bindMultiImageFeed, but only the first
     * thumbnail URL is loaded into the single image view.
     */
    private void bindSingleImageFeed(ViewHolder holder, BookshelfRecommendRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getFeed_style() == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shelf_recommend_touch));
        if (position > 0 && position < getItemCount() - 1) {
            holder.itemView.setTag(R.id.with_divider, true);
        } else {
            holder.itemView.setTag(R.id.with_divider, false);
        }
        BookshelfRecommendRespBean.FeedStyleModel model = dataBean.getFeed_style();
        int viewType = dataBean.getItemViewType();
        holder.setText(com.shengpay.aggregate.R.id.tv_content, model.getTitle());
        holder.setText(R.id.tv_author, model.getAuthor_name());
        holder.setText(R.id.tv_category, model.getBook_cate1());
        holder.setText(R.id.tv_read_count, model.getBook_read_count_cn());
        // Glide is called only when at least one URL exists.
        List<String> imgUrls = model.getThumbs();
        ImageView imageView = holder.getView(R.id.iv_image);
        if (imgUrls != null && !imgUrls.isEmpty()) {
            Glide.with(context)
                    .load(imgUrls.get(0))
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
        // Reports the tap with the bind-time position and the bean's own view type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onFeedItemClicked(position,viewType,dataBean);
                }
            }
        });

    }

    /**
     * Binds the inserted reading-recommendation row. Conf style 1 shows a header with a
     * four-column inner grid of books on a darker background; any other style hides the header and
     * shows only the bottom strip on a lighter background.
     */
    private void bindInsertRecommend(ViewHolder holder, BookShelfInsertRecommendBookRespBean.DataBean dataBean, int position) {
        View insert_recommend_layout = holder.getView(R.id.book_shelf_insert_recommend);
        View head_layout = holder.getView(R.id.book_shelf_insert_recommend_head);
        View close_icon = holder.getView(R.id.book_shelf_insert_recommend_head_close);
        RecyclerView books_list = holder.getView(R.id.book_shelf_insert_recommend_head_recyclerview);
        View bottom_layout = holder.getView(R.id.book_shelf_insert_recommend_bottom);
        TextView cate1_name = holder.getView(R.id.book_shelf_insert_recommend_bottom_sort);

        if (PrefsHelper.getBookShelfInsertRecommendConfStyle() == 1) {
            insert_recommend_layout.setBackgroundColor(Color.parseColor("#EEECE4"));
            head_layout.setVisibility(View.VISIBLE);
            // The layout manager and inner adapter are created once per row view and survive
            // recycling; later binds only swap the data.
            if (books_list.getLayoutManager() == null) {
                books_list.setLayoutManager(new GridLayoutManager(context, 4));
            }
            if (books_list.getAdapter() == null || !(books_list.getAdapter() instanceof BaseRecyclerAdapter)) {
                // The inner adapter is created only when none of the expected type is attached
                // yet.
                books_list.setAdapter(new BaseRecyclerAdapter<BookInfoBean>(context, R.layout.item_book_shelf_insert_recommend_book) {

                    @Override
                    public void convert(ViewHolder holder, int pos, BookInfoBean item) {
                        BookInfoBean book = item;
                        holder.setImageUrl(R.id.book_cover, book.getCover());
                        holder.setText(R.id.book_name, book.getName());
                        holder.setText(R.id.book_write_count, book.getWord_count_cn());
                        CornerMarkView cornerMarkView = holder.getView(R.id.book_mark);
                        // A special mark needs both device checks to pass. Otherwise the primary,
                        // secondary and tertiary marks map to corner types 2, 4 and 5 here, while
                        // the recommendation rows further down map the same checks to 1, 3 and 6.
                        if (BookMarkUtils.isSpecialMark(book.getMark()) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
                            cornerMarkView.setVisibility(View.VISIBLE);
                            cornerMarkView.setMarkType(7);
                        } else if (BookMarkUtils.isPrimaryMark(book.getMark())) {
                            cornerMarkView.setVisibility(View.VISIBLE);
                            cornerMarkView.setMarkType(2);
                        } else if (BookMarkUtils.isSecondaryMark(book.getMark())) {
                            cornerMarkView.setVisibility(View.VISIBLE);
                            cornerMarkView.setMarkType(4);
                        } else if (BookMarkUtils.isTertiaryMark(book.getMark())) {
                            cornerMarkView.setVisibility(View.VISIBLE);
                            cornerMarkView.setMarkType(5);
                        } else {
                            cornerMarkView.setVisibility(View.GONE);
                        }
                        holder.getView(R.id.book_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    // The inner adapter outlives a single bind, so the click reads
                                    // the current bean from the inner list's tag instead of
                                    // capturing one, and the reported id is the current row's book
                                    // id.
                                    actionListener.onGridBookClicked(((BookShelfInsertRecommendBookRespBean.DataBean) books_list.getTag()).getBook_id(), book);
                                }
                            }
                        });
                    }
                });
            }
            if (books_list.getAdapter() instanceof BaseRecyclerAdapter) {
                BaseRecyclerAdapter innerAdapter = (BaseRecyclerAdapter) books_list.getAdapter();
                // The tag is updated before the new items are set, so taps on them already see the
                // new bean.
                books_list.setTag(dataBean);
                innerAdapter.setData(dataBean.getItems());
            }
        } else {
            insert_recommend_layout.setBackgroundColor(Color.parseColor("#F7F6F2"));
            head_layout.setVisibility(View.GONE);
        }
        // The category label is set in both styles because the bottom strip is always shown.
        cate1_name.setText(dataBean.getCate1_name());
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the node tracked in insertedNode, clears the tracking and rebuilds the
                // whole list before the close is reported.
                shelfNodeList.remove(insertedNode);
                insertedNode = null;
                notifyDataSetChanged();
                if(actionListener != null){
                    actionListener.onInsertBookClosed(dataBean);
                }
            }
        });
        // A tap on the bottom strip is only reported; the adapter changes nothing itself.
        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onInsertBookBodyClicked(dataBean);
                }
            }
        });
    }

    /**
     * Binds a shelf book in list styles 995, 981 and 980; the style changes only the author line
     * and the status line. It writes isShowDot back into the model, so the read-dot decision made
     * here is visible to any other code holding the same object.
     */
    private void bindBookListItem(int viewType, int position, ViewHolder holder, BookShelfModel itemData) {
        // Only the last book loses its divider. The book count is used instead of the adapter
        // count because the recommendation nodes follow the books.
        int lastPos = bookShelfModels.size() - 1;
        if (position == lastPos) {
            holder.itemView.setTag(R.id.with_divider, false);
        } else {
            holder.itemView.setTag(R.id.with_divider, true);
        }
        View sHolder = holder.getView(R.id.cv_shadow);
        // Recycled views can still carry a rotation left by a cancelled wiggle, so it is reset
        // before deciding whether this item animates.
        sHolder.setRotation(0);
        if (itemData.isNeedAnimWithShelf()) {
            startRotateAnimation(sHolder);
        }
        TextView bookNamex = holder.getView(R.id.tv_book_name);
        // Caps the title at three fifths of the screen, for example 648 px on a 1080 px screen.
        bookNamex.setMaxWidth(DensityUtil.getScreenWidth(context) * 3 / 5);
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        ImageView playNow = holder.getView(R.id.book_shelf_audio_play);
        // The play button appears for audio books. It is selected only for the book the player
        // currently holds, and only while that book is playing.
        if (itemData.audio_flag == 1) {
            playNow.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
            if (audioInfo != null && itemData.book_id == audioInfo.getBookId()) {
                playNow.setSelected(AudioPlayerManager.isPlaying());
            } else {
                playNow.setSelected(false);
            }
        } else {
            playNow.setVisibility(View.GONE);
        }
        int mark = itemData.mark;
        // Audio books are drawn without a corner mark.
        if (itemData.audio_flag == 1) {
            mark = 0;
        }
        // Local books use the bundled default cover instead of a URL.
        if (itemData.is_local_book == 1) {
            tomatoImageGroup.setCoverRes(R.drawable.local_book_default_cover, mark);
        } else {
            tomatoImageGroup.setCover(itemData.cover, mark);
        }
        holder.setText(R.id.tv_book_name, itemData.book_name);
        // The content description is set on every bind so the dot can be found by that text
        // regardless of its visibility.
        holder.getView(R.id.v_read_dot).setContentDescription("v_read_dot");
        // In read-dot mode the dot is hidden when the book is not read-but-ending and either
        // dot-until-last-page is off or the last page of the last chapter was reached; otherwise
        // it shows. The update-time label is marked selected exactly when the dot is hidden.
        if (ReadStatusUtil.getInstance().isReadDotMode()) {
            if (!itemData.isReadButEnding() && (!ReadStatusUtil.getInstance().isDotUntilLastPage() || itemData.isReadLastChapterLastPage())) {
                holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                itemData.isShowDot = 0;
                holder.getView(R.id.tv_last_update_time).setSelected(true);
            } else {
                holder.getView(R.id.v_read_dot).setVisibility(View.VISIBLE);
                itemData.isShowDot = 1;
                holder.getView(R.id.tv_last_update_time).setSelected(false);
            }
            // In this mode the update time shows whenever it formats to a non-empty string,
            // whatever the value of new_update.
            String str = StringUtils.formatUpdateTime(itemData.last_update_chapter_time);
            if (TextUtils.isEmpty(str)) {
                holder.getView(R.id.tv_last_update_time).setVisibility(View.INVISIBLE);
            } else {
                holder.setText(R.id.tv_last_update_time, str);
                holder.getView(R.id.tv_last_update_time).setVisibility(View.VISIBLE);
            }
        } else {
            // Outside read-dot mode, both the time and the dot need new_update == 1 and a
            // non-empty formatted time; either failure hides both.
            if (itemData.new_update == 1) {
                String str = StringUtils.formatUpdateTime(itemData.last_update_chapter_time);
                if (TextUtils.isEmpty(str)) {
                    holder.getView(R.id.tv_last_update_time).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                    itemData.isShowDot = 0;
                } else {
                    holder.getView(R.id.tv_last_update_time).setSelected(false);
                    holder.setText(R.id.tv_last_update_time, str);
                    holder.getView(R.id.tv_last_update_time).setVisibility(View.VISIBLE);
                    holder.getView(R.id.v_read_dot).setVisibility(View.VISIBLE);
                    itemData.isShowDot = 1;
                }
            } else {
                holder.getView(R.id.tv_last_update_time).setVisibility(View.INVISIBLE);
                holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                itemData.isShowDot = 0;
            }
        }
        // For styles 981 and 980 the author falls back to a fixed anonymous label; the default
        // style uses the unknown-author string resource inside its format.
        String authName = itemData.author_name;
        String authNameInfo;
        if (TextUtils.isEmpty(authName)) {
            authNameInfo = context.getString(R.string.title_auth_format, context.getString(R.string.unkonwn_auth_name));
            authName = "佚名";
        } else {
            authNameInfo = context.getString(R.string.title_auth_format, authName);
        }

        String readedChapterName = itemData.getReaded_chapter_name();
        // The read percentage comes from ReadProgressUtil, combining the stored percent with the
        // last chapter position, its page index and page count, and the highest chapter id.
        float percent = ReadProgressUtil.getReadPercent(itemData.getReaded_percent(), itemData.last_chapter_seq_id, itemData.last_chapter_inner_index, itemData.last_chapter_page_count, itemData.max_chapter_seq_id);
        // Style 981 builds author · finished-or-serializing · then either the unread label or the
        // read label plus the percent, for example 37.3%. Audio books get the listening wording
        // instead of the reading wording.
        if (viewType == 981) {
            StringBuilder authNameStr = new StringBuilder();
            authNameStr.append(authName);
            authNameStr.append(" · ");
            authNameStr.append(itemData.getFinish() == 1 ? "完本" : "连载中");
            authNameStr.append(" · ");
            if (StringUtils.isEmpty(readedChapterName)) {
                authNameStr.append(itemData.audio_flag > 0 ? "未听" : "未读");
            } else {
                authNameStr.append(itemData.audio_flag > 0 ? "已听" : "已读");
                authNameStr.append(percentFormat.format(percent));
                authNameStr.append("%");
            }
            holder.setText(R.id.tv_auth, authNameStr.toString());
        } else if (viewType == 980) {
            StringBuilder authNameStr = new StringBuilder();
            authNameStr.append(authName);
            authNameStr.append(" | ");
            if (StringUtils.isEmpty(readedChapterName)) {
                authNameStr.append(itemData.audio_flag > 0 ? "未听" : "未读");
            } else {
                authNameStr.append(itemData.audio_flag > 0 ? "已听" : "已读");
                authNameStr.append(percentFormat.format(percent));
                authNameStr.append("%");
            }
            holder.setText(R.id.tv_auth, authNameStr.toString());
        } else {
            holder.setText(R.id.tv_auth, authNameInfo);
        }

        // The status text falls back in order: last_update_chapter_text, then the serialize format
        // filled with last_update_chapter_name, then the no-update string.
        String statusInfo = itemData.last_update_chapter_text;
        if (TextUtils.isEmpty(statusInfo)) {
            String lastChapterSeqName = itemData.last_update_chapter_name;
            if (!TextUtils.isEmpty(lastChapterSeqName)) {
                statusInfo = context.getString(R.string.serialize_to_format, lastChapterSeqName);
            } else {
                statusInfo = context.getString(R.string.no_update);
            }
        }
        // Style 981 shows the finishing status until a chapter has been read, then the chapter the
        // user read or listened to. Style 980 shows the finish state plus the last chapter name.
        // Other styles show the status fallback.
        if (viewType == 981) {
            if (StringUtils.isEmpty(itemData.getReaded_chapter_name())) {
                holder.setText(R.id.tv_statue, statusInfo);
            } else {
                holder.setText(R.id.tv_statue, (itemData.audio_flag > 0 ? "听到 " : "读到 ") + itemData.getReaded_chapter_name());
            }
        } else if (viewType == 980) {
            holder.setText(R.id.tv_statue, (itemData.getFinish() == 1 ? "完本" : "连载至") + ": " + itemData.last_update_chapter_name);
        } else {
            holder.setText(R.id.tv_statue, statusInfo);
        }

        // Local books have no more button. They also set both lines last, so their read percent
        // and local label win over every style.
        holder.setVisibility(R.id.iv_more, itemData.is_local_book == 1 ? View.GONE : View.VISIBLE);
        if (itemData.is_local_book == 1) {
            holder.setText(R.id.tv_auth, "已读" + percentFormat.format(percent) + "%");
            holder.setText(R.id.tv_statue, "本地书籍");
        }

        // The more button reports the bind-time position, the row view and the model.
        holder.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMoreClicked(position, holder.itemView, itemData);
                }
            }
        });
    }

    /**
     * Binds a shelf book in the view type 98 layout used under the new bookshelf config. The top
     * spacer shows only above the first book and the bottom spacer only below the last. A shelf
     * with one book takes the last-book branch, so it gets the bottom spacer and no top spacer.
     */
    private void bindBookListWithSpace(int position, ViewHolder holder, BookShelfModel itemData) {
        int lastPos = bookShelfModels.size() - 1;
        if (position == lastPos) {
            holder.itemView.setTag(R.id.with_divider, false);
            holder.getView(R.id.top_space_view).setVisibility(View.GONE);
            holder.getView(R.id.bottom_space_view).setVisibility(View.VISIBLE);
        } else {
            if (position == 0) {
                holder.getView(R.id.top_space_view).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.top_space_view).setVisibility(View.GONE);
            }
            holder.getView(R.id.bottom_space_view).setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, true);
        }
        View sHolder = holder.getView(R.id.cv_shadow);
        sHolder.setRotation(0);
        if (itemData.isNeedAnimWithShelf()) {
            startRotateAnimation(sHolder);
        }
        TextView bookNamex = holder.getView(R.id.tv_book_name);
        bookNamex.setMaxWidth(DensityUtil.getScreenWidth(context) * 3 / 5);
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        ImageView playNow = holder.getView(R.id.book_shelf_audio_play);
        if (itemData.audio_flag == 1) {
            playNow.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
            if (audioInfo != null && itemData.book_id == audioInfo.getBookId()) {
                playNow.setSelected(AudioPlayerManager.isPlaying());
            } else {
                playNow.setSelected(false);
            }
        } else {
            playNow.setVisibility(View.GONE);
        }
        int mark = itemData.mark;
        if (itemData.audio_flag == 1) {
            mark = 0;
        }
        if (itemData.is_local_book == 1) {
            tomatoImageGroup.setCoverRes(R.drawable.local_book_default_cover, mark);
        } else {
            tomatoImageGroup.setCover(itemData.cover, mark);
        }
        holder.setText(R.id.tv_book_name, itemData.book_name);
        // The type tag is shown for one configured book id only, and only under the new bookshelf
        // config.
        if (ReaderConfigUtil.isNewBookShelf()) {
            if (ReaderConfig.getTypeTagBookId() == itemData.book_id) {
                holder.getView(R.id.tv_type_tag).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.tv_type_tag).setVisibility(View.GONE);
            }
        }
        // Remaining chapters = max_chapter_seq_id - last_chapter_seq_id - 1; for example, max 120
        // and last 99 give 20. With no read chapter the unread label is shown instead.
        holder.setText(R.id.tv_read_state, TextUtils.isEmpty(itemData.getReaded_chapter_name()) ? "未读" : "剩余" + (itemData.max_chapter_seq_id - itemData.last_chapter_seq_id - 1) + "章未读");
        TextView statueTv = holder.getView(R.id.tv_statue);
        // Reset to gray first because a recycled view may still be red from a recently updated
        // book.
        statueTv.setTextColor(context.getResources().getColor(R.color.gray_text));
        int finish = itemData.finish;
        String updateChapter;
        // Finished books always show the finished label in gray.
        if (finish == 1) {
            updateChapter = "已完结";
        } else {
            // Time since the last chapter update, in milliseconds.
            long now = System.currentTimeMillis();
            long last_update_chapter_time = DateUtils.parseTime(itemData.last_update_chapter_time);
            long diff = now - last_update_chapter_time;
            updateChapter = "连载中";
            if (diff > 0) {
                // Under 24 hours the label is red and shows whole hours: 5.5 hours shows 5, and
                // anything under one hour shows the just-updated label.
                if (diff < 86400000L) {
                    statueTv.setTextColor(context.getResources().getColor(R.color.red_main));
                    long hours = diff / (60 * 60 * 1000);
                    if (hours > 0) {
                        updateChapter = hours + "小时前更新";
                    } else {
                        updateChapter = "刚刚更新";
                    }

                } else if (diff < 604800000L) {
                    // Under 7 days (604,800,000 ms) the label is red and shows whole days, so 3.9
                    // days shows 3. A difference of zero or less, or of 7 days or more, keeps the
                    // serializing label in gray.
                    statueTv.setTextColor(context.getResources().getColor(R.color.red_main));
                    long days = diff / 86400000L;
                    updateChapter = days + "天前更新";
                }
            }
        }
        holder.setText(R.id.tv_statue, updateChapter);
        // The last chapter name always follows a separator, even when the name is empty.
        holder.setText(R.id.tv_last_chapter_name, " · " + itemData.last_update_chapter_name);

        holder.getView(R.id.v_read_dot).setContentDescription("v_read_dot");
        // Same dot rules as the other list layout, but this layout has no time label to toggle.
        if (ReadStatusUtil.getInstance().isReadDotMode()) {
            if (!itemData.isReadButEnding() && (!ReadStatusUtil.getInstance().isDotUntilLastPage() || itemData.isReadLastChapterLastPage())) {
                holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                itemData.isShowDot = 0;
            } else {
                holder.getView(R.id.v_read_dot).setVisibility(View.VISIBLE);
                itemData.isShowDot = 1;
            }
        } else {
            if (itemData.new_update == 1) {
                String str = StringUtils.formatUpdateTime(itemData.last_update_chapter_time);
                if (TextUtils.isEmpty(str)) {
                    holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                    itemData.isShowDot = 0;
                } else {
                    holder.getView(R.id.v_read_dot).setVisibility(View.VISIBLE);
                    itemData.isShowDot = 1;
                }
            } else {
                holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                itemData.isShowDot = 0;
            }
        }
        // Local books get no more button; the listener is attached either way.
        holder.setVisibility(R.id.iv_more, itemData.is_local_book == 1 ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMoreClicked(position, holder.itemView, itemData);
                }
            }
        });
    }

    /**
     * Binds a recommendation with a numeric score (type 5). A null bean hides the row and clears
     * its divider.
     */
    private void bindGradeRecommend(
            int position,
            boolean animWithShelf,
            ViewHolder holder,
            BookshelfRecommendRespBean.DataBean managedBook,
            ShelfNodeDataWraper recommendDataWraper) {
        if (managedBook == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        // Divider rule shared by the recommendation binders: an inner row gets a divider only when
        // the next item is a node of the same view type, so the last row of a run has none. For
        // example, two type 5 rows at 6 and 7 followed by a title row give 6 a divider and 7 none.
        // The first and last adapter positions always get one.
        if (position > 0 && position < getItemCount() - 1) {
            if (getItem(position + 1) instanceof ShelfNodeDataWraper) {
                int itemViewType = recommendDataWraper.getItemViewType();
                int nextItemViewType = ((ShelfNodeDataWraper) getItem(position + 1)).getItemViewType();
                if (itemViewType != nextItemViewType) {
                    holder.itemView.setTag(R.id.with_divider, false);
                } else {
                    holder.itemView.setTag(R.id.with_divider, true);
                }
            } else {
                holder.itemView.setTag(R.id.with_divider, false);
            }
        } else {
            holder.itemView.setTag(R.id.with_divider, true);
        }
        // The cover container is reset and wiggled when this node was flagged by
        // refreshAnimTargets.
        View sHolder = holder.getView(R.id.rl_cover);
        sHolder.setRotation(0);
        if (animWithShelf) {
            startRotateAnimation(sHolder);
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.setText(R.id.txt_book_name, managedBook.getName());
        TextView gradeTv = holder.getView(R.id.txt_book_grade);
        // The score shows only when it parses as a number above zero. Its digits, for example the
        // three characters of 8.6, are drawn 1.5 times larger than the score text that follows.
        if (StringUtils.isEmpty(managedBook.getScore_num()) || Double.valueOf(managedBook.getScore_num()) <= 0) {
            gradeTv.setVisibility(View.INVISIBLE);
        } else {
            gradeTv.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(managedBook.getScore_num() + managedBook.getScore_text());
            ss.setSpan(new RelativeSizeSpan(1.5f), 0, managedBook.getScore_num().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.setText(R.id.txt_book_grade, ss);
        }

        Glide.with(context)
                .load(managedBook.getCover())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover)
                .into((ImageView) holder.getView(R.id.iv_cover));

        // cate2Name holds the first category plus a separator when there is one, else the second
        // category, so at most one category shows: cate1 A and cate2 B give "A · ", and an empty
        // cate1 gives "B · ".
        String cate1Name = StringUtils.isEmpty(managedBook.getCate1_name()) ? "" : managedBook.getCate1_name() + " · ";
        String cate2Name = StringUtils.isEmpty(cate1Name) ? (StringUtils.isEmpty(managedBook.getCate2_name()) ? "" : managedBook.getCate2_name() + " · ") : cate1Name;
        holder.setText(R.id.tv_info, managedBook.getAuthor_name() + " · " + cate2Name + managedBook.getFinish_cn() + " · " + managedBook.getWord_count_cn());

        holder.setText(R.id.txt_desc, managedBook.getDescription());
        CornerMarkView cornerMarkView = holder.getView(R.id.corner_mark_view);
        // Corner marks: special (with both device checks) is type 7, then primary 1, secondary 3,
        // tertiary 6; none hides the view.
        if (BookMarkUtils.isSpecialMark(managedBook.getMark()) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMarkUtils.isPrimaryMark(managedBook.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(1);
        } else if (BookMarkUtils.isSecondaryMark(managedBook.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(3);
        } else if (BookMarkUtils.isTertiaryMark(managedBook.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(6);
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }
        // The tap reports the node, its bean, the bind-time position and whether the node was
        // flagged for the wiggle.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onRecommendItemClicked(recommendDataWraper,managedBook,position,animWithShelf);
                }
            }
        });
        // The long click counts as consumed only when a long-click listener exists; returning
        // false lets normal handling run.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null){
                    longClickListener.onRecommendLongClick(position,holder.itemView,managedBook);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Binds a type 6 recommendation whose cover and mark are drawn by TomatoImageGroup. A null
     * bean hides the row and clears its divider.
     */
    private void bindTomatoRecommend(
            int position,
            boolean animWithShelf,
            ViewHolder holder,
            BookshelfRecommendRespBean.DataBean managedBook,
            ShelfNodeDataWraper recommendDataWraper) {
        if (managedBook == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        // Same divider rule as bindGradeRecommend: inner rows need a following node of the same
        // type.
        if (position > 0 && position < getItemCount() - 1) {
            if (getItem(position + 1) instanceof ShelfNodeDataWraper) {
                int itemViewType = recommendDataWraper.getItemViewType();
                int nextItemViewType = ((ShelfNodeDataWraper) getItem(position + 1)).getItemViewType();
                if (itemViewType != nextItemViewType) {
                    holder.itemView.setTag(R.id.with_divider, false);
                } else {
                    holder.itemView.setTag(R.id.with_divider, true);
                }
            } else {
                holder.itemView.setTag(R.id.with_divider, false);
            }
        } else {
            holder.itemView.setTag(R.id.with_divider, true);
        }
        View sHolder = holder.getView(R.id.rl_cover);
        sHolder.setRotation(0);
        if (animWithShelf) {
            startRotateAnimation(sHolder);
        }
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        // The bean's mark is passed straight to the cover group, so it draws the corner mark.
        tomatoImageGroup.setCover(managedBook.getCover(), managedBook.getMark());
        holder.itemView.setVisibility(View.VISIBLE);
        holder.setText(R.id.txt_book_name, managedBook.getName());

        String cate1Name = StringUtils.isEmpty(managedBook.getCate1_name()) ? "" : managedBook.getCate1_name() + " · ";
        String cate2Name = StringUtils.isEmpty(cate1Name) ? (StringUtils.isEmpty(managedBook.getCate2_name()) ? "" : managedBook.getCate2_name() + " · ") : cate1Name;
        // With tag text, the info line starts with the tag, colored from tag_color, or #D33C33
        // when that is empty; the span covers exactly the tag's characters. Without tag text the
        // line is author, category and finish state.
        if (StringUtils.isEmpty(managedBook.getTag_text())) {
            holder.setText(R.id.tv_info, managedBook.getAuthor_name() + " · " + cate2Name + managedBook.getFinish_cn());
        } else {
            String info = managedBook.getTag_text() + " · " + managedBook.getAuthor_name() + " · " + cate2Name + managedBook.getFinish_cn();
            SpannableString ss1 = new SpannableString(info);
            String tagColor = managedBook.getTag_color();
            if (StringUtils.isEmpty(tagColor)) {
                tagColor = "#D33C33";
            }
            int color = Color.parseColor(tagColor);
            ss1.setSpan(new ForegroundColorSpan(color), 0, managedBook.getTag_text().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.setText(R.id.tv_info, ss1);
        }

        // The description is set in every case so recycled rows never show a previous book's text.
        holder.setText(R.id.txt_desc, managedBook.getDescription());
        // Tap and long click follow the same forwarding as the other recommendation rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onRecommendItemClicked(recommendDataWraper,managedBook,position,animWithShelf);

                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null){
                    longClickListener.onRecommendLongClick(position,holder.itemView,managedBook);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Binds the type 802 recommendation row with a button label and an optional tag row. A null
     * bean hides the row and clears its divider.
     */
    private void bindOptimizedRecommend(
            int position,
            boolean animWithShelf,
            ViewHolder holder,
            BookshelfRecommendRespBean.DataBean managedBook,
            ShelfNodeDataWraper recommendDataWraper,
            int itemViewType) {
        if (managedBook == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        // Same divider rule as the other recommendation binders.
        if (position > 0 && position < getItemCount() - 1) {
            if (getItem(position + 1) instanceof ShelfNodeDataWraper) {
                int itemViewTypex = recommendDataWraper.getItemViewType();
                int nextItemViewType = ((ShelfNodeDataWraper) getItem(position + 1)).getItemViewType();
                if (itemViewTypex != nextItemViewType) {
                    holder.itemView.setTag(R.id.with_divider, false);
                } else {
                    holder.itemView.setTag(R.id.with_divider, true);
                }
            } else {
                holder.itemView.setTag(R.id.with_divider, false);
            }
        } else {
            holder.itemView.setTag(R.id.with_divider, true);
        }
        View sHolder = holder.getView(R.id.rl_cover);
        sHolder.setRotation(0);
        if (animWithShelf) {
            startRotateAnimation(sHolder);
        }
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        tomatoImageGroup.setCover(managedBook.getCover(), managedBook.getMark());
        holder.itemView.setVisibility(View.VISIBLE);
        holder.setText(R.id.txt_book_name, managedBook.getName());
        // The button label is replaced only when the server sends one, and gets a trailing " >".
        if (!TextUtils.isEmpty(managedBook.getButton_text())) {
            holder.setText(R.id.tv_read_click, managedBook.getButton_text() + " >");
        }
        TextView descView = holder.getView(R.id.txt_desc);
        FlowlayoutListView flowLayoutListView = holder.getView(R.id.flowLayoutListView);
        LinearLayout.LayoutParams descLayoutParams = (LinearLayout.LayoutParams) descView.getLayoutParams();
        // With tags, the description's margins are zeroed and the tag row shows; without tags it
        // gets a 5 dp top margin and the row is hidden. The tag adapter is the one shared by all
        // rows of this type and is refilled on every bind.
        if (managedBook.hasBookTags()) {
            descLayoutParams.setMargins(0, 0, 0, 0);
            flowLayoutListView.setVisibility(View.VISIBLE);
            TagFlowAdapter tagFlowAdapter = getTagAdapter(context, itemViewType);
            tagFlowAdapter.setTags(managedBook.getBook_tags());
            flowLayoutListView.setAdapter(tagFlowAdapter);
        } else {
            descLayoutParams.setMargins(0, DensityUtil.dp2px(5), 0, 0);
            flowLayoutListView.setVisibility(View.GONE);
        }
        // The changed margins take effect only after the params are set back on the view.
        descView.setLayoutParams(descLayoutParams);
        descView.setText(managedBook.getDescription());
        // Taps and long clicks are forwarded like the other recommendation rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRecommendItemClicked(recommendDataWraper, managedBook, position, animWithShelf);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onRecommendLongClick(position, holder.itemView, managedBook);
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * Binds a recommendation with an add-to-shelf button (types 1 and 2); type 1 hides the tag
     * label and type 2 shows it. A null bean hides the row and clears its divider.
     */
    private void bindAddShelfRecommend(
            int viewType,
            int position,
            boolean animWithShelf,
            ViewHolder holder,
            BookshelfRecommendRespBean.DataBean managedBook,
            ShelfNodeDataWraper recommendDataWraper) {
        if (managedBook == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        // Same divider rule as the other recommendation binders.
        if (position > 0 && position < getItemCount() - 1) {
            if (getItem(position + 1) instanceof ShelfNodeDataWraper) {
                int itemViewType = recommendDataWraper.getItemViewType();
                int nextItemViewType = ((ShelfNodeDataWraper) getItem(position + 1)).getItemViewType();
                if (itemViewType != nextItemViewType) {
                    holder.itemView.setTag(R.id.with_divider, false);
                } else {
                    holder.itemView.setTag(R.id.with_divider, true);
                }
            } else {
                holder.itemView.setTag(R.id.with_divider, false);
            }
        } else {
            holder.itemView.setTag(R.id.with_divider, true);
        }
        if (viewType == 1){
            holder.getView(R.id.tv_tag).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
        }
        // The cover is reset and may start the wiggle when this node was flagged.
        View sHolder = holder.getView(R.id.rl_cover);
        sHolder.setRotation(0);
        if (animWithShelf) {
            startRotateAnimation(sHolder);
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.setText(R.id.txt_book_name, managedBook.getName());
        // Cover loads use the default cover both while loading and on error.
        Glide.with(context)
                .load(managedBook.getCover())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover)
                .into((ImageView) holder.getView(R.id.iv_cover));

        String cate1Name = StringUtils.isEmpty(managedBook.getCate1_name()) ? "" : managedBook.getCate1_name() + " · ";
        String cate2Name = StringUtils.isEmpty(cate1Name) ? (StringUtils.isEmpty(managedBook.getCate2_name()) ? "" : managedBook.getCate2_name() + " · ") : cate1Name;
        holder.setText(R.id.tv_info, managedBook.getAuthor_name() + " · " + cate2Name + managedBook.getFinish_cn() + " · " + managedBook.getWord_count_cn());

        holder.setText(R.id.txt_desc, managedBook.getDescription());
        CornerMarkView cornerMarkView = holder.getView(R.id.corner_mark_view);
        if (BookMarkUtils.isSpecialMark(managedBook.getMark()) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMarkUtils.isPrimaryMark(managedBook.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(1);
        } else if (BookMarkUtils.isSecondaryMark(managedBook.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(3);
        } else if (BookMarkUtils.isTertiaryMark(managedBook.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(6);
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }

        // Without a button config, both labels fall back to a fixed shelf label and the icon is
        // shown.
        BookshelfRecommendRespBean.AddShelfBtnConf addShelfBtnConfig = managedBook.getAdd_shelf_btn_style();
        String addText = addShelfBtnConfig == null ? "书架" : addShelfBtnConfig.getText_add();
        String addedText = addShelfBtnConfig == null ? "书架" : addShelfBtnConfig.getText_added();
        int show = addShelfBtnConfig == null ? 1 : addShelfBtnConfig.getIcon_show();
        ImageView addShelfIcon = holder.getView(R.id.iv_add_shelf_icon);
        addShelfIcon.setVisibility(show == 1 ? View.VISIBLE : View.GONE);
        View addShelfBtnLayout = holder.getView(R.id.rl_add_shelf_btn);
        // The left padding shrinks from 12 dp to 7 dp when the icon shows; the right padding stays
        // 12 dp.
        if (addShelfIcon.getVisibility() == View.VISIBLE){
            addShelfBtnLayout.setPadding(DensityUtil.dp2px(7),addShelfBtnLayout.getPaddingTop(),DensityUtil.dp2px(12),addShelfBtnLayout.getPaddingBottom());
        }else{
            addShelfBtnLayout.setPadding(DensityUtil.dp2px(12),addShelfBtnLayout.getPaddingTop(),DensityUtil.dp2px(12),addShelfBtnLayout.getPaddingBottom());
        }
        TextView addShelfTv = holder.getView(R.id.tv_add_shelf_text);
        // Already on the shelf: the button is disabled, its listener removed and its colors gray.
        // updateBookShelfState changes this flag without notifying, so the button changes at the
        // next bind.
        if (managedBook.getHasBookShelf()) {
            holder.setText(R.id.tv_add_shelf_text, addedText);
            addShelfBtnLayout.setEnabled(false);
            addShelfBtnLayout.setOnClickListener(null);
            if (addShelfIcon.getVisibility() == View.VISIBLE) {
                addShelfIcon.setColorFilter(context.getResources().getColor(R.color.gray_99));
                addShelfIcon.setImageResource(R.drawable.icon_add_shelf_disabled);
            }
            addShelfTv.setTextColor(context.getResources().getColor(R.color.gray_99));

        } else {
            // Not yet on the shelf: enabled, red, and a tap reports the bind-time position and
            // bean through onAddShelfClicked.
            holder.setText(R.id.tv_add_shelf_text, addText);
            addShelfBtnLayout.setEnabled(true);
            if (addShelfIcon.getVisibility() == View.VISIBLE) {
                addShelfIcon.setColorFilter(context.getResources().getColor(R.color.red_main));
                addShelfIcon.setImageResource(R.drawable.icon_add_shelf_enable);
            }
            addShelfBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAddShelfClicked(position, managedBook);
                    }
                }
            });
            addShelfTv.setTextColor(context.getResources().getColor(R.color.red_main));
        }
        // The row tap is separate from the button and always reports onRecommendItemClicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onRecommendItemClicked(recommendDataWraper,managedBook,position,animWithShelf);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null){
                    longClickListener.onRecommendLongClick(position,holder.itemView,managedBook);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Binds the tag recommendation layouts (types 991, 801 and 7). A null bean hides the row and
     * clears its divider.
     */
    private void bindTagRecommend(
            int position,
            boolean animWithShelf,
            ViewHolder holder,
            BookshelfRecommendRespBean.DataBean managedBook,
            ShelfNodeDataWraper recommendDataWraper,
            int itemViewType) {
        if (managedBook == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        // Same divider rule as the other recommendation binders.
        if (position > 0 && position < getItemCount() - 1) {
            if (getItem(position + 1) instanceof ShelfNodeDataWraper) {
                int itemViewTypex = recommendDataWraper.getItemViewType();
                int nextItemViewType = ((ShelfNodeDataWraper) getItem(position + 1)).getItemViewType();
                if (itemViewTypex != nextItemViewType) {
                    holder.itemView.setTag(R.id.with_divider, false);
                } else {
                    holder.itemView.setTag(R.id.with_divider, true);
                }
            } else {
                holder.itemView.setTag(R.id.with_divider, false);
            }
        } else {
            holder.itemView.setTag(R.id.with_divider, true);
        }
        View sHolder = holder.getView(R.id.rl_cover);
        sHolder.setRotation(0);
        if (animWithShelf) {
            startRotateAnimation(sHolder);
        }
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        tomatoImageGroup.setCover(managedBook.getCover(), managedBook.getMark());
        holder.itemView.setVisibility(View.VISIBLE);
        holder.setText(R.id.txt_book_name, managedBook.getName());
        holder.setText(R.id.txt_desc, managedBook.getDescription());
        LinearLayout ll_tag_container = holder.getView(R.id.ll_tag_container);
        FlowlayoutListView flowLayoutListView = holder.getView(R.id.flowLayoutListView);
        TextView infoTv = holder.getView(R.id.tv_info);
        TextView newInfoTv = holder.getView(R.id.tv_new_info);
        // The new info layout is used only when its config flag is on and the book has tags; it
        // shows the tags followed by " · finish · author". Otherwise the classic info line is
        // shown, and the tag row appears only if the layout contains one and the book has tags.
        if (ReaderConfigUtil.isNewRecommendInfo() && managedBook.hasBookTags()) {
            ll_tag_container.setVisibility(View.VISIBLE);
            flowLayoutListView.setVisibility(View.VISIBLE);
            TagFlowAdapter tagFlowAdapter = getTagAdapter(context, itemViewType);
            tagFlowAdapter.setTags(managedBook.getBook_tags());
            flowLayoutListView.setAdapter(tagFlowAdapter);
            newInfoTv.setVisibility(View.VISIBLE);
            String finishState = managedBook.getFinish_cn();
            String authorName = managedBook.getAuthor_name();
            String infoStr = " · " + finishState + " · " + authorName;
            newInfoTv.setText(infoStr);
            infoTv.setVisibility(View.GONE);
        } else {
            newInfoTv.setVisibility(View.GONE);
            infoTv.setVisibility(View.VISIBLE);
            String cate1Name = StringUtils.isEmpty(managedBook.getCate1_name()) ? "" : managedBook.getCate1_name() + " · ";
            String cate2Name = StringUtils.isEmpty(cate1Name) ? (StringUtils.isEmpty(managedBook.getCate2_name()) ? "" : managedBook.getCate2_name() + " · ") : cate1Name;
            infoTv.setText(managedBook.getAuthor_name() + " · " + cate2Name + managedBook.getFinish_cn() + " · " + managedBook.getWord_count_cn());

            // Some layouts bound here have no tag row, so a null flow view hides its container
            // too.
            if (flowLayoutListView != null) {
                if (managedBook.hasBookTags()) {
                    ll_tag_container.setVisibility(View.VISIBLE);
                    flowLayoutListView.setVisibility(View.VISIBLE);
                    TagFlowAdapter tagFlowAdapter = getTagAdapter(context, itemViewType);
                    tagFlowAdapter.setTags(managedBook.getBook_tags());
                    flowLayoutListView.setAdapter(tagFlowAdapter);
                } else {
                    ll_tag_container.setVisibility(View.GONE);
                    flowLayoutListView.setVisibility(View.GONE);
                }
            } else {
                ll_tag_container.setVisibility(View.GONE);
                flowLayoutListView.setVisibility(View.GONE);
            }
        }

        // Taps and long clicks are forwarded like the other recommendation rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onRecommendItemClicked(recommendDataWraper,managedBook,position,animWithShelf);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null){
                    longClickListener.onRecommendLongClick(position,holder.itemView,managedBook);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Binds a video recommendation (type 4). A missing bean, a missing video or a video that fails
     * isValid hides the row; this binder leaves the divider tag as it is.
     */
    private void bindVideoRecommend(ViewHolder holder, BookshelfRecommendRespBean.DataBean managedBook, int position) {
        if (managedBook == null || managedBook.getVideo() == null || !managedBook.getVideo().isValid()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        VideoModel videoModel = managedBook.getVideo();
        ImageView coverView = holder.getView(R.id.iv_cover);
        holder.itemView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(managedBook.getCover())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_bookcover)
                .error(R.drawable.default_bookcover)
                .into(coverView);
        String btn_text = videoModel.getBtn_text();
        // The button label falls back to the star_and_read string resource.
        btn_text = StringUtils.isEmpty(btn_text) ? context.getResources().getString(R.string.star_and_read) : btn_text;
        holder.setText(R.id.btn_star_read, btn_text);
        holder.setText(R.id.tv_bookname, managedBook.getName());

        String video_url = videoModel.getVideo_url();
        String desc = videoModel.getText();
        holder.setText(R.id.tv_desc, desc);

        WkVideoView videoView = holder.getView(R.id.videoView);
        videoView.setStarAndReadText(videoModel.getVideo_inner_text());
        // Playback uses the proxy URL from VideoProxyManager; the original URL is passed to setUp
        // as well.
        String path = VideoProxyManager.getInstance().getProxy().getProxyUrl(video_url);
        LogUtil.d("ZZZZZZ","adapter proxyurl : "+path);
        // The scene value 0 is set on every bind before the player is set up.
        videoView.setScene(0);
        // The thumbnail is loaded from the video cover URL, separate from the book cover above.
        Glide.with(context)
                .load(videoModel.getVideo_cover_url())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(videoView.thumbImageView);
        videoView.setUp(path, video_url, "", 1);
        // Four tap routes: the row goes to onVideoCoverClicked, the button to onStarReadClicked, a
        // tap on the player to onVideoClicked with its click type and whether playback ended, and
        // the player's own read control to onVideoPlayClicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onVideoCoverClicked(position,managedBook);
                }
            }
        });
        holder.getView(R.id.btn_star_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onStarReadClicked(position,managedBook);
                }
            }
        });
        videoView.setOnVideoClickListener(new Jzvd.OnVideoClickListener() {
            @Override
            public void onVideoClick(int clickType, boolean playIsEnd) {
                if(actionListener != null){
                    actionListener.onVideoClicked(clickType,position,managedBook,playIsEnd);
                }
            }

            @Override
            public void onStarAndReadClick() {
                if(actionListener != null){
                    actionListener.onVideoPlayClicked(position,managedBook);
                }
            }
        });
        // Player user events go to the separate video listener together with this bean.
        videoView.setJzUserAction(new VideoUserAction() {
            @Override
            public void onEvent(int eventType, Object event, int finalType, Object... extra) {
                if(videoListener != null){
                    videoListener.onVideoAction(eventType,event,finalType,managedBook);
                }
            }
        });

    }

    /**
     * Binds a row of recommended books that can be swapped for another batch (type 3). It hides
     * unless the bean has a non-empty list and a current batch from getUsedBookdList.
     */
    private void bindRefreshBooks(ViewHolder holder, BookshelfRecommendRespBean.DataBean managedBook, int position) {
        if (managedBook == null || managedBook.getList() == null || managedBook.getList().isEmpty() || managedBook.getUsedBookdList() == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        BookshelfRecommendRespBean.RefreshBookListBean bookListBean = managedBook.getUsedBookdList();
        List<BookInfoBean> bookList = bookListBean.getBook_list();

        holder.setText(R.id.tv_title,bookListBean.getTitle());
        holder.setText(R.id.tv_refresh,managedBook.getRight_text());
        SimpleListView simpleListView = holder.getView(R.id.simpleListView);
        // A new SimpleListView adapter is set on every bind; getCount treats a null batch list as
        // empty.
        simpleListView.setAdapter(new SimpleListView.ItemAdapter() {
            @Override
            public SimpleListView.ItemHolder onCreateHolder(ViewGroup parent) {
                // Each cell is inflated with the shared inflater and sized in the holder's
                // constructor.
                return new RefreshBookViewHolder(inflater.inflate(R.layout.item_recommend_book_quarter,parent,false));
            }

            @Override
            public int getCount() {
                return bookList == null ? 0 : bookList.size();
            }

            @Override
            public void onBindHolder(int index, SimpleListView.ItemHolder viewHolder) {
                super.onBindHolder(index, viewHolder);
                // Only cells of the expected holder type are bound.
                if(viewHolder instanceof RefreshBookViewHolder){
                    ((RefreshBookViewHolder)viewHolder).bindRefreshBook(index,index,managedBook,bookList.get(index));
                }
            }
        });

        // The refresh control works only when right text exists; otherwise its listener is cleared
        // so a recycled row keeps no old handler.
        if (!StringUtils.isEmpty(managedBook.getRight_text())){
            holder.setViewClickListener(R.id.ll_refresh,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps in the next batch from RefreshBookHelper, rebinds only this row, then
                    // reports the new batch. The position used is the one captured at bind time.
                    managedBook.setUsedBookdList(RefreshBookHelper.nextBookList(managedBook));
                    notifyItemChanged(position);
                    if(actionListener != null){
                        actionListener.onRefreshBooks(managedBook,managedBook.getUsedBookdList(),position);
                    }
                }
            });
        }else{
            holder.setViewClickListener(R.id.ll_refresh,null);
        }


    }

    /**
     * Holds one cover cell of a refresh row; its size is fixed in the constructor from the screen
     * width.
     */
    private class RefreshBookViewHolder extends SimpleListView.ItemHolder {

        private final ImageView coverView;
        private final TextView titleView;
        private final int itemSize;

        public RefreshBookViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            // Four cells across with 16 dp outer margins and three 21 dp gaps: at 1080 px and 3 px
            // per dp, (1080 - 96 - 189) / 4 = 198 px wide, and 198 * 4 / 3 = 264 px tall.
            itemSize = (DensityUtil.getScreenWidth(BookShelfAdapter.this.context) - DensityUtil.dp2px(16) * 2 - DensityUtil.dp2px(21) * 3) / 4;
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize * 4 / 3;
            coverView.setLayoutParams(layoutParams);
        }

        /**
         * Binds one cover; the title view shows the book's grade text, not its name.
         */
        public void bindRefreshBook(int position,int childIndex,BookshelfRecommendRespBean.DataBean dataBean,BookInfoBean book) {
            Glide.with(BookShelfAdapter.this.context)
                    .load(book.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_bookcover)
                    .error(R.drawable.default_bookcover)
                    .into(coverView);
            titleView.setText(book.getBook_grade());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener != null){
                        // childIndex goes into the listener's position slot and position into its
                        // index slot; bindRefreshBooks passes the same index for both.
                        actionListener.onRefreshBookItemClicked(dataBean,book,childIndex,position);
                    }
                }
            });
        }
    }

    /**
     * Binds a native ad in a book slot (15 in the list, 16 in the grid). When the ad model or its
     * native ad is missing, only the divider and grid margins are set.
     */
    private void bindSdkAdItem(int viewType, int position, ViewHolder holder, BookShelfModel itemData) {
        holder.itemView.setTag(R.id.with_divider, true);
        if (viewType == 16) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Grid margins by column, from position % 3: 0 gives 18 and 12 dp, 1 gives 13 and 17
            // dp, 2 gives 8 and 22 dp. Each pair totals 30 dp, so every cell gets the same
            // horizontal space while the outer edges differ.
            int mod = position % 3;
            if (mod == 0) {
                lp.leftMargin = horizontalPadding;
                lp.rightMargin = DensityUtil.dp2px(context, 12);
            } else if (mod == 1) {
                lp.leftMargin = DensityUtil.dp2px(context, 13);
                lp.rightMargin = DensityUtil.dp2px(context, 17);
            } else if (mod == 2) {
                lp.leftMargin = DensityUtil.dp2px(context, 8);
                lp.rightMargin = DensityUtil.dp2px(context, 22);
            }
            holder.itemView.setLayoutParams(lp);
        }
        if (itemData.getAdsBean().getAdModel() != null && itemData.getAdsBean().getAdModel().getNativeAd() != null) {
            WXAdvNativeAd nativeAd = itemData.getAdsBean().getAdModel().getNativeAd();
            WxAdvNativeContentAdView contentAdView = holder.getView(R.id.ad_content_view);
            ViewGroup adContainer = holder.getView(R.id.ad_container);
            AdMediaView adMediaView = holder.getView(R.id.ad_media);
            TextView adTitle = holder.getView(R.id.tv_ad_title);
            TextView adDesc = holder.getView(R.id.tv_ad_desc);
            // Only some layouts contain a description view, so it is filled and registered only
            // when found.
            if (adDesc != null) {
                adDesc.setText(nativeAd.getDesc());
                contentAdView.setDescView(adDesc);
            }
            adTitle.setText(nativeAd.getTitle());
            // Title, media, the container as call-to-action and later the icon are registered with
            // the content ad view before setNativeAd hands it the ad.
            contentAdView.setTitleView(adTitle);
            contentAdView.setMediaView(adMediaView);
            contentAdView.setCallToActionView(adContainer);
            ImageView iconImg = holder.getView(R.id.iv_ad_logo);
            String adLogo = nativeAd.getAdLogo();
            // With a logo the info label is just the ad label; without one, the ad source is
            // appended after " - " and the icon is made invisible, keeping its space.
            if (adLogo != null && !StringUtils.isEmpty(adLogo)) {
                iconImg.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(adLogo)
                        .placeholder(R.color.gray_99_alpha_40)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iconImg);
                holder.setText(R.id.tv_ad_info, context.getResources().getString(
                        AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert));
            } else {
                holder.setText(R.id.tv_ad_info, new StringBuilder().append(context.getResources().getString(
                        AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert)).append(" - ")
                        .append(nativeAd.getSource()).toString());
                iconImg.setVisibility(View.INVISIBLE);
            }
            contentAdView.setIconView(iconImg);
            contentAdView.setNativeAd(nativeAd);
            // A show event is reported on every bind, with this adapter position.
            AdConductUtil.reportAdShow(-1, itemData.getAdsBean(), false, "wkr102103", position);
        }
    }

    /**
     * Same rules as bindSingleImageFeed, plus an optional tag and a comment line in place of the
     * read count, each hidden when empty.
     */
    private void bindSingleImageToutiaoFeed(ViewHolder holder, BookshelfRecommendRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getFeed_style() == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shelf_recommend_touch));
        if (position > 0 && position < getItemCount() - 1) {
            holder.itemView.setTag(R.id.with_divider, true);
        } else {
            holder.itemView.setTag(R.id.with_divider, false);
        }
        BookshelfRecommendRespBean.FeedStyleModel model = dataBean.getFeed_style();
        int viewType = dataBean.getItemViewType();
        // The tag is hidden when empty so a recycled row never shows a previous tag.
        if (!TextUtils.isEmpty(model.getBook_tag())){
            holder.setText(R.id.tv_tag,model.getBook_tag());
            holder.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_tag).setVisibility(View.GONE);
        }
        holder.setText(com.shengpay.aggregate.R.id.tv_content, model.getTitle());
        holder.setText(R.id.tv_author, model.getAuthor_name());
        holder.setText(R.id.tv_category, model.getBook_cate1());
        // The comment line replaces the read count and is hidden when there is no comment.
        if (!TextUtils.isEmpty(model.getBook_comment())){
            holder.setText(R.id.tv_read_count, model.getBook_comment());
            holder.getView(R.id.tv_read_count).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_read_count).setVisibility(View.GONE);
        }
        List<String> imgUrls = model.getThumbs();
        ImageView iv_image = holder.getView(R.id.iv_image);
        // Only the first thumbnail URL is loaded.
        if (imgUrls != null && !imgUrls.isEmpty()) {
            Glide.with(context)
                    .load(imgUrls.get(0))
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onFeedItemClicked(position,viewType,dataBean);
                }
            }
        });

    }

    /**
     * Same rules as bindMultiImageFeed, plus the optional tag and comment line of the other feed
     * variants.
     */
    private void bindMultiImageToutiaoFeed(ViewHolder holder, BookshelfRecommendRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getFeed_style() == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shelf_recommend_touch));
        if (position > 0 && position < getItemCount() - 1) {
            holder.itemView.setTag(R.id.with_divider, true);
        } else {
            holder.itemView.setTag(R.id.with_divider, false);
        }
        BookshelfRecommendRespBean.FeedStyleModel model = dataBean.getFeed_style();
        int viewType = dataBean.getItemViewType();
        if (!TextUtils.isEmpty(model.getBook_tag())){
            holder.setText(R.id.tv_tag,model.getBook_tag());
            holder.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_tag).setVisibility(View.GONE);
        }
        holder.setText(com.shengpay.aggregate.R.id.tv_content, model.getTitle());
        holder.setText(R.id.tv_author, model.getAuthor_name());
        holder.setText(R.id.tv_category, model.getBook_cate1());
        if (!TextUtils.isEmpty(model.getBook_comment())){
            holder.setText(R.id.tv_read_count, model.getBook_comment());
            holder.getView(R.id.tv_read_count).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_read_count).setVisibility(View.GONE);
        }
        LinearLayout img_group = holder.getView(R.id.ll_image_group);
        List<String> imgUrls = model.getThumbs();
        // No URLs keeps the strip's space but hides it.
        if (imgUrls == null || imgUrls.isEmpty()) {
            img_group.setVisibility(View.INVISIBLE);
        } else {
            img_group.setVisibility(View.VISIBLE);
            // Each slot shows a thumbnail only if it is an ImageView with a URL at its index;
            // extra slots are hidden.
            for (int i = 0; i < img_group.getChildCount(); i++) {
                if(i < imgUrls.size()&&(img_group.getChildAt(i) instanceof ImageView)){
                    img_group.getChildAt(i).setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) img_group.getChildAt(i);
                    Glide.with(context)
                            .load(imgUrls.get(i))
                            .asBitmap()
                            .placeholder(R.drawable.default_bookcover)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }else{
                    img_group.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onFeedItemClicked(position,viewType,dataBean);
                }
            }
        });

    }

    /**
     * Same as bindSingleImageToutiaoFeed but bound into the big-image layout; only the first
     * thumbnail is used.
     */
    private void bindBigImageToutiaoFeed(ViewHolder holder, BookshelfRecommendRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getFeed_style() == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shelf_recommend_touch));
        if (position > 0 && position < getItemCount() - 1) {
            holder.itemView.setTag(R.id.with_divider, true);
        } else {
            holder.itemView.setTag(R.id.with_divider, false);
        }
        BookshelfRecommendRespBean.FeedStyleModel model = dataBean.getFeed_style();
        int viewType = dataBean.getItemViewType();
        if (!TextUtils.isEmpty(model.getBook_tag())){
            holder.setText(R.id.tv_tag,model.getBook_tag());
            holder.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_tag).setVisibility(View.GONE);
        }
        holder.setText(com.shengpay.aggregate.R.id.tv_content, model.getTitle());
        holder.setText(R.id.tv_author, model.getAuthor_name());
        holder.setText(R.id.tv_category, model.getBook_cate1());
        if (!TextUtils.isEmpty(model.getBook_comment())){
            holder.setText(R.id.tv_read_count, model.getBook_comment());
            holder.getView(R.id.tv_read_count).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_read_count).setVisibility(View.GONE);
        }
        ImageView iv_image = holder.getView(R.id.iv_image);
        List<String> imgUrls = model.getThumbs();
        if (imgUrls != null && !imgUrls.isEmpty()) {
            Glide.with(context)
                    .load(imgUrls.get(0))
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onFeedItemClicked(position,viewType,dataBean);
                }
            }
        });
    }


    /**
     * Standard big-image feed row: title, author, category, read count and the first thumbnail,
     * with the same hide and divider rules as the other feed rows.
     */
    private void bindBigImageFeed(ViewHolder holder, BookshelfRecommendRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getFeed_style() == null) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setTag(R.id.with_divider, false);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shelf_recommend_touch));
        if (position > 0 && position < getItemCount() - 1) {
            holder.itemView.setTag(R.id.with_divider, true);
        } else {
            holder.itemView.setTag(R.id.with_divider, false);
        }
        BookshelfRecommendRespBean.FeedStyleModel model = dataBean.getFeed_style();
        int viewType = dataBean.getItemViewType();
        holder.setText(com.shengpay.aggregate.R.id.tv_content, model.getTitle());
        holder.setText(R.id.tv_author, model.getAuthor_name());
        holder.setText(R.id.tv_category, model.getBook_cate1());
        holder.setText(R.id.tv_read_count, model.getBook_read_count_cn());
        ImageView iv_image = holder.getView(R.id.iv_image);
        List<String> imgUrls = model.getThumbs();
        if (imgUrls != null && !imgUrls.isEmpty()) {
            Glide.with(context)
                    .load(imgUrls.get(0))
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onFeedItemClicked(position,viewType,dataBean);
                }
            }
        });
    }


    /**
     * Wiggles a cover: in each 900 ms cycle the rotation eases to -3 degrees, passes 0 at 35% (315
     * ms), reaches +3 degrees at 50 to 55%, returns to 0 at 70% (630 ms) and then holds still for
     * the last 270 ms. A repeat count of -1 repeats without end, and the first cycle waits 1000
     * ms.
     */
    private void startRotateAnimation(View view) {
        // Only one animator exists, so a started one is cancelled first and animating a new view
        // stops the previous one.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        // The keyframes depend on nothing per view, so one holder serves every animator.
        if (rotateHolder == null) {
            rotateHolder = PropertyValuesHolder.ofKeyframe(
                    View.ROTATION,
                    Keyframe.ofFloat(0f, 0f),
                    Keyframe.ofFloat(.05f, -1f),
                    Keyframe.ofFloat(.1f, -2f),
                    Keyframe.ofFloat(.15f, -3f),
                    Keyframe.ofFloat(.2f, -3f),
                    Keyframe.ofFloat(.25f, -2f),
                    Keyframe.ofFloat(.3f, -1f),
                    Keyframe.ofFloat(.35f, 0f),
                    Keyframe.ofFloat(.4f, 1f),
                    Keyframe.ofFloat(.45f, 2f),
                    Keyframe.ofFloat(.5f, 3f),
                    Keyframe.ofFloat(.55f, 3f),
                    Keyframe.ofFloat(.6f, 2f),
                    Keyframe.ofFloat(.65f, 1f),
                    Keyframe.ofFloat(.7f, 0f),
                    Keyframe.ofFloat(.8f, 0f),
                    Keyframe.ofFloat(.9f, 0f),
                    Keyframe.ofFloat(1f, 0f));
        }
        //这个方法可以根据不同属性的动画来创建 View.ALPHA、View.ROTATION等
        rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(view, rotateHolder);
        //动画的持续时间
        rotateAnimator.setDuration(900).setRepeatCount(-1);
        // The first swing begins one second after the bind.
        rotateAnimator.setStartDelay(1000);
        //开始动画
        rotateAnimator.start();
    }

    /**
     * Creates the type 983 placeholder once in shelf type 2. It wraps an empty Object, so
     * resolveViewType falls through to its stored type.
     */
    private void ensurePlaceholderNode() {
        if (getShelfType() == 2 && placeholderNode == null) {
            placeholderNode = new ShelfNodeDataWraper(new Object());
            placeholderNode.setItemViewType(983);
        }
    }

    /**
     * Puts a type 988 header node at index 0 when the node list is non-empty and does not already
     * start with one. An empty list gets no header, so a shelf without nodes shows no header row.
     */
    private void ensureHeaderNode() {
        if (shelfNodeList == null) {
            shelfNodeList = new ArrayList<>();
        }
        if (!shelfNodeList.isEmpty()) {
            int firstNodeViewType = shelfNodeList.get(0).getItemViewType();
            if (firstNodeViewType != 988) {
                ShelfNodeDataWraper headerNode = new ShelfNodeDataWraper(new Object());
                headerNode.setItemViewType(988);
                shelfNodeList.add(0, headerNode);
            }
        }
    }

    /**
     * Gives the shelfNodeList index for an adapter position, or -1 for books, the no-data row, the
     * placeholder, negative positions and positions past the nodes. With 5 books and 3 nodes in
     * shelf type 1, positions 5, 6 and 7 give 0, 1 and 2, and position 8 gives -1.
     */
    private int getNodeListIndex(int position) {
        if (position < 0) {
            return -1;
        }
        int extraItem = 0;
        if (bookShelfModels != null && bookShelfModels.size() > 0) {
            if (position < bookShelfModels.size()) {
                return -1;
            }
            // Nodes start after the books; with no books they start after the single no-data row.
            extraItem = bookShelfModels.size();
        } else if (position == 0) {
            ShelfNodeDataWraper<Object> noDataNode = new ShelfNodeDataWraper<>(null);
            noDataNode.setItemViewType(998);
            return -1;
        } else {
            extraItem = extraItem + 1;
        }
        // In shelf type 2 with books, one more slot, the placeholder, sits between the books and
        // the nodes.
        if (hasBooks() && getShelfType() == 2) {
            extraItem++;
            if (position == bookShelfModels.size() && placeholderNode != null) {
                return -1;
            }
        }
        if (shelfNodeList != null) {
            // tempIndex is one past the last node position, and size - (tempIndex - position)
            // counts back from the end, for example 3 - (8 - 6) = 1.
            int tempIndex = shelfNodeList.size() + extraItem;
            return position < tempIndex ? shelfNodeList.size() - (tempIndex - position) : -1;
        } else {
            return -1;
        }


    }

    /**
     * The new bookshelf config wins over the stored style and gives 98; otherwise style 1 gives
     * 981, style 2 gives 980 and any other value 995.
     */
    private int getBookItemType() {
        if (ReaderConfigUtil.isNewBookShelf()) {
            return 98;
        }
        if (getShelfStyle() == 1) {
            return 981;
        } else if (getShelfStyle() == 2) {
            return 980;
        } else {
            return 995;
        }
    }

    public int getShelfStyle() {
        return shelfStyle;
    }

    /**
     * Creates and caches one adapter per view type; the context argument is used only when an
     * adapter is created.
     */
    private TagFlowAdapter getTagAdapter(Context context, int itemViewType) {
        TagFlowAdapter tagFlowAdapter = tagAdapters.get(itemViewType);
        if (tagFlowAdapter == null) {
            tagFlowAdapter = new TagFlowAdapter(context);
            tagAdapters.put(itemViewType, tagFlowAdapter);
        }
        return tagFlowAdapter;
    }

    /**
     * Installs once, and only on a GridLayoutManager. Grid books, grid ads and the placeholder
     * (14, 16, 986, 983) take a third of the span count and every other type the full width; with
     * a span count of 3 that is one column each, three per row. A non-grid manager leaves the
     * guard unset, so a later call can still install.
     */
    public void applyGridSpanLookup(RecyclerView.LayoutManager layoutManager) {
        if (spanLookupSet) {
            return;
        }
        if (layoutManager instanceof GridLayoutManager) {
            spanLookupSet = true;
            GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    if (14 == itemViewType
                            || 16 == itemViewType
                            || 986 == itemViewType
                            || 983 == itemViewType
                    ) {
                        return gridManager.getSpanCount() / 3;
                    }
                    return gridManager.getSpanCount();
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    /**
     * Maps a position to a book, to a new type 998 no-data node at position 0 of an empty shelf,
     * to the placeholder, to a node, or to null for negative positions and the trailing slot. In
     * shelf type 2 with books it expects placeholderNode to exist, which setShelfType(2) ensures.
     */
    private Object findItem(int pos) {
        if (pos < 0) {
            return null;
        }
        int extraItem = 0;
        if (bookShelfModels != null && bookShelfModels.size() > 0) {
            if (pos < bookShelfModels.size()) {
                return bookShelfModels.get(pos);
            }
            extraItem = bookShelfModels.size();
        } else if (pos == 0) {
            ShelfNodeDataWraper<Object> noDataNode = new ShelfNodeDataWraper<>(null);
            noDataNode.setItemViewType(998);
            return noDataNode;
        } else {
            extraItem = extraItem + 1;
        }
        if (hasBooks() && getShelfType() == 2) {
            extraItem++;
            if (pos == bookShelfModels.size() && placeholderNode != null) {
                return placeholderNode;
            }
        }
        if (shelfNodeList != null) {
            int tempIndex = shelfNodeList.size() + extraItem;
            if (pos < tempIndex) {
                return shelfNodeList.get(shelfNodeList.size() - (tempIndex - pos));
            }
        }
        return null;
    }

    /**
     * Books (or 1 for the no-data row) plus nodes plus one trailing slot, and one more in shelf
     * type 2. For 5 books and 3 nodes that is 9 in type 1 and 10 in type 2; the trailing slot maps
     * to null, becomes type 999, gets the empty layout and is not bound. In type 2 with no books
     * both extra slots are null.
     */
    private int computeItemCount() {
        int nodeCount = shelfNodeList == null ? 0 : shelfNodeList.size();
        int bookCount = bookShelfModels == null ? 0 : bookShelfModels.size();
        int count = (bookCount == 0 ? 1 : bookCount) + nodeCount + 1;
        return getShelfType() == 2 ? count + 1 : count;
    }

    /**
     * Shelf type 1: recommendation beans use their node type (0 becomes 991), inserted
     * recommendations use 969, and other nodes their stored type; books with an ad are 15 when an
     * ad model is present, else 13, and plain books take the list type from getBookItemType. Shelf
     * type 2 uses the grid equivalents 16, 14 and 986. Anything else, including the null trailing
     * slot, is 999.
     */
    private int resolveViewType(int pos) {
        if (pos == 0 && !hasBooks()) {
            return 998;
        }
        if (getShelfType() == 1) {
            Object obj = getItem(pos);
            if (obj instanceof ShelfNodeDataWraper) {
                ShelfNodeDataWraper wraper = (ShelfNodeDataWraper) obj;
                if (wraper.getData() instanceof BookshelfRecommendRespBean.DataBean) {
                    return resolveNodeViewType(wraper);
                }
                if (wraper.getData() instanceof BookShelfInsertRecommendBookRespBean.DataBean) {
                    return 969;
                }
                return wraper.getItemViewType();
            }
            if (obj instanceof BookShelfModel) {
                BookShelfModel itemData = (BookShelfModel) obj;
                if (itemData.getAdsBean() != null) {
                    if (itemData.getAdsBean().getAdModel() != null) {
                        return 15;
                    }
                    return 13;
                }
                return getBookItemType();
            }
        } else if (getShelfType() == 2) {
            Object obj = getItem(pos);
            if (obj instanceof ShelfNodeDataWraper) {
                ShelfNodeDataWraper wraper = (ShelfNodeDataWraper) obj;
                if (wraper.getData() instanceof BookshelfRecommendRespBean.DataBean) {
                    return resolveNodeViewType(wraper);
                }
                if (wraper.getData() instanceof BookShelfInsertRecommendBookRespBean.DataBean) {
                    return 969;
                }
                return wraper.getItemViewType();
            }
            if (obj instanceof BookShelfModel) {
                BookShelfModel itemData = (BookShelfModel) obj;
                if (itemData.getAdsBean() != null) {
                    if (itemData.getAdsBean().getAdModel() != null) {
                        return 16;
                    }
                    return 14;
                }
                return 986;
            }
        }
        return 999;
    }

    /**
     * A node type of 0 means none was set and falls back to 991, which binds as a tag
     * recommendation.
     */
    private int resolveNodeViewType(ShelfNodeDataWraper wraper) {
        if (wraper == null) {
            return 991;
        }
        if (wraper.getItemViewType() == 0) {
            return 991;
        }
        return wraper.getItemViewType();
    }

    private boolean isAnimEnabled() {
        return animEnabled;
    }

    /**
     * Binds an ad held in a book slot: type 14 in the grid has no divider and uses the column
     * margins; type 13 in the list gets a divider.
     */
    private void bindBookAdItem(int viewType, int position, ViewHolder holder, BookShelfModel itemData) {
        if (viewType == 14) {
            holder.itemView.setTag(R.id.with_divider, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            //设置左右间距
            int mod = position % 3;
            if (mod == 0) {
                lp.leftMargin = horizontalPadding;
                lp.rightMargin = DensityUtil.dp2px(context, 12);
            } else if (mod == 1) {
                lp.leftMargin = DensityUtil.dp2px(context, 13);
                lp.rightMargin = DensityUtil.dp2px(context, 17);
            } else if (mod == 2) {
                lp.leftMargin = DensityUtil.dp2px(context, 8);
                lp.rightMargin = DensityUtil.dp2px(context, 22);
            }
            holder.itemView.setLayoutParams(lp);
        } else {
            holder.itemView.setTag(R.id.with_divider, true);
        }

        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.iv_ad_image);
        tomatoImageGroup.setCover(itemData.getAdsBean().getImgUrl(), -1);
        // Download ads with an app name use it as the title and the material title as the
        // description; otherwise title and content come from the material. Grid layouts never get
        // a description.
        if (itemData.getAdsBean().isDownloadType()) {
            if (itemData.getAdsBean().getAd_app_info() != null && !TextUtils.isEmpty(itemData.getAdsBean().getAd_app_info().getApp_name())) {
                holder.setText(R.id.tv_ad_title, itemData.getAdsBean().getAd_app_info().getApp_name());
                if (viewType != 14) {
                    //只有list设置描述
                    holder.setText(R.id.tv_ad_desc, itemData.getAdsBean().getMaterial().getTitle());
                }
            } else {
                holder.setText(R.id.tv_ad_title, itemData.getAdsBean().getMaterial().getTitle());
                if (viewType != 14) {
                    //只有list设置描述
                    holder.setText(R.id.tv_ad_desc, itemData.getAdsBean().getMaterial().getContent());
                }
            }
        } else {
            holder.setText(R.id.tv_ad_title, itemData.getAdsBean().getMaterial().getTitle());
            if (viewType != 14) {
                //只有list设置描述
                holder.setText(R.id.tv_ad_desc, itemData.getAdsBean().getMaterial().getContent());
            }
        }

        ImageView iconImg = holder.getView(R.id.iv_ad_logo);
        String logo_url = itemData.getAdsBean().getLogo_url();
        // Without a logo the info label appends the ad source after " - " and the icon is made
        // invisible, keeping its space; with one, the logo loads and the label is just the ad
        // label.
        if (logo_url == null || StringUtils.isEmpty(logo_url)) {
            holder.setText(R.id.tv_ad_info, new StringBuilder().append(context.getResources().getString(
                    AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert)).append(" - ")
                    .append(itemData.getAdsBean().getSource()).toString());

            iconImg.setVisibility(View.INVISIBLE);
        } else {
            iconImg.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(logo_url)
                    .placeholder(R.color.gray_99_alpha_40)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iconImg);
            holder.setText(R.id.tv_ad_info, context.getResources().getString(
                    AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert));
        }
        int aDResource = -1;
        // Both the ad's own in-view report and the show report run on every bind.
        itemData.getAdsBean().reportInView();
        AdConductUtil.reportAdShow(aDResource, itemData.getAdsBean(), false, "wkr102103", position);
    }

    /**
     * Turns the shared grid cell layout into an add-free-book tile: cover and title hidden, a
     * transparent image over a background drawable, with a horizontal variant under the new
     * bookshelf config. Tapping it calls onAddFreeBookClicked.
     */
    private void bindAddFreeBookPlaceholder(int position, ViewHolder holder) {
        // Uses the same column margins as the grid books, based on position % 3.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int mod = position % 3;
        if (mod == 0) {
            lp.leftMargin = horizontalPadding;
            lp.rightMargin = DensityUtil.dp2px(context, 12);
        } else if (mod == 1) {
            lp.leftMargin = DensityUtil.dp2px(context, 13);
            lp.rightMargin = DensityUtil.dp2px(context, 17);
        } else if (mod == 2) {
            lp.leftMargin = DensityUtil.dp2px(context, 8);
            lp.rightMargin = DensityUtil.dp2px(context, 22);
        }
        holder.itemView.setLayoutParams(lp);
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        tomatoImageGroup.setVisibility(View.GONE);
        TextView bookName = holder.getView(R.id.tv_book_name);
        bookName.setVisibility(View.GONE);
        ImageView iv_placeholder = holder.getView(R.id.iv_placeholder);
        iv_placeholder.setVisibility(View.VISIBLE); // 显示
        iv_placeholder.setScaleType(ImageView.ScaleType.FIT_XY);//填充ImageView
        // Loading a transparent drawable replaces whatever Glide last put into this recycled image
        // view, so only the background shows.
        Glide.with(context)
                .load(R.drawable.transparent_drawable)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.transparent_drawable)
                .error(R.drawable.transparent_drawable)
                .into(iv_placeholder);

        if (ReaderConfigUtil.isNewBookShelf()) {
            iv_placeholder.setBackgroundResource(R.drawable.ab_shelf_add_free_book_horizontal);
        } else {
            iv_placeholder.setBackgroundResource(R.drawable.ab_shelf_add_free_book);
        }

        // The placeholder never shows a read dot.
        holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
        holder.getView(R.id.v_read_dot).setContentDescription("v_read_dot");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAddFreeBookClicked();
                }
            }
        });
    }

    /**
     * Binds a grid book cell (type 986). A book_id of -1 draws an add-free-book tile inside the
     * book grid instead of a cover, with no dot and an empty title.
     */
    private void bindBookGridItem(int position, ViewHolder holder, BookShelfModel itemData) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int mod = position % 3;
        if (mod == 0) {
            lp.leftMargin = horizontalPadding;
            lp.rightMargin = DensityUtil.dp2px(context, 12);
        } else if (mod == 1) {
            lp.leftMargin = DensityUtil.dp2px(context, 13);
            lp.rightMargin = DensityUtil.dp2px(context, 17);
        } else if (mod == 2) {
            lp.leftMargin = DensityUtil.dp2px(context, 8);
            lp.rightMargin = DensityUtil.dp2px(context, 22);
        }
        holder.itemView.setLayoutParams(lp);
        // The tag icon is always hidden in this cell.
        holder.getView(R.id.iv_tag).setVisibility(View.GONE);

        View sHolder = holder.getView(R.id.layout_cover);
        // A recycled cover may still be rotated, so it is reset before the wiggle check.
        sHolder.setRotation(0);
        if (itemData.isNeedAnimWithShelf()) {
            startRotateAnimation(sHolder);
        }
        holder.getView(R.id.v_read_dot).setContentDescription("v_read_dot");
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        ImageView playNow = holder.getView(R.id.book_shelf_audio_play);
        // Same play-button rule as the list rows: visible for audio books, selected only while
        // that book plays.
        if (itemData.audio_flag == 1) {
            playNow.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
            if (audioInfo != null && itemData.book_id == audioInfo.getBookId()) {
                playNow.setSelected(AudioPlayerManager.isPlaying());
            } else {
                playNow.setSelected(false);
            }
        } else {
            playNow.setVisibility(View.GONE);
        }
        ImageView iv_placeholder = holder.getView(R.id.iv_placeholder);
        if (itemData.book_id == -1) {
            tomatoImageGroup.setVisibility(View.GONE);
            iv_placeholder.setVisibility(View.VISIBLE); // 显示
            iv_placeholder.setScaleType(ImageView.ScaleType.FIT_XY);//填充ImageView
            Glide.with(context)
                    .load(R.drawable.transparent_drawable)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.transparent_drawable)
                    .error(R.drawable.transparent_drawable)
                    .into(iv_placeholder);
            iv_placeholder.setBackgroundResource(R.drawable.ab_shelf_add_free_book);
            holder.setText(R.id.tv_book_name, "");
            holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
            itemData.isShowDot = 0;
            // Even the -1 tile gets the type tag and the remaining-chapter line under the new
            // bookshelf config.
            if (ReaderConfigUtil.isNewBookShelf()) {
                if (itemData.book_id == ReaderConfig.getTypeTagBookId()) {
                    holder.getView(R.id.tv_type_tag).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_type_tag).setVisibility(View.GONE);
                }
                TextView tv_read_status = holder.getView(R.id.tv_read_status);
                tv_read_status.setVisibility(View.VISIBLE);
                tv_read_status.setText(TextUtils.isEmpty(itemData.getReaded_chapter_name()) ? "未读" : "剩余" + (itemData.max_chapter_seq_id - itemData.last_chapter_seq_id - 1) + "章未读");
                tv_read_status.setGravity(Gravity.CENTER);
            }
        } else {
            iv_placeholder.setVisibility(View.GONE);
            tomatoImageGroup.setVisibility(View.VISIBLE);

            itemData.getReaded_chapter_name();
            // Audio books show no corner mark; local books use the bundled cover.
            int mark = itemData.mark;
            if (itemData.audio_flag == 1) {
                mark = 0;
            }
            if (itemData.is_local_book == 1) {
                tomatoImageGroup.setCoverRes(R.drawable.local_book_default_cover, mark);
            } else {
                tomatoImageGroup.setCover(itemData.cover, mark);
            }
            holder.setText(R.id.tv_book_name, itemData.book_name);
            // Under the new bookshelf config the title becomes 13 sp and centered and the
            // remaining-chapter line shows; otherwise these views keep their layout values.
            if (ReaderConfigUtil.isNewBookShelf()) {
                if (itemData.book_id == ReaderConfig.getTypeTagBookId()) {
                    holder.getView(R.id.tv_type_tag).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_type_tag).setVisibility(View.GONE);
                }
                ((TextView) holder.getView(R.id.tv_book_name)).setTextSize(13);
                ((TextView) holder.getView(R.id.tv_book_name)).setGravity(Gravity.CENTER);
                TextView tv_read_status = holder.getView(R.id.tv_read_status);
                tv_read_status.setVisibility(View.VISIBLE);
                tv_read_status.setText(TextUtils.isEmpty(itemData.getReaded_chapter_name()) ? "未读" : "剩余" + (itemData.max_chapter_seq_id - itemData.last_chapter_seq_id - 1) + "章未读");
                tv_read_status.setGravity(Gravity.CENTER);
            }

            // Same read-dot rules as the list rows, and the result is written back into isShowDot.
            if (ReadStatusUtil.getInstance().isReadDotMode()) {
                if (!itemData.isReadButEnding() && (!ReadStatusUtil.getInstance().isDotUntilLastPage() || itemData.isReadLastChapterLastPage())) {
                    holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                    itemData.isShowDot = 0;
                } else {
                    holder.getView(R.id.v_read_dot).setVisibility(View.VISIBLE);
                    itemData.isShowDot = 1;
                }
            } else {
                if (itemData.new_update == 1) {
                    String str = StringUtils.formatUpdateTime(itemData.last_update_chapter_time);
                    if (TextUtils.isEmpty(str)) {
                        holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                        itemData.isShowDot = 0;
                    } else {
                        holder.getView(R.id.v_read_dot).setVisibility(View.VISIBLE);
                        itemData.isShowDot = 1;
                    }
                } else {
                    holder.getView(R.id.v_read_dot).setVisibility(View.INVISIBLE);
                    itemData.isShowDot = 0;
                }
            }
        }
    }

    /**
     * Shows a group title; a bean without a title style hides the row. The separator line above it
     * shows only when the previous item is a type 9999 spacer.
     */
    private void bindTitleStyle(int viewType, int position, ViewHolder holder, BookshelfRecommendRespBean.DataBean recommendBook) {
        if (recommendBook.getTitle_style() == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        if (position > 0) {
            int itemViewType = getItemViewType(position - 1);
            if (itemViewType != viewType && itemViewType == 9999) {
                holder.setVisibility(com.shengpay.aggregate.R.id.view_line, View.VISIBLE);
            } else {
                holder.setVisibility(com.shengpay.aggregate.R.id.view_line, View.GONE);
            }
        }
        holder.setText(R.id.tv_title, recommendBook.getTitle_style().getTitle());
    }

    /**
     * Empty or null titles hide the row.
     */
    private void bindStringTitle(ViewHolder holder, String title) {
        if (!TextUtils.isEmpty(title)) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_title, title);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the login header image only when the stored header state is 1, the adapter has not
     * hidden it and the device check allows it; otherwise the old shelf shows a shadow and the new
     * shelf a gray spacer. Under the new shelf the gray spacer shows in both cases. Taps reach
     * onLoginHeaderClicked in either mode.
     */
    private void bindHeaderArc(ViewHolder holder) {
        boolean isNewBookShelf = ReaderConfigUtil.isNewBookShelf();
        if (UserManager.getShelfLoginHeaderState() == 1 && !headerHidden && !DeviceUtils.isLoginHeaderHidden()) {
            // 正常顶部
            holder.setVisibility(R.id.header_arc_login, View.VISIBLE);
            holder.setVisibility(R.id.header_arc_shadow, View.GONE);
            if (isNewBookShelf) {
                holder.setVisibility(R.id.gray_space_view, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.gray_space_view, View.GONE);
            }
            // Loads the stored image only when its URL is non-empty; otherwise the layout's own
            // image stays.
            if (!UserManager.getShelfLoginHeaderImage().isEmpty()) {
                Glide.with(holder.itemView.getContext())
                        .load(UserManager.getShelfLoginHeaderImage())
                        .placeholder(R.drawable.ic_default_bookshelflogin)
                        .error(R.drawable.ic_default_bookshelflogin)
                        .into((ImageView) holder.getView(R.id.header_arc_login));
            }
        } else {
            // 间距阴影顶部
            holder.setVisibility(R.id.header_arc_login, View.GONE);
            if (isNewBookShelf) {
                holder.setVisibility(R.id.header_arc_shadow, View.GONE);
                holder.setVisibility(R.id.gray_space_view, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.header_arc_shadow, View.VISIBLE);
                holder.setVisibility(R.id.gray_space_view, View.GONE);
            }

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onLoginHeaderClicked();
                }
            }
        });
    }

    /**
     * Refreshes only when hiding; showing the header again waits for the next full refresh.
     */
    public void setHeaderHidden(boolean hidden) {
        headerHidden = hidden;
        if (hidden) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only sets the flag; nothing is flagged or started until refreshAnimTargets runs.
     */
    public void setAnimEnabled(boolean enabled) {
        animEnabled = enabled;
    }

    public void setActionListener(OnShelfActionListener l) {
        actionListener = l;
    }

    public void setEmptyListener(OnShelfEmptyListener l) {
    }

    public void setLongClickListener(OnBookLongClickListener l) {
        longClickListener = l;
    }

    public void setVideoListener(OnVideoActionListener l) {
        videoListener = l;
    }

    /**
     * Adds the nodes at the end and adds the header if missing; null or empty input does nothing.
     * Unlike setNodes it does not recompute animation targets.
     */
    public void appendNodes(List<ShelfNodeDataWraper> nodes) {
        if (nodes != null && !nodes.isEmpty()) {
            if (shelfNodeList == null) {
                shelfNodeList = new ArrayList<>();
            }
            shelfNodeList.addAll(nodes);
            ensureHeaderNode();
            notifyDataSetChanged();
        }
    }

    /**
     * Creates or drops the placeholder but does not refresh, so the list keeps its old positions
     * until the next notify.
     */
    public void setShelfType(int shelfType) {
        this.shelfType = shelfType;
        if (shelfType == 2) {
            ensurePlaceholderNode();
        } else {
            clearPlaceholder();
        }
    }

    public int getShelfType() {
        return shelfType;
    }

    /**
     * True only when the book list exists and holds at least one book.
     */
    public boolean hasBooks() {
        return bookShelfModels != null && bookShelfModels.size() > 0;
    }

    /**
     * The header node counts too, so a header plus one recommendation already qualifies.
     */
    public boolean hasMultipleNodes() {
        return shelfNodeList != null && shelfNodeList.size() > 1;
    }

    /**
     * Returns the last node, which after ensureHeaderNode is never the header unless the header is
     * the only node.
     */
    public ShelfNodeDataWraper getLastNode() {
        if (getNodes() != null && getNodes().size() > 0) {
            return getNodes().get(getNodes().size() - 1);
        }
        return null;
    }

    public List<ShelfNodeDataWraper> getNodes() {
        return shelfNodeList;
    }

    /**
     * Zero both before setBooks and for an empty shelf.
     */
    public int getBookCount() {
        return bookShelfModels == null ? 0 : bookShelfModels.size();
    }

    /**
     * Position minus book count minus 1, floored at 0: with 5 books, position 8 gives 2 and any
     * position up to 6 gives 0.
     */
    public int toNodeIndex(int pos) {
        if (pos <= 0) {
            return 0;
        }
        int index = pos - getBookCount() - 1;
        return index > 0 ? index : 0;
    }

    /**
     * Picks the item to wiggle: cancels a running animator and, if animations are on, flags the
     * first book unless its last page was read. With more than one node the book flag is dropped
     * and the first recommendation node in list order is flagged instead. Each chosen target
     * records the current time through PrefsHelper.
     */
    public void refreshAnimTargets() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (!isAnimEnabled()) {
            return;
        }
        if (hasBooks()) {
            for (int i = 0; i < bookShelfModels.size(); i++) {
                BookShelfModel itemData = bookShelfModels.get(i);
                // Every book other than the first is unflagged, so at most one book carries the
                // flag.
                if (i == 0) {
                    // 第一本
                    if (!bookShelfModels.get(i).isReadLastChapterLastPage()) {
                        itemData.setNeedAnimWithShelf(true);
                        PrefsHelper.setShelfAnimTime(System.currentTimeMillis());
                        animatedBookModel = itemData;
                    } else {
                        itemData.setNeedAnimWithShelf(false);
                    }
                } else {
                    itemData.setNeedAnimWithShelf(false);
                }
            }
        }
        if (hasMultipleNodes()) {
            if (hasBooks()) {
                bookShelfModels.get(0).setNeedAnimWithShelf(false);
            }
            // The return after the first match leaves later nodes untouched.
            for (int i = 0; i < shelfNodeList.size(); i++) {
                if (shelfNodeList.get(i).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                    ShelfNodeDataWraper dataWraper = shelfNodeList.get(i);
                    dataWraper.setAnimWithShelf(true);
                    animatedNode = dataWraper;
                    PrefsHelper.setShelfAnimTime(System.currentTimeMillis());
                    return;
                }
            }
        }
    }

    /**
     * Sets the has-shelf flag on every recommendation node whose bean id matches; it does not
     * notify.
     */
    public void updateBookShelfState(int bookId, int hasShelf) {
        if (shelfNodeList == null || shelfNodeList.size() <= 0) {
            return;
        }
        for (int i = 0; i < shelfNodeList.size(); i++) {
            if (shelfNodeList.get(i).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                if (((BookshelfRecommendRespBean.DataBean) shelfNodeList.get(i).getData()).getId() == bookId) {
                    ((BookshelfRecommendRespBean.DataBean) shelfNodeList.get(i).getData()).setHasBookShelf(hasShelf);
                }
            }
        }
    }

    /**
     * Only ids already registered are changed: after setDownloadStates([12], false) registers 12
     * as 0 (waiting), updateDownloadState(12, 40) turns it to downloading, while an unregistered
     * id is ignored. The whole list refreshes in every case.
     */
    public void updateDownloadState(int bookId, int state) {
        if (downloadStates != null && downloadStates.get(bookId) != null) {
            downloadStates.put(bookId, state);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies reading progress onto the first book with this id and rebinds that position only; ids
     * of 0 or below do nothing. The model is read only when a matching book is found.
     */
    public void updateReadStatus(int bookId, BookReadStatusModel model) {
        if (bookId <= 0) {
            return;
        }
        BookShelfModel target = null;
        int position = -1;
        for (int i = 0; i < getItemCount(); i++) {
            Object obj = getItem(i);
            if (obj instanceof BookShelfModel) {
                target = (BookShelfModel) obj;
                if (target.book_id == bookId) {
                    target.setReaded_chapter_name(model.chapter_name);
                    target.setReaded_chapter_id(model.read_chapter_id);
                    target.setReaded_percent(model.getProgress());
                    target.last_chapter_inner_index = model.last_chapter_inner_index;
                    target.last_chapter_page_count = model.last_chapter_page_count;
                    target.last_chapter_seq_id = model.last_chapter_seq_id;
                    target.max_chapter_seq_id = model.max_chapter_seq_id;
                    position = i;
                    break;
                }
            } else if (obj instanceof ShelfNodeDataWraper) {
                if (obj instanceof BookshelfRecommendRespBean.DataBean) {
                    break;
                }
            }
        }
        // position stays -1 unless a book matched, so a scan with no match rebinds nothing.
        if (target != null && position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Turns animations off for this adapter until setAnimEnabled(true), clears both stored targets
     * and records the stop time. The list is refreshed only when an animator has started, which
     * includes the 1000 ms start delay.
     */
    public void stopAnimations() {
        // Clearing the flags below keeps the next binds from starting a new wiggle.
        animEnabled = false;
        if (animatedBookModel != null) {
            animatedBookModel.setNeedAnimWithShelf(false);
        }
        if (animatedNode != null) {
            animatedNode.setAnimWithShelf(false);
        }
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
            notifyDataSetChanged();
        }
        PrefsHelper.setShelfAnimTime(System.currentTimeMillis());
    }

    /**
     * Adds the recommendation after the node at lastReadPosition, gated by canInsertRecommend. A
     * book position gives node index -1, so the node goes to the front of the node list. The
     * stored show count is incremented, the show time is written only when that count was 0, and
     * any previously inserted node is removed so one remains.
     */
    public void insertRecommendBook(int lastReadPosition, BookShelfInsertRecommendBookRespBean.DataBean recommendBook) {
        if (recommendBook == null) {
            return;
        }
        if (!canInsertRecommend(lastReadPosition)) {
            return;
        }
        int savedCount = PrefsHelper.getBookShelfInsertRecommendShowCount();
        PrefsHelper.getBookShelfInsertRecommendShowTime();
        int nodeIndex = getNodeListIndex(lastReadPosition) + 1;
        ShelfNodeDataWraper node = new ShelfNodeDataWraper<>(recommendBook);
        shelfNodeList.add(nodeIndex, node);
        if (savedCount == 0) {
            PrefsHelper.setBookShelfInsertRecommendShowTime(System.currentTimeMillis());
        }
        PrefsHelper.setBookShelfInsertRecommendShowCount(++savedCount);
        if (insertedNode != null) {
            shelfNodeList.remove(insertedNode);
        }
        insertedNode = node;
        notifyDataSetChanged();
    }

    /**
     * Copies the update fields onto the book with the same id, re-sorts, stores a copy in
     * BookshelfCache, recomputes animation targets, refreshes and posts a
     * BookStoreShelfBookUpdateEvent. A null model or an empty shelf does nothing, and any
     * exception is printed and swallowed, leaving the list as far as it got.
     */
    public synchronized void updateBookInfo(BookShelfModel model) {
        if (model == null) {
            return;
        }
        try {
            if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
                for (BookShelfModel item : bookShelfModels) {
                    if (item.book_id != model.book_id) {
                        continue;
                    }
                    item.disable_dl = model.disable_dl;
                    item.last_update_chapter_time = model.last_update_chapter_time;
                    item.last_update_chapter_id = model.last_update_chapter_id;
                    item.last_update_chapter_name = model.last_update_chapter_name;
                    item.last_update_chapter_text = model.last_update_chapter_text;
                    item.read_chapter_id = model.read_chapter_id;
                    item.cate1_id = model.cate1_id;
                    item.is_readed = model.is_readed;
                    break;
                }
                // The held book is taken out before sorting so the sort cannot move it.
                if (pendingIndex >= 0) {
                    if (removedBookModel != null && bookShelfModels.contains(removedBookModel)) {
                        bookShelfModels.remove(removedBookModel);
                    }
                }
                ReadStatusUtil.sortBooks(true, bookShelfModels);
                // The cache copy is taken while the held book is out, so the cache holds the
                // sorted list without it.
                List<BookShelfModel> cacheBookList = new ArrayList<>();
                cacheBookList.addAll(bookShelfModels);
                BookshelfCache.getInstance().setBooks(cacheBookList);
                // The held book goes back only when its index is still inside the list; otherwise
                // it stays out of bookShelfModels.
                if (pendingIndex != -1 && removedBookModel != null && pendingIndex < bookShelfModels.size()) {
                    bookShelfModels.add(pendingIndex, removedBookModel);
                }
                refreshAnimTargets();
                notifyDataSetChanged();
                EventBus.getDefault().post(new BookStoreShelfBookUpdateEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BookShelfModel getRemovedBookModel() {
        return removedBookModel;
    }

    /**
     * Positions are resolved on every call, so the result follows the current books, placeholder
     * and nodes.
     */
    public Object getItem(int pos) {
        return findItem(pos);
    }

    /**
     * Creates the map on first use; null means the book is not tracked.
     */
    public Integer getDownloadState(int bookId) {
        if (downloadStates == null) {
            downloadStates = new SparseArray<>();
        }
        return downloadStates.get(bookId);
    }

    /**
     * Returns the first book in shelf order flagged new_update whose action_time falls on a
     * different date than today, as formatted by DateUtils; books acted on today are skipped. Null
     * when there is none or no books.
     */
    public BookShelfModel findUpdatedBook() {
        if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
            for (BookShelfModel item : bookShelfModels) {
                if (item.new_update == 1) {
                    long current = System.currentTimeMillis();
                    String currentDate = DateUtils.formatDate(current);
                    String actionDate = DateUtils.formatDate(item.action_time);
                    if (currentDate.equals(actionDate)) {
                        continue;
                    }
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return computeItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(position);
    }

    /**
     * Replaces all nodes; null or empty input is ignored, so emptying the list needs clearNodes.
     * refreshAnimTargets runs before the header is added, so hasMultipleNodes sees only the given
     * nodes.
     */
    public void setNodes(List<ShelfNodeDataWraper> nodes) {
        if (nodes != null && !nodes.isEmpty()) {
            if (shelfNodeList == null) {
                shelfNodeList = new ArrayList<>();
            }
            if (!nodeCache.isEmpty()) {
                nodeCache.clear();
            }
            if (!shelfNodeList.isEmpty()) {
                shelfNodeList.clear();
            }
            shelfNodeList.addAll(nodes);
            refreshAnimTargets();
            ensureHeaderNode();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookShelfModel itemData;
        // Dispatches on view type. Book types and several node types fall out of the chain to the
        // download-progress and click code below, while the empty row, header and most
        // recommendation types return right away.
        int itemViewType = getItemViewType(position);
        Object obj = getItem(position);
        boolean isBookShelfModel = obj instanceof BookShelfModel;
        // bookId stays 0 for anything other than a book or a recommendation bean, which hides any
        // download progress.
        int bookId = 0;
        if (isBookShelfModel) {
            itemData = (BookShelfModel) obj;
            bookId = itemData.book_id;
        } else if (obj instanceof ShelfNodeDataWraper
                && ((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
            bookId = ((BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData()).getId();
        }
        if ((itemViewType == 995
                || itemViewType == 981
                || itemViewType == 980)
                && isBookShelfModel) {
            bindBookListItem(itemViewType, position, holder, (BookShelfModel) obj);
        } else if (itemViewType == 98 && isBookShelfModel) {
            bindBookListWithSpace(position, holder, (BookShelfModel) obj);
        } else if (itemViewType == 998) {
            // The empty row is 100 dp with a red tip under the new bookshelf config and 80 dp with
            // the older tip otherwise.
            if (ReaderConfigUtil.isNewBookShelf()) {
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(100)));
                TextView tv_empty_tips = holder.getView(R.id.tv_empty_tips);
                tv_empty_tips.setText(R.string.shelf_no_data3);
                tv_empty_tips.setTextColor(context.getResources().getColor(R.color.red_main));
            } else {
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(80)));
                TextView tv_empty_tips = holder.getView(R.id.tv_empty_tips);
                tv_empty_tips.setText(R.string.shelf_no_data);
                tv_empty_tips.setTextColor(context.getResources().getColor(R.color.a2875e));
            }
            return;
        } else if (itemViewType == 988) {
            bindHeaderArc(holder);
            return;
        } else if ((itemViewType == 991
                || itemViewType == 801
                || itemViewType == 7) && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindTagRecommend(position, ((ShelfNodeDataWraper) obj).isAnimWithShelf(), holder,
                        (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), (ShelfNodeDataWraper) obj, itemViewType);
            }
            return;
        } else if (itemViewType == 802 && obj instanceof ShelfNodeDataWraper) {
            bindOptimizedRecommend(position, ((ShelfNodeDataWraper) obj).isAnimWithShelf(), holder,
                    (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), (ShelfNodeDataWraper) obj, itemViewType);
            return;
        } else if ((itemViewType == 2
                || itemViewType == 1) && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindAddShelfRecommend(itemViewType, position, ((ShelfNodeDataWraper) obj).isAnimWithShelf(), holder,
                        (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), (ShelfNodeDataWraper) obj);
            }
            return;
        } else if (itemViewType == 5 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindGradeRecommend(position, ((ShelfNodeDataWraper) obj).isAnimWithShelf(), holder,
                        (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), (ShelfNodeDataWraper) obj);
            }
            return;
        } else if (itemViewType == 6 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindTomatoRecommend(position, ((ShelfNodeDataWraper) obj).isAnimWithShelf(), holder,
                        (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), (ShelfNodeDataWraper) obj);
            }
            return;
        } else if (itemViewType == 986 && isBookShelfModel) {
            bindBookGridItem(position, holder, (BookShelfModel) obj);
        } else if (itemViewType == 983 && obj instanceof ShelfNodeDataWraper) {
            bindAddFreeBookPlaceholder(position, holder);
            return;
        } else if ((itemViewType == 13
                || itemViewType == 14) && isBookShelfModel) {
            bindBookAdItem(itemViewType, position, holder, (BookShelfModel) obj);
        } else if ((itemViewType == 15
                || itemViewType == 16)
                && isBookShelfModel) {
            bindSdkAdItem(itemViewType, position, holder, (BookShelfModel) obj);
        } else if (itemViewType == 982 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindTitleStyle(itemViewType, position, holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData());
            }
        } else if (itemViewType == 985 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof String) {
                bindStringTitle(holder, (String) ((ShelfNodeDataWraper) obj).getData());
            }
        } else if (itemViewType == 979 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindSingleImageFeed(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 978 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindMultiImageFeed(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 977 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindBigImageFeed(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 3 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindRefreshBooks(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 9999) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.shelf_recommend_bg_color));
        } else if (itemViewType == 974 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindSingleImageToutiaoFeed(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 975 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindMultiImageToutiaoFeed(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 976 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindBigImageToutiaoFeed(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 4 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookshelfRecommendRespBean.DataBean) {
                bindVideoRecommend(holder, (BookshelfRecommendRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else if (itemViewType == 969 && obj instanceof ShelfNodeDataWraper) {
            if (((ShelfNodeDataWraper) obj).getData() instanceof BookShelfInsertRecommendBookRespBean.DataBean) {
                bindInsertRecommend(holder, (BookShelfInsertRecommendBookRespBean.DataBean) ((ShelfNodeDataWraper) obj).getData(), position);
            }
        } else {
            return;
        }
        if (obj == null) {
            return;
        }
        // Only layouts containing a progress view show download state; a state above 0 reads as
        // downloading, 0 or less as waiting.
        CircleProgressView circleProgress = holder.getView(R.id.download_progress);
        if (circleProgress != null) {
            if (downloadStates == null || bookId <= 0 || downloadStates.get(bookId) == null) {
                circleProgress.hideProgress();
            } else {
                if (downloadStates.get(bookId) > 0) {
                    circleProgress.setHintText(context.getString(R.string.downloading));
                } else {
                    circleProgress.setHintText(context.getString(R.string.waiting));
                }
                circleProgress.showProgress();
            }
        }
        // Nodes stop here; only books get the touch and click handlers below.
        if (!isBookShelfModel) {
            return;
        }
        // Stores the down and up or cancel points in shared fields; returning false lets the click
        // and long click still fire. onBookTouched receives the most recent points.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//如果是按下事件
                    touchDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//如果是抬起或者取消事件
                    touchUpPoint = new Point((int) event.getX(), (int) event.getY());
                }
                return false;
            }
        });

        // Ad books send taps to onBookTouched with the touch points and get no long click; regular
        // books get both a click and a long click.
        if (((BookShelfModel) obj).getAdsBean() != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBookTouched(position, (BookShelfModel) obj, holder.itemView, touchDownPoint, touchUpPoint);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBookItemClicked(position, holder.itemView, (BookShelfModel) obj);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onBookLongClick(position, holder.itemView, (BookShelfModel) obj);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            for (Object payload : payloads) {
                if (holder instanceof ShelfAudioViewHolder && payload instanceof AudioInfo && getItem(position) instanceof BookShelfModel) {
                    ((ShelfAudioViewHolder) holder).bindAudioState((AudioInfo) payload, (BookShelfModel) getItem(position));
                    return;
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder holder = null;
        if (viewType == 995) {
            if (CoverStylePresenter.isBigCover()) {
                holder = ShelfAudioViewHolder.createAudioHolder(context, parent, R.layout.item_book_shelf_list_b_big_cover);
            } else {
                holder = ShelfAudioViewHolder.createAudioHolder(context, parent, R.layout.item_book_shelf_list_b);
            }
        } else if (viewType == 981 || viewType == 980) {
            if (CoverStylePresenter.isBigCover()) {
                holder = ShelfAudioViewHolder.createAudioHolder(context, parent, R.layout.item_book_shelf_list_b_big_cover);
            } else {
                holder = ShelfAudioViewHolder.createAudioHolder(context, parent, R.layout.item_book_shelf_list_c);
            }
        } else if (viewType == 98) {
            holder = ShelfAudioViewHolder.createAudioHolder(context, parent, R.layout.item_book_shelf_list_d);
        } else if (viewType == 998) {
            holder = ViewHolder.create(context, parent, R.layout.item_shelf_no_data);
        } else if (viewType == 988) {
            holder = ViewHolder.create(context, parent, R.layout.item_bookshelf_section_header_arc);
        } else if (viewType == 991 || viewType == 6) {
            if (CoverStylePresenter.isBigCover()) {
                holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_style_c_layout_big_cover);
            } else {
                holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_style_c_layout);
            }
        } else if (viewType == 7) {
            if (CoverStylePresenter.isBigCover()) {
                holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_style_f_layout_big_cover);
            } else {
                holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_style_f_layout);
            }
        } else if (viewType == 5) {
            holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_style_c_layout_book_grade);
        } else if (viewType == 801) {
            if (CoverStylePresenter.isBigCover()) {
                holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_two_line_style_layout_big_cover);
            } else {
                holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_two_line_style_layout);
            }
        } else if (viewType == 802) {
            holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_optimization);
        } else if (viewType == 1) {
            holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_style_c_layout_add_shelf_btn);
        } else if (viewType == 2) {
            holder = ViewHolder.create(context, parent, R.layout.item_shelf_recommend_two_line_style_layout_add_shelf_btn);
        } else if (viewType == 13) {
            holder = ViewHolder.create(context, parent, R.layout.item_book_shelf_list_ad);
        } else if (viewType == 14) {
            holder = ViewHolder.create(context, parent, R.layout.item_book_shelf_grid_ad);
        } else if (viewType == 15) {
            holder = ViewHolder.create(context, parent, R.layout.item_book_shelf_list_sdk_ad);
        } else if (viewType == 16) {
            holder = ViewHolder.create(context, parent, R.layout.item_book_shelf_grid_sdk_ad);
            // Sizes the grid ad cover to the computed column, 264 by 352 px in the constructor
            // example, and the cell to the column width.
            RelativeLayout adCoverContainer = holder.getView(R.id.ad_cover_container);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adCoverContainer.getLayoutParams();
            layoutParams.width = columnWidth;
            layoutParams.height = itemHeight;
            adCoverContainer.setLayoutParams(layoutParams);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.width = columnWidth;
            holder.itemView.setLayoutParams(lp);
        } else if (viewType == 982) {
            holder = ViewHolder.create(context, parent, R.layout.item_group_title_style1);
        } else if (viewType == 985) {
            holder = ViewHolder.create(context, parent, R.layout.item_group_title_style2);
        }else if(viewType == 979){
            holder = ViewHolder.create(context, parent,R.layout.item_book_store_info_flow_single_image);
        } else if (viewType == 978) {
            holder = ViewHolder.create(context, parent, R.layout.item_book_store_info_flow_multi_image);
        } else if (viewType == 977) {
            holder = ViewHolder.create(context, parent, R.layout.item_book_store_info_flow_big_image);
        } else if (viewType == 3) {
            holder = ViewHolder.create(context, parent, R.layout.item_refresh_recommend_books);
        } else if(viewType == 974){
            holder = ViewHolder.create(context, parent,R.layout.item_book_store_info_flow_single_image_toutiao);
        }else if(viewType == 975){
            holder = ViewHolder.create(context, parent,R.layout.item_book_store_info_flow_multi_image_toutiao);
        }else if(viewType == 976){
            holder = ViewHolder.create(context, parent,R.layout.item_book_store_info_flow_big_image_toutiao);
        } else if (viewType == 4) {
            holder = ViewHolder.create(context, parent, R.layout.item_recommend_video);
        } else if (viewType == 969) {
            holder = ViewHolder.create(context, parent, R.layout.item_book_shelf_insert_recommend);
        }  else if (viewType == 986) {
            holder = ShelfAudioViewHolder.createAudioHolder(context, parent, R.layout.item_book_shelf_grid);
        } else if (viewType == 983) {
            // The placeholder reuses the grid book layout but with a plain holder, so audio
            // payloads skip it.
            holder = ViewHolder.create(context, parent, R.layout.item_book_shelf_grid);
        } else if (viewType == 9999) {
            ViewHolder.create(context, parent, R.layout.item_empty);
            holder = ViewHolder.create(context, parent, R.layout.item_empty);
        } else {
            holder = ViewHolder.create(context, parent, R.layout.item_empty);
        }
        return holder;
    }

    /**
     * Empties the node list and cachedNodes; it refreshes and recomputes animation targets only
     * when there were nodes.
     */
    public void clearNodes() {
        if (cachedNodes != null && !cachedNodes.isEmpty()) {
            cachedNodes.clear();
        }
        if (shelfNodeList != null && !shelfNodeList.isEmpty()) {
            shelfNodeList.clear();
            refreshAnimTargets();
            notifyDataSetChanged();
        }
    }

    /**
     * Stops tracking a book, refreshes the list and returns how many books are still tracked.
     */
    public int removeDownloadState(Integer bookId) {
        if (downloadStates == null) {
            downloadStates = new SparseArray<>();
        }
        downloadStates.remove(bookId);
        notifyDataSetChanged();
        return downloadStates.size();
    }

    /**
     * Drops the placeholder without refreshing the list.
     */
    public void clearPlaceholder() {
        if (placeholderNode != null) {
            placeholderNode = null;
        }
    }

    /**
     * Registers each id as 0 (waiting), clearing every entry first when asked; a null list only
     * clears or keeps, and the list always refreshes.
     */
    public void setDownloadStates(List<Integer> ids, boolean clear) {
        if (downloadStates == null) {
            downloadStates = new SparseArray<>();
        }
        if (clear) {
            downloadStates.clear();
        }
        if (ids != null) {
            for (Integer id : ids) {
                downloadStates.put(id, 0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the books. The caller's list is changed in place by removing and re-adding the held
     * book; a sorted copy without it goes to BookshelfCache, an update event is posted, then
     * animation targets are recomputed and the list refreshes.
     */
    public void setBooks(List<BookShelfModel> models) {
        if (bookShelfModels == null) {
            bookShelfModels = new ArrayList<>();
        } else {
            bookShelfModels.clear();
        }
        // 排序前移出固定位置的书，排序后再插回原位置
        if (pendingIndex != -1 && removedBookModel != null) {
            if (models != null && models.contains(removedBookModel)) {
                models.remove(removedBookModel);
            }
        }
        ReadStatusUtil.sortBooks(true, models);
        List<BookShelfModel> cacheBookList = new ArrayList<>();
        cacheBookList.addAll(models);
        BookshelfCache.getInstance().setBooks(cacheBookList);
        EventBus.getDefault().post(new BookStoreShelfBookUpdateEvent());
        if (pendingIndex != -1 && removedBookModel != null) {
            if (pendingIndex < models.size()) {
                models.add(pendingIndex, removedBookModel);
            }
        }
        bookShelfModels.addAll(models);
        refreshAnimTargets();
        notifyDataSetChanged();
    }

    /**
     * Gate for insertRecommendBook. The stored show count counts as 0 once more than 24 hours
     * (86,400,000 ms) have passed since the stored time; for example, a limit of 2 with count 2
     * stored 25 hours ago is allowed. It refuses when the count reaches the configured limit, the
     * target index is past the end, or an inserted recommendation already sits at that index.
     */
    public boolean canInsertRecommend(int lastReadPosition) {
        int todayCount = PrefsHelper.getBookShelfInsertRecommendShowCount();
        long lastInsertTime = PrefsHelper.getBookShelfInsertRecommendShowTime();
        boolean isOver24Hours = (System.currentTimeMillis() - lastInsertTime) > 1000 * 60 * 60 * 24;
        if (isOver24Hours) {
            todayCount = 0;
        }
        if (todayCount >= PrefsHelper.getBookShelfInsertRecommendConfCount()) {
            return false;
        }
        int nodeIndex = getNodeListIndex(lastReadPosition) + 1;
        // nodeIndex equal to the size is allowed and means the node is appended.
        if (shelfNodeList.size() < nodeIndex) {
            return false;
        }
        if (shelfNodeList.size() > nodeIndex
                && shelfNodeList.get(nodeIndex).getData() instanceof BookShelfInsertRecommendBookRespBean.DataBean) {
            return false;
        }
        return true;

    }

    public interface OnShelfEmptyListener {
    }

    /**
     * The adapter reports a long click as consumed whenever a listener is set, whatever these
     * methods do.
     */
    public interface OnBookLongClickListener {

        void onBookLongClick(int position, View itemView, BookShelfModel book);

        void onRecommendLongClick(int position, View itemView, BookshelfRecommendRespBean.DataBean recommend);

    }

    /**
     * Receives every tap the adapter forwards; the adapter only checks for null and passes
     * positions captured at bind time.
     */
    public interface OnShelfActionListener {

        void onBookItemClicked(int position, View itemView, BookShelfModel book);

        void onMoreClicked(int position, View itemView, BookShelfModel book);

        void onAddFreeBookClicked();

        void onLoginHeaderClicked();

        void onAddShelfClicked(int position, BookshelfRecommendRespBean.DataBean model);

        void onRecommendItemClicked(ShelfNodeDataWraper wraper, BookshelfRecommendRespBean.DataBean model, int position, boolean animWithShelf);

        void onFeedItemClicked(int position, int viewType, BookshelfRecommendRespBean.DataBean model);

        void onVideoCoverClicked(int position, BookshelfRecommendRespBean.DataBean model);

        void onStarReadClicked(int position, BookshelfRecommendRespBean.DataBean model);

        void onVideoPlayClicked(int position, BookshelfRecommendRespBean.DataBean model);

        void onVideoClicked(int clickType, int position, BookshelfRecommendRespBean.DataBean model, boolean playIsEnd);

        void onInsertBookClosed(BookShelfInsertRecommendBookRespBean.DataBean model);

        void onInsertBookBodyClicked(BookShelfInsertRecommendBookRespBean.DataBean model);

        void onGridBookClicked(int bookId, BookInfoBean book);

        void onRefreshBooks(BookshelfRecommendRespBean.DataBean model, BookshelfRecommendRespBean.RefreshBookListBean refreshBookListBean, int position);

        /**
         * Both int arguments receive the same child index from RefreshBookViewHolder.
         */
        void onRefreshBookItemClicked(BookshelfRecommendRespBean.DataBean model, BookInfoBean book, int position, int index);

        /**
         * Called for ad books only; the points are the latest down and up or cancel positions
         * inside the item view.
         */
        void onBookTouched(int position, BookShelfModel book, View view, Point touchDownPoint, Point touchUpPoint);
    }

    /**
     * Relays the video player's user events together with the recommendation bean they belong to.
     */
    public interface OnVideoActionListener {

        void onVideoAction(int eventType, Object event, int finalType, BookshelfRecommendRespBean.DataBean model);

    }


}
