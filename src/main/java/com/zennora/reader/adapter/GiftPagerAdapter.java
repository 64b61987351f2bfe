/*
 * Splits a list of gifts into pages of eight or four, one grid per page, and tracks the selected
 * gift as a page index plus a column within that page. The constructor picks the page size from
 * mode. It then selects the gift whose id is saved in ReaderConfig2, or the first gift, and tells
 * the listener. instantiateItem builds a four-column RecyclerView with its own GiftPageAdapter for
 * each page and stores it by page index until destroyItem removes it. setMode, updatePageState and
 * setRewardRecords pass their values on to every page adapter still stored.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.GiftBean;
import com.zennora.reader.mvp.model.RespBean.RewardRecordRespBean;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {

    private SparseArray<GiftPageAdapter> pageAdapters = new SparseArray<>();
    private Context context;
    private int pageSize;
    private List<GiftBean> gifts;
    private int mode;
    private GiftPageAdapter.GiftSelectListener listener;
    private int selectedPage = 0;
    private int selectedColumn = 0;

    public GiftPagerAdapter(Context context, int mode, List<GiftBean> resources, GiftPageAdapter.GiftSelectListener listener) {
        this.context = context;
        this.mode = mode;
        this.gifts = resources;
        this.listener = listener;
        // Pages are grids four wide, so mode 0 gives two rows of four gifts and any other mode
        // gives one row.
        if (mode == 0) {
            pageSize = 8;
        } else {
            pageSize = 4;
        }
        selectSavedGift(resources, listener);
    }

    /**
     * 选中配置中记录的礼物，找不到时选中第一个礼物
     */
    private void selectSavedGift(List<GiftBean> resources, GiftPageAdapter.GiftSelectListener listener) {
        int giftId = ReaderConfig2.getInstance().getGiftId();
        boolean selected = false;
        if (resources != null && !resources.isEmpty()) {
            // A saved id of zero or less skips the search and falls through to the first gift.
            if (giftId > 0) {
                for (int i = 0; i < resources.size(); i++) {
                    GiftBean bean = resources.get(i);
                    if (bean != null && bean.getId() == giftId) {
                        // The flat index becomes a page and a column: with pageSize 4, a match at
                        // index 6 gives page 6 / 4 = 1 and column 6 - 4 = 2.
                        int position = i / pageSize;
                        selectedPage = position;
                        int column = i - (pageSize * position);
                        selectedColumn = column;
                        selected = true;
                        if (listener != null) {
                            listener.onGiftSelected(position, column, bean);
                        }
                        break;
                    }
                }
            }
            // Reached when there is no saved id or no gift has that id, so page 0, column 0
            // becomes the selection; a null or empty list selects nothing and leaves both at 0.
            if (!selected) {
                GiftBean bean = resources.get(0);
                int position = 0;
                selectedPage = position;
                int column = 0;
                selectedColumn = column;
                if (listener != null) {
                    listener.onGiftSelected(position, column, bean);
                }
            }
        }
    }

    public void destroyCurrentPage() {
        // Calls onDestroy on the adapter stored under selectedPage, only when such an adapter is
        // present and the map holds more entries than selectedPage.
        if (pageAdapters.size() > selectedPage && selectedPage >= 0) {
            GiftPageAdapter adapter = pageAdapters.get(selectedPage);
            if (adapter != null) adapter.onDestroy();
        }
    }

    public void setMode(int mode) {
        for (int i = 0; i < pageAdapters.size(); i++) {
            GiftPageAdapter adapter = pageAdapters.valueAt(i);
            if (adapter == null) continue;
            adapter.setMode(mode);
        }
    }

    /**
     * Besides recording the new selection, every stored page adapter is told the selected page and
     * column so it can redraw its own rows.
     */
    public void updatePageState(int position, int selectedPageIndex) {
        selectedPage = position;
        selectedColumn = selectedPageIndex;
        for (int i = 0; i < pageAdapters.size(); i++) {
            GiftPageAdapter adapter = pageAdapters.valueAt(i);
            if (adapter == null) continue;
            adapter.updatePageState(position, selectedPageIndex);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the adapter here limits the forwarding loops to pages that still have a view.
        pageAdapters.delete(position);
        if (object instanceof View) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    public void setRewardRecords(List<RewardRecordRespBean.RewardRecordBean> rewardRecords) {
        for (int i = 0; i < pageAdapters.size(); i++) {
            GiftPageAdapter adapter = pageAdapters.valueAt(i);
            if (adapter == null) continue;
            adapter.setRewardRecords(rewardRecords);
        }
    }

    @Override
    public int getCount() {
        // Rounds up: 10 gifts with pageSize 8 give 1 full page and a remainder of 2, so 2 pages; a
        // null or empty list gives 0.
        int size = gifts == null ? 0 : gifts.size();
        int pageCount = size / pageSize;
        int remainder = size % pageSize;
        return remainder > 0 ? pageCount + 1 : pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView view = new RecyclerView(context);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        view.setLayoutManager(layoutManager);

        // For page 1 of 10 gifts with pageSize 8, start is 8 and end is min(15, 9) = 9, so the
        // page holds gifts 8 and 9.
        int startIndex = position * pageSize;
        int endIndex = (position + 1) * pageSize - 1;
        endIndex = Math.min(endIndex, (gifts == null ? 0 : gifts.size()) - 1);
        List<GiftBean> pageGifts = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            pageGifts.add(gifts.get(i));
        }
        // selectedPage and selectedColumn follow the latest selection, so a page built again
        // shows the gift chosen last.
        GiftPageAdapter adapter = new GiftPageAdapter(context, mode, pageGifts, position, selectedPage, selectedColumn, listener);
        // Keyed by page index, the same key destroyItem deletes.
        pageAdapters.put(position, adapter);
        view.setAdapter(adapter);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
