/*
 * Shows the pages of an AdRenderer's preview list as rows in a vertically scrolling RecyclerView,
 * with one extra trailing row holding previous-chapter, directory and next-chapter buttons.
 * setPageList supplies the data and triggers a full refresh. getItemCount adds one row to the
 * preview size, and getItemViewType marks that last row as type 3. PageViewHolder.bind sizes each
 * row to its page's content height and draws the page through PageReadView. It then lays a video
 * view and a native ad view over the ad rectangle; when the ad is not ready it binds them later
 * from a PageSingleAd draw listener. Clicks and touches go to the OnPageActionListener, the
 * OnAdActionListener and the activity, and the visibility queries use the LinearLayoutManager to
 * work out which page is on screen.
 */
package com.zennora.reader.engine.pageadapter;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.ad.bases.listener.OnNativeAdListener;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.config.ReaderThemeResources;
import com.zennora.reader.engine.AdRenderer;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.ad.cache.AdManager;
import com.zennora.reader.engine.ad.cache.PageAdHelper;
import com.zennora.reader.engine.view.PageReadView;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.view.AdCustomVideo;
import com.zennora.reader.view.AdSingleNewPageWithSDK;

import java.util.List;

/**
 * Rows 0 to size-1 are pages from pageList and row size is the bottom menu, so every position
 * lookup goes through getPage, which yields null for the menu row.
 */
public class ReadBookAdapter extends RecyclerView.Adapter{


    private final LayoutInflater inflater;
    private LinearLayoutManager layoutManager;
    private ReadBookActivity activity;
    /**
     * Read once at construction and used by getVisiblePage as the bottom edge of the viewport when
     * clipping rows.
     */
    private final int screenHeight;
    /**
     * Source of all rows; while it is null or its preview list is empty the adapter reports no
     * rows at all, not even the menu.
     */
    private AdRenderer pageList;
    private OnAdActionListener adActionListener;


    private OnPageActionListener pageActionListener;

    public ReadBookAdapter(ReadBookActivity activity,LinearLayoutManager layoutManager) {
        inflater = LayoutInflater.from(activity);
        this.layoutManager = layoutManager;
        this.activity = activity;
        this.screenHeight = DensityUtil.getScreenHeight(activity);
        PrefsHelper.loadReadConfig();

    }
    /**
     * Builds a solid-fill GradientDrawable with an outline; applyTheme passes a radius of 0, so
     * the menu buttons get square corners.
     */
    private GradientDrawable createRoundedDrawable(int backgroundColor, int strokeWidth, int strokeColor, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }


    /**
     * Prefers the first fully visible page; failing that, it picks the partly visible row showing
     * the most pixels, and minPage and minVisibleItemHeight actually keep the largest value seen.
     * For example, with screenHeight 1920, a row at top -300 and bottom 500 shows 500 px, and the
     * next row at top 500 and bottom 2300 shows 1420 px, so the second row's page is returned.
     */
    public PageItem getVisiblePage(){
        PageItem firstCompletelyVisiblePage = getFirstCompletelyVisiblePage();
        if (firstCompletelyVisiblePage!= null){
            return firstCompletelyVisiblePage;
        }
        PageItem minPage = null;
        int minVisibleItemHeight = 0;
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {

            int visibleItemHeight = 0;
            View childAt = layoutManager.findViewByPosition(i);
            if (childAt == null){
                continue;
            }
            // A row cut off at the top shows only its bottom part, and a row running past the
            // screen shows from its top down to screenHeight; otherwise its full height counts.
            // Child coordinates here are relative to the RecyclerView.
            if (childAt.getTop() < 0){
                visibleItemHeight = childAt.getBottom();
            }else if (childAt.getBottom() > screenHeight){
                visibleItemHeight = screenHeight - childAt.getTop();
            }else {
                visibleItemHeight = childAt.getBottom() - childAt.getTop();
            }

            if (visibleItemHeight > minVisibleItemHeight) {
                minVisibleItemHeight = visibleItemHeight;
                minPage = getPage(i);
            }
        }
        return minPage;
    }

