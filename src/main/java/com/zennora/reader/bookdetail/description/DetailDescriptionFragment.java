/*
 * Shows the description part of a book detail page as a three-column RecyclerView grid filled by
 * DetailPresenter, and reports item exposures and clicks through StatReporter. Params reach it in
 * the arguments Bundle under "detail_params", are saved again in onSaveInstanceState, and are read
 * in onCreate and again in onCreateView. The presenter is created in onViewCreated after the views
 * exist and then receives the fragment's lifecycle calls; it pushes rows back through showTabs and
 * state through callbacks that are relayed to an optional DescriptionListener set by the host.
 */
package com.zennora.reader.bookdetail.description;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.activity.BookCommentActivity;
import com.zennora.reader.adapter.GridSpacingDecoration;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bookdetail.adapter.DetailAdapter;
import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.bookdetail.model.GenericItemHolder;
import com.zennora.reader.bookdetail.presenter.BookDetailListView;
import com.zennora.reader.bookdetail.presenter.DetailActionPresenter;
import com.zennora.reader.bookdetail.presenter.DetailPresenter;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class DetailDescriptionFragment extends BaseFragment implements BookDetailListView, DetailAdapter.DetailAdapterCallback {
    /**
     * Null until readParams finds a DetailParams; readers go through getParams so a missing value
     * yields a blank instance instead of a NullPointerException.
     */
    private BookDetailEntry.DetailParams params;

    private DetailPresenter presenter;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private DetailAdapter adapter;
    private DetailActionPresenter actionPresenter;
    private DescriptionListener listener;

    /**
     * A null Bundle or a value of another type leaves the current params unchanged. Since onCreate
     * reads the saved state and onCreateView then reads the arguments, a params object in the
     * arguments wins over the saved one.
     */
    private void readParams(Bundle arguments) {
        if (arguments != null) {
            // 检索数据
            Serializable params = arguments.getSerializable("detail_params");
            if (params instanceof BookDetailEntry.DetailParams) {
                this.params = ((BookDetailEntry.DetailParams) params);
            }
        }
    }

    /**
     * The layout manager and adapter are kept in fields and reused when the view is rebuilt; a new
     * item decoration is added to each new RecyclerView.
     */
    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.recyclerView);
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAnimation(null);
        if (adapter == null) {
            adapter = new DetailAdapter(getContext(), params == null ? "" : params.from);
        }
        // Spacing is 34dp and 20dp. Rows of view type 5 pass their holder's stored position to the
        // decoration, while any other row or an empty adapter yields 0.
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), DensityUtil.dp2px(34.0F), DensityUtil.dp2px(20.0F)) {
            @Override
            protected int getItemPosition(int position) {
                if (adapter != null && !adapter.isEmpty()) {
                    GenericItemHolder holder = adapter.getItems().get(position);
                    if (holder != null) {
                        if (holder.getItemViewType() == 5) {
                            return holder.getPosition();
                        }
                    }
                }
                return 0;
            }
        });
        recyclerView.addOnScrollListener(scrollWatcher);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Created with the fragment, before initViews, but reads adapter only when an exposure fires.
     * View type 5 rows holding a BookInfoBean report a book show with its rec ids; type 7 rows
     * holding a comment report the adapter position together with the holder's real_position.
     */
    private final ExposureScrollListener scrollWatcher = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            int viewType = adapter.getItemViewType(position);
            GenericItemHolder holder = adapter.getItem(position);
            if (viewType == 5 && holder != null && holder.getValue() instanceof BookInfoBean) {
                BookInfoBean bookBean = (BookInfoBean) holder.getValue();
                getActionPresenter().reportBookShow(bookBean.getId(), bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id());
            } else if (viewType == 7 && holder != null && holder.getValue() instanceof BookDetailRespBean.DataBean.CommentItemBean) {
                StatParams params = new StatParams();
                params.put("position", position);
                params.put("real_position", holder.getPosition());
                StatReporter.getInstance().reportShow(getExtsourceid(), getPagecode(), "wkr156016", "wkr15601601", getBookId(), query(), System.currentTimeMillis(), -1, params);
            }
        }
    });

    /**
     * The params are stored in the arguments, which readParams picks up in onCreateView.
     */
    public static DetailDescriptionFragment newInstance(@NonNull BookDetailEntry.DetailParams params) {
        Bundle bundle = new Bundle();
        DetailDescriptionFragment fragment = new DetailDescriptionFragment();
        bundle.putSerializable("detail_params", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getStatKey() {
        return null;
    }

    @Override
    protected JSONObject getStatExtra() {
        return StatParams.create().put("page_type", 2);
    }

    @Override
    protected boolean needReport() {
        return false;
    }

    /**
     * These getters read through getParams, so without params they return 0 or null.
     */
    @Override
    protected int getBookId() {
        return getParams().mBookId;
    }

    @Override
    protected String getExtsourceid() {
        return getParams().mExtsourceid;
    }

    @Override
    protected String query() {
        return getParams().mQuery;
    }

    @Override
    protected String getPagecode() {
        return getParams().mPagecode;
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    @Override
    public ReportBaseModel getReportBaseModel() {
        return new ReportBaseModel(getExtsourceid(), getPagecode(), getBookId(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState stored; on first creation the Bundle is null and
        // nothing changes.
        readParams(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        readParams(getArguments());
        return inflater.inflate(R.layout.fragment_detail_description, parent, false);
    }

    @Override
    public void onDestroyView() {
        // The adapter and layout manager outlive the view in fields; detaching them lets initViews
        // attach them to the next RecyclerView, since RecyclerView rejects a layout manager that
        // is still attached to another one.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * Besides forwarding to the presenter, each child currently laid out that is a
     * DetailViewHolder is told to resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();

        // 通知当前可见的条目
        if (null != recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View child = layoutManager.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder instanceof DetailAdapter.DetailViewHolder) {
                    ((DetailAdapter.DetailViewHolder) viewHolder).onResume();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves getParams, which is a new blank DetailParams when none was read.
        outState.putSerializable("detail_params", getParams());
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Created after initViews, so the adapter already exists when the presenter's showTabs
        // arrives.
        presenter = new DetailPresenter(this, getParams());
        presenter.init();
    }

    /**
     * When params is null, each call returns a new blank object, so values set on it are not kept.
     */
    public BookDetailEntry.DetailParams getParams() {
        return params == null ? new BookDetailEntry.DetailParams() : params;
    }

    /**
     * Created lazily on first use and tagged with this fragment's request tag.
     */
    public DetailActionPresenter getActionPresenter() {
        if (actionPresenter == null) {
            actionPresenter = new DetailActionPresenter();
            actionPresenter.setTag(getRequestTag());
        }
        return actionPresenter;
    }

    @Override
    public void showBookInfo(BookDetailRespBean.DataBean dataBean) {
        if (listener != null) {
            listener.onDetailLoaded(dataBean);
        }
    }

    public void refresh() {
        presenter.reload();
    }

    @Override
    public void onReadClick(int clicknum, int toread, int chapterId, int progress) {
        if (listener != null) {
            listener.onReadClicked();
        }

        StatParams params = new StatParams();
        params.put("clicknum", clicknum);
        params.put("toread", toread);
        StatReporter.getInstance().reportNativeClick(getExtsourceid(), getPagecode(), "wkr15608", "wkr1560801", getBookId(), query(), System.currentTimeMillis(), -1, params);

        StatParams readParams = new StatParams();
        readParams.put("chapterid", chapterId);
        readParams.put("beginOffset", 0);
        readParams.put("endOffset", progress);
        if (this.params != null) {
            readParams.put("upack", this.params.mUpackRecId);
            readParams.put("cpack", this.params.mCPackUniRecId);
        }
        EventTracker.getInstance().track("native", getExtsourceid(), getPagecode(), null, "wx_read_turnpage_event", getBookId(), null, System.currentTimeMillis(), "wkr250101", readParams);
        StatReporter.getInstance().reportCustomEvent(getExtsourceid(), getPagecode(), "wkr7027", "wkr250101", getBookId(), query(), System.currentTimeMillis(), readParams);
    }

    public void setListener(DescriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBookClick(BookInfoBean bookBean) {
        getActionPresenter().reportBookClick(bookBean.getId(), bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id());
        IntentUtil.openBookDetail(getContext(), bookBean.getId(), bookBean.getName(), true, bookBean.getUpack_rec_id(), bookBean.getCpack_uni_rec_id());
    }

    @Override
    public void hideLoading() {
        if (listener != null) {
            listener.onCommentsShown();
        }
    }


    @Override
    public void onContentExpanded() {
        if (listener != null) {
            listener.onExpanded();
        }
    }

    @Override
    public void onDescriptionExpandClick(boolean expand) {
        StatParams params = new StatParams();
        params.put("expand", expand ? 0 : 1);
        StatReporter.getInstance().reportNativeClick(getExtsourceid(), getPagecode(), "wkr15606", "wkr1560601", getBookId(), query(), System.currentTimeMillis(), -1, params);
    }

    @Override
    public void showTabs(List<GenericItemHolder> tabs) {
        if (adapter != null) {
            adapter.setItems(tabs);
        }
    }

    @Override
    public void onDescriptionShow() {
        if (listener != null) {
            listener.onDescriptionShown();
        }
    }

    @Override
    public void showSubscribeError() {
        if (listener != null) {
            listener.onDescriptionShown();
            listener.onCollapsed();
        }
    }

    @Override
    public void onCommentMoreClick() {
        StatReporter.getInstance().reportNativeClick(getExtsourceid(), getPagecode(), "wkr156016", "wkr15601602", getBookId(), query(), System.currentTimeMillis(), -1, null);
        Intent intent = new Intent(getContext(), BookCommentActivity.class);
        intent.putExtra("book_id", getBookId());
        startActivity(intent);
    }

    @Override
    public void onCommentExpandClick(boolean expand) {
        StatParams params = new StatParams();
        params.put("expand", expand ? 0 : 1);
        StatReporter.getInstance().reportNativeClick(getExtsourceid(), getPagecode(), "wkr156016", "wkr15601601", getBookId(), query(), System.currentTimeMillis(), -1, params);
    }

    /**
     * Host callbacks; every call site checks listener for null, so a host may leave it unset.
     */
    public interface DescriptionListener {
        void onDetailLoaded(BookDetailRespBean.DataBean body);

        void onReadClicked();

        void onCommentsShown();

        void onExpanded();

        void onDescriptionShown();

        void onCollapsed();
    }
}
