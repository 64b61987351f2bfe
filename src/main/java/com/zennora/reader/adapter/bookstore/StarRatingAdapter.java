/*
 * Draws a fixed row of five stars, each split into left and right halves colored lit or dim from a
 * float rating. setRating stores the value and rebinds all five cells. Without a call, the rating
 * is 0 and every star is dim.
 */
package com.zennora.reader.adapter.bookstore;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.tianman.R;

public class StarRatingAdapter extends RecyclerView.Adapter<StarRatingAdapter.StarViewHolder> {

    private final LayoutInflater inflater;
    private float rating;

    public StarRatingAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(StarViewHolder holder, int position) {
        int lightedColor = Color.parseColor("#EDC44A");
        int darkColor = Color.parseColor("#4D000000");
        // A half star appears only when the rating is exactly this cell's number minus 0.5. For
        // 3.5, position 3 gives 4 == 4.0, positions 0-2 (1..3 ≤ 3.5) are full, and position 4 is
        // dim. A rating such as 3.3 shows three full stars and no half star.
        if (position + 1 == rating + 0.5F) {
            //半颗星
            holder.leftStar.setBackgroundColor(lightedColor);
            holder.rightStar.setBackgroundColor(darkColor);
        } else if (position + 1 <= rating) {
            //全亮
            holder.leftStar.setBackgroundColor(lightedColor);
            holder.rightStar.setBackgroundColor(lightedColor);
        } else {
            //不亮
            holder.leftStar.setBackgroundColor(darkColor);
            holder.rightStar.setBackgroundColor(darkColor);
        }
    }


    @Override
    public StarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_book_must_see_item_star, parent, false);

        return new StarViewHolder(itemView);
    }

    public void setRating(float rating) {
        this.rating = rating;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return 5;
    }

    /**
     * Holds the two half views whose background colors together form one star.
     */
    public  static class StarViewHolder extends RecyclerView.ViewHolder {

        View leftStar;
        View rightStar;

        StarViewHolder(View itemView) {
            super(itemView);
            ImageView starIcon = itemView.findViewById(R.id.iv_star);
            leftStar = itemView.findViewById(R.id.iv_left_star);
            rightStar = itemView.findViewById(R.id.iv_right_star);
        }


    }
}
