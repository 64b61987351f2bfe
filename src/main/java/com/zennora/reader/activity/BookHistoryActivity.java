/*
 * Shows the user's reading history as a paged, pull-to-refresh list, with an optional
 * recommended-books banner above it and a live play indicator on audio-book rows. Every load goes
 * through BookRepository, and results come back as event-bus events on the main thread. History
 * pages carry either "init_tag", which replaces the list, or "init_load_more", which appends to
 * it. The shared counter loadedCount is the paging offset: it is reset to zero before each
 * first-page request and grows by each page received. Deletions, shelf additions, playback changes
 * and status syncs each arrive through their own callback and patch or reload the list.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.PlaybackRequest;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.TjBookAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dao.RecommendManager;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.event.BookHistoryDeleteEvent;
import com.zennora.reader.event.BookHistoryListEvent;
import com.zennora.reader.event.BookHistoryStatusChangEven;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.BookHistoryTjBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryTjRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TomatoImageGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookHistoryActivity extends BaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener, StateView.StateListener {
    private ProgressBar loadingView;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView deleteAllButton;
    private StateView stateView;
    private ExpandBannerView bannerView;
    private TjBookAdapter tjAdapter = null;
    private LinearLayoutManager layoutManager;
    private BaseRecyclerAdapter<BookHistoryModel> historyAdapter;
    private List<BookHistoryModel> historyList;
    private DividerDecoration itemDecoration;
    /**
     * Number of history rows fetched so far, sent as the offset of the next page. For example,
     * after two pages of 10 rows each, the next load-more asks for offset 20.
     */
    private int loadedCount = 0;
    /**
     * Because this handler is static, all instances of the activity share it, and onDestroy
     * removes every callback pending on it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Rows requested per fetch. A load-more page that comes back empty marks the end of the list.
     */
    private int pageSize = 10;
    /**
     * Built on the first delete-all tap and then reused, so its message and buttons are set only
     * once.
     */
    private AlertDialog.Builder deleteDialogBuilder = null;
    /**
     * Set when a shelf addition succeeds while the read-history permission is still outstanding.
     * It defers the success toast until the permission answer arrives, and each handler clears it
     * so the toast shows at most once.
     */
    private boolean isShowShelf = false;

    /**
     * Delay in milliseconds between a deletion that empties or clears the list and the reload of
     * the first page.
     */
    private int reloadDelayMillis = 1000;
    /**
     * The one reload currently pending. It is kept so that a newer deletion can cancel it before
     * posting its own, which collapses a quick run of deletions into a single fetch.
     */
    private ReloadTask reloadTask;
    
    /**
     * Reloads the first history page after a delay. The activity is held weakly so that a post
     * waiting on the application handler does not keep a closed activity alive. It skips the fetch
     * once the activity is finishing or destroyed, and it reads loadedCount at run time, which
     * callers set to zero before posting.
     */
    private static class ReloadTask implements Runnable {
        private final WeakReference<BookHistoryActivity> activityRef;
        
        ReloadTask(BookHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void run() {
            // Any failure is discarded here so that it cannot escape into the main looper.
            try {
                BookHistoryActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    BookRepository.getInstance().fetchBookHistory(activity.loadedCount, activity.pageSize, "init_tag");
                }
            } catch (Throwable t) {
                // ignore errors
            }
        }
    }

    /**
     * Toolbar title, taken from the "title" intent extra, with a fallback string resource when the
     * extra is empty.
     */
    private String title = "";

    /**
     * Scans the adapter's current rows in order and returns the index of the first row with this
     * book id. Null rows are skipped, and the result is -1 when there is no match or the data is
     * null.
     */
    private int findHistoryPosition(int book_id) {
        List<BookHistoryModel> historyItemlist = historyAdapter.getData();
        for (int i = 0; historyItemlist != null && i < historyItemlist.size(); i++) {
            if (historyItemlist.get(i) != null && book_id == historyItemlist.get(i).book_id) {
                return i;
            }
        }
        return -1;
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hooks the exposure listener and an expand rule onto the banner. It runs from initData and
     * again from each onRefresh.
     */
    private void initBanner() {
        bannerView.addScrollListener(bannerScrollListener);
        bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
            @Override
            public boolean canExpand() {
                // The banner may expand only once recommendations are loaded and the activity is not
                // finishing.
                return tjAdapter != null && tjAdapter.getDataCount() > 0 && !isFinishing();
            }
            
            @Override
            public void onExpandStart() {}
            
            @Override
            public void onCollapseEnd() {}
            
            @Override
            public void onStateIdle() {}
        });
    }

    /**
     * Last non-null audio seen. refreshAudioItems uses it as the payload when a callback supplies
     * no current audio.
     */
    private AudioInfo audioInfo;
    /**
     * Each playback callback redraws the visible rows. Only onAudioChanged passes along the audio
     * it receives; the other callbacks read the current audio back from AudioPlayerManager.
     */
    PlaybackRequest.AudioPlayerListener audioListener = new PlaybackRequest.AudioPlayerListener() {

        @Override
        public void onAudioChanged(AudioInfo currentAudio) {
            refreshAudioItems(currentAudio);
        }

        @Override
        public void onAudioPlay() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onAudioStop() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onAudioComplete() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPause() {
            refreshAudioItems(AudioPlayerManager.getCurrentAudio());
        }
    };

    /**
     * Takes a snapshot of the current audio before listening so that the fallback payload exists
     * from the start. onDestroy removes the listener again.
     */
    private void registerAudioListener() {
        audioInfo = AudioPlayerManager.getCurrentAudio();
        AudioPlayerManager.addListener(audioListener);
    }

    /**
     * Builds the row adapter and its click handling, then binds it to the recycler. initData can
     * call this several times, so the divider is added only when itemDecoration is still null,
     * which keeps dividers from stacking. Each call creates a fresh adapter.
     */
    private void setupHistoryList() {
        layoutManager = new LinearLayoutManager(this);
        if (itemDecoration == null) {
            itemDecoration = new DividerDecoration(context);
            recyclerView.addItemDecoration(itemDecoration);
        }
        historyAdapter = new BaseRecyclerAdapter<BookHistoryModel>(this,
                R.layout.item_recent_read_list) {

            @Override
            public void convert(final ViewHolder holder, final int position, final BookHistoryModel item) {
                TomatoImageGroup tomatoImageGroup = holder.getView(R.id.tomatoImageGroup);
                // Audio books pass 0 instead of their mark to the cover group.
                tomatoImageGroup.setCover(item.cover, item.audio_flag == 1 ? 0 : item.mark);

                holder.setText(R.id.txt_book_name, String.valueOf(item.book_name));
                holder.setText(R.id.txt_book_time, item.showTime);
                final TextView ivAddShelf = holder.getView(R.id.iv_recent_read_add_shelf);
                // Selected means the book is already on the shelf, as PickupPresenter reports at
                // bind time; the click handler below ignores selected buttons.
                if (PickupPresenter.getInstance().isOnShelf(item.book_id)) {
                    ivAddShelf.setSelected(true);
                } else {
                    ivAddShelf.setSelected(false);
                }

                ImageView playBtn = holder.getView(R.id.book_recent_audio_play);
                // The play button is shown only for audio books. It is selected only when this
                // book is the current audio and the player is playing.
                if (item.audio_flag == 1) {
                    playBtn.setVisibility(View.VISIBLE);
                    AudioInfo audioInfo = AudioPlayerManager.getCurrentAudio();
                    if (audioInfo != null && item.book_id == audioInfo.getBookId()) {
                        playBtn.setSelected(AudioPlayerManager.isPlaying());
                    } else {
                        playBtn.setSelected(false);
                    }
                } else {
                    playBtn.setVisibility(View.GONE);
                }

                ivAddShelf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is not selected here. handleshelfDetail selects it when the
                        // add succeeds and the row is on screen.
                        if (!v.isSelected()) {
                            // upack and cpack stay empty strings when no recommendation record
                            // exists for the book.
                            RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(item.book_id );
                            String upack = "";
                            String cpack = "";
                            if(recommendModel  != null)
                            {
                                cpack = recommendModel.getCpack();
                                upack = recommendModel.getUpack();
                            }

                            StatReporter.getInstance().recordBookshelfPath("wkr1401");
                            ClickStatManager.getInstance().recordClick(StatCode.BOOK_HISTORY.code, -1);
                            PickupPresenter.getInstance().addToBookshelf(item.book_id, true, "book_history", getExtSourceId(), getPageCode(), upack, cpack, true);
                            // When read history is enabled, this asks for the first entry of
                            // PERMISSIONS under request code 2018, which the permission callbacks
                            // match to show the deferred toast.
                            if(isReadHistoryEnabled()) {
                                requestRuntimePermissions(new String[]{PERMISSIONS[0]}, 2018);
                            }

                        }


                    }
                });
                holder.getView(R.id.iv_recent_read_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is not removed here. It disappears when the matching
                        // BookHistoryDeleteEvent reaches handleDeleteHistory.
                        BookRepository.getInstance().syncHistoryItem(item);

                    }
                });

            }

            // Partial rebinds: a full convert runs once for each AudioInfo payload. Any non-empty
            // payload list returns true even when it holds no AudioInfo, and an empty list falls
            // back to the base class.
            @Override
            public boolean convert(final ViewHolder holder, final int position, final BookHistoryModel item, List<Object> payloads) {
                if (payloads != null && !payloads.isEmpty()) {
                    for (Object payload : payloads) {
                        if (payload instanceof AudioInfo) {
                            convert(holder, position, item);
                        }
                    }
                    return true;
                }
                return super.convert(holder, position, item, payloads);
            }

        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                StatReporter.getInstance().recordBookshelfPath("wkr1401");
                ClickStatManager.getInstance().recordClick(StatCode.BOOK_HISTORY.code, -1);

                final BookHistoryModel item = historyAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Sets the row's display time locally to "one second ago", so the delayed refresh
                // below shows the book as just opened without a reload.
                item.showTime = getString(R.string.browse_history_one_second_ago);
                RecommendModel recommendModel = RecommendManager.getInstance().getRecommend(item.book_id);
                String upack = "";
                String cpack = "";
                if (recommendModel != null) {
                    cpack = recommendModel.getCpack();
                    upack = recommendModel.getUpack();
                }

                // Audio books open in the audio player. Other books open in the reader with the
                // recommendation packs found above.
                if (item.audio_flag == 1) {
                    IntentUtil.openAudioBook(BookHistoryActivity.this, item.book_id);
                } else {
                    IntentUtil.openBook(BookHistoryActivity.this, item.book_id, item.book_name, upack, cpack, false);
                }

                StatParams statParams = new StatParams();
                statParams.put("book_id", item.book_id);
                statParams.put("is_audio_book", item.audio_flag);
                // The reported chapter is the listening chapter for audio books and the reading
                // chapter otherwise. It is left out when the book has no read status.
                BookReadStatusModel readStatusModel = BookShelfDao.getInstance().getReadStatus(item.book_id);
                if (readStatusModel != null) {
                    if (item.audio_flag == 1) {
                        statParams.put("chapter_id", readStatusModel.ting_chapter_id);
                    } else {
                        statParams.put("chapter_id", readStatusModel.chapter_id);
                    }
                }

                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr1401", null, -1, query(), System.currentTimeMillis(), item.book_id, statParams);
                // Redraws the clicked row 200 ms later so that its new showTime is visible. The
                // runnable uses the static handler, which onDestroy clears.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        historyAdapter.refreshItem(position);
                    }
                },200);


            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(historyAdapter);
        // On the first call historyList has usually not arrived yet; handleBookHistoryList
        // replaces the rows when a page comes in.
        historyAdapter.setData(historyList);
        recyclerView.setVisibility(View.VISIBLE);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.addOnScrollListener(historyScrollListener);
    }

    /**
     * Sets the title, shows the loading state, restarts paging and requests the first page, then
     * sets up the banner and the list. It runs at start, on retry, and after returning from book
     * detail.
     */
    private void initData() {
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.browse_history);
        }
        this.setSupportActionBar(toolbar); 
        setToolbarTitle(title);
        stateView.showLoading();
        // The offset restarts at zero because the "init_tag" result replaces the rows and then
        // adds its size to this counter.
        loadedCount = 0;
        BookRepository.getInstance().fetchBookHistory(loadedCount, pageSize, "init_tag");
        initBanner();
        setupHistoryList();
    }

    private boolean isReadHistoryEnabled() {
        return ReaderConfig2.getInstance().isEnableWithReadHistory();
    }

    /**
     * Notifies the visible rows with an audio payload so that only they rebind. For example, with
     * rows 3 to 7 visible it notifies 5 rows starting at 3. With no visible rows, both positions
     * come back as -1 and are clamped to 0, so row 0 alone is notified. With no audio ever known,
     * the payload is null and the rows take the full bind path.
     */
    private void refreshAudioItems(AudioInfo currentAudio) {
        if (historyAdapter == null) {
            return;
        }
        AudioInfo payload = currentAudio != null ? currentAudio : audioInfo;
        if (currentAudio != null) {
            audioInfo = currentAudio;
        }
        int firstVisiblePosition = 0;
        int lastVisiblePosition = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        }
        if (firstVisiblePosition < 0) {
            firstVisiblePosition = 0;
        }
        if (lastVisiblePosition < 0) {
            lastVisiblePosition = 0;
        }
        historyAdapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1, payload);
    }


    /**
     * The order matters: views must exist before any data call touches them. Recommendations are
     * fetched only when the stored switch equals 1. Statuses are synced before the first page is
     * requested.
     */
    @Override
    protected void initContentView() {
        initView();
        int startPageSexStatus = PrefsHelper.getBookHistoryTjSwitch();
        if (startPageSexStatus == 1) {
            BookRepository.getInstance().fetchTjBookHistory(0);
        }
        // A sync can raise BookHistoryStatusChangEven. That handler reloads only after the first
        // page has arrived.
        BookRepository.getInstance().syncBookHistoryStatuses();
        initData();
        registerAudioListener();
    }

    /**
     * Reports a show event for each history row that scrolls into view. Positions outside the
     * adapter and null rows are ignored, and exceptions are printed so that reporting cannot break
     * scrolling.
     */
    private ExposureScrollListener historyScrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            try {
                if (historyAdapter == null || position < 0 || position >= historyAdapter.getItemCount()) {
                    return;
                }
                BookHistoryModel historyBook = historyAdapter.getItem(position);
                if (historyBook == null) {
                    return;
                }

                StatParams statParams = new StatParams();
                statParams.put("is_audio_book", historyBook.audio_flag);
                statParams.put("book_id", historyBook.book_id);
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr1401", null, -1, query(), System.currentTimeMillis(), historyBook.book_id, statParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    //推荐书籍Banner曝光上报
    private ExposureScrollListener bannerScrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            BookHistoryTjBean book = tjAdapter.getItem(position);
            if (book == null) {
                return;
            }

            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr1403", "wkr140301", -1, query(),
                    System.currentTimeMillis(), Integer.valueOf(book.getId()), null);
        }
    });

    /**
     * Requests the page that follows the rows already loaded. The "init_load_more" tag makes the
     * result append.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        BookRepository.getInstance().fetchBookHistory(loadedCount, pageSize, "init_load_more");
    }

    /**
     * Pull-to-refresh restarts paging and hooks the banner listeners again. It does not fetch the
     * recommendations again.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadedCount = 0;
        BookRepository.getInstance().fetchBookHistory(loadedCount, pageSize, "init_tag");

        initBanner();

    }

    /**
     * Repeats the start-up loading, without view creation, status sync or audio registration.
     */
    @Override
    public void onRetry() {
        int startPageSexStatus = PrefsHelper.getBookHistoryTjSwitch();
        if (startPageSexStatus == 1) {
            BookRepository.getInstance().fetchTjBookHistory(0);
        }
        initData();
    }

    /**
     * Opens the in-app bookstore link when the empty state is tapped.
     */
    @Override
    public void onEmptyClick() {
        IntentUtil.openUrl(this, "wkwfreader://app/go/bookstore");
    }

    /**
     * The shelf addition has already succeeded, so the deferred toast shows whether the permission
     * is granted or denied, but only for request 2018.
     */
    @Override
    public void onPermissionGranted(int requestCode, String permission) {
        super.onPermissionGranted(requestCode, permission);
        if (isShowShelf && requestCode == 2018) {
            isShowShelf = false;
            ToastUtil.show(BookHistoryActivity.this, getString(R.string.add_shelf_success));
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, String permission) {
        super.onPermissionDenied(requestCode, permission);
        if (isShowShelf && requestCode == 2018) {
            isShowShelf = false;
            ToastUtil.show(BookHistoryActivity.this, getString(R.string.add_shelf_success));
        }
    }

    /**
     * A code of 0 with a non-empty list fills the banner. Any other code, or an empty list, hides
     * the banner, even if it was already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handTjBookHistory(BookHistoryTjRespBean bean) {
        if (bean == null) {
            return;
        }

        switch (bean.getCode()) {
            case 0:

                if (bean.getData() != null && bean.getData().getTjbookhistory() != null && bean.getData().getTjbookhistory().size() > 0) {

                    showTjBooks(bean.getData().getTjbookhistory());

                } else {

                    bannerView.setVisibility(View.GONE);
                }

                break;
            default:
                // Banner置为Gone状态
                bannerView.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Applies a history page according to its tag. For "init_tag", an empty page shows the retry
     * state when offline and the no-data state otherwise, and hides the list. A non-empty page
     * replaces the rows and re-enables load-more. For "init_load_more", rows are appended, and an
     * empty page sets no-more-data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookHistoryList(BookHistoryListEvent event) {
        
        hideLoading();
        historyList = event.getData()==null?null:event.getData();
        if("init_tag".equals(event.getTag())){

            if (historyList == null||historyList.isEmpty()){
                if(!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())){
                    stateView.showRetry();
                }else{
                    stateView.showNoData();
                }
                recyclerView.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                return;
            }

            formatShowTimes(historyList);
            stateView.hide();
            recyclerView.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            // The offset was reset to 0 before this request, so a first page of 10 rows leaves it
            // at 10.
            loadedCount += historyList.size();
            // Attaches the exposure listener on every first page that has rows.
            historyScrollListener.attachTo(recyclerView);
            historyAdapter.setData(historyList);

            // Clears any earlier end-of-list state so that load-more works again after a refresh.
            refreshLayout.setNoMoreData(false);
            refreshLayout.finishRefresh();


        }else if("init_load_more".equals(event.getTag())){

            if(historyList == null) {
                refreshLayout.finishLoadMore();
                return;
            }
            formatShowTimes(historyList);
            loadedCount += historyList.size();
            historyAdapter.addData(historyList);

            // A short page, say 4 rows, does not end paging. The next load-more returns an empty
            // page, and that empty page sets no-more-data.
            if (!(historyList.size() == 0)) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.setNoMoreData(true);
                refreshLayout.finishLoadMore();
            }



        }


    }

    /**
     * Replaces each row's showTime with its time formatted by StringUtils. Callers pass a non-null
     * list.
     */
    private void formatShowTimes(List<BookHistoryModel> historyList) {
        for (int i = 0; i < historyList.size(); i++) {
            historyList.get(i).showTime = StringUtils.formatTime(historyList.get(i).time);
        }
    }

    /**
     * A book's history status changed (the statuses were synced, or the reader opened a chapter
     * to buy): the list shown is loaded again from its first page, once the first load has
     * arrived, so that two first pages never add up in the offset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHistoryStatusChanged(BookHistoryStatusChangEven event) {
        if (loadedCount > 0) {
            loadedCount = 0;
            BookRepository.getInstance().fetchBookHistory(loadedCount, pageSize, "init_tag");
        }
    }

    /**
     * A book id of -1 covers the whole list: paging restarts, and when isDelete is true a delayed
     * reload is posted. Any other id removes that row if it is present. The offset drops by one on
     * a delete, so 20 loaded rows minus one gives 19. When no rows remain, the first page is
     * reloaded after a delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteHistory(BookHistoryDeleteEvent event) {
        // Application-wide handler, which shadows the static field. When it is null, the reload
        // runs at once and no loading indicator is shown.
        Handler mainHandler = WKRApplication.getInstance().getMainHandler();
        if (event.getBookId() == -1) {
            loadedCount = 0;
            if(event.isDelete()) {
                if (mainHandler != null) {
                    showLoading();
                    // Cancels the reload posted by an earlier deletion, so deletions within
                    // reloadDelayMillis produce one fetch.
                    cancelReloadTask();
                    reloadTask = new ReloadTask(BookHistoryActivity.this);
                    WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelayMillis);
                } else {
                    BookRepository.getInstance().fetchBookHistory(loadedCount, pageSize, "init_tag");
                }
            }

        } else {
            List<BookHistoryModel> data = historyAdapter.getData();
            int historyPosition = findHistoryPosition(event.getBookId());
            if (historyPosition == -1) {
                return;
            } else {
                if (data != null && data.size() > 0) {
                    data.remove(historyPosition);
                    // Rebinds every row, because all positions after the removed one have shifted.
                    historyAdapter.notifyDataSetChanged();
                    // Only true deletions shrink the offset, and it never goes below zero.
                    if (event.isDelete() && loadedCount > 0) {
                        loadedCount--;
                    }
                }
            }
            if (data == null || data.isEmpty()) {
                loadedCount = 0;

                if(event.isDelete()) {
                    if (mainHandler != null) {
                        showLoading();
                        cancelReloadTask();
                        reloadTask = new ReloadTask(BookHistoryActivity.this);
                        WKRApplication.getInstance().getMainHandler().postDelayed(reloadTask, reloadDelayMillis);
                    } else {
                        BookRepository.getInstance().fetchBookHistory(loadedCount, pageSize, "init_tag");
                    }
                }

            }

        }
    }

    /**
     * Removes only the most recently posted reload, and only when both the handler and the task
     * exist.
     */
    private void cancelReloadTask() {
        if (WKRApplication.getInstance().getMainHandler() != null && reloadTask != null) {
            WKRApplication.getInstance().getMainHandler().removeCallbacks(reloadTask);
        }
    }

    /**
     * Handles a shelf-add response for code 0 only. It selects the add button on the book's row
     * and then either shows the success toast or defers it until the read-history permission is
     * answered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleshelfDetail(AddShelfCodeRespBean addShelfCodeRespBean) {
        BookShelfModel bookShelfModel = (BookShelfModel) addShelfCodeRespBean.getCustomData();
        if (bookShelfModel == null) {
            return;
        }

        switch (addShelfCodeRespBean.getCode()) {
            case 0:
                // findViewByPosition returns null for an off-screen row and for position -1. In
                // that case nothing is updated and no toast is shown, although the row's next bind
                // reads the shelf state again.
                View layout = layoutManager.findViewByPosition(findHistoryPosition(bookShelfModel.book_id));
                if (layout == null) {
                    return;
                }
                View iv_add_shelf = layout.findViewById(R.id.iv_recent_read_add_shelf);
                if (iv_add_shelf == null) {
                    return;
                }
                iv_add_shelf.setSelected(true);
                // With read history enabled and the first permission still missing, the toast
                // waits for the permission callbacks.
                if(isReadHistoryEnabled() && !hasPermission(PERMISSIONS[0])) {
                    isShowShelf = true;
                } else {
                    ToastUtil.show(context, getString(R.string.add_shelf_success));
                }
                break;

        }
    }

    /**
     * Fills the recommendation banner. An empty list keeps the banner as it is when the adapter
     * already has items, and hides it otherwise. The adapter and its click handler are created on
     * the first non-empty list; later lists only replace the data. Once the adapter is on the
     * banner, a new list scrolls to page 1 instead of setting the adapter again.
     */
    private void showTjBooks(List<BookHistoryTjBean> bookList) {
        if (bookList == null || bookList.size() <= 0) {
            if (tjAdapter != null && tjAdapter.getItemCount() != 0) {
                // 否则保留原有的结果
            } else {
                bannerView.setVisibility(View.GONE);
            }
            return;
        }

        bannerView.setVisibility(View.VISIBLE);

        // 第一次初始化，绑定适配器和点击事件
        if (tjAdapter == null) {
            tjAdapter = new TjBookAdapter(this);
            tjAdapter.setOnTjItemClickListener(new TjBookAdapter.OnTjItemClickListener() {
                @Override
                public void onItemClick(int position, View view, BookHistoryTjBean bookList) {

                    //拦截限制快速点击
                    try {
                        // Ignores taps that ClickUtils counts as too fast.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // The id arrives as a string. A value that does not parse throws, the
                        // exception is printed, and nothing opens.
                        int id = Integer.valueOf(bookList.getId()).intValue();
                        Intent intent = new Intent(BookHistoryActivity.this, BookDetailActivity.class);
                        intent.putExtra("book_id", id);
                        // Request code 10020 makes onActivityResult reload the page when book
                        // detail closes.
                        startActivityForResult(intent, 10020);
                        StatReporter.getInstance().recordBookshelfPath("wkr1403");

                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                                "wkr1403","wkr140301",-1,query(),System.currentTimeMillis(), Integer.valueOf(bookList.getId()),null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemExposed(int position, BookHistoryTjBean book) {
                    try {
                        // Reports the item exposure as a custom event. Parse failures are printed
                        // and the report is skipped.
                        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), "wkr1403", "wkr27010305", Integer.valueOf(book.getId()), query(), System.currentTimeMillis(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 后续切换只需要设置数据即可
        tjAdapter.setData(bookList);

        // 绑定曝光监听
        bannerScrollListener.attachTo(bannerView.getRecyclerView());

        if(bannerView.getAdapter() != tjAdapter) {
        
            bannerView.setAdapter(tjAdapter);
        }else{
            bannerView.scrollToPage(1);
        }
        updateBannerVisibility();
    }

    /**
     * Shows the banner only while the recommendation adapter has at least one item.
     */
    private void updateBannerVisibility() {
        if (tjAdapter != null && tjAdapter.getItemCount() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * The same deferred shelf toast as the single-permission callbacks, cleared so that it shows
     * at most once.
     */
    @Override
    void onAllPermissionsGranted() {
        super.onAllPermissionsGranted();
        if (isShowShelf) {
            isShowShelf = false;
            ToastUtil.show(context, getString(R.string.add_shelf_success));
        }
    }

    /**
     * Binds views and listeners. The banner starts hidden until recommendations arrive.
     */
    private void initView() {
        setContentView(R.layout.activity_book_history);

        loadingView = findViewById(com.kwad.sdk.R.id.loading_view);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_history);
        recyclerView = findViewById(R.id.recycler_history);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        deleteAllButton = findViewById(R.id.tv_delete_all_history);
        deleteAllButton.setOnClickListener(this);
        bannerView = findViewById(R.id.bannerView);
        bannerView.setVisibility(View.GONE);
    }


    /**
     * On return from book detail, the recommendations are fetched again when the switch equals 1,
     * and the whole page reloads through initData. Every other result goes to the state view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(10020==requestCode){

            int startPageSexStatus = PrefsHelper.getBookHistoryTjSwitch() ;
            if (startPageSexStatus == 1) {
                BookRepository.getInstance().fetchTjBookHistory(0);
            }
            // 初始化其余数据
            initData();
        }else{
            stateView.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.tv_delete_all_history){
            showDeleteAllDialog();
        }
    }

    /**
     * The positive button hands a null list to the repository's addViewHistories; the negative
     * button only closes the dialog.
     */
    private void showDeleteAllDialog() {
        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = new AlertDialog.Builder(BookHistoryActivity.this).setMessage(getString(R.string.browse_history_delete_all_tip)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BookRepository.getInstance().addViewHistories(null);
                }
            }).setNegativeButton(getString(R.string.cancel), null);
        }
        deleteDialogBuilder.show();
    }

    /**
     * Cancels the pending reload before teardown, unbinds the banner adapter and stops listening
     * to playback. Clearing the static handler also drops delayed row refreshes that have not run
     * yet.
     */
    @Override
    protected void onDestroy() {
        cancelReloadTask();
        super.onDestroy();
        if (bannerView != null) {
            bannerView.setAdapter(null);
        }
        if (audioListener != null) {
            AudioPlayerManager.removeListener(audioListener);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void openNetworkSettings(int channelId) {
       // Opens network settings for the given channel id, with true as the third argument.
       IntentUtil.openNetworkSetting(this, channelId, true);
    }

    /**
     * Shows the loading view only when it exists and is not already visible.
     */
    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getToolbarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * Page code sent with every statistics report made by this activity.
     */
    @Override
    protected String getPageCode() {
        return "wkr14";
    }
}
