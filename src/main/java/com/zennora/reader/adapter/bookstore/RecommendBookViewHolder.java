/*
 * Binds one recommended-book card: tags, cover, title, score, read progress, categories, finish
 * status, description, button text and a click callback. A theme color tints the score, the
 * progress, the rounded read button and a translucent bottom strip. When isNewMent is true, the
 * color is a random palette entry remembered per book id in colorCache. Otherwise Glide loads the
 * cover bitmap without a view, and a task on the main handler applies a sampled pixel color.
 * bindCount is bumped on every bind, which lets that delayed task drop itself if the holder has
 * been rebound in the meantime.
 */
package com.zennora.reader.adapter.bookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zennora.reader.adapter.TagFlowAdapter;
import com.zennora.reader.adapter.ActiveRecommendAdapter.BookItemClickListener;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.ActiveAppRecommendBookRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.HashMap;
import java.util.Random;

public class RecommendBookViewHolder extends RecyclerView.ViewHolder {
    private final BookItemClickListener listener;
    private final Context context;

    private final FlowlayoutListView tagList;
    /**
     * Created lazily by getTagAdapter and reused across binds; only its tags change.
     */
    private TagFlowAdapter tagAdapter;
    private final TomatoImageGroup coverImage;
    private final LinearLayout bottomLayout;

    private final TextView titleView;
    private final TextView progressView;
    private final TextView readButton;

    private final TextView category1View;
    private final TextView category2View;
    private final TextView statusView;
    private final TextView rankView;
    private final TextView contentView;
    /**
     * Per-holder state. Colors chosen for a book id are remembered only within this holder, so
     * another holder may pick a different color for the same book.
     */
    private Random random;
    private HashMap<String, Integer> colorCache;
    /** Counts binds so a cover load can tell whether this holder was rebound since it started. */
    private int bindCount;
    /**
     * Palette for books whose getChannel_id() is not 2; channelTwoColors is used when it is 2.
     */
    private static final String[] defaultColors = new String[]{"#67564A", "#3F3861", "#19415C", "#875570", "#34446A", "#444823"};
    private static final String[] channelTwoColors = new String[]{"#D56969", "#EE9F5B", "#488DBC", "#CD65AC", "#8477B9", "#6CB078"};

    public RecommendBookViewHolder(View itemView, final BookItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        context = itemView.getContext();
        LayoutInflater.from(itemView.getContext());
        tagList = itemView.findViewById(R.id.flowLayoutListView);
        coverImage = itemView.findViewById(R.id.iv_image);
        bottomLayout = itemView.findViewById(R.id.bottom_layout);
        titleView = itemView.findViewById(R.id.tv_title);
        progressView = itemView.findViewById(R.id.tv_read_progress);
        readButton = itemView.findViewById(R.id.btn_read);
        category1View = itemView.findViewById(R.id.tv_category1);
        category2View = itemView.findViewById(R.id.tv_category2);
        statusView = itemView.findViewById(R.id.tv_write_status);
        rankView =  itemView.findViewById(R.id.tv_rank);
        contentView =  itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
        random = new Random();
        colorCache = new HashMap<>();
    }

    private TagFlowAdapter getTagAdapter(Context context) {
        if (tagAdapter == null) {
            tagAdapter = new TagFlowAdapter(context);
        }
        return tagAdapter;
    }

