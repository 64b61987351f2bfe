package com.zennora.reader.adapter;

import android.support.v7.widget.RecyclerView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookChapterModel;

import java.util.List;

/**
 * The chapter picker of the download screen's list mode: the chapter download list under the
 * names that mode uses.
 */
public class GroupedChapterAdapter {

    private final ChapterDownloadAdapter adapter = new ChapterDownloadAdapter(WKRApplication.getInstance());
    private List<BookChapterModel> chapters;

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setSelectionListener(ChapterDownloadAdapter.SelectionListener listener) {
        adapter.setSelectionListener(listener);
    }

    public void setChapters(List<BookChapterModel> chapters) {
        this.chapters = chapters;
        adapter.setChapters(chapters);
    }

    public List<BookChapterModel> getChapters() {
        return chapters;
    }

    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    /** The chapter the user came from; the list shows every chapter, so none needs opening. */
    public void setInitialChapter(int index) {
    }

    /** The list position of the chapter at index. */
    public int getPositionOf(int index) {
        int count = adapter.getItemCount();
        return count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
    }

    public void selectAll() {
        adapter.selectAllFree();
    }

    public void selectAllPaid() {
        adapter.selectAllPurchasedVip();
    }

    public void selectAllFree() {
        adapter.selectNormalFree();
    }

    public void clearFilter() {
        adapter.clearSelection();
    }

    public int getSelectedCount() {
        return adapter.getSelectedCount();
    }

    public List<Integer> getSelectedIds() {
        return adapter.getSelectedIds();
    }

    /** Marks the chapters bought and returns the price of the selection still to pay. */
    public int countPriceForChapters(List<Integer> chapterIds) {
        return adapter.markPurchased(chapterIds);
    }

    public int getChapterCount() {
        return adapter.getSelectedCount();
    }

    /** Marks a chapter downloaded and returns the price of the selection still to pay. */
    public int getChapterPrice(int chapterId, int downloaded) {
        return adapter.markDownloaded(chapterId, downloaded);
    }
}
