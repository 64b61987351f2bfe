/*
 * Turns a list of book-index sections into flat, typed rows for a RecyclerView and binds each row
 * type: a banner carousel, four fixed menu buttons, section titles, a horizontal book strip, book
 * list entries, a cover grid, a single image and a single text block. setData walks the sections
 * once and maps each view_style through getViewStyleType, usually into a title row followed by one
 * or more content rows. onCreateViewHolder builds a view per type and gives it a divider tag, and
 * onBindViewHolder sends each row to its bind method. Clicks reach a BookClickListener or
 * MenuClickListener. Banner auto-scrolling is shared state: a static Handler, the autoScrolling
 * flag and a self-reposting AutoScrollRunnable, started when the indicator becomes visible and
 * stopped when it is hidden or detached.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.CirclePageIndicator;
import com.zennora.reader.view.TomatoImageGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View types used throughout: 1 pager, 2 fixed buttons, 3 title, 4 horizontal strip, 5 book entry,
 * 6 grid, 7 image, 8 text; getViewStyleType produces them, and onCreateViewHolder throws for any
 * other value.
 */
public class BookIndexAdapter extends RecyclerView.Adapter<BookIndexAdapter.ViewHolderBase> {

    /**
     * Holds the list most recently passed to setData, as given; the rows are rebuilt from it on
     * each call.
     */
    private List<BookIndexModel> indexModels = null;
    /**
     * Flattened rows in display order. It stays null until the first setData, and while it is null
     * getItemCount reports 0 and getItem returns null.
     */
    private List<Item> items = null;
    private BookClickListener listener;
    private ScrollChecker scrollChecker;
    /**
     * Set true when the indicator reports VISIBLE and false when it is hidden or detached.
     * onPageSelected reschedules the next advance only while this is true, so a manual swipe
     * cannot restart a stopped carousel.
     */
    private boolean autoScrolling = false;
    /**
     * Static, so every adapter instance shares one queue. It is created lazily in the visibility
     * callback, which means the scroll code skips handler work until the first visibility change.
     * removeCallbacksAndMessages(null) clears everything queued on it, whichever instance posted
     * it.
     */
    private static Handler bannerHandler;
    private Context context;
    /**
     * Read once in the constructor; bindMenu reads the menu list from this copy on every bind of
     * the buttons row.
     */
    private ConfigRespBean.DataBean config;
    private MenuClickListener menuListener;
    /**
     * One slot per menu index 0..3, matching the four buttons by position. bindMenu refills the
     * slots, and a slot with no usable entry stays null and is passed to the listener as null.
     */
    private ConfigRespBean.DataBean.MenuBean[] menuItems = new ConfigRespBean.DataBean.MenuBean[4]; //排行榜、分类、免费、特价
    /**
     * 48dp converted to pixels. It serves both as the Glide target size and as the drawable bounds
     * for the menu icons.
     */
    private int iconSize;


    /**
     * Keeps the application context rather than the one passed in, so inflation, resources and
     * Glide requests in this adapter all use the application.
     */
    public BookIndexAdapter(Context context) {
        this.context = context.getApplicationContext();
        config = GlobalConfigManager.getInstance().getConfig();
        iconSize = DensityUtil.dp2px(WKRApplication.getInstance(), 48);
    }


