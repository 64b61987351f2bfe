/*
 * Drives an endless banner carousel: getItemCount reports Integer.MAX_VALUE whenever banners
 * exist, and getBanner folds any adapter position back onto the real list with a modulo.
 * setBanners replaces the contents in place and resets currentPosition. Each scrollToNext call
 * advances currentPosition by one and smooth-scrolls the shared layout manager to it. Each holder
 * shows either a round icon loaded by Glide (type 0) or a coloured title, plus a tip text,
 * coloured from the theme model given to setThemeModel. Clicks report the holder's last bound
 * banner to the registered listener.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读详情页轮播横幅
 */
public class BannerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context context;
    private List<NewReadDetailResp.DataBean.BannerInfo> banners;
    private OnBannerClickListener bannerClickListener;
    private ThemeClassifyResourceModel themeModel;
    private LinearLayoutManager layoutManager;
    private LinearSmoothScroller smoothScroller;
    /**
     * Virtual adapter position last targeted by scrollToNext; it only grows, and setBanners resets
     * it to 0.
     */
    private int currentPosition;

    public BannerAdapter2(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        inflater = LayoutInflater.from(context);
        // Built once and reused; each scrollToNext only sets a new target on it.
        smoothScroller = new LinearSmoothScroller(this.context) {
            @Override
            protected int getVerticalSnapPreference() {
                // For vertical scrolls, the target item's top edge is aligned with the list's top
                // edge.
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                // Scroll time is 3 ms per dp, so on a density-3 screen each pixel takes 1 ms and a
                // 150 px step lasts about 150 ms.
                return 3f / displayMetrics.density;
            }

        };
    }

    /**
     * Real number of banners, 0 for a null or empty list, as opposed to the virtual count from
     * getItemCount.
     */
    private int getBannerCount() {
        if (banners == null || banners.isEmpty()) {
            return 0;
        } else {
            return banners.size();
        }
    }

    /**
     * Maps a virtual position onto the real list: with 3 banners, position 7 gives 7 % 3 = index
     * 1. Returns null for a negative position or when there is no data.
     */
    public NewReadDetailResp.DataBean.BannerInfo getBanner(int position) {
        if (position < 0 || banners == null || banners.isEmpty()) {
            return null;
        } else {
            return banners.get(position % banners.size());
        }
    }

    public void scrollToNext() {
        // With one banner or none there is nothing to rotate to, so no scroll starts.
        if (getBannerCount() <= 1) {
            return;
        }
        // Targets the next virtual position; getBanner wraps it, so with 3 banners position 3
        // shows the first banner again.
        smoothScroller.setTargetPosition(++currentPosition);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's
     * reference; the argument must not be null.
     */
    public void setBanners(List<NewReadDetailResp.DataBean.BannerInfo> banners) {
        if (this.banners == null) {
            this.banners = new ArrayList<>();
        } else {
            this.banners.clear();
        }
        this.banners.addAll(banners);
        currentPosition = 0;
        notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        bannerClickListener = listener;
    }

    /**
     * Full refresh so every visible holder rebinds with the new theme colours.
     */
    public void setThemeModel(ThemeClassifyResourceModel model) {
        themeModel = model;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Any non-empty list reports Integer.MAX_VALUE items so scrolling never reaches an end;
        // getBanner folds each position back onto the real list.
        return banners == null || banners.isEmpty() ? 0 : Integer.MAX_VALUE;
        //banner循环滚动
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bind(getBanner(position), themeModel);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_new_read_detail_banner, parent, false);
        return new BannerViewHolder(view);
    }

    public interface OnBannerClickListener {
        void onBannerClick(NewReadDetailResp.DataBean.BannerInfo banner);
    }

    /**
     * Keeps the banner from the last bind so the click handler reports current data.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView contentView;
        private TextView pointView;
        private CircleImageView iconView;
        private NewReadDetailResp.DataBean.BannerInfo banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_banner_name);
            contentView = itemView.findViewById(R.id.tv_banner_content);
            pointView = itemView.findViewById(R.id.tv_banner_point);
            iconView = itemView.findViewById(R.id.iv_banner_icon);
            // Attached once per holder; it reads the banner field at click time, so a recycled
            // holder reports what it now shows, which may be null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClick(banner);
                    }
                }
            });
        }

        public void bind(NewReadDetailResp.DataBean.BannerInfo banner, ThemeClassifyResourceModel themeModel) {
            this.banner = banner;
            // Colours are applied before the null check, so even an empty bind follows the theme.
            contentView.setTextColor(ReaderThemeHelper.getMinorColor(themeModel));
            pointView.setTextColor(ReaderThemeHelper.getMinorColor(themeModel));
            if (banner == null) {
                return;
            }
            // Type 0 shows the icon in place of the title; every other type shows the title.
            if (banner.getType() == 0) {
                iconView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                // Loads the icon as a bitmap sized to 24 dp square, caches it on disk, and shows
                // default_avatar while loading and on failure.
                Glide.with(context)
                        .load(banner.getIcon_url())
                        .asBitmap()
                        .dontAnimate()
                        .override(DensityUtil.dp2px(24.0F), DensityUtil.dp2px(24.0F))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(iconView);
            } else {
                iconView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                // Without a title colour the theme's minor colour is used; otherwise the string is
                // parsed.
                if (TextUtils.isEmpty(banner.getTitle_color())) {
                    nameView.setTextColor(ReaderThemeHelper.getMinorColor(themeModel));
                } else {
                    // Fallback kept when parsing the given colour string throws.
                    int color = context.getResources().getColor(R.color.red_main);
                    try {
                        color = Color.parseColor(banner.getTitle_color());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    nameView.setTextColor(color);
                }
                nameView.setText(banner.getTitle());
            }
            contentView.setText(banner.getTip());
        }
    }
}
