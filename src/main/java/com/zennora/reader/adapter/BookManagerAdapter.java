/*
 * Shows bookshelf entries for bulk selection, either as a one-column list or as a three-column
 * grid. The mode is chosen once from ReaderConfig2 in the constructor and returned by
 * getItemViewType, so onCreateViewHolder inflates the matching layout and onBindViewHolder casts
 * to the matching holder. Selection is kept in three parallel id lists: selectedIds holds every
 * checked book, downloadableIds only those with disable_dl 0, and audioIds only those with
 * audio_flag 1. Checkbox listeners, selectAll, selectBook, clearSelection and setBooks all update
 * the three lists together, and callers read them through the getters. An optional
 * OnItemCheckedListener hears each checkbox change.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReadProgressUtil;
import com.zennora.reader.util.ReadStatusUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.view.CornerMarkView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookManagerAdapter extends RecyclerView.Adapter<BookManagerAdapter.BookViewHolder>{
    private Context context;
    private List<BookShelfModel> books;
    /**
     * Formats the local-book read percentage with one decimal digit, so 12.34 becomes "12.3".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    // 1 = list layout, 2 = grid layout
    private int layoutType = 1;
    private OnItemCheckedListener listener;
    /**
     * Ids of every checked book, stored as Integer objects, so removal must go by value rather
     * than by index.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private ArrayList<Integer> downloadableIds = new ArrayList<>(); /*可缓存的id*/
    /**
     * Subset of selectedIds whose books have audio_flag 1, kept in step with selectedIds in every
     * place that adds or removes ids.
     */
    private ArrayList<Integer> audioIds = new ArrayList<>();
    /**
     * Grid geometry in pixels, computed once from the screen width; itemWidth and itemHeight size
     * each grid cell in onCreateViewHolder.
     */
    private int horizontalMargin, sideMargin, itemWidth, itemHeight;

    public BookManagerAdapter(Context context) {
        this.context = context;
        horizontalMargin = DensityUtil.dp2px(context, 18F);
        sideMargin = DensityUtil.dp2px(this.context, 30F);
        // Three cells share the screen width minus two outer margins of 18dp and two inner gaps of
        // 30dp. On a 1080px-wide screen at density 3 this gives (1080 - 108 - 180) / 3 = 264px
        // wide, and the next line gives 264 * 4 / 3 = 352px tall, a 3:4 cover.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - horizontalMargin * 2 - sideMargin * 2) / 3;
        itemHeight = itemWidth * 4 / 3;
        // The layout mode is read only here, and layoutType has no setter, so a change in
        // ReaderConfig2 takes effect only when a new adapter is created.
        if (ReaderConfig2.getInstance().isGridMode()) {
            layoutType = 2;
        } else {
            layoutType = 1;
        }
    }

    /**
     * Binds one grid cell. It sets the margins by column, then the cover, name, dot, corner mark,
     * checkbox state and audio icon, and finally installs click handlers that update the selection
     * lists.
     */
    private void bindGridItem(final int position, final GridViewHolder holder, final BookShelfModel book) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Splits each gap by column so a row adds up to the screen width. With the numbers above,
        // column 0 gets 54 left and 45 right, column 1 gets 45 on both sides, and column 2 gets 45
        // left and 54 right: 3 * 264 + 288 = 1080. The margins are set on every bind because a
        // recycled view may come from another column.
        int mod = position % 3;
        if (mod == 0) {
            layoutParams.leftMargin = horizontalMargin;
            layoutParams.rightMargin = sideMargin / 2;
        } else if (mod == 1) {
            layoutParams.leftMargin = sideMargin / 2;
            layoutParams.rightMargin = sideMargin / 2;
        } else if (mod == 2) {
            layoutParams.rightMargin = horizontalMargin;
            layoutParams.leftMargin = sideMargin / 2;
        }
        holder.itemView.setLayoutParams(layoutParams);
        // Local books (is_local_book 1) always show the bundled local cover drawable. Other books
        // load book.cover, with the default cover shown while loading and on error.
        holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //加载书籍封面
        Glide.with(context)
                .load(book.is_local_book == 1 ? R.drawable.local_book_default_cover : book.cover)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover)
                .into(holder.cover);
        holder.nameText.setText(book.book_name);
        // With read status enabled, && binds tighter than ||. The dot therefore shows when
        // isReadButEnding() is true, or when isMarkUnfinished() is true and the last page of the
        // last chapter is unread. Without read status, the dot marks new_update 1, but only when
        // formatUpdateTime returns a non-empty string.
        if(ReadStatusUtil.getInstance().isReadStatusEnabled()){
            if (book.isReadButEnding()||(ReadStatusUtil.getInstance().isMarkUnfinished())&&!book.isReadLastChapterLastPage() ) {
                holder.readDot.setVisibility(View.VISIBLE);
            } else {
                holder.readDot.setVisibility(View.INVISIBLE);
            }
        }else{
            if (book.new_update == 1) {
                String lastUpdateTime = StringUtils.formatUpdateTime(book.last_update_chapter_time);
                if (TextUtils.isEmpty(lastUpdateTime)) {
                    holder.readDot.setVisibility(View.INVISIBLE);
                } else {
                    holder.readDot.setVisibility(View.VISIBLE);
                }
            } else {
                holder.readDot.setVisibility(View.INVISIBLE);
            }
        }

        // Audio books never get a corner mark. For the rest, the first matching check wins. A
        // special mark also needs both DeviceUtils checks to pass; if either fails, the book falls
        // through to the primary, secondary and tertiary checks. The grid uses mark types 7, 2, 4
        // and 5, while the list uses 7, 1, 3 and 6.
        if (book.audio_flag == 1) {/*听书标记*/
            holder.cornerMark.setVisibility(View.GONE);
        }else  if (BookMarkUtils.isSpecialMark(book.mark)&& DeviceUtils.isSpecialMarkEnabled()&& DeviceUtils.isSpecialMarkSupported()){
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(7);
        } else if(BookMarkUtils.isPrimaryMark(book.mark)) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(2);
        } else if(BookMarkUtils.isSecondaryMark(book.mark)) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(4);
        } else if (BookMarkUtils.isTertiaryMark(book.mark)) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(5);
        } else {
            holder.cornerMark.setVisibility(View.GONE);
        }
        // The old listener is detached before setChecked because a recycled holder still carries
        // the listener for its previous book. With it attached, setChecked would add or remove
        // that other book's id and call the outer listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectedIds.contains(book.book_id)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The icon is selected only when this book is the one AudioPlayerManager currently holds
        // and it is playing; any other audio book shows the icon unselected.
        if (book.audio_flag == 1) {
            holder.audioIcon.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
            if (audioInfo != null && book.book_id == audioInfo.getBookId()) {
                holder.audioIcon.setSelected(AudioPlayerManager.isPlaying());
            } else {
                holder.audioIcon.setSelected(false);
            }
        } else {
            holder.audioIcon.setVisibility(View.GONE);
        }
        // Each check change updates selectedIds and, depending on the book's flags,
        // downloadableIds and audioIds. The listener reports the position captured at this bind.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIds.add(book.book_id);
                    if (book.disable_dl == 0) {
                        downloadableIds.add(book.book_id);
                    }
                    if (book.audio_flag == 1) {
                        audioIds.add(book.book_id);
                    }
                } else {
                    // The cast selects remove(Object), which matches the id by value; remove(int)
                    // would treat book_id as an index.
                    selectedIds.remove((Integer) book.book_id);
                    if (book.disable_dl == 0) {
                        downloadableIds.remove((Integer) book.book_id);
                    }
                    if (book.audio_flag == 1) {
                        audioIds.remove((Integer) book.book_id);
                    }
                }
                if (listener != null) {
                    listener.onItemChecked(position, buttonView, book, isChecked);
                }
            }
        });
        // A tap anywhere on the cell toggles the checkbox, which runs the listener above, so both
        // paths share the same bookkeeping.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
    }

    /**
     * Binds one list row with the same cover, dot, corner-mark, checkbox and audio rules as the
     * grid, and adds update time, author and serial text.
     */
    private void bindListItem(final int position, final ListViewHolder holder, final BookShelfModel book) {
        holder.itemView.setTag(R.id.with_divider, true);
        //加载书籍封面
        Glide.with(context)
                .load(book.is_local_book == 1 ? R.drawable.local_book_default_cover : book.cover)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover)
                .into(holder.cover);
        holder.nameText.setText(book.book_name);
        // In read-status mode, the update time shows whenever formatUpdateTime returns text, and
        // its selected state is the inverse of the dot. Without read status, the time and the dot
        // show only together: for new_update 1 with a non-empty formatted time.
        if(ReadStatusUtil.getInstance().isReadStatusEnabled()){
            if (book.isReadButEnding()||(ReadStatusUtil.getInstance().isMarkUnfinished())&&!book.isReadLastChapterLastPage() ) {
                holder.readDot.setVisibility(View.VISIBLE);
                holder.updateTimeText.setSelected(false);

            } else {
                holder.readDot.setVisibility(View.INVISIBLE);
                holder.updateTimeText.setSelected(true);
            }
            String lastUpdateTime = StringUtils.formatUpdateTime(book.last_update_chapter_time);
            if (TextUtils.isEmpty(lastUpdateTime) ) {
                holder.updateTimeText.setVisibility(View.INVISIBLE);
            } else {
                holder.updateTimeText.setText(lastUpdateTime);
                holder.updateTimeText.setVisibility(View.VISIBLE);
            }
        }else{
            if (book.new_update == 1) {
                String lastUpdateTime = StringUtils.formatUpdateTime(book.last_update_chapter_time);
                if (TextUtils.isEmpty(lastUpdateTime)) {
                    holder.updateTimeText.setVisibility(View.INVISIBLE);
                    holder.readDot.setVisibility(View.INVISIBLE);
                } else {
                    holder.updateTimeText.setSelected(false);
                    holder.updateTimeText.setText(lastUpdateTime);
                    holder.updateTimeText.setVisibility(View.VISIBLE);
                    holder.readDot.setVisibility(View.VISIBLE);
                }
            } else {
                holder.updateTimeText.setVisibility(View.INVISIBLE);
                holder.readDot.setVisibility(View.INVISIBLE);
            }
        }
        if (book.audio_flag == 1) {/*听书标记*/
            holder.cornerMark.setVisibility(View.GONE);
        }else  if (BookMarkUtils.isSpecialMark(book.mark)&& DeviceUtils.isSpecialMarkEnabled()&& DeviceUtils.isSpecialMarkSupported()){
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(7);
        } else if(BookMarkUtils.isPrimaryMark(book.mark)) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(1);
        }else if(BookMarkUtils.isSecondaryMark(book.mark)) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(3);
        }else if(BookMarkUtils.isTertiaryMark(book.mark)) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(6);
        } else {
            holder.cornerMark.setVisibility(View.GONE);
        }
        // A missing author name falls back to the unknown-author string, still wrapped in the same
        // title format.
        String authName = book.author_name;
        if (TextUtils.isEmpty(authName)) {
            authName = context.getString(R.string.title_auth_format,
                    context.getString(R.string.unkonwn_auth_name));
        } else {
            authName = context.getString(R.string.title_auth_format, authName);
        }
        holder.authorText.setText(authName);

        // The serial text uses last_update_chapter_text as is. If that is empty, it formats
        // last_update_chapter_name; if that is empty too, it uses the no-update string.
        String serial = book.last_update_chapter_text;
        if(TextUtils.isEmpty(serial)) {
            serial = book.last_update_chapter_name;
            if (TextUtils.isEmpty(serial)) {
                serial = context.getString(R.string.no_update);
            } else {
                serial = context.getString(R.string.serialize_to_format, serial);
            }
        }
        holder.serialText.setText(serial);
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectedIds.contains(book.book_id)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Local books overwrite the author and serial texts set above. The author line becomes the
        // ReadProgressUtil percentage at one decimal place, and the serial line becomes a fixed
        // label.
        if (book.is_local_book == 1) {
            float readPercent = ReadProgressUtil.getReadPercent(
                    book.getReaded_percent(),
                    book.last_chapter_seq_id,
                    book.last_chapter_inner_index,
                    book.last_chapter_page_count,
                    book.max_chapter_seq_id
            );
            String readPercentStr = decimalFormat.format(readPercent);
            String readPercentText = "已读"+readPercentStr+"%";
            holder.authorText.setText(readPercentText);
            holder.serialText.setText("本地书籍");
        }

        if (book.audio_flag == 1) {
            holder.audioIcon.setVisibility(View.VISIBLE);
            AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
            if (audioInfo != null && book.book_id == audioInfo.getBookId()) {
                holder.audioIcon.setSelected(AudioPlayerManager.isPlaying());
            } else {
                holder.audioIcon.setSelected(false);
            }
        } else {
            holder.audioIcon.setVisibility(View.GONE);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIds.add(book.book_id);
                    if (book.disable_dl == 0) {
                        downloadableIds.add(book.book_id);
                    }
                    if (book.audio_flag == 1) {
                        audioIds.add(book.book_id);
                    }
                } else {
                    selectedIds.remove((Integer) book.book_id);
                    if (book.disable_dl == 0) {
                        downloadableIds.remove((Integer) book.book_id);
                    }
                    if (book.audio_flag == 1) {
                        audioIds.remove((Integer) book.book_id);
                    }
                }
                if (listener != null) {
                    listener.onItemChecked(position, buttonView, book, isChecked);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
    }

    /**
     * Like getDownloadableIds and getSelectedIds, this returns the adapter's own list rather than
     * a copy. The caller therefore sees later selection changes, and any edit it makes changes the
     * adapter's state.
     */
    public ArrayList<Integer> getAudioIds() {
        return audioIds;
    }

    public ArrayList<Integer> getDownloadableIds() {
        return downloadableIds;
    }

    /**
     * Linear search by book id that returns the first matching index. When no book matches it
     * returns 0, the same value as a match at index 0.
     */
    public int findPositionByBookId(int bookId) {
        int position = 0;
        for (int i = 0; i < books.size(); i++) {
            if (bookId == books.get(i).book_id) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns null for any position outside 0 to getItemCount() - 1, which covers every position
     * while books is null. It also returns null for null entries in the list.
     */
    public BookShelfModel getBook(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return books.get(position);
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Skips positions with no book. A missing or literal "null" name is set to empty on the model
     * itself, so the change stays in the list. Binding then dispatches by layoutType, which
     * matches the holder type created for that viewType.
     */
    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        final BookShelfModel book = getBook(position);
        if (book == null) {
            return;
        }
        if (TextUtils.isEmpty(book.book_name) || "null".equals(book.book_name)) {
            book.book_name = "";
        }
        if (layoutType == 1) {
            bindListItem(position, (ListViewHolder) holder, book);
        } else {
            bindGridItem(position, (GridViewHolder) holder, book);
        }
    }

    /**
     * Any AudioInfo payload triggers a full bind. Other payloads go to the base implementation,
     * which in RecyclerView also calls the two-argument onBindViewHolder, so every path ends in a
     * full bind.
     */
    @Override
    public void onBindViewHolder(BookViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            for (Object object : payloads) {
                if (object instanceof AudioInfo) {
                    onBindViewHolder(holder, position);
                    return;
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * viewType is always layoutType. Grid cells get the computed width on both the cover container
     * and the item root, and the computed 3:4 height on the cover. The root params can be cast to
     * RecyclerView.LayoutParams because the view is inflated against the parent.
     */
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_book_manager_list, parent, false);
            return new ListViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_book_manager_grid, parent, false);
            RelativeLayout rlCover = view.findViewById(R.id.layout_cover);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlCover.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            rlCover.setLayoutParams(params);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.width = itemWidth;
            view.setLayoutParams(layoutParams);
            return new GridViewHolder(view);
        }
    }

    /**
     * Rebuilds all three lists from empty, so no id appears twice. Null entries are skipped, and
     * every row is then rebound so the checkboxes match.
     */
    public void selectAll() {
        selectedIds.clear();
        downloadableIds.clear();
        audioIds.clear();
        for (BookShelfModel book : books) {
            if (book != null) {
                selectedIds.add(book.book_id);
                if (book.disable_dl == 0) {
                    downloadableIds.add(book.book_id);
                }
                if (book.audio_flag == 1) {
                    audioIds.add(book.book_id);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An id that is already in selectedIds is not added again. An id not in books adds nothing.
     */
    public void selectBook(int book_id) {
        // Walks the whole list. If several entries share the id, only the first is added, because
        // the contains check fails for the rest.
        for (BookShelfModel book : books) {
            if (book != null) {
                if (book_id == book.book_id && !selectedIds.contains(book.book_id)) {
                    selectedIds.add(book.book_id);
                    if (book.disable_dl == 0) {
                        downloadableIds.add(book.book_id);
                    }
                    if (book.audio_flag == 1) {
                        audioIds.add(book.book_id);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given books into the adapter's own list, so later changes to the caller's list do
     * not show here; a null list leaves the adapter empty. All selection is cleared along with the
     * old books.
     */
    public void setBooks(List<BookShelfModel> books) {
        if (this.books == null) {
            this.books = new ArrayList<>();
        } else {
            this.books.clear();
        }
        ReadStatusUtil.updateReadStatus(false, books);
        selectedIds.clear();
        downloadableIds.clear();
        audioIds.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties all three selection lists together and rebinds, so every checkbox shows unchecked.
     */
    public void clearSelection() {
        selectedIds.clear();
        downloadableIds.clear();
        audioIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * Every row returns the same type, so all holders in one adapter share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return layoutType;
    }

    /**
     * Common base type that lets one adapter hold either holder; onBindViewHolder picks the
     * subclass to cast to from layoutType.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        public BookViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ListViewHolder extends BookViewHolder {
        public AppCompatCheckBox checkBox;
        public ImageView cover;
        public TextView nameText;
        public TextView updateTimeText;
        public TextView authorText;
        public TextView serialText;
        public View readDot;
        public CornerMarkView cornerMark;
        public ImageView audioIcon;

        public ListViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_select);
            cover = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_book_name);
            updateTimeText = itemView.findViewById(R.id.tv_last_update_time);
            authorText = itemView.findViewById(R.id.tv_auth);
            serialText = itemView.findViewById(R.id.tv_serial);
            readDot = itemView.findViewById(R.id.v_read_dot);
            cornerMark = itemView.findViewById(R.id.corner_mark_view);
            audioIcon = itemView.findViewById(R.id.audio_play);
        }
    }

    static class GridViewHolder extends BookViewHolder {
        public AppCompatCheckBox checkBox;
        public ImageView cover;
        public TextView nameText;
        public View readDot;
        public CornerMarkView cornerMark;
        public ImageView audioIcon;

        public GridViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_select);
            cover = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_book_name);
            readDot = itemView.findViewById(R.id.v_read_dot);
            cornerMark = itemView.findViewById(R.id.corner_mark_view);
            audioIcon = itemView.findViewById(R.id.audio_play);
        }
    }

    /**
     * Called after the adapter has updated its selection lists, with the position captured when
     * the row was bound.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(int position, View checkBox, BookShelfModel model, boolean isChecked);
    }
}
