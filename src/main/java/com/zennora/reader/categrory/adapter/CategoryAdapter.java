/*
 * Shows a category list in a RecyclerView grid using six row kinds: a title, a cover-and-name hot
 * cell and a text-only cell, each in a V2 and a V3 layout. getItemViewType picks the kind from
 * each CategoryBean and the ReaderConfigUtil flag. onCreateViewHolder inflates the matching
 * layout, onBindViewHolder dispatches by holder class, and the span lookup installed on attach
 * sizes each kind. setData replaces the list and the compactStyle flag, which the hot-cell holders
 * read on every bind. Each holder tags its view with its position for CategoryGridItemDecoration
 * and forwards taps to the shared OnItemClickListener.
 */
package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.view.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once from the constructor's Context and reused for every holder that is inflated.
     */
    private final LayoutInflater inflater;
    /**
     * Stays null until the first setData. Until then getItemCount reports 0, so RecyclerView never
     * asks for a view type or a binding on a null list.
     */
    private List<CategoryBean> categoryList;

    /**
     * Read when a click happens rather than at bind time, so a listener set after items are bound
     * still receives their taps. While it is null, taps are ignored.
     */
    private OnItemClickListener listener;

    /**
     * Set on each setData call. Only the two hot-cell holders read it, to pick text size and
     * margins.
     */
    private boolean compactStyle;

    public CategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    // View types: 1 v2 other, 2 v2 hot, 3 v2 title, 4 v3 other, 5 v3 hot, 6 v3 title
    @Override
    public int getItemViewType(int position) {
        // Titles are checked first, so a title whose label id is "0" still gets a title type.
        if (categoryList.get(position).isTitle()) {
            return ReaderConfigUtil.isCategoryOptimizeV2Enabled() ? 6 : 3;
        }
        // Non-title beans must carry a non-null label id, since equals is called on it here.
        if (categoryList.get(position).getLabel_id().equals("0")) {
            // Label "0" beans in channel 3 always use type 2 (HotBookV2ViewHolder), even with the
            // flag on. With the flag on, other label "0" beans use type 4, which
            // onCreateViewHolder builds as OtherV3ViewHolder.
            if(categoryList.get(position).getChannel_id() == 3) {
                return 2;
            }
            return ReaderConfigUtil.isCategoryOptimizeV2Enabled() ? 4 : 2;
        }
        // Beans with any other label id get type 5 (HotBookV3ViewHolder) with the flag on and type
        // 1 (OtherV2ViewHolder) with it off. For example, label "7" with the flag off yields 1.
        return ReaderConfigUtil.isCategoryOptimizeV2Enabled() ? 5 : 1;
    }

    /**
     * Bounds-checked lookup. It returns null for an empty or unset list and for any position
     * outside 0..getItemCount()-1, instead of throwing.
     */
    public CategoryBean getItem(int position) {
        if (categoryList == null || categoryList.size() <= 0 || position < 0 || position >= getItemCount()) {
            return null;
        }
        return categoryList.get(position);
    }

    /**
     * Copies the given beans into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter. data must be non-null, because addAll is called on it.
     */
    public void setData(List<CategoryBean> data, boolean compactStyle) {
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }

        categoryList.clear();
        categoryList.addAll(data);
        this.compactStyle = compactStyle;
        // A full refresh rebinds every visible holder, which is what makes a changed compactStyle
        // reach cells already on screen.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    /**
     * Only a GridLayoutManager gets the span lookup, and only if it is already set on the
     * RecyclerView when the adapter is attached. Otherwise getLayoutManager returns something else
     * or null and no lookup is installed.
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Types 3 and 6 take 6 spans, 2 and 5 take 3, and everything else takes 2. In
                    // a six-span grid a title fills its row, types 2 and 5 sit two per row and the
                    // rest three per row.
                    int type = getItemViewType(position);
                    switch (type) {
                        case 3:
                        case 6:
                            return 6;
                        case 2:
                        case 5:
                            return 3;
                        default:
                            return 2;
                    }
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by view type. Each holder receives the bean at
        // this position and the position itself, which it stores as the view tag.
        if (holder instanceof OtherV2ViewHolder) {
            OtherV2ViewHolder otherViewHolder = (OtherV2ViewHolder) holder;
            otherViewHolder.bind(position, categoryList.get(position));
        } else if (holder instanceof HotBookV2ViewHolder) {
            HotBookV2ViewHolder normalViewHolder = (HotBookV2ViewHolder) holder;
            normalViewHolder.bind(position, categoryList.get(position));
        } else if (holder instanceof TitleV2ViewHolder) {
            TitleV2ViewHolder titleViewHolder = (TitleV2ViewHolder) holder;
            titleViewHolder.bind(position, categoryList.get(position));
        } else if (holder instanceof OtherV3ViewHolder) {
            OtherV3ViewHolder otherViewHolder = (OtherV3ViewHolder) holder;
            otherViewHolder.bind(position, categoryList.get(position));
        } else if (holder instanceof HotBookV3ViewHolder) {
            HotBookV3ViewHolder normalViewHolder = (HotBookV3ViewHolder) holder;
            normalViewHolder.bind(position, categoryList.get(position));
        } else if (holder instanceof TitleV3ViewHolder) {
            TitleV3ViewHolder titleViewHolder = (TitleV3ViewHolder) holder;
            titleViewHolder.bind(position, categoryList.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1, 2, 4, 5 and 6 get their own layouts. Type 3 and any other value fall through to
        // the V2 title layout.
        if(viewType == 1) {
            return new OtherV2ViewHolder(inflater.inflate(R.layout.category_list_item_v2_other, parent, false));
        }else if(viewType == 2){
            return new HotBookV2ViewHolder(inflater.inflate(R.layout.category_list_item_v2_hot, parent, false));
        }else if(viewType == 4){
            return new OtherV3ViewHolder(inflater.inflate(R.layout.category_list_item_v3_other, parent, false));
        }else if(viewType == 5){
            return new HotBookV3ViewHolder(inflater.inflate(R.layout.category_list_item_v3_hot, parent, false));
        }else if(viewType == 6){
            return new TitleV3ViewHolder(inflater.inflate(R.layout.category_list_item_v3_title, parent, false));
        }
        return new TitleV2ViewHolder(inflater.inflate(R.layout.category_list_item_v2_title, parent, false));
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryBean categoryBean, int position);
    }

    /**
     * Title row: it sets only a top margin and the text.
     */
    public class TitleV2ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleV2ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_title);
        }

        public void bind(int position, CategoryBean item) {
            // The tag is set before the null check, so CategoryGridItemDecoration can read it even
            // from a hidden row.
            itemView.setTag(position);
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // The cast requires the RecyclerView to use a GridLayoutManager. Label "0" titles get
            // an 8dp top margin and all others get 17dp.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if ("0".equals(item.getLabel_id())) {
                lp.setMargins(0, DensityUtil.dp2px(8), 0, 0);
            } else {
                lp.setMargins(0, DensityUtil.dp2px(17), 0, 0);
            }
            // Setting the params back is what makes the in-place margin change take effect on the
            // next layout pass.
            itemView.setLayoutParams(lp);
            titleView.setText(item.getName());
        }
    }

    /**
     * Cover-and-name cell with a hot badge.
     */
    public class HotBookV2ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView coverView;
        private TextView nameView;
        private ImageView hotLogo;

        HotBookV2ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_book_img);
            nameView = itemView.findViewById(R.id.tv_hot_name);
            hotLogo = itemView.findViewById(R.id.iv_hot_logo);
        }

        public void bind(int position, final CategoryBean item) {
            itemView.setTag(position);
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // Loads the cover with the application as Glide's context, so the request is not bound
            // to an activity's lifecycle. The default cover shows while loading and when loading
            // fails, and the disk cache keeps both the source and the transformed image.
            Glide.with(WKRApplication.getInstance())
                    .load(item.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .error(R.drawable.ic_default_cover)
                    .into(coverView);
            final ConstraintLayout.LayoutParams nameViewLP = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            final ConstraintLayout.LayoutParams coverViewLP = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();

            // Sizes and margins are set on every bind, in both branches, because a recycled holder
            // may carry values from the other style. Compact uses a 15sp name, a 12dp left margin
            // on the name and a 12dp right margin on the cover. Otherwise it uses 16sp, 16dp on
            // both sides of the name and 16dp to the right of the cover.
            if (compactStyle) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                nameViewLP.setMargins(DensityUtil.dp2px(12), 0, 0, 0);
                coverViewLP.setMargins(0, 0, DensityUtil.dp2px(12), 0);
            } else {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                nameViewLP.setMargins(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16), 0);
                coverViewLP.setMargins(0, 0, DensityUtil.dp2px(16), 0);
            }
            nameView.setLayoutParams(nameViewLP);
            coverView.setLayoutParams(coverViewLP);
            nameView.setText(item.getName());
            // Only is_hot equal to 1 shows the badge. Any other value hides it, which also clears
            // a badge left over from a previous bind.
            if (item.getIs_hot() == 1) {
                hotLogo.setVisibility(View.VISIBLE);
            }else {
                hotLogo.setVisibility(View.GONE);
            }
            // The click handler captures this bind's item and position. Because setData rebinds
            // everything, they match the list until the next change.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
    }

    /**
     * Text-only cell whose badge is driven by is_hot.
     */
    public class OtherV2ViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private ImageView logoView;

        public OtherV2ViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_other_type);
            logoView = itemView.findViewById(R.id.iv_hot_logo);
        }

        public void bind(final int position, final CategoryBean item) {
            itemView.setTag(position);
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }

            if (item.getIs_hot() == 1) {
                logoView.setVisibility(View.VISIBLE);
            }else {
                logoView.setVisibility(View.GONE);
            }

            labelView.setText(item.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
    }

    /**
     * Same margins and text as the V2 title row, using the V3 layout.
     */
    public class TitleV3ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleV3ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_title);
        }

        public void bind(int position, CategoryBean item) {
            itemView.setTag(position);
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if ("0".equals(item.getLabel_id())) {
                lp.setMargins(0, DensityUtil.dp2px(8), 0, 0);
            } else {
                lp.setMargins(0, DensityUtil.dp2px(17), 0, 0);
            }
            itemView.setLayoutParams(lp);
            titleView.setText(item.getName());
        }
    }

    /**
     * Same cover loading, compact sizing and click handling as the V2 hot cell, but without a
     * badge.
     */
    public class HotBookV3ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView coverView;
        private TextView nameView;

        HotBookV3ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_book_img);
            nameView = itemView.findViewById(R.id.tv_hot_name);
        }

        public void bind(int position, final CategoryBean item) {
            itemView.setTag(position);
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            Glide.with(WKRApplication.getInstance())
                    .load(item.getCover())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_cover)
                    .error(R.drawable.ic_default_cover)
                    .into(coverView);
            final ConstraintLayout.LayoutParams nameViewLP = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            final ConstraintLayout.LayoutParams coverViewLP = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();

            if (compactStyle) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                nameViewLP.setMargins(DensityUtil.dp2px(12), 0, 0, 0);
                coverViewLP.setMargins(0, 0, DensityUtil.dp2px(12), 0);
            } else {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                nameViewLP.setMargins(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16), 0);
                coverViewLP.setMargins(0, 0, DensityUtil.dp2px(16), 0);
            }

            nameView.setLayoutParams(nameViewLP);
            coverView.setLayoutParams(coverViewLP);

            nameView.setText(item.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
    }

    /**
     * Text-only V3 cell whose badge depends on the adapter position, not on the bean.
     */
    public class OtherV3ViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private ImageView logoView;

        public OtherV3ViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_other_type);
            logoView = itemView.findViewById(R.id.iv_hot_logo);
        }

        public void bind(final int position, final CategoryBean item) {
            itemView.setTag(position);
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }

            // The badge shows for positions 1 through 4 inclusive. Position 0 hides it, 1 to 4
            // show it, and 5 and later hide it, whatever is_hot holds.
            if (position >= 1 && position <= 4) {
                logoView.setVisibility(View.VISIBLE);
            }else {
                logoView.setVisibility(View.GONE);
            }

            labelView.setText(item.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
    }
}
