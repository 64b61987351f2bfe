/*
 * Shows a horizontal row of recommended books from a DataBean passed in the fragment arguments,
 * and reports statistics under page code "wkr262". onCreateView reads the data and builds the
 * list. An ExposureScrollListener then calls back with the position of each item scrolled into
 * view and when the end of the row is reached. Page-show events are sent from onResume and from
 * setUserVisibleHint. Item and end-of-row events are dropped while the fragment is not marked
 * visible to the user. Each report catches exceptions and prints them instead of passing them on.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.BookRecommendAdapter;
import com.zennora.reader.adapter.ItemClickListener;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.WKRecyclerView;

/**
 * 书城 recycle 推荐书籍
 */
public class BookStoreRecommendFragment extends BaseFragment {

    private WKRecyclerView bookRecyclerView;
    private NewBookStoreListRespBean.DataBean bookRecommendData;
    private BookRecommendAdapter adapter;

    /**
     * Maps an exposed position to its book id. Any missing level gives -1, which is still
     * reported: null data, an out-of-range position, or a null entry or book. For example,
     * position 5 in a 3-item list reports -1.
     */
    private ExposureScrollListener exposureScrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            int bookId;
            if (bookRecommendData != null && position >= 0
                    && bookRecommendData.getList() != null && bookRecommendData.getList().size() > position
                    && bookRecommendData.getList().get(position) != null
                    && bookRecommendData.getList().get(position).getBook() != null) {
                bookId = bookRecommendData.getList().get(position).getBook().getId();
            } else {
                bookId = -1;
            }
            reportBookClick(bookId);
        }
    }, new ExposureScrollListener.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // recyclerView滑到尽头逻辑，如果暂时判断上报
            if (bookRecommendData != null && bookRecommendData.getList() != null && bookRecommendData.getList().size() >= 4) {
                reportMoreClick();
            }
        }
    });

    /**
     * Only sets the field when the key holds a non-null value; without it, bookRecommendData stays
     * null and the adapter is built with null.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("book_recommend") != null) {
                bookRecommendData = (NewBookStoreListRespBean.DataBean) bundle.getSerializable("book_recommend");
            }
        }
    }

    private void initRecyclerView() {
        // Returns early when the activity is gone or finishing, which leaves the list with no
        // layout manager or adapter.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bookRecyclerView.setLayoutManager(linearLayoutManager);
        if (adapter != null) {
            exposureScrollListener.attachTo(bookRecyclerView);
        }
        // A new adapter is created each time the view is built, wrapping the data object read from
        // the arguments.
        adapter = new BookRecommendAdapter(bookRecommendData);
        bookRecyclerView.setAdapter(adapter);
        bookRecyclerView.addOnScrollListener(exposureScrollListener);
    }

    public static BookStoreRecommendFragment newInstance(NewBookStoreListRespBean.DataBean book_recommend) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_recommend", book_recommend);
        BookStoreRecommendFragment fragment = new BookStoreRecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getFragmentTitle() {
        return "BookStoreItemRecommendFragment";
    }

    @Override
    protected String getPageCode() {
        return "wkr262";
    }

    @Override
    protected boolean shouldLoadLazily() {
        return false;
    }

    private void reportShow() {
        try {
            // Page-level show with no book, so both id arguments are -1.
            StatReporter.getInstance().reportShow(null, "wkr262",
                    "wkr26202",
                    null, -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportBookClick(int bookId) {
        try {
            // Exposures that happen while the page is hidden are discarded.
            if (!getUserVisibleHint()) {
                return;
            }
            // The book id fills both id arguments of the show event.
            StatReporter.getInstance().reportShow(null, "wkr262",
                    "wkr26201",
                    null, bookId, null, System.currentTimeMillis(), bookId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportMoreClick() {
        try {
            if (!getUserVisibleHint()) {
                return;
            }
            StatReporter.getInstance().reportCustomEvent(null, "wkr262",
                    "wkr26202",
                    "wkr2620203",
                    -1, null, System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_shelf_and_recommend, container, false);
        bookRecyclerView = view.findViewById(R.id.recycleView);
        // Must run before initRecyclerView, because the adapter is built from bookRecommendData.
        loadArguments();
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A show can be reported both here and from setUserVisibleHint when the hint turns true.
        if (getUserVisibleHint()) {
            reportShow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            reportShow();
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {

    }
}
