/*
 * Builds an explore screen with a row of up to three recommended book covers and two links, one to
 * a category screen and one to a ranking screen. A recommendation load is started when the
 * activity is created, when the fragment is shown again after being hidden, and on
 * pull-to-refresh. The result comes back as an event to handleRecommendList on the main thread,
 * which fills the row and ends the refresh animation. Operation-popup events are acted on only
 * when their page code matches this page and the fragment is visible, user-visible and resumed.
 * onCreateView must run before any list event arrives, because the handler uses views it binds.
 */
package com.zennora.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.activity.BookRankActivity;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendListRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.view.CornerMarkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own refresh listener, operation-data listener and click listener for the category
 * and rank links.
 */
public class ExploreFragment extends BaseFragment implements OnRefreshListener, OpDataListener, View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout recommendLayout;
    private TextView categoryView, rankView;

    /**
     * Inflated in onCreateView; initViews looks up every other view field from it.
     */
    private View rootView;
    private SmartRefreshLayout refreshLayout;

    // Shows up to three randomly picked books, sized so three fit in one row.
    private void showRecommendBooks(List<BookInfoBean> books) {
        // Clears old items first, so a null or empty list leaves the row empty rather than stale.
        recommendLayout.removeAllViews();
        if (books == null || books.isEmpty()) {
            return;
        }
        // Shuffles the caller's list in place, so each load can show a different three from the
        // same data.
        Collections.shuffle(books);
        int maxSize = Math.min(3, books.size());
        List<BookInfoBean> showBooks = new ArrayList<>(maxSize);
        for (int i = 0; i < maxSize; i++) {
            showBooks.add(books.get(i));
        }

        // Four margins are reserved: one to the left of each of the three items, plus one on the
        // right edge. For example, a 1080px-wide screen at density 3 gives margin 30, parentWidth
        // 960 and itemWidth 320.
        int margin = DensityUtil.dp2px(getContext(), 10.0F);
        int parentWidth = getActivity().getResources().getDisplayMetrics().widthPixels - 4 * margin;
        int itemWidth = parentWidth / 3;

        for (int i = 0; i < showBooks.size(); i++) {
            final BookInfoBean book = showBooks.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_explore_recommend_book, recommendLayout, false);
            // The click records a click stat and sets the from-item code before opening book
            // details, then reports the click with the same item code used by the show report
            // below.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickStatManager.getInstance().recordClick(StatCode.EXPLORE_RECOMMEND_BOOK.code, -1);
                    StatReporter.getInstance().setFromItemCode("wkr301");
                    IntentUtil.openBookDetail(getContext(), book.getId(), book.getName(), true);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr301",
                            null, -1, query(), System.currentTimeMillis(), book.getId(), null);
                }
            });

            ImageView coverView = itemView.findViewById(R.id.iv_cover);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            layoutParams.width = itemWidth;
            // The cover has a 3:4 width-to-height ratio, and integer division truncates: an item
            // width of 320 gives a height of 426.
            layoutParams.height = itemWidth * 4 / 3;
            coverView.setLayoutParams(layoutParams);

            Glide.with(getContext()).load(book.getCover()).asBitmap().centerCrop()
                    .placeholder(R.drawable.ic_default_cover).into(coverView);

            // Width is fixed to itemWidth so all three items line up. Only the left margin is set,
            // so the fourth reserved margin stays as space on the right.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.leftMargin = margin;
            itemParams.topMargin = margin;
            itemParams.bottomMargin = margin;
            itemView.setLayoutParams(itemParams);

            recommendLayout.addView(itemView);

            TextView titleView = itemView.findViewById(R.id.tv_book_name);
            titleView.setText(book.getName());

            CornerMarkView cornerMarkView = itemView.findViewById(R.id.corner_mark_view);
            // The checks are tried in order and the first match wins. The first mark type is shown
            // only when the device also reports special marks as enabled and supported; otherwise
            // that book falls through to the later checks. A book matching none of them hides the
            // corner mark.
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

            // A show event is reported once per item each time the row is built, including on
            // every refresh.
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr301",
                    null, -1, query(), System.currentTimeMillis(), book.getId(), null);
        }
    }

    /**
     * Must run after rootView is inflated; the later calls in onCreateView rely on toolbar and
     * refreshLayout being set here.
     */
    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        refreshLayout = rootView.findViewById(R.id.srl_explore);
        recommendLayout = rootView.findViewById(R.id.layout_recommend);
        categoryView = rootView.findViewById(R.id.tv_category);
        rankView = rootView.findViewById(R.id.tv_rank);
        categoryView.setOnClickListener(this);
        rankView.setOnClickListener(this);
    }

    @Override
    protected String getPageCode() {
        return "wkr3";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadRecommendData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean opData) {
        String pageCode = opData.pageCode;
        // The popup is shown only for this page's code and only while the fragment is actually on
        // screen, so popups meant for other pages or for a hidden fragment are ignored.
        if (!TextUtils.isEmpty(pageCode) &&
                pageCode.equals(getPageCode()) &&
                isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.showPopOp(getActivity(), getPageCode(), opData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        // Uses the same page and visibility checks as the popup handler before asking
        // OpDataManager to refresh this page's data.
        if (!TextUtils.isEmpty(pageCode) &&
                pageCode.equals(getPageCode()) &&
                isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataManager.refresh(pageCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecommendList(RecommendListRespBean response) {
        // On a nonzero code, the row keeps whatever it last showed. A null items model clears the
        // row.
        if (response.getCode() == 0) {
            BookIndexModel indexModel = response.getData().getItems();
            if (indexModel == null) {
                showRecommendBooks(null);
            } else {
                showRecommendBooks(indexModel.getList());
            }
        }
        // Called whatever the response code, so a failed load still stops the pull-to-refresh
        // spinner.
        refreshLayout.finishRefresh();
    }

    @Override
    protected String getFragmentName() {
        return "ExploreFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load happens here, after the views from onCreateView exist.
        loadRecommendData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_category:
                StatReporter.getInstance().setFromItemCode("wkr302");
                ClickStatManager.getInstance().recordClick(StatCode.EXPLORE_CATEGORY.code, -1);
                IntentUtil.startCategoryActivity(getContext());
                break;
            case R.id.tv_rank:
                StatReporter.getInstance().setFromItemCode("wkr303");
                ClickStatManager.getInstance().recordClick(StatCode.EXPLORE_RANK.code, -1);
                startActivity(new Intent(getContext(), BookRankActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        // Binds the views before the title, the refresh listener and the action bar setup use
        // them.
        initViews();
        toolbar.setTitle(getResources().getString(R.string.title_explore));
        refreshLayout.setOnRefreshListener(this);
        FragmentActivity activity = getActivity();
        // The toolbar becomes the support action bar only when the host is an AppCompatActivity;
        // otherwise it stays a plain view with its title set.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every time the fragment becomes visible again, so the shuffled picks can change
        // on each return.
        if (!hidden) {
            loadRecommendData();
        }
    }

    /**
     * Requests recommendations for the user's stored sex value. The second argument is false when
     * the network is available and true when it is not. The result arrives later through
     * handleRecommendList rather than as a return value.
     */
    public void loadRecommendData() {
        int gender = User.getInstance().getSex();
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            BookRepository.getInstance().loadRecommendList(gender, false);
        } else {
            BookRepository.getInstance().loadRecommendList(gender, true);
        }
    }
}
