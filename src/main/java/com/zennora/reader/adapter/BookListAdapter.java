package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennora.reader.activity.PickupBookListActivity;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.glide.GlideBorderTransform;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

/**
 * A list of books. Built with a context alone it shows one book a row (cover, name, introduction,
 * author and category) and reports row clicks; built with a pickup limit it shows the books the
 * user may pick for free in a three-column grid under a header (the row of id -1), each with a
 * pick button that turns into "picked" once the book is taken.
 */
public class BookListAdapter extends BaseRecyclerAdapter<BookInfoBean> {

    public interface ItemClickListener {
        void onItemClick(int position, View view, BookInfoBean bean);

        /** The play mark of an audio book was tapped. */
        void onPlayClick(int position, View view, BookInfoBean bean);
    }

    public interface OnBookClickListener {
        void onPickupClick(BookInfoBean data);

        void onBookClick(View view, BookInfoBean data);
    }

    /** The cover's frame. */
    public static class CoverTransformation extends GlideBorderTransform {
        public CoverTransformation(Context context) {
            super(context);
        }
    }

    private static final int TYPE_BOOK = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_PICKUP = 2;

    private final boolean pickupMode;
    private ItemClickListener itemClickListener;
    private OnBookClickListener bookClickListener;

    public BookListAdapter(Context context) {
        super(context, R.layout.item_book_list);
        this.pickupMode = false;
    }

    public BookListAdapter(Context context, int limit) {
        super(context, R.layout.item_book_list);
        this.pickupMode = true;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.bookClickListener = listener;
    }

    public void setBooks(List<BookInfoBean> data) {
        setData(data);
    }

    public void addBooks(List<BookInfoBean> data) {
        addData(data);
    }

    public List<BookInfoBean> getBooks() {
        return getData();
    }

    public BookInfoBean getBook(int position) {
        return getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (!pickupMode) {
            return TYPE_BOOK;
        }
        return getItem(position).getId() < 0 ? TYPE_HEADER : TYPE_PICKUP;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        GridSpacingDecoration.spanCells(recyclerView, this, TYPE_PICKUP);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_section_title
                : viewType == TYPE_PICKUP ? R.layout.item_pickup_book : R.layout.item_book_list;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookInfoBean book = getItem(position);
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            holder.setText(R.id.tv_title, context.getString(R.string.pickup_book_limit_tip, book.getName()));
            return;
        }
        if (viewType == TYPE_PICKUP) {
            Glide.with(context).load(book.getCover()).centerCrop().transform(new CoverTransformation(context))
                    .placeholder(R.drawable.ic_default_cover).into((ImageView) holder.getView(R.id.iv_cover));
            holder.setText(R.id.tv_book_name, book.getName());
            final boolean picked = PickupBookListActivity.tabTitles != null
                    && PickupBookListActivity.tabTitles.contains(String.valueOf(book.getId()));
            holder.setText(R.id.tv_pickup, context.getString(picked ? R.string.pickup_book_done : R.string.pickup_book));
            holder.getView(R.id.tv_pickup).setEnabled(!picked);
            holder.setViewClickListener(R.id.tv_pickup, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!picked && bookClickListener != null) {
                        bookClickListener.onPickupClick(book);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookClickListener != null) {
                        bookClickListener.onBookClick(v, book);
                    }
                }
            });
            return;
        }
        bindBookRow(holder, book, book.getAudio_flag() == 1 ? 0 : book.getMark());
        bindAudioState(holder, book);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v, book);
                }
            }
        });
        holder.setViewClickListener(R.id.tv_book_audio_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPlayClick(holder.getAdapterPosition(), v, book);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty() && payloads.get(0) instanceof AudioInfo && getItemViewType(position) == TYPE_BOOK) {
            bindAudioState(holder, getItem(position));
            return;
        }
        onBindViewHolder(holder, position);
    }

    /** Fills a row of item_book_list with the book; mark is the cover's corner mark. */
    static void bindBookRow(ViewHolder holder, BookInfoBean book, int mark) {
        ((TomatoImageGroup) holder.getView(R.id.tomatoImageGroup)).setCover(book.getCover(), mark);
        holder.setText(R.id.txt_book_name, book.getName());
        holder.setText(R.id.txt_desc, book.getDescription());
        holder.setText(R.id.txt_auth, book.getAuthor_name());
        holder.setText(R.id.txt_cate, book.getCate1_name());
        holder.setText(R.id.txt_finish, book.getFinish_cn());
        holder.setText(R.id.txt_word_count, book.getWord_count_cn());
    }

    /** The play mark of an audio book shows whether the player is playing it. */
    private void bindAudioState(ViewHolder holder, BookInfoBean book) {
        View playView = holder.getView(R.id.tv_book_audio_play);
        if (playView == null) {
            return;
        }
        playView.setVisibility(book.getAudio_flag() == 1 ? View.VISIBLE : View.GONE);
        AudioInfo info = AudioPlayerManager.getCurrentAudio();
        playView.setSelected(book.getAudio_flag() == 1 && info != null && info.getBookId() == book.getId()
                && AudioPlayerManager.isPlaying());
    }
}
