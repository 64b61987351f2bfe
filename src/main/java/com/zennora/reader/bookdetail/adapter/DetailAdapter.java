package com.zennora.reader.bookdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.adapter.GridSpacingDecoration;
import com.zennora.reader.bookdetail.model.DetailStringHolder;
import com.zennora.reader.bookdetail.model.GenericItemHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a book's detail page, in a grid of three columns. Each row is a GenericItemHolder
 * whose view type says what it holds:
 * 1 the book (BookDetailRespBean.DataBean): its introduction, folded to four lines until opened;
 * 2 the book: where the user is in it, with the button that reads on;
 * 3 a section title (DetailStringHolder);
 * 5 a recommended book (BookInfoBean), one a column;
 * 7 a reader's comment (BookDetailRespBean.DataBean.CommentItemBean), folded until opened;
 * 8 the way to all comments.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {

    public interface DetailAdapterCallback {
        void onReadClick(int clicknum, int toread, int chapterId, int progress);

        void onBookClick(BookInfoBean bookBean);

        void onContentExpanded();

        void onDescriptionExpandClick(boolean expand);

        void onDescriptionShow();

        void onCommentMoreClick();

        void onCommentExpandClick(boolean expand);
    }

    public static final int TYPE_DESCRIPTION = 1;
    public static final int TYPE_READ = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_BOOK = 5;
    public static final int TYPE_COMMENT = 7;
    public static final int TYPE_COMMENT_MORE = 8;
    private static final int FOLDED_LINES = 4;

    private final Context context;
    private final List<GenericItemHolder> items = new ArrayList<>();
    private DetailAdapterCallback callback;
    private int readClicks;

    public DetailAdapter(Context context, String from) {
        this.context = context;
    }

    public void setCallback(DetailAdapterCallback callback) {
        this.callback = callback;
    }

    public void setItems(List<GenericItemHolder> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<GenericItemHolder> getItems() {
        return items;
    }

    public GenericItemHolder getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        GridSpacingDecoration.spanCells(recyclerView, this, TYPE_BOOK);
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_BOOK ? R.layout.item_pickup_book : R.layout.item_detail_text;
        return new DetailViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A row of the detail page; told when the page comes back to the front. */
    public class DetailViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView contentView;
        private final TextView moreView;
        private GenericItemHolder item;
        private boolean expanded;

        DetailViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            moreView = itemView.findViewById(R.id.tv_more);
        }

        /** The page is in front again: the row shows its book's progress anew. */
        public void onResume() {
            if (item != null && item.getItemViewType() == TYPE_READ) {
                bind(item);
            }
        }

        void bind(final GenericItemHolder holder) {
            if (holder != item) {
                expanded = false;
            }
            item = holder;
            Object value = holder.getValue();
            switch (holder.getItemViewType()) {
                case TYPE_DESCRIPTION:
                    bindDescription((BookDetailRespBean.DataBean) value);
                    break;
                case TYPE_READ:
                    bindRead((BookDetailRespBean.DataBean) value);
                    break;
                case TYPE_BOOK:
                    bindBook((BookInfoBean) value);
                    break;
                case TYPE_COMMENT:
                    bindComment((BookDetailRespBean.DataBean.CommentItemBean) value);
                    break;
                case TYPE_COMMENT_MORE:
                    show(context.getString(R.string.detail_comment_more), null, null);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onCommentMoreClick();
                            }
                        }
                    });
                    break;
                default:
                    show(value instanceof DetailStringHolder ? ((DetailStringHolder) value).getText()
                            : String.valueOf(value), null, null);
                    itemView.setOnClickListener(null);
            }
        }

        private void show(String title, String content, String more) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            contentView.setText(content);
            contentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
            moreView.setText(more);
            moreView.setVisibility(more == null ? View.GONE : View.VISIBLE);
        }

        private void bindFoldable(String title, String content) {
            show(title, content, context.getString(expanded ? R.string.detail_collapse : R.string.detail_expand));
            contentView.setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        }

        private void bindDescription(final BookDetailRespBean.DataBean book) {
            bindFoldable(null, book.getDescription());
            if (callback != null) {
                callback.onDescriptionShow();
            }
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    bindFoldable(null, book.getDescription());
                    if (callback != null) {
                        callback.onDescriptionExpandClick(expanded);
                        if (expanded) {
                            callback.onContentExpanded();
                        }
                    }
                }
            });
        }

        private void bindRead(final BookDetailRespBean.DataBean book) {
            final BookDetailRespBean.DataBean.ChapterBean chapter = book.getChapter();
            boolean started = chapter != null && chapter.getChapter_id() > 0;
            show(started ? context.getString(R.string.detail_read_from, chapter.getChapter_name())
                    : context.getString(R.string.detail_read_start), null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readClicks++;
                    if (callback != null) {
                        callback.onReadClick(readClicks, chapter != null && chapter.getChapter_id() > 0 ? 1 : 0,
                                chapter == null ? 0 : chapter.getChapter_id(),
                                chapter == null ? 0 : Math.round(chapter.getPercent()));
                    }
                }
            });
        }

        private void bindBook(final BookInfoBean book) {
            GlideUtils.loadImgFromUrl(context, book.getCover(), (ImageView) itemView.findViewById(R.id.iv_cover));
            ((TextView) itemView.findViewById(R.id.tv_book_name)).setText(book.getName());
            itemView.findViewById(R.id.tv_pickup).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onBookClick(book);
                    }
                }
            });
        }

        private void bindComment(final BookDetailRespBean.DataBean.CommentItemBean comment) {
            bindFoldable(comment.getUser_name() + "  " + comment.getCreate_cn(), comment.getComment_content());
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    bindFoldable(comment.getUser_name() + "  " + comment.getCreate_cn(), comment.getComment_content());
                    if (callback != null) {
                        callback.onCommentExpandClick(expanded);
                    }
                }
            });
        }
    }
}
