/*
 * Feeds banner images to the ExpandBannerView as a RecyclerView adapter that works in two display
 * modes. In mode 1, setBanners pads the list with a copy of the last banner at the front and a
 * copy of the first banner at the end. The scroll listener then jumps from a copy to its original
 * once a scroll settles on it, so swiping can go on without an end. In mode 2, the item count and
 * banner lookups use only the real banners and the jump logic is off. The same listener tells the
 * OnBannerChangeListener which banner is shown when scrolling stops, and clicks go to the
 * OnBannerItemClickListener with the bound banner.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.ExpandBannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends ExpandBannerView.BannerAdapter<BannerAdapter.BannerViewHolder> {
    /**
     * Backing list. After setBanners it holds the two loop copies whenever more than one banner
     * was given, so A,B,C is stored as C,A,B,C,A.
     */
    private List<BannerInfoBean> banners;
    private Context context;
    /**
     * Set once the single-banner case has been reported from onScrolled. setBanners resets it so
     * each new data set can report once again.
     */
    private boolean firstItemNotified;
    /**
     * 1 is the looping mode that isNormalMode checks. 2 disables the jump logic in onScrolled and
     * leaves the copies out of getItemCount.
     */
    private int displayMode = 1;

    public BannerAdapter(Context context) {
        this.context = context;
        this.banners = new ArrayList<>();
    }

    @Override
    public int getRealCount() {
        // Removes the two loop copies: the stored C,A,B,C,A gives 3. A single stored banner has no
        // copies and gives 1.
        int count = banners == null ? 0 : banners.size();
        if (count > 1) {
            count = count - 2;
        }
        return count;
    }

    @Override
    public boolean isNormalMode() {
        return displayMode == 1;
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Last reported first-visible position. It starts at -1 so the first idle state always
        // reports.
        private int lastPosition = -1;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int currentPosition = manager.findFirstVisibleItemPosition();
            // Reports only when scrolling has come to rest on a different position than last time,
            // so settling again on the same page sends nothing.
            if (bannerChangeListener != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (lastPosition != currentPosition) {
                    //当停止滑动时，通知Banner位置改变监听者，Banner的position发生了改变
                    BannerInfoBean bannerInfoBean = getBanner(currentPosition);
                    bannerChangeListener.onBannerChanged(bannerInfoBean);
                    lastPosition = currentPosition;
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (displayMode == 2) {
                return;
            }

            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstItemPosition < 0) {
                return;
            }

            View currentFirstView = layoutManager.findViewByPosition(firstItemPosition);
            if (currentFirstView == null) {
                return;
            }


            // Acts only when the first visible item sits flush at the left edge. The swap between
            // a copy and its original then happens while both show the same banner in the same
            // place.
            if (currentFirstView.getX() != 0) {
                return;
            }
            // With C,A,B,C,A the item count is 5. The leading copy at 0 jumps to 3, which is the
            // real C, and the trailing copy at 4 jumps to 1, which is the real A.
            if (firstItemPosition == 0) {
                //如果是第一个，滚动到倒数第二个
                boolean smoothScrollbarEnabled = layoutManager.isSmoothScrollbarEnabled();
                // The smooth-scrollbar setting is saved, turned off for the jump and then
                // restored.
                layoutManager.setSmoothScrollbarEnabled(false);
                layoutManager.scrollToPosition(getItemCount() - 2);
                layoutManager.setSmoothScrollbarEnabled(smoothScrollbarEnabled);

                //只有一个item的时候，一开始的位置就是0，所以就会绕过初始的0监听，再一次通知0的改变
                if (bannerChangeListener != null && banners != null && banners.size() == 1 && !firstItemNotified) {
                    bannerChangeListener.onBannerChanged(banners.get(0));
                    firstItemNotified = true;
                }

            } else if (firstItemPosition == getItemCount() - 1) {
                //如果是复制的最后一个,滚动到第二个
                boolean smoothScrollbarEnabled = layoutManager.isSmoothScrollbarEnabled();
                layoutManager.setSmoothScrollbarEnabled(false);
                layoutManager.scrollToPosition(1);
                layoutManager.setSmoothScrollbarEnabled(smoothScrollbarEnabled);
            }
        }
    };

    @Override
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        // Item count and position mapping both depend on the mode, so every row must be rebound.
        notifyDataSetChanged();
    }

    public BannerInfoBean getBanner(int position) {

        // Positions outside the current item count give null, which getAutoScrollInterval turns
        // into a zero interval.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        // In mode 2 the position is shifted by one to step past the leading copy. Values beyond
        // realCount - 1 are wrapped back by the real count.
        if (displayMode == 2) {
            int tmpPosition = position + 1;
            if (tmpPosition < 0) {
                tmpPosition += getRealCount();
            } else if (tmpPosition > getRealCount() - 1) {
                tmpPosition -= getRealCount();
            }

            position = tmpPosition;
        }

        return banners.get(position);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        holder.bindBanner(position, getBanner(position));
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setContentDescription("bookstore_banner_item");
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        BannerViewHolder holder = new BannerViewHolder(imageView);
        return holder;
    }

    public void setBanners(List<BannerInfoBean> banners) {
        if (this.banners == null) {
            this.banners = new ArrayList<>();
        } else {
            this.banners.clear();
        }
        if (banners != null && banners.size() > 0) {
            this.banners.addAll(banners);
        }
        // Copies are added only when there is more than one banner. A single banner stays alone,
        // which is why getRealCount keeps a count of 1.
        if (this.banners.size() > 1) {
            this.banners.add(0, this.banners.get(this.banners.size() - 1));
            this.banners.add(this.banners.get(1));
        }

        firstItemNotified = false;
        notifyDataSetChanged();
    }

    private OnBannerChangeListener bannerChangeListener;

    public void setBannerChangeListener(OnBannerChangeListener bannerChangeListener) {
        this.bannerChangeListener = bannerChangeListener;
    }

    private OnBannerItemClickListener itemClickListener;

    public void setItemClickListener(OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        if (displayMode == 1) {
            return banners == null ? 0 : banners.size();
        } else {
            return getRealCount();
        }
    }

    @Override
    public int getAutoScrollInterval(int realPosition) {
        BannerInfoBean bannerInfoBean = getBanner(realPosition);
        // The banner interval is in seconds and is converted to milliseconds, so 5 gives 5000.
        return bannerInfoBean == null ? 0 : bannerInfoBean.getInterval() * 1000;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (itemView instanceof ImageView) {
                imageView = (ImageView) itemView;
            }
        }

        public void bindBanner(int position, final BannerInfoBean bannerInfoBean) {
            if (imageView == null) {
                return;
            }
            Glide.with(context)
                    .load(bannerInfoBean.getMsg_cover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_bookcover)
                    .into(imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the item is not laid out
                    // in the adapter, and the click is dropped in that case.
                    if (itemClickListener != null && getAdapterPosition() != -1) {
                        itemClickListener.onItemClick(getAdapterPosition(), v, bannerInfoBean);
                    }
                }
            });
        }
    }

    public interface OnBannerChangeListener {
        void onBannerChanged(BannerInfoBean bannerInfo);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position, View view, BannerInfoBean bannerInfoBean);
    }
}
