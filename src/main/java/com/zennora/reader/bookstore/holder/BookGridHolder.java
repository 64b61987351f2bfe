/*
 * Shows one store section as a header bar over a three-column grid of books that does not scroll
 * on its own. The constructor finds the views, queues a fading gradient for the header, and gives
 * the listener to a BookGridAdapter that fills the grid. The holder keeps that one adapter for its
 * whole life. Each bind only swaps in a DataBean's title, more-button text and list, then points
 * header taps at onMoreClick.
 */
package com.zennora.reader.bookstore.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.BookGridAdapter;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

/**
 * Description:  3*m 的tag样式
 */
public class BookGridHolder extends RecyclerView.ViewHolder {

    private final BookGridAdapter adapter;
    private final BookStoreAdapter2.BookStoreActionListener listener;

    private final View headView;
    private final TextView titleText;
    private final TextView moreText;

    public BookGridHolder(@NonNull View view, BookStoreAdapter2.BookStoreActionListener listener) {
        super(view);

        headView = view.findViewById(R.id.v_head);
        // Posting moves building the background to a later turn of the main thread's message
        // queue, so it does not happen inside the constructor.
        headView.post(new Runnable() {
            @Override
            public void run() {
                Context context = headView.getContext();
                final int baseColor = ContextCompat.getColor(context, R.color.red_main);
                // 从左到右逐渐变淡的渐变背景
                int alpha = Color.alpha(baseColor);
                int red = Color.red(baseColor);
                int green = Color.green(baseColor);
                int blue = Color.blue(baseColor);
                // All six stops share the base RGB and lower only the alpha. For an opaque base
                // colour (alpha 255) they run 255, 247, 245, 195, 175, 175, so the last two stops
                // hold the same fade.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.argb(alpha, red, green, blue),
                                Color.argb(alpha - 8, red, green, blue),
                                Color.argb(alpha - 10, red, green, blue),
                                Color.argb(alpha - 60, red, green, blue),
                                Color.argb(alpha - 80, red, green, blue),
                                Color.argb(alpha - 80, red, green, blue)});
                int radius = DensityUtil.dp2px(8f);

                // GradientDrawable reads x,y radius pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the two top corners are rounded by 8dp.
                gradientDrawable.setCornerRadii(new float[]{radius, radius,
                        radius, radius,
                        0, 0,
                        0, 0});
                headView.setBackground(gradientDrawable);
            }
        });
        titleText = view.findViewById(R.id.tv_title);
        moreText = view.findViewById(R.id.tv_more);

        RecyclerView listView = view.findViewById(R.id.rv_list);
        // With vertical scrolling off, the grid lays out every row inside the outer list and does
        // not scroll by itself.
        listView.setLayoutManager(new GridLayoutManager(view.getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        this.listener = listener;
        adapter = new BookGridAdapter(listener);
        listView.setAdapter(adapter);
    }

    public void bind(final NewBookStoreListRespBean.DataBean data) {
        // A null section hides the row and leaves the old texts, grid data and header listener in
        // place.
        if (data == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        titleText.setText(data.getTitle());
        moreText.setText(data.getHas_more_btn_text());
        adapter.setData(data.getList());

        // The listener is set again on every bind, so a tap reports the section bound now and not
        // one from before the holder was recycled.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener) {
                    listener.onMoreClick(data);
                }
            }
        });
    }

}
