package com.zennora.reader.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.RespBean.ReadBookEndRespBean;
import com.zennora.reader.tianman.R;

import java.util.List;

/**
 * The rows of the page shown when a book ends: a header with the shelf button, the book to read
 * on, and the books recommended at the bottom.
 */
public class BookEndHolders {

    public interface BookEndListener {
        void onAddShelfClick(ReadBookEndRespBean.DataBean dataBean);

        void onBookClick(ChapterBannerBookModel book);
    }

    /** Base of the rows: keeps the data bound last and colours the texts with the page colour. */
    abstract static class BookEndHolder extends RecyclerView.ViewHolder {
        protected final BookEndListener listener;
        private ReadBookEndRespBean.DataBean dataBean;

        BookEndHolder(View itemView, BookEndListener listener) {
            super(itemView);
            this.listener = listener;
        }

        public ReadBookEndRespBean.DataBean getDataBean() {
            return dataBean;
        }

        void bind(ReadBookEndRespBean.DataBean dataBean, String chapterEndColors) {
            this.dataBean = dataBean;
            if (!TextUtils.isEmpty(chapterEndColors)) {
                try {
                    int color = Color.parseColor(chapterEndColors);
                    tint(itemView, color);
                } catch (IllegalArgumentException ignored) {
                    // a colour the page does not know keeps the layout's colours
                }
            }
        }

        private static void tint(View view, int color) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    tint(((ViewGroup) view).getChildAt(i), color);
                }
            }
        }

        void bindBook(final ChapterBannerBookModel book) {
            if (book == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            TextView nameView = itemView.findViewById(R.id.tv_book_name);
            TextView descView = itemView.findViewById(R.id.tv_book_desc);
            ImageView coverView = itemView.findViewById(R.id.iv_cover);
            nameView.setText(book.getName());
            descView.setText(book.getDescription());
            GlideUtils.loadImgFromUrl(itemView.getContext(), book.getCover(), coverView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookClick(book);
                    }
                }
            });
        }
    }

    /** The header: the shelf button with the text the server gives. */
    public static class HeaderHolder extends BookEndHolder {
        private final TextView shelfButton;

        public HeaderHolder(View itemView, BookEndListener listener) {
            super(itemView, listener);
            shelfButton = itemView.findViewById(R.id.tv_add_shelf_text);
        }

        public void bindData(int position, final ReadBookEndRespBean.DataBean dataBean, String chapterEndColors,
                             boolean reportEnabled) {
            bind(dataBean, chapterEndColors);
            String text = dataBean == null || dataBean.buttons == null || dataBean.buttons.isEmpty()
                    ? null : dataBean.buttons.get(0).btn_add_shelf_txt;
            shelfButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            shelfButton.setText(text);
            shelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddShelfClick(dataBean);
                    }
                }
            });
        }
    }

    /** The book to read on. */
    public static class ReadOnHolder extends BookEndHolder {
        public ReadOnHolder(View itemView, BookEndListener listener) {
            super(itemView, listener);
        }

        public void bindData(int position, ReadBookEndRespBean.DataBean dataBean, String chapterEndColors,
                             boolean reportEnabled, int pageStyle) {
            bind(dataBean, chapterEndColors);
            List<ChapterBannerBookModel> books = dataBean == null || dataBean.read_rec == null ? null : dataBean.read_rec.list;
            bindBook(books == null || books.isEmpty() ? null : books.get(0));
        }
    }

    /** The first book recommended at the bottom. */
    public static class BottomRecommendHolder extends BookEndHolder {
        public BottomRecommendHolder(View itemView, int pageStyle, BookEndListener listener) {
            super(itemView, listener);
        }

        public void bindData(int position, ReadBookEndRespBean.DataBean dataBean, String chapterEndColors,
                             boolean reportEnabled) {
            bind(dataBean, chapterEndColors);
            ChapterBannerBookModel book = null;
            if (dataBean != null && dataBean.book_rec != null && dataBean.book_rec.list != null
                    && !dataBean.book_rec.list.isEmpty() && dataBean.book_rec.list.get(0).list != null
                    && !dataBean.book_rec.list.get(0).list.isEmpty()) {
                book = dataBean.book_rec.list.get(0).list.get(0);
            }
            bindBook(book);
        }
    }
}
