/*
 * Fills a fixed set of book slots for a tag-style list, adding a hot icon, a type badge and a
 * category line to each book. bindBooks walks the child views of booksGroup and shows a slot for
 * each list entry that has a non-null book. It hands that slot to bindBook and blanks the rest. A
 * tap on a shown slot goes to onBookClick on the shared listener; these slots have no audio
 * button, and the cover always gets the book's own mark.
 */
package com.zennora.reader.bookstore.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

/**
 * Description: 书籍标签列表
 */
public class BookTagListHolder extends RecyclerView.ViewHolder implements BookStoreAdapter2.NodeItemListener {
    private final BookStoreAdapter2.BookStoreActionListener listener;
    private final ViewGroup booksGroup;

    public BookTagListHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);

        booksGroup = itemView.findViewById(R.id.ll_books_group);
        this.listener = listener;
    }

    private void bindBook(ViewGroup vg, final NewBookStoreListRespBean.ListBean listBean) {
        final BookInfoBean book = listBean.getBook();
        ImageView iv_huo = vg.findViewById(R.id.iv_huo);
        // Only hot_tag_status 1 shows the hot icon; every other value hides it.
        if (book.hot_tag_status == 1) {
            iv_huo.setVisibility(View.VISIBLE);
        }else {
            iv_huo.setVisibility(View.GONE);
        }
        TextView bookName = vg.findViewById(R.id.tv_book_name);
        bookName.setText(book.getName());
        TomatoImageGroup imgGroup = vg.findViewById(R.id.img_group);
        imgGroup.setCover(book.getCover(), book.getMark());

        ImageView iv_book_type = vg.findViewById(R.id.iv_book_type);

        // badge_type values 1 to 4 each pick their own badge drawable. 0, negative values and
        // anything above 4 hide the badge view.
        int badgeType = book.badge_type;
        if (badgeType == 1) {
            iv_book_type.setVisibility(View.VISIBLE);
            iv_book_type.setImageResource(R.drawable.icon_book_tip_free);
        }
        else if (badgeType == 2) {
            iv_book_type.setVisibility(View.VISIBLE);
            iv_book_type.setImageResource(R.drawable.icon_book_tip_store);
        }
        else if (badgeType == 3) {
            iv_book_type.setVisibility(View.VISIBLE);
            iv_book_type.setImageResource(R.drawable.icon_book_tip_original);
        }
        else if (badgeType == 4) {
            iv_book_type.setVisibility(View.VISIBLE);
            iv_book_type.setImageResource(R.drawable.icon_book_tip_newest);
        }
        else {
            iv_book_type.setVisibility(View.GONE);
        }

        LinearLayout layout_category = vg.findViewById(R.id.layout_category);
        TextView tvCate = vg.findViewById(R.id.tv_cate);
        // Without hot tag text, the line shows the grade string in the main red, aligned to the
        // start. With it, the tag text shows centred in gray. Gravity and colour are set in both
        // branches, so a recycled slot does not keep the other style.
        if (TextUtils.isEmpty(book.hot_tag_info)) {
            layout_category.setGravity(Gravity.START);
            tvCate.setText(book.getGrade_str());
            tvCate.setTextColor(ContextCompat.getColor(vg.getContext(),R.color.red_main));
        } else {
            layout_category.setGravity(Gravity.CENTER_HORIZONTAL);
            tvCate.setText(book.hot_tag_info);
            tvCate.setTextColor(ContextCompat.getColor(vg.getContext(),R.color.gray_97));
        }
    }

    /**
     * Single-item selection leaves this row unchanged; only onItemsSelected rebinds it.
     */
    @Override
    public void onItemSelected(NewBookStoreListRespBean.ListBean pivot) {

    }

    @Override
    public void onItemsSelected(List<NewBookStoreListRespBean.ListBean> items) {
        bindBooks(items, 0/*unused*/);
    }

    public void bindBooks(final List<NewBookStoreListRespBean.ListBean> items, int mode) {
        // Null or empty input hides the row without touching its slots.
        if (items == null || items.size() <= 0) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        int bookViewCount = booksGroup.getChildCount();
        // Slot i shows items.get(i). With 3 slots and 5 items, items 3 and 4 are never shown. With
        // 3 slots and 1 item, slots 1 and 2 are blank.
        for (int i = 0; i < bookViewCount; ++i) {
            View v = booksGroup.getChildAt(i);
            if (i < items.size() && items.get(i).getBook() != null) {
                v.setVisibility(View.VISIBLE);
                bindBook((ViewGroup) v, items.get(i));

                final int index = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != listener) {
                            listener.onBookClick(items.get(index), items.get(index).getBook());
                        }
                    }
                });
            } else {
                // INVISIBLE keeps a blank slot's width so the row does not shift. Removing the
                // listener makes a tap on that slot do nothing.
                v.setVisibility(View.INVISIBLE);
                v.setOnClickListener(null);
            }
        }
    }
}