    /**
     * Returns null when there is no list or when the layout manager reports no fully visible rows.
     * Otherwise it scans that range and returns the first row that maps to a page, which skips the
     * menu row.
     */
    public PageItem getFirstCompletelyVisiblePage(){
        if (pageList == null){
            return null;
        }
        int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        if (firstCompletelyVisibleItem == RecyclerView.NO_POSITION && lastCompletelyVisibleItem == RecyclerView.NO_POSITION){
            return null;
        }
        for (int i = firstCompletelyVisibleItem;i<= lastCompletelyVisibleItem;i++){
            PageItem page = getPage(i);
            if (page != null){
                return page;
            }
        }

        return null;
    }

    /**
     * Same scan as getFirstCompletelyVisiblePage but over partly visible rows; getPage absorbs a
     * null pageList and NO_POSITION (-1) indexes by returning null.
     */
    public PageItem getFirstVisiblePage(){
        PageItem result = null;

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition= layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition;i<= lastVisibleItemPosition;i++){
            PageItem  page = getPage(i);
            if (page != null){
                return page;
            }
        }
        return result;

    }


    public AdRenderer getPageList() {
        return pageList;
    }

    /**
     * Bounds-checked lookup: negative indexes, a missing or empty list, and any index at or beyond
     * the preview size (such as the menu row) all give null.
     */
    public PageItem getPage(int index){
        if (index < 0 || pageList == null || pageList.getItemsPreview()==null || pageList.getItemsPreview().isEmpty() || pageList.getItemsPreview().size() <= index){
            return null;
        }
        return pageList.getItemsPreview().get(index);
    }
    /**
     * Subtracts one from the page's pageCount, so a pageCount of 1 gives 0; a null page also gives
     * 0.
     */
    public int getPageIndex(PageItem pageItem) {
        if (pageItem != null) {
            return pageItem.pageCount - 1;
        }
        return 0;
    }

    /**
     * Replaces the whole data set and rebinds every visible row, since no finer-grained change is
     * known here.
     */
    public void setPageList(AdRenderer pageList) {
        this.pageList = pageList;
        notifyDataSetChanged();
    }
    public void setAdActionListener(OnAdActionListener adListener){
        this.adActionListener = adListener;
    }
    public void setPageActionListener(OnPageActionListener listener){
        this.pageActionListener = listener;
    }

    /**
     * Walks backwards from the last position down to position 1 and sends a partial update, with
     * the given payload, to the first row whose page has a line count of 3. The menu row is passed
     * over because getPage returns null for it, and position 0 is never examined.
     */
    public void notifyLastItemChanged(int payloads){
        int itemCount = getItemCount();
        if (itemCount <= 0){
            return;
        }
        for (int i= itemCount -1  ;i > 0;i--){
            PageItem page = getPage(i);
            if (page!= null && page.getLineCount() == 3){
                notifyItemChanged(i,payloads);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Ten pages give 11 rows, with position 10 being the menu. An empty list gives 0, so the
        // menu never appears without pages.
        if (pageList == null || pageList.getItemsPreview() == null || pageList.getItemsPreview().isEmpty()) {
            return 0;
        }
        return pageList.getItemsPreview().size() + 1;//增加一个底部菜单项
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 marks the trailing menu row and type 2 every page row; onCreateViewHolder keys on
        // the value 3.
        if (position == getItemCount() - 1 ){
            return 3;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads == null || payloads.isEmpty()){
            super.onBindViewHolder(holder,position,payloads);
        }
        else {
            for (int i = 0;i<payloads.size();i++){
                if (holder instanceof PageViewHolder && payloads.get(i) instanceof Integer && 5 == ((Integer) payloads.get(i)).intValue()) {

                    ((PageViewHolder)holder).bind(getPage(position),5);
                }else if (holder instanceof PageViewHolder && payloads.get(i) instanceof Integer && 12 == ((Integer) payloads.get(i)).intValue()){
                    ((PageViewHolder)holder).bind(getPage(position),12);
                }else if (holder instanceof PageViewHolder && payloads.get(i) instanceof Integer && 11 == ((Integer) payloads.get(i)).intValue()){
                    ((PageViewHolder)holder).bind(getPage(position),11);
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 3 gets the page layout, so new view types would fall into page
        // rows unless handled here.
        if (viewType == 3){

            View menuView = inflater.inflate(R.layout.read_book_wap_bottom_menu_item, parent, false);
            return new BottomMenuViewHolder(menuView);
        }
        return new ReadBookAdapter.PageViewHolder(inflater.inflate(R.layout.read_book_wap_scroll_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A full bind of a page row uses type 0; the menu row only refreshes its colours.
        if (holder instanceof BottomMenuViewHolder) {
            ((BottomMenuViewHolder)holder).applyTheme();
        }else if (holder instanceof PageViewHolder ){

            ((PageViewHolder) holder).bind(getPage(position),0);
        }
    }

    /**
     * Holds the page it was last bound to in pageItem, so listeners set once in the constructor
     * act on whatever page the recycled holder shows when an event arrives.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder{

        private final AdSingleNewPageWithSDK singleAdView;
        private AdCustomVideo videoView;
        private PageReadView pageReadView;
        private ViewGroup rootView;
        private PageItem pageItem;

        public AdRenderer getAdapterPageList() {
            return ReadBookAdapter.this.pageList;
        }

        public PageViewHolder(View itemView) {
            super(itemView);
            pageReadView = itemView.findViewById(R.id.pageReadView);
            rootView = itemView.findViewById(R.id.rootPageView);
            videoView = itemView.findViewById(R.id.fl_video_View);
            singleAdView = itemView.findViewById(R.id.adSingleNewPageWithSDK);
            // Acts only when there is a listener, a bound page and an ad rectangle. If the video
            // view has an AdInfoBean, that bean, the playback position and the duration are copied
            // into the ad data (and into its attach detail and material when present) before the
            // page click is forwarded. The click is forwarded even when no bean is available.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageActionListener != null && pageItem!=null &&  pageItem.getAdPresenter()!=null && pageItem.getAdPresenter().getAdRect() != null ) {
                        WFADRespBean.DataBean.AdsBean adsBean = pageItem.getAdPresenter().getAdData();
                        AdInfoBean videoAdInfoBean = videoView.getVideoAdInfoBean();
                        if (videoAdInfoBean!= null){
                            adsBean.setAdInfoBean(videoAdInfoBean);
                            if (adsBean.getAttach_detail() != null){
                                adsBean.getAttach_detail().setAdInfoBean(videoAdInfoBean);
                            }
                            if (adsBean.getMaterial() != null){
                                adsBean.getMaterial().setAdInfoBean(videoAdInfoBean);
                            }
                            adsBean.setVideoSeekIndex(videoView.getVideoIndex());
                            adsBean.setVideoDuration(videoView.getVideoDuration());
                        }
                        pageActionListener.onPageClick(pageItem, pageList);

                    }

                }
            });

            // A touch is forwarded to the activity with the holder's adapter position; while the
            // holder has no position, the touch is reported as not handled.
            pageReadView.setOnOperatorListener(new PageReadView.OnOperatorListener() {
                @Override
                public boolean onOperate(MotionEvent event) {
                    int position = getAdapterPosition();
                    if (activity != null && position != RecyclerView.NO_POSITION){
                        return activity.onScrollPageTouch(position,pageList,PageViewHolder.this.pageItem,event.getX(),event.getY());
                    }

                    return false;
                }
            });

        }

        /**
         * Always hides the video view. With clear set, it also removes the PageSingleAd draw
         * listener, so no deferred bind can fire later for this page.
         */
        private void hideVideoAd(PageItem page, boolean clear) {

            videoView.setVisibility(View.GONE);
            if (clear){
                if (page.getAdPresenter() instanceof PageSingleAd){
                    ((PageSingleAd)page.getAdPresenter()).setRenderListener(null);
                }
            }
        }
        /**
         * Hides the native ad view when native ads are disabled or any step of the chain from
         * presenter to ad data, ad model and native ad is null; bind hides it by passing a null
         * presenter. Otherwise it shows the view, applies the close-button flag, sets the top
         * margin from the presenter's offset, binds the ad and wires the close button and ad
         * callbacks.
         */
        private void bindNativeAd(final AdRenderer pageList,final PageItem page,final AdController adPresenter){
            if (!AdManager.getInstance().isNativeAdEnabled() || adPresenter == null || adPresenter.getAdData() == null || adPresenter.getAdData().getAdModel() == null || adPresenter.getAdData().getAdModel().getNativeAd() == null){
                singleAdView.setVisibility(View.GONE);
            }
            else {
                WXAdvNativeAd ad = adPresenter.getAdData().getAdModel().getNativeAd();
                boolean visiableWithImageCloseBtn = false;
                if (adPresenter instanceof PageSingleAd){
                    visiableWithImageCloseBtn = ((PageSingleAd) adPresenter).isShowCloseButton();
                }
                singleAdView.setVisiableWithImageCloseBtn(visiableWithImageCloseBtn);
                singleAdView.setVisibility(View.VISIBLE);
                // The size is applied in a posted runnable, so it runs after the current layout
                // pass and reads the ad rectangle at that time.
                singleAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        singleAdView.updateSize(adPresenter.getAdRect().width(),adPresenter.getAdRect().height());
                    }
                });
                // The cast requires the ad view's parent in the item layout to be a FrameLayout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)singleAdView.getLayoutParams();
                lp.topMargin= (int)adPresenter.getTopOffset();
                lp.leftMargin =  0;
                singleAdView.setLayoutParams(lp);
                singleAdView.bindAd(ad,adPresenter.getAdData().getAdModel().getAdType());
                if (singleAdView.getIvClose() != null ){
                    singleAdView.getIvClose().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adActionListener != null){
                                adActionListener.onAdClose(pageList,page);
                            }
                        }
                    });
                }

                // Clicks and status changes go to adActionListener; show and error events are
                // ignored.
                ad.setOnNativeAdListener(new OnNativeAdListener() {
                    @Override
                    public void onAdShow(View view) {

                    }

                    @Override
                    public void onAdClick(View view) {
                        if (adActionListener != null){
                            adActionListener.onAdClick(ad);
                        }
                    }

                    @Override
                    public void onAdStatus(int status) {
                        if (adActionListener != null){
                            adActionListener.onAdStatus(ad,status);
                        }
                    }

                    @Override
                    public void onAdError(int code, String message) {

                    }
                });


            }
        }

        /**
         * For a video ad with a presenter, the video view's size and margins are copied from the
         * presenter's ad rectangle and the ad is handed to the video view. Any exception from
         * setVideoAd is printed so the rest of the method still runs. In every case except a null
         * page, the root view is then resized to the page's content height, so a null adsBean only
         * resizes.
         */
        private void bindVideoAd(final WFADRespBean.DataBean.AdsBean adsBean, final PageItem page){

            if (page == null){
                return;
            }
            if(adsBean!=null && adsBean.isVideoAdBean() &&page.getAdPresenter()!=null){

                Rect rect = page.getAdPresenter().getAdRect();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)videoView.getLayoutParams();
                lp.width = rect.width();
                lp.height = rect.height() ;

                lp.leftMargin =  rect.left;
                lp.topMargin =  rect.top;
                try {
                    videoView.setVideoAd(adsBean,rect,2);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.height = (int)page.getContentHeight();
            rootView.setLayoutParams(lp);


        }

        /**
         * Order matters: the holder first records the page and tries to fill missing ad data from
         * the cache. It then draws the page and sizes the row, and only then handles the video
         * overlay, the native overlay and, for 3-line pages, a height check after layout.
         */
        public void bind(final PageItem page,int type){
            if (page == null){
                return;
            }
            pageItem = page;


            // When the presenter has no ad data yet and the cache for its slot is not empty, the
            // ad is loaded from the cache using the book id and the list's chapter ids, so the
            // rest of bind can see it.
            if (page.getAdPresenter() != null && page.getAdPresenter().getAdData() == null && ReadBookAdapter.this.activity != null && ReadBookAdapter.this.pageList != null){
                if (PageAdHelper.getInstance().getCacheSize(page.getAdPresenter().getSlotId()) > 0){
                    page.getAdPresenter().loadCachedAd(ReadBookAdapter.this.activity.getBookId(),ReadBookAdapter.this.pageList.getChapterId(),ReadBookAdapter.this.pageList.getChapterSeqId());
                }
            }
            // The drawn flag is cleared on every bind before bindPage redraws the page.
            if (page.getAdPresenter() instanceof PageSingleAd){
                ((PageSingleAd)page.getAdPresenter()).setDrawn(false);
            }
            pageReadView.bindPage(page,type);
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.height = (int)page.getContentHeight();
            rootView.setLayoutParams(lp);
            // The video overlay is handled only when the page has a presenter with an ad
            // rectangle; otherwise the video is hidden and any draw listener cleared.
            if(page.getAdPresenter()!=null && page.getAdPresenter().getAdRect() != null){
                final WFADRespBean.DataBean.AdsBean adsBean = page.getAdPresenter().getAdData();

                if(adsBean != null){
                    if (page.getAdPresenter() instanceof PageSingleAd){
                        //防止视频广播出现的是纯文本或者banner广告
                        if(adsBean.isVideoAdBean()){
                            videoView.setVisibility(View.VISIBLE);
                            videoView.setAdCustomVideoViewShow(true);
                        }else{
                            videoView.setVisibility(View.GONE);
                        }


                        // If the single ad is unchanged, the video is bound right away. Otherwise
                        // binding waits for onAdDrawn, which uses the holder's pageItem at that
                        // moment, so a recycled holder binds its current page.
                        if(! ((PageSingleAd)page.getAdPresenter()).isAdChanged()){
                            bindVideoAd(adsBean,page);

                        }else {
                            ((PageSingleAd)page.getAdPresenter()).setRenderListener(new PageSingleAd.AdDrawListener() {
                                @Override
                                public void onAdDrawn() {
                                    bindVideoAd(adsBean,pageItem);
                                }
                            });
                        }
                    }

                }else{
                    ((PageSingleAd)page.getAdPresenter()).setRenderListener(new PageSingleAd.AdDrawListener() {
                        @Override
                        public void onAdDrawn() {
                            bindVideoAd(null,pageItem);
                        }
                    });
                    // clear is false here so the draw listener registered just above stays in
                    // place.
                    hideVideoAd(page,false);
                }

            }else{
                hideVideoAd(page,true);

            }
            // A native ad with data and a rectangle is bound now. Otherwise the view is hidden
            // now, and a PageSingleAd gets a listener that binds once drawn, but only if this
            // holder still shows the same page.
            if (page.getAdPresenter() != null && page.getAdPresenter().getAdData() != null && page.getAdPresenter().getAdRect() != null){
                bindNativeAd(getAdapterPageList(),page,page.getAdPresenter());
            }else {
                bindNativeAd(getAdapterPageList(),page,null);
                if (page.getAdPresenter() instanceof PageSingleAd){
                    ((PageSingleAd)page.getAdPresenter()).setRenderListener(new PageSingleAd.AdDrawListener() {
                        @Override
                        public void onAdDrawn() {
                            if (pageItem == page) {
                                bindNativeAd(getAdapterPageList(),page,page.getAdPresenter());
                            }
                        }
                    });
                }
            }
            // For pages with a line count of 3, the actual row height is checked after layout and
            // reset to the content height if it differs. For example, a root of 1800 px against a
            // content height of 1843.6 is set to 1843.
            if (page.getLineCount() == 3){
                // 布局完成后再次校验根视图高度
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        int rootViewHeight = rootView.getHeight();
                        float contentHeight = pageItem.getContentHeight();
                        if (rootViewHeight != contentHeight){
                            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                            lp.height = (int)contentHeight;
                            rootView.setLayoutParams(lp);
                        }
                    }
                });
            }


        }

        public PageReadView getPageReadView() {
            return pageReadView;
        }

        public PageItem getPageItem() {
            return pageItem;
        }

        public AdCustomVideo getVideoView() {
            return videoView;
        }
    }

    /**
     * The trailing menu row; its three buttons share this holder as their click handler.
     */
    public class BottomMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView preChapterView;
        private TextView directoryView;
        private TextView nextChapterView;
        /**
         * The last button colour applied; it starts at 0, so the first applyTheme restyles the
         * buttons unless the theme colour is itself 0.
         */
        private int currentThemeColor;
        public BottomMenuViewHolder(View itemView) {
            super(itemView);
            preChapterView = itemView.findViewById(R.id.wap_bottom_menu_pre_chapter);
            directoryView = itemView.findViewById(R.id.wap_bottom_menu_directory);
            nextChapterView = itemView.findViewById(R.id.wap_bottom_menu_next_chapter);

            preChapterView.setOnClickListener(this);
            nextChapterView.setOnClickListener(this);
            directoryView.setOnClickListener(this);
        }
        /**
         * Rebuilds backgrounds and text colours only when the button colour changed. A change to
         * the font or line colour alone is therefore not picked up until the button colour also
         * changes.
         */
        private void applyTheme(){
            int themeColor = ReaderThemeResources.getReaderBtnBgColor();
            if (currentThemeColor != themeColor){
                currentThemeColor = themeColor;
                preChapterView.setBackground(createRoundedDrawable(themeColor, DensityUtil.dp2px(1.0F), ReaderThemeResources.getReaderBgLineColor(), 0));
                directoryView.setBackground(createRoundedDrawable(themeColor, DensityUtil.dp2px(1.0F), ReaderThemeResources.getReaderBgLineColor(), 0));
                nextChapterView.setBackground(createRoundedDrawable(themeColor, DensityUtil.dp2px(1.0F), ReaderThemeResources.getReaderBgLineColor(), 0));
                preChapterView.setTextColor(ReaderThemeResources.getReaderFontColor());
                directoryView.setTextColor(ReaderThemeResources.getReaderFontColor());
                nextChapterView.setTextColor(ReaderThemeResources.getReaderFontColor());
            }
        }
        @Override
        public void onClick(View v) {
            // Without a listener, menu clicks are dropped.
            if (pageActionListener == null) {
                return;
            }
            switch (v.getId()){
                case R.id.wap_bottom_menu_pre_chapter:
                    pageActionListener.onPreChapter();
                    break;
                case  R.id.wap_bottom_menu_directory:
                    pageActionListener.onDirectoryClick();
                    break;
                case  R.id.wap_bottom_menu_next_chapter:
                    pageActionListener.onNextChapter();
                    break;
            }
        }
    }
    /**
     * Receives native ad events: a close comes with the list and the page it belongs to, while
     * clicks and status codes come with the ad itself.
     */
    public interface OnAdActionListener{
        void onAdClose(AdRenderer pageList,PageItem page);
        void onAdClick(WXAdvNativeAd ad);
        void onAdStatus(WXAdvNativeAd ad,int status);
    }

    /**
     * Receives clicks on a page's video overlay and the three bottom-menu buttons.
     */
    public interface OnPageActionListener {
        void onPageClick(PageItem page, AdRenderer pageList);

        void onPreChapter();

        void onNextChapter();

        void onDirectoryClick();
    }

}
