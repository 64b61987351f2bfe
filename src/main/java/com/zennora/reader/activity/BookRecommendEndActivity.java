/*
 * Shows end-of-book recommendations for the book named by the "book_id" intent extra. Pages are
 * requested through RecommendManager, and each response arrives at a main-thread EventBus
 * subscriber that fills a RecommendAdapter. The first page's type decides paging: only type 2
 * keeps LoadingHelper loading more, while any other type stops after one page. The back button,
 * the back-to-bookshelf button and the system back key may first show an exit dialog that is
 * capped per day; the chosen exit is stored in pendingAction and run later, either by the dialog's
 * cancel path or by the reward-video ad callbacks. A one-key recommend button keeps its checked
 * state through OneKeyRecManager, and item exposures and clicks are reported to StatReporter.
 */
package com.zennora.reader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.adapter.PayWayItemDecoration;
import com.zennora.reader.adapter.RecommendAdapter;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.OneKeyRecManager;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.OneKeyRecModel;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.quit.QuitDialogCallback;
import com.zennora.reader.engine.ad.cache.AdStatusHelper;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.ExitDialogHelper;
import com.zennora.reader.dao.RecommendManager;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKLinearLayoutManager;
import com.zennora.reader.view.loadinghelper.LoadingHelper;
import com.zennora.reader.view.loadinghelper.callback.LoadingHelperCallback;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BookRecommendEndActivity extends BaseActivity implements View.OnClickListener, RecommendAdapter.OnBookItemListener, RecommendAdapter.OnRecommendActionListener {

    private int bookId;
    private BookDetailModel bookDetail;
    /**
     * Zero-based page counter. It is incremented before each next-page request and stepped back on
     * failure, so the next load asks for the same page again.
     */
    private int pageIndex = 0;//0起始页
    /**
     * Overwritten in initContent from the "is_finished" extra, which defaults to false there; it
     * only selects the tip text.
     */
    private boolean isFinished = true;
    /**
     * Set only after the exit dialog is really shown. handlePendingAction consumes it once and
     * resets it to -1.
     */
    private int pendingAction = -1;//退出弹窗结束后要执行的动作：1 关闭页面，2 回书架
    private LinearLayout backBookShelfLayout;
    private View backView;
    private TextView bookNameView, tipView;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private LoadingHelper loadingHelper;
    /**
     * Captured from the first page's response only. Its type drives paging and error handling for
     * all later pages, and it stays null until a non-empty first page arrives.
     */
    private RecommendBookRespBean.DataBean recommendData;
    private StateView stateView;
    private LinearLayout recommendBookLayout;
    private TextView recommendTextView;
    /**
     * Mirrors the selected state of the one-key button. Once it is true, later clicks only toast
     * and report.
     */
    private boolean hasClicked; //记录点击
    private OneKeyRecModel oneKeyRecModel;
    /**
     * Reports each exposed row. View type 7 carrying a RecommendBookRespBean.DataBean is reported
     * under wkr3205/wkr320501, and view type 6 carrying a BookInfoBean is reported under wkr3202
     * with the type and recommendation ids.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            if (adapter == null || adapter.getDataList() == null || adapter.getDataList().isEmpty()) {
                return;
            }
            // Any exception from list access or JSONObject.put is caught and dropped, so a failed
            // report does not escape the scroll callback.
            try {
                List<NodeDataWraper> list = adapter.getDataList();
                if (list == null) {
                    return;
                }
                if (position < 0 || position >= list.size()) {
                    return;
                }

                if (list.get(position) == null) {
                    return;
                }

                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType == 7 && adapter.getDataList().get(position).getData() instanceof RecommendBookRespBean.DataBean) {
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr3205", "wkr320501", bookId, query(), System.currentTimeMillis(), -1, null);
                } else if (itemViewType == 6 && adapter.getDataList().get(position).getData() instanceof BookInfoBean) {
                    BookInfoBean data = (BookInfoBean) adapter.getDataList().get(position).getData();
                    JSONObject params = new JSONObject();
                    // The type is only added after the first page has set recommendData.
                    if (recommendData != null) {
                        params.put("type",recommendData.getType());
                    }
                    params.put("upack", data.getUpack_rec_id());
                    params.put("cpack", data.getCpack_uni_rec_id());
                    if (data.hasBookTags()) {
                        params.put("book_tag_ids",data.getBookTagsIds());
                    }
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr3202", null, bookId, query(), System.currentTimeMillis(), data.getId(), params);
                }
            } catch (Exception e) {

            }
        }
    });

    /**
     * Runs the deferred exit at most once. Several ad callbacks may fire for one ad (for example
     * onRewarded and then onClosed), but after the first run pendingAction is -1 and later calls
     * return immediately.
     */
    private void handlePendingAction() {
        if (pendingAction < 0) {
            return;
        }
        switch (pendingAction) {
            case 1:
                finish();
                break;
            case 2:
                jumpToBookshelf();
                break;
            default:
                //ignore
                break;
        }
        pendingAction = -1;//pending end
    }

    /**
     * The result comes back through handlerRecommendInfo, which reads the already-incremented
     * pageIndex to choose between append and replace.
     */
    private void loadNextPage() {
        pageIndex++;
        RecommendManager.getInstance().loadRecommend(bookId, pageIndex);
    }

    private void jumpToBookshelf() {
        // With ad mode 1, the ad status is reset before leaving for the main screen.
        if (PrefsHelper.getAdMode() == 1) {
            AdStatusHelper.getInstance().reset();
        }
        startActivity(new Intent(this, MainActivity.class));
        // Posted after MainActivity is started, and this activity then finishes itself.
        EventBus.getDefault().post(new SwitchFragmentEvent("bookshelf"));
        finish();
    }

    /**
     * Rolls back pageIndex and then picks a state. With no first page yet it shows the retry view.
     * For type 2 it keeps load-more enabled but marks the load as unsuccessful. For other types it
     * shows the retry view plus the no-more footer.
     */
    private void handleLoadError() {
        if (pageIndex > 0) {
            pageIndex--;
        }
        if (recommendData == null) {
            stateView.showRetry();
            return;
        }
        if (recommendData.getType() == 2) {
            // Reached when page 0 failed, or when page 1 failed and was rolled back. Example: page
            // 0 loaded, loadNextPage sets 1, the load fails, 1 becomes 0, and the retry view is
            // shown.
            if (pageIndex == 0) {
                stateView.showRetry();
                return;
            }
            stateView.hide();
            loadingHelper.setLoadMoreEnabled(true);
            loadingHelper.setHasMore(true);
            loadingHelper.setLoadSuccess(false);
        } else {
            stateView.showRetry();
            loadingHelper.setLoadMoreEnabled(false);
            loadingHelper.setHasMore(false);
            loadingHelper.setLoadSuccess(true);
            loadingHelper.showNoMore();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * click selects a click report over a show report. has_rec carries the button's current
     * checked state, not the click itself.
     */
    private void reportRecommendShow(boolean click, boolean hasClick) {
        try {
            JSONObject params = new JSONObject();

            params.put("bookid", getBookId());
            params.put("has_rec", hasClick);
            if (click) {
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr3208", "wkr320801", getBookId(), query(), System.currentTimeMillis(), -1, params);
            } else {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr3208", "wkr320801", getBookId(), query(), System.currentTimeMillis(), -1, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates hasClicked together with the view state, so the field and the button never disagree.
     * The label text for each state comes from prefs.
     */
    private void setRecommendChecked(boolean isChecked) {
        hasClicked = isChecked;
        if (isChecked) {
            recommendBookLayout.setSelected(true);
            recommendTextView.setSelected(true);
            recommendTextView.setText(PrefsHelper.getOneKeyRecBtnSuccessText());
        } else {
            recommendBookLayout.setSelected(false);
            recommendTextView.setSelected(false);
            recommendTextView.setText(PrefsHelper.getOneKeyRecBtnText());
        }
    }

    /**
     * Returns true only when the dialog is actually shown, and callers set pendingAction only in
     * that case. A missing config returns false, so callers exit at once.
     */
    private boolean showExitDialogIfNeeded() {
        ConfigRespBean.QuitAppDialogTypeConf conf = ReaderConfigUtil.getQuitAppDialogConf();
        if (conf != null) {
            int max_count = conf.getShow_max_count();
            int showCount = PrefsHelper.getExitDialogShowCount();
            // The counter is per server day. Example with max 2: two shows today make the third
            // attempt return false; on the next day showCount is treated as 0, the dialog shows,
            // and 1 is stored.
            boolean isToday = DateUtils.isSameDay(PrefsHelper.getQuitDialogShowDate(), ServerTimeManager.getInstance().getServerTime());
            if (!isToday) {
                showCount = 0;
            } else if (showCount >= max_count) {
                return false;
            }

            // The helper is created once and reused, but the callback is replaced on every show.
            if (exitDialogHelper == null) {
                exitDialogHelper = new ExitDialogHelper();
            }
            exitDialogHelper.setCallback(new QuitDialogCallback() {
                @Override
                public void onDismissed(Dialog dialog) {
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    // Confirm and content clicks do not exit here; the pending exit runs later
                    // from adCallback once the ad flow ends.
                    requestExitAd();
                    dialog.dismiss();

                }

                @Override
                public void onCanceled(Dialog dialog) {
                    // The cancel path runs the deferred exit immediately, with no ad.
                    handlePendingAction();
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr3209", "wkr320902", getBookId(), query(), System.currentTimeMillis(), -1, null);
                }

                @Override
                public void onCancelClick(Dialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void onContentClick(Dialog dialog, int type) {
                    requestExitAd();
                    dialog.dismiss();
                }
            });
            exitDialogHelper.show(this, -1, conf);
            //上报曝光
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr3209", "wkr320901", getBookId(), query(), System.currentTimeMillis(), -1, null);
            // The count is saved after the show with the current server time, so the same-day
            // check in the next call compares against this show.
            PrefsHelper.setExitDialogShowCount(++showCount);
            PrefsHelper.setQuitDialogShowDate(ServerTimeManager.getInstance().getServerTime());
            return true;
        }
        return false;
    }

    /**
     * Skipped while finishing, so no dialog is touched on a closing window.
     */
    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * A visible dialog is dismissed before being shown again. The dialog is created only once, so
     * canCancel from the first call sticks for the life of this activity.
     */
    private void showLoading(String message, boolean canCancel) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, canCancel);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(message);
        }
    }

    private void showRewardDialog(RewardAuthorBean event) {
        IntentUtil.showRewardAuthor(this, event, false, "wkr320501");
    }

    private ExitDialogHelper exitDialogHelper;

    private void requestExitAd() {
        // The random show code ties the ad request to the click report sent just after it.
        String showCode = UUID.randomUUID().toString();
        AdManager.getInstance().showRewardVideo(this, 3, showCode, true, null, adCallback);
        StatParams params = new StatParams()
                .put("show_code", showCode);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr3209", "wkr320901", getBookId(), query(), System.currentTimeMillis(), -1, params);
    }

    /**
     * A missing intent or book_id returns before setContentView, leaving the activity without a
     * layout. initView must run before initData because initData uses stateView, bookNameView and
     * tipView.
     */
    @Override
    protected void initContent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        bookId = intent.getIntExtra("book_id", -1);
        if (bookId == -1) {
            return;
        }
        isFinished = intent.getBooleanExtra("is_finished", false);
        setContentView(R.layout.activity_recommend);

        initView();
        initData();
    }

    /**
     * Requests page 0 and then reads the title from the local book-detail store; the title stays
     * blank if no record exists.
     */
    private void initData() {
        pageIndex = 0;
        stateView.showLoading();
        ClickStatManager.getInstance().recordClick(StatCode.RECOMMEND_END.code, -1);
        RecommendManager.getInstance().loadRecommend(bookId, pageIndex);

        BookDetailDao dao = BookDetailDao.forBook(bookId);
        bookDetail = dao.getBookDetail(bookId);
        if (bookDetail != null) {
            bookNameView.setText(bookDetail.name);
        }
        tipView.setText(isFinished ? "已完本" : "未完待续");
    }

    /**
     * Every ending of the ad flow calls handlePendingAction: reward, close, skip, and a failure
     * with a non-zero playState. This lets the exit chosen in the dialog happen after the ad.
     */
    private AdCallback2 adCallback = new AdCallback2() {

        @Override
        public void onRewarded(WFADRespBean.DataBean.AdsBean ad, int type) {
            //使用Toast展示提示信息

            ConfigRespBean.QuitAppDialogTypeConf conf = ReaderConfigUtil.getQuitAppDialogConf();
            String msg = null;
            if (conf != null && StringUtils.isNotEmpty(conf.getMsg())) {
                msg = conf.getMsg();
            }
            // Used when the config is missing or its msg is empty.
            if (msg == null) {
                msg = "您明日再次回来阅读将免去20分钟广告~";
            }
            ToastUtil.show(msg);
            AdManager.getInstance().reportIndependentExpose(getBookId(), -1, null, 1, 7);
            //播放完成继续处理待处理事件
            handlePendingAction();
        }


        @Override
        public void onClick(WFADRespBean.DataBean.AdsBean ad) {
        }


        @Override
        public void onLoaded(WFADRespBean.DataBean.AdsBean ad, boolean isPreload, int scene) {

        }

        @Override
        public void onRequesting(int type) {
            // Shows a cancellable loading dialog with no message while the ad is requested.
            showLoading("", true);
        }


        @Override
        public void onLoadFailed(int type, WFADRespBean.DataBean.AdsBean ad, int playState) {
            dismissLoading();
            // When playState is 0, the pending exit is not run from this callback.
            if (playState != 0) {
                handlePendingAction();
            }
        }


        @Override
        public void onShow(WFADRespBean.DataBean.AdsBean ad) {
            // Closes the loading dialog once the ad is on screen.
            dismissLoading();
        }


        @Override
        public void onClosed(WFADRespBean.DataBean.AdsBean ad) {
            handlePendingAction();
        }

        @Override
        public void onSkipped(WFADRespBean.DataBean.AdsBean ad, boolean rewarded, int type) {
            handlePendingAction();
        }

    };

    private void initView() {
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        stateView = findViewById(R.id.stateView);
        bookNameView = findViewById(R.id.tv_book);
        tipView = findViewById(R.id.tv_tip);

        backBookShelfLayout = findViewById(R.id.ll_back_book_shelf);
        backBookShelfLayout.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_list);
        // Orientation 1 is vertical; the layout is not reversed.
        recyclerView.setLayoutManager(new WKLinearLayoutManager(this, 1, false));
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new PayWayItemDecoration(this, 16));//间距
        adapter = new RecommendAdapter(this);

        recommendBookLayout = findViewById(R.id.ll_recommend_book);
        recommendTextView = findViewById(R.id.tv_rec);
        recommendBookLayout.setOnClickListener(this);

        // With switch value 1, the button is shown and its state restored from the stored record
        // for (bookId, 0), whose has_click of 1 means checked. A show report follows with that
        // state.
        if (PrefsHelper.getOneKeyRecSwitchConf() == 1) {
            recommendBookLayout.setVisibility(View.VISIBLE);
            //查库
            oneKeyRecModel = OneKeyRecManager.getInstance().getRecord(bookId, 0);
            if (oneKeyRecModel != null) {
                hasClicked = oneKeyRecModel.getHas_click() == 1;
            }
            setRecommendChecked(hasClicked);
            reportRecommendShow(false, hasClicked);
        } else {
            recommendBookLayout.setVisibility(View.GONE);
        }
        // LoadingHelper calls onLoadMore when the list reaches the bottom, and only while
        // load-more is enabled by the paging logic.
        loadingHelper = new LoadingHelper(recyclerView, adapter, new LoadingHelperCallback() {

            @Override
            public void onLoadMore() {
                //滑动到底部，加载下一页
                loadNextPage();

            }
        });

        recyclerView.addOnScrollListener(exposureTracker);
        adapter.setBookItemListener(this);
        adapter.setRecommendActionListener(this);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected String getPageId() {
        return "wkr32";
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onRecommendMoreClick() {
        IntentUtil.startRecommendEndList(this.context, bookId);
    }

    @Override
    public void onBookDetailClick() {
        StatReporter.getInstance().setFromItemCode("wkr3202");
        IntentUtil.openBookDetail(this.context, bookId);
    }

    @Override
    public void onMoreClick() {
        StatReporter.getInstance().setFromItemCode("wkr3201");
        IntentUtil.startRecommendEndList(this.context, bookId);
    }

    /**
     * If the dialog appears, finishing is deferred to handlePendingAction with action 1.
     */
    @Override
    public void onBackPressed() {
        boolean isShow = showExitDialogIfNeeded();
        if (isShow) {
            pendingAction = 1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The bookshelf button defers with action 2 and the back icon with action 1. Each exits
        // directly when no dialog is shown.
        if (v.getId() == R.id.ll_back_book_shelf) {
            boolean isShow = showExitDialogIfNeeded();
            if (isShow) {
                pendingAction = 2;
            } else {
                jumpToBookshelf();
            }
        } else if (v.getId() == R.id.iv_back) {
            boolean isShow = showExitDialogIfNeeded();
            if (isShow) {
                pendingAction = 1;
            } else {
                finish();
            }
        } else if (v.getId() == R.id.ll_recommend_book) {
            // The toast and click report happen on every click. Only the first click checks the
            // button and saves a record with has_click 1, which initView reads back next time.
            ToastUtil.show(this, this.getString(R.string.rec_book_tips));
            reportRecommendShow(true, hasClicked);
            if (hasClicked) {
                return;
            }
            setRecommendChecked(true);
            OneKeyRecManager.getInstance().save(new OneKeyRecModel(bookId, 0, 1));
        }
    }

    /**
     * Code 0 is success; code -1, code -3 and any other code show a toast and go through
     * handleLoadError. pageIndex at arrival decides whether the list is replaced (page 0) or
     * appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerRecommendInfo(RecommendBookRespBean event) {
        if (event.getCode() == 0) {
            if (event.getData() == null) {
                return;
            }
            List<NodeDataWraper> dataWrappers = RecommendManager.getInstance().buildNodeList(event, pageIndex);


            // Empty result: on page 0 it shows no data; on a later type 2 page it turns off
            // hasMore but leaves the list; otherwise it shows no data.
            if (dataWrappers == null || dataWrappers.isEmpty()) {
                if (pageIndex == 0) {
                    stateView.showNoData();
                    return;
                }
                if (recommendData != null && recommendData.getType() == 2) {
                    loadingHelper.setLoadMoreEnabled(true);
                    loadingHelper.setHasMore(false);
                    loadingHelper.setLoadSuccess(true);
                    return;
                }
                stateView.showNoData();
                return;
            }

            stateView.hide();
            // The first page stores recommendData and resets exposure tracking, so rows from the
            // new list are reported again.
            if (pageIndex == 0) {
                recommendData = event.getData();
                adapter.setDataList(dataWrappers);
                exposureTracker.resetExposure(recyclerView);
            } else {
                adapter.appendDataList(dataWrappers);
            }
            // Type 2 keeps endless loading on. Any other type ends paging after this page and
            // shows the no-more footer.
            if (recommendData.getType() == 2) {

                loadingHelper.setLoadMoreEnabled(true);
                loadingHelper.setHasMore(true);
                loadingHelper.setLoadSuccess(true);
            } else {
                loadingHelper.setLoadMoreEnabled(false);
                loadingHelper.setHasMore(false);
                loadingHelper.setLoadSuccess(true);
                loadingHelper.showNoMore();
                adapter.notifyDataSetChanged();
            }
        } else if (event.getCode() == -1) {
            ToastUtil.showWithOptions(getString(R.string.book_recommend_none_and_back), 1, true);
            handleLoadError();
        } else if (event.getCode() == -3) {
            // Same rollback as other failures, but with the no-network message.
            ToastUtil.showWithOptions(getString(R.string.book_recommend_no_network), 1, true);
            handleLoadError();
        } else {
            ToastUtil.showWithOptions(getString(R.string.book_recommend_none_and_back), 1, true);
            handleLoadError();
        }
    }

    /**
     * Reports the click, then fills book id, chapter -1 and, if the detail was loaded, the book
     * mark before opening the reward screen.
     */
    @Override
    public void onRewardAuthor(RewardAuthorBean rewardAutorEvent) {
        //赞赏作者
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr3205", "wkr320501", bookId, query(), System.currentTimeMillis(), -1, null);
        rewardAutorEvent.setBookId(getBookId());
        rewardAutorEvent.setChapterId(-1);
        if (bookDetail != null) {
            rewardAutorEvent.setBookMark(bookDetail.mark);
        }

        showRewardDialog(rewardAutorEvent);
    }

    /**
     * Opens the detail with both recommendation ids and reports a click with the same params used
     * for the exposure report.
     */
    @Override
    public void onBookItemClick(BookInfoBean book) {
        ClickStatManager.getInstance().recordClick(StatCode.RECOMMEND_END.code, -1);
        StatReporter.getInstance().setFromItemCode("wkr3202");
        IntentUtil.openBookDetail(context, book.getId(), book.getName(), true, book.getUpack_rec_id(), book.getCpack_uni_rec_id());
        try{
            JSONObject params = new JSONObject();
            if(recommendData != null){
                params.put("type",recommendData.getType());
            }
            params.put("upack",book.getUpack_rec_id());
            params.put("cpack",book.getCpack_uni_rec_id());
            if(book.hasBookTags()){
                params.put("book_tag_ids",book.getBookTagsIds());
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr3202", null, bookId, query(), System.currentTimeMillis(), book.getId(), params);
        }catch (Exception e){
            //ignore
        }
    }

    /**
     * Show report for a book row fired by the adapter. A null book is ignored.
     */
    @Override
    public void onBookItemReport(int position, BookInfoBean book) {
        if(book != null){
            try{
                JSONObject params = new JSONObject();
                if(recommendData != null){
                    params.put("type",recommendData.getType());
                }
                params.put("upack",book.getUpack_rec_id());
                params.put("cpack",book.getCpack_uni_rec_id());
                if(book.hasBookTags()){
                    params.put("book_tag_ids",book.getBookTagsIds());
                }
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr3202", null, bookId, query(), System.currentTimeMillis(), book.getId(), params);
            }catch (Exception e){
                //ignore
            }
        }
    }
}
