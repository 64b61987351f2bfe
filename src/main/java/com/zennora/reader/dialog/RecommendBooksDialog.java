/*
 * A centred dialog, sized from the screen width, that lists recommended books and reports show,
 * exposure, book clicks and the go-out button to SearchPresenter. setData can come before or after
 * onCreate: before, the list is only stored and onCreate builds the RecyclerView; after, the
 * RecyclerView is rebuilt with a new adapter. While the list is scrolled away from its top, a
 * shadow view is shown. The go-out button reports, opens a fixed in-app URL and closes the dialog.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennora.reader.adapter.SearchRecommendAdapter;
import com.zennora.reader.bean.SearchNodeDataWraper;
import com.zennora.reader.mvp.model.RespBean.SearchRecommendBookModel;
import com.zennora.reader.mvp.presenter.SearchPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.util.List;

public class RecommendBooksDialog extends Dialog implements View.OnClickListener {
    private ViewGroup contentLayout;
    private RecyclerView recyclerView;
    private TextView goOutView;

    private boolean outsideCancelable;
    private List<SearchNodeDataWraper> data;
    private SearchPresenter presenter;
    private View shadowView;

    /**
     * The exposure callback checks that the position is inside data and that the entry is not
     * null. It reports only entries whose payload is a SearchRecommendBookModel and skips every
     * other payload type.
     */
    private ExposureScrollListener exposureListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int p) {
            if (data != null && p >= 0 && p < data.size()) {
                if (data.get(p) != null) {
                    if (data.get(p).getData() instanceof SearchRecommendBookModel) {
                        if (presenter != null) {
                            SearchRecommendBookModel book = data.get(p).getData();
                            presenter.reportBookExposure(book.getId());
                        }
                    }
                }
            }
        }
    });

    public RecommendBooksDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyleRed);
        // The field is still false at this point, so touches outside do not cancel until
        // setOutsideCancelable(true) is called.
        setCanceledOnTouchOutside(outsideCancelable);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Runs from onCreate and from each setData after it. Each run replaces both scroll listeners,
     * and only the first run calls reportShow.
     */
    private void setupRecycler(List<SearchNodeDataWraper> data) {
        // A RecyclerView with no adapter has never been set up, which is how the first run is
        // detected.
        boolean firstSetup = recyclerView.getAdapter() == null;
        // Clearing first drops the shadow listener from any earlier run, so listeners do not stack
        // up. The exposure listener is then added back.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(exposureListener);
        WKLinearLayoutManager layoutManager = new WKLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        // Each run creates a new adapter, so rows are rebuilt from the given list, which may be
        // null if setData was never called.
        SearchRecommendAdapter adapter = new SearchRecommendAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setData(data);
        adapter.setOnBookClickListener(new SearchRecommendAdapter.OnBookClickListener() {
            @Override
            public void onBookClick(SearchRecommendBookModel book) {
                // A book tap records the path code, reports the click and opens the book detail,
                // while the dialog stays open.
                StatReporter.getInstance().recordBookshelfPath("wkr505");
                if (presenter != null) {
                    presenter.reportBookClick(book.getId());
                }
                IntentUtil.openBookDetail(getContext(), book.getId());
            }
        });
        // The shadow is reset because a rebuilt list starts at the top.
        shadowView.setVisibility(View.INVISIBLE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true once content sits above the top edge. The shadow
                // is then made visible and is hidden again when the list returns to the top.
                if (RecommendBooksDialog.this.recyclerView.canScrollVertically(-1)) {
                    if (shadowView.getVisibility() != View.VISIBLE) {
                        shadowView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shadowView.getVisibility() == View.VISIBLE) {
                        shadowView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        goOutView.setOnClickListener(this);

        // reportShow fires only if a presenter was set before the first run, because later runs
        // are not first setups.
        if (presenter != null && firstSetup) {
            presenter.reportShow();
        }
    }

    public RecommendBooksDialog setData(List<SearchNodeDataWraper> data) {
        this.data = data;
        // Before onCreate recyclerView is null, so the list is only stored for onCreate to use.
        if (recyclerView != null) {
            setupRecycler(data);
        }
        return this;
    }

    public RecommendBooksDialog setPresenter(SearchPresenter presenter) {
        this.presenter = presenter;
        return this;
    }

    public RecommendBooksDialog setOutsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        // This applies at once, whether or not the dialog has been created yet.
        setCanceledOnTouchOutside(outsideCancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_out) {
            if (presenter != null) {
                presenter.reportGoOutClick();
            }
            // The report comes before the navigation, and the dialog closes after opening the URL.
            IntentUtil.openUrl(getContext(), "wkwfreader://app/go/bookstore");
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_recommend_books);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);
            getWindow().setAttributes(layoutParams);
        }

        contentLayout = findViewById(R.id.ll_content);
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        // The content box is 83% of the screen width and 1.44 times as tall as it is wide: on a
        // 1080-pixel screen, 1080 * 0.83 = 896.4 truncates to 896, and 896 * 1.44 = 1290.24
        // truncates to 1290.
        int contentWidth = (int) (screenWidth * 0.83f);
        int contentHeight = (int) (contentWidth * 1.44f);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = contentWidth;
        layoutParams.height = contentHeight;
        contentLayout.setLayoutParams(layoutParams);

        TextView titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.rv_list);
        goOutView = findViewById(R.id.tv_go_out);
        shadowView = findViewById(R.id.view_shadow);
        // The views have to be assigned before this call, because setupRecycler reads
        // recyclerView, shadowView and goOutView.
        setupRecycler(data);
    }

    @Override
    public void show() {
        super.show();
    }

}
