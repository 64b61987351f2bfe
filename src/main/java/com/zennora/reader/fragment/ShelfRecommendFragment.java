/*
 * Shows the books of a LocalShelfBookBean argument as a horizontal list and reports stats for the
 * "wkr261" screen. onCreateView reads the bean, builds a new ShelfRecordAdapter from its list and
 * attaches a scroll listener that reports each exposed book. The same listener reports a "more"
 * click when its load-more callback fires and there are at least four books. Screen exposure is
 * reported whenever the fragment becomes visible and on resume when the parent book store fragment
 * is shown and active; book and more reports are skipped while getUserVisibleHint is false.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.ItemClickListener;
import com.zennora.reader.adapter.ShelfRecordAdapter;
import com.zennora.reader.bean.LocalShelfBookBean;
import com.zennora.reader.bean.NovelRecordInfo;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.WKRecyclerView;

import java.util.List;

public class ShelfRecommendFragment extends BaseFragment {
    private WKRecyclerView bookRecyclerView;
    private List<NovelRecordInfo> recordList;
    private ShelfRecordAdapter adapter;
    // 滚动监听器，用于曝光上报
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            // bookId stays -1 for a position outside the list or a null entry, and the exposure is
            // still sent with that id.
            int bookId = -1;
            if (recordList != null && position >= 0&& recordList.size() > position) {
                if (recordList.get(position) != null) {
                    bookId = recordList.get(position).getId();
                }
            }
            reportBookExpose(bookId);
        }
    }, new ExposureScrollListener.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The more click is reported only when the list holds at least four books.
            if (recordList != null && recordList.size() >= 4) {
                reportMoreClick();
            }
        }
    });

    private void loadShelfBooks() {
        Bundle arguments = getArguments();
        // Missing arguments or bean leave recordList unchanged, null on a first view, so the
        // adapter gets that list.
        if (arguments == null || arguments.getSerializable("book_shelf") == null) {
            return;
        }
        LocalShelfBookBean localShelfBookBean = (LocalShelfBookBean) arguments.getSerializable("book_shelf");
        if (localShelfBookBean != null) {
            recordList = localShelfBookBean.getList();
        }
    }

    private void setupRecycler() {
        // Skipped while detached or finishing; the old adapter and listener then stay as they
        // were.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bookRecyclerView.setLayoutManager(layoutManager);
        if(adapter!=null){
            //重新绘制，需要重置曝光数据
            scrollListener.resetExposure(bookRecyclerView);
        }
        // A new adapter is created on each call, bound to the current recordList.
        adapter = new ShelfRecordAdapter(recordList);
        bookRecyclerView.setAdapter(adapter);
        bookRecyclerView.addOnScrollListener(scrollListener);
    }

    public static ShelfRecommendFragment newInstance(LocalShelfBookBean localShelfBookBean) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("book_shelf", localShelfBookBean);
        ShelfRecommendFragment fragment = new ShelfRecommendFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // ===================== 打点上报方法 =====================
    /**
     * wkr261屏曝光
     */
    private void reportShelfExpose() {
        // Stats failures are caught and printed so they never interrupt the lifecycle callbacks
        // that call this.
        try {
            StatReporter.getInstance().reportShow(null, "wkr261", "wkr26103", null, -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wkr26102书籍（封面）曝光
     *
     * @param bookId 书籍ID
     */
    private void reportBookExpose(int bookId) {
        try {
            // Exposure counts only while the fragment is visible to the user, so off-screen layout
            // or scrolling is not reported.
            if(!getUserVisibleHint()){
                return;
            }
            StatReporter.getInstance().reportShow(null, "wkr261", "wkr26102", null, bookId, null, System.currentTimeMillis(), bookId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wkr2610303查看更多点击
     */
    private void reportMoreClick() {
        try {
            if(!getUserVisibleHint()){
                return;
            }
            StatReporter.getInstance().reportCustomEvent(null, "wkr261", "wkr26103", "wkr2610303", -1, null, System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_shelf_and_recommend, container, false);
        bookRecyclerView = rootView.findViewById(R.id.recycleView);
        // 初始化数据和列表
        loadShelfBooks();
        // Must follow loadShelfBooks and the view lookup, because setupRecycler uses both
        // recordList and bookRecyclerView.
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void onBookChanged(ItemClickListener listener) {
    }

    @Override
    protected String getPageName() {
        return "BookStoreItemShelfFragment";
    }

    @Override
    protected String getStatId() {
        return "wkr261";
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports only when this fragment is visible and its parent is a NewBookStoreListFragment
        // that is not hidden and is active.
        if (getUserVisibleHint() && (getParentFragment() instanceof NewBookStoreListFragment) && !((NewBookStoreListFragment) getParentFragment()).isHidden() && ((NewBookStoreListFragment) getParentFragment()).isFragmentActive()) {
            reportShelfExpose();
        }
    }

    /**
     * 控制 Fragment 可见性回调
     * 我们需要在这里进行曝光上报。
     *
     * @param isVisibleToUser true 如果 Fragment 现在可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 当 Fragment 可见时进行曝光上报
        if (isVisibleToUser) {
            reportShelfExpose();
        }
    }
}
