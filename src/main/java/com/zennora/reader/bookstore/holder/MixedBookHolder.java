/*
 * Lays out one section by the position of its entries. The first entry gives a book-list banner,
 * the second a detailed book card, and the third onward fill a row of small book slots. bind is
 * the only way in: it sends each part to bindBookInfo or bindBook and hides any part whose entry
 * is missing. Taps reach the shared BookStoreActionListener as onBookListClick for the banner,
 * onBookClick for the card and slots, and onBookReadClick for audio buttons. The NodeItemListener
 * callbacks are empty, so selection events leave this holder unchanged.
 */
package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.adapter.TagFlowAdapter;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

/**
 * 一个书单加一本书的holder
 */
public class MixedBookHolder extends RecyclerView.ViewHolder implements BookStoreAdapter2.NodeItemListener {

    private final BookStoreAdapter2.BookStoreActionListener listener;

    /**
     * Banner for the book list taken from the first entry.
     */
    private final LinearLayout listContainer;
    private final TextView listInfoText;
    private final TextView recInfoText;

    /**
     * Detailed card views for the second entry.
     */
    private final RelativeLayout bookInfoLayout;
    private final TomatoImageGroup coverGroup;
    private final TextView bookNameText;
    private final TextView scoreText;
    private final TextView descriptionText;
    private final TextView infoText;
    private ImageView audioButton;
    private TextView newInfoText;

    /**
     * One tag adapter is created per holder and reused. Each bind gives it new tags and sets it on
     * tagList again.
     */
    private final TagFlowAdapter tagAdapter;
    private final FlowlayoutListView tagList;

    /**
     * Slots for the third entry onward; their child count caps how many of those books appear.
     */
    private final ViewGroup booksGroup;

