/*
 * Supplies tag chips to a FlowlayoutListView and picks one of three styles for each tag from its
 * is_goods value: a ranked chip, plain dot-separated text, or a default rounded chip.
 * onCreateViewHolder treats its viewType as an index into tags, so the style comes from the tag at
 * that index, and onBindViewHolder binds whichever holder type was built. Text and background
 * colors come from the tag's color strings, with fixed fallback strings, and every rounded
 * background uses one shared 2dp corner-radius array. setTags keeps the caller's list, while
 * addTags copies into a list and also sets defaultColor. Neither method triggers a redraw here.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.ad.bases.utils.CollectionUtils;
import com.zennora.reader.mvp.model.RespBean.TagModel;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.FlowlayoutListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagFlowAdapter extends FlowlayoutListView.FlowTagAdapterBase {

    private final LayoutInflater inflater;
    private List<TagModel> tags;
    /**
     * A nonzero value gives default-style tags with is_goods 0 this background plus a fixed text
     * color resource. With 0, each tag's own background color is used.
     */
    private int defaultColor;
    /**
     * Eight values, an x and a y radius for each of the four corners. The constructor sets them
     * all to 2dp, and every rounded background in this adapter reads the same array.
     */
    private final float[] cornerRadii = new float[8];
    private OnTagClickListener listener;

    public TagFlowAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        Arrays.fill(cornerRadii, DensityUtil.dp2px(2.0F));
    }


    @Override
    public void onBindViewHolder(int position, FlowlayoutListView.FlowTagViewHolderBase holder) {
        // The base bind runs first; the holder class chosen at creation then decides which bind
        // runs.
        super.onBindViewHolder(position, holder);
        if (holder instanceof RankTagViewHolder) {
            ((RankTagViewHolder) holder).bind(position, tags.get(position));
        } else if (holder instanceof PlainTagViewHolder) {
            ((PlainTagViewHolder) holder).bind(position, tags.get(position));
        } else if (holder instanceof TextTagViewHolder) {
            ((TextTagViewHolder) holder).bind(position, tags.get(position));
        }
    }


    /**
     * Keeps the caller's list itself, so later changes to that list show here directly.
     * defaultColor is left unchanged.
     */
    public void setTags(List<TagModel> tags) {
        this.tags = tags;
    }

    public void addTags(List<TagModel> tags, int defaultColor) {
        // A null or empty input leaves both the current tags and defaultColor untouched; it does
        // not clear them.
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }
        // An existing list is cleared in place and reused. If that list came from setTags, this
        // clears the caller's list.
        if (!CollectionUtils.isEmpty(this.tags)) {
            this.tags.clear();
        }
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        this.tags.addAll(tags);
        // This is the only place defaultColor is set.
        this.defaultColor = defaultColor;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return null == tags ? 0 : tags.size();
    }

    @Override
    public FlowlayoutListView.FlowTagViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {

        int goods = 0;
        // viewType is used as a position. A null list falls back to the default style, and an
        // index outside the list makes get throw. is_goods 1 gives the rank style, 2 or 3 the
        // plain style, and any other value, including 0, the default style.
        if(null != tags && null != tags.get(viewType)) {
            goods = tags.get(viewType).getIs_goods();
        }
        if(1 == goods) {
            return new RankTagViewHolder(inflater.inflate(R.layout.layout_tag_rank_textview, parent, false));
        }else if(2 == goods || 3 == goods) {
            return new PlainTagViewHolder(inflater.inflate(R.layout.layout_tag_textview_normal, parent, false));
        }else {
            return new TextTagViewHolder(inflater.inflate(R.layout.layout_tag_textview_default, parent, false));
        }
    }


    public class TextTagViewHolder extends FlowlayoutListView.FlowTagViewHolderBase {

        private final TextView textView;
        private ShapeDrawable background;

        TextTagViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_tag);
        }

        /**
         * The text color falls back when the tag's string cannot be parsed. With defaultColor 0,
         * the background is the tag's own color or its fallback. Otherwise, is_goods 0 tags take
         * defaultColor, and the fixed text color replaces the one just set, while other tags keep
         * their own background.
         */
        public void bind(final int position, final TagModel tag) {
            textView.setText(tag.getName());
            int textColor = parseColorOr(tag.getText_color(), "#D33C33");
            textView.setTextColor(textColor);
            int bgColor;
            if(TagFlowAdapter.this.defaultColor == 0) {
                bgColor = parseColorOr(tag.getBg_color(), "#ECECEC");
            }else {
                if(tag.getIs_goods() == 0) {
                    bgColor = TagFlowAdapter.this.defaultColor;
                    textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.base_666666));
                }else {
                    bgColor = parseColorOr(tag.getBg_color(), "#ECECEC");
                }

            }
            // Each holder gets one ShapeDrawable, built on the first bind and only recolored on
            // later binds, so a recycled holder does not allocate a new one.
            if (null == background) {
                RoundRectShape rrect = new RoundRectShape(cornerRadii, null, null);
                background = new ShapeDrawable(rrect);
            }
            background.getPaint().setColor(bgColor);
            background.getPaint().setStyle(Paint.Style.FILL);
            textView.setBackground(background);
            // Click handling is only touched when a listener is already set. A tag with an action
            // gets a click listener that reports the tag and position; a tag without one has its
            // click listener removed. If no listener is set at bind time, a click listener from an
            // earlier bind of this view stays attached.
            if (listener != null) {
                String action = tag.getAction();
                if (!StringUtils.isEmpty(action)) {
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onTagClick(tag, position);
                            }
                        }
                    });
                } else {
                    this.itemView.setOnClickListener(null);
                }
            }
        }
        
        @ColorInt
        public int parseColorOr(String color, String defaultColor) {
            int bgColor;
            try {
                bgColor = Color.parseColor(color);
            } catch (Exception e) {
                bgColor = Color.parseColor(defaultColor);
            }
            return bgColor;
        }
    }
    public class RankTagViewHolder extends FlowlayoutListView.FlowTagViewHolderBase {

        private final TextView textView;
        private final RelativeLayout rankLayout;
        private final LinearLayout rootLayout;
        private ShapeDrawable background;
        private ShapeDrawable rankBackground;

        RankTagViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_tag);
            rankLayout = view.findViewById(R.id.rl_rank);
            rootLayout = view.findViewById(R.id.root_view);
        }

        /**
         * This style uses two backgrounds: the rank part gets the rank color or its fallback, and
         * the whole chip gets the tag's background. defaultColor has no effect on this style.
         */
        public void bind(final int position, final TagModel tag) {
            textView.setText(tag.getName());
            int textColor = parseColorOr(tag.getText_color(), "#D33C33");
            textView.setTextColor(textColor);
            int rankColor = parseColorOr(tag.getRank_bg_color(), "#F8D8D5");
            // Both drawables are built once per holder and recolored on later binds, and both use
            // the shared corner radii.
            if (null == rankBackground) {
                RoundRectShape rrect = new RoundRectShape(cornerRadii, null, null);
                rankBackground = new ShapeDrawable(rrect);
            }
            rankBackground.getPaint().setColor(rankColor);
            rankBackground.getPaint().setStyle(Paint.Style.FILL);
            rankLayout.setBackground(rankBackground);

            int bgColor = parseColorOr(tag.getBg_color(), "#ECECEC");
            if (null == background) {
                RoundRectShape rrect = new RoundRectShape(cornerRadii, null, null);
                background = new ShapeDrawable(rrect);
            }
            background.getPaint().setColor(bgColor);
            background.getPaint().setStyle(Paint.Style.FILL);
            rootLayout.setBackground(background);


            // Uses the same click rule as the default style: it applies only when a listener is
            // set, and only tags with an action are clickable.
            if (listener != null) {
                String action = tag.getAction();
                if (!StringUtils.isEmpty(action)) {
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onTagClick(tag, position);
                            }
                        }
                    });
                } else {
                    this.itemView.setOnClickListener(null);
                }
            }
        }

        /**
         * Uses the same fallback parsing as the default style.
         */
        @ColorInt
        public int parseColorOr(String color, String defaultColor) {
            int bgColor;
            try {
                bgColor = Color.parseColor(color);
            } catch (Exception e) {
                bgColor = Color.parseColor(defaultColor);
            }
            return bgColor;
        }
    }


    public class PlainTagViewHolder extends FlowlayoutListView.FlowTagViewHolderBase {

        private final TextView textView;

        PlainTagViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_tag);
        }
        
        /**
         * Every tag after the first gets a " · " prefix so the row reads as a dot-separated list:
         * "A", " · B", " · C". This style sets no background and no click listener.
         */
        public void bind(final int position,final TagModel tag) {
            if(null == tag) {
                return;
            }
            String text = tag.getName();
            if(position != 0) {
                text = " · " + text;
            }
            textView.setText(text);
            int textColor = parseColorOr(tag.getText_color(), "#D33C33");
            textView.setTextColor(textColor);
        }

        /**
         * Same fallback parsing; only the text color uses it in this style.
         */
        @ColorInt
        public int parseColorOr(String color, String defaultColor) {
            int bgColor;
            try {
                bgColor = Color.parseColor(color);
            } catch (Exception e) {
                bgColor = Color.parseColor(defaultColor);
            }
            return bgColor;
        }
    }


    /**
     * Fires only for tags with a non-empty action, and only if the listener was set before that
     * tag was bound.
     */
    public interface OnTagClickListener {
        void onTagClick(TagModel tag, int position);
    }
}
