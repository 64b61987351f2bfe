/*
 * Turns a flat list of book-store entries into RecyclerView rows of many kinds: banners, entry
 * buttons, section titles, book lists and grids, category tiles, topic covers, feed cards with
 * one, several or a large image, a VIP card and a replace button. Each entry reports an integer
 * view type, onCreateViewHolder maps that type to a layout and holder, and onBindViewHolder binds
 * only when the holder class and the entry class both match. Holders read the adapter's shared
 * items list to decide whether a divider follows them, and the replace button edits that same list
 * in place. User actions go out through OnBookStoreActionListener. BorderTransformation draws a
 * thin stroke around the grid and list book covers as Glide loads them.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.BookStoreDataUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExpandBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookStoreAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks for every user action inside the rows. Each call site checks the listener for null
     * first, so if none is set, clicks and banner events do nothing.
     */
    public static interface OnBookStoreActionListener {

        public void onMoreClick(VipBookListRespBean.DataBean dataBean);

        /**
         * Called after the replace button has already swapped the section's entries in items and
         * called notifyDataSetChanged; subList holds the newly inserted entries.
         */
        public void onSubListReplaced(VipBookListRespBean.DataBean dataBean, List<BookStoreItem> subList);

        /**
         * position is the index of the shown banner within the section's banner list, not an
         * adapter position.
         */
        public void onBannerShow(int position, VipBookListRespBean.DataBean dataBean, BannerInfoBean bannerInfoBean);

        /**
         * position is the banner adapter's click position minus one; a click at position 0 is
         * never reported.
         */
        public void onBannerClick(int position, VipBookListRespBean.DataBean dataBean, BannerInfoBean bannerInfoBean);

        /**
         * position is the index of the tapped button in the row, from 0 to 4.
         */
        public void onMenuClick(VipBookListRespBean.DataBean dataBean, VipBookListRespBean.MenuInfoBean menuInfoBean, int position);

        public void onVipCardClick();

        public void onTopicClick(VipBookListRespBean.ListBean listBean, VipBookListRespBean.TopicInfoBean topic);

        public void onBookClick(VipBookListRespBean.ListBean listBean, BookInfoBean bookInfoBean);

        public void onFeedBookClick(VipBookListRespBean.ListBean listBean, VipBookListRespBean.FeedBookInfoBean bookInfoBean);

        public void onCateClick(VipBookListRespBean.ListBean listBean, VipBookListRespBean.CateBean cateBean);
    }

    /**
     * Invoked from onBindViewHolder every time the entry-button row is bound, not when the user
     * taps it.
     */
    public static interface OnVipBookClickListener {
        public void onVipBookClick(VipBookListRespBean.DataBean dataBean);
    }

    /**
     * Built from the constructor's context and used to inflate every row layout except the topic
     * image and the empty row.
     */
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Shared with every holder: the divider checks and the section-title bind read neighbouring
     * entries by position, and the replace button calls removeAll and addAll on it, so the list
     * passed in must support those operations.
     */
    private List<BookStoreItem> items;

    /**
     * Edge length in pixels of the entry-button icons, 48dp converted once in the constructor; it
     * sets both the Glide target size and the drawable bounds.
     */
    private int itemWidth;

    public OnVipBookClickListener getVipClickListener() {
        return vipClickListener;
    }

    private OnVipBookClickListener vipClickListener;
    private OnBookStoreActionListener listener;
    private ExpandBannerView.BannerStateListener bannerStateListener;

    /**
     * The list is stored by reference, so later changes to it by the caller or by the replace
     * button are seen directly by the adapter.
     */
    public BookStoreAdapter(Context context, List<BookStoreItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        itemWidth = DensityUtil.dp2px(WKRApplication.getInstance(), 48f);
    }

    /**
     * Swaps in a whole new list and redraws every row; no per-item change animation is run.
     */
    public void setItems(List<BookStoreItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setVipClickListener(OnVipBookClickListener vipClickListener) {
        this.vipClickListener = vipClickListener;
    }

    public void setListener(OnBookStoreActionListener listener) {
        this.listener = listener;
    }

    public void setBannerStateListener(ExpandBannerView.BannerStateListener bannerStateListener) {
        this.bannerStateListener = bannerStateListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is created or bound.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any failure reading the entry, such as a null list or an index out of range, yields type
        // 99999, which has no case in onCreateViewHolder and so gets the one-pixel
        // EmptyViewHolder.
        try {
            return items.get(position).getItemViewType();
        } catch (Exception e) {
            return 99999;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The span lookup is only installed when the RecyclerView uses a GridLayoutManager; with
        // any other layout manager every row is a full-width row anyway.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Category tiles take 3 spans and three-column books take 2; every other type fills
            // the full span count. With a span count of 6, that puts two category tiles or three
            // grid books on each line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == 5) { // 分类
                        return 3;
                    } else if (type == 3) { // 三列书籍
                        return 2;
                    } else {
                        return gridLayoutManager.getSpanCount();
                    }

                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            for (int i = 0; i < payloads.size(); i++) {
                if (holder instanceof SectionTitleViewHolder && payloads.get(i) instanceof NodeDataWraper) {
                    // 相关块的刷新
                    NodeDataWraper item = (NodeDataWraper) items.get(position);
                    if (item.getData() != null && item.getData() instanceof VipBookListRespBean.DataBean) {
                        VipBookListRespBean.DataBean dataBean = (VipBookListRespBean.DataBean) item.getData();
                        ((SectionTitleViewHolder) holder).bindCountDown(dataBean);
                    }
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            }
        } else {
            // With no payload, RecyclerView wants a full bind, so the call goes straight to the
            // full binding path.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type codes: 1 banner, 2 entry buttons, 999 section title, 4 book list row, 3 grid
        // book, 5 category, 998 replace button, 6 topic cover, 10, 9 and 8 feed cards with one,
        // several or a large image, 11 VIP card. Any other code gets EmptyViewHolder.
        if (viewType == 1) {
            //轮播图
            View view = inflater.inflate(R.layout.item_slide_banner_group, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 2) {
            //入口按钮
            View view = inflater.inflate(R.layout.item_book_store_index_view_layout, parent, false);
            return new IndexButtonsViewHolder(view);
        } else if (viewType == 999) {
            //标题栏
            View view = inflater.inflate(R.layout.item_book_store_section_title_layout, parent, false);
            return new SectionTitleViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_vip_book_list_new_ui, parent, false);
            return new BookItemViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.item_horizontal_list_child_layout_vip_book_list, parent, false);
            return new GridBookViewHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.item_book_store_book_category_topic, parent, false);
            return new CategoryViewHolder(view);
        } else if (viewType == 998) {
            View view = inflater.inflate(R.layout.item_book_store_replace_button_layout, parent, false);
            return new ReplaceButtonViewHolder(view);
        } else if (viewType == 6) {
            // The topic row has no layout file; a bare ImageView is created, and TopicViewHolder
            // gives it its size and scale type.
            ImageView imageView = new ImageView(parent.getContext());
            TopicViewHolder topicViewHolder = new TopicViewHolder(imageView);
            return topicViewHolder;
        } else if (viewType == 10) {
            //信息流单图
            View view = inflater.inflate(R.layout.item_book_store_info_flow_single_image, parent, false);
            return new SingleImageViewHolder(view);
        } else if (viewType == 9) {
            //信息流组图
            View view = inflater.inflate(R.layout.item_book_store_info_flow_multi_image, parent, false);
            return new MultiImageViewHolder(view);
        } else if (viewType == 8) {
            //信息流大图
            View view = inflater.inflate(R.layout.item_book_store_info_flow_big_image, parent, false);
            return new BigImageViewHolder(view);
        } else if (viewType == 11) {
            //VIP卡片
            View view = inflater.inflate(R.layout.item_vip_list_open_card, parent, false);
            return new VipCardViewHolder(view);
        }

        // Fallback for unknown types, including 99999 from getItemViewType, so creation never
        // returns null.
        return new EmptyViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        if (items.get(position) == null) {
            return;
        }

        // Each branch checks both the holder class and the entry class, so an entry whose class
        // does not match its reported view type is skipped without binding and without a cast
        // failure.
        if (holder instanceof BannerViewHolder && items.get(position) instanceof VipBookListRespBean.DataBean) {
            VipBookListRespBean.DataBean bean = (VipBookListRespBean.DataBean) items.get(position);
            ((BannerViewHolder) holder).bind(bean, bean.getBannerInfoBeans(), position);
        } else if (holder instanceof IndexButtonsViewHolder && items.get(position) instanceof VipBookListRespBean.DataBean) {
            ((IndexButtonsViewHolder) holder).bind((VipBookListRespBean.DataBean) items.get(position), position);
            // Fires on every bind of this row, including rebinds after scrolling back or after
            // notifyDataSetChanged.
            if (getVipClickListener() != null) {
                getVipClickListener().onVipBookClick((VipBookListRespBean.DataBean) items.get(position));
            }
        } else if (holder instanceof SectionTitleViewHolder && items.get(position) instanceof NodeDataWraper) {
            NodeDataWraper item = (NodeDataWraper) items.get(position);
            // Section titles and replace buttons arrive wrapped in NodeDataWraper; only a wrapped
            // DataBean is bound, and any other payload leaves the row as it was.
            if (item.getData() != null && item.getData() instanceof VipBookListRespBean.DataBean) {
                VipBookListRespBean.DataBean dataBean = (VipBookListRespBean.DataBean) item.getData();
                ((SectionTitleViewHolder) holder).bind(dataBean, position);
            }
        } else if (holder instanceof BookItemViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            ((BookItemViewHolder) holder).bind((VipBookListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof GridBookViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            ((GridBookViewHolder) holder).bind((VipBookListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof CategoryViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            ((CategoryViewHolder) holder).bind((VipBookListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof ReplaceButtonViewHolder && items.get(position) instanceof NodeDataWraper) {
            NodeDataWraper item = (NodeDataWraper) items.get(position);
            if (item.getData() != null && item.getData() instanceof VipBookListRespBean.DataBean) {
                VipBookListRespBean.DataBean dataBean = (VipBookListRespBean.DataBean) item.getData();
                ((ReplaceButtonViewHolder) holder).bind(dataBean, position);
            }
        } else if (holder instanceof TopicViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            //封面Card
            ((TopicViewHolder) holder).bindTopic((VipBookListRespBean.ListBean) items.get(position));
        } else if (holder instanceof SingleImageViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            //单图
            ((SingleImageViewHolder) holder).bind((VipBookListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof MultiImageViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            //多图
            ((MultiImageViewHolder) holder).bind((VipBookListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof BigImageViewHolder && items.get(position) instanceof VipBookListRespBean.ListBean) {
            //大图
            ((BigImageViewHolder) holder).bind((VipBookListRespBean.ListBean) items.get(position), position);
        } else if (holder instanceof VipCardViewHolder && items.get(position) instanceof NodeDataWraper) {
            ((VipCardViewHolder) holder).bindData((NodeDataWraper) items.get(position));
        }
    }

    /**
     * Shows the VIP promotion card: the slogan, when there is one, and an open or continue button
     * label chosen from the user's VIP state.
     */
    public class VipCardViewHolder extends RecyclerView.ViewHolder {

        private final View cardInnerView;
        private final TextView sloganView;
        private final TextView openView;

        public VipCardViewHolder(View itemView) {
            super(itemView);
            sloganView = itemView.findViewById(R.id.tv_vip_slogan);
            openView = itemView.findViewById(R.id.tv_vip_open);
            cardInnerView = itemView.findViewById(R.id.rl_vip_card_inner);
        }

        public void bindData(NodeDataWraper item) {
            if (item != null && item.getData() != null && item.getData() instanceof VipBookListRespBean.VipCardInfoBean) {
                VipBookListRespBean.VipCardInfoBean cardInfo =
                        (VipBookListRespBean.VipCardInfoBean) item.getData();
                // An empty slogan removes the text view from layout (GONE), so the card does not
                // keep an empty line.
                if (TextUtils.isEmpty(cardInfo.getVip_slogan())) {
                    sloganView.setVisibility(View.GONE);
                } else {
                    sloganView.setVisibility(View.VISIBLE);
                    sloganView.setText(cardInfo.getVip_slogan());
                }

                // Only is_vip equal to 2 selects the continue text; a missing vip_info or any
                // other value falls through to the open-now text.
                if (cardInfo.getVip_info() != null && cardInfo.getVip_info().getIs_vip() == 2) {
                    openView.setText(itemView.getResources().getString(R.string.vip_open_continue));
                } else { // 默认立即开通
                    openView.setText(itemView.getResources().getString(R.string.vip_open_immediately));
                }
            } else {
                // Without VipCardInfoBean data, the slogan view keeps the visibility from its
                // previous bind and only the button text is reset.
                openView.setText(itemView.getResources().getString(R.string.vip_open_immediately));
            }

            // The click is set on the inner card view, not on itemView, so only taps inside the
            // card reach onVipCardClick.
            cardInnerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onVipCardClick();
                    }
                }
            });
        }
    }

    /**
     * Feed card with one large cover image; the title, author, category and read-count texts come
     * from the entry's feed_book.
     */
    public class BigImageViewHolder extends BaseFeedViewHolder {

        private final TextView contentView;
        private final TextView authorView;
        private final TextView readCountView;
        private final TextView categoryView;
        private final ImageView coverView;

        BigImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorView = itemView.findViewById(R.id.tv_author);
            readCountView = itemView.findViewById(R.id.tv_read_count);
            categoryView = itemView.findViewById(R.id.tv_category);
            coverView = itemView.findViewById(R.id.iv_image);
        }

        public void bind(final VipBookListRespBean.ListBean item, int position) {
            // Hidden, not removed, when there is no feed book: the row stays in the adapter with a
            // GONE root.
            if (item == null || item.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            // The divider tag is true only when a non-title entry follows; see hasDividerAfter.
            itemView.setTag(R.id.with_divider, hasDividerAfter(position));
            final VipBookListRespBean.FeedBookInfoBean book = item.getFeed_book();
            contentView.setText(book.getTitle());
            authorView.setText(book.getAuthor_name());
            categoryView.setText(book.getBook_cate1());
            readCountView.setText(book.getBook_read_count_cn());

            // Only the first thumb is used. With no thumbs, the cover falls back to the placeholder.
            List<String> urlList = book.getThumbs();
            if (urlList != null && !urlList.isEmpty()) {
                Glide.with(context).load(urlList.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverView);
            } else {
                // Clearing cancels any load still pending from an earlier bind of this recycled
                // view, so it cannot later replace the placeholder set next.
                Glide.clear(coverView);
                coverView.setImageResource(R.drawable.default_bookcover);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }
    }

    /**
     * Feed card showing up to as many thumbnails as the image group has ImageView children, one
     * thumb per child in order.
     */
    public class MultiImageViewHolder extends BaseFeedViewHolder {

        private final TextView contentView;
        private final TextView authorView;
        private final TextView readCountView;
        private final TextView categoryView;
        private final LinearLayout imageGroup;

        MultiImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorView = itemView.findViewById(R.id.tv_author);
            readCountView = itemView.findViewById(R.id.tv_read_count);
            categoryView = itemView.findViewById(R.id.tv_category);
            imageGroup = itemView.findViewById(R.id.ll_image_group);
        }

        public void bind(final VipBookListRespBean.ListBean item, int position) {
            if (item == null || item.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            itemView.setTag(R.id.with_divider, hasDividerAfter(position));
            final VipBookListRespBean.FeedBookInfoBean book = item.getFeed_book();
            contentView.setText(book.getTitle());
            authorView.setText(book.getAuthor_name());
            categoryView.setText(book.getBook_cate1());
            readCountView.setText(book.getBook_read_count_cn());

            List<String> urlList = book.getThumbs();
            if (urlList != null && !urlList.isEmpty()) {
                imageGroup.setVisibility(View.VISIBLE);
                // Children past the number of thumbs are made INVISIBLE, so they keep their space
                // and the visible images stay the same size. For example, a group of three with
                // two thumbs loads images into the first two children and hides the third.
                for (int i = 0; i < imageGroup.getChildCount(); i++) {
                    // A child that is not an ImageView is also hidden, even when a thumb exists
                    // for its index.
                    if (i < urlList.size() && imageGroup.getChildAt(i) instanceof ImageView) {
                        imageGroup.getChildAt(i).setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) imageGroup.getChildAt(i);
                        Glide.with(context).load(urlList.get(i))
                                .asBitmap()
                                .placeholder(R.drawable.default_bookcover)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {
                        imageGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // With no thumbs, the whole group stays in layout but is invisible, so the card
                // height does not change.
                imageGroup.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }
    }

    /**
     * Feed card with a single thumbnail beside the text, bound the same way as the large-image
     * card.
     */
    public class SingleImageViewHolder extends BaseFeedViewHolder {

        private final TextView contentView;
        private final TextView authorView;
        private final TextView readCountView;
        private final TextView categoryView;
        private final ImageView coverView;

        SingleImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            authorView = itemView.findViewById(R.id.tv_author);
            readCountView = itemView.findViewById(R.id.tv_read_count);
            categoryView = itemView.findViewById(R.id.tv_category);
            coverView = itemView.findViewById(R.id.iv_image);
        }

        public void bind(final VipBookListRespBean.ListBean item, int position) {
            if (item == null || item.getFeed_book() == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            itemView.setTag(R.id.with_divider, hasDividerAfter(position));
            final VipBookListRespBean.FeedBookInfoBean book = item.getFeed_book();
            contentView.setText(book.getTitle());
            authorView.setText(book.getAuthor_name());
            categoryView.setText(book.getBook_cate1());
            readCountView.setText(book.getBook_read_count_cn());

            List<String> urlList = book.getThumbs();
            if (urlList != null && !urlList.isEmpty()) {

                // Only the first thumb is loaded; any further thumbs are ignored.
                Glide.with(context).load(urlList.get(0))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.default_bookcover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverView);
            } else {
                Glide.clear(coverView);
                coverView.setImageResource(R.drawable.default_bookcover);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder has already been detached from its adapter
                    // position, for example during a data change, so the tap is dropped.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onFeedBookClick(item, item.getFeed_book());
                    }
                }
            });
        }
    }

    /**
     * Shared base for the three feed-card holders; it supplies the divider rule that reads the
     * adapter's items list.
     */
    class BaseFeedViewHolder extends RecyclerView.ViewHolder {

        BaseFeedViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns true only when a non-null entry follows whose view type is not the section title
         * (999). For example, the last position, or one followed by a title, gives false.
         */
        boolean hasDividerAfter(int position) {
            boolean result = false;
            // The size check keeps position + 1 in range; the last entry never gets a divider.
            if (items != null && !items.isEmpty() && position < items.size() - 1) {
                BookStoreItem nextItem = items.get(position + 1);
                if (nextItem == null) {
                    return false;
                }

                // 下一项是标题栏时不显示分割线
                result = nextItem.getItemViewType() != 999;
            }

            return result;
        }
    }

    /**
     * Full-width topic cover image whose height is tied to the screen width; tapping it reports
     * the entry's topic.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;

        TopicViewHolder(View itemView) {
            super(itemView);
            // Sizing and setup run only when the row view is an ImageView, which is what
            // onCreateViewHolder creates for type 6; otherwise coverImage stays null and bindTopic
            // hides the row.
            if (itemView instanceof ImageView) {
                coverImage = (ImageView) itemView;
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

                itemView.setTag(R.id.with_divider, false);

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                // Height is 29/80 of the screen width with integer division: a 1080-pixel-wide
                // screen gives 1080 * 29 / 80 = 391 pixels.
                int height = width * 29 / 80;

                // FIT_XY stretches the image to fill this fixed box, ignoring its own aspect
                // ratio.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
                itemView.setLayoutParams(lp);
            }
        }

        public void bindTopic(final VipBookListRespBean.ListBean item) {
            // Reads getTopic on the entry without a null check on the entry itself.
            if (item.getTopic() == null || coverImage == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            Glide.with(context)
                    .load(item.getTopic().getCover())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_bookcover)
                    .into(coverImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTopicClick(item, item.getTopic());
                    }
                }
            });
        }
    }

    /**
     * Category tile with a title, description, a main cover and an optional second cover below it.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView infoView;
        private final ImageView coverView;
        private final ImageView coverBottomView;

        CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            coverView = itemView.findViewById(R.id.iv_cover);
            coverBottomView = itemView.findViewById(R.id.iv_cover_bottom);
        }

        public void bind(final VipBookListRespBean.ListBean item, int position) {
            if (item.getCate() == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            titleView.setText(item.getCate().getName());
            infoView.setText(item.getCate().getDesc());
            Glide.with(context)
                    .load(item.getCate().getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .into(coverView);

            // An empty second cover is made INVISIBLE rather than GONE, so tiles with and without
            // it keep the same size.
            if (StringUtils.isEmpty(item.getCate().getCover2())) {
                coverBottomView.setVisibility(View.INVISIBLE);
            } else {
                coverBottomView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(item.getCate().getCover2())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_cover)
                        .into(coverBottomView);
            }

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            // The entry's own position within its section decides the top margin. With integer
            // division, positions 0 and 1 give 0, so the first line of two tiles gets 8dp; from
            // position 2 on the margin is 0.
            if (item.getPosition() / 2 == 0) {
                lp.topMargin = DensityUtil.dp2px(8f);
            } else {
                lp.topMargin = 0;
            }
            // The margin is set on every bind because recycled views carry over the margin from
            // their previous entry.
            itemView.setLayoutParams(lp);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCateClick(item, item.getCate());
                    }
                }
            });
        }
    }


    /**
     * Three-per-line book cell with a cover, name, author and an optional corner mark.
     */
    public class GridBookViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;

        private final ImageView coverView;
        private final TextView nameView;
        private final TextView authorView;
        /**
         * Computed once per holder from the screen width: the width minus two 10dp and two 16dp
         * gaps, divided by three.
         */
        private final int coverWidth;
        private final CornerMarkView cornerMarkView;

        private BookInfoBean book;

        GridBookViewHolder(View itemView) {
            super(itemView);

            // For example, on a 1080-pixel screen where 10dp is 30px and 16dp is 48px: (1080 - (60
            // + 96)) / 3 = 308 pixels.
            coverWidth = (DensityUtil.getScreenWidth(context) -
                    (DensityUtil.dp2px(10f) * 2 + DensityUtil.dp2px(16f) * 2)) / 3;
            rootView = itemView.findViewById(R.id.ll_root);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_book_name);
            authorView = itemView.findViewById(R.id.tv_book_author);
            cornerMarkView = itemView.findViewById(R.id.corner_mark_view);
        }

        public void bind(final VipBookListRespBean.ListBean item, int position) {
            if (item.getBook() == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            final BookInfoBean info = item.getBook();
            this.book = info;

            nameView.setText(info.getName());
            authorView.setText(info.getAuthor_name());
            // The checks run in order and the first match wins: a special mark needs the device
            // checks as well, and otherwise the primary, secondary and tertiary marks map to
            // corner types 2, 4 and 5. Any other mark hides the view.
            if (com.zennora.reader.constant.BookMarkUtils.isSpecialMark(info.getMark())
                    && com.zennora.reader.util.DeviceUtils.isSpecialMarkEnabled()
                    && com.zennora.reader.util.DeviceUtils.isSpecialMarkSupported()) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if (com.zennora.reader.constant.BookMarkUtils.isPrimaryMark(info.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(2);
            } else if (com.zennora.reader.constant.BookMarkUtils.isSecondaryMark(info.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(4);
            } else if (com.zennora.reader.constant.BookMarkUtils.isTertiaryMark(info.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(5);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }

            // Posted to the view's message queue, so the cover size is applied after this bind
            // returns. The cast requires the cover's parent to be a RelativeLayout.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                    lp.width = coverWidth;
                    // Height is 4/3 of the width by integer arithmetic: a 308-pixel width gives
                    // 308 * 100 / 75 = 410 pixels.
                    lp.height = coverWidth * 100 / 75;

                    coverView.setLayoutParams(lp);
                }
            });

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.bottomMargin = DensityUtil.dp2px(13f);

            // Entries at positions 0, 1 and 2 in their section (position / 3 == 0) form the first
            // line and get a 12dp top margin; later lines get 0. Every cell gets a 13dp bottom
            // margin.
            if (item.getPosition() / 3 == 0) {
                lp.topMargin = DensityUtil.dp2px(12f);
            } else {
                lp.topMargin = 0;
            }

            itemView.setLayoutParams(lp);

            // Loads from the book field just set from this entry; the transformation strokes the
            // default border around the cropped cover.
            Glide.with(context)
                    .load(book.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new BorderTransformation(context))
                    .into(coverView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBookClick(item, info);
                    }
                }
            });

        }
    }

    /**
     * List-style book row with a cover, name, trimmed description, author, category, finish state,
     * word count and corner mark.
     */
    public class BookItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView backgroundView;
        private final TextView nameView;
        private final TextView descView;
        private final ImageView cateIconView;
        private final TextView authorView;
        private final TextView cateView;
        private final TextView finishView;
        private final TextView wordCountView;
        public CornerMarkView cornerMarkView;

        BookItemViewHolder(View itemView) {
            super(itemView);
            // Starts with a divider; bind then decides per entry whether the row keeps it.
            itemView.setTag(R.id.with_divider, true);

            backgroundView = itemView.findViewById(R.id.img_view_book_bg);
            nameView = itemView.findViewById(R.id.txt_book_name);
            descView = itemView.findViewById(R.id.txt_desc);
            cateIconView = itemView.findViewById(R.id.iv_cate);
            authorView = itemView.findViewById(R.id.txt_auth);
            cateView = itemView.findViewById(R.id.txt_cate);
            finishView = itemView.findViewById(R.id.txt_finish);
            wordCountView = itemView.findViewById(R.id.txt_word_count);
            cornerMarkView = itemView.findViewById(R.id.corner_mark_view);
        }

        public void bind(final VipBookListRespBean.ListBean item, int position) {
            final BookInfoBean info = item.getBook();
            // A missing book hides the row and clears its divider so no stray line is drawn.
            if (info == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }


            // A divider follows only when the next entry has the same view type as this one. For
            // example, two list books in a row give the first one a divider, while a book followed
            // by a section title does not.
            if (position < items.size() - 1) {
                //不是最后一个元素，再比较下与下一个的类型
                BookStoreItem curBookStoreItem = items.get(position);
                BookStoreItem nextBookStoreItem = items.get(position + 1);
                if (nextBookStoreItem == null || curBookStoreItem.getItemViewType() != nextBookStoreItem.getItemViewType()) {
                    itemView.setTag(R.id.with_divider, false);
                } else {
                    itemView.setTag(R.id.with_divider, true);
                }
            } else {
                //最后一个元素，不需要下分割线
                itemView.setTag(R.id.with_divider, false);
            }


            Glide.with(context)
                    .load(info.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .transform(new BorderTransformation(context, DensityUtil.dp2px(0.5f), Color.parseColor("#c8c8c8")))
                    .into(backgroundView);

            if (com.zennora.reader.constant.BookMarkUtils.isSpecialMark(info.getMark())
                    && com.zennora.reader.util.DeviceUtils.isSpecialMarkEnabled()
                    && com.zennora.reader.util.DeviceUtils.isSpecialMarkSupported()) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(7);
            } else if (com.zennora.reader.constant.BookMarkUtils.isPrimaryMark(info.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(2);
            } else if (com.zennora.reader.constant.BookMarkUtils.isSecondaryMark(info.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(4);
            } else if (com.zennora.reader.constant.BookMarkUtils.isTertiaryMark(info.getMark())) {
                cornerMarkView.setVisibility(View.VISIBLE);
                cornerMarkView.setMarkType(5);
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }

            nameView.setText(info.getName());

            String summary = "";
            if (info.getDescription() != null) {
                // Line breaks, spaces and the other listed characters are all stripped, so the
                // description shows as one unbroken run of text in its view.
                summary = info.getDescription().trim().replaceAll("\r\n", "").
                        replaceAll("\n", "").
                        replaceAll(" ", "").
                        replaceAll(String.valueOf((char) 12288), "")
                        .replaceAll(String.valueOf((char) 32), "")
                        .replaceAll(String.valueOf((char) 12288), "");
            }

            descView.setText(summary);

            // INVISIBLE rather than GONE keeps the author slot's width, so the fields after it do
            // not shift when the author is missing.
            if (TextUtils.isEmpty(info.getAuthor_name())) {
                authorView.setVisibility(View.INVISIBLE);
            } else {
                authorView.setText(info.getAuthor_name());
                authorView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(info.getCate1_name())) {
                cateView.setVisibility(View.INVISIBLE);
            } else {
                cateView.setText(info.getCate1_name());
                cateView.setVisibility(View.VISIBLE);
            }

            cateIconView.setImageResource(R.drawable.list_auth_icon);

            finishView.setText(info.getFinish_cn());
            finishView.setVisibility(View.VISIBLE);

            // The word count is hidden when either the number is 0 or its display text is empty;
            // both must be present to show it.
            if (info.getWord_count() == 0 || TextUtils.isEmpty(info.getWord_count_cn())) {
                wordCountView.setText("");
                wordCountView.setVisibility(View.GONE);
            } else {
                wordCountView.setText(info.getWord_count_cn());
                wordCountView.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBookClick(item, info);
                    }
                }
            });
        }
    }


    /**
     * Replace button that swaps the entries shown for its section with the next block from the
     * section's full list, wrapping to the start when the end is reached.
     */
    public class ReplaceButtonViewHolder extends RecyclerView.ViewHolder {

        private final TextView replaceView;

        ReplaceButtonViewHolder(View itemView) {
            super(itemView);

            replaceView = itemView.findViewById(R.id.tv_replace);
        }

        public void bind(final VipBookListRespBean.DataBean bean, int position) {
            // The label comes from the section data; the actual swap happens only on click, inside
            // the listener.
            replaceView.setText(bean.getHas_refresh_btn_text());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<VipBookListRespBean.ListBean> list = bean.getList();
                    List<BookStoreItem> subList = bean.getSubList();

                    // Without a current sub-list there is nothing to locate in items, so the click
                    // does nothing.
                    if (subList != null && !subList.isEmpty()) {
                        // Taken before removeAll, because after removal the old first entry can no
                        // longer be found; the new entries are inserted at this index.
                        int fromIndex = items.indexOf(subList.get(0));  // 原子列表对应的开始位置
                        items.removeAll(subList);
                        // Depends on the last shown entry being found in the full list by equals.
                        // If it is not found, toIndex is -1 and the next block starts at index 0.
                        int toIndex = list.indexOf(subList.get(subList.size() - 1)); // 原子列表末项在原列表中的位置
                        int count = bean.getCount();
                        List<VipBookListRespBean.ListBean> newSubList;
                        // The next block has at most count entries and is cut at the end of the
                        // list. With 10 entries and count 3: toIndex 5 gives indices 6 to 8,
                        // toIndex 8 gives only index 9, and toIndex 9 wraps to indices 0 to 2.
                        if (toIndex >= list.size() - 1) { // 已到列表末尾，从头开始取
                            // subList returns a view backed by the full list, not a copy.
                            newSubList = list.subList(0, count > list.size() ? list.size() : count);
                        } else {
                            newSubList = list.subList(toIndex + 1, toIndex + 1 + count > list.size() ? list.size() : toIndex + 1 + count);
                        }
                        // Turns the chosen beans into adapter entries for this section, one group
                        // per bean in newSubList.
                        List<BookStoreItem> newItems = BookStoreDataUtils.buildSectionItems(bean.getSectionKey(), newSubList, newSubList.size());
                        items.addAll(fromIndex, newItems);
                        // Storing the new entries as the section's sub-list lets the next click
                        // start from the block just shown.
                        bean.setSubList(newItems);
                        // A full refresh is used because the number of removed and inserted
                        // entries can differ.
                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onSubListReplaced(bean, newItems);
                        }
                    }
                }
            });
        }
    }

    /**
     * Section header with a title, optional subtitle, optional more button and optional
     * hours/minutes/seconds countdown.
     */
    public class SectionTitleViewHolder extends RecyclerView.ViewHolder {

        private final View dividerLine;
        private final TextView titleView;
        private final TextView subTitleView;
        private final TextView moreView;
        private final LinearLayout timeLayout;
        private final TextView hourView;
        private final TextView minuteView;
        private final TextView secondView;

        SectionTitleViewHolder(View itemView) {
            super(itemView);

            dividerLine = itemView.findViewById(R.id.viewLine);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            timeLayout = itemView.findViewById(R.id.ll_time);
            moreView = itemView.findViewById(R.id.tv_more);
            hourView = itemView.findViewById(R.id.tv_hour);
            minuteView = itemView.findViewById(R.id.tv_minute);
            secondView = itemView.findViewById(R.id.tv_second);

            // Caps the title at two thirds of the screen width, for example 720 pixels on a
            // 1080-pixel screen, leaving room for the subtitle and more text.
            titleView.setMaxWidth(DensityUtil.getScreenWidth(context) * 2 / 3);
        }

        /**
         * Also called on its own from the payload bind to update only the countdown digits.
         */
        void bindCountDown(VipBookListRespBean.DataBean item) {
            if (item == null) {
                timeLayout.setVisibility(View.GONE);
                return;
            } else {
                timeLayout.setVisibility(View.VISIBLE);
            }

            // Only has_count_down equal to 1 shows the timer; any other value hides it.
            if (item.getHas_count_down() == 1) {
                timeLayout.setVisibility(View.VISIBLE);

                long lefHours = item.getLeftTimeWithHours();
                long left2 = item.getLeftTimeWithMinutes();
                long left1 = item.getLeftTimeWithSeconds();

                // %02d pads to at least two digits: 5 shows as 05, while 123 stays 123.
                hourView.setText(String.format(Locale.getDefault(), "%02d", lefHours));
                minuteView.setText(String.format(Locale.getDefault(), "%02d", left2));
                secondView.setText(String.format(Locale.getDefault(), "%02d", left1));
            } else {
                timeLayout.setVisibility(View.GONE);
            }
        }

        public void bind(final VipBookListRespBean.DataBean item, int position) {
            if (item == null) {
                itemView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            // A divider is drawn above the title unless it is the first entry, or the entry before
            // it is null or a topic cover (type 6).
            if (position > 0) {
                // 上一项是专题封面时不显示分割线
                BookStoreItem prevBookItem = items.get(position - 1);
                if (prevBookItem != null && prevBookItem.getItemViewType() != 6) {
                    dividerLine.setVisibility(View.VISIBLE);
                } else {
                    dividerLine.setVisibility(View.INVISIBLE);
                }
            } else {
                dividerLine.setVisibility(View.INVISIBLE);
            }

            String title = item.getTitle();
            String subTitle = item.getSub_title();
            int titleStyle = item.getTitle_style();

            titleView.setText(title);
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(StringUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            moreView.setText(item.getHas_more_btn_text());
            moreView.setVisibility(item.getHas_more_btn() == 1 ? View.VISIBLE : View.GONE);

            // Title style 1, 2 and 3 give 14, 16 and 20 sp; any other value falls back to 16.
            if (titleStyle == 1) {
                titleView.setTextSize(14f);
            } else if (titleStyle == 2) {
                titleView.setTextSize(16f);
            } else if (titleStyle == 3) {
                titleView.setTextSize(20f);
            } else {
                titleView.setTextSize(16f);
            }
            subTitleView.setTextSize(12f);

            // Runs on every full bind, so the countdown shows current values without waiting for a
            // payload refresh.
            bindCountDown(item);

            // The whole header is the click target, and only when the more button is shown;
            // otherwise the listener is cleared so a recycled header does not keep an old one.
            if (item.getHas_more_btn() == 1) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onMoreClick(item);
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Row of up to five entry buttons, each showing a server-supplied icon above its name.
     */
    public class IndexButtonsViewHolder extends RecyclerView.ViewHolder {
        private final TextView buttonView0;
        private final TextView buttonView1;
        private final TextView buttonView2;
        private final TextView buttonView3;
        private final TextView buttonView4;

        /**
         * Keeps the five buttons in index order so bind can match them to list entries by index.
         */
        List<TextView> buttons = new ArrayList<>();

        IndexButtonsViewHolder(View itemView) {
            super(itemView);
            buttonView0 = itemView.findViewById(R.id.button_0);
            buttonView1 = itemView.findViewById(R.id.button_1);
            buttonView2 = itemView.findViewById(R.id.button_2);
            buttonView3 = itemView.findViewById(R.id.button_3);
            buttonView4 = itemView.findViewById(R.id.button_4);

            buttons.add(buttonView0);
            buttons.add(buttonView1);
            buttons.add(buttonView2);
            buttons.add(buttonView3);
            buttons.add(buttonView4);
        }

        public void bind(final VipBookListRespBean.DataBean bean, int position) {
            if (bean == null) {
                itemView.setVisibility(View.GONE);
                itemView.setTag(R.id.with_divider, false);
                return;
            }

            // A divider is set unless the next entry is a section title; when this row is the last
            // entry, the tag is left unchanged.
            if (position < items.size() - 1) {
                //不是最后一个元素，再比较下与下一个的类型
                BookStoreItem nextBookStoreItem = items.get(position + 1);
                if ((nextBookStoreItem != null && nextBookStoreItem.getItemViewType() == 999)) {
                    itemView.setTag(R.id.with_divider, false);
                } else {
                    itemView.setTag(R.id.with_divider, true);
                }
            }

            // An empty or missing list hides every button and clears its click handler.
            if (bean.getList() == null || bean.getList().isEmpty()) {
                for (int i = 0; i < buttons.size(); i++) {
                    buttons.get(i).setVisibility(View.GONE);
                    buttons.get(i).setOnClickListener(null);
                }
                return;
            }

            // Button i shows list entry i; entries past the fifth are never shown, and buttons
            // past the list's end, or whose entry has no menu, are hidden.
            for (int i = 0; i < buttons.size(); i++) {
                if (i >= bean.getList().size()) {
                    buttons.get(i).setVisibility(View.GONE);
                } else {
                    if (bean.getList().get(i).getMenu() == null) {
                        buttons.get(i).setVisibility(View.GONE);
                        buttons.get(i).setOnClickListener(null);
                    } else {
                        buttons.get(i).setVisibility(View.VISIBLE);

                        final VipBookListRespBean.MenuInfoBean menuInfo = bean.getList().get(i).getMenu();
                        buttons.get(i).setText(menuInfo.getName());
                        final int buttonIndex = i;

                        String url = bean.getList().get(i).getMenu().getIcon();
                        // Loads with the application context, so the request is not tied to the
                        // hosting screen's lifecycle, into a target of itemWidth by itemWidth
                        // pixels.
                        Glide.with(WKRApplication.getInstance())
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .into(new SimpleTarget<GlideDrawable>(itemWidth, itemWidth) {
                                    @Override
                                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        if (drawable == null) {
                                            return;
                                        }
                                        // setCompoundDrawables uses the drawable's own bounds, so
                                        // they must be set first or the icon would not get its
                                        // size.
                                        drawable.setBounds(0, 0, itemWidth, itemWidth);

                                        buttons.get(buttonIndex).setCompoundDrawables(null, drawable, null, null);
                                        // GlideDrawable can be animated; starting it makes an
                                        // animated icon play once it is attached.
                                        if (!drawable.isRunning()) {
                                            drawable.start();
                                        }
                                    }
                                });


                        // buttonIndex and menuInfo are final copies taken for this loop pass, so
                        // each click reports its own button and menu.
                        buttons.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onMenuClick(bean, menuInfo, buttonIndex);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Full-width carousel of banner images that can expand and collapse; banner show, banner click
     * and state events go out through the adapter's listeners.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private final ExpandBannerView bannerView;

        private final BannerAdapter bannerAdapter;

        BannerViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.with_divider, false);

            Context context = itemView.getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            // Same 29/80 height rule as the topic cover: a 1080-pixel-wide screen gives a
            // 391-pixel banner.
            int height = width * 29 / 80;

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
            itemView.setLayoutParams(lp);

            bannerView = itemView.findViewById(R.id.bannerView);
            // One BannerAdapter per holder, created here and reused; bind only swaps its banner
            // list and reattaches it.
            bannerAdapter = new BannerAdapter(itemView.getContext());
            bannerView.getIndicator().setGravity(Gravity.CENTER);
        }

        public void bind(final VipBookListRespBean.DataBean dataBean, final List<BannerInfoBean> list, int position) {
            // An empty or missing banner list hides the row and leaves the previous adapter and
            // listeners in place.
            if (list == null || list.size() <= 0) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            bannerAdapter.setBanners(list);
            bannerView.setAdapter(bannerAdapter);

            bannerAdapter.setItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position, View v, BannerInfoBean bean) {
                    // Positions from the banner adapter are shifted down by one before reporting;
                    // position 0 is not reported at all.
                    if (listener != null && position > 0) {
                        listener.onBannerClick(position - 1, dataBean, bean);
                    }
                }
            });

            bannerAdapter.setBannerChangeListener(new BannerAdapter.OnBannerChangeListener() {
                @Override
                public void onBannerChanged(BannerInfoBean infoBean) {
                    if (listener != null && bannerView.getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
                        // The reported index is the banner's place in this section's list; a
                        // banner not found there (-1) is not reported.
                        int firstVisibleItemPosition = list.indexOf(infoBean);
                        if (firstVisibleItemPosition >= 0) {
                            listener.onBannerShow(firstVisibleItemPosition, dataBean, infoBean);
                        }
                    }
                }
            });

            // Forwards the banner's expand and collapse events to the adapter-level state listener
            // set by setBannerStateListener.
            bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
                @Override
                public void onExpandStart() {
                    bannerStateListener.onExpandStart();
                }

                @Override
                public void onCollapseEnd() {
                    bannerStateListener.onCollapseEnd();
                }

                @Override
                public boolean canExpand() {
                    // Expansion is refused when there are no banners or no state listener;
                    // otherwise the adapter-level listener decides.
                    if (list == null || list.isEmpty() || bannerStateListener == null) {
                        return false;
                    }

                    return bannerStateListener.canExpand();
                }

                @Override
                public void onStateIdle() {
                    bannerStateListener.onStateIdle();
                }
            });
        }
    }

    /**
     * Glide bitmap transformation that redraws the cover and strokes a rectangle of borderWidth
     * around its edge.
     */
    static class BorderTransformation extends BitmapTransformation {

        private float borderWidth = 0f;
        private Paint strokePaint;
        private Paint fillPaint;
        private int maxSize;

        /**
         * The default form uses a 0.5dp border in the default border color.
         */
        BorderTransformation(Context context) {
            this(context, DensityUtil.dp2px(0.5f), Color.parseColor("#c8c8c8"));
        }

        BorderTransformation(Context context, float borderWidth, int borderColor) {
            super(context);

            this.borderWidth = borderWidth;
            strokePaint = new Paint();
            strokePaint.setDither(true);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(borderColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            // A stroke is centred on the rectangle edge, so only half of borderWidth falls inside
            // the bitmap.
            strokePaint.setStrokeWidth(this.borderWidth);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
        }

        /**
         * Works at the source's own size; outWidth and outHeight are not used for sizing.
         */
        private Bitmap borderBitmap(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null) return null;

            // Reuses a pooled RGB_565 bitmap of the source size when the pool has one and only
            // allocates otherwise; RGB_565 stores no alpha channel.
            Bitmap toReturn = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
            if (toReturn == null) {
                toReturn = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
            }

            Canvas canvas = new Canvas(toReturn);
            fillPaint.setAntiAlias(true);
            // The shader paints the source pixels into the filled rectangle, copying the image
            // onto the new bitmap.
            fillPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), fillPaint);

            if (null != strokePaint) {
                // The border is drawn after the fill so it lies on top of the image edges.
                canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), strokePaint);
            }

            return toReturn;
        }

        /**
         * Two instances are equal when their maxSize matches; border width and color are not
         * compared.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof BorderTransformation) {
                BorderTransformation cc = (BorderTransformation) o;
                return cc.maxSize == maxSize;
            } else
                return false;
        }

        @Override
        public String getId() {
            // Glide uses this id as part of its cache key. maxSize is 0 until transform first
            // runs, so the id changes after the first transform.
            return BorderTransformation.class.getName() + maxSize;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Records the larger target side on each call, which then feeds equals and getId.
            maxSize = Math.max(outWidth, outHeight);
            return borderBitmap(pool, toTransform, outWidth, outHeight);
        }
    }

    /**
     * Placeholder row for unknown view types: full screen width, one pixel high and without a
     * divider, so it takes almost no space in the list.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);

            itemView.setTag(R.id.with_divider, false);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, 1);
            itemView.setLayoutParams(lp);
        }
    }
}
