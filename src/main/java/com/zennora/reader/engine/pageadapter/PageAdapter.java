/*
 * Presents a book's chapters as one flat, scrolling list of pages in a RecyclerView, keeping up to
 * seven AdRenderer groups in memory and turning an adapter position into a group and a page by
 * walking the running page counts of the groups. Groups are added at either end by prependGroups
 * and appendGroups, which evict the group at the far end once seven are held and report each
 * change with range notifications. The visibility queries read the shared layout manager's
 * positions and view bounds, so they only give sensible answers after layout has run. Each bound
 * holder draws its page through PageReadView, lays an ad video view over the page's ad rectangle,
 * and passes taps and clicks back to the activity or the click listener.
 */
package com.zennora.reader.engine.pageadapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.engine.AdRenderer;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.ReadBookLinearLayoutManager;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.ad.cache.PageAdHelper;
import com.zennora.reader.engine.view.PageReadView;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.AdCustomVideo;
import com.zennora.reader.view.loadinghelper.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps no view types or stable ids. Every position is a page, and the group list is
 * the single source that getItemCount, findGroupAt and findPageAt all count over.
 */
public class PageAdapter extends RecyclerView.Adapter {

    /**
     * Integer payload codes that onBindViewHolder compares against to choose a partial rebind
     * instead of a full one. 5 rebinds video pages and 12 rebinds pages that carry an ad
     * presenter.
     */
    private static final int REFRESH_VIDEO_RELATE_POSITION = 5;
    private static final int REFRESH_SHELF_STATE_POSITION = 12;

    /**
     * Read only by the gate at the top of hasNextPage and hasPreviousPage. Both values are set
     * from outside through their setters.
     */
    private int minPageCount;
    private int pageCount;
    private PageClickListener pageClickListener;
    /**
     * Held in reading order. The adapter position of a page is the number of pages in all earlier
     * groups plus its index inside its own group.
     */
    private List<AdRenderer> pageGroups = new ArrayList<>();
    private LoadingHelper loadingHelper;
    private ReadBookActivity activity;
    private final LayoutInflater inflater;
    private final ReadBookLinearLayoutManager layoutManager;
    /**
     * Taken once at construction and used as the bottom edge when the visible height of a view
     * that hangs off the screen is clipped.
     */
    private final int screenHeight;

