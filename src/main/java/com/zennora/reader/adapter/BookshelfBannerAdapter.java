/*
 * Supplies the pages of the bookshelf-tab banner and binds each banner entry into one of four
 * layouts. setItems pads the entry list for looping: for two or more entries it puts a copy of the
 * last one in front and a copy of the first one at the end, and it can insert a pinned ad.
 * displayMode 1 (carousel) reads the padded list directly, and the scroll listener jumps from an
 * end copy to its real twin so the carousel wraps. displayMode 2 (expanded list) skips the leading
 * copy and shows only the real count. The holder styles each page by the bookshelf-tab flag, fills
 * the button for the current mode and sends clicks to AdClickListener.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.ad.core.base.AdMediaView;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.base.WxAdvNativeContentAdView;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架tab的banner广告Adapter
 */

public class BookshelfBannerAdapter extends ExpandBannerView.BannerAdapter<BookshelfBannerAdapter.BannerViewHolder> {
    /**
     * Used to inflate layouts, read colors, drawables and strings, and start Glide loads while
     * binding.
     */
    private Context context;
    private final LayoutInflater inflater;
    private int displayMode = 1;//1：轮播展示 2：展开列表展示

    /**
     * The padded list built by setItems, for example [C, A, B, C, A] for the entries A, B, C; its
     * indexes are not the caller's indexes.
     */
    private List<BookshelfAdRespBean.DataBean> items;
    /**
     * May stay null; both click handlers check for null before calling it.
     */
    private AdClickListener clickListener;

    /**
     * Ad that setItems inserts into the list when pinnedIndex is also set; isPinnedPosition
     * matches it with contains(), so it goes by equals().
     */
    private BookshelfAdRespBean.DataBean pinnedAd;
    private int pinnedIndex = -1;//固定坑位
    /**
     * Built in the instance initializer, so it exists before the constructor runs and
     * getScrollListener never returns null.
     */
    private RecyclerView.OnScrollListener scrollListener;

