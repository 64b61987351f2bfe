/*
 * Shows a RecyclerView list of recommended books; each row has a cover, name, category, a grade
 * string and, for audio books, a play button. setBooks copies the given list into the adapter's
 * own list and redraws every row. onCreateViewHolder inflates the one row layout, and
 * onBindViewHolder passes the book at that position to BookViewHolder.bind. bind reads
 * AudioPlayerManager's current audio and playing state to set the play button's selected state.
 * Taps go to the single OnBookItemClickListener, which can be set or replaced at any time.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * This list belongs to the adapter. The first setBooks creates it and later calls reuse it, so
     * the caller's list is copied and never kept.
     */
    private List<BookInfoBean> books;

    public BookRecommendAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {

        // books is null until the first setBooks, so the count stays 0 until then.
        return null == books || books.isEmpty() ? 0 : books.size();
    }

    public void setBooks(List<BookInfoBean> books) {
        // The same list is cleared and refilled rather than replaced by the argument, so later
        // edits to the caller's list do not reach the adapter until setBooks runs again. A null
        // argument makes addAll throw.
        if (this.books == null) {
            this.books = new ArrayList<>();
        } else {
            this.books.clear();
        }
        this.books.addAll(books);
        // This is a full refresh: every visible row binds again, which also updates the play
        // buttons' selected state.
        notifyDataSetChanged();
    }

    private OnBookItemClickListener listener;

    public void setOnBookItemClickListener(OnBookItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates BookViewHolder, so this check always passes here.
        if (holder instanceof BookViewHolder) {
            ((BookViewHolder) holder).bind(books.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_audio_recommend_book, parent, false);
        BookViewHolder holder = new BookViewHolder(view);
        return holder;
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        private TomatoImageGroup coverGroup;
        private TextView nameView;
        private TextView categoryView;
        private TextView hotCountView;
        private ImageView playView;

        public BookViewHolder(View view) {
            super(view);
            coverGroup = view.findViewById(R.id.img_group);
            nameView = view.findViewById(R.id.tv_item_book_name);
            categoryView = view.findViewById(R.id.tv_item_book_category);
            hotCountView = view.findViewById(R.id.tv_item_book_hot_count);
            playView = view.findViewById(R.id.tv_book_audio_play);
        }

        /**
         * position is captured when the row is bound, so listeners get the position from the last
         * bind and not a fresh adapter position.
         */
        public void bind(final BookInfoBean book, final int position) {
            coverGroup.setCover(book.getCover(), book.getMark());
            coverGroup.setLeftTagIcon(book.getZhulang_icon());
            nameView.setText(book.getName());
            // The category shows "cate1·cate2" when both are present and only cate1 when cate2 is
            // empty. When cate1 is empty the view is hidden, even if cate2 is set; for example "A"
            // and "B" give "A·B".
            if (!TextUtils.isEmpty(book.getCate1_name())) {
                categoryView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(book.getCate2_name())) {
                    categoryView.setText(String.format("%s·%s",
                            book.getCate1_name(), book.getCate2_name()));
                } else {
                    categoryView.setText(book.getCate1_name());
                }
            } else {
                categoryView.setVisibility(View.GONE);
            }
            hotCountView.setText(book.getGrade_str());
            // A tap on the cover reports a play click, the same callback the play button uses, not
            // an item click.
            coverGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(book, position);
                    }
                }
            });
            // Only audio_flag 1 shows the play button; any other value hides it.
            if (book.getAudio_flag() == 1) {
                playView.setVisibility(View.VISIBLE);
                AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
                // The button is selected only while audio is playing and the current audio's book
                // id equals this book's id, so a paused or stopped player leaves every row
                // unselected. The state is read once per bind, so a row changes only when it is
                // bound again.
                if (AudioPlayerManager.isPlaying()) {
                    if (null != audioInfo && book.getId() == audioInfo.getBookId()) {
                        playView.setSelected(true);
                    } else {
                        playView.setSelected(false);
                    }
                } else {
                    playView.setSelected(false);
                }

                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayClick(book, position);
                        }
                    }
                });
            } else {
                playView.setVisibility(View.GONE);
            }
            // A tap on the whole row reports an item click. The cover and the play button have
            // their own listeners, so taps on them report play clicks instead.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(book, position);
                    }
                }
            });
        }
    }

    /**
     * onPlayClick serves the cover and the play button; onItemClick serves the rest of the row.
     */
    public interface OnBookItemClickListener {
        void onPlayClick(BookInfoBean book, int position);

        void onItemClick(BookInfoBean book, int position);
    }
}
