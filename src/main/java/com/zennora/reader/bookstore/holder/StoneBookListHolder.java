package com.zennora.reader.bookstore.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

/**
 * A section listing its books one under another; a book opens on a click, the title opens the
 * section's more page.
 */
public class StoneBookListHolder extends RecyclerView.ViewHolder {

    private final BookStoreAdapter2.BookStoreActionListener listener;
    private final TextView titleText;
    private final BaseRecyclerAdapter<NewBookStoreListRespBean.ListBean> bookAdapter;

    public StoneBookListHolder(Context context, View itemView, final BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);
        this.listener = listener;
        titleText = itemView.findViewById(R.id.tv_title);
        RecyclerView listView = itemView.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        bookAdapter = new BaseRecyclerAdapter<NewBookStoreListRespBean.ListBean>(context, R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position, NewBookStoreListRespBean.ListBean item) {
                BookInfoBean book = item.getBook();
                TomatoImageGroup coverView = holder.getView(R.id.tomatoImageGroup);
                if (book == null) {
                    coverView.setVisibility(View.INVISIBLE);
                    holder.setText(R.id.txt_book_name, "");
                    holder.setText(R.id.txt_desc, "");
                    holder.setText(R.id.txt_auth, "");
                    holder.setText(R.id.txt_cate, "");
                    holder.setText(R.id.txt_finish, "");
                    holder.setText(R.id.txt_word_count, "");
                    return;
                }
                coverView.setVisibility(View.VISIBLE);
                coverView.setCover(book.getCover(), book.getMark());
                holder.setText(R.id.txt_book_name, book.getName());
                holder.setText(R.id.txt_desc, book.getDescription());
                holder.setText(R.id.txt_auth, book.getAuthor_name());
                holder.setText(R.id.txt_cate, book.getCate1_name());
                holder.setText(R.id.txt_finish, book.getFinish_cn());
                holder.setText(R.id.txt_word_count, book.getWord_count_cn());
            }
        };
        bookAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NewBookStoreListRespBean.ListBean item = bookAdapter.getItem(position);
                if (listener != null && item != null && item.getBook() != null) {
                    listener.onBookClick(item, item.getBook());
                }
            }
        });
        listView.setAdapter(bookAdapter);
    }

    public void bind(final NewBookStoreListRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getList() == null || dataBean.getList().isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        titleText.setText(dataBean.getTitle());
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(dataBean);
                }
            }
        });
        bookAdapter.setData(dataBean.getList());
    }
}
