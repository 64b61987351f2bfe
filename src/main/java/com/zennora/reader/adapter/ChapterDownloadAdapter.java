/*
 * Shows a book's chapter list, with volume header rows and checkable chapter rows, and tracks
 * which chapters are picked for download and what they cost. setChapters supplies the rows, and
 * onCreateViewHolder and onBindViewHolder turn each row's type field into a header view or a
 * chapter view. Checkbox toggles and the bulk select methods all update the shared selectedIds
 * list and the selectedPrice total, then report the count and price through SelectionListener.
 * markPurchased and markDownloaded change the chapter models in the supplied list and recompute or
 * adjust the price, so they expect setChapters to have been called first.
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
import android.widget.TextView;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    private List<BookChapterModel> chapters;

    private SelectionListener listener;

    /**
     * Ids of checked chapters. It stays null until the first toggle or bulk selection creates it,
     * so getSelectedIds can return null.
     */
    private List<Integer> selectedIds = null;

    /**
     * Running cost of the selection. Each checkbox toggle adjusts it, while the bulk selects and
     * markPurchased rebuild it from zero.
     */
    private int selectedPrice = 0;

    public ChapterDownloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private void bindChapter(final ChapterViewHolder holder, final BookChapterModel chapter, final int
            position) {
        // A VIP chapter counts as downloaded only when it is also bought. For example, vip 1, buy
        // 0, downloaded 1 still gets the not-downloaded color and a price label.
        final boolean downloaded = chapter.vip == 1 ? (chapter.buy == 1 && chapter.downloaded == 1)
                : chapter.downloaded == 1;
        if (downloaded) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray_33));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.chapter_name_text_color));
        }
        String title = null;
        if (null != chapter) {
            title = chapter.name;
        }
        // The literal text "null" is treated like a missing name, so it never shows in the row.
        if (TextUtils.isEmpty(title) || "null".equals(title)) {
            title = "";
        }
        holder.titleView.setText(title);
        if (TextUtils.isEmpty(chapter.publish_time)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(chapter.publish_time);
            holder.timeView.setVisibility(View.VISIBLE);
        }
        // The status label is chosen in this order: downloaded, then bought VIP, then unbought VIP
        // showing its price with a unit, and everything else as free.
        if (downloaded) {
            holder.statusView.setText("已下载");
        } else if (chapter.vip == 1) {
            if (chapter.buy == 1) {
                holder.statusView.setText("已购买");
            } else {
                holder.statusView.setText(chapter.price + "点");
            }
        } else {
            holder.statusView.setText("免费");
        }
        holder.itemView.setTag(R.id.data_position, position);
        // The old listener is detached before setChecked so that restoring a recycled row's check
        // state does not fire the previous row's callback and change the selection or price.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectedIds != null && selectedIds.contains(chapter.id)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checkbox toggle is one of the places where the selection list gets created
                // lazily.
                if (selectedIds == null) {
                    selectedIds = new ArrayList<>();
                }
                // A bought VIP chapter adds nothing to the total, and any other chapter adds its
                // price field. An unbought VIP chapter priced 20 raises the total by 20 when
                // checked and lowers it by 20 when unchecked.
                int chapterPrice = chapter.price;
                if (chapter.vip == 1 && chapter.buy == 1) {
                    chapterPrice = 0;
                }
                if (isChecked) {
                    selectedIds.add(chapter.id);
                    selectedPrice += chapterPrice;
                } else {
                    // Boxing the id makes this remove by value rather than by index.
                    selectedIds.remove(Integer.valueOf(chapter.id));
                    selectedPrice -= chapterPrice;
                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedIds.size(), selectedPrice);
                }
            }
        });
        // A row tap toggles the checkbox through performClick, which runs the listener above. With
        // a listener set, the tap only works in selection mode; with none, it always toggles.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (listener.isSelectionMode() && null != holder.checkBox) {
                        holder.checkBox.performClick();
                    }
                } else if (null != holder.checkBox){
                    holder.checkBox.performClick();
                }
            }
        });
    }

    /**
     * A volume row is a bare TextView, so the item view itself gets the name, with the same empty
     * and "null" handling as chapter titles.
     */
    private void bindVolume(VolumeViewHolder holder, BookChapterModel chapter, final int position) {
        String volumeName = null;
        if (null != chapter) {
            volumeName = chapter.name;
        }
        if (TextUtils.isEmpty(volumeName) || "null".equals(volumeName)) {
            volumeName = "";
        }
        ((TextView) holder.itemView).setText(volumeName);
        holder.itemView.setTag(R.id.data_position, position);
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public int getSelectedCount() {
        return selectedIds == null ? 0 : selectedIds.size();
    }

    public int getSelectedPrice() {
        return selectedPrice;
    }

    /**
     * Selects every chapter row (type 0, so volume headers are skipped) and prices only the
     * unbought VIP ones. Three chapters that are free, bought VIP and unbought VIP at 15 give a
     * count of 3 and a price of 15. With no chapters it returns after clearing, without refreshing
     * the view or calling the listener.
     */
    public void selectAllFree() {
        selectedPrice = 0;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.clear();
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        for (BookChapterModel chapterModel : chapters) {
            if (chapterModel.type != 0) {
                continue;
            }
            selectedIds.add(chapterModel.id);
            if (chapterModel.vip == 1 && chapterModel.buy == 0) {
                selectedPrice += chapterModel.price;
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size(), selectedPrice);
        }
    }

    /**
     * Selects only bought VIP chapters, so the price stays 0. Like the other bulk selects, it
     * replaces any earlier selection rather than adding to it.
     */
    public void selectAllPurchasedVip() {
        selectedPrice = 0;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.clear();
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        for (BookChapterModel chapterModel : chapters) {
            if (chapterModel.type == 0 && chapterModel.vip == 1 && chapterModel.buy == 1) {
                selectedIds.add(chapterModel.id);
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size(), selectedPrice);
        }
    }

    /**
     * Selects only non-VIP chapter rows, also at a price of 0.
     */
    public void selectNormalFree() {
        selectedPrice = 0;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.clear();
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        for (BookChapterModel chapterModel : chapters) {
            if (chapterModel.type == 0 && chapterModel.vip == 0) {
                selectedIds.add(chapterModel.id);
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size(), selectedPrice);
        }
    }

    /**
     * The list is held by reference, and markPurchased and markDownloaded later change its model
     * objects in place.
     */
    public void setChapters(List<BookChapterModel> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the bulk selects, this always refreshes the view and reports a count and price of 0.
     */
    public void clearSelection() {
        selectedPrice = 0;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size(), selectedPrice);
        }
    }

    /**
     * Sets buy to 1 on unbought VIP chapters whose id is in buyList, then rebuilds the price from
     * scratch over selected chapters that are still unbought. With selected unbought chapters
     * priced 10 and 20 and buyList holding the first, the result is 20. It needs both the chapter
     * list and the selection to exist, and it does not call the listener, so the caller uses the
     * returned price.
     */
    public int markPurchased(List<Integer> buyList) {
        for (BookChapterModel chapterModel : chapters) {
            if (chapterModel.vip == 1 && chapterModel.buy == 0 && buyList.contains(chapterModel.id)) {
                chapterModel.buy = 1;
            }
        }
        selectedPrice = 0;
        for (BookChapterModel chapterModel : chapters) {
            if (selectedIds.contains(chapterModel.id) && chapterModel.vip == 1 && chapterModel
                    .buy == 0) {
                selectedPrice += chapterModel.price;
            }
        }
        notifyDataSetChanged();
        return selectedPrice;
    }

    /**
     * Removes the chapter from the selection, stores the downloaded flag and marks an unbought VIP
     * chapter as bought. That chapter's price is subtracted only if it was selected, so an
     * unselected chapter leaves the total alone. Only the first row with that id is changed, and
     * the new total is returned without calling the listener.
     */
    public int markDownloaded(int chapterId, int downloaded) {
        boolean wasSelected = false;
        if (selectedIds != null) {
            wasSelected = selectedIds.remove(Integer.valueOf(chapterId));
        }
        for (BookChapterModel chapterModel : chapters) {
            if (chapterModel.id != chapterId) {
                continue;
            }
            chapterModel.downloaded = downloaded;
            if (chapterModel.vip == 1 && chapterModel.buy == 0) {
                chapterModel.buy = 1;
                if (wasSelected) {
                    selectedPrice -= chapterModel.price;
                }
            }
            break;
        }
        notifyDataSetChanged();
        return selectedPrice;
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    /**
     * Out-of-range positions give -1, type 1 rows are volume headers (1), and every other row is a
     * chapter (2). onCreateViewHolder builds a chapter view for any value but 1.
     */
    @Override
    public int getItemViewType(int position) {
        BookChapterModel chapter = getChapter(position);
        if (chapter == null) {
            return -1;
        }
        if (chapter.type == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public BookChapterModel getChapter(int position) {
        // Returns null rather than throwing for any position outside the list, including every
        // position when the list is null.
        return position < 0 || position > getItemCount() - 1 ? null : chapters.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VolumeViewHolder) {
            bindVolume((VolumeViewHolder) holder, getChapter(position), position);
        } else if (holder instanceof ChapterViewHolder) {
            bindChapter((ChapterViewHolder) holder, getChapter(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View volume = inflater.inflate(R.layout.item_book_volume_layout, parent, false);
            // ItemDividerDecoration reads the with_divider tag: headers get no divider line and
            // chapter rows get one.
            volume.setTag(R.id.with_divider, false);
            return new VolumeViewHolder(volume);
        }
        View chapter = inflater.inflate(R.layout.item_book_chapter_download_layout, parent, false);
        chapter.setTag(R.id.with_divider, true);
        return new ChapterViewHolder(chapter);
    }

    private static class ChapterViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView timeView;

        TextView statusView;

        AppCompatCheckBox checkBox;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_chapter_name);
            timeView = itemView.findViewById(R.id.tv_last_update_time);
            statusView = itemView.findViewById(R.id.tv_status);
            checkBox = itemView.findViewById(R.id.cb_selected);
        }
    }

    private static class VolumeViewHolder extends RecyclerView.ViewHolder {

        public VolumeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * isSelectionMode gates row taps, and onSelectionChanged receives the selected count and the
     * total price after each toggle or bulk change.
     */
    public interface SelectionListener {
        boolean isSelectionMode();

        void onSelectionChanged(int count, int price);
    }
}
