/*
 * Shows a ranking section as a row of up to five tabs above a two-column grid of ranked books, and
 * swaps the grid's data when a tab is selected. bind fills the tabs from the section's list and
 * stores each tab's rank object in its view tag. It then selects one tab by calling performClick,
 * which runs the same tab click listener a user tap would. That listener records rankId and
 * jumpUrl, writes the chosen id back into the bound data, resets exposure tracking and hands the
 * rank's book list to the grid adapter. Book taps, audio taps and exposures report to the action
 * listener with rankData's key and rankId joined by an underscore, while header taps send the key
 * with jumpUrl.
 */
package com.zennora.reader.bookstore.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AuthStatReporter;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

/***
 * 榜单：顶部 Tab 切换榜单，两列展示榜单书籍
 */
public class RankListHolder extends RecyclerView.ViewHolder implements BookStoreAdapter2.NodeItemListener {
    private final BookStoreAdapter2.BookStoreActionListener listener;
    private final Context context;
    private View rankLayout;
    private TextView titleView, subTitleView;
    private View tabLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<NewBookStoreListRespBean.RankListBean> rankAdapter;
    /**
     * Five tab views in layout order, filled once in the constructor; ranks past the fifth never
     * get a tab.
     */
    private List<TextView> tabViews = new ArrayList<>();
    private final View bottomLine;
    /**
     * Section last passed to bind; it stays null until the first bind, and the click handlers
     * check for that.
     */
    private NewBookStoreListRespBean.DataBean rankData;
    /**
     * Jump target of the selected tab's rank, sent with the section key when the header is tapped.
     */
    private String jumpUrl;
    /**
     * Id of the selected rank, or null when the section has no ranks; with key "hot" and id "7"
     * the reported tag is "hot_7".
     */
    private String rankId;