    public PageAdapter(ReadBookActivity activity, ReadBookLinearLayoutManager layoutManager) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.layoutManager = layoutManager;
        this.screenHeight = DensityUtil.getScreenHeight(activity);
    }


    @Override
    public int getItemCount() {
        // Groups with a null page list add nothing. Empty groups add zero anyway, so the total
        // agrees with the skipping rules of findGroupAt and findPageAt.
        int size = 0;
        for (AdRenderer pageGroup : this.pageGroups) {
            if (pageGroup != null && pageGroup.getPages() != null) {
                size += pageGroup.getPages().size();
            }
        }
        return size;
    }

    public boolean hasNextPage() {
        // Reports no next page only when pageCount is at most 1 and also no greater than
        // minPageCount. For example, pageCount 1 with minPageCount 3 gives false at once.
        if (getPageCount() <= getMinPageCount() && getPageCount() <= 1) {
            return false;
        }
        int lastVisiblePos = this.layoutManager.getLastVisiblePosition();
        // A last visible position at or beyond the page total means a view past the final page is
        // showing, so this counts as having more.
        if (lastVisiblePos >= getItemCount()) {//当滑动到加载view时返回true
            return true;
        }
        AdRenderer currentGroup = findGroupAt(lastVisiblePos);
        int currentGroupIndex = this.pageGroups.indexOf(currentGroup);
        // True only when the group holding the last visible page is the final group held. A null
        // group gives index -1, which passes only if the list is empty.
        boolean hasNextPage = currentGroupIndex >= this.pageGroups.size() - 1;
        return hasNextPage;
    }

    public boolean hasPreviousPage() {
        if (getPageCount() <= getMinPageCount() && getPageCount() <= 1) {
            return false;
        }
        int firstVisiblePos = this.layoutManager.getFirstVisiblePosition();
        AdRenderer firstGroup = findGroupAt(firstVisiblePos);
        // A first visible group whose seqId is 1 or less is treated as the start of the book, so
        // there is nothing before it.
        if (firstGroup != null && firstGroup.seqId <= 1) {
            return false;
        }
        if (firstVisiblePos <= 0) {
            return true;
        }
        int groupIndex = this.pageGroups.indexOf(firstGroup);
        // When the first visible page is not at position 0, this is true only if it belongs to the
        // first group held.
        boolean hasPrePage = groupIndex == 0;
        return hasPrePage;
    }

    public void prependGroups(List<AdRenderer> groups) {
        for (int i = 0; i < groups.size(); i++) {
            prependGroup(groups.get(i));
        }
    }

    private void prependGroup(AdRenderer group) {
        if (!isValidGroup(group)) {
            return;
        }
        // Holds at most seven groups. Prepending an eighth evicts the last group, which is the one
        // farthest from the new content.
        if (this.pageGroups.size() >= 7) {
            int itemCount = getItemCount();
            AdRenderer removeGroup = this.pageGroups.remove(this.pageGroups.size() - 1);
            // itemCount is read before the removal, so the removed range ends at the old total.
            // With 80 pages and a last group of 9, positions 71 to 79 are reported.
            notifyItemRangeRemoved(itemCount - removeGroup.getPages()
                    .size(), removeGroup.getPages().size());
        }
        // The new group's pages take positions from 0, and every existing page shifts down by that
        // count.
        this.pageGroups.add(0, group);
        this.notifyItemRangeInserted(0, group.getPages()
                .size());
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void appendGroups(List<AdRenderer> groups) {
        for (int i = 0; i < groups.size(); i++) {
            appendGroup(groups.get(i));
        }
    }

    private void appendGroup(AdRenderer group) {
        if (!isValidGroup(group)) {
            return;
        }
        // Appending past seven evicts the first group. Its pages began at 0, so the removed range
        // starts there.
        if (this.pageGroups.size() >= 7) {
            AdRenderer removeGroup = this.pageGroups.remove(0);
            notifyItemRangeRemoved(0, removeGroup.getPages().size());
        }
        // The total is counted after any eviction, so the insert starts at the new end. With 50
        // pages left after removing a group, a new group of 8 takes positions 50 to 57.
        int itemCount = getItemCount();
        this.pageGroups.add(group);
        notifyItemRangeInserted(itemCount, group.getPages()
                .size());
    }


    public void setMinPageCount(int minPageCount) {
        this.minPageCount = minPageCount;
    }

    /**
     * Walks the groups while adding up page counts and returns the first group whose running total
     * passes pos. With sizes 3 and 5, pos 4 falls in the second group. It returns null for a
     * negative pos or a pos past the total.
     */
    private AdRenderer findGroupAt(int pos) {
        if (pos < 0) {
            return null;
        }
        int pageCount = 0;
        for (int i = 0; i < this.pageGroups.size(); i++) {
            if (!isValidGroup(this.pageGroups.get(i))) {
                continue;
            }
            pageCount += this.pageGroups.get(i)
                    .getPages()
                    .size();
            if (pos < pageCount) {
                return this.pageGroups.get(i);
            }
        }
        return null;
    }

    public void setPageClickListener(PageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    /**
     * Uses the same walk as findGroupAt and then converts pos into an index inside the found
     * group.
     */
    private PageItem findPageAt(int pos) {
        if (pos < 0) {
            return null;
        }
        int lastOffset = 0;
        AdRenderer targetGroup = null;
        for (int i = 0; i < this.pageGroups.size(); i++) {
            if (!isValidGroup(this.pageGroups.get(i))) {
                continue;
            }
            lastOffset += this.pageGroups.get(i)
                    .getPages()
                    .size();
            if (pos < lastOffset) {
                targetGroup = this.pageGroups.get(i);
                // Turns the global pos into a local one. With sizes 3 and 5, pos 4 stops at
                // lastOffset 8, so the local index is 5 - (8 - 4) = 1.
                pos = targetGroup.getPages()
                        .size() - (lastOffset - pos);
                break;
            }
        }
        if (isValidGroup(targetGroup) && pos < targetGroup.getPages()
                .size()) {
            return targetGroup.getPages()
                    .get(pos);
        }
        return null;
    }

    /**
     * A group counts only when it has a non-null, non-empty page list. Every lookup here skips
     * groups that fail this check.
     */
    private boolean isValidGroup(AdRenderer adRenderer) {
        return adRenderer != null && adRenderer.getPages() != null && adRenderer.getPages()
                .size() > 0;
    }

    /**
     * Drops every group except currentGroup, and except the group at the top of the screen when
     * that group is an ad group. It then tries to keep the reader at the same spot on screen.
     */
    public void trimToGroup(AdRenderer currentGroup) {
        if (currentGroup == null) {
            return;
        }
        if (this.layoutManager == null) {
            return;
        }
        // The top page, its group and its pixel offset are captured before the list changes, since
        // afterwards the positions no longer point at the same pages.
        int firstPosition = this.layoutManager.getFirstVisiblePosition();
        View itemView = this.layoutManager.getViewAt(firstPosition);
        int topOffset = itemView != null ? itemView.getTop() : 0;
        PageItem currentPage = findPageAt(firstPosition);
        AdRenderer topVisibleGroup = findGroupAt(firstPosition);
        // Stays -1 unless the top visible group is an ad group. In that case it holds the ad
        // group's index so the loop below keeps it.
        int adGroupposition = -1;
        if (topVisibleGroup != null) {
            if (topVisibleGroup.isAdGroup()) {
                adGroupposition = this.pageGroups.indexOf(topVisibleGroup);
            }
        }
        int targetGroupIndex = this.pageGroups.indexOf(currentGroup);
        // Removing from the end backwards keeps the lower indices fixed. That way targetGroupIndex
        // and adGroupposition, both read before the loop, still point at the right groups. If
        // currentGroup is not held, its index is -1 and only a kept ad group survives.
        for (int index = this.pageGroups.size() - 1; index >= 0; index--) {
            if (index == targetGroupIndex) {
                continue;
            }
            // The ad group is spared only at its own index, and the target group is skipped just
            // above.
            if ((adGroupposition == -1) || (adGroupposition != index)) {
                this.pageGroups.remove(index);
            }
        }
        // The whole list can change shape here, so the adapter reports a full data change instead
        // of ranges.
        notifyDataSetChanged();
        if (currentPage != null) {
            // Scrolls back only if the old top page belonged to currentGroup or an ad group was
            // kept. It uses the page's pageCount minus one as the position and restores the old
            // pixel offset.
            if (currentPage.getGroupId() == currentGroup.chapterId || adGroupposition != -1) {
                this.layoutManager.scrollToPositionWithOffset(currentPage.pageCount - 1, topOffset);
            }
        }
    }

    public AdRenderer getVisibleGroup() {
        int maxVisibleHeight = 0;
        // A valid group found in the layout manager's in-range positions is used first. Measuring
        // view heights is only the fallback.
        AdRenderer firstGroup = getFirstVisibleGroupInRange();
        if (firstGroup != null) {
            return firstGroup;
        }
        int firstItemPosition = this.layoutManager.getFirstVisiblePosition();
        int lastItemPosition = this.layoutManager.getLastVisiblePosition();
        AdRenderer maxVisibleGroup = null;
        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            View view = this.layoutManager.getViewAt(i);
            if (view == null) {
                continue;
            }
            int visibleHeight = 0;
            // A view cut at the top shows its bottom edge in pixels, a view cut at the bottom
            // shows screenHeight minus its top, and any other view shows its full height. For
            // example, top -300 and bottom 500 gives 500 visible pixels.
            if (view.getTop() < 0) {
                visibleHeight = view.getBottom();
            } else {
                if (view.getBottom() > this.screenHeight) {
                    visibleHeight = this.screenHeight - view.getTop();
                } else {
                    visibleHeight = view.getBottom() - view.getTop();
                }
            }
            // The comparison is strict, so when two views show the same height the earlier
            // position wins. A view with no pixels showing never replaces null.
            if (visibleHeight > maxVisibleHeight) {
                maxVisibleHeight = visibleHeight;
                maxVisibleGroup = findGroupAt(i);
            }
        }
        return maxVisibleGroup;
    }

    public PageItem getVisiblePage() {
        PageItem page = getFirstCompletelyVisiblePage();
        if (page != null) {
            return page;
        }
        // Same height measure as getVisibleGroup, used here only when no page is completely
        // visible. It returns the page with the largest share of the screen.
        int maxVisibleHeight = 0;
        PageItem maxVisibleGroup = null;
        int firstItemPosition = this.layoutManager.getFirstVisiblePosition();
        int lastItemPosition = this.layoutManager.getLastVisiblePosition();
        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            View view = this.layoutManager.getViewAt(i);
            if (view == null) {
                continue;
            }
            int visibleHeight = 0;
            if (view.getTop() < 0) {
                visibleHeight = view.getBottom();
            } else {
                if (view.getBottom() > this.screenHeight) {
                    visibleHeight = this.screenHeight - view.getTop();
                } else {
                    visibleHeight = view.getBottom() - view.getTop();
                }
            }
            if (visibleHeight > maxVisibleHeight) {
                maxVisibleHeight = visibleHeight;
                maxVisibleGroup = findPageAt(i);
            }
        }
        return maxVisibleGroup;
    }

    /**
     * Returns the first valid group among the layout manager's in-range positions. When both ends
     * are -1, nothing is in range and the result is null.
     */
    public AdRenderer getFirstVisibleGroupInRange() {
        if (this.pageGroups != null && this.pageGroups.size() > 0) {
            int first = this.layoutManager.getFirstPositionInRange();
            int last = this.layoutManager.getLastPositionInRange();
            // Null is returned only when both ends are -1. If just one end is -1, the loop still
            // runs over the span that remains.
            if (first == -1 && last == -1) {
                return null;
            }
            for (int i = first; i <= last; i++) {
                AdRenderer group = findGroupAt(i);
                if (isValidGroup(group)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first page whose view is fully on screen, scanning from the first completely
     * visible position to the last. It gives null when none is complete.
     */
    public PageItem getFirstCompletelyVisiblePage() {
        if (this.pageGroups != null && this.pageGroups.size() > 0) {
            int first = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = this.layoutManager.findLastCompletelyVisibleItemPosition();
            if (first == -1 && last == -1) {
                return null;
            }
            for (int i = first; i <= last; i++) {
                PageItem pageItem = this.findPageAt(i);
                if (pageItem != null) {
                    return pageItem;
                }
            }
        }
        return null;
    }

    /**
     * Scans forward over the partly visible positions, which include the top page even when it is
     * cut off.
     */
    public AdRenderer getFirstVisibleGroup() {
        if (this.pageGroups != null && this.pageGroups.size() > 0) {
            int first = this.layoutManager.getFirstVisiblePosition();
            int last = this.layoutManager.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                AdRenderer group = findGroupAt(i);
                if (isValidGroup(group)) {
                    return group;
                }
            }
        }
        return null;
    }

    public PageItem getFirstVisiblePage() {
        if (this.pageGroups != null && this.pageGroups.size() > 0) {
            int first = this.layoutManager.getFirstVisiblePosition();
            int last = this.layoutManager.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                PageItem pageItem = this.findPageAt(i);
                if (pageItem != null) {
                    return pageItem;
                }
            }
        }
        return null;
    }

    /**
     * Scans backward from the last visible position, so the result is the group at the bottom of
     * the screen.
     */
    public AdRenderer getLastVisibleGroup() {
        if (this.pageGroups != null && this.pageGroups.size() > 0) {
            int first = this.layoutManager.getFirstVisiblePosition();
            int last = this.layoutManager.getLastVisiblePosition();
            for (int i = last; i >= first; i--) {
                AdRenderer group = findGroupAt(i);
                if (isValidGroup(group)) {
                    return group;
                }
            }
        }
        return null;
    }

    public PageItem getLastVisiblePage() {
        if (this.pageGroups != null && this.pageGroups.size() > 0) {
            int first = this.layoutManager.getFirstVisiblePosition();
            int last = this.layoutManager.getLastVisiblePosition();
            for (int i = last; i >= first; i--) {
                PageItem pageItem = this.findPageAt(i);
                if (pageItem != null) {
                    return pageItem;
                }
            }
        }
        return null;
    }

    /**
     * The group after the one at the top of the screen. It gives null when that top group is the
     * last held or nothing is visible.
     */
    public AdRenderer getNextGroup() {
        AdRenderer currentFirstVisibleGroup = getFirstVisibleGroup();
        if (currentFirstVisibleGroup != null) {
            int index = this.pageGroups.indexOf(currentFirstVisibleGroup);
            if (index >= 0 && index < this.pageGroups.size() - 1) {
                return this.pageGroups.get(index + 1);
            }
        }

        return null;
    }

    /**
     * The group before the one at the bottom of the screen. It gives null when that bottom group
     * is the first held.
     */
    public AdRenderer getPreviousGroup() {
        AdRenderer currentLastVisibleGroup = getLastVisibleGroup();
        if (currentLastVisibleGroup != null) {
            int index = this.pageGroups.indexOf(currentLastVisibleGroup);
            if (index >= 1 && index < this.pageGroups.size()) {
                return this.pageGroups.get(index - 1);
            }
        }

        return null;
    }

    /**
     * Returns the first valid group whose chapterId equals id. Groups with no pages are never
     * matched.
     */
    public AdRenderer findGroupById(int id) {
        if (this.pageGroups != null && this.pageGroups.size() > 0) {
            for (int i = 0; i < this.pageGroups.size(); i++) {
                if (isValidGroup(this.pageGroups.get(i)) && this.pageGroups.get(i).chapterId == id) {
                    return this.pageGroups.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the backing list itself. Changes made through it are not reported to the
     * RecyclerView unless the caller also notifies.
     */
    public List<AdRenderer> getGroups() {
        return this.pageGroups;
    }

    public AdRenderer getFirstGroup() {
        if (this.pageGroups.size() <= 0) {
            return null;
        } else {
            return this.pageGroups.get(0);
        }
    }

    public AdRenderer getLastGroup() {
        if (this.pageGroups.size() <= 0) {
            return null;
        } else {
            return this.pageGroups.get(this.pageGroups.size() - 1);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getMinPageCount() {
        return minPageCount;
    }

    /**
     * The position of a group's first page, or -1 for an invalid group or one that is not held.
     */
    public int getGroupStartPosition(AdRenderer adRenderer) {
        if (!isValidGroup(adRenderer)) {
            return -1;
        }
        return getPagePosition(adRenderer.getPages()
                .get(0));
    }

    /**
     * Finds the page with indexOf inside each valid group and adds the sizes of the groups before
     * it. A page at index 2 of a group after 10 earlier pages gives 12, and a page not found gives
     * -1.
     */
    public int getPagePosition(PageItem page) {
        if (page == null) {
            return -1;
        }
        int lastOffset = 0;
        for (int i = 0; i < this.pageGroups.size(); i++) {
            if (!isValidGroup(this.pageGroups.get(i))) {
                continue;
            }
            int pos = this.pageGroups.get(i)
                    .getPages()
                    .indexOf(page);
            // A group that does not contain the page adds its size to the offset, and the search
            // moves on to the next group.
            if (pos != -1) {
                return lastOffset + pos;
            } else {
                lastOffset += this.pageGroups.get(i)
                        .getPages()
                        .size();
                continue;
            }
        }
        return -1;
    }

    public void clearGroups() {
        this.pageGroups.clear();
        this.notifyDataSetChanged();
    }

    public boolean hasGroups() {
        return getGroups() != null && getGroups().size() >= 1;
    }

    /**
     * An invalid replacement is ignored and leaves the current groups in place. Otherwise the held
     * list becomes just this one group.
     */
    public void replaceGroups(AdRenderer adRenderer) {
        if (!isValidGroup(adRenderer)) {
            return;
        }
        if ((this.pageGroups.size() > 0)) {
            this.pageGroups.clear();
        }
        this.pageGroups.add(adRenderer);
        this.notifyDataSetChanged();
    }

    /**
     * An inner class, so it reads the adapter's groups, activity, listener and loading helper
     * directly. page and group hold the last values bound, for the getters.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder {

        private final AdCustomVideo videoView;
        private final ViewGroup readerContainer;
        private PageItem page;
        private AdRenderer group;
        private PageReadView pageReadView;

        PageViewHolder(View view) {
            super(view);
            this.videoView = view.findViewById(R.id.fl_video_View);
            this.readerContainer = view.findViewById(R.id.fl_reader);
            final ViewGroup rootView = view.findViewById(R.id.root_view);
            pageReadView = view.findViewById(R.id.pageReadView);
        }

        /**
         * Hides the video and clears any render listener set by an earlier bind. Without this, a
         * deferred draw callback could lay out the video area for a page the holder no longer
         * shows.
         */
        private void resetAdView(PageItem page) {
            videoView.setVisibility(View.GONE);
            if (page.getAdPresenter() instanceof PageSingleAd) {
                ((PageSingleAd) page.getAdPresenter()).setRenderListener(null);
            }
        }

        /**
         * For a video ad, copies the presenter's ad rectangle into the video view's size and
         * margins so the video sits over the ad area drawn on the page. The reader container is
         * then sized to the page height in every case.
         */
        private void bindVideoArea(WFADRespBean.DataBean.AdsBean adBean, PageItem page) {
            if (adBean != null && adBean.isVideoAdBean()) {
                Rect adPreDrawRect = page.getAdPresenter()
                        .getAdRect();
                // The existing layout params object is changed in place, without a call to
                // setLayoutParams.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                params.width = adPreDrawRect.width();
                params.height = adPreDrawRect.height();
                params.leftMargin = adPreDrawRect.left;
                params.topMargin = adPreDrawRect.top;
                // Any exception from setVideoAd is printed and swallowed. The container height
                // below is still applied.
                try {
                    videoView.setVideoAd(adBean, adPreDrawRect, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The page height is cast to int, and the container takes that as its height.
            ViewGroup.LayoutParams params1 = readerContainer.getLayoutParams();
            params1.height = (int) page.getPageHeight();
            readerContainer.setLayoutParams(params1);
        }

        public AdRenderer getGroup() {
            return group;
        }

        public PageItem getPage() {
            return page;
        }

        public void refreshShelfState() {
        }

        public AdCustomVideo getVideoView() {
            return videoView;
        }

        public PageReadView getPageReadView() {
            return pageReadView;
        }

        /**
         * Does nothing when page is null. Otherwise it may load a cached ad, draws the page, sizes
         * the container, shows or hides the ad video, and sets the click and touch handlers again,
         * because holders are reused across pages.
         */
        void bind(final PageItem page, final AdRenderer group, int payload) {
            if (page == null) {
                return;
            }
            this.page = page;
            this.group = group;
            // Only a presenter with no ad data yet tries the ad cache. It loads only when the
            // presenter's slot has at least one cached ad.
            if (page.getAdPresenter() != null && page.getAdPresenter()
                    .getAdData() == null) {
                if (activity != null) {
                    // The loading helper's header count is subtracted from the holder position to
                    // get the page position. Without it, the lookup would hit a later page's
                    // group.
                    int adHeaderCount = loadingHelper != null ? loadingHelper.getHeaderCount() : 0;
                    int position = getAdapterPosition() - adHeaderCount;
                    AdRenderer adGroup = findGroupAt(position);
                    if (adGroup != null && PageAdHelper.getInstance()
                            .getCacheSize(page.getAdPresenter()
                                    .getSlotId()) > 0) {
                        page.getAdPresenter()
                                .loadCachedAd(activity.getBookId(),
                                        adGroup.getChapterId(), adGroup.getChapterSeq());
                    }
                }
            }

            // Resets the presenter's load notified flag on every bind, so each showing of a page
            // starts from false.
            if (page.getAdPresenter() instanceof PageSingleAd) {
                ((PageSingleAd) page.getAdPresenter()).setLoadNotified(false);
            }

            // The payload passed to bindPage is 0 for a full bind, or one of the refresh codes for
            // a partial one.
            pageReadView.bindPage(page, payload);
            ViewGroup.LayoutParams params1 = readerContainer.getLayoutParams();
            params1.height = (int) page.getPageHeight();
            readerContainer.setLayoutParams(params1);
            // The video is handled only for PageSingleAd presenters that have both an ad rectangle
            // and ad data. When either is missing, the view is reset and hidden.
            if (page.getAdPresenter() != null && page.getAdPresenter()
                    .getAdRect() != null) {
                final WFADRespBean.DataBean.AdsBean adBean = page.getAdPresenter()
                        .getAdData();
                if (adBean != null) {
                    if (page.getAdPresenter() instanceof PageSingleAd) {
                        if (adBean.isVideoAdBean()) {
                            videoView.setVisibility(View.VISIBLE);
                            videoView.setAdCustomVideoViewShow(true);
                        } else {
                            videoView.setVisibility(View.GONE);
                        }
                        // An unchanged ad is laid out at once. For a changed ad, the layout waits
                        // for the draw callback, since its rectangle is settled only then.
                        if (!((PageSingleAd) page.getAdPresenter()).isAdChanged()) {
                            bindVideoArea(adBean, page);
                        } else {
                            // lay out the video area once the changed ad has been drawn
                            ((PageSingleAd) page.getAdPresenter()).setRenderListener(new PageSingleAd.AdDrawListener() {
                                @Override
                                public void onAdDrawn() {
                                    bindVideoArea(adBean, page);

                                }
                            });
                        }
                    }
                } else {
                    resetAdView(page);
                }
            } else {
                resetAdView(page);
            }
            // Before calling the listener, the click copies the video's current AdInfoBean, seek
            // index and duration into the ad bean and its attach detail and material. This way the
            // handler sees the playback state.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pageClickListener != null && page.getAdPresenter() != null && page.getAdPresenter()
                            .getAdRect() != null) {
                        WFADRespBean.DataBean.AdsBean adsBean = page.getAdPresenter()
                                .getAdData();
                        // When the video view has no AdInfoBean, the ad bean is left as it was and
                        // the listener is still called.
                        AdInfoBean syncAdInfoBean = videoView.getVideoAdInfoBean();
                        if (syncAdInfoBean != null) {
                            adsBean.setAdInfoBean(syncAdInfoBean);
                            if (adsBean.getAttach_detail() != null) {
                                adsBean.getAttach_detail()
                                        .setAdInfoBean(syncAdInfoBean);
                            }

                            if (adsBean.getMaterial() != null) {
                                adsBean.getMaterial()
                                        .setAdInfoBean(syncAdInfoBean);
                            }
                            adsBean.setVideoSeekIndex(videoView.getVideoIndex());
                            adsBean.setVideoDuration(videoView.getVideoDuration());
                        }
                        pageClickListener.onPageClick(page, group);
                    }
                }
            });
            // Passes each touch to the activity with the page position and coordinates. A touch
            // that hits no content is reported as a blank click.
            pageReadView.setOnOperatorListener(new PageReadView.OnOperatorListener() {
                @Override
                public boolean onOperate(MotionEvent event) {
                    int adHeaderCount = loadingHelper != null ? loadingHelper.getHeaderCount() : 0;
                    // A detached holder yields a negative position, and in that case the touch is
                    // not consumed.
                    int position = getAdapterPosition() - adHeaderCount;
                    if (activity != null && position >= 0) {
                        AdRenderer group = findGroupAt(position);
                        boolean isAnyContentView = activity.handlePageClick(position, group, page, event.getX(), event.getY());
                        if (!isAnyContentView) {
                            activity.onPageBlankClick();
                        }
                        return isAnyContentView;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * An empty payload list falls through to the plain bind. Otherwise each payload is checked in
     * turn, so one holder may be bound more than once in a single call.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List payloads) {
        // The base implementation passes this call on to the two-argument onBindViewHolder below.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            for (int i = 0; i < payloads.size(); i++) {
                // Payload 5 rebinds only pages whose pageType is 3. Because this check stands
                // apart from the chain below, a 5 also reaches the final else and gets a full
                // bind.
                if (holder instanceof PageViewHolder && payloads.get(i) instanceof Integer
                        && REFRESH_VIDEO_RELATE_POSITION == (Integer) payloads.get(
                        i)) {
                    PageItem pageRenderer = findPageAt(position);
                    AdRenderer group = findGroupAt(position);
                    if (pageRenderer != null && pageRenderer.pageType == 3) {
                        ((PageViewHolder) holder).bind(pageRenderer, group,
                                REFRESH_VIDEO_RELATE_POSITION);
                    }
                }
                // Payload 12 rebinds pages that have an ad presenter. A string payload is matched
                // when the literal below ends with it, and it calls refreshShelfState only for
                // page 1 of a group whose seqId is 1 or less.
                if (holder instanceof PageViewHolder && payloads.get(i) instanceof Integer
                        && REFRESH_SHELF_STATE_POSITION == (Integer) payloads.get(i)) {
                    PageItem pageRenderer = findPageAt(position);
                    if (pageRenderer != null && pageRenderer.getAdPresenter() != null) {
                        ((PageViewHolder) holder).bind(pageRenderer, findGroupAt(position),
                                REFRESH_SHELF_STATE_POSITION);
                    }
                } else if (holder instanceof PageViewHolder && payloads.get(i) instanceof String
                        && "payload_refresh_add_shelf_state".endsWith((String) payloads.get(i))) {
                    PageItem pageRenderer = findPageAt(position);
                    AdRenderer adRenderer = findGroupAt(position);
                    if (pageRenderer != null && adRenderer != null && pageRenderer.pageCount == 1
                            && adRenderer.getSeqId() <= 1) {
                        ((PageViewHolder) holder).refreshShelfState();
                    }
                } else {
                    // Any payload that none of the branches above match is treated as a request
                    // for a full bind.
                    super.onBindViewHolder(holder, position, payloads);
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same page layout. attachToRoot is false, so the RecyclerView
        // adds the view itself.
        return new PageViewHolder(this.inflater.inflate(R.layout.item_read_book_page, parent,
                false));
    }

    /**
     * Positions here are page positions with no header offset. A position that maps to no page
     * leaves the holder as it was.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem pageItem = this.findPageAt(position);
        AdRenderer group = this.findGroupAt(position);
        if (holder instanceof PageViewHolder && pageItem != null) {
            ((PageViewHolder) holder).bind(pageItem, group, 0);
        }
    }

    public interface PageClickListener {

        void onPageClick(PageItem pageRenderer, AdRenderer group);
    }


    public interface PageStateListener {
    }

    public void setPageStateListener(PageStateListener pageStateListener) {
    }

    public void setLoadingHelper(LoadingHelper loadingHelper) {
        this.loadingHelper = loadingHelper;
    }

    public void setPayloadEnabled(boolean enabled) {
    }
}
