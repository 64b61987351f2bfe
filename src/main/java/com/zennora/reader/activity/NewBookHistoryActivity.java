/*
 * Shows the user's book browsing history as a paged, pull-to-refresh list with an edit mode for
 * selecting and deleting entries. Pages are requested through BookRepository.fetchBookHistory with
 * an offset, a limit and a tag. They arrive later as a BookHistoryListEvent on the main thread,
 * where the tag decides whether the list is replaced ("init_tag") or extended ("init_load_more").
 * loadOffset is the shared cursor: it grows by each page's size, is reset to 0 before every
 * first-page reload, and drops by one per single removed row. Deletions, shelf-add responses and
 * status changes also come in as EventBus events, and initView must run before initData because
 * initData uses the views it finds.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.BookHistoryAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.RecommendManager;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.event.BookHistoryDeleteEvent;
import com.zennora.reader.event.BookHistoryListEvent;
import com.zennora.reader.event.BookHistoryStatusChangEven;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull-to-refresh and load-more, view clicks, the state view's retry
 * and empty actions, and the adapter's row callbacks.
 */
public class NewBookHistoryActivity extends BaseActivity
        implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener, View.OnClickListener, StateView.StateListener, BookHistoryAdapter.BookHistoryAdapterListener {

    private Toolbar toolbar;
    private View bottomDivider;
    private StateView stateView;
    private TextView manageButton;
    private RecyclerView recyclerView;
    private AppCompatCheckBox selectAllCheckBox;
    private TextView selectAllText;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout selectAllLayout;
    private LinearLayout deleteButton;
    private LinearLayout buttonLayout;
    private LinearLayoutManager layoutManager;
    private BookHistoryAdapter historyAdapter;
    /**
     * Only the most recent page delivered by an event; the adapter holds the full list that is
     * shown.
     */
    private List<BookHistoryModel> historyList;

    /**
     * Mirrors the adapter's edit mode; it decides the toolbar title and whether the bottom delete
     * bar is visible.
     */
    private boolean editMode;
    /**
     * Number of history rows already loaded, passed as the offset of the next fetch; it is reset
     * to 0 before every first-page request.
     */
    private int loadOffset = 0;
    /**
     * Page size of every fetch.
     */
    private int loadLimit = 10;
    /**
     * Set when a shelf add succeeded but the read-history permission is still missing. The
     * deferred success toast is then shown once by onPermissionGranted, onPermissionDenied
     * (request 2018) or onPermissionCheckFinished, whichever clears the flag first.
     */
    private boolean pendingShelfToast = false;

    private ProgressBar loadingView;

    /**
     * Static, so all instances share it; onDestroy removes every callback and message on it,
     * including the delayed scroll posted by onItemReadClick.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // Reloads the first page of history unless the activity is already gone.
    private static class ReloadRunnable implements Runnable {
        /**
         * A weak reference lets a pending delayed reload run without keeping a finished activity
         * reachable.
         */
        private final WeakReference<NewBookHistoryActivity> activityRef;
        ReloadRunnable(NewBookHistoryActivity activity) { this.activityRef = new WeakReference<>(activity); }
        @Override public void run() {
            try {
                NewBookHistoryActivity act = activityRef.get();
                if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                    // loadOffset is read when the task runs; callers set it to 0 before posting,
                    // so this always requests the first page, and the "init_tag" result replaces
                    // the list.
                    BookRepository.getInstance().fetchBookHistory(act.loadOffset, act.loadLimit, "init_tag");
                }
            } catch (Throwable ignore) {}
        }
    }
    /**
     * The last reload posted on the application handler, kept so cancelReloadTask can remove it
     * before a new one is posted or on destroy; at most one is pending.
     */
    private ReloadRunnable reloadTask;
    /**
     * Delay in milliseconds before the reload that follows a deletion.
     */
    private int reloadDelay = 1000;

    private String pageTitle = "";

    /**
     * Scans the adapter's items in order and returns the index of the first one whose book_id
     * matches, skipping null entries. It returns -1 when the book is absent or the list is null or
     * empty; for book ids [7, 12, 7], bookId 7 gives 0.
     */
    private int findPositionByBookId(int bookId) {
        List<BookHistoryModel> curList = historyAdapter.getItems();
        for (int i = 0; curList != null && i < curList.size(); i++) {
            if (curList.get(i) != null && bookId == curList.get(i).book_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only changes visibility when needed and tolerates a layout without the loading view.
     */
    private void hideLoading(){
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every initData (first load, refresh and retry) and builds a new layout manager and
     * an empty adapter each time; rows appear only when handleBookHistoryList calls setData. The
     * divider and the exposure scroll listener are added only on the first call, when no adapter
     * exists yet, so repeated refreshes do not stack dividers or double the exposure reports.
     */
    private void setupRecyclerView() {
        boolean firstSetup = historyAdapter == null;
        layoutManager = new LinearLayoutManager(this);
        DividerDecoration decoration = new DividerDecoration(context);
        if (firstSetup) recyclerView.addItemDecoration(decoration);
        historyAdapter = new BookHistoryAdapter(this);
        historyAdapter.setListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(historyAdapter);
        stateView.hide();
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        if (firstSetup) recyclerView.addOnScrollListener(exposureTracker);
    }

    /**
     * Config switch that decides whether adding to the shelf asks for the read-history permission
     * and may defer the success toast.
     */
    private boolean isReadHistoryEnabled() {
        return ReaderConfig2.getInstance().isEnableWithReadHistory();
    }

    /**
     * Sends a click stat for item code "wkr1401" with the given position code and the book's id
     * and name as extra JSON; a JSONException from put is only logged.
     */
    private void reportBookClick(String pos, int bookId, String bookName) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("book_id", bookId);
            extra.put("book_name", bookName);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageCode(), "wkr1401", pos, -1, query(), System.currentTimeMillis(), bookId, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the pending reload from the same application handler it was posted on; it does
     * nothing when no handler or task exists.
     */
    private void cancelReloadTask() {
        if (WKRApplication.getInstance().getMainHandler() != null && reloadTask != null) {
            WKRApplication.getInstance().getMainHandler().removeCallbacks(reloadTask);
        }
    }

    /**
     * Leaves edit mode and restores the plain title, hidden bottom bar and non-edit adapter; the
     * null checks let it run from onDestroy and from the empty-list path.
     */
    private void resetEditState() {
        editMode = false;
        updateTitle();
        if (bottomDivider != null) bottomDivider.setVisibility(View.GONE);
        if (buttonLayout != null) buttonLayout.setVisibility(View.GONE);
        if (historyAdapter != null) historyAdapter.setEditMode(false);
    }

    /**
     * Only the OK button acts: it passes the adapter's current selection to
     * BookRepository.addViewHistories. The cancel button just closes the dialog.
     */
    private void showDeleteConfirm(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                BookRepository.getInstance().addViewHistories(historyAdapter.getSelectedItems());
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showLoading(){
        if(loadingView != null && loadingView.getVisibility() != View.VISIBLE){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports a show stat for each row the listener marks as exposed, with the current edit mode
     * and a constant ab_status of 1. The position is checked against the adapter's count because
     * it can be out of range after the list changes.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            try {
                if (historyAdapter == null || position < 0 || position >= historyAdapter.getItemCount()) return;
                BookHistoryModel item = historyAdapter.getItem(position);
                if (item == null) return;

                JSONObject extra = new JSONObject();
                extra.put("is_edit_mode", editMode);
                extra.put("ab_status", 1);
                StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageCode(), "wkr1401", null, -1, query(), System.currentTimeMillis(), item.book_id, extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Fills each item's showTime in place from its time field; the list must be non-null and hold
     * no null entries.
     */
    private void fillShowTimes(List<BookHistoryModel> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).showTime = StringUtils.formatShowTime(list.get(i).time);
        }
    }

    /**
     * In edit mode the title shows the selection count, for example 已选(3) with three rows
     * selected. Otherwise, or before an adapter exists, it shows pageTitle.
     */
    private void updateTitle() {
        if (editMode) {
            if (historyAdapter != null) {
                setToolbarTitle("已选(" + historyAdapter.getSelectedItems().size() + ")");
            } else {
                setToolbarTitle(pageTitle);
            }
        } else {
            setToolbarTitle(pageTitle);
        }
    }

    /**
     * The title comes from the "title" extra, or the browse_history string when that extra is
     * missing or empty. The offset is reset before the first-page request so the result's size
     * becomes the new offset; setupRecyclerView then replaces the adapter.
     */
    private void initData() {
        pageTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getString(R.string.browse_history);
        }

        setSupportActionBar(toolbar);
        updateTitle();

        loadOffset = 0;
        BookRepository.getInstance().fetchBookHistory(loadOffset, loadLimit, "init_tag");

        setupRecyclerView();
    }

    /**
     * Inflates the layout and looks up the views. The check box, the select-all row and its text,
     * and the delete row with its icon and text all route to onClick, so tapping any part of
     * either bottom button works.
     */
    private void initView() {
        setContentView(R.layout.activity_book_history_new);
        loadingView = findViewById(com.kwad.sdk.R.id.loading_view);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_history);
        recyclerView = findViewById(R.id.recycler_history);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        manageButton = findViewById(R.id.tv_history_manage);
        bottomDivider = findViewById(R.id.bottom_divider);
        buttonLayout = findViewById(R.id.button_layout);

        manageButton.setOnClickListener(this);

        selectAllLayout = findViewById(R.id.button_select_all);
        selectAllLayout.setOnClickListener(this);

        deleteButton = findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(this);

        selectAllText = findViewById(R.id.tv_select_all);

        selectAllCheckBox = findViewById(R.id.cb_bottom);
        selectAllCheckBox.setOnClickListener(this);

        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
    }

    /**
     * Uses the recommendation packs (empty strings when there is none) and the last-read chapter
     * (0 when no read status exists), and records path stats. When showAddShelf is true, it opens
     * the reader and reports wkr140103. Otherwise it adds the book to the shelf and opens the
     * reader only when auto-add is enabled (wkr140105, else wkr140104). With read history enabled,
     * it then requests the first permission using code 2018, the code the permission callbacks
     * check.
     */
    @Override
    public void onItemClick(int position, BookHistoryModel item, boolean showAddShelf) {
        RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(item.book_id);
        String cpack = "";
        String upack = "";
        if (recommendModel != null) {
            cpack = recommendModel.getCpack();
            upack = recommendModel.getUpack();
        }

        BookReadStatusModel readStatus = BookRepository.getInstance().getReadStatus(item.book_id);
        int chapterId = readStatus != null ? readStatus.chapter_id : 0;

        StatReporter.getInstance().recordBookshelfPath("wkr1401");
        ClickStatManager.getInstance().recordClick(StatCode.BOOK_HISTORY.code, -1);

        if (showAddShelf) {
            // The row's time label becomes "one second ago" before the reader opens, so it reads
            // that way on return.
            item.showTime = context.getString(R.string.browse_history_one_second_ago);
            IntentUtil.openReaderChapter(this, item.book_id, chapterId, upack, cpack);
            reportBookClick("wkr140103", item.book_id, item.book_name);
        } else {
            PickupPresenter.getInstance().addToBookshelf(item.book_id, true, "book_history", getExtSourceId(), getStatPageCode(), upack, cpack, true);
            if (PrefsHelper.isBookAutoAddEnabled()) {
                item.showTime = context.getString(R.string.browse_history_one_second_ago);
                IntentUtil.openReaderChapter(this, item.book_id, chapterId, upack, cpack);
                reportBookClick("wkr140105", item.book_id, item.book_name);
            } else {
                reportBookClick("wkr140104", item.book_id, item.book_name);
            }
            if (isReadHistoryEnabled()) {
                requestRuntimePermissions(new String[]{BaseActivity.PERMISSIONS[0]}, 2018);
            }
        }
    }

    /**
     * Opens the reader at the book's last-read chapter and records the click stats. After 200 ms
     * it scrolls the list back to the clicked row through the static handler; position is final so
     * the posted Runnable can use it.
     */
    @Override
    public void onItemReadClick(final int position, BookHistoryModel bookHistory) {
        try {
            StatReporter.getInstance().recordBookshelfPath("wkr1401");
            ClickStatManager.getInstance().recordClick(StatCode.BOOK_HISTORY.code, -1);
            bookHistory.showTime = context.getString(R.string.browse_history_one_second_ago);
            int chapterId = 0;
            BookReadStatusModel readStatus = BookRepository.getInstance().getReadStatus(bookHistory.book_id);
            if (readStatus != null) {
                chapterId = readStatus.chapter_id;
            }
            RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(bookHistory.book_id);
            String upack = "";
            String cpack = "";
            if (recommendModel != null) {
                cpack = recommendModel.getCpack();
                upack = recommendModel.getUpack();
            }
            IntentUtil.openReaderChapter(context, bookHistory.book_id, chapterId, upack, cpack);

            if (bookHistory != null) {
                JSONObject extra = new JSONObject();
                extra.put("is_edit_mode", editMode);
                extra.put("ab_status", 1);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageCode(), "wkr1401", null, -1, query(), System.currentTimeMillis(), bookHistory.book_id, null);
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position);
                }
            }, 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the next page from the current offset; the "init_load_more" tag makes the result
     * append to the list.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        BookRepository.getInstance().fetchBookHistory(loadOffset, loadLimit, "init_load_more");
    }

    /**
     * A pull-to-refresh runs the full first-page reload with a fresh adapter.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        initData();
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        initData();
    }

    /**
     * Views first, then the read-status sync, then the first-page load that needs those views.
     */
    @Override
    protected void initContent() {
        initView();
        BookRepository.getInstance().syncBookHistoryStatuses();
        initData();
    }

    /**
     * From the empty state, the button sends the user to the bookstore route through
     * IntentUtil.openUrl.
     */
    @Override
    public void onEmptyClick() {
        IntentUtil.openUrl(this, "wkwfreader://app/go/bookstore");
    }

    /**
     * A granted or a denied permission both show the deferred success toast for request 2018,
     * because the shelf add had already succeeded before the permission was asked for.
     */
    @Override
    public void onPermissionGranted(int dataCode, String tip) {
        super.onPermissionGranted(dataCode, tip);
        if (pendingShelfToast && dataCode == 2018) {
            pendingShelfToast = false;
            ToastUtil.show(this, getString(R.string.add_shelf_success));
        }
    }

    @Override
    public void onPermissionDenied(int dataCode, String tip) {
        super.onPermissionDenied(dataCode, tip);
        if (pendingShelfToast && dataCode == 2018) {
            pendingShelfToast = false;
            ToastUtil.show(this, getString(R.string.add_shelf_success));
        }
    }

    /**
     * With "init_tag", a null or empty page shows retry when offline, or no-data and leaves edit
     * mode when online, and hides the list and manage button. A non-empty page replaces the
     * adapter data and re-enables load-more. With "init_load_more", the page is appended, and an
     * empty page marks that no more data exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookHistoryList(BookHistoryListEvent event) {
        hideLoading();
        historyList = event.getData();

        if ("init_tag".equals(event.getTag())) {
            if (historyList == null || historyList.isEmpty()) {
                if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                    stateView.showRetry();
                } else {
                    stateView.showNoData();
                    resetEditState();
                }
                recyclerView.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
            } else {
                fillShowTimes(historyList);
                stateView.hide();
                manageButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // After a reset to 0 this makes the offset the first page's size; for example, 10
                // rows give 10, and the next load-more starts there.
                loadOffset += historyList.size();
                exposureTracker.attachTo(recyclerView);
                historyAdapter.setData(historyList);
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh();
            }
        } else if ("init_load_more".equals(event.getTag())) {
            // A null page only ends the load-more and leaves the offset untouched.
            if (historyList == null) {
                refreshLayout.finishLoadMore();
                return;
            }
            fillShowTimes(historyList);
            loadOffset += historyList.size();
            historyAdapter.addData(historyList);
            // An empty page adds nothing to the offset and stops further load-more requests.
            if (historyList.size() == 0) {
                refreshLayout.setNoMoreData(true);
            }
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * A book's history status changed (the statuses were synced, or the reader opened a chapter
     * to buy): the list shown is loaded again from its first page, once the first load has
     * arrived, so that two first pages never add up in the offset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHistoryStatusChanged(BookHistoryStatusChangEven event) {
        if (loadOffset > 0) {
            loadOffset = 0;
            BookRepository.getInstance().fetchBookHistory(loadOffset, loadLimit, "init_tag");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteHistory(BookHistoryDeleteEvent event) {
        // This event's bookId is -1 for a bulk deletion or the id of a single removed book; the
        // application handler, when present, delays the reload.
        Handler mHandler = WKRApplication.getInstance().getMainHandler();
        // Bulk case: the selection and select-all state are cleared and the offset reset. When
        // isDelete is set, the first page is reloaded after reloadDelay, and any pending reload is
        // cancelled so quick repeats collapse into one.
        if (event.getBookId() == -1) {
            historyAdapter.getSelectedItems().clear();
            updateTitle();
            selectAllCheckBox.setChecked(false);
            selectAllText.setSelected(false);
            loadOffset = 0;
            if (event.isDelete()) {
                if (mHandler != null) {
                    // The spinner stays up during the delay; handleBookHistoryList hides it when
                    // the page arrives.
                    showLoading();
                    cancelReloadTask();
                    reloadTask = new ReloadRunnable(NewBookHistoryActivity.this);
                    WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelay);
                } else {
                    // Without an application handler, the first page is fetched right away.
                    BookRepository.getInstance().fetchBookHistory(loadOffset, loadLimit, "init_tag");
                }
            }
        } else {
            // Single case: the row leaves the selection (updating the title and unchecking
            // select-all), then leaves the list.
            List<BookHistoryModel> curList = historyAdapter.getItems();
            int pos = findPositionByBookId(event.getBookId());
            // A book that is not in the list needs no change.
            if (pos == -1) return;

            if (curList != null && curList.size() > 0) {
                if (historyAdapter.getSelectedItems().contains(curList.get(pos))) {
                    historyAdapter.getSelectedItems().remove(curList.get(pos));
                    updateTitle();
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setSelected(false);
                }
                curList.remove(pos);
                // Keeps the offset equal to the rows still shown: with 20 loaded and one removed,
                // the next load-more starts at 19.
                if (loadOffset > 0) loadOffset--;
                historyAdapter.notifyDataSetChanged();
            }

            // Once the last row is gone, the same delayed first-page reload runs as in the bulk
            // case.
            if (curList == null || curList.isEmpty()) {
                loadOffset = 0;
                if (event.isDelete()) {
                    if (mHandler != null) {
                        showLoading();
                        cancelReloadTask();
                        reloadTask = new ReloadRunnable(NewBookHistoryActivity.this);
                        WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelay);
                    } else {
                        BookRepository.getInstance().fetchBookHistory(loadOffset, loadLimit, "init_tag");
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleshelfDetail(AddShelfCodeRespBean addShelfCodeRespBean) {
        // The response carries the book as a BookShelfModel in its custom data; nothing happens
        // without it.
        BookShelfModel browseHistory = (BookShelfModel) addShelfCodeRespBean.getCustomData();
        if (browseHistory == null) {
            return;
        }

        if (addShelfCodeRespBean.getCode() == 0) {
            // Only a row currently on screen is updated. findViewByPosition gives null for -1 or
            // an off-screen position, so then neither the button nor the toast changes.
            int position = findPositionByBookId(browseHistory.book_id);
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                TextView shelfButton = view.findViewById(R.id.iv_recent_read_add_shelf);
                if (shelfButton != null) {
                    shelfButton.setSelected(true);
                    // The button shows the configured shelf text, or the continueRead string when
                    // that text is empty.
                    shelfButton.setText(StringUtils.isEmpty(PrefsHelper.getShelfText()) ? context.getString(R.string.continueRead) : PrefsHelper.getShelfText());
                    // While the read-history permission is still pending, the toast waits for the
                    // permission result instead of showing now.
                    if (isReadHistoryEnabled() && !hasPermission(BaseActivity.PERMISSIONS[0])) {
                        pendingShelfToast = true;
                    } else {
                        ToastUtil.show(context, getString(R.string.add_shelf_success));
                    }
                }
            }
        }
    }

    /**
     * Last chance to show a success toast that was waiting on the permission flow.
     */
    @Override
    void onPermissionCheckFinished() {
        super.onPermissionCheckFinished();
        if (pendingShelfToast) {
            pendingShelfToast = false;
            ToastUtil.show(context, getString(R.string.add_shelf_success));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the state view as well as to the base class.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        try {
            // JSONException can only come from building the stat payloads, and it is logged.
            switch (v.getId()) {
                case R.id.tv_history_manage:
                    if (editMode) {
                        editMode = false;
                        bottomDivider.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        updateTitle();
                    } else {
                        editMode = true;
                        bottomDivider.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.VISIBLE);
                        updateTitle();
                    }
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setSelected(false);
                    // The select-all controls are unchecked on every toggle; the adapter follows
                    // editMode.
                    historyAdapter.setEditMode(editMode);

                    JSONObject reportData = new JSONObject();
                    reportData.put("is_edit_mode", editMode);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageCode(), "wkr1402", "wkr140202", -1, query(), System.currentTimeMillis(), -1, reportData);
                    break;

                case R.id.cb_bottom:
                case R.id.button_select_all:
                case R.id.tv_select_all:
                    // When every row is selected, everything is cleared; otherwise every row is
                    // selected. For example, 3 of 5 selected gives all 5, and an empty list (0 of
                    // 0) counts as fully selected and clears.
                    if (historyAdapter.getSelectedItems().size() == historyAdapter.getItemCount()) {
                        historyAdapter.clearSelection();
                        selectAllCheckBox.setChecked(false);
                        selectAllText.setSelected(false);
                    } else {
                        selectAllCheckBox.setChecked(true);
                        selectAllText.setSelected(true);
                        historyAdapter.selectAll();
                    }
                    updateTitle();
                    JSONObject data = new JSONObject();
                    data.put("select_count", historyAdapter.getSelectedItems().size());
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageCode(), "wkr1401", "wkr140106", -1, query(), System.currentTimeMillis(), -1, data);
                    break;

                case R.id.iv_delete:
                case R.id.tv_delete:
                case R.id.button_delete:
                    // The confirm dialog opens only with a selection, and its message differs for
                    // all rows versus some; the stat is sent even with nothing selected, with a
                    // delete_count of 0.
                    if (historyAdapter.getSelectedItems().size() > 0) {
                        if (historyAdapter.getSelectedItems().size() == historyAdapter.getItemCount()) {
                            showDeleteConfirm(getString(R.string.new_history_delete_all_tip));
                        } else {
                            showDeleteConfirm(getString(R.string.new_history_delete_select_tip, historyAdapter.getSelectedItems().size()));
                        }
                    }
                    JSONObject deleteData = new JSONObject();
                    deleteData.put("delete_count", historyAdapter.getSelectedItems().size());
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageCode(), "wkr1401", "wkr140107", -1, query(), System.currentTimeMillis(), -1, deleteData);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getStatPageCode() {
        return "wkr14";
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.transparent;
    }

    /**
     * Cancels the delayed reload and leaves edit mode before the base teardown, then drops
     * everything queued on the static handler.
     */
    @Override
    protected void onDestroy() {
        cancelReloadTask();
        resetEditState();
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBookDetailClick(int bookId) {
        IntentUtil.startBookDetail(this, bookId, true);
    }

    /**
     * Keeps the title count and the select-all controls in step with the adapter after each row
     * toggle; select-all is checked only when the selection count equals the item count.
     */
    @Override
    public void onSelectionChanged(int bookId, View view, BookHistoryModel item, boolean shouldAdd) {
        updateTitle();
        if (historyAdapter.getItemCount() == historyAdapter.getSelectedItems().size()) {
            selectAllCheckBox.setChecked(true);
            selectAllText.setSelected(true);
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllText.setSelected(false);
        }
    }
}