    public RankListHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);
        this.listener = listener;
        context = itemView.getContext();
        rankLayout = itemView.findViewById(R.id.item_rank_layout);
        titleView = itemView.findViewById(R.id.item_rank_title);
        subTitleView = itemView.findViewById(R.id.item_rank_sub_title);
        bottomLine = itemView.findViewById(R.id.view_line_bottom);
        tabLayout = itemView.findViewById(R.id.item_rank_tab_layout);
        TextView tab1 = itemView.findViewById(R.id.item_rank_tab_1);
        TextView tab2 = itemView.findViewById(R.id.item_rank_tab_2);
        TextView tab3 = itemView.findViewById(R.id.item_rank_tab_3);
        TextView tab4 = itemView.findViewById(R.id.item_rank_tab_4);
        TextView tab5 = itemView.findViewById(R.id.item_rank_tab_5);
        recyclerView = itemView.findViewById(R.id.item_rank_recyclerView);
        tabViews.clear();
        tabViews.add(tab1);
        tabViews.add(tab2);
        tabViews.add(tab3);
        tabViews.add(tab4);
        tabViews.add(tab5);
        // Two spans, so positions 0 and 1 form the first row, 2 and 3 the second, and so on.
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2, GridLayoutManager.VERTICAL, false));
        // Binds one ranked book per cell; position is the index within the selected rank's list,
        // so the shown rank number is position + 1.
        rankAdapter = new BaseRecyclerAdapter<NewBookStoreListRespBean.RankListBean>(itemView.getContext(),
                R.layout.item_book_store_rank_book) {
            @Override
            public void convert(ViewHolder holder, final int position, final NewBookStoreListRespBean.RankListBean rankListBean) {
                final NewBookStoreListRespBean.RankListBean.BookBean bookBean = rankListBean.getBook();
                // When the book is null, none of the cell's views are updated and only a status
                // code is reported.
                if (bookBean != null) {
                    TomatoImageGroup tomatoImageGroup = holder.getView(R.id.img_group);
                    tomatoImageGroup.setCover(bookBean.getCover(), bookBean.getMark());
                    tomatoImageGroup.setLeftTagIcon(bookBean.getZhulang_icon());
                    TextView nameTv = holder.getView(R.id.item_rank_book_name);
                    nameTv.setText(bookBean.getName());
                    // Only the first three positions may take a custom name color from the data;
                    // other positions, and top positions without a color, use dark gray.
                    if (position < 3 && !StringUtils.isEmpty(bookBean.getBook_name_color())) {
                        nameTv.setTextColor(Color.parseColor(bookBean.getBook_name_color()));
                    } else {
                        nameTv.setTextColor(Color.parseColor("#333333"));
                    }
                    TextView rankTv = holder.getView(R.id.item_rank_book_rank);
                    ImageView rankImg = holder.getView(R.id.item_rank_img);
                    // Top three positions show the rank image when one is given; otherwise a text
                    // number is shown, in a highlight color for positions 0–2 and dark gray after
                    // that (position 4 shows "5").
                    if (position < 3 && !StringUtils.isEmpty(bookBean.getRank_img())) {
                        // Loads with the application context and caches every version on disk.
                        Glide.with(WKRApplication.getInstance())
                                .load(bookBean.getRank_img())
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(rankImg);
                        rankImg.setVisibility(View.VISIBLE);
                        rankTv.setVisibility(View.GONE);
                    } else {
                        if (position < 3) {
                            rankTv.setTextColor(Color.parseColor("#DEB47A"));
                        } else {
                            rankTv.setTextColor(Color.parseColor("#333333"));
                        }
                        rankImg.setVisibility(View.GONE);
                        rankTv.setVisibility(View.VISIBLE);
                        rankTv.setText(String.valueOf(position + 1));
                    }

                    holder.setText(R.id.item_rank_book_hot_count, bookBean.getScore_text());
                    // Even positions are the left column of the two-span grid and show the spacer;
                    // odd ones hide it again, so a reused cell does not keep the other column's
                    // state.
                    if ((position % 2) == 0) {
                        holder.setVisibility(R.id.item_rank_book_space, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.item_rank_book_space, View.GONE);
                    }

                    ImageView imageView = holder.getView(R.id.tv_book_audio_play);
                    // Audio books show a play button that is selected only while the player is
                    // playing a book with this same id; the state is read when the cell binds.
                    if (bookBean.getAudio_flag() == 1) {
                        imageView.setVisibility(View.VISIBLE);
                        AudioInfo info = AudioPlayerManager.getCurrentAudio();
                        if (AudioPlayerManager.isPlaying() && info != null && bookBean.getId() == info.getBookId()) {
                            imageView.setSelected(true);
                        } else {
                            imageView.setSelected(false);
                        }
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    // An audio tap reports through onRankBookClick, whereas a cell
                                    // tap reports through onRankMoreClick.
                                    listener.onRankBookClick(rankData.getKey() + "_" + rankId, bookBean, position);
                                }
                            }
                        });
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    AuthStatReporter.reportTypeAndDataSize(6, 0);
                } else {
                    AuthStatReporter.reportTypeAndDataSize(5, 0);
                }
            }
        };
        recyclerView.setAdapter(rankAdapter);
        // scrollListener is a field initializer, so it already exists when the constructor body
        // runs.
        recyclerView.addOnScrollListener(scrollListener);
        // Runs after the adapter is created, because setupListeners registers on rankAdapter.
        setupListeners(itemView);

    }

    private void setupListeners(View itemView) {
        rankAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps before the first bind are ignored, since rankData is still null.
                if (listener != null && rankData != null) {
                    listener.onRankMoreClick(rankData.getKey() + "_"+rankId, rankAdapter.getItem(position), position);
                }
            }
        });


        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && rankData != null) {
                    listener.onUrlClick(rankData.getKey(), jumpUrl);
                }
            }
        });

        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing, so the grid is not
                    // reset; bind deselects every tab first, so its own performClick always gets
                    // past this check.
                    if (v.isSelected()) {
                        return;
                    } else if (v.getTag() instanceof NewBookStoreListRespBean.RankBean) {
                        NewBookStoreListRespBean.RankBean rankBean = ((NewBookStoreListRespBean.RankBean) v.getTag());
                        if (rankBean == null) {
                            return;
                        }

                        // Keeps a single tab selected.
                        for (TextView tab : tabViews) {
                            tab.setSelected(false);
                        }

                        if (rankData != null) {
                            // Stores the choice in the section data, so a later bind of the same
                            // data selects this tab again instead of the original default.
                            rankData.setDefault_select_rank_id(rankBean.getRank_id());
                        }
                        rankId = rankBean.getRank_id();
                        jumpUrl = rankBean.getJump_url();
                        v.setSelected(true);

                        // Exposure state is cleared before the new list arrives, so its items are
                        // reported again as they become visible.
                        scrollListener.resetExposure(recyclerView);
                        AuthStatReporter.reportTypeAndDataSize(0, rankBean.getRank_list() != null ? rankBean.getRank_list().size() : 0);
                        rankAdapter.setData(rankBean.getRank_list());
                    } else {
                        AuthStatReporter.reportTypeAndDataSize(4, 0);
                    }
                }
            });
        }
    }

    /**
     * Refreshes the header and tabs from the section, then selects either the tab whose id matches
     * the stored default or, if none matches, the first tab.
     */
    public void bind(NewBookStoreListRespBean.DataBean bindData, int sectionPosition) {
        AuthStatReporter.reportTypeAndDataSize(1, 0);
        // A null section returns early and leaves the previous content on screen.
        if (bindData == null) {
            AuthStatReporter.reportTypeAndDataSize(2, 0);
            return;
        }
        this.rankData = bindData;

        scrollListener.resetExposure(recyclerView);

        titleView.setText(bindData.getTitle());
        subTitleView.setText(bindData.getHas_more_btn_text());

        List<NewBookStoreListRespBean.ListBean> rankList = bindData.getList();
        // An empty list hides the tabs, clears rankId and empties the grid; getList must not
        // return null here.
        if (rankList.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            rankId = null;
            rankAdapter.setData(new ArrayList<NewBookStoreListRespBean.RankListBean>());
            AuthStatReporter.reportTypeAndDataSize(2, 0);
            return;
        } else {
            // A single rank needs no switcher, so the tab row is hidden, but that tab is still
            // selected below to fill the grid.
            if (rankList.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }

        // Every tab is hidden and deselected before refilling, so tabs left over from a longer
        // earlier section disappear.
        for (TextView tabView : tabViews) {
            tabView.setVisibility(View.GONE);
            tabView.setSelected(false);
        }

        boolean hasDefault = false;
        for (int i = 0; i < rankList.size(); i++) {
            // Only the first five ranks get tabs; with seven ranks, indices 5 and 6 are skipped.
            if (i < tabViews.size()) {
                tabViews.get(i).setVisibility(View.VISIBLE);
                // The background shape depends on position (start, end or middle); with more than
                // five ranks the fifth tab gets the middle shape, because the last index lies
                // beyond it.
                if (i == 0) {
                    tabViews.get(i).setBackground(context.getResources().getDrawable(R.drawable.selector_stone_rank_tab_start));
                } else if (i == rankList.size() - 1) {
                    tabViews.get(i).setBackground(context.getResources().getDrawable(R.drawable.selector_stone_rank_tab_end));
                } else {
                    tabViews.get(i).setBackground(context.getResources().getDrawable(R.drawable.selector_stone_rank_tab_middle));
                }

                NewBookStoreListRespBean.ListBean listBean = rankList.get(i);
                NewBookStoreListRespBean.RankBean rankBean = listBean.getRank();
                tabViews.get(i).setTag(rankBean);
                if (rankBean != null) {
                    tabViews.get(i).setText(rankBean.getRank_name());
                    // getRank_id must not be null here. If two ranks carry the default id, each
                    // gets clicked and the later one stays selected; a default that belongs to a
                    // rank past the fifth matches nothing, so the first tab is used.
                    if (!rankBean.getRank_id().isEmpty()
                            && rankBean.getRank_id().equals(bindData.getDefault_select_rank_id())) {
                        AuthStatReporter.reportTypeAndDataSize(3, rankBean.getRank_list() != null ? rankBean.getRank_list().size() : 0);
                        tabViews.get(i).performClick();
                        hasDefault = true;
                    }
                }
            }
        }

        if (!hasDefault) {
            // 没有默认选中的榜单时选中第一个 Tab
            final TextView rankTv = tabViews.get(0);
            // Book count of the first tab's rank; it is 0 when the tag or the rank's list is null.
            int size = 0;
            if (rankTv.getTag() instanceof NewBookStoreListRespBean.RankBean) {
                NewBookStoreListRespBean.RankBean rankBean = (NewBookStoreListRespBean.RankBean) rankTv.getTag();
                if (rankBean != null && rankBean.getRank_list() != null) {
                    size = rankBean.getRank_list().size();
                }
            }
            AuthStatReporter.reportTypeAndDataSize(3, size);
            // If tab 0 has no rank object, this click only reports a status code and the grid
            // keeps its previous data.
            rankTv.performClick();
        }
    }


    /**
     * Reports each grid position that becomes visible as a rank exposure, tagged with the section
     * key and the current rankId; position -1 is ignored.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            if (listener != null && rankAdapter != null) {
                if (position == -1) {
                    return;
                }
                listener.onRankClick(rankData.getKey() + "_" + rankId, rankAdapter.getItem(position), position);
            }
        }
    });


    /**
     * Neither selection callback from the adapter interface is used by this holder; both are
     * empty.
     */
    @Override
    public void onItemSelected(NewBookStoreListRespBean.ListBean item) {
    }


    @Override
    public void onItemsSelected(List<NewBookStoreListRespBean.ListBean> items) {

    }
}
