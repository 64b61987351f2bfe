/*
 * Shows a row of books in the fixed child slots of one ViewGroup, giving each list entry one slot
 * in order. bindBooks decides for each slot whether to show it; it is called directly or through
 * the NodeItemListener callback onItemsSelected. Each shown slot goes to bindBook, which fills in
 * the name, cover, score and audio play button. Taps go to the shared BookStoreActionListener:
 * onBookClick for a tap on a slot, onBookReadClick for a tap on the audio button.
 */
package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

/**
 * Description: 横向之的list
 */
public class BookListHolder extends RecyclerView.ViewHolder implements BookStoreAdapter2.NodeItemListener {

    private final BookStoreAdapter2.BookStoreActionListener listener;

    /**
     * The number of children here caps how many books appear, not the list size, and extra items
     * are left out.
     */
    private final ViewGroup booksGroup;

    public BookListHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);
        booksGroup = itemView.findViewById(R.id.ll_books_group);
        this.listener = listener;
    }

    /**
     * Expects a non-null book; bindBooks checks this before it calls.
     */
    private void bindBook(ViewGroup vg, final NewBookStoreListRespBean.ListBean listBean) {
        final BookInfoBean book = listBean.getBook();
        TextView bookName = vg.findViewById(R.id.tv_book_name);
        TextView scoreText = vg.findViewById(R.id.tv_score);
        TomatoImageGroup imgGroup = vg.findViewById(R.id.img_group);
        bookName.setText(book.getName());
        // Audio books pass 0 in place of the mark, so the cover gets mark 0 whenever the play
        // button is shown.
        imgGroup.setCover(book.getCover(), book.getAudio_flag() == 1 ? 0 : book.getMark());
        scoreText.setText(book.getGrade_str());

        ImageView audioView = vg.findViewById(R.id.tv_book_audio_play);
        if (book.getAudio_flag() == 1) {
            audioView.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
            // The button is drawn selected only while playback is running and the current audio
            // has this book's id.
            if (AudioPlayerManager.isPlaying() && null != audioInfo && book.getId() == audioInfo.getBookId()) {
                audioView.setSelected(true);
            } else {
                audioView.setSelected(false);
            }

            audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        listener.onBookReadClick(listBean, listBean.getBook());
                    }
                }
            });
        } else {
            audioView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(NewBookStoreListRespBean.ListBean pivot) {
        // pivot do nothing here
    }

    @Override
    public void onItemsSelected(final List<NewBookStoreListRespBean.ListBean> items) {
        bindBooks(items, 0/*unused*/);
    }

    public void bindBooks(final List<NewBookStoreListRespBean.ListBean> items, int mode) {
        // Null or empty input hides the whole row and leaves the slots as they were last bound.
        if (items == null || items.size() <= 0) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        int bookViewCount = booksGroup.getChildCount();
        for (int i = 0; i < bookViewCount; ++i) {
            View v = booksGroup.getChildAt(i);
            if (i < items.size() && items.get(i).getBook() != null) {
                v.setVisibility(View.VISIBLE);
                bindBook((ViewGroup) v, items.get(i));
                final int index = i;
                // The tap reads items.get(index) when it fires, so it reports whatever the bound
                // list holds at that moment.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != listener) {
                            listener.onBookClick(items.get(index), items.get(index).getBook());
                        }
                    }
                });
            } else {
                // INVISIBLE keeps a blank slot's space, so the books that are shown keep their
                // places. Clearing the listener stops a recycled slot from reporting an old book.
                // With 4 slots and 2 items, slots 2 and 3 are blank, and so is any slot whose
                // entry has a null book.
                v.setVisibility(View.INVISIBLE);
                v.setOnClickListener(null);
            }
        }
    }
}