    public void bind(final int position, final ActiveAppRecommendBookRespBean.ActiveAppRecommendBookInfo info, boolean isNewMent) {
        // Incremented before the null check, so even a null bind invalidates a cover color load
        // still pending from the previous bind.
        final int bindId = ++bindCount;
        if (info == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // Tags are shown only for a non-empty list. The same adapter instance receives the new
        // tags and is set on the list again.
        if (info.getBook_tags() != null && info.getBook_tags().size() > 0) {
            TagFlowAdapter tagAdapter = getTagAdapter(context);
            tagAdapter.setTags(info.getBook_tags());
            tagList.setAdapter(tagAdapter);
            tagList.setVisibility(View.VISIBLE);
        } else {
            tagList.setVisibility(View.GONE);
        }

        coverImage.setCover(info.getCover(),-1);
        if (isNewMent) {
            int intColor = -1;
            try {
                // A cached id reuses its color, so the card keeps one color across rebinds in this
                // holder. For example, a book first drawn as palette entry 2 gets entry 2 on every
                // later bind.
                if (null != colorCache && colorCache.containsKey(info.getId())) {
                    intColor = colorCache.get(info.getId());
                } else {
                    if (info.getChannel_id() ==2){
                        intColor = Color.parseColor(channelTwoColors[random.nextInt(channelTwoColors.length)]);
                    }else{
                        intColor = Color.parseColor(defaultColors[random.nextInt(defaultColors.length)]);
                    }
                }
            } catch (Exception e) {
            }
            // Any exception above leaves intColor at -1 and skips tinting, so the views keep the
            // colors set by the previous bind. Ids that are null or empty are not cached and get a
            // new random color on each bind.
            if (intColor != -1) {
                if (colorCache == null){
                    colorCache = new HashMap<>();
                }
                if (!TextUtils.isEmpty(info.getId())){
                    colorCache.put(info.getId(),intColor);
                }
                rankView.setTextColor(intColor);
                progressView.setTextColor(intColor);
                // The read button gets a fresh filled drawable in the theme color, with a corner
                // radius of 16dp converted to pixels.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DensityUtil.dp2px(16.0F));
                drawable.setColor(intColor);
                readButton.setBackground(drawable);
                // The bottom strip takes the theme color at 20% alpha.
                bottomLayout.setBackgroundColor(applyAlpha(0.2f, intColor));
            }
        }else {
            //取封面左上角像素颜色作为主题色
            Glide.with(context)
                    .load(info.getCover()).asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        // Returning false lets Glide handle the failure itself. No color is
                        // applied, so the previous colors stay.
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        // The width and height guard ensures pixel (0,0) exists before it is
                        // sampled. Returning false in every case leaves Glide's normal handling in
                        // place.
                        @Override
                        public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (null != resource) {
                                if (resource.getWidth() < 1 || resource.getHeight() < 1) {
                                    return false;
                                }
                                final int colorInt = resource.getPixel(0, 0);
                                Log.e("颜色","colorInt"+colorInt);
                                // The view changes are posted to the main handler, and the
                                // runnable compares the captured bindId with the current
                                // bindCount. For example, bind 1 starts a load and bind 2 happens
                                // before it finishes; the late runnable sees 1 != 2 and returns.
                                WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bindId != bindCount) {
                                            return;
                                        }
                                        rankView.setTextColor(colorInt);
                                        progressView.setTextColor(colorInt);
                                        GradientDrawable drawable = new GradientDrawable();
                                        drawable.setCornerRadius(DensityUtil.dp2px(16.0F));
                                        drawable.setColor(colorInt);
                                        readButton.setBackground(drawable);
                                        bottomLayout.setBackgroundColor(applyAlpha(0.2f, colorInt));
                                    }
                                });
                            }
                            return false;
                        }

                    })
                    .preload(1, 1);
        }
        // The text fields are set right after the color branch and do not wait for the Glide
        // result.
        titleView.setText(info.getName());
        rankView.setText(info.getBook_score_cn());
        String buttonText = info.getBtn_txt();
        // When StringUtils.isEmpty reports the button text empty, the click_and_read string
        // resource is used instead.
        if (StringUtils.isEmpty(buttonText)) {
            buttonText = context.getResources().getString(R.string.click_and_read);
        }
        readButton.setText(buttonText);
        progressView.setText(info.getRead_status_cn());
        category1View.setText(info.getCate1_name());
        category2View.setText(info.getCate2_name());
        statusView.setText(info.getFinish_cn());
        contentView.setText(info.getDescription());
        // Captures this bind's position and info, which the listener receives when the card is
        // tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(position, info);
                }
            }
        });
    }

    /**
     * Same alpha replacement as applyAlpha in MustSeeBookAdapter: alpha*255 is truncated, clamped
     * to 0..255 and placed in the top byte over the color's low 24 bits. 0.2f gives 51, that is
     * 0x33.
     */
    public int applyAlpha(float alpha, int color) {
        alpha = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return ((int) alpha << 24) + (color & 0x00ffffff);
    }
}
