/*
 * Feeds a RecyclerView of featured book cards from a list of BookInfoBean that only grows. Each
 * bind first gives the row a fresh random color from one of two palettes. It then fills the cover,
 * texts, read status and a five-star row, and wires the button and the whole card to the same
 * click listener. The bean stored in the holder during bind is read back when the view is attached
 * to the window, and is used to report a show event to StatReporter. New data arrives through
 * appendBooks, which notifies only the inserted range.
 */
package com.zennora.reader.adapter.bookstore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.ad.bases.utils.CollectionUtils;
import com.zennora.reader.data.AuthBlockChecker;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MustSeeBookAdapter extends RecyclerView.Adapter<MustSeeBookAdapter.MustSeeViewHolder> {

    /**
     * Backing list. getBooks exposes this same instance, so changes made through it reach the
     * adapter without any notify call.
     */
    private final List<BookInfoBean> books = new ArrayList<>();
    private final LayoutInflater inflater;
    private final OnItemClickListener itemClickListener;
    private final Random random;
    /**
     * Paired palettes: one random index picks an entry from either array. Both hold six strings,
     * so an index drawn from lightColors.length is also valid for darkColors.
     */
    private final String[] darkColors = new String[]{"#67564A", "#3F3861", "#19415C", "#875570", "#34446A", "#444823"};
    private final String[] lightColors = new String[]{"#E0DDDA", "#D8D6DF", "#D0D8DE", "#CD65AC", "#8477B9", "#6CB078"};
    /**
     * Page name passed as the first argument of every show report.
     */
    private String sourcePage = "";

    public MustSeeBookAdapter(Context context, String page, OnItemClickListener listener) {
        this.sourcePage = page;
        this.itemClickListener = listener;
        this.inflater = LayoutInflater.from(context);
        this.random = new Random();
    }

    /**
     * Fills the row from books.get(position). When the bean or its book is null, the holder's
     * views and stored item are left as they were.
     */
    private void bindItem(MustSeeViewHolder holder, final int position) {
        final BookInfoBean item = books.get(position);
        if (item != null && item.book != null) {
            // Stored so that onViewAttachedToWindow can report which book was shown.
            holder.setItem(item);
            holder.coverImage.setCover(item.book.getCover());
            holder.contentView.setText(item.book.getDescription());
            holder.nameView.setText(item.book.getName());
            holder.authorView.setText("作者：" + item.book.getAuthor_name());
            // A missing read status or zero progress counts as unread: the status label is shown
            // and the button gets the first label. Any progress hides the status label and sets
            // the second label.
            BookReadStatusModel readStatus = BookShelfDao.getInstance().getReadStatus(item.book.getId());
            if (readStatus == null || readStatus.getProgress() == 0F) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.actionButton.setText("立即阅读");
            } else {
                holder.statusView.setVisibility(View.GONE);
                holder.actionButton.setText("继续阅读");
            }
            holder.introView.setText(item.book.short_intro);
            // A new StarRatingAdapter is made per bind. setRating is called after setAdapter and
            // triggers notifyDataSetChanged, so the five stars redraw for this book's
            // recommend_star.
            StarRatingAdapter adapter = new StarRatingAdapter(holder.starList.getContext());
            holder.starList.setAdapter(adapter);
            adapter.setRating(item.book.recommend_star);
            // The button and the root share the listener. Both capture the position and bean of
            // this bind, not the holder's later adapter position.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item, position);
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item, position);
                    }
                }
            });
        }
    }

    /**
     * Runs before bindItem on every bind, so a row gets a new random color each time it is bound,
     * including when it scrolls back into view.
     */
    private void applyRandomStyle(MustSeeViewHolder holder) {
        // A horizontal manager with scrolling disabled keeps the star row fixed. It is installed
        // before bindItem sets the star adapter.
        holder.starList.setLayoutManager(new LinearLayoutManager(holder.starList.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        int random = this.random.nextInt(lightColors.length);
        // -1 is opaque white in ARGB, and stays the color if parsing throws.
        int bgColor = -1;
        try {
            // When AuthBlockChecker.isBlocked() is true, the light palette is used; otherwise the
            // dark one, at the same index.
            if (AuthBlockChecker.isBlocked()) {
                bgColor = Color.parseColor(lightColors[random]);
            } else {
                bgColor = Color.parseColor(darkColors[random]);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        holder.authorView.setTextColor(bgColor);
        holder.contentView.setTextColor(bgColor);
        holder.nameView.setTextColor(bgColor);
        holder.recommendTitleView.setTextColor(bgColor);
        // The bottom strip uses the same color at 20% alpha through applyAlpha.
        holder.bottomView.setBackgroundColor(applyAlpha(0.2f, bgColor));
        float[] outer = new float[8];
        // All eight radii (x and y for each of the four corners) are set to 18dp converted to
        // pixels. This gives the button a rounded, filled background in the row color.
        Arrays.fill(outer, DensityUtil.dp2px(18f));
        RoundRectShape roundRectShape = new RoundRectShape(outer, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(bgColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        holder.actionButton.setBackground(drawable);
    }

    public List<BookInfoBean> getBooks() {
        return this.books;
    }

    @Override
    public void onBindViewHolder(MustSeeViewHolder holder, int position) {
        applyRandomStyle(holder);
        bindItem(holder, position);
    }

    @Override
    public MustSeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_book_store_must_see, parent, false);
        return new MustSeeViewHolder(itemView, itemClickListener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MustSeeViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Fires each time the view is attached, so one book can be reported many times as it
        // scrolls in and out. Holders never bound with a non-null book report nothing.
        if (holder != null && holder.getItem() != null && holder.getItem().book != null) {
            StatReporter.getInstance().reportShow(sourcePage, "wkr281", null, "wkr2810101", -1, null, System.currentTimeMillis(), holder.getItem().book.getId(), null);

        }
    }

    /**
     * Null or empty input is ignored and sends no notification.
     */
    public void appendBooks(List<BookInfoBean> newBooks) {
        if (CollectionUtils.isEmpty(newBooks)) {
            return;
        }
        books.addAll(newBooks);
        // The insert start is the old size. With 10 books and 4 new ones, the size becomes 14 and
        // the notified range starts at 10 with count 4.
        notifyItemRangeInserted(books.size() - newBooks.size(), newBooks.size());
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Caches the card's child views, found once at creation, and holds the bean last bound to it.
     */
    public static class MustSeeViewHolder extends RecyclerView.ViewHolder {
        RecyclerView starList;
        TomatoImageGroup coverImage;
        TextView recommendTitleView;
        TextView nameView;
        TextView contentView;
        TextView actionButton;
        TextView authorView;
        TextView statusView;
        TextView introView;
        View bottomView;
        ConstraintLayout rootView;
        BookInfoBean item;

        MustSeeViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_book_img);
            starList = itemView.findViewById(R.id.rv_star_list);
            recommendTitleView = itemView.findViewById(R.id.tv_recommend_title);
            authorView = itemView.findViewById(R.id.tv_book_author);
            contentView = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            nameView = itemView.findViewById(R.id.tv_book_name);
            bottomView = itemView.findViewById(R.id.v_bottom);
            actionButton = itemView.findViewById(R.id.tv_btn);
            statusView = itemView.findViewById(R.id.tv_status);
            introView = itemView.findViewById(R.id.tv_short_intro);
            rootView = itemView.findViewById(R.id.root_view);
        }

        public BookInfoBean getItem() {
            return item;
        }

        public void setItem(BookInfoBean item) {
            this.item = item;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BookInfoBean item, int position);
    }

    /**
     * Replaces the alpha byte of baseColor. Alpha is scaled to 0..255 and clamped, then shifted
     * into the top 8 bits over the low 24 RGB bits. For 0.2f, (int)(0.2f*255) = 51, so the result
     * is 0x33 followed by the original RGB.
     */
    public int applyAlpha(float alpha, int baseColor) {
        alpha = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return ((int) alpha << 24) + (baseColor & 0x00ffffff);
    }

}
