package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.GiftV2Bean;
import com.zennora.reader.tianman.R;

import java.util.List;

/**
 * The pages of the batch reward panel's gifts, eight a page in two rows of four. The pages read
 * the screen's gift list itself, so gifts it removes leave the pages. One gift is selected (page
 * and slot); tapping it again sends it, a combo makes it pulse. Package gifts (mode 1) show how
 * many are left and, for timed ones, the seconds left.
 */
public class GiftPagerAdapter2 extends PagerAdapter {

    private static final int PAGE_SIZE = 8;

    private final Context context;
    private final List<GiftV2Bean> gifts;
    private final int packageMode;
    private final GiftAdapterEvents.GiftAdapterListener listener;
    private final SparseArray<RecyclerView> pages = new SparseArray<>();
    private int selectedPage;
    private int selectedSlot;

    public GiftPagerAdapter2(Context context, List<GiftV2Bean> gifts, int packageMode,
                             GiftAdapterEvents.GiftAdapterListener listener) {
        this.context = context;
        this.gifts = gifts;
        this.packageMode = packageMode;
        this.listener = listener;
        int savedId = ReaderConfig2.getInstance().getGiftId();
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            if (gifts.get(i).id == savedId) {
                selectedPage = i / PAGE_SIZE;
                selectedSlot = i % PAGE_SIZE;
                break;
            }
        }
        GiftV2Bean selected = getSelectedGift();
        if (selected != null && listener != null) {
            listener.onGiftChanged(selectedPage, selectedSlot, selected);
        }
    }

    /** The page of the gift selected at first. */
    public int getInitialPage() {
        return selectedPage;
    }

    private GiftV2Bean getSelectedGift() {
        int index = selectedPage * PAGE_SIZE + selectedSlot;
        return gifts != null && index >= 0 && index < gifts.size() ? gifts.get(index) : null;
    }

    public void selectItem(int page, int slot) {
        selectedPage = page;
        selectedSlot = slot;
        refreshPages();
    }

    /**
     * Redraws a timed gift. When the gift is about to go, tells whether its going removes a page
     * (it was alone on the last page).
     */
    public boolean refreshCountDownItem(int page, int slot, boolean removing) {
        if (!removing) {
            RecyclerView view = pages.get(page);
            if (view != null && view.getAdapter() != null) {
                view.getAdapter().notifyItemChanged(slot);
            }
            return false;
        }
        return willRemovePage();
    }

    /** Redraws the selected gift's count; when it is about to go, tells whether a page goes too. */
    public boolean refreshSelectedCount(boolean removing) {
        if (!removing) {
            refreshPages();
            return false;
        }
        return willRemovePage();
    }

    private boolean willRemovePage() {
        return gifts != null && (gifts.size() - 1) % PAGE_SIZE == 0;
    }

    /** Starts over after gifts left: the first gift is selected and the pages are rebuilt. */
    public void resetPages() {
        selectedPage = 0;
        selectedSlot = 0;
        notifyDataSetChanged();
        refreshPages();
        GiftV2Bean selected = getSelectedGift();
        if (selected != null && listener != null) {
            listener.onGiftChanged(0, 0, selected);
        }
        if (listener != null) {
            listener.onRewardRefresh();
        }
    }

    /** The combo pulse of the selected gift. */
    public void performDoubleHit() {
        View cell = selectedCell();
        if (cell != null) {
            cell.animate().cancel();
            cell.setScaleX(1.2f);
            cell.setScaleY(1.2f);
            cell.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }

    public void resetAnimation() {
        View cell = selectedCell();
        if (cell != null) {
            cell.animate().cancel();
            cell.setScaleX(1f);
            cell.setScaleY(1f);
        }
    }

    private View selectedCell() {
        RecyclerView page = pages.get(selectedPage);
        RecyclerView.ViewHolder holder = page == null ? null : page.findViewHolderForAdapterPosition(selectedSlot);
        return holder == null ? null : holder.itemView;
    }

    public void release() {
        resetAnimation();
        pages.clear();
    }

    private void refreshPages() {
        for (int i = 0; i < pages.size(); i++) {
            RecyclerView.Adapter adapter = pages.valueAt(i).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        int size = gifts == null ? 0 : gifts.size();
        return (size + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new GridLayoutManager(context, 4));
        view.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false));
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, int slot) {
                final GiftV2Bean gift = gifts.get(page * PAGE_SIZE + slot);
                GlideUtils.loadImgFromUrl(context, gift.icon, (ImageView) holder.getView(R.id.iv_icon));
                holder.setText(R.id.tv_name, gift.text);
                if (packageMode == 1) {
                    holder.setText(R.id.tv_price, gift.count_down > 0
                            ? context.getString(R.string.gift_count_down, gift.count, gift.count_down)
                            : context.getString(R.string.gift_count, gift.count));
                } else {
                    holder.setText(R.id.tv_price, context.getString(R.string.gift_price, gift.price));
                }
                boolean selected = page == selectedPage && slot == selectedSlot;
                holder.itemView.setBackgroundColor(selected ? 0x33E4393C : 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        if (listener == null || pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (page == selectedPage && pos == selectedSlot) {
                            listener.onGiftClicked(gift);
                        } else {
                            listener.onGiftChanged(page, pos, gift);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return gifts == null ? 0 : Math.max(0, Math.min(PAGE_SIZE, gifts.size() - page * PAGE_SIZE));
            }
        });
        pages.put(page, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        container.removeView((View) object);
    }
}
