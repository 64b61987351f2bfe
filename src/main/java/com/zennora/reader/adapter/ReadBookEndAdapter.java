/*
 * Lists the end-of-book recommendation blocks in a RecyclerView. Each ReaderSingleBookEndBean's
 * type chooses a header, read-on or bottom recommendation holder from BookEndHolders. setData
 * replaces the list together with the page style and the reporting flag, and the holders receive
 * both values. When reporting is enabled, each time a holder is attached to the window its
 * exposure events go through StatReporter with the book id of the data the holder exposes.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zennora.reader.ad.bases.utils.CollectionUtils;
import com.zennora.reader.mvp.model.ReaderSingleBookEndBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookEndRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

public class ReadBookEndAdapter extends RecyclerView.Adapter {

    /**
     * Owned list: setData copies into it, so later changes to the caller's list do not show until
     * setData is called again.
     */
    private List<ReaderSingleBookEndBean> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private BookEndHolders.BookEndListener listener;
    private int pageStyle;
    private boolean reportEnabled;


    public ReadBookEndAdapter(Context context, BookEndHolders.BookEndListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * The page style and reporting flag are stored before notifyDataSetChanged, so the rows that
     * rebind see the new values.
     */
    public void setData(boolean reportEnabled, int pageStyle, List<ReaderSingleBookEndBean> list) {
        items.clear();
        items.addAll(list);
        this.pageStyle = pageStyle;
        this.reportEnabled = reportEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each holder gets the item's data bean, its chapter-end colors and the reporting flag.
        // Only the read-on holder also gets the page style here.
        if (holder instanceof BookEndHolders.HeaderHolder) {
            ((BookEndHolders.HeaderHolder) holder).bindData(position,
                    items.get(position).dataBean, items.get(position).chapterEndColors, reportEnabled);
        } else if (holder instanceof BookEndHolders.ReadOnHolder) {
            ((BookEndHolders.ReadOnHolder) holder).bindData(position,
                    items.get(position).dataBean, items.get(position).chapterEndColors, reportEnabled, pageStyle);
        } else if (holder instanceof BookEndHolders.BottomRecommendHolder) {
            ((BookEndHolders.BottomRecommendHolder) holder).bindData(position,
                    items.get(position).dataBean, items.get(position).chapterEndColors, reportEnabled);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the header, 2 the read-on block and 3 the bottom recommendation. Other types
        // get no holder.
        switch (viewType) {
            case 1:
                return new BookEndHolders.HeaderHolder(
                        inflater.inflate(R.layout.layout_single_page_heard_recommend5, parent, false), listener);
            case 2:
                return new BookEndHolders.ReadOnHolder(
                        inflater.inflate(R.layout.layout_single_page_readon_recommend5, parent, false), listener);
            case 3:
                // The bottom holder receives pageStyle from this adapter only when it is created,
                // whereas the read-on holder receives it on every bind.
                return new BookEndHolders.BottomRecommendHolder(
                        inflater.inflate(R.layout.layout_single_page_bottom_recommend5, parent, false), pageStyle, listener);
        }
        return null;

    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A holder is attached again whenever its row scrolls back into view, so exposures are
        // reported on every attach, not once per data set.
        if (!reportEnabled) {
            return;
        }
        //上报展示统计
        if (holder instanceof BookEndHolders.HeaderHolder) {
            ReadBookEndRespBean.DataBean headerData = ((BookEndHolders.HeaderHolder) holder).getDataBean();
            if (headerData != null) {
                // When the header has buttons, the first button's add-shelf text picks one of two
                // event ids: empty text gives one id, non-empty text the other. The two events
                // after this block are sent for every header that has data.
                if (!CollectionUtils.isEmpty(headerData.buttons) && headerData.buttons.size() > 0) {
                    if (TextUtils.isEmpty(headerData.buttons.get(0).btn_add_shelf_txt)) {
                        StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr25017302",
                                headerData.bookId, null, System.currentTimeMillis(), -1, null);
                    } else {
                        StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr25017301",
                                headerData.bookId, null, System.currentTimeMillis(), -1, null);
                    }
                }
                StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr25017303",
                        headerData.bookId, null, System.currentTimeMillis(), -1, null);
                StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr250173011",
                        headerData.bookId, null, System.currentTimeMillis(), -1, null);
            }

        } else if (holder instanceof BookEndHolders.ReadOnHolder) {
            ReadBookEndRespBean.DataBean readOnData = ((BookEndHolders.ReadOnHolder) holder).getDataBean();
            if (readOnData != null) {
                // Read-on blocks report a single exposure event per attach.
                StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr25017307",
                        readOnData.bookId, null, System.currentTimeMillis(), -1, null);
            }

        } else if (holder instanceof BookEndHolders.BottomRecommendHolder) {
            ReadBookEndRespBean.DataBean endData = ((BookEndHolders.BottomRecommendHolder) holder).getDataBean();
            if (endData != null) {
                // Bottom blocks use the same page and section ids as the other blocks and differ
                // only in the item id.
                StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr25017304",
                        endData.bookId, null, System.currentTimeMillis(), -1, null);
                StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr25017306",
                        endData.bookId, null, System.currentTimeMillis(), -1, null);
                StatReporter.getInstance().reportShow(null, "wkr25", "wkr250172", "wkr25017306",
                        endData.bookId, null, System.currentTimeMillis(), -1, null);
            }
        }
    }

}