    public MixedBookHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);

        listContainer = itemView.findViewById(R.id.ll_book_list_container);
        listInfoText = itemView.findViewById(R.id.tv_book_list_info);
        recInfoText = itemView.findViewById(R.id.tv_rec_info);
        bookInfoLayout = itemView.findViewById(R.id.rl_book_info);
        coverGroup = itemView.findViewById(R.id.img_group);
        bookNameText = itemView.findViewById(R.id.tv_book_name);
        scoreText = itemView.findViewById(R.id.tv_score);
        descriptionText = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
        infoText = itemView.findViewById(R.id.tv_book_info);
        audioButton = itemView.findViewById(R.id.tv_book_audio_play);
        newInfoText = itemView.findViewById(R.id.tv_new_info);
        tagAdapter = new TagFlowAdapter(itemView.getContext());
        tagList = itemView.findViewById(R.id.flowLayoutListView);
        itemView.getContext();
        booksGroup = itemView.findViewById(R.id.ll_books_group);

        this.listener = listener;
    }

    /**
     * Adds the " · " separator only when the builder already has text, so the joined line never
     * starts with one. A null builder is ignored.
     */
    private void appendSeparator(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(" · ");
        }
    }

    /**
     * Fills the detailed card from one entry, or hides the card when the entry has no book.
     */
    private void bindBookInfo(final NewBookStoreListRespBean.ListBean listBean) {
        final BookInfoBean book = listBean.getBook();
        if (book == null) {
            bookInfoLayout.setVisibility(View.GONE);
            return;
        }
        bookInfoLayout.setVisibility(View.VISIBLE);

        coverGroup.setCover(book.getCover(), book.getMark());
        coverGroup.setLeftTagIcon(book.getZhulang_icon());
        scoreText.setText(book.getGrade_str());
        bookNameText.setText(book.getName());
        // A null description becomes an empty string. Otherwise the text is trimmed, then line
        // breaks and the listed space characters are removed, so the summary shows as one unbroken
        // run.
        String contentText = book.getDescription()!=null ? book.getDescription().trim()
                .replaceAll("\r\n", "")
                .replaceAll("\n", "")
                .replaceAll(" ", "")
                .replaceAll(String.valueOf('　'), "")
                .replaceAll(String.valueOf(' '), "")
                .replaceAll(String.valueOf('　'), "") : "";
        descriptionText.setText(contentText);
        // When the tag V2 setting is on and the book has tags, the tags replace the category line.
        // The second line then carries finish state and author, each after a " · " prefix.
        // Otherwise the older category line is built, and tags are shown only if there are any.
        if (ReaderConfigUtil.isBookTagV2Enabled() && book.hasBookTags()) {
            tagList.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            newInfoText.setVisibility(View.VISIBLE);
            // This local string hides the infoText field of the same name. Here that field is the
            // TextView just set to GONE.
            String infoText = " · " + book.getFinish_cn() + " · " + book.getAuthor_name();
            newInfoText.setText(infoText);
            tagAdapter.setTags(book.getBook_tags());
            tagList.setAdapter(tagAdapter);
        } else {
            newInfoText.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            StringBuilder sbInfo = new StringBuilder();
            // Parts that StringUtils.isEmpty reports as empty are skipped along with their
            // separator. With no first category, a second category "A" and finish text "B", the
            // line reads "A · B".
            if (!StringUtils.isEmpty(book.getCate1_name())) {
                sbInfo.append(book.getCate1_name());
            }
            if (!StringUtils.isEmpty(book.getCate2_name())) {
                appendSeparator(sbInfo);
                sbInfo.append(book.getCate2_name());
            }
            if (!StringUtils.isEmpty(book.getFinish_cn())) {
                appendSeparator(sbInfo);
                sbInfo.append(book.getFinish_cn());
            }
            if (!StringUtils.isEmpty(book.getRead_count_cn())) {
                appendSeparator(sbInfo);
                sbInfo.append(book.getRead_count_cn());
            }
            infoText.setText(sbInfo.toString());
            if (book.hasBookTags()) {
                tagList.setVisibility(View.VISIBLE);
                tagAdapter.setTags(book.getBook_tags());
                tagList.setAdapter(tagAdapter);
            } else {
                tagList.setVisibility(View.GONE);
            }
        }

        if (book.getAudio_flag() == 1) {
            audioButton.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
            // The audio button is selected only while playback runs and the current audio has this
            // book's id.
            if (AudioPlayerManager.isPlaying() && null != audioInfo && book.getId() == audioInfo.getBookId()) {
                audioButton.setSelected(true);
            } else {
                audioButton.setSelected(false);
            }
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        listener.onBookReadClick(listBean, listBean.getBook());
                    }
                }
            });
        } else {
            audioButton.setVisibility(View.GONE);
        }
        // The card listener is set on every bind, so it reports the book just bound.
        bookInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener) {
                    listener.onBookClick(listBean, book);
                }
            }
        });
    }

    /**
     * Binds one small slot; the caller has already checked that the book is non-null. Audio books
     * pass mark 0 to the cover, and their play button reports onBookReadClick.
     */
    private void bindBook(ViewGroup vg, final NewBookStoreListRespBean.ListBean listBean) {
        final BookInfoBean book = listBean.getBook();
        TextView bookName = vg.findViewById(R.id.tv_book_name);
        TextView scoreText = vg.findViewById(R.id.tv_score);
        TomatoImageGroup imgGroup = vg.findViewById(R.id.img_group);
        bookName.setText(book.getName());
        imgGroup.setCover(book.getCover(), book.getAudio_flag() == 1 ? 0 : book.getMark());
        scoreText.setText(book.getGrade_str());

        ImageView audioView = vg.findViewById(R.id.tv_book_audio_play);
        if (book.getAudio_flag() == 1) {
            audioView.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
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
    public void onItemSelected(final NewBookStoreListRespBean.ListBean pivot) {
        // pivot do nothing here
    }

    @Override
    public void onItemsSelected(final List<NewBookStoreListRespBean.ListBean> items) {
    }

    public void bind(final NewBookStoreListRespBean.DataBean dataBean, final int position) {
        // A null section, or a null or empty list, hides the whole item without touching its
        // parts.
        if (null == dataBean || dataBean.getList() == null || dataBean.getList().isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        final List<NewBookStoreListRespBean.ListBean> items = dataBean.getList();
        // The banner needs a book_menu on the first entry. Without one it is hidden and its
        // listener removed, so a recycled banner cannot report an old list.
        if (!items.isEmpty() && items.get(0) != null && items.get(0).getBook_menu() != null) {
            listContainer.setVisibility(View.VISIBLE);
            final BookListBean bookList = items.get(0).getBook_menu();
            listInfoText.setText(bookList.desc);
            recInfoText.setText(bookList.sub_desc);

            listContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        listener.onBookListClick(position, dataBean, bookList);
                    }
                }
            });
        } else {
            listContainer.setVisibility(View.GONE);
            listContainer.setOnClickListener(null);
        }


        // The card needs at least two entries. If the second entry has a null book, bindBookInfo
        // hides the card.
        if (!items.isEmpty() && items.size() >= 2 && items.get(1) != null) {
            bindBookInfo(items.get(1));
        } else {
            bookInfoLayout.setVisibility(View.GONE);
        }

        int bookViewCount = booksGroup.getChildCount();
        // 第2本书起的书籍信息,加载booksGroup中的book信息
        for (int i = 0; i < bookViewCount; ++i) {
            View v = booksGroup.getChildAt(i);
            // Slot i shows entry i + 2. With 3 slots and 4 entries, slot 0 shows entry 2 and slots
            // 1 and 2 are blank. With 6 entries, entry 5 is never shown.
            final int nextIndex = i + 2;
            if (!items.isEmpty() && nextIndex < items.size() && items.get(nextIndex).getBook() != null) {
                v.setVisibility(View.VISIBLE);
                bindBook((ViewGroup) v, items.get(nextIndex));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != listener) {
                            listener.onBookClick(items.get(nextIndex), items.get(nextIndex).getBook());
                        }
                    }
                });
            } else {
                // INVISIBLE keeps the slot's space, and clearing the listener makes a tap on a
                // blank slot do nothing.
                v.setVisibility(View.INVISIBLE);
                v.setOnClickListener(null);
            }
        }
    }

}
