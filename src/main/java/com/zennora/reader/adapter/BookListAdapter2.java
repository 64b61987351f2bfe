/*
 * Feeds a RecyclerView with one header row followed by book rows. The header uses the sign-in top
 * layout, and each book row takes one of three looks chosen by recommendStyle: a four-column cover
 * grid, a detail row, or a row with a tag flow. setBooks fills or appends to the internal list and
 * switches the header's two recommend titles, which bindTitle caches when the header is bound.
 * Both bindTitle and setSignInDetail push sourceTag and the sign-in detail into the SignInFragment
 * of a SignInActivity. Book rows report show or click statistics through StatReporter, then open
 * the book detail screen or call the BookClickListener; adapter position p maps to list index p-1.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.fragment.SignInFragment;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookListAdapter2 extends RecyclerView.Adapter<ViewHolder>
{
    private Context context;
    private List<BookInfoBean> bookList;
    /**
     * Copy of bookList.size() taken only in setBooks, so it reflects the list as of the last
     * setBooks call.
     */
    private int bookCount;
    /**
     * Header title views cached by bindTitle so that setBooks can change their visibility without
     * a rebind; they stay null until the header has been bound at least once.
     */
    private View recommendTitleView;
    private View recommendTitleView2;
    private String pageName;
    private int sideMargin;/*两侧边距*/
    private int outerGap;/*屏幕边缘系数*/
    private int innerGap;/*边距系数*/
    /**
     * innerGapOffset is innerGap minus outerGap. It serves as the left margin of column 2 and the
     * right margin of column 3, so that two neighbouring cells together leave innerGap between
     * their covers.
     */
    private int innerGapOffset;/*边距系数*/
    private BookClickListener clickListener;

    /**
     * 签到详细
     */
    private SignInDetailRespBean signInDetail = null;
    private TextView recommendTitleText;
    /**
     * 推荐风格
     */
    private int recommendStyle;
    /**
     * One TagFlowAdapter per view type, created lazily by getTagAdapter. All rows of the same type
     * share the instance, so each bind replaces its tags before attaching it.
     */
    private SparseArray<TagFlowAdapter> tagAdapters = new SparseArray<TagFlowAdapter>();
    private String sourceTag;

    public String getPageName()
    {
        return pageName;
    }
    
    private TagFlowAdapter getTagAdapter(Context context,int key){
    	TagFlowAdapter result = tagAdapters.get(key);
    	if(result == null) {
    		result = new TagFlowAdapter(context);
    		tagAdapters.put(key, result);
    	}
    	return result;
    }
    
    
    /**
     * Any style of 1 or more switches the header to the second title view; style 0 keeps the first
     * title.
     */
    private boolean isStyleRecommend(){
    	return recommendStyle>=1;
    }

    public BookListAdapter2(Context context)
    {
        this.context = context;
        sideMargin = DensityUtil.dp2px(context, 14);
        final int width = DensityUtil.dp2px(this.context,70);
        final int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Worked example with a 1080 px screen at density 3: width is 210 and sideMargin is 42.
        // That gives outerGap = 270-210-42 = 18, innerGap = (1080-840-84)/3 = 52 and
        // innerGapOffset = 34. Each column's margins plus cover then sum to 270, a quarter of the
        // screen, and neighbouring covers sit 52 px apart (18+34, 26+26, 34+18). Integer division
        // can leave a few pixels unaccounted for.
        outerGap = screenWidth/4-width-sideMargin;
        innerGap = (screenWidth-width*4-sideMargin*2)/3;
        innerGapOffset = innerGap-outerGap;
    }
    public interface BookClickListener
    {
        void onBookClick(BookInfoBean bookInfoBean);
    }

    /**
     * Maps an adapter position to a book. Position 0 is the header and yields null; any other
     * position p returns list entry p-1, so position 1 is the first book. Returns null while no
     * list has been set.
     */
    public BookInfoBean getBook(int position)
    {
        if (0 == position)
        {
            return null;
        }
        if (position > getItemCount())
        {
            return null;
        }
        if (null != bookList)
        {
            return bookList.get(position-1);
        }
        return null;
    }

    public int getBookCount()
    {
        return bookCount;
    }

    /**
     * Used by bindTitle, where a title appears only for two or more books; setBooks instead shows
     * a title as soon as there is one book.
     */
    public  boolean isMultiBook(){
        return bookCount>1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewHolder holder = null;
        // Any type other than 1-4, 6 and 7 inflates the sign-in top layout; getItemViewType
        // produces only type 5 for this, at position 0.
        if(viewType !=1 && viewType !=2 && viewType !=3 && viewType !=4 && viewType !=6 && viewType !=7){
            holder = ViewHolder.create(context,parent, R.layout.lay_signin_top);
        }else if(viewType==6) {
            holder = ViewHolder.create(context,parent, R.layout.item_shelf_recommend_style_d_layout);
        }else if(viewType==7) {
            holder = ViewHolder.create(context,parent, R.layout.item_signin_recommend_two_line_style_layout_big_cover);
        }else {
            // Grid types 1-4 share one layout and differ only in horizontal margins, which are set
            // once here at creation. Holders are reused per view type, so a holder keeps its
            // column's margins.
            holder = ViewHolder.create(context,parent, R.layout.item_book_sign_recommend);
            ViewGroup.MarginLayoutParams p =  (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
            if(viewType == 1) {
            	 p.leftMargin = sideMargin;
                 p.rightMargin = outerGap;
            }else if(viewType ==2) {
            	p.leftMargin = innerGapOffset;
            	p.rightMargin = innerGap/2;
            }else if(viewType ==3) {
            	p.leftMargin = innerGap/2;
            	p.rightMargin = innerGapOffset;
            }else {
            	p.rightMargin = sideMargin;
                p.leftMargin = outerGap;
            }
            holder.itemView.setLayoutParams(p);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    	// The binders for types 6 and 7 hide the row when the book is null. For grid types a null
    	// book returns early and leaves the holder untouched.
    	int viewType = getItemViewType(position);
        if(viewType==5){
            bindTitle(position, holder);
        }else if(viewType==6) {
            bindBookItem(position, holder, getBook(position));
        }else if(viewType==7) {
            bindBookWithTags(position, holder, getBook(position), viewType);
        }else {
            BookInfoBean book = getBook(position);
            if(book ==null) {
                return;
            }
            bindBookGrid(position, holder, book);
        }

    }

    /**
     * Reaches SignInFragment only when the adapter was built with a SignInActivity context. It
     * always forwards sourceTag, and forwards the sign-in detail only once setSignInDetail has
     * supplied one. Because it runs from setSignInDetail and from every header bind, the data is
     * delivered by whichever of the two happens later.
     */
    private void notifySignInFragment(){
        if(context instanceof SignInActivity){
            FragmentManager fragmentManager = ((SignInActivity) context).getSupportFragmentManager();
            if(null != fragmentManager){
                SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentById(R.id.sign_in_fragment);
                if(null != signInFragment){
                    signInFragment.setSupplementSource(sourceTag);
                    if(null != signInDetail){
                        signInFragment.postSignInDetail(signInDetail);
                    }
                }
            }

        }
    }

    private void bindBookItem(final int position, ViewHolder holder, final BookInfoBean book) {
        // Marks this row as having no divider, through the view tag keyed by with_divider.
        holder.itemView.setTag(R.id.with_divider,false);
        if(book==null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.tv_title,book.getName());
        // Category falls back from cate1 to cate2. For example, author A with an empty cate1 and
        // cate2 "Fantasy" gives "A · Fantasy · <finish> · <words>"; with both empty the category
        // part is dropped.
        String cate = "";
        String bookInfo;
        if(!StringUtils.isEmpty(book.getCate1_name())){
            cate = book.getCate1_name() + " · ";
        }
        if(StringUtils.isEmpty(cate)){
            if(!StringUtils.isEmpty(book.getCate2_name())){
                cate =book.getCate2_name()+" · ";
            }
        }
        bookInfo = book.getAuthor_name()+" · "+cate+book.getFinish_cn() +" · "+book.getWord_count_cn();
        holder.setText(R.id.tv_info,bookInfo);
        holder.setText(com.shengpay.aggregate.R.id.tv_content,book.getDescription());
        Glide.with(context)
                .load(book.getCover())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover)
                .into((ImageView) holder.getView(R.id.iv_cover));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statistics failures, JSON errors included, are caught and printed so the detail
                // screen below still opens.
                try {
                    StatReporter.getInstance().recordBookshelfPath("wkr6305");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bookid", book.getId());
                    if (book.hasBookTags()) {
                        jsonObject.put("book_tag_ids", book.getBookTagsIds());
                    }

                    StatReporter.getInstance().reportNativeClick(getPageName(), "wkr63", "wkr6305", "wkr630501", -1, "", System.currentTimeMillis(), book.getId(), jsonObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                IntentUtil.startBookDetail(context, book.getId(), true);
            }
        });
    }

    /**
     * type is the view type and keys the shared TagFlowAdapter. Rows with a book are tagged
     * with_divider true; a null book tags the row false and hides it.
     */
    private void bindBookWithTags(int position, ViewHolder holder, final BookInfoBean book, int type) {
        if(book==null) {
            holder.itemView.setTag(R.id.with_divider,false);
            holder.itemView.setVisibility(View.GONE);
            return;
        }else {
            holder.itemView.setTag(R.id.with_divider,true);
            holder.itemView.setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.txt_book_name,book.getName());
        TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
        tomatoImageGroup.setCover(book.getCover(),book.getMark());

        LinearLayout tagsParent = holder.getView(R.id.ll_tag_container);
        FlowlayoutListView view = holder.getView(R.id.flowLayoutListView);
        TextView infoTxt = holder.getView(R.id.tv_info);
        TextView infoNewTxt = holder.getView(R.id.tv_new_info);
        String cate = "";
        // With the new tag style enabled and tags present, the tag flow replaces category and word
        // count, and the second info view shows only finish state and author after a leading
        // separator.
        if(ReaderConfigUtil.isNewTagStyleEnabled() && book.hasBookTags()){
            //新样式开启，且书籍有标签
            tagsParent.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            // The adapter is shared, so setTags overwrites the tags of whichever row used it last
            // before it is attached to this row's FlowlayoutListView.
            TagFlowAdapter adapter = getTagAdapter(context, type);
            adapter.setTags(book.getBook_tags());
            view.setAdapter(adapter);

            infoTxt.setVisibility(View.GONE);
            infoNewTxt.setVisibility(View.VISIBLE);
            infoNewTxt.setText(" · "+book.getFinish_cn() +" · "+book.getAuthor_name());
        }else {
            infoNewTxt.setVisibility(View.GONE);
            infoTxt.setVisibility(View.VISIBLE);
            // Otherwise the info line is built as in bindBookItem, and the tag flow is still shown
            // whenever the book has tags.
            if(!StringUtils.isEmpty(book.getCate1_name())){
                cate = book.getCate1_name() + " · ";
            }
            if(StringUtils.isEmpty(cate)){
                if(!StringUtils.isEmpty(book.getCate2_name())){
                    cate =book.getCate2_name()+" · ";
                }
            }
            infoTxt.setText(book.getAuthor_name()+" · "+cate+book.getFinish_cn() +" · "+book.getWord_count_cn());

            if(view!=null){
                if(book.hasBookTags()){
                    tagsParent.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    TagFlowAdapter adapter = getTagAdapter(context, type);
                    adapter.setTags(book.getBook_tags());
                    view.setAdapter(adapter);
                }else{
                    tagsParent.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            }else {
                tagsParent.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }

        holder.setText(R.id.txt_desc,book.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StatReporter.getInstance().recordBookshelfPath("wkr6305");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bookid", book.getId());
                    // Unlike bindBookItem, both the click payload and the detail navigation carry
                    // the book's upack and cpack recommendation ids.
                    jsonObject.put("upack", book.getUpack_rec_id());
                    jsonObject.put("cpack", book.getCpack_uni_rec_id());

                    if (book.hasBookTags()) {
                        jsonObject.put("book_tag_ids", book.getBookTagsIds());
                    }

                    StatReporter.getInstance().reportNativeClick(getPageName(), "wkr63", "wkr6305", "wkr630501", -1, "", System.currentTimeMillis(), book.getId(), jsonObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                IntentUtil.openBookDetail(context, book.getId(), true, book.getUpack_rec_id(), book.getCpack_uni_rec_id());
            }
        });
    }

    private void bindBookGrid(final int position,ViewHolder holder, final BookInfoBean book){
        if(book==null){
            return;
        }
        // A show event is reported on every bind, so a grid cell that scrolls out and back is
        // reported again.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookid", book.getId());
            StatReporter.getInstance().reportShow(getPageName(),"wkr63", "wkr6305", "wkr630501",
                    -1, "", System.currentTimeMillis(), book.getId(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView cover = holder.getView(R.id.iv_cover);
        Glide.with(context)
                .load(book.getCover())
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover)
                .error(R.drawable.ic_default_cover)
                .into(cover);

        CornerMarkView cornerMarkView = holder.getView(R.id.corner_mark_view);
        // Corner mark priority: a special mark counts only when both device checks pass and maps
        // to type 7. Otherwise primary, secondary and tertiary marks map to types 2, 4 and 5, and
        // a special mark on a device failing the checks falls through to those tests.
        if (BookMarkUtils.isSpecialMark(book.getMark()) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMarkUtils.isPrimaryMark(book.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(2);
        } else if (BookMarkUtils.isSecondaryMark(book.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(4);
        } else if (BookMarkUtils.isTertiaryMark(book.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(5);
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }
        TextView nameTxt = holder.getView(R.id.tv_book_name);
        TextView descTxt = holder.getView(R.id.tv_click_count);

        nameTxt.setText(book.getName());
        descTxt.setText(book.getRead_count_cn());

        // Grid clicks go to the listener set through setClickListener. With none set the tap does
        // nothing, and this path sends no click statistics.
        holder.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener&&book!=null) {
                    clickListener.onBookClick(book);
                }
            }
        });
    }

    private void bindTitle(int position, ViewHolder holder){
        // The header views are stored into fields on each bind so setBooks can update them later;
        // a rebound header replaces the earlier references.
        recommendTitleView = holder.getView(R.id.lay_recomment_title);
        recommendTitleView2 = holder.getView(R.id.lay_recomment_title2);
        recommendTitleText = holder.getView(R.id.tv_title2);
        if (isMultiBook())
        {
            // The first title is shown only in style 0 and only if it is not already visible; in
            // that case the second title is hidden.
            if(null != recommendTitleView && recommendTitleView.getVisibility() != View.VISIBLE && !isStyleRecommend() )
            {
                recommendTitleView.setVisibility(View.VISIBLE);
                if(null != recommendTitleView2){
                    recommendTitleView2.setVisibility(View.GONE);
                }
            }
            if(null != recommendTitleView2 && recommendTitleView2.getVisibility() != View.VISIBLE && isStyleRecommend()){
                recommendTitleView2.setVisibility(View.VISIBLE);
                // Style 2 also restyles the second title text with 16 dp left padding, bold
                // gray_33 text and a gray_f7f6f2 background. This runs only when the view was not
                // yet visible.
                if(recommendStyle == 2){
                    if(null != recommendTitleText){
                        recommendTitleText.setPadding(DensityUtil.dp2px(16), recommendTitleText.getPaddingTop(), recommendTitleText.getPaddingRight(), recommendTitleText.getPaddingBottom());
                        recommendTitleText.setTextColor(context.getResources().getColor(R.color.gray_33));
                        recommendTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        recommendTitleText.setBackgroundColor(context.getResources().getColor(R.color.gray_f7f6f2));
                    }
                }
                if(null != recommendTitleView){
                    recommendTitleView.setVisibility(View.GONE);
                }
            }
        }else {
            // With at most one book both titles are hidden. The first check compares against
            // INVISIBLE, so it sets GONE even when the view is already GONE.
            if(null != recommendTitleView && recommendTitleView.getVisibility() != View.INVISIBLE){
                recommendTitleView.setVisibility(View.GONE);
            }
            if(null != recommendTitleView2 && recommendTitleView2.getVisibility() != View.GONE){
                recommendTitleView2.setVisibility(View.GONE);
            }
        }
        notifySignInFragment();
    }

    @Override
    public int getItemCount()
    {
        // Always at least 1, because the header row is counted even when no list exists.
        return bookList != null ? bookList.size() + 1 : 1;
    }

    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }

    public void setClickListener(BookClickListener listener)
    {
        this.clickListener = listener;
    }

    public void setSignInDetail(SignInDetailRespBean data){
        this.signInDetail = data;
        notifySignInFragment();
    }

    /**
     * refresh empties the list before appending. A null or empty argument appends nothing but
     * still updates bookCount, notifies and switches the titles.
     */
    public void setBooks(List<BookInfoBean> bookList,boolean refresh)
    {
        if(this.bookList==null){
            this.bookList = new ArrayList<>();
        }
        if(refresh){
            this.bookList.clear();
        }
        int originCount = this.bookList.size();
        int addCount = 0;
        if(null != bookList && !bookList.isEmpty()){
            this.bookList.addAll(bookList);
            addCount = bookList.size();
        }
        this.bookCount = this.bookList.size();
        // A full refresh runs when the list was cleared or was empty before. Otherwise only the
        // new range is announced, shifted by one for the header; for example, 8 books plus 4 new
        // ones gives notifyItemRangeInserted(9, 4).
        if(refresh||originCount==0) {
            notifyDataSetChanged();
        }else {
            notifyItemRangeInserted(originCount+1,addCount);
        }
        // Applies the same title switching as bindTitle, but with a threshold of one book, and it
        // only affects views a previous header bind has cached.
        if (bookCount > 0)
        {
            if(null != recommendTitleView && recommendTitleView.getVisibility() != View.VISIBLE && !isStyleRecommend() )
            {
                recommendTitleView.setVisibility(View.VISIBLE);
                if(null != recommendTitleView2){
                    recommendTitleView2.setVisibility(View.GONE);
                }
            }
            if(null != recommendTitleView2 && recommendTitleView2.getVisibility() != View.VISIBLE && isStyleRecommend()){
                recommendTitleView2.setVisibility(View.VISIBLE);
                if(recommendStyle == 2){
                    if(null != recommendTitleText){
                        recommendTitleText.setPadding(DensityUtil.dp2px(16), recommendTitleText.getPaddingTop(), recommendTitleText.getPaddingRight(), recommendTitleText.getPaddingBottom());
                        recommendTitleText.setTextColor(context.getResources().getColor(R.color.gray_33));
                        recommendTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        recommendTitleText.setBackgroundColor(context.getResources().getColor(R.color.gray_f7f6f2));
                    }
                }
                if(null != recommendTitleView){
                    recommendTitleView.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            if(null != recommendTitleView && recommendTitleView.getVisibility() != View.INVISIBLE){
                recommendTitleView.setVisibility(View.GONE);
            }

            if(null != recommendTitleView2 && recommendTitleView2.getVisibility() != View.GONE){
                recommendTitleView2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Issues no notify, so the new value applies from the next bind or setBooks call. Style 1
     * selects the detail row, style 2 the tag row, and any other value the grid.
     */
    public void setRecommendStyle(int recommendStyle){
        this.recommendStyle = recommendStyle;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0)
            return 5;
        if(recommendStyle==1)
        	return 6;
        else if ( recommendStyle ==2) {
        	return 7;
		}else {
			// Positions 1, 2, 3 and 4 map to grid columns 1-4, and the cycle repeats because a
			// remainder of 0 becomes 4. For example, position 8 gives column 4 and position 9
			// gives column 1; position 0 never reaches here.
			int p = position%4;
	        if(p==1)
	        	p = 1;
	        else if(p==2)
	        	p = 2;
	        else if(p==3)
	        	p = 3;
	        else
	        	p= 4;
	        return p;
		}

    }

    /**
     * Passed to SignInFragment on the next header bind or setSignInDetail call.
     */
    public void setSourceTag(String source){
        sourceTag = source;
    }
}
