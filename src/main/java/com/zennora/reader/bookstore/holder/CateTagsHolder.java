package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;

/**
 * A section of category tags in a grid; a tag opens its category.
 */
public class CateTagsHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final BaseRecyclerAdapter<NewBookStoreListRespBean.ListBean> tagAdapter;

    public CateTagsHolder(View itemView, final BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_title);
        RecyclerView listView = itemView.findViewById(R.id.rv_list);
        listView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        tagAdapter = new BaseRecyclerAdapter<NewBookStoreListRespBean.ListBean>(itemView.getContext(), R.layout.item_search_cate) {
            @Override
            public void convert(ViewHolder holder, int position, NewBookStoreListRespBean.ListBean item) {
                holder.setText(R.id.tv_name, item.getCate() == null ? "" : item.getCate().getName());
            }
        };
        tagAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NewBookStoreListRespBean.ListBean item = tagAdapter.getItem(position);
                if (listener != null && item != null && item.getCate() != null) {
                    listener.onCategoryClick(item, item.getCate());
                }
            }
        });
        listView.setAdapter(tagAdapter);
    }

    public void bind(NewBookStoreListRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getList() == null || dataBean.getList().isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        titleText.setText(dataBean.getTitle());
        tagAdapter.setData(dataBean.getList());
    }
}
