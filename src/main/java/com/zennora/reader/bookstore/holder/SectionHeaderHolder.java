/*
 * Binds a section title row from a DataBean: the title text, the more-button label, and a tap
 * handler that sends the section to onSectionMoreBtnClick. The title goes into both title views,
 * and the style value decides which one is visible.
 */
package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;

/**
 * 分列标题view holer
 */
public class SectionHeaderHolder extends RecyclerView.ViewHolder {

    private final View titleLayout;
    private final TextView titleTextPrimary;
    private final TextView titleTextSecondary;
    private final View moreLayout;
    private final TextView moreText;

    private final BookStoreAdapter2.BookStoreActionListener listener;

    public SectionHeaderHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);

        titleLayout = itemView.findViewById(R.id.ll_title);
        titleTextPrimary = itemView.findViewById(R.id.tv_title1);
        titleTextSecondary = itemView.findViewById(R.id.tv_title2);
        moreLayout = itemView.findViewById(R.id.ll_more_group);
        moreText = itemView.findViewById(R.id.tv_more);

        this.listener = listener;
    }

    public void bind(final NewBookStoreListRespBean.DataBean data, int pos) {

        // A null section hides the row and drops its tap handler, so a recycled row cannot report
        // an old section.
        if (data == null) {
            itemView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        String title = data.getTitle();
        String subTitle = data.getSub_title();
        int titleStyle = data.getTitle_style();
        titleTextPrimary.setText(title);
        // Both views get the same title, so a change of style only changes which one is visible.
        titleTextSecondary.setText(title);
        moreText.setText(data.getHas_more_btn_text());

        // has_more_btn 1 shows the more group; 0 or any other value hides it.
        moreLayout.setVisibility(data.getHas_more_btn() == 1 ? View.VISIBLE : View.GONE);

        // Only title_style 3 shows the primary view; 1, 2 and every other value show the secondary
        // one.
        if (titleStyle == 1) {
            titleTextPrimary.setVisibility(View.GONE);
            titleTextSecondary.setVisibility(View.VISIBLE);
        } else if (titleStyle == 2) {
            titleTextPrimary.setVisibility(View.GONE);
            titleTextSecondary.setVisibility(View.VISIBLE);
        } else if (titleStyle == 3) {
            titleTextPrimary.setVisibility(View.VISIBLE);
            titleTextSecondary.setVisibility(View.GONE);
        } else{
            titleTextPrimary.setVisibility(View.GONE);
            titleTextSecondary.setVisibility(View.VISIBLE);
        }

        // The whole row takes the tap, not just the more group, and only when has_more_btn is 1.
        // Otherwise the listener is cleared, so a recycled row does not keep the previous
        // section's handler.
        if (data.getHas_more_btn() == 1) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        listener.onSectionMoreBtnClick(data);
                    }
                }
            });
        } else {
            itemView.setOnClickListener(null);
        }
    }

}
