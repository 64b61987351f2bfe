/*
 * Lists recommended books in rows showing a cover decoded from a local file, the title, author,
 * first category and an add-to-shelf state, all tinted with a text color scheme. setData swaps in
 * both the list and the scheme and redraws every row. onBindViewHolder hands each row its item,
 * its position, the item count and the scheme through RecommendViewHolder.bind, and the holder
 * looks up its child views once at creation.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.engine.ad.cache.AdBitmapCache;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.tianman.R;

import java.util.List;

public class RecommendBookAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference as given to setData; null means the adapter shows no rows.
     */
    private List<RecommendItemBean> books;
    private ReaderThemeHelper.TextColorScheme themeConfig;

    public RecommendBookAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return books == null? 0 : books.size();
    }

    public RecommendItemBean getItem(int position){
        // Returns null for a missing or empty list, or for any out-of-range position, instead of
        // throwing.
        if(books == null || books.size()<= 0 || position <0 || position >= getItemCount()){
            return null;
        }
        return books.get(position);
    }

    public void setData(List<RecommendItemBean> books, ReaderThemeHelper.TextColorScheme colorScheme){
        this.books = books;
        this.themeConfig = colorScheme;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the list directly and passes the item count so that bind can hide the divider on
        // the last row.
        if(holder instanceof RecommendViewHolder){
            ((RecommendViewHolder) holder).bind(getItemCount(), position ,books.get(position), themeConfig);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendViewHolder(inflater.inflate(R.layout.item_single_page_recommend, parent, false));
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder{
        private final TextView titleView;
        private final ImageView coverView;
        private final TextView authorView;
        private final TextView categoryView;
        private final View dividerView;
        private final ImageView shelfIconView;
        private final TextView shelfTextView;
        RecommendViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
            coverView = itemView.findViewById(R.id.iv_cover);
            authorView = itemView.findViewById(R.id.tv_author_name);
            categoryView = itemView.findViewById(R.id.tv_cate);
            dividerView = itemView.findViewById(com.shengpay.aggregate.R.id.view_line);
            ViewGroup shelfContainer = itemView.findViewById(R.id.ll_add_shelf);
            shelfIconView = itemView.findViewById(R.id.iv_add_shelf_icon);
            shelfTextView = itemView.findViewById(R.id.tv_add_shelf_text);

        }

        /**
         * A null item hides the row. For a non-null item the colors are read from colorScheme
         * unconditionally, so it must be set.
         */
        public void bind(int itemCount, int pos, RecommendItemBean item, ReaderThemeHelper.TextColorScheme colorScheme){
            if(item == null){
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // On the last row the divider is INVISIBLE rather than GONE, so it keeps its space;
            // with 3 items only position 2 hides it.
            dividerView.setVisibility(pos==itemCount-1? View.INVISIBLE: View.VISIBLE);
            List<String> localPaths = item.getImageLocalPaths();
            Bitmap bitmap;
            // When the book is already on the shelf, the booked icon and label use the scheme's
            // minor color. Otherwise the add icon and label use red_main regardless of the theme.
            if(item.isHasShelf()){
                shelfIconView.setImageResource(R.drawable.icon_add_booked);
                shelfIconView.setColorFilter(colorScheme.getMinorColor());
                shelfTextView.setText("已在书架");
                shelfTextView.setTextColor(colorScheme.getMinorColor());
            }else {
                shelfIconView.setImageResource(R.drawable.ic_add_shelf);
                shelfIconView.setColorFilter(itemView.getContext().getResources().getColor(R.color.red_main));
                shelfTextView.setText("加入书架");
                shelfTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.red_main));
            }
            // The cover is decoded synchronously from the first local path. The cached default
            // bitmap is used when there is no path, when decoding returns null, or when the bitmap
            // is recycled.
            if(localPaths == null || localPaths.isEmpty()){
                bitmap = AdBitmapCache.getInstance().getDefaultBitmap();
            }else {
                bitmap = BitmapFactory.decodeFile(localPaths.get(0));
            }
            if(bitmap == null || bitmap.isRecycled()) {
                bitmap = AdBitmapCache.getInstance().getDefaultBitmap();
            }
            coverView.setImageBitmap(bitmap);
            titleView.setText(item.getTitle());
            titleView.setTextColor(colorScheme.getMainColor());
            categoryView.setTextColor(colorScheme.getMinorColor());
            authorView.setTextColor(colorScheme.getMinorColor());
            dividerView.setBackgroundColor(colorScheme.getBorderColor());
            authorView.setText(item.getAuthor_name());
            categoryView.setText(item.getBook_cate1());
        }
    }
}