    /**
     * The position passed to onBookItemClick is the adapter position of the row, not the book's
     * index within its section.
     */
    private void bindBookItem(final int position,BookHolder holder, BookItem item){
        final BookInfoBean book = item.getBook();
        // A missing book returns before any view is touched.
        if(book == null){
            return;
        }

        holder.imageGroup.setCover(book.getCover(), book.getMark());
        holder.nameView.setText(book.getName());

        // Collapses the description to one line by removing the CRLF pairs first and then bare
        // line feeds, followed by several space characters. The patterns contain no regex
        // metacharacters, so replaceAll matches them literally. A null description becomes an
        // empty string.
        String desc = book.getDescription();
        if(desc != null){
            desc = desc.trim();
            desc = desc.replaceAll("\r\n","");
            desc = desc.replaceAll("\n","");
            desc = desc.replaceAll(" ","");
            desc = desc.replaceAll(String.valueOf('　'),"");  //全角空格1
            desc = desc.replaceAll(String.valueOf(' '),"");  //半角空格2
            desc = desc.replaceAll(String.valueOf('　'),"");  //全角空格3
        }
        else {
            desc = "";
        }
        holder.descView.setText(desc);

        // INVISIBLE rather than GONE keeps the view's layout space, so neighbouring views stay in
        // place whether or not an author is present.
        if(TextUtils.isEmpty(book.getAuthor_name())){
            holder.authorView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.authorView.setText(book.getAuthor_name());
            holder.authorView.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(book.getCate1_name())){
            holder.cateView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.cateView.setText(book.getCate1_name());
            holder.cateView.setVisibility(View.VISIBLE);
        }

        holder.finishView.setText(book.getFinish_cn());
        holder.wordCountView.setText(book.getWord_count_cn());

        // The listener is replaced on every bind, so a recycled holder always reports the book and
        // tab key of its current row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBookItemClick(position, book, item.tabKey);
                }
            }
        });
    }

    /**
     * Refreshes the menu slots and button labels first, then attaches one shared click handler
     * that chooses the slot from the clicked view's id.
     */
    private void bindFixView(final ButtonsHolder holder){
        bindMenu(holder);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // menuListener is read when the click happens, not at bind time, so a listener set
                // later still receives clicks.
                if(menuListener == null){
                    return;
                }

                switch (v.getId()){
                    case R.id.button_rank: //排行榜
                        menuListener.onRankClick(menuItems[0]);
                        break;
                    case R.id.button_cate: //分类
                        menuListener.onCategoryClick(menuItems[1]);
                        break;
                    case R.id.button_free: //免费
                        menuListener.onFreeClick(menuItems[2]);
                        break;
                    case R.id.button_special: //特价
                        menuListener.onSpecialClick(menuItems[3]);
                        break;
                }

            }
        };

        holder.rankButton.setOnClickListener(clickListener);
        holder.cateButton.setOnClickListener(clickListener);
        holder.freeButton.setOnClickListener(clickListener);
        holder.specialButton.setOnClickListener(clickListener);

    }

    /**
     * Rebuilds the grid from scratch on each bind, with one cover ImageView per book in the
     * section.
     */
    private void bindGridView(final GridHolder holder, final ModelItem item){
        int itemW, itemH;
        List<BookInfoBean> books = item.getModel().getList();
        // The holder may be recycled from another section, so its old children are removed before
        // the new ones are added.
        holder.gridLayout.removeAllViews();

        // Sized for two covers per row with three 10dp gaps. Example: 1080px wide at 3x density
        // gives 10dp = 30px, so itemW = (1080 - 90) / 2 = 495 and itemH = 495 * 29 / 80 = 179.
        itemW = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(context,10) * 3) / 2;
        itemH = itemW * 29 / 80;

        ImageView imageView;
        GridLayout.LayoutParams layoutParams;

        // The same 10dp value also serves as the right margin, so each cover has a gap to its
        // right and below it.
        int bottomMargin = DensityUtil.dp2px(context,10);

        for(final BookInfoBean book : books){
            imageView  = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(book.getCover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_topic_banner).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // A cover click reports the book and the section's tab key but no
                        // position.
                        listener.onBookCoverClick(book, item.tabKey);
                    }
                }
            });

            layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = itemW;
            layoutParams.height = itemH;
            layoutParams.rightMargin = bottomMargin;
            layoutParams.bottomMargin = bottomMargin;

            imageView.setLayoutParams(layoutParams);
            holder.gridLayout.addView(imageView);
        }

    }

    /**
     * Clears and refills the strip, inflating one child per book; the position parameter is not
     * read.
     */
    private void bindHorizontalList(final int position, final HorizontalHolder holder, final ModelItem item){
        // With the four-per-row width below, a 1080px screen at 3x density gives padding = 30 and
        // bookW = (1080 - 150) / 4 = 232.
        int padding = DensityUtil.dp2px(context, 10);
        int bookW;

        List<BookInfoBean> models = item.getModel().getList();
        holder.container.removeAllViews();

        // four books per row
        bookW = (context.getResources().getDisplayMetrics().widthPixels - padding * 5) / 4;

        // Extra height added under the cover. At 3x density, 8dp = 24px, so the 232px example
        // gives a cover group height of 232 * 100 / 68 + 24 = 341 + 24 = 365.
        int padding_inside = DensityUtil.dp2px(context, 8);

        View view;

        for(int i = 0 ; i < models.size() ; i ++){
            final BookInfoBean book = models.get(i);

            view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list_child_layout, holder.container, false);
            // Copied into a final local so each click handler reports that book's index within the
            // strip, unlike bindBookItem, which reports the adapter position.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onBookItemClick(index, book, item.tabKey);
                    }
                }
            });
            TomatoImageGroup tomatoImageGroup = view.findViewById(R.id.tomatoImageGroup);
            ViewGroup.LayoutParams tomatoImageGroupParams = tomatoImageGroup.getLayoutParams();
            tomatoImageGroupParams.width = bookW;
            tomatoImageGroupParams.height = bookW * 100/68 + padding_inside;
            tomatoImageGroup.setLayoutParams(tomatoImageGroupParams);
            tomatoImageGroup.setCover(book.getCover(), book.getMark());

            // -2 is WRAP_CONTENT. Each child has a 10dp left margin, which gives the gaps before
            // and between the books.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bookW, -2); //高度自适应
            params.leftMargin = padding;

            view.setLayoutParams(params);
            holder.container.addView(view);

            TextView bookNameView = view.findViewById(R.id.tv_book_name);
            bookNameView.setText(book.getName());

            TextView bookPrice = view.findViewById(R.id.tv_book_price);
            // Only the section whose tab key is exactly "xsmf_f" shows the free label; every other
            // section hides the price view with GONE.
            if("xsmf_f".equals(item.getModel().getTab_key())) { //标签显示免费
                bookPrice.setText(R.string.free);
                bookPrice.setVisibility(View.VISIBLE);
            }
            else {
                bookPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Title rows carry the jump_kind as their tabKey (see setData), but the "more" click passes
     * the whole model instead.
     */
    private void bindTitle(TitleHolder holder,final ModelItem item){

        holder.titleView.setText(item.getModel().getName());

        // Only the value 1 shows the "more" view; any other value hides it with INVISIBLE, which
        // keeps its space. An invisible view does not receive clicks, so the listener below only
        // fires while the view is shown.
        if(item.getModel().getHas_more_btn() == 1){
            holder.moreView.setVisibility(View.VISIBLE);
        }
        else {
            holder.moreView.setVisibility(View.INVISIBLE);
        }

        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onMoreClick(item.getModel());
                }
            }
        });
        

    }


    /**
     * Expects a non-empty gglist, because the modulo operations below divide by its size. setData
     * adds a pager row only when gglist has entries.
     */
    private void bindPager(final PagerHolder holder, final ModelItem item){
        
        // A new pager adapter is created on every bind, so a recycled holder shows the banners of
        // the row now bound.
        BannerPagerAdapter adapter = new BannerPagerAdapter(context, item.getModel().getGglist());

        adapter.setBannerClickListener(new BannerPagerAdapter.BannerClickListener() {
            @Override
            public void onBannerClick(BannerInfoBean bannerInfoBean) {
                if(listener != null){
                    listener.onBannerClick(bannerInfoBean, item.tabKey);
                }
            }
        });

        holder.viewPager.setAdapter(adapter);
        // The indicator is given the real banner count, while the pager is driven with large
        // virtual positions that are reduced with %.
        holder.indicator.bindViewPager(holder.viewPager, item.getModel().getGglist().size());
        holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change clears the queue and, while auto-scrolling, starts a fresh
                // 8-second wait, so a manual swipe resets the timer instead of adding a second
                // chain.
                if (bannerHandler != null){
                    bannerHandler.removeCallbacksAndMessages(null);
                    if(autoScrolling) {
                        bannerHandler.postDelayed(new AutoScrollRunnable(holder.indicator), 8000l);
                    }
                }

                // Maps the virtual pager position to a real banner. Example: with 3 banners,
                // position 7 becomes 7 % 3 = 1, the second banner.
                position = position  % item.getModel().getGglist().size();
                final BannerInfoBean bannerBean =  item.getModel().getGglist().get(position);

                if(bannerBean == null){
                    return;
                }
                if (!TextUtils.isEmpty(bannerBean.getKey())) {
                }

            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging or settling cancels the pending advance. The next onPageSelected
                // reposts it if autoScrolling is still true.
                if (bannerHandler != null && state!= ViewPager.SCROLL_STATE_IDLE){
                    bannerHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        //设置中间位置
        int adjustDelta = Integer.MAX_VALUE/2 - (Integer.MAX_VALUE/2) % item.getModel().getGglist().size();
        // adjustDelta is the largest multiple of the banner count not above Integer.MAX_VALUE / 2.
        // Example: with 4 banners, 1073741823 % 4 = 3, so the start is 1073741820, which reduces
        // to banner 0 while leaving a large range of virtual pages on both sides.
        holder.indicator.setCurrentItem(adjustDelta);
        // A single banner hides the indicator, since there is nothing to page between.
        holder.indicator.setVisibility(item.getModel().getGglist().size() > 1 ? View.VISIBLE : View.GONE);

        // A new attach listener is added on each bind. It removes itself on the first detach, and
        // it also turns auto-scrolling off and empties the shared queue so no advance targets a
        // view that has left the window.
        holder.indicator.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                holder.indicator.removeOnAttachStateChangeListener(this);
                autoScrolling = false;
                if (bannerHandler != null){
                    bannerHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        // Visibility drives the carousel. Becoming VISIBLE clears the queue and starts one
        // 8-second chain, and any other state stops it. Clearing before posting keeps repeated
        // VISIBLE events from stacking several chains.
        holder.indicator.setOnVisibilityChangedListener(new CirclePageIndicator.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(@NonNull View view, int visibility) {
                // The handler is created here on first use, on the thread that delivers view
                // callbacks, so the posted runnables run on that thread too.
                if(bannerHandler == null){
                    bannerHandler = new Handler();
                }

                if(visibility == View.VISIBLE){
                    bannerHandler.removeCallbacksAndMessages(null);
                    autoScrolling = true;
                    bannerHandler.postDelayed(new AutoScrollRunnable(holder.indicator),8000l);
                }
                else {
                    autoScrolling = false;
                    bannerHandler.removeCallbacksAndMessages(null);
                }


            }
        });
    }


    /**
     * With no config or an empty menu list it returns early and leaves the existing slots and
     * button labels as they were. Otherwise the slots are cleared and refilled.
     */
    private void bindMenu(final ButtonsHolder holder){
        if(config == null){
            return;
        }
        List<ConfigRespBean.DataBean.MenuBean> menuBeanList = config.getMenu_list();
        if(menuBeanList == null || menuBeanList.size() == 0){
            return;
        }
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = null;
        }
        // Entries with an index outside 0..3 or that fail isUiUseful are skipped. When two entries
        // share an index, the later one takes the slot and the button.
        for (final ConfigRespBean.DataBean.MenuBean menuBean : menuBeanList) {

            //剔除不识别的index
            if(menuBean.getIndex() < 0 || menuBean.getIndex() >= menuItems.length){
                continue;
            }

            //剔除UI处理不了的jumpParam
            if(!menuBean.isUiUseful()){
                continue;
            }

            menuItems[menuBean.getIndex()] = menuBean;

            // With a null holder only the slots are filled and no button is touched.
            if(holder == null){
                continue;
            }

            switch (menuBean.getIndex()){
                case 0: //排行榜
                    holder.rankButton.setText(menuBean.getName());
                    // Loads the icon into a fixed-size target. setCompoundDrawables draws the
                    // drawable at its current bounds, so the bounds are set to iconSize first; the
                    // drawable goes in the top position, above the label. start() plays animated
                    // drawables such as GIFs, which Glide does not start for a custom target.
                    Glide.with(WKRApplication.getInstance()).load(menuBean.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {

                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (glideDrawable == null) {
                                return;
                            }
                            glideDrawable.setBounds(0, 0, iconSize, iconSize);
                            holder.rankButton.setCompoundDrawables(null, glideDrawable, null, null);
                            if (!glideDrawable.isRunning()) {
                                glideDrawable.start();
                            }
                        }
                    });
                    break;
                case 1: //分类
                    // Same icon handling as the rank button, applied to the category button.
                    holder.cateButton.setText(menuBean.getName());
                    Glide.with(WKRApplication.getInstance()).load(menuBean.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {

                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (glideDrawable == null) {
                                return;
                            }
                            glideDrawable.setBounds(0, 0, iconSize, iconSize);
                            holder.cateButton.setCompoundDrawables(null, glideDrawable, null, null);
                            if (!glideDrawable.isRunning()) {
                                glideDrawable.start();
                            }
                        }
                    });
                    break;
                case 2: //免单
                    // Same icon handling, applied to the free button for slot 2.
                    holder.freeButton.setText(menuBean.getName());
                    Glide.with(WKRApplication.getInstance()).load(menuBean.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {

                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (glideDrawable == null) {
                                return;
                            }
                            glideDrawable.setBounds(0, 0, iconSize, iconSize);
                            holder.freeButton.setCompoundDrawables(null, glideDrawable, null, null);
                            if (!glideDrawable.isRunning()) {
                                glideDrawable.start();
                            }
                        }
                    });
                    break;
                case 3: //特价
                    // Same icon handling, applied to the special-price button for slot 3.
                    holder.specialButton.setText(menuBean.getName());
                    Glide.with(WKRApplication.getInstance()).load(menuBean.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(new SimpleTarget<GlideDrawable>(iconSize, iconSize) {

                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (glideDrawable == null) {
                                return;
                            }
                            glideDrawable.setBounds(0, 0, iconSize, iconSize);
                            holder.specialButton.setCompoundDrawables(null, glideDrawable, null, null);
                            if (!glideDrawable.isRunning()) {
                                glideDrawable.start();
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * isGrid false asks for the header row and true asks for the content row. Styles 1, 2, 4 and 7
     * give a title (3) as header and 5, 4, 6 and 4 as content. Styles 100, 3, 5 and 6 give 2, 1, 7
     * and 8 whatever the flag. Any other style gives 0, which onCreateViewHolder rejects.
     */
    private int getViewStyleType(BookIndexModel model, boolean isGrid){
        int style;
        switch (model.getView_style()){
            case 100:
                style = 2;
                break;
            case 1:
                if(isGrid){
                    style = 5;
                }
                else {
                    style = 3;//title
                }
                break;

            case 2:
            case 7:
                if(isGrid){
                    style = 4;
                }
                else {
                    style = 3;
                }
                break;

            case 3: //轮播图
                style = 1;
                break;

            case 4:
                if(isGrid){
                    style = 6;
                }
                else {
                    style = 3;
                }
                break;

            case 5: //纯图片
                style = 7;
                break;

            case 6: //纯文字
                style = 8;
                break;

            default:
                style = 0;
        }
        return style;
    }

    /**
     * Returns null for any position outside 0..getItemCount()-1, including when items is still
     * null.
     */
    public Item getItem(int position){
        if(position < 0 || position > getItemCount() - 1){
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, final int position) {
        // A null item leaves the holder unbound.
        Item item = getItem(position);
        if(item == null) return;

        switch (item.getViewType()){
            case 1:
                bindPager((PagerHolder) holder, (ModelItem) item);
                break;
            case 2:
                bindFixView((ButtonsHolder) holder);
                break;
            case 3:
                bindTitle((TitleHolder) holder, (ModelItem) item);
                break;
            case 4:
                bindHorizontalList(position, (HorizontalHolder) holder, (ModelItem) item);
                break;
            case 5:
                // A book row directly before a title row gets a false divider tag and every other
                // book row gets true. The last row is skipped and keeps the tag it already had,
                // from creation or a previous bind.
                if(position < getItemCount() - 1){
                    Item item1 = getItem(position + 1);
                    if(item1 != null && item1.getViewType() == 3){
                        holder.itemView.setTag(R.id.with_divider, false);
                    }
                    else {
                        holder.itemView.setTag(R.id.with_divider, true);
                    }
                }
                bindBookItem(position, (BookHolder) holder, (BookItem) item);
                break;
            case 6:
                bindGridView((GridHolder) holder, (ModelItem) item);
                break;
            case 7:
                ImageHolder imageHolder = (ImageHolder) holder;
                ModelItem modelItem = (ModelItem) item;
                // Uses only the first book of the section as the image.
                Glide.with(context).load(modelItem.getModel().getList().get(0).getCover()).asBitmap().centerCrop().placeholder(R.drawable.default_bookcover).into(imageHolder.image);
                break;
            case 8:
                TextHolder textHolder = (TextHolder) holder;
                modelItem = (ModelItem) item;
                // Shows only the intro of the section's first book.
                textHolder.text.setText(modelItem.getModel().getList().get(0).getIntro());
                break;
        }

    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        ViewHolderBase viewHolder;

        // Every view gets a with_divider tag at creation, true for book entries and false for all
        // other types, so the tag is never missing when a row is read.
        switch (viewType){
            case 5: //Book item
                layoutView = LayoutInflater.from(context).inflate(R.layout.item_book_list, parent,false);
                layoutView.setTag(R.id.with_divider, true); //是否有分割线
                viewHolder = new BookHolder(layoutView);
                break;
            case 1:
                layoutView = LayoutInflater.from(context).inflate(R.layout.item_pager_layout, parent, false);
                layoutView.setTag(R.id.with_divider, false);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                // Banner height follows a 29:80 ratio of the screen width. Example: 1080px wide
                // gives 1080 * 29 / 80 = 391px.
                int height = width * 29/80;
                layoutView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
                viewHolder = new PagerHolder(layoutView);
                break;
            case 2:
                layoutView = LayoutInflater.from(context).inflate(R.layout.item_fix_view_layout, parent, false);
                layoutView.setTag(R.id.with_divider, false);
                viewHolder = new ButtonsHolder(layoutView);
                break;
            case 3:
                layoutView = LayoutInflater.from(context).inflate(R.layout.item_index_layout, parent, false);
                layoutView.setTag(R.id.with_divider, false);
                viewHolder = new TitleHolder(layoutView);
                break;
            case 4:
                layoutView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list_layout, parent, false);
                layoutView.setTag(R.id.with_divider, false);
                viewHolder = new HorizontalHolder(layoutView);
                break;
            case 6:
                layoutView = LayoutInflater.from(context).inflate(R.layout.item_list_grid_layout, parent, false);
                layoutView.setTag(R.id.with_divider, false);
                viewHolder = new GridHolder(layoutView);
                break;

            //纯图片
            case 7:
                // The ImageView is itself the row view, which is the shape ImageHolder checks for.
                // It is sized like the banner row: full width with a 29:80 height.
                layoutView = new ImageView(context);
                ((ImageView) layoutView).setScaleType(ImageView.ScaleType.FIT_XY);
                layoutView.setTag(R.id.with_divider, false);
                int w = context.getResources().getDisplayMetrics().widthPixels;
                int h  = w * 29/80;
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(w, h);
                layoutView.setLayoutParams(params);
                viewHolder = new ImageHolder(layoutView);
                break;

            //纯文字
            case 8:
                // The TextView is itself the row view, padded by 10dp on every side.
                layoutView = new TextView(context);
                layoutView.setTag(R.id.with_divider, false);
                ((TextView) layoutView).setTextColor(context.getResources().getColor(R.color.gray));
                int padding = DensityUtil.dp2px(context,10);
                layoutView.setPadding(padding, padding, padding, padding);
                // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
                params= new RecyclerView.LayoutParams(-1, -2);
                layoutView.setLayoutParams(params);
                viewHolder = new TextHolder(layoutView);
                break;

            default:
                // Reached for type 0 from an unmapped view_style and for -1 from getItemViewType.
                throw new IllegalArgumentException("Not support view type " + viewType);
        }

        return viewHolder;
    }

    public void setListener(BookClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list and rebuilds items, reusing the existing ArrayList. A null or empty
     * input still clears the rows and notifies, so old rows disappear.
     */
    public void setData(List<BookIndexModel> models){
        indexModels = models;

        if(items == null){
            items = new ArrayList<>();
        }
        else {
            items.clear();
        }

        if(indexModels == null || indexModels.isEmpty()){
            notifyDataSetChanged();
            return;
        }

        // Trace per style: 100 adds one buttons row even with no books. Style 3 adds no title,
        // only a pager if gglist has entries. Styles 2 and 7 add a title and a strip, and style 4
        // adds a title and a grid. Style 1 adds a title and one book row per book. Styles 5 and 6
        // add a single image or text row through the header call, because their content style
        // matches no branch below.
        for(BookIndexModel model : indexModels){
            int  tabType;
            if(model.getView_style() == 100) {
                tabType = getViewStyleType(model, false);
                items.add(new ModelItem(tabType, model.getJump_kind(), model));
            }
            else {
                // A section is dropped only when both list and gglist are empty or null.
                if(model.getList() == null || model.getList().size() <= 0){
                    if(model.getGglist() == null || model.getGglist().size() <= 0){ //过滤没有数据的
                        continue;
                    }
                }

                if(model.getView_style() != 3){ //标题栏
                    tabType = getViewStyleType(model, false);
                    items.add(new ModelItem(tabType, model.getJump_kind(),model));
                }

                // The content rows below carry the section's tab_key, while the title row above
                // carries its jump_kind.
                int style = getViewStyleType(model,true);

                if(model.getView_style() == 3){
                    if(model.getGglist() == null || model.getGglist().size() <= 0){
                        continue;
                    }
                    items.add(new ModelItem(style, model.getTab_key(), model));
                }
                else if(model.getView_style() == 2 || model.getView_style() == 4
                        || model.getView_style() == 7){//grid item

                    // The whole section becomes one row, which the strip or grid binder expands
                    // into child views.
                    items.add(new ModelItem(style, model.getTab_key(), model));
                }
                else if(model.getView_style() == 1){ //list item
                    // Each BookItem records its index within the section. The click path passes
                    // the adapter position instead.
                    for (int i = 0; i < model.getList().size(); i++) {
                        BookInfoBean info = model.getList().get(i);
                        items.add(new BookItem(style, model.getTab_key(),info, i));
                    }
                }

            }
        }
        // A full refresh; no finer-grained change notifications are sent.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until setData has run at least once.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 for an out-of-range position, which onCreateViewHolder would reject.
        Item item = getItem(position);
        if(item == null) return -1;
        return item.getViewType();
    }

    /**
     * Looks up the views of a book entry once, so each bind only sets values.
     */
    private static class BookHolder extends ViewHolderBase{

        private final TomatoImageGroup imageGroup;
        public TextView nameView;
        public TextView descView;
        public TextView authorView;
        public TextView cateView;
        public TextView finishView;
        public TextView wordCountView;

        public BookHolder(View itemView) {
            super(itemView);

            imageGroup = itemView.findViewById(R.id.tomatoImageGroup);
            nameView = itemView.findViewById(R.id.txt_book_name);
            descView = itemView.findViewById(R.id.txt_desc);
            authorView = itemView.findViewById(R.id.txt_auth);
            cateView = itemView.findViewById(R.id.txt_cate);
            finishView = itemView.findViewById(R.id.txt_finish);
            wordCountView = itemView.findViewById(R.id.txt_word_count);
        }
    }

    /**
     * The pager and its indicator share one row, and bindPager wires them together.
     */
    private static class PagerHolder extends ViewHolderBase{

        public ViewPager viewPager;
        public CirclePageIndicator indicator;

        public PagerHolder(View itemView) {
            super(itemView);

            viewPager = itemView.findViewById(R.id.vp_books);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * The four buttons map to slots 0..3 of menuItems in this order: rank, category, free,
     * special.
     */
    private static class ButtonsHolder extends ViewHolderBase{

        public Button rankButton;
        public Button cateButton;
        public Button freeButton;
        public Button specialButton;
        public ButtonsHolder(View itemView) {
            super(itemView);

            rankButton = itemView.findViewById(R.id.button_rank);
            cateButton = itemView.findViewById(R.id.button_cate);
            freeButton = itemView.findViewById(R.id.button_free);
            specialButton = itemView.findViewById(R.id.button_special);
        }
    }

    /**
     * The "more" view's visibility is set on each bind from has_more_btn.
     */
    private static class TitleHolder extends ViewHolderBase{

        public TextView titleView;
        public TextView moreView;
        public TitleHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            moreView = itemView.findViewById(R.id.tv_more);

        }
    }

    /**
     * The inflated layout's root must itself be a LinearLayout, because the books are added
     * straight into it.
     */
    private static class HorizontalHolder extends ViewHolderBase{
        public LinearLayout container;

        public HorizontalHolder(View itemView) {
            super(itemView);

            if(!(itemView instanceof LinearLayout)) {
                throw new IllegalArgumentException("HorizontalListViewHolder only can hold LinearLayout");
            }

            container = (LinearLayout) itemView;
        }
    }

    /**
     * The layout's root must be a GridLayout; the covers are added to it directly.
     */
    private static class GridHolder extends ViewHolderBase{

        public GridLayout gridLayout;

        public GridHolder(View itemView) {
            super(itemView);

            if(!(itemView instanceof GridLayout)) {
                throw new IllegalArgumentException("GridViewHolder only can hold GridLayout");
            }

            this.gridLayout = (GridLayout) itemView;
        }
    }

    /**
     * Accepts only a bare ImageView, as built for type 7.
     */
    private static class ImageHolder extends ViewHolderBase{

        public ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);

            if(!(itemView instanceof ImageView)) {
                throw new IllegalArgumentException("ImageViewHolder only can hold ImageView");
            }

            this.image = (ImageView) itemView;
        }
    }

    /**
     * Accepts only a bare TextView, as built for type 8.
     */
    private static class TextHolder extends ViewHolderBase{

        public TextView text;

        public TextHolder(View itemView) {
            super(itemView);

            if(!(itemView instanceof TextView)) {
                throw new IllegalArgumentException("TextViewHolder only can hold TextView");
            }

            this.text = (TextView) itemView;
        }
    }

    /**
     * Common base so the adapter has one holder type parameter; onBindViewHolder casts to the
     * concrete holder by view type.
     */
    static class ViewHolderBase extends RecyclerView.ViewHolder {

        public ViewHolderBase(View itemView) {
            super(itemView);
        }
    }


    /**
     * A flat row: the view type chosen in setData and the tab key that click callbacks report. The
     * fields are package-private and are set by the subclass constructors.
     */
    public static class Item{
        int viewType;
        String tabKey;

        public Item() {
        }

        public String getTabKey() {
            return tabKey;
        }

        public int getViewType() {
            return viewType;
        }
    }

    /**
     * A row backed by a whole section. It serves pager, buttons, title, strip, grid, image and
     * text rows.
     */
    public static class ModelItem extends Item{
        private BookIndexModel model;

        public ModelItem(int viewType, String tabKey,BookIndexModel model) {
            this.viewType = viewType;
            this.tabKey = tabKey;
            this.model = model;
        }

        public BookIndexModel getModel() {
            return model;
        }
    }

    /**
     * A row for one book of a list-style section, with the book's index within that section.
     */
    public static class BookItem extends Item{

        private BookInfoBean book;
        private int position;

        public BookItem(int viewType, String tabKey, BookInfoBean book, int position) {
            this.viewType = viewType;
            this.tabKey = tabKey;
            this.book = book;
            this.position = position;
        }

        public BookInfoBean getBook() {
            return book;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Callbacks for book-area clicks. Each one is invoked only when a listener has been set, at
     * the moment of the click.
     */
    public interface BookClickListener{
        void onBannerClick(BannerInfoBean bannerInfoBean, String tabKey);
        void onMoreClick(BookIndexModel model);
        void onBookCoverClick(BookInfoBean bookInfoBean, String tabKey);
        void onBookItemClick(int position,BookInfoBean bookInfoBean, String tabKey);
    }

    /**
     * Asked before every auto-advance; returning false ends the current chain.
     */
    public interface ScrollChecker{
        boolean canAutoScroll();
    }

    /**
     * Each callback receives the MenuBean in that button's slot, which is null when the config
     * gave no usable entry for it.
     */
    public interface MenuClickListener{
        void onSpecialClick(ConfigRespBean.DataBean.MenuBean item);
        void onCategoryClick(ConfigRespBean.DataBean.MenuBean item);
        void onRankClick(ConfigRespBean.DataBean.MenuBean item);
        void onFreeClick(ConfigRespBean.DataBean.MenuBean item);
    }

    /**
     * Advances the banner one page and posts itself again after 8 seconds. Holding the indicator
     * weakly lets a queued message outlive the row without keeping its views alive. The chain
     * stops once the indicator is collected, or when a scrollChecker is set and refuses.
     */
    class AutoScrollRunnable implements Runnable{

        /**
         * Weak, so a queued runnable does not keep the indicator, and the row it belongs to,
         * reachable.
         */
        private WeakReference<CirclePageIndicator> indicatorRef;

        public AutoScrollRunnable(CirclePageIndicator indicator) {super();
            this.indicatorRef = new WeakReference<>(indicator);
        }

        @Override
        public void run() {
            // A non-null checker that returns false ends the chain here without reposting; a null
            // checker never blocks.
            if (indicatorRef == null || (scrollChecker != null && !scrollChecker.canAutoScroll())){
                 return;
            }
            CirclePageIndicator indicator = indicatorRef.get();
            if(indicator == null){
                return;
            }
            // Moves one virtual page forward. That triggers onPageSelected, which clears the queue
            // and posts a fresh runnable while autoScrolling is true.
            indicator.setCurrentItem(indicator.getViewPager().getCurrentItem() + 1);
            // Also reposts this runnable. The handler is non-null here, since this runnable could
            // only have been queued through it.
            bannerHandler.postDelayed(this,8000L);
        }
    }
}
