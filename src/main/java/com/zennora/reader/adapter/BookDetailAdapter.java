/*
 * Shows a book's detail page as one RecyclerView list that mixes a chapter preview, a recommend
 * heading, recommended books, a comment heading and comments. Each BaseBookDetailBean's data type
 * picks the view type. onCreateViewHolder inflates a layout for that type, and onBindViewHolder
 * casts the item to the bean class that holder expects, so a bean's type and class must agree.
 * Holders only render data and forward taps to the shared ItemListener, which the hosting screen
 * sets and which may be null. Nothing here changes a bean's expand state itself.
 */
package com.zennora.reader.adapter;

import com.zennora.reader.util.PrefsHelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.bean.BaseBookDetailBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.glide.GlideCircleTransformWithBorder;
import com.zennora.reader.mvp.model.BookDetailChapterBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChapterConfigUtils;
import com.zennora.reader.util.FontConfigUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.ExpandTextView;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

public class BookDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Receives every click and expand event from all holders; while it is null, taps are silently
     * ignored.
     */
    private ItemListener listener;

    /**
     * Backing list. It stays null until setItems, or addItems with a non-empty list, and
     * getItemCount treats null as empty.
     */
    private List<BaseBookDetailBean> items;

    public BookDetailAdapter(Context context) {
        this.context = context;
    }

    public List<BaseBookDetailBean> getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing for any position outside 0..size-1, which includes every
     * position when the list is null or empty, so callers must cope with null.
     */
    public BaseBookDetailBean getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row.
     */
    public void setItems(List<BaseBookDetailBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        BaseBookDetailBean item = getItem(position);
        if (item != null) {
            return item.getDataType();
        }
        // A position with no item falls back to the recommended-book type, and
        // onCreateViewHolder's default branch turns that into a BookViewHolder.
        return BaseBookDetailBean.TYPE.BOOK_DETAIL_RECOMMEND_BOOK.getType();
    }

    /**
     * Appends a page of items, and null or empty input does nothing, so no needless full refresh
     * happens. When nothing was set yet, the given list becomes the backing list, so later appends
     * also grow that same list object.
     */
    public void addItems(List<BaseBookDetailBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (this.items == null) {
            setItems(list);
        } else {
            this.items.addAll(list);
            // Refreshes the whole list rather than only the inserted range.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than view type. Each cast relies on the bean at
        // this position being the subclass that matches the type which created the holder.
        if (holder instanceof ChapterViewHolder) {
            BookDetailChapterBean chapter = (BookDetailChapterBean) getItem(position);
            ((ChapterViewHolder) holder).bind(chapter, position);
        } else if (holder instanceof RecommendTitleViewHolder) {
            ((RecommendTitleViewHolder) holder).showRecommendTitle();
        } else if (holder instanceof BookViewHolder) {
            BookInfoBean bookInfoBean = (BookInfoBean) getItem(position);
            ((BookViewHolder) holder).bind(bookInfoBean, position);
        } else if (holder instanceof CommentTitleViewHolder) {
            // The comment heading carries its count in getObjectData. Anything other than a String
            // counts as no count, and that hides the link to all comments.
            BaseBookDetailBean comment = getItem(position);
            String commentCount = null;
            if (comment.getObjectData() instanceof String) {
                commentCount = (String) comment.getObjectData();
            }
            ((CommentTitleViewHolder) holder).bind(commentCount);
        } else if (holder instanceof CommentViewHolder) {
            BookDetailRespBean.DataBean.CommentItemBean item = (BookDetailRespBean.DataBean.CommentItemBean) getItem(position);
            ((CommentViewHolder) holder).bind(item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the chapter, recommend-title, comment-title and comment-item types are matched
        // explicitly; every other value, including BOOK_DETAIL_RECOMMEND_BOOK, gets a book row.
        if (viewType == BaseBookDetailBean.TYPE.BOOK_DETAIL_CHAPTER.getType()) {
            View chapterView = LayoutInflater.from(context).inflate(R.layout.item_book_detail_chapter, parent, false);
            holder = new ChapterViewHolder(chapterView);
        } else if (viewType == BaseBookDetailBean.TYPE.BOOK_DETAIL_RECOMMEND_TITLE.getType()) {
            View recommendTitleView = LayoutInflater.from(context).inflate(R.layout.item_book_detail_recommend_title, parent, false);
            holder = new RecommendTitleViewHolder(recommendTitleView);
        } else if (viewType == BaseBookDetailBean.TYPE.BOOK_DETAIL_COMMENT_TITLE.getType()) {
            View commentTitleView = LayoutInflater.from(context).inflate(R.layout.item_book_detail_comment_title, parent, false);
            holder = new CommentTitleViewHolder(commentTitleView);
        } else if (viewType == BaseBookDetailBean.TYPE.BOOK_DETAIL_COMMENT_ITEM.getType()) {
            View commentView = LayoutInflater.from(context).inflate(R.layout.item_book_detail_comment_item, parent, false);
            holder = new CommentViewHolder(commentView);
        } else {
            //book info
            View bookInfoView = LayoutInflater.from(context).inflate(R.layout.item_book_list, parent, false);
            holder = new BookViewHolder(bookInfoView);
        }
        return holder;
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView contentText;
        private View scaleView;
        private RelativeLayout nextChapterStyle1;
        private RelativeLayout nextChapterStyle2;
        /**
         * Kept from the last bind so applyFontSize can read the chapter's own font sizes.
         */
        private BookDetailChapterBean chapter;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.chapter_title);
            contentText = itemView.findViewById(R.id.chapter_content);
            scaleView = itemView.findViewById(R.id.chapter_content_scale_style1);
            nextChapterStyle1 = itemView.findViewById(R.id.lay_next_chapter_style1);
            nextChapterStyle2 = itemView.findViewById(R.id.lay_next_chapter_style2);
        }

        /**
         * Font size mode 1 follows the reader's global sizes, with true asking for the title size
         * and false for the body size. Otherwise the chapter's own sizes are used only when both
         * are positive. For example, a title size of 0 with a body size of 20 falls back to 27 and
         * 18. TextView.setTextSize takes these values as sp.
         */
        public void applyFontSize() {
            if (FontConfigUtils.getFontSizeMode() == 1) {
                titleText.setTextSize(ReaderConfig2.getInstance().getFontSize(true));
                contentText.setTextSize(ReaderConfig2.getInstance().getFontSize(false));
            } else {
                if (chapter != null && chapter.getContent_font_size() > 0 && chapter.getContent_title_font_size() > 0) {
                    titleText.setTextSize(chapter.getContent_title_font_size());
                    contentText.setTextSize(chapter.getContent_font_size());
                } else {
                    titleText.setTextSize(27);
                    contentText.setTextSize(18);
                }
            }
        }

        public void bind(BookDetailChapterBean chapter, int position) {
            // A null bean returns before anything is set, so the row keeps whatever it showed
            // before.
            if (chapter == null) {
                return;
            }
            this.chapter = chapter;
            applyFontSize();
            titleText.setText(chapter.getName());
            contentText.setText(chapter.getChapter_content());
            // Style 1 shows neither footer and sets no line limit, fade view or click listener
            // here.
            if (ChapterConfigUtils.getNextChapterStyle() == 1) {
                nextChapterStyle1.setVisibility(View.GONE);
                nextChapterStyle2.setVisibility(View.GONE);
            } else {
                // Collapsed shows the body clipped to two lines, with the fade overlay and the
                // first footer. Expanded shows the full text with no fade, plus the second footer
                // only when the bean asks for a bottom bar.
                if (!chapter.isExpand()) {
                    contentText.setMaxLines(2);
                    nextChapterStyle1.setVisibility(View.VISIBLE);
                    nextChapterStyle2.setVisibility(View.GONE);
                    scaleView.setVisibility(View.VISIBLE);
                } else {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    scaleView.setVisibility(View.GONE);
                    if (chapter.isShowBottom()) {
                        nextChapterStyle1.setVisibility(View.GONE);
                        nextChapterStyle2.setVisibility(View.VISIBLE);
                    } else {
                        nextChapterStyle1.setVisibility(View.GONE);
                        nextChapterStyle2.setVisibility(View.GONE);
                    }
                }
                // The collapsed footer reports false and the expanded footer reports true. Nothing
                // here changes isExpand, so the row changes only once the bean is updated and
                // bound again.
                nextChapterStyle1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onChapterExpandChanged(false);
                        }
                    }
                });
                nextChapterStyle2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onChapterExpandChanged(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Static heading above the recommended books. Its text is fixed and not taken from any bean.
     */
    private class RecommendTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public RecommendTitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.recommend_book_style1);
        }

        public void showRecommendTitle() {
            titleText.setText("读这本书的人还在读");
            // Visibility is set on every bind, so a recycled row always shows.
            itemView.setVisibility(View.VISIBLE);
        }
    }

    private class CommentTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView countText;

        private CommentTitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.comment_title);
            countText = itemView.findViewById(R.id.comment_count_tv);
            // The listener field is read at tap time rather than captured, so a listener set after
            // this holder was created still gets the tap.
            countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentMoreClick();
                    }
                }
            });
        }

        public void bind(String commentCount) {
            titleText.setText("精彩书评");
            itemView.setVisibility(View.VISIBLE);
            // An empty or missing count hides the link to all comments. A count such as "12" is
            // placed inside the format's parentheses.
            if (StringUtils.isEmpty(commentCount)) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
                countText.setText(String.format("全部书评（%s）", commentCount));
            }
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameText;
        private ExpandTextView contentText;
        private TextView expandText;
        private View topDivider;
        private View bottomDivider;
        private TextView timeText;

        private CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.comment_user_avatar);
            nameText = itemView.findViewById(R.id.comment_user_name);
            contentText = itemView.findViewById(R.id.comment_content);
            expandText = itemView.findViewById(R.id.comment_expand);
            topDivider = itemView.findViewById(R.id.v_divider);
            bottomDivider = itemView.findViewById(R.id.item_divider);
            timeText = itemView.findViewById(R.id.comment_time);
        }

        public void bind(BookDetailRespBean.DataBean.CommentItemBean item, int position) {
            // A null item hides the row. A later non-null item on this holder shows it again.
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // Rows flagged for a bottom line draw the lower divider, and all others draw the upper
            // one instead, so each comment row shows exactly one of the two.
            if (item.isNeedShowBottomLine()) {
                bottomDivider.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.GONE);
            } else {
                itemView.setTag(R.id.with_divider, false);
                bottomDivider.setVisibility(View.GONE);
                topDivider.setVisibility(View.VISIBLE);
            }
            nameText.setText(item.getUser_name());
            contentText.setExpandText(item.getComment_content());

            if (StringUtils.isEmpty(item.getCreate_cn())) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(item.getCreate_cn());
            }

            // The avatar loads asynchronously with a placeholder and is cropped to a circle with a
            // 0.5 dp border. A recycled row shows the placeholder until the new image arrives.
            Glide.with(context)
                    .load(item.getAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .transform(new GlideCircleTransformWithBorder(context,
                            DensityUtil.dp2px(0.5f),
                            context.getResources().getColor(R.color.gray_99_alpha_50)))
                    .into(avatarView);
            // Each bind starts collapsed at three lines. ExpandTextView's state callbacks then
            // show or hide the separate expand label.
            contentText.setShowMaxLines(3);
            contentText.setOnExpandStateListener(new ExpandTextView.OnExpandStateListener() {
                @Override
                public void onShowExpand() {
                    expandText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHideExpand() {
                    expandText.setVisibility(View.GONE);
                }

            });
            // Tapping the label shows all lines and calls onCommentTitleClick rather than
            // onCommentExpandChanged.
            expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentText.setShowMaxLines(Integer.MAX_VALUE);
                    if (listener != null) {
                        listener.onCommentTitleClick();
                    }
                }
            });
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the text toggles it. A visible expand label means it is collapsed,
                    // so it expands to all lines and reports true; otherwise it returns to three
                    // lines and reports false.
                    if (expandText.getVisibility() == View.VISIBLE) {
                        contentText.setShowMaxLines(Integer.MAX_VALUE);
                        if (listener != null) {
                            listener.onCommentExpandChanged(true);
                        }
                    } else {
                        contentText.setShowMaxLines(3);
                        if (listener != null) {
                            listener.onCommentExpandChanged(false);
                        }
                    }
                }
            });
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView descText;
        public TextView authorText;
        public TextView categoryText;
        public TextView finishText;
        public TextView wordCountText;
        private final FlowlayoutListView tagListView;
        /**
         * One TagFlowAdapter per holder, refilled with the current book's tags on each bind.
         */
        private final TagFlowAdapter tagAdapter;
        private final TomatoImageGroup tomatoImageGroup;
        private LinearLayout tagContainer;
        private TextView newInfoText;
        private RelativeLayout infoLayout;

        public BookViewHolder(View itemView) {
            super(itemView);
            tomatoImageGroup = itemView.findViewById(R.id.tomatoImageGroup);
            nameText = itemView.findViewById(R.id.txt_book_name);
            descText = itemView.findViewById(R.id.txt_desc);
            authorText = itemView.findViewById(R.id.txt_auth);
            categoryText = itemView.findViewById(R.id.txt_cate);
            finishText = itemView.findViewById(R.id.txt_finish);
            wordCountText = itemView.findViewById(R.id.txt_word_count);
            tagListView = itemView.findViewById(R.id.flowLayoutListView);
            tagContainer = itemView.findViewById(R.id.ll_tag_container);
            newInfoText = itemView.findViewById(R.id.tv_new_info);
            infoLayout = itemView.findViewById(com.shengpay.aggregate.R.id.layout_info);
            tagAdapter = new TagFlowAdapter(itemView.getContext());
        }

        public void bind(final BookInfoBean bean, final int position) {
            // The divider tag is set before the null check, so even an empty bind marks the last
            // row as having no divider. With 5 items, only position 4 gets false.
            if (position == getItemCount() - 1) {
                itemView.setTag(R.id.with_divider, false);
            } else {
                itemView.setTag(R.id.with_divider, true);
            }
            if (bean == null) {
                return;
            }
            tomatoImageGroup.setCover(bean.getCover(), bean.getMark());
            nameText.setText(bean.getName());
            // The description is trimmed, and line breaks, spaces and the characters with code
            // points 12288 and 32 are removed, so it shows as one unbroken run of text. None of
            // these characters has a special meaning in the replaceAll regex. A null description
            // shows as empty.
            String desc = bean.getDescription();
            if (desc != null) {
                desc = desc.trim()
                        .replaceAll("\r\n", "")
                        .replaceAll("\n", "")
                        .replaceAll(" ", "")
                        .replaceAll(String.valueOf((char) 12288), "")
                        .replaceAll(String.valueOf((char) 32), "")
                        .replaceAll(String.valueOf((char) 12288), "");
            } else {
                desc = "";
            }
            descText.setText(desc);
            // The tag style needs both the preference and at least one tag. It hides the info
            // block and puts finish state and author on one line joined by " · ". For example,
            // finish "A" and author "B" give " · A · B".
            if (PrefsHelper.isBookTagInfoStyle() && bean.hasBookTags()) {
                tagContainer.setVisibility(View.VISIBLE);
                tagListView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                newInfoText.setVisibility(View.VISIBLE);
                newInfoText.setText(" · " + bean.getFinish_cn() + " · " + bean.getAuthor_name());
                tagAdapter.setTags(bean.getBook_tags());
                tagListView.setAdapter(tagAdapter);
            } else {
                newInfoText.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                finishText.setText(bean.getFinish_cn());
                wordCountText.setText(bean.getWord_count_cn());
                // INVISIBLE rather than GONE keeps the empty author or category slot's space, so
                // the neighbouring fields don't shift.
                if (TextUtils.isEmpty(bean.getAuthor_name())) {
                    authorText.setVisibility(View.INVISIBLE);
                } else {
                    authorText.setText(bean.getAuthor_name());
                    authorText.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(bean.getCate1_name())) {
                    categoryText.setVisibility(View.INVISIBLE);
                } else {
                    categoryText.setText(bean.getCate1_name());
                    categoryText.setVisibility(View.VISIBLE);
                }
                if (tagListView != null) {
                    // In the classic layout, tags appear only when the book has any; otherwise
                    // both tag views are removed from the layout.
                    if (bean.hasBookTags()) {
                        tagContainer.setVisibility(View.VISIBLE);
                        tagListView.setVisibility(View.VISIBLE);
                        tagAdapter.setTags(bean.getBook_tags());
                        tagListView.setAdapter(tagAdapter);
                    } else {
                        tagContainer.setVisibility(View.GONE);
                        tagListView.setVisibility(View.GONE);
                    }
                } else {
                    tagContainer.setVisibility(View.GONE);
                    tagListView.setVisibility(View.GONE);
                }
            }
            // Position and bean are captured at bind time, and a tap reports those values rather
            // than the holder's current adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookClick(position, bean);
                    }
                }
            });
        }
    }

    /**
     * Callbacks to the hosting screen. The boolean in each expand callback is the state the tapped
     * control asks for.
     */
    public interface ItemListener {
        void onBookClick(int position, BookInfoBean bean);

        void onCommentTitleClick();

        void onCommentExpandChanged(boolean isExpand);

        void onChapterExpandChanged(boolean isExpand);

        void onCommentMoreClick();
    }
}