    {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //轮播展示模式，需要动态调整轮播位置
                if (displayMode != 2 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // A negative position means no item is laid out yet, so there is nothing to
                    // adjust.
                    if (firstVisibleItemPosition < 0) {
                        return;
                    }
                    View view = layoutManager.findViewByPosition(firstVisibleItemPosition);
                    if (view == null) {
                        return;
                    }
                    // Jumps only when the first visible page sits exactly at the left edge, that
                    // is once a swipe has settled on a page and not in the middle of one.
                    if (view.getX() == 0) {
                        // The smooth-scrollbar setting is turned off around the jump and then set
                        // back to its earlier value.
                        if (firstVisibleItemPosition == 0) {
                            boolean isSmooth = layoutManager.isSmoothScrollbarEnabled();
                            layoutManager.setSmoothScrollbarEnabled(false);
                            // Example: with [C, A, B, C, A] the count is 5, so resting on index 0
                            // (the copy of C) jumps to index 3, the real C.
                            layoutManager.scrollToPosition(getItemCount() - 2);
                            layoutManager.setSmoothScrollbarEnabled(isSmooth);
                        } else if (firstVisibleItemPosition == getItemCount() - 1) {
                            boolean isSmooth = layoutManager.isSmoothScrollbarEnabled();
                            layoutManager.setSmoothScrollbarEnabled(false);
                            layoutManager.scrollToPosition(1);
                            layoutManager.setSmoothScrollbarEnabled(isSmooth);
                        }
                    }
                }
            }
        };
    }

    public BookshelfBannerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * True only if a pinned index is set, the position equals it, and the pinned ad is still in
     * the list; callers pass an index into the padded list.
     */
    private boolean isPinnedPosition(int position) {
        if (pinnedIndex != -1 && position == pinnedIndex && pinnedAd != null && items != null && items.contains(pinnedAd)) {
            return true;
        }
        return false;
    }

    @Override
    public int getRealCount() {
        int size = items == null ? 0 : items.size();
        if (size > 1) {
            return size - 2;
        }
        return size;
    }

    @Override
    public boolean isNormalMode() {
        return displayMode == 1;
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void setDisplayMode(int displayMode) {
        // Item count, view types and item lookup all depend on the mode, so the whole list is
        // refreshed.
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    /**
     * Maps an adapter position to an entry. Out of range, judged by the current getItemCount, it
     * returns null.
     */
    public BookshelfAdRespBean.DataBean getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        // List mode shows no leading copy, so the position moves up one. A result past the real
        // count wraps back by the real count. Example: in [C, A, B, C, A], position 2 becomes 3
        // and then 0, which holds the copy of C.
        if (displayMode == 2) {
            position++;
            if (position < 0) {
                position += getRealCount();
            } else if (position > getRealCount() - 1) {
                position -= getRealCount();
            }
        }
        // Carousel mode returns the padded entry at the same index, copies included.
        return items.get(position);
    }

    public boolean hasPinnedAd() {
        return pinnedAd != null;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // All binding is done in the holder so it can read the adapter's mode and listener.
        holder.bindData(position);
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types come from getItemViewType: 0 and 2 are entry pages, and 1 and 3 are ad
        // pages for a pinned slot; 2 and 3 are used when the bookshelf tab is enabled. Every
        // holder here is built with isWxAd false.
        if (viewType == 0) {
            return new BannerViewHolder(inflater.inflate(R.layout.item_bookshelf_page, parent, false), false);
        } else if (viewType == 1) {
            return new BannerViewHolder(inflater.inflate(R.layout.item_ad_page, parent, false), false);
        } else if (viewType == 2) {
            return new BannerViewHolder(inflater.inflate(R.layout.item_bookshelf_page2, parent, false), false);
        } else {
            return new BannerViewHolder(inflater.inflate(R.layout.item_ad_page2, parent, false), false);
        }
    }

    /**
     * Copies the caller's list into the internal one and does not keep a reference to it; null or
     * empty input leaves an empty list.
     */
    public void setItems(List<BookshelfAdRespBean.DataBean> items) {
        LogUtil.d("BookshelfBannerAdapter", "banner data size=" + (items == null ? 0 : items.size()));
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        // One entry gets no copies, so the carousel has nothing to wrap.
        if (this.items.size() > 1) {
            // After this insert the first original entry sits at index 1, which is why the next
            // line appends get(1). Example: [A, B, C] becomes [C, A, B, C] and then [C, A, B, C,
            // A].
            this.items.add(0, this.items.get(this.items.size() - 1));
            this.items.add(this.items.get(1));
        }
        // The pinned ad is inserted after padding, so pinnedIndex counts the copy at the front,
        // and it is never inserted into an empty list.
        if (pinnedAd != null && pinnedIndex != -1 && this.items.size() > 0) {//插入固定坑位
            // Example: padded size 5 with pinnedIndex 2 inserts at 2 and the size becomes 6. With
            // pinnedIndex 8 the ad is appended at 5 and pinnedIndex is changed to 5.
            if (this.items.size() > pinnedIndex) {
                this.items.add(pinnedIndex, pinnedAd);
            } else {
                this.items.add(pinnedAd);
                pinnedIndex = this.items.size() - 1;
            }
        }
        notifyDataSetChanged();
    }

    public void setClickListener(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Carousel mode exposes every padded entry, copies included. List mode shows each real
        // entry once.
        if (displayMode == 1) {
            return items == null ? 0 : items.size();
        } else {
            return getRealCount();
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (displayMode == 2) {
            // The same shift as getItem, so the pinned check looks at the padded index that
            // getItem will read.
            position = position + 1;
            if (isPinnedPosition(position)) {
                // The bookshelf-tab flag picks between the two layout families; the pinned check
                // picks ad page or entry page.
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    return 3;
                } else {
                    return 1;
                }
            } else {
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    return 2;
                } else {
                    return 0;
                }
            }

        } else {
            if (isPinnedPosition(position)) {
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    return 3;
                } else {
                    return 1;
                }
            } else {
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    return 2;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public int getAutoScrollInterval(int position) {
        BookshelfAdRespBean.DataBean dataBean = getItem(position);
        return dataBean == null ? 0 : dataBean.getInterval() * 1000;
    }

    /**
     * Holds the views of one page. Which fields are filled depends on the isWxAd flag passed to
     * the constructor.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private TomatoImageGroup imageGroup;
        private TextView titleView;
        private TextView typeTagView;
        private TextView subtitleView;
        private TextView introView;
        private TextView categoryView;
        private TextView moreButton;
        private ImageView takeTagView;
        private final View dividerLine;
        private boolean isWxAd;
        private WxAdvNativeContentAdView wxAdView;
        private AdMediaView mediaView;
        private TextView adTitleView;
        private TextView adDescView;
        private ImageView adLogoView;
        private TextView adLogoInfoView;

        BannerViewHolder(View itemView, boolean isWxAd) {
            super(itemView);
            this.isWxAd = isWxAd;
            // The ad branch looks up only the native-ad views, and the other branch only the entry
            // views; the fields of the other branch stay null.
            if (isWxAd) {
                wxAdView = itemView.findViewById(R.id.ad_content);
                mediaView = itemView.findViewById(R.id.ad_media);
                adTitleView = itemView.findViewById(R.id.ad_title);
                adDescView = itemView.findViewById(R.id.ad_desc);
                adLogoView = itemView.findViewById(R.id.ad_logo);
                adLogoInfoView = itemView.findViewById(R.id.ad_logo_info);
            } else {
                imageGroup = itemView.findViewById(R.id.tomatoImageGroup);
                titleView = itemView.findViewById(R.id.tv_title);
                typeTagView = itemView.findViewById(R.id.tv_type_tag);
                takeTagView = itemView.findViewById(R.id.iv_take_tag);
                subtitleView = itemView.findViewById(R.id.tv_subtitle);
                introView = itemView.findViewById(R.id.tv_introduction);
                categoryView = itemView.findViewById(R.id.tv_category);
            }
            // Both branches need the button and the divider, so these are looked up in every case.
            moreButton = itemView.findViewById(R.id.tv_more);
            dividerLine = itemView.findViewById(R.id.viewLine);
        }

        /**
         * Reads the entry again through getItem, so the list-mode offset and the wrap copies give
         * the same entry the adapter reports.
         */
        public void bindData(final int position) {
            final BookshelfAdRespBean.DataBean bannerItem = getItem(position);
            // The divider shows only between rows of the expanded list and stays hidden in the
            // carousel.
            if (displayMode == 1) {
                dividerLine.setVisibility(View.INVISIBLE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
            // The last row never shows a divider.
            if (position == getItemCount() - 1) {
                dividerLine.setVisibility(View.INVISIBLE);
            }
            if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                //背景色
                int bgColor = 0;
                // Only entries with flag type "3" can get a channel background color; 0 means no
                // color, and the default white style is used.
                if ("3".equals(bannerItem.getBanner_flag_type())) {
                    bgColor = bannerItem.getItemBgColor(bannerItem.getBook_channel());
                }
                if (bgColor == 0) {
                    itemView.setBackgroundResource(R.color.white_main);
                    titleView.setTextColor(context.getResources().getColor(R.color.color_ff333333));
                    introView.setTextColor(context.getResources().getColor(R.color.base_color_999999));
                    categoryView.setTextColor(context.getResources().getColor(R.color.base_color_999999));
                    moreButton.setBackgroundResource(R.drawable.shape_f4_bg_15);
                } else {
                    itemView.setBackgroundColor(bgColor);
                    titleView.setTextColor(context.getResources().getColor(R.color.white_main));
                    introView.setTextColor(context.getResources().getColor(R.color.white_main));
                    categoryView.setTextColor(context.getResources().getColor(R.color.white_main));
                    moreButton.setBackgroundResource(R.drawable.shape_white_bg_15);
                }
                moreButton.setTextColor(context.getResources().getColor(R.color.red_main));
            } else {
                itemView.setBackgroundResource(R.drawable.ad_page_b_bg_drawable);
                takeTagView.setVisibility(View.GONE);
                titleView.setTextColor(context.getResources().getColor(R.color.yellow_7e653f));
                introView.setTextColor(context.getResources().getColor(R.color.yellow_8a7047));
                categoryView.setTextColor(context.getResources().getColor(R.color.a2875e));
                moreButton.setBackgroundResource(R.drawable.round_half_corner_square_color);
                moreButton.setTextColor(context.getResources().getColor(R.color.white_main));
            }
            moreButton.setVisibility(View.VISIBLE);
            // The tag marks the button's action: "add" is set only for a book that is not yet on
            // the shelf in list mode, and every other case keeps "other".
            moreButton.setTag("other");
            if (displayMode == 2) {
                // List mode removes any arrow icon left over from a recycled carousel page.
                moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                // For flag type "2" the entry is a book: the button offers to add it to the shelf,
                // and otherwise opens it with the entry's text or a default label.
                if ("2".equals(bannerItem.getBanner_flag_type())) {
                    boolean isAdded = PickupPresenter.getInstance().isOnShelf(bannerItem.getBookid());
                    if (!isAdded) {
                        moreButton.setText("加入书架");
                        moreButton.setTag("add");
                    } else {
                        if (StringUtils.isEmpty(bannerItem.getButton_text())) {
                            moreButton.setText("立即阅读");
                        } else {
                            moreButton.setText(bannerItem.getButton_text());
                        }
                    }
                } else {
                    if (StringUtils.isEmpty(bannerItem.getButton_text())) {
                        moreButton.setText("立即阅读");
                    } else {
                        moreButton.setText(bannerItem.getButton_text());
                    }
                }
            } else {
                // Carousel pages offer to show more: with a down arrow when the bookshelf tab is
                // on, and as plain text otherwise.
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_arrow_red_full_down), null);
                    moreButton.setText("展开更多");
                } else {
                    moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    moreButton.setText("查看更多");
                }
            }
            // Binds the native ad only when the holder was built for ads and the entry carries
            // one; in every other case the entry-page path below runs.
            if (isWxAd && bannerItem.getWxAdvNativeAd() != null) {
                WXAdvNativeAd wxAdvNativeAd = bannerItem.getWxAdvNativeAd();
                adTitleView.setText(wxAdvNativeAd.getTitle());
                adDescView.setText(wxAdvNativeAd.getDesc());
                moreButton.setText(wxAdvNativeAd.getButtonText());
                // With a logo URL the logo image is shown next to the label; without one the image
                // is hidden and the label ends in " - " and the ad source.
                if (!TextUtils.isEmpty(wxAdvNativeAd.getAdLogo())) {
                    adLogoView.setVisibility(View.VISIBLE);
                    adLogoInfoView.setText(AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert);
                    Glide.with(context)
                            .load(wxAdvNativeAd.getAdLogo())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.ic_default_cover)
                            .into(adLogoView);
                } else {
                    adLogoView.setVisibility(View.GONE);
                    String logoInfo = context.getResources().getString(AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert) + " - " + wxAdvNativeAd.getSource();
                    adLogoInfoView.setText(logoInfo);
                }
                // The title, description, media and button views are attached to the ad view, and
                // then the ad is set.
                wxAdView.setTitleView(adTitleView);
                wxAdView.setDescView(adDescView);
                wxAdView.setMediaView(mediaView);
                wxAdView.setCallToActionView(moreButton);
                wxAdView.setNativeAd(wxAdvNativeAd);
            } else {
                // A null image group means the layout has no entry views, so the entry is only
                // logged.
                if (imageGroup != null) {
                    // The click captures this bind's position and entry; because it is set again
                    // on every bind, a recycled holder reports its new entry.
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onMoreClick(position, v, bannerItem);
                            }
                        }
                    });
                    // A cover URL that is not empty is URL-decoded before loading; an empty one is
                    // passed on as it is.
                    String cover = bannerItem.getMsg_cover();
                    if (!TextUtils.isEmpty(cover)) {
                        cover = Uri.decode(cover);
                    }
                    imageGroup.setCover(cover, bannerItem.getMark());
                    // The corner mark is hidden for every type except 1.
                    if (bannerItem.getType() != 1) {
                        imageGroup.setCornermarkViewVisibility(View.GONE);
                    }
                    // Shown only when the global take-tag switch is 1, the entry's tag type is 2,
                    // and a tag image URL exists.
                    if (PrefsHelper.getTakeTagSwitch() == 1 && bannerItem.getTake_tag_type() == 2 && !TextUtils.isEmpty(bannerItem.getTake_tag_info())) {
                        takeTagView.setVisibility(View.VISIBLE);
                        Glide.with(context).load(bannerItem.getTake_tag_info()).asBitmap().into(takeTagView);
                    } else {
                        takeTagView.setVisibility(View.GONE);
                    }
                    // Type 1 entries use their subtitle as the title, and others use msg; the
                    // subtitle row is hidden either way.
                    if (bannerItem.getType() == 1) {
                        titleView.setText(bannerItem.getSubtitle());
                        subtitleView.setVisibility(View.GONE);
                        introView.setIncludeFontPadding(false);
                        introView.setLines(2);
                    } else {
                        titleView.setText(bannerItem.getMsg());
                        subtitleView.setVisibility(View.GONE);
                        introView.setIncludeFontPadding(true);
                        introView.setLines(2);
                    }
                    // Strips line breaks, spaces and the other listed blank characters so the
                    // intro reads as one block. Example: " Part one\n begins " becomes
                    // "Partonebegins". A null desc gives an empty intro.
                    String desc = bannerItem.getDesc();
                    String description = "";
                    if (desc != null) {
                        description = desc.trim().replaceAll("\r\n", "").replaceAll("\n", "").replaceAll(" ", "")
                                .replaceAll(String.valueOf('　'), "").replaceAll(String.valueOf(' '), "")
                                .replaceAll(String.valueOf('　'), "");
                    }
                    introView.setText(description);

                    String category = "";
                    // With the bookshelf tab, the bottom text and the flag label come straight
                    // from the entry.
                    if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                        category = bannerItem.getBanner_bottom_text();
                        typeTagView.setVisibility(View.VISIBLE);
                        typeTagView.setText(bannerItem.getBanner_flag_text());
                    } else {
                        // Joins author, type and read count with " · ", skipping empty parts.
                        // Example: author "A", empty type and count "10k" give "A · 10k · ", and
                        // the check below trims it to "A · 10k".
                        category = StringUtils.isEmpty(bannerItem.getAuthor()) ? ""
                                : (bannerItem.getAuthor() + " · ");
                        category += StringUtils.isEmpty(bannerItem.getMsg_type()) ? ""
                                : (bannerItem.getMsg_type() + " · ");
                        category += StringUtils.isEmpty(bannerItem.getRead_count_cn()) ? ""
                                : (bannerItem.getRead_count_cn() + " · ");
                        // Removes only the last separator; when all parts are empty the text stays
                        // "".
                        if (category.endsWith(" · ")) {
                            category = category.substring(0, category.lastIndexOf(" · "));
                        }
                    }
                    categoryView.setText(category);
                    // The whole page reports onItemClick, and the button reports onMoreClick, with
                    // the same position and entry.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onItemClick(position, v, bannerItem);
                            }
                        }
                    });
                } else {
                    LogUtil.d("LiamSDK", "error: " + position + "adData: " + bannerItem);
                }
            }
        }
    }

    /**
     * Callbacks for page taps. The position is the adapter position, so in carousel mode it can be
     * a wrap-copy index.
     */
    public interface AdClickListener {
        void onItemClick(int position, View view, BookshelfAdRespBean.DataBean data);

        /**
         * Called from the entry page's button, whose tag tells "add" apart from "other".
         */
        void onMoreClick(int position, View view, BookshelfAdRespBean.DataBean data);
    }
}
