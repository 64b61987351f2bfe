package com.zennora.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.PlaybackRequest;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.bean.GuidePayPageBean;
import com.zennora.reader.bean.NewSubscribeConf;
import com.zennora.reader.bean.PayFeedbackInfo;
import com.zennora.reader.bean.ReadOpenSlowBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.database.model.ThemeBookClassifyModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.data.ThemeResourceManager;
import com.zennora.reader.dialog.BookLongDescriptionDialog;
import com.zennora.reader.dialog.ChapterTextLinkDialog;
import com.zennora.reader.dialog.CommentDialog;
import com.zennora.reader.dialog.ComingSoonDialog;
import com.zennora.reader.dialog.CountdownDialog;
import com.zennora.reader.dialog.CouponExpireDialog;
import com.zennora.reader.dialog.GetVipDialog;
import com.zennora.reader.dialog.FontChangeDialog;
import com.zennora.reader.dialog.IntroDialog;
import com.zennora.reader.dialog.LevelToastDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.MoreSettingPopup;
import com.zennora.reader.dialog.NetworkSlowTipDialog;
import com.zennora.reader.dialog.PayFeedbackDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.ReadLevelUpDialog;
import com.zennora.reader.dialog.RedPacketDialog;
import com.zennora.reader.dialog.ShareDialog;
import com.zennora.reader.adapter.BookEndHolders;
import com.zennora.reader.adapter.ReadBookEndAdapter;
import com.zennora.reader.dialog2.AddBookshelfDialog;
import com.zennora.reader.dialog2.BookshelfDialogListener;
import com.zennora.reader.dialog2.CloseAdDialog;
import com.zennora.reader.dialog2.ReadDetailCommentDialog;
import com.zennora.reader.dialog2.ReaderBackDialog;
import com.zennora.reader.dialog2.RewardDialog;
import com.zennora.reader.engine.AdRenderer;
import com.zennora.reader.engine.BookPageLoader;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.AdPageClickHelper;
import com.zennora.reader.engine.ad.AdRuntime;
import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.engine.pageadapter.ReadBookAdapter;
import com.zennora.reader.engine.readtime.ReadTimeTracker;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.ChapterEndRefreshEvent;
import com.zennora.reader.event.CoverCommentEvent;
import com.zennora.reader.event.ReadBannerLoadFail;
import com.zennora.reader.event.ReadBannerStockEven;
import com.zennora.reader.event.RedPacketNeedQueryEvent;
import com.zennora.reader.event.PreloadWebViewEvent;
import com.zennora.reader.event.ShowReadTopTipsEvent;
import com.zennora.reader.event.UserLevelChangedEvent;
import com.zennora.reader.event.VipRemindEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.player.PlaybackStatus;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.ReaderSingleBookEndBean;
import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.QuitBookInfoBean;
import com.zennora.reader.mvp.model.RespBean.QuitRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookEndRespBean;
import com.zennora.reader.mvp.model.RespBean.RedPacketStatusRespBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.FontDownloadManager;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.ReaderPageViews;
import com.zennora.reader.mvp.presenter.RedPacketController;
import com.zennora.reader.mvp.presenter.RewardAdListener;
import com.zennora.reader.mvp.presenter.SyncToastManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.BrightnessUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.AdPageBottomBannerView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.ReadView;
import com.zennora.reader.view.animation.AnimationProvider;
import com.zennora.reader.view.listener.BatchSubscribeCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader of a store book (route /go/read): opens the book at a chapter and offset, turns its
 * pages on touch through ReadView, and lets the reader buy a locked chapter from the page that
 * BookPageLoader shows for it. Progress is saved by the loader on each page turn.
 */
public class ReadBookActivity extends BaseActivity implements BookPageLoader.ReadPageCallback, ReadView.Helper {

    /**
     * What the loader tells the reader about the book.
     */
    public interface ReaderCallback {
        void onBookDetailLoaded(BookDetailModel bookDetail);

        void showNoMoreChapter(boolean finished);

        void onChapterMissing(boolean show);
    }

    private static final String BUY_TAG = "ReadBookActivity.buy";
    private static final String BATCH_TAG = "ReadBookActivity.batch";
    // The batch buy the coupon-expire dialog starts, with the coupons about to expire.
    private static final String COUPON_TAG = "READ_COUPON_SUBSCRIBE";
    private static final String RED_PACKET_TAG = "ReadBookActivity.redPacket";
    private static final int GUIDE_PAY_REQUEST = 212;
    private static final int READ_SETTING_REQUEST = 203;
    // The page-turn modes of the panel's rows; the last row is the scrolling reader, another
    // layout: the reader opens again in it, where it is.
    private static final int[] PAGE_MODES = {0, 3, 1, 2, 4, 5, -1};
    private static final int[] PAGE_MODE_ROWS = {R.id.ly_none, R.id.ly_simulation, R.id.ly_cover1, R.id.ly_slide,
            R.id.ly_up_down_cover, R.id.ly_up_down_slide, R.id.ly_up_down_scroll};
    private static final int[] PAGE_MODE_MARKS = {R.id.iv_none, R.id.iv_simulation, R.id.iv_cover1, R.id.iv_slide,
            R.id.iv_up_down_cover, R.id.iv_up_down_slide, R.id.iv_up_down_scroll};

    private int bookId;
    private int chapterId;
    private int chapterOffset;
    private ReaderPageViews views;
    private BookPageLoader pageLoader;
    private Bitmap pageBitmap;
    private BookDetailModel bookDetail;
    private boolean bookmarkVisible;
    private boolean autoScroll;
    private boolean nightMode;
    private ReadTimeTracker readTimeTracker;
    private PageItem shownPage;
    private NetworkSlowTipDialog networkSlowTipDialog;
    private QuitRecommendRespBean quitRecommend;
    private boolean quitRecommendShown;
    private int couponChapterId;
    private TextView vipTips;
    // When the reading time counted for the guide-pay page last moved on; 0 while not reading.
    private long guidePayClock;
    // The free-pay notices shown in this book, and the seq of the chapter of the last one.
    private int freeFakePayShows;
    private int freeFakePaySeq;
    private ReadBookAdapter scrollAdapter;
    private ReadBookEndAdapter bookEndAdapter;
    private WFADRespBean.DataBean.AdsBean bottomBannerAd;
    private NewChapterBatchSubscribeView batchSubscribeView;
    private LoadingDialog loadingDialog;

    private final ReaderCallback readerCallback = new ReaderCallback() {
        @Override
        public void onBookDetailLoaded(BookDetailModel detail) {
            bookDetail = detail;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAudioEntry();
                }
            });
        }

        @Override
        public void showNoMoreChapter(final boolean finished) {
            showMessage(getString(finished ? R.string.read_book_finished : R.string.read_book_no_more_chapter));
            // Past the last chapter the book's end page recommends what to read next.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ReadBookActivity.this, BookRecommendEndActivity.class)
                            .putExtra("book_id", bookId).putExtra("is_finished", finished));
                }
            });
        }

        @Override
        public void onChapterMissing(boolean show) {
            if (show) {
                showMessage(getString(R.string.chapter_not_found));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_read_book, null);
        setContentView(layout);
        views = new ReaderPageViews(layout, this, 0);
        views.readView.setHelper(this);
        views.readView.setPageMode(ReaderConfig2.getInstance().getPageMode());
        nightMode = ReaderConfig2.getInstance().isNightMode();
        views.toolbar.setVisibility(View.GONE);
        views.bottomLayout.setVisibility(View.GONE);
        initMenu(layout);
        initAudioEntry();
        FontDownloadManager.getInstance().addListener(fontListener);
        if (ReaderConfig2.getInstance().isVerticalScrollMode()) {
            initScrollMode(layout);
        }
        // The loader reads the page size from ReadView, so the book opens on its first layout.
        views.readView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (views.readView.getMeasuredWidth() <= 0 || views.readView.getMeasuredHeight() <= 0) {
                    return;
                }
                views.readView.removeOnLayoutChangeListener(this);
                openBook();
            }
        });
    }

    /**
     * The book read aloud: 听书 opens its player; while it plays, the small player over the page
     * shows the chapter's progress round the cover, pauses and plays on, opens the player on a tap
     * on the cover and stops on close.
     */
    private void initAudioEntry() {
        View.OnClickListener openPlayer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openAudioBook(ReadBookActivity.this, audioBookId());
            }
        };
        views.audioTingLayout.setOnClickListener(openPlayer);
        views.audioGroupLayout.setOnClickListener(openPlayer);
        views.audioPlayPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayerManager.togglePlay();
            }
        });
        views.audioCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayerManager.stop();
            }
        });
        AudioPlayerManager.addListener(audioListener);
    }

    private final PlaybackRequest.AudioPlayerListener audioListener = new PlaybackRequest.AudioPlayerListener() {
        @Override
        public void onAudioChanged(AudioInfo audioInfo) {
            showAudioEntry();
        }

        @Override
        public void onPlayStarted(AudioInfo audioInfo) {
            showAudioEntry();
        }

        @Override
        public void onPause() {
            showAudioEntry();
        }

        @Override
        public void onPlayStopped() {
            showAudioEntry();
        }
    };

    private final Runnable audioProgressTick = new Runnable() {
        @Override
        public void run() {
            PlaybackStatus status = AudioPlayerManager.getStatus();
            views.audioProgressBar.setProgress(status.getDuration() > 0 ? (int) (status.getPosition() * 100 / status.getDuration()) : 0);
            views.audioViewGroup.postDelayed(this, 1000);
        }
    };

    /** The book's audio version: its own id when it names one. */
    private int audioBookId() {
        return bookDetail != null && bookDetail.getAudio_book_id() > 0 ? bookDetail.getAudio_book_id() : bookId;
    }

    /**
     * 听书 shows for a book with an audio version; the small player while that book is playing
     * or paused.
     */
    private void showAudioEntry() {
        if (isFinishing()) {
            return;
        }
        boolean hasAudio = bookDetail != null && bookDetail.getAudio_flag() == 1;
        views.audioTingLayout.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        AudioInfo audio = AudioPlayerManager.getCurrentAudio();
        int state = AudioPlayerManager.getStatus().getState();
        boolean playing = hasAudio && audio != null && audio.getBookId() == audioBookId()
                && (state == PlaybackStatus.PLAYING || state == PlaybackStatus.PAUSED || state == PlaybackStatus.PREPARING);
        views.audioViewGroup.removeCallbacks(audioProgressTick);
        views.audioViewGroup.setVisibility(playing ? View.VISIBLE : View.GONE);
        if (playing) {
            views.audioPlayPauseIcon.setSelected(AudioPlayerManager.isPlaying());
            if (!StringUtils.isEmpty(audio.getCover())) {
                GlideUtils.loadImgFromUrl(this, audio.getCover(), views.audioCoverImage);
            }
            audioProgressTick.run();
        }
    }

    private void readIntent(Intent intent) {
        bookId = intent.getIntExtra("bookid", 0);
        chapterId = intent.getIntExtra("chapterid", 0);
        chapterOffset = intent.getIntExtra("chapter_offset", 0);
    }

    private void openBook() {
        BookShelfModel shelfBook = PickupPresenter.getInstance().getShelfBook(bookId);
        ThemeClassifyResourceModel theme = PrefsHelper.getThemeMode() == 0 ? null
                : ThemeResourceManager.getInstance().getTheme(PrefsHelper.getBookThemeSwitchId());
        pageLoader = new BookPageLoader(bookId, shelfBook, this, readerCallback, theme);
        readTimeTracker = new ReadTimeTracker(bookId);
        readTimeTracker.setBookEngine(pageLoader);
        shownPage = null;
        freeFakePayShows = 0;
        pageLoader.openBook(chapterId, chapterOffset, false, false, true, false);
        // What to offer on leaving the book.
        quitRecommend = null;
        BookRepository.getInstance().fetchQuitRecommend(bookId, 0);
        // The fonts the 字体 dialog offers.
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FontDownloadManager.getInstance().updateFontConfig(BookService.getInstance().getFontConfig());
                FontDownloadManager.getInstance().syncDownloadTasks();
            }
        });
        scheduleSlowOpenChecks();
        LevelToastDialog.showDailyToast(this);
    }

    private boolean isLoading() {
        return views.loadContainer.getVisibility() == View.VISIBLE && !isFinishing();
    }

    /**
     * With the slow-open setting on, a book still loading at its first check says so in the
     * loading tip, and at its second check the network tip offers the settings or a retry.
     */
    private void scheduleSlowOpenChecks() {
        final ReadOpenSlowBean slow = ReaderConfigUtil.getReadOpenSlowConfig();
        if (slow == null || slow.conf != 1) {
            return;
        }
        views.loadContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoading()) {
                    views.showSlowReadTip();
                    views.loadTipText.setVisibility(View.VISIBLE);
                }
            }
        }, slow.first_check_seconds * 1000L);
        views.loadContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoading()) {
                    showNetworkSlowTip();
                }
            }
        }, slow.second_check_seconds * 1000L);
    }

    private void showNetworkSlowTip() {
        if (networkSlowTipDialog == null) {
            networkSlowTipDialog = new NetworkSlowTipDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkSlowTipDialog.dismiss();
                    if (v.getId() == R.id.set_network_tv) {
                        IntentUtil.openNetworkSetting(ReadBookActivity.this, 0, false);
                    } else if (pageLoader != null) {
                        pageLoader.reopenCurrentChapter();
                    }
                }
            }, getReportModel());
        }
        networkSlowTipDialog.show();
    }

    /**
     * A chapter picked from the catalog of the open book moves the reader there.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int newBookId = intent.getIntExtra("bookid", 0);
        if (pageLoader != null && newBookId == bookId) {
            pageLoader.jumpToChapter(intent.getIntExtra("chapter_offset", 0), intent.getIntExtra("chapterid", 0));
        } else if (newBookId > 0) {
            setIntent(intent);
            readIntent(intent);
            if (pageLoader != null) {
                pageLoader.release();
                readTimeTracker.stop();
                openBook();
            }
        }
    }

    /**
     * Back closes the batch panel first, as in the catalogue; leaving a book that is not on the
     * shelf asks first whether to add it.
     */
    @Override
    public void onBackPressed() {
        if (batchSubscribeView != null && batchSubscribeView.getVisibility() == View.VISIBLE) {
            if (!batchSubscribeView.isPurchasing()) {
                batchSubscribeView.hideView(null);
            }
            return;
        }
        if (bookId <= 0 || PickupPresenter.getInstance().isOnShelf(bookId)) {
            if (quitRecommend != null && !quitRecommendShown) {
                showReaderBackDialog();
                return;
            }
            super.onBackPressed();
            return;
        }
        AddBookshelfDialog dialog = new AddBookshelfDialog(this);
        dialog.setListener(new BookshelfDialogListener() {
            @Override
            public void onDismiss(Dialog dialog) {
            }

            @Override
            public void onCancel(Dialog dialog) {
            }

            @Override
            public void onCloseClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onConfirmClick(Dialog dialog) {
                dialog.dismiss();
                PickupPresenter.getInstance().addToBookshelf(bookId, true, "reader_back", getExtSourceId(), getPageCode(), true);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Books to read next, offered once when a book on the shelf is left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQuitRecommend(QuitRecommendRespBean resp) {
        if (resp.getCode() == 0 && resp.getData().getList() != null && !resp.getData().getList().isEmpty()) {
            quitRecommend = resp;
        }
    }

    private void showReaderBackDialog() {
        quitRecommendShown = true;
        ReaderBackDialog dialog = new ReaderBackDialog(this, quitRecommend);
        dialog.setListener(new ReaderBackDialog.ReaderBackListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onQuit() {
                finish();
            }

            @Override
            public void onContinue() {
            }

            @Override
            public void onBookAdd(int pos, QuitBookInfoBean bookInfo) {
                PickupPresenter.getInstance().addToBookshelf(bookInfo.getId(), true, "reader_back", getExtSourceId(), getPageCode(), true);
            }

            @Override
            public void onBookClick(int pos, QuitBookInfoBean bookInfo) {
                IntentUtil.startReader(ReadBookActivity.this, bookInfo.getId());
            }

            @Override
            public void onBookShown(int pos, QuitBookInfoBean bookInfo) {
            }
        });
        dialog.show();
    }

    /**
     * A purchase made here came with a red packet: once its status is known, it is offered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRedPacketNeedQuery(RedPacketNeedQueryEvent event) {
        if (event.getBookId() == bookId && !TextUtils.isEmpty(event.getRedPackageId())) {
            RedPacketController.getInstance().queryRedPacketStatus(RED_PACKET_TAG, event.getRedPackageId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRedPacketStatus(RedPacketStatusRespBean resp) {
        if (!RED_PACKET_TAG.equals(resp.getTag()) || resp.getCode() != 0 || isFinishing()) {
            return;
        }
        final RedPacketDialog dialog = new RedPacketDialog(this);
        dialog.setData(resp.getData(), bookId);
        dialog.setStatParams(getPageCode(), 1);
        dialog.show();
    }

    /**
     * A level reached while reading (a purchase raised it) is celebrated on the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserLevelChanged(UserLevelChangedEvent event) {
        if (event.getLevelInfo() != null && !isFinishing()) {
            ReadLevelUpDialog.showLevelUp(getSupportFragmentManager(), event.getLevelInfo().level);
        }
    }

    /**
     * The loader asks for the reader's top tip: the config's subscription text, shown until tapped
     * and counted against the config's limits.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowReadTopTips(ShowReadTopTipsEvent event) {
        NewSubscribeConf conf = ReaderConfigUtil.getNewSubscribeConfig();
        if (conf == null || TextUtils.isEmpty(conf.subscribe_time_text) || isFinishing()) {
            return;
        }
        if (vipTips == null) {
            vipTips = (TextView) views.vipTipsStub.inflate();
            vipTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
        }
        vipTips.setText(StringUtils.formatText(conf.subscribe_time_text));
        vipTips.setVisibility(View.VISIBLE);
        ReaderConfig2.getInstance().addReadSubscribeTipsShow();
    }

    /**
     * A cached page ad asks for its landing page in advance: the reader's hidden web view loads it,
     * and once loaded the ad counts its page as preloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadWebView(final PreloadWebViewEvent event) {
        if (views.webView == null || TextUtils.isEmpty(event.getUrl()) || isFinishing()) {
            return;
        }
        // The same landing page already in the view serves this ad too.
        if (event.getUrl().equals(views.webView.getUrl())) {
            event.getAdsBean().setSupportPreLoadWeb(true);
            return;
        }
        views.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                event.getAdsBean().setSupportPreLoadWeb(true);
            }
        });
        views.webView.loadUrl(event.getUrl());
    }

    /**
     * What to read once the book is finished: its rows are shown over the book's end page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadBookEnd(ReadBookEndRespBean resp) {
        ReadBookEndRespBean.DataBean data = resp.getData();
        if (data == null || data.bookId != bookId || isFinishing()) {
            return;
        }
        if (bookEndAdapter == null) {
            bookEndAdapter = new ReadBookEndAdapter(this, new BookEndHolders.BookEndListener() {
                @Override
                public void onAddShelfClick(ReadBookEndRespBean.DataBean dataBean) {
                    PickupPresenter.getInstance().addToBookshelf(bookId, true, "read_end", getExtSourceId(), getPageCode(), true);
                }

                @Override
                public void onBookClick(ChapterBannerBookModel book) {
                    IntentUtil.startReader(ReadBookActivity.this, book.getId());
                }
            });
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(bookEndAdapter);
            views.bookEndRecommendView.addView(list);
        }
        List<ReaderSingleBookEndBean> rows = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            if (type == 2 && (data.read_rec == null || data.read_rec.list == null || data.read_rec.list.isEmpty())
                    || type == 3 && (data.book_rec == null || data.book_rec.list == null || data.book_rec.list.isEmpty())) {
                continue;
            }
            ReaderSingleBookEndBean row = new ReaderSingleBookEndBean();
            row.type = type;
            row.dataBean = data;
            rows.add(row);
        }
        bookEndAdapter.setData(true, 0, rows);
        PageItem page = pageLoader == null ? null : pageLoader.getCurrentPage();
        views.bookEndRecommendView.setVisibility(page != null && page.pageType == 13 ? View.VISIBLE : View.GONE);
    }

    /**
     * The readers' comments for the book's comment page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCoverComment(CoverCommentEvent event) {
        if ("ReadBookActivity".equals(event.getTag()) && pageLoader != null) {
            pageLoader.setCommentData(event.getData());
        }
    }

    /**
     * The chapter-end recommendation's images arrived: the page showing it is drawn again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterEndRefresh(ChapterEndRefreshEvent event) {
        PageItem page = pageLoader == null ? null : pageLoader.getCurrentPage();
        if (page != null && page.getChapterId() == event.getChapterId()) {
            pageLoader.redrawCurrentPage(0);
        }
    }

    /**
     * The banner at the foot of the reader shows the ad that the banner helper holds for it, which
     * the helper rotates as its config says; none while the reader is ad-free.
     */
    private void refreshBottomBanner() {
        final WFADRespBean.DataBean.AdsBean ad = DeviceUtils.isAdFree() ? null : AdRuntime.BannerAdHelper.getInstance()
                .getAd(this, PrefsHelper.getPrefString("key_ad_screen_5"), 0, bookId, views.getPageType());
        if (ad == bottomBannerAd) {
            return;
        }
        bottomBannerAd = ad;
        views.adPageBottomBannerView.removeAllViews();
        views.adPageBottomBannerView.setVisibility(ad == null ? View.GONE : View.VISIBLE);
        if (ad == null) {
            return;
        }
        AdPageBottomBannerView banner = new AdPageBottomBannerView(this);
        banner.setBackgroundColor(getResources().getColor(R.color.reader_bg_default));
        banner.setAd(ad.getMaterial() != null ? ad.getMaterial().getTitle() : ad.getAd_app_info() == null ? null : ad.getAd_app_info().getApp_name(),
                ad.getAttach_detail() == null ? null : ad.getAttach_detail().getButton_text());
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(ad);
            }
        });
        views.adPageBottomBannerView.addView(banner);
    }

    /**
     * A banner ad was stocked: the banner takes it if it has none to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadBannerStock(ReadBannerStockEven event) {
        refreshBottomBanner();
    }

    /**
     * The banner's load failed: the banner shows what the helper falls back to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadBannerLoadFail(ReadBannerLoadFail event) {
        refreshBottomBanner();
    }

    /**
     * Auto-buy was switched on for this book elsewhere (batch buying, downloads): the reader
     * takes it, and reloads its chapters when it changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoBuyChange(AutoBuyChangeEvent event) {
        if (event.getBookId() == bookId && pageLoader != null) {
            pageLoader.setAutoBuy(event.getAutoBuy());
        }
    }

    /**
     * Coupons about to expire, as the chapter's answer reports them, are offered for the next
     * chapters once a chapter shows, as many times as the config allows.
     */
    private void offerExpiringCoupons(final int shownChapterId) {
        final CouponExpireData coupon = pageLoader == null ? null : pageLoader.getCouponData();
        if (coupon == null || coupon.getWill_expire_point() <= 0 || shownChapterId == couponChapterId
                || ReaderConfig2.getInstance().getCouponExpireShows(bookId) >= ReaderConfigUtil.getCouponExpireShowTimes() || isFinishing()) {
            return;
        }
        couponChapterId = shownChapterId;
        ReaderConfig2.getInstance().addCouponExpireShow(bookId);
        final int autoBuy = pageLoader.getReadStatus() == null ? 0 : pageLoader.getReadStatus().auto_buy;
        CouponExpireDialog.showCouponExpireDialog(bookId, shownChapterId, autoBuy, getSupportFragmentManager(), coupon,
                new CouponExpireDialog.CouponExpireListener() {
                    @Override
                    public void onRemoveNow(int willExpirePoint, int buyChapterCount, int newAutoBuy) {
                        if (newAutoBuy != autoBuy) {
                            pageLoader.setAutoBuy(newAutoBuy);
                            BookRepository.getInstance().setAutoBuyDefault(bookId, newAutoBuy);
                        }
                        BookRepository.getInstance().batchSubscribeChapters(bookId, shownChapterId, buyChapterCount, willExpirePoint, 0,
                                COUPON_TAG, null, null, null, null, null);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCouponBuy(ChapterBatchBuyRespBean resp) {
        if (!COUPON_TAG.equals(resp.getTag()) || pageLoader == null) {
            return;
        }
        if (resp.getCode() == 0) {
            pageLoader.reloadCurrentPage();
        } else {
            showMessage(resp.getMessage());
        }
    }

    /**
     * The text link underlined in a chapter opens its offer.
     */
    private void showTextLink(PageItem page) {
        AdRenderer chapter = pageLoader.getCurrentChapterRenderer();
        BookReadModel.ChapterTextAdInfo info = chapter == null ? null : chapter.getBottomLink();
        if (info == null) {
            return;
        }
        ChapterTextLinkDialog.newInstance(bookId, page.getChapterId(), getSupportFragmentManager(), info, null,
                new ChapterTextLinkDialog.ChargeDialogCallback() {
                    @Override
                    public void hideLoading() {
                    }

                    @Override
                    public void showMessage(String message) {
                        ReadBookActivity.this.showMessage(message);
                    }

                    @Override
                    public String getReferId() {
                        return getPvRefer();
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public String query() {
                        return null;
                    }
                });
    }

    /**
     * A page ad's close button: close this ad, all of them for a while, or remove them by a video
     * or VIP.
     */
    private void showCloseAdDialog(final AdController ad) {
        ReadConfigBean.PageCloseAdConfModel conf = ad.getPageBtnData();
        CloseAdDialog dialog = new CloseAdDialog(this);
        dialog.setPageCloseAdConf(conf == null ? new ReadConfigBean.PageCloseAdConfModel() : conf);
        dialog.setVideoVisible(ad.getEncourageVideoState() != 0);
        dialog.setListener(new CloseAdDialog.CloseAdListener() {
            @Override
            public void onVipClick(Dialog dialog, View v) {
                dialog.dismiss();
                showGetVipDialog();
            }

            @Override
            public void onVideoClick(Dialog dialog, View v) {
                dialog.dismiss();
                showRemoveAdDialog(ad);
            }

            @Override
            public void onCloseAdClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onCloseAdCurrentClick(Dialog dialog, View v, int adPosition) {
                dialog.dismiss();
                ad.releaseAdView();
                pageLoader.redrawCurrentPage(0);
            }

            @Override
            public void onRecommendClick(Dialog dialog, View v) {
                dialog.dismiss();
                PersonalAdSettingActivity.startActivity(ReadBookActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * The chapter ad's remove-ad offer: a video watched removes the ads.
     */
    private void showRemoveAdDialog(final AdController ad) {
        ReadConfigBean.ChapterAdInfo adConfig = pageLoader.getReadConfig().getAdConfig();
        RewardDialog dialog = new RewardDialog(this);
        if (adConfig != null && adConfig.remove_ad_option != null) {
            dialog.setOption(adConfig.remove_ad_option);
        }
        dialog.setListener(new RewardDialog.RewardListener() {
            @Override
            public void onVideoClick(Dialog dialog, View v) {
                dialog.dismiss();
                AdManager.getInstance().showRewardVideo(ReadBookActivity.this, ad.getSlotId(), "read_remove_ad", true, null, rewardCallback(new RewardAdListener() {
                    @Override
                    public void onAdReady() {
                    }

                    @Override
                    public void onAdClose(boolean isSuccess) {
                    }

                    @Override
                    public void onAdVideoPlay() {
                    }

                    @Override
                    public void onReward() {
                        ad.releaseAdView();
                        pageLoader.redrawCurrentPage(0);
                    }
                }));
            }

            @Override
            public void onCloseAdClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hands a reward video's steps on to the listener: ready once loaded, played once shown, the
     * reward, and the close with whether it was rewarded.
     */
    private static AdCallback2 rewardCallback(final RewardAdListener listener) {
        return new AdCallback2.AdCallbackAdapter() {
            private boolean rewarded;

            @Override
            public void onLoaded(WFADRespBean.DataBean.AdsBean ad, boolean isPreload, int scene) {
                listener.onAdReady();
            }

            @Override
            public void onShow(WFADRespBean.DataBean.AdsBean ad) {
                listener.onAdVideoPlay();
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean ad, int amount) {
                rewarded = true;
                listener.onReward();
            }

            @Override
            public void onClosed(WFADRespBean.DataBean.AdsBean ad) {
                listener.onAdClose(rewarded);
            }
        };
    }

    private void showGetVipDialog() {
        new GetVipDialog(this, new GetVipDialog.GetVipListener() {
            @Override
            public void onOkClick(String awardUrl) {
                if (TextUtils.isEmpty(awardUrl)) {
                    IntentUtil.openVip(ReadBookActivity.this, "wkr25");
                } else {
                    IntentUtil.openUrl(ReadBookActivity.this, awardUrl);
                }
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void reportStat(boolean click, String page, String id) {
            }
        }, false).show();
    }

    /**
     * A VIP chapter paid for with coins reminds that VIP reads it free, as often as the remind
     * config allows: show_times_perperiod shows in each show_period, show_frequency apart, then
     * none for wait_period (all in seconds).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipRemind(VipRemindEvent event) {
        if (event.getBookId() != bookId || isFinishing() || !UserManager.getUserAccount().isVipOpen()
                || UserManager.getUserAccount().isVip()) {
            return;
        }
        ReaderConfig2 config = ReaderConfig2.getInstance();
        long now = System.currentTimeMillis();
        if (config.hasVipRemindWaitPeriodDate()) {
            if (now - config.getVipRemindWaitPeriodDate() < ReaderConfigUtil.getVipRemindWaitPeriod() * 1000) {
                return;
            }
            config.clearVipRemindWaitPeriodDate();
        }
        if (!config.hasVipRemindShowPeriodDate()
                || now - config.getVipRemindShowPeriodDate() >= ReaderConfigUtil.getVipRemindShowPeriod() * 1000) {
            config.setVipRemindShowPeriodDate(now);
            config.setVipRemindDialogShowTimesV2(0);
        }
        int times = config.getVipRemindDialogShowTimesV2();
        if (times >= ReaderConfigUtil.getVipRemindShowTimesPerPeriod()) {
            config.clearVipRemindShowPeriodDate();
            config.setVipRemindWaitPeriodDate(now);
            return;
        }
        if (now - config.getVipRemindDialogLastShowTimestampV2() < ReaderConfigUtil.getVipRemindShowFrequency() * 1000) {
            return;
        }
        config.setVipRemindDialogShowTimesV2(times + 1);
        config.setVipRemindDialogLastShowTimestampV2(now);
        new ComingSoonDialog(this).setListener(new ComingSoonDialog.ComingSoonListener() {
            @Override
            public void onConfirm() {
                IntentUtil.openVip(ReadBookActivity.this, "wkr25");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        }).showWithContent(getString(UserManager.getUserAccount().isVipExpired() ? R.string.vip_open_continue : R.string.title_vip),
                getString(R.string.vip_mark_long));
    }

    /**
     * A paid chapter read free (a free version or channel, a free-read user or book) says that the
     * app pays for it, once a chapter, at most max_show_times a book and pop_chapter_gap chapters
     * apart.
     */
    private void offerFreeFakePay(int shownChapterId) {
        BookChapterModel chapter = pageLoader == null ? null : pageLoader.getCurrentChapter();
        if (chapter == null || chapter.id != shownChapterId || chapter.vip < 1 || chapter.buy == 1 || isFinishing()
                || !(DeviceUtils.isFreeChannel() || DeviceUtils.isFreeVersion() || DeviceUtils.isFreeReadUser()
                || pageLoader.getReadConfig().isFreeReadMode())
                || PrefsHelper.isFreeFakePayShowed(bookId, chapter.id)
                || freeFakePayShows >= ReaderConfigUtil.getFreeFakePayPopMaxShowTimes()
                || freeFakePayShows > 0 && chapter.seq_id - freeFakePaySeq < ReaderConfigUtil.getFreeFakePayPopChapterGap()) {
            return;
        }
        freeFakePayShows++;
        freeFakePaySeq = chapter.seq_id;
        PrefsHelper.addFreeFakePayShowedChapter(bookId, chapter.id);
        new CountdownDialog(this).showWithBackground(ReaderThemeHelper.createBackground(pageLoader.getThemeResource()).getColor());
    }

    /**
     * Reading time, kept across books, is added up while pages show; once it passes the guide-pay
     * limit, the guide page offers paying for reading on, once.
     */
    private void checkGuidePayTime() {
        if (countGuidePayTime() < ReaderConfigUtil.getGuidePayLimitTime() * 1000L
                || PrefsHelper.getGuidePayTimeRemind() != 0 || pageLoader == null || isFinishing()) {
            return;
        }
        GuidePayPageBean.GuidePageItem item = ReaderConfigUtil.getGuidePayPageItem();
        AdRenderer chapter = pageLoader.getCurrentChapterRenderer();
        if (item == null || chapter == null) {
            return;
        }
        PrefsHelper.setGuidePayTimeRemind(1);
        startActivityForResult(new Intent(this, TimeoutGuidePayActivity.class)
                .putExtra("wkwfreader.intent.extra.data", pageLoader.getThemeResource())
                .putExtra("guide_page_item", item)
                .putExtra("wkwfreader.intent.extra.BOOK_NAME", getBookName())
                .putExtra("book_id", bookId)
                .putExtra("seq_id", chapter.getSeqId()), GUIDE_PAY_REQUEST);
    }

    private long countGuidePayTime() {
        long now = SystemClock.elapsedRealtime();
        long readTime = PrefsHelper.getGuidePayTime() + (guidePayClock > 0 ? now - guidePayClock : 0);
        guidePayClock = now;
        PrefsHelper.setGuidePayTime(readTime);
        return readTime;
    }

    /**
     * The guide page paid (0 for VIP, 1 for a charge): the chapter is read again as the account
     * now allows, and a charge is followed by the pay feedback offer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == READ_SETTING_REQUEST && resultCode == RESULT_OK && data != null && pageLoader != null) {
            // The settings screen hands back what changed, keyed as it keeps them: 4 the page
            // mode, 8 night mode; the loader lays the page out again for the rest.
            if (data.hasExtra(String.valueOf(4))) {
                views.readView.setPageMode(ReaderConfig2.getInstance().getPageMode());
                markPageMode(scrollAdapter != null ? -1 : ReaderConfig2.getInstance().getPageMode());
            }
            if (data.hasExtra(String.valueOf(8))) {
                nightMode = ReaderConfig2.getInstance().isNightMode();
                views.nightModeText.setText(nightMode ? R.string.read_day_mode : R.string.read_setting_night);
                pageLoader.setNightMode(nightMode);
            }
            pageLoader.restoreFromIntent(data);
            return;
        }
        if (requestCode != GUIDE_PAY_REQUEST || resultCode != RESULT_OK || data == null || pageLoader == null) {
            return;
        }
        int paid = data.getIntExtra("wkwfreader.intent.extra.data", 2);
        if (paid == 0 || paid == 1) {
            pageLoader.reloadCurrentPage();
        }
        PayFeedbackInfo feedback = pageLoader.getPayFeedbackInfo();
        if (paid == 1 && feedback != null && feedback.items != null && !isFinishing()) {
            new PayFeedbackDialog(this, feedback.items).setStatParams(getPageCode(), getExtSourceId(), null).show();
        }
    }

    /**
     * Reading time counted so far is reported when the reader leaves the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (readTimeTracker != null) {
            readTimeTracker.flush();
        }
        countGuidePayTime();
        guidePayClock = 0;
        AdRuntime.BannerAdHelper.getInstance().pauseTimer();
    }

    @Override
    protected void onDestroy() {
        if (readTimeTracker != null) {
            readTimeTracker.stop();
            readTimeTracker = null;
        }
        AdRuntime.BannerAdHelper.getInstance().stopTimerIfRunning();
        AudioPlayerManager.removeListener(audioListener);
        FontDownloadManager.getInstance().removeListener(fontListener);
        views.audioViewGroup.removeCallbacks(audioProgressTick);
        if (pageLoader != null) {
            pageLoader.release();
            pageLoader = null;
        }
        super.onDestroy();
    }

    /** The reader draws its own night palette, so the window takes no night mask. */
    @Override
    protected boolean isNightMaskEnabled() {
        return false;
    }

    @Override
    public int getBookId() {
        return bookId;
    }

    /**
     * Vertical scroll mode lists the open chapter's pages, ending in its chapter menu.
     */
    private void initScrollMode(final View layout) {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        views.wapRecyclerView.setLayoutManager(manager);
        scrollAdapter = new ReadBookAdapter(this, manager);
        scrollAdapter.setPageActionListener(new ReadBookAdapter.OnPageActionListener() {
            @Override
            public void onPageClick(PageItem page, AdRenderer pageList) {
                if (page.getAdPresenter().getAdData() != null) {
                    onAdClick(page.getAdPresenter().getAdData());
                }
            }

            @Override
            public void onPreChapter() {
                layout.findViewById(R.id.prev_chapter).performClick();
            }

            @Override
            public void onNextChapter() {
                layout.findViewById(R.id.next_chapter).performClick();
            }

            @Override
            public void onDirectoryClick() {
                views.chapterListLayout.performClick();
            }
        });
        views.wapRecyclerView.setAdapter(scrollAdapter);
        layout.findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);
    }

    /**
     * The menu's 上一章 and 下一章 open the chapter at its start, as a chapter picked in the catalogue.
     */
    private void openChapter(BookChapterModel chapter) {
        if (chapter != null) {
            pageLoader.jumpToChapter(0, chapter.id);
        }
    }

    private void initMenu(View layout) {
        views.finishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.findViewById(R.id.prev_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageLoader != null && pageLoader.isAfterLastChapter()) {
                    openChapter(pageLoader.getPreviousChapter());
                }
            }
        });
        layout.findViewById(R.id.next_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageLoader != null && pageLoader.hasNextChapterInRange()) {
                    openChapter(pageLoader.findNextChapter());
                }
            }
        });
        views.chapterListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadBookActivity.this, BookChapterActivity.class);
                intent.putExtra("book_id", bookId);
                startActivity(intent);
            }
        });
        views.nightModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightMode = !nightMode;
                ReaderConfig2.getInstance().setNightMode(nightMode);
                views.nightModeText.setText(nightMode ? R.string.read_day_mode : R.string.read_setting_night);
                if (pageLoader != null) {
                    pageLoader.setNightMode(nightMode);
                    pageLoader.setReadTheme(nightMode ? 1 : 0);
                    pageLoader.refreshThemeColors(true);
                }
            }
        });
        views.nightModeText.setText(nightMode ? R.string.read_day_mode : R.string.read_setting_night);
        final int minFontSp = getResources().getInteger(R.integer.reading_min_unbought_text_sp_size);
        views.fontSizeText.setText(String.valueOf(ReaderConfig2.getInstance().getFontSize()));
        views.fontSeekBar.setMax(getResources().getInteger(R.integer.reading_max_unbought_text_sp_size) - minFontSp);
        views.fontSeekBar.setProgress(ReaderConfig2.getInstance().getFontSize() - minFontSp);
        views.fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeTextSize(seekBar.getProgress() + minFontSp);
            }
        });
        views.incrementFontSizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(ReaderConfig2.getInstance().getFontSize() + 1);
            }
        });
        views.decrementFontSizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(ReaderConfig2.getInstance().getFontSize() - 1);
            }
        });
        views.fontStyleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FontChangeDialog(ReadBookActivity.this).setListener(new FontChangeDialog.FontChangeListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFontSelected() {
                        applySelectedFont();
                    }
                }).show();
            }
        });
        views.moreSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.moreSettingContainer.setVisibility(views.moreSettingContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        final View moreAction = layout.findViewById(R.id.action_add_more);
        moreAction.setVisibility(View.VISIBLE);
        moreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreSetting(v);
            }
        });
        views.downloadAction.setVisibility(View.VISIBLE);
        views.downloadAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReadBookActivity.this, DownloadActivity.class)
                        .putExtra("wkwfreader.intent.extra.BOOK_ID", bookId)
                        .putExtra("wkwfreader.intent.extra.CHAPTER_ID", pageLoader == null || pageLoader.getCurrentPage() == null ? 0 : pageLoader.getCurrentPage().getChapterId()));
            }
        });
        initSettingPanel(layout);
    }

    /**
     * The further settings under 更多, wired as the local reader wires its panel: brightness,
     * backgrounds (or the themes when the server picks theme mode), the page-turn modes and the
     * reading settings screen.
     */
    private void initSettingPanel(View layout) {
        BrightnessUtil.setBrightness(this, ReaderConfig2.getInstance().getBrightness());
        views.brightSeekBar.setMax(80);
        views.brightSeekBar.setProgress((int) Math.abs(ReaderConfig2.getInstance().getBrightness() * 100) - 21);
        views.brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyBrightness((progress + 21) / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SyncToastManager.getInstance().syncBrightness(ReaderConfig2.getInstance().getBrightness());
            }
        });
        views.brightSystemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system brightness is kept as a negative value, the reader's own as positive.
                float level = (views.brightSeekBar.getProgress() + 21) / 100f;
                applyBrightness(views.systemBrightCheck.isChecked() ? level : -level);
            }
        });
        views.systemBrightCheck.setChecked(ReaderConfig2.getInstance().getBrightness() < 0);
        final ImageView[] backgrounds = {views.background5, views.background1, views.background2, views.background3, views.background4, null, views.background6};
        for (int i = 0; i < backgrounds.length; i++) {
            if (backgrounds[i] == null) {
                continue;
            }
            final int index = i;
            backgrounds[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyBackground(index);
                }
            });
        }
        boolean themeMode = PrefsHelper.getThemeMode() != 0;
        views.backgroundGroup.setVisibility(themeMode ? View.GONE : View.VISIBLE);
        views.bookThemeGroup.setVisibility(themeMode ? View.VISIBLE : View.GONE);
        views.bookTheme4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadBookActivity.this, ThemeListActivity.class);
                intent.putExtra("book_id", bookId);
                ThemeClassifyResourceModel theme = pageLoader == null ? null : pageLoader.getThemeResource();
                if (theme != null) {
                    intent.putExtra("current_theme_id", theme.getId());
                }
                PageItem page = pageLoader == null ? null : pageLoader.getCurrentPage();
                if (page != null) {
                    intent.putExtra("book_current_chapter_first_page_content", page.getContent());
                }
                startActivity(intent);
            }
        });
        showThemeChoices();
        layout.findViewById(R.id.ly_up_down_cover).setVisibility(ReaderConfig2.getInstance().getReadBookUpDownCoverModeSwitch() ? View.VISIBLE : View.GONE);
        final boolean scrolling = ReaderConfig2.getInstance().isVerticalScrollMode();
        markPageMode(scrolling ? -1 : ReaderConfig2.getInstance().getPageMode());
        for (int i = 0; i < PAGE_MODES.length; i++) {
            final int mode = PAGE_MODES[i];
            layout.findViewById(PAGE_MODE_ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode >= 0) {
                        ReaderConfig2.getInstance().setPageMode(mode);
                        views.readView.setPageMode(mode);
                    }
                    markPageMode(mode);
                    if ((mode < 0) != scrolling) {
                        ReaderConfig2.getInstance().setReadBookVerticalScrollSwitch(mode < 0 ? 1 : 0);
                        reopenHere();
                    }
                }
            });
        }
        layout.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ReadBookActivity.this, ReadSettingActivity.class), READ_SETTING_REQUEST);
            }
        });
    }

    private void markPageMode(int mode) {
        for (int i = 0; i < PAGE_MODES.length; i++) {
            views.pageModelLayout.findViewById(PAGE_MODE_MARKS[i]).setVisibility(PAGE_MODES[i] == mode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Opens the reader again at the page shown, as a new layout needs.
     */
    private void reopenHere() {
        PageItem page = pageLoader == null ? null : pageLoader.getCurrentPage();
        if (page != null) {
            getIntent().putExtra("chapterid", page.getChapterId()).putExtra("chapter_offset", page.startIndex);
        }
        recreate();
    }

    private void applyBrightness(float brightness) {
        ReaderConfig2.getInstance().setBrightness(brightness);
        views.systemBrightCheck.setChecked(brightness < 0);
        BrightnessUtil.setBrightness(this, brightness);
    }

    /**
     * A background leaves night mode; index 0 is the default background (the fifth swatch).
     */
    private void applyBackground(int index) {
        if (nightMode) {
            nightMode = false;
            ReaderConfig2.getInstance().setNightMode(false);
            views.nightModeText.setText(R.string.read_setting_night);
        }
        ReaderConfig2.getInstance().setReaderBackground(index);
        if (pageLoader != null) {
            pageLoader.setNightMode(false);
            pageLoader.refreshThemeColors(true);
        }
    }

    /**
     * The first three stored themes, the one in use marked; a tap puts it on the page.
     */
    private void showThemeChoices() {
        final TextView[] slots = {views.bookTheme1, views.bookTheme2, views.bookTheme3};
        final List<ThemeClassifyResourceModel> themes = ThemeResourceManager.getInstance().getThemeList();
        ThemeClassifyResourceModel current = pageLoader == null ? null : pageLoader.getThemeResource();
        for (int i = 0; i < slots.length; i++) {
            final ThemeClassifyResourceModel theme = themes != null && i < themes.size() ? themes.get(i) : null;
            slots[i].setVisibility(theme == null ? View.GONE : View.VISIBLE);
            if (theme == null) {
                continue;
            }
            slots[i].setText(theme.getTitle());
            slots[i].setSelected(current != null && current.getId() == theme.getId());
            slots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTheme(theme);
                }
            });
        }
    }

    /**
     * A theme picked here or on the theme list is kept as the reader's choice and drawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleThemePicked(ThemeClassifyResourceModel theme) {
        applyTheme(theme);
    }

    private void applyTheme(ThemeClassifyResourceModel theme) {
        ThemeResourceManager.getInstance().saveTheme(theme);
        ThemeBookClassifyModel choice = new ThemeBookClassifyModel();
        choice.setThemeId(theme.getId());
        choice.setUserModify(1);
        ThemeResourceManager.getInstance().saveBookTheme(choice);
        PrefsHelper.setBookThemeSwitchId(theme.getId());
        if (pageLoader != null) {
            pageLoader.setThemeResource(theme);
            pageLoader.refreshThemeColors(true);
        }
        showThemeChoices();
    }

    /**
     * The text size, in sp, is stored and the open chapter is laid out again with it.
     */
    private void changeTextSize(int size) {
        // A+ and A- stop at the slider's ends, and the slider follows them.
        int minFontSp = getResources().getInteger(R.integer.reading_min_unbought_text_sp_size);
        int sp = Math.max(minFontSp, Math.min(getResources().getInteger(R.integer.reading_max_unbought_text_sp_size), size));
        ReaderConfig2.getInstance().setFontSpSize(sp);
        views.fontSizeText.setText(String.valueOf(sp));
        views.fontSeekBar.setProgress(sp - minFontSp);
        if (pageLoader != null) {
            pageLoader.scheduleScroll(DensityUtil.sp2px(this, sp));
        }
    }

    /**
     * The picked font, fetched when it was picked, goes on the page once it is unpacked.
     */
    private final FontDownloadManager.FontListener fontListener = new FontDownloadManager.FontListener() {
        @Override
        public void onProgress(FontInfoModel fontInfoModel, long currentSize, long totalSize) {
        }

        @Override
        public void onFinished(FontInfoModel fontInfoModel) {
            if (fontInfoModel != null && fontInfoModel.getDownload_status() == 1
                    && fontInfoModel.getId() == ReaderConfig2.getInstance().getReadFontStyleId()) {
                applySelectedFont();
            }
        }

        @Override
        public void onListLoaded(List<FontInfoModel> fontLists) {
        }
    };

    private void applySelectedFont() {
        if (pageLoader == null) {
            return;
        }
        FontInfoModel font = FontDownloadManager.getInstance().getFontById(ReaderConfig2.getInstance().getReadFontStyleId());
        Typeface typeface = null;
        if (font != null && font.getId() != 0 && new File(font.getTTFFilePath()).exists()) {
            typeface = Typeface.createFromFile(font.getTTFFilePath());
        } else if (font != null && font.getId() != 0) {
            // A font not on the device yet is fetched; the page keeps its font meanwhile.
            FontDownloadManager.getInstance().startDownload(font);
        }
        pageLoader.setTypeface(typeface);
        pageLoader.reloadCurrentPage();
    }

    private void showMoreSetting(View anchor) {
        if (pageLoader == null) {
            return;
        }
        int autoBuy = pageLoader.getReadStatus() == null ? 0 : pageLoader.getReadStatus().auto_buy;
        List<ShareInfoBean> shareInfoList = pageLoader.getShareInfoList();
        final PageItem page = pageLoader.getCurrentPage();
        final AdRenderer chapter = pageLoader.getCurrentChapterRenderer();
        boolean marked = page != null && chapter != null && chapter.hasBookmark(page.startIndex, page.endIndex);
        new MoreSettingPopup(this).showForBook(anchor, anchor, bookDetail, bookmarkVisible, marked, autoBuy, true, shareInfoList,
                new MoreSettingPopup.MoreSettingListener() {
                    @Override
                    public void onAutoBuyClick(View view, int orderSwitch) {
                        pageLoader.setAutoBuy(orderSwitch);
                        BookRepository.getInstance().setAutoBuyDefault(bookId, orderSwitch);
                    }

                    @Override
                    public void onShareClick(View view, ShareInfoBean shareInfo) {
                        shareBook();
                    }

                    @Override
                    public void onReportClick(View view) {
                        startActivity(new Intent(ReadBookActivity.this, FeedbackActivity.class));
                    }

                    @Override
                    public void onBookmarkClick(View view, boolean bChecked) {
                        BookmarkModel bookmark = pageLoader.buildBookmark();
                        if (bChecked && bookmark != null) {
                            BookRepository.getInstance().saveBookmark(bookmark.book_id, bookmark.chapter_id, bookmark.offset, bookmark.chapter_name, bookmark.content);
                            pageLoader.showBookmarkMark(bookmark);
                            showMessage(getString(R.string.bookmark_added));
                        } else if (!bChecked && page != null && chapter != null) {
                            // The page's marks go, here and on the server.
                            BookRepository.getInstance().uploadBookmarksInRange(bookId, chapter.getChapterId(), page.startIndex, page.endIndex, "delete_from_read");
                            chapter.removeBookmarks(page.startIndex, page.endIndex);
                            pageLoader.refreshCurrentPage();
                            showMessage(getString(R.string.bookmark_deleted));
                        }
                    }

                    @Override
                    public void onDetailClick(View view) {
                        ARouter.getInstance().build("/go/bookdetail").withInt("bookid", bookId).navigation(ReadBookActivity.this);
                    }
                });
    }

    /**
     * The book's share targets; a pick hands the book's name to the system's share sheet.
     */
    private void showShareDialog() {
        final ShareDialog dialog = new ShareDialog(this);
        dialog.setShareData(0, pageLoader.getShareInfoList());
        dialog.setCallback(new ShareDialog.ShareListener() {
            @Override
            public void onShare(ShareInfoBean shareInfoBean) {
                dialog.dismiss();
                shareBook();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private void shareBook() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, bookDetail == null ? "" : bookDetail.name);
        startActivity(Intent.createChooser(send, null));
    }

    private void toggleMenu() {
        int visibility = views.toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        views.toolbar.setVisibility(visibility);
        views.bottomLayout.setVisibility(visibility);
    }

    /**
     * Buys the chapter on screen; the answer comes back as a BuyBookRespBean tagged BUY_TAG.
     */
    private void buyCurrentChapter() {
        PageItem page = pageLoader == null ? null : pageLoader.getCurrentPage();
        if (page != null) {
            BookRepository.getInstance().buyChapters(bookId, Collections.singletonList(page.getChapterId()), BUY_TAG);
        }
    }

    /**
     * A bought chapter is loaded again, now whole; otherwise the server's message is shown and the
     * charge page opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBuyChapter(BuyBookRespBean resp) {
        if (!BUY_TAG.equals(resp.getTag()) || pageLoader == null) {
            return;
        }
        if (resp.getCode() == 0) {
            pageLoader.reloadCurrentPage();
        } else {
            showMessage(TextUtils.isEmpty(resp.getMessage()) ? getString(R.string.read_buy_failed) : resp.getMessage());
            ARouter.getInstance().build("/go/charge").withInt("bookid", bookId).navigation(this);
        }
    }

    /**
     * 批量购买 on a locked page: the batch panel of the book from that chapter, as the catalogue's
     * 仅下载 shows it; the chapters it buys open on the page.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleBatchFaceValue(ChapterSubscribeFaceValueRespBean resp) {
        if (!BATCH_TAG.equals(resp.getTag()) || isFinishing()) {
            return;
        }
        final ChapterSubscribeFaceValueRespBean.DataBean data = resp.getData();
        if (resp.getCode() != 0 || data == null) {
            showMessage(getString(R.string.load_failed_retry));
            return;
        }
        final boolean isTableEmpty = BookRepository.getInstance().isChapterTableEmpty(bookId);
        BookChapterModel chapter = BookDetailDao.forBook(bookId).getChapterById(data.getChapter_id());
        final List<BookChapterModel> list = BookDetailDao.forBook(bookId).getChaptersFrom(chapter == null ? 0 : chapter.seq_id);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (batchSubscribeView == null) {
                    batchSubscribeView = (NewChapterBatchSubscribeView) views.newBatchSubscribeStub.inflate();
                    batchSubscribeView.setBatchSubscribeListener(batchSubscribeCallback);
                }
                batchSubscribeView.bindData("ReadBook", getPageCode(), bookId, data.getChapter_id(), isTableEmpty, data, true, false,
                        bookDetail == null ? 0 : bookDetail.in_app, null, list);
            }
        });
    }

    private final BatchSubscribeCallback batchSubscribeCallback = new BatchSubscribeCallback() {
        @Override
        public Activity getActivity() {
            return ReadBookActivity.this;
        }

        @Override
        public String getStatPageId() {
            return getPageCode();
        }

        @Override
        public String getStatSourceId() {
            return getExtSourceId();
        }

        @Override
        public void onChaptersBought(List<Integer> chapters) {
            if (pageLoader != null) {
                pageLoader.reloadCurrentPage();
            }
        }

        @Override
        public void setPayInProgress(boolean inProgress) {
        }

        @Override
        public void showLoading(String message) {
            loadingDialog = new LoadingDialog(ReadBookActivity.this);
            loadingDialog.showLoadingWithMessage(message);
        }

        @Override
        public void showVipPage() {
            IntentUtil.openVip(ReadBookActivity.this, "wkr230105");
        }

        @Override
        public void onChapterReady(int chapterId) {
        }

        @Override
        public void dismissLoading() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            ReadBookActivity.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public void onHidden() {
        }

        @Override
        public void onBatchSuccess() {
            new PaySuccessDialog(ReadBookActivity.this).showDialog(User.getInstance().getBalance(), null, null);
        }
    };

    // ReadView.Helper

    public boolean hasNext() {
        return pageLoader != null && pageLoader.isPaidContentMode();
    }

    public boolean hasPrevious() {
        return pageLoader != null && pageLoader.isPageFlipAnimated();
    }

    public void onNextPageDrawn(Canvas bitmapCanvas, Canvas uiCanvas, int type) {
        if (pageLoader != null) {
            pageLoader.movePage(type);
        }
    }

    public void onPreviousPageDrawn(Canvas bg, Canvas canvas, int type) {
        if (pageLoader != null) {
            pageLoader.preloadTimed(type);
        }
    }

    public boolean hasNextExtraPage(Canvas bg, Canvas canvas) {
        return false;
    }

    public boolean hasPreviousExtraPage(Canvas bg, Canvas canvas) {
        return false;
    }

    public void onPageTurnEnd(boolean userAction, AnimationProvider.Direction direction) {
        if (userAction) {
            views.readView.resetTouch();
        }
    }

    public void onTurnDirectionChanged(AnimationProvider.Direction direction, boolean animationDone) {
    }

    /**
     * Taps on the buy page's buttons buy the chapter, open batch buying or switch auto-buy; a tap
     * on an error page's button loads the chapter again.
     */
    public boolean onPageClick(float x, float y) {
        return pageLoader != null && onPageTap(pageLoader.getCurrentPage(), x, y);
    }

    /**
     * A tap on a page of the scrolling reader acts on that page as on the page reader.
     */
    public boolean handlePageClick(int position, AdRenderer chapter, PageItem page, float x, float y) {
        return pageLoader != null && onPageTap(page, x, y);
    }

    /**
     * A tap on a page of the scrolling list acts on what it hits, else opens or closes the menu.
     */
    public boolean onScrollPageTouch(int position, AdRenderer chapter, PageItem page, float x, float y) {
        if (handlePageClick(position, chapter, page, x, y)) {
            return true;
        }
        onPageBlankClick();
        return false;
    }

    public void onPageBlankClick() {
        toggleMenu();
    }

    /**
     * A page ad's click opens it; a click that the configured click rule flags is confirmed first.
     */
    private void onAdClick(WFADRespBean.DataBean.AdsBean adData) {
        AdPageClickHelper helper = AdPageClickHelper.getInstance(this);
        if (!helper.isClickValid(adData)) {
            openAd(adData);
            return;
        }
        helper.showConfirmDialog(adData.isDownloadType() ? 3 : 0, this, adData, new AdPageClickHelper.AdClickListener() {
            @Override
            public void onConfirm(WFADRespBean.DataBean.AdsBean ad) {
                openAd(ad);
            }

            @Override
            public void onDismissed(WFADRespBean.DataBean.AdsBean ad, DialogInterface dialog) {
            }

            @Override
            public void onCancel(WFADRespBean.DataBean.AdsBean ad) {
            }

            @Override
            public void onOpenDetail(WFADRespBean.DataBean.AdsBean ad) {
                openAd(ad);
            }

            @Override
            public void onShown(WFADRespBean.DataBean.AdsBean ad) {
            }
        });
    }

    private void openAd(WFADRespBean.DataBean.AdsBean ad) {
        if (ad.isDownloadType()) {
            ad.executeDownloadClick(this, 0);
        } else {
            ad.executeRedirectClick(this);
        }
    }

    private boolean onPageTap(PageItem page, float x, float y) {
        if (views.toolbar.getVisibility() == View.VISIBLE) {
            toggleMenu();
            return true;
        }
        if (pageLoader.isTouchOnBottomLayout(page, x, y)) {
            buyCurrentChapter();
            return true;
        }
        if (pageLoader.isTapOnBottomLayout(page, x, y)) {
            BookRepository.getInstance().fetchChapterSubscribeFaceValue(bookId, page.getChapterId(), BATCH_TAG);
            return true;
        }
        if (pageLoader.isTouchOnRankButton(page, x, y)) {
            int autoBuy = pageLoader.isAdEnabled() ? 0 : 1;
            pageLoader.setAutoBuy(autoBuy);
            BookRepository.getInstance().setAutoBuyDefault(bookId, autoBuy);
            pageLoader.refreshCurrentPage();
            return true;
        }
        if (page != null && page.pageType == -1 && page.isTouchInside(x, y)) {
            pageLoader.reopenCurrentChapter();
            return true;
        }
        if (page != null && page.isTextLinkTouched(x, y)) {
            showTextLink(page);
            return true;
        }
        AdController ad = page == null ? null : page.getAdPresenter();
        if (ad != null && ad.isTouchOnCloseButton(x, y)) {
            showCloseAdDialog(ad);
            return true;
        }
        if (ad != null && ad.isTouchOnRemoveAd(x, y)) {
            showRemoveAdDialog(ad);
            return true;
        }
        if (ad != null && ad.getAdData() != null && ad.isClicked(x, y)) {
            onAdClick(ad.getAdData());
            return true;
        }
        if (pageLoader.isShareTapped(page, x, y, this)) {
            showShareDialog();
            return true;
        }
        if (page != null && page.pageType == 7 && page.isCoverTouched(x, y) && bookDetail != null) {
            IntroDialog intro = new IntroDialog(this);
            intro.bindModel(bookDetail);
            intro.show();
            return true;
        }
        ChapterEndRecommendManager end = ChapterEndRecommendManager.getInstance();
        if (page != null && page.isChapterEnd() && end.isInsideRect(x, y)) {
            end.dismiss();
            return true;
        }
        ChapterBannerBookModel book = page != null && page.isChapterEnd() && end.getType() == 0 ? end.getBanner(page.getChapterId()) : null;
        if (book != null && end.isAddShelfClicked((int) x, (int) y)) {
            PickupPresenter.getInstance().addToBookshelf(book.getId(), true, null, getExtSourceId(), getPageCode(), book.getUpack_rec_id(), book.getCpack_uni_rec_id(), true);
            end.markOnBookshelf(book.getId());
            pageLoader.refreshCurrentPage();
            return true;
        }
        AdRenderer chapter = pageLoader.getCurrentChapterRenderer();
        if (book != null && chapter != null && end.onRefreshClick((int) x, (int) y, bookId, chapter.getSeqId(), chapter.getMaxSeqId())) {
            return true;
        }
        if (book != null && end.isHotWordClicked((int) x, (int) y)) {
            IntentUtil.startSearchWithKeyword(this, end.getHotWordAt((int) x, (int) y));
            return true;
        }
        if (book != null && (end.isReadBtnClicked((int) x, (int) y) || end.isInsideAdArea((int) x, (int) y))) {
            IntentUtil.startReaderFromRecommend(this, book.getId(), book.getUpack_rec_id(), book.getCpack_uni_rec_id());
            return true;
        }
        ChapterBannerBookModel banner = pageLoader.getBannerAt(page, x, y);
        if (banner != null) {
            BookLongDescriptionDialog dialog = new BookLongDescriptionDialog(this);
            dialog.setDescription(banner.getId(), banner.getDescription());
            dialog.applyTheme(pageLoader.getThemeResource());
            dialog.show();
            return true;
        }
        int commentIndex = page == null ? -1 : page.getCommentIndexAt(x, y);
        if (commentIndex >= 0) {
            CommentDialog comment = new CommentDialog(this);
            comment.setData(page.getCommentData().getList().get(commentIndex), commentIndex, getReportModel());
            comment.show();
            return true;
        }
        if (page != null && page.isBookCommentTouched(x, y)) {
            ReadDetailCommentDialog comments = new ReadDetailCommentDialog(this, bookId);
            comments.applyTheme(pageLoader.getThemeResource());
            comments.show();
            return true;
        }
        return false;
    }

    public void onMenuAreaClick(float x, float y) {
        toggleMenu();
    }

    public boolean onLongClickAt(float x, float y) {
        return false;
    }

    public void onLongPress(float x, float y) {
    }

    public void onTouchDown(MotionEvent event) {
        PageItem page = pageLoader == null ? null : pageLoader.getCurrentPage();
        if (page != null && page.getAdPresenter() != null) {
            AdPageClickHelper.getInstance(this).recordTouch(event.getX(), event.getY(), page.getAdPresenter());
        }
    }

    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        return false;
    }

    public boolean onTouchEnd(MotionEvent event, boolean fromLeft) {
        return false;
    }

    public boolean isTouchEnabled() {
        return pageLoader != null;
    }

    public boolean isTouchIntercepted(float x, float y) {
        return false;
    }

    public boolean interceptTouch() {
        return false;
    }

    public boolean isLoadFailed() {
        PageItem page = pageLoader == null ? null : pageLoader.getCurrentPage();
        return page != null && page.pageType == -1;
    }

    public boolean isNotchFillEnabled() {
        return false;
    }

    public void onCornerFillColorChanged(int backgroundColor) {
    }

    public void onExtraDraw(Canvas bitmapCanvas, Canvas uiCanvas, boolean isUserAction) {
    }

    public Canvas getShownCanvas() {
        return views.readView.getShownCanvas();
    }

    public Canvas getAnimationCanvas() {
        return views.readView.getAnimationCanvas();
    }

    public int getPageWidth() {
        return views.readView.getMeasuredWidth();
    }

    public int getPageHeight() {
        return views.readView.getMeasuredHeight();
    }

    // BookPageLoader.ReadPageCallback

    @Override
    public boolean isAdAttached() {
        return false;
    }

    @Override
    public boolean isPageVisible(int index) {
        return false;
    }

    @Override
    public void invalidateView() {
        views.readView.postInvalidate();
    }

    @Override
    public boolean hasAd() {
        return false;
    }

    @Override
    public Canvas getDrawCanvas() {
        return getShownCanvas();
    }

    @Override
    public Canvas getBackCanvas() {
        return getAnimationCanvas();
    }

    @Override
    public int getViewWidth() {
        return getPageWidth();
    }

    @Override
    public int getViewHeight() {
        return getPageHeight();
    }

    /**
     * The chapter seek bar shows the chapter's place among the book's chapters.
     */
    @Override
    public void scrollTo(final int total, final int current) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.chapterProgressSeekBar.setMax(Math.max(total, 1));
                views.chapterProgressSeekBar.setProgress(current);
            }
        });
    }

    @Override
    public void invalidateRect(int index, Rect rect) {
        if (rect == null) {
            invalidateView();
        } else {
            views.readView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public void bindPage(@NonNull AdRenderer adRenderer, @NonNull PageItem pageItem) {
        if (readTimeTracker != null && pageItem != shownPage) {
            if (shownPage != null) {
                readTimeTracker.onPageEnd(shownPage);
                readTimeTracker.onPageStart(shownPage.getChapterId(), shownPage.getPageStyle());
            }
            readTimeTracker.onPageSwitch(pageItem.getChapterId(), pageItem.getPageStyle());
            readTimeTracker.onPageEnter(pageItem);
            shownPage = pageItem;
        }
        final String name = adRenderer.getChapterName();
        if (bookEndAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.bookEndRecommendView.setVisibility(pageItem.pageType == 13 ? View.VISIBLE : View.GONE);
                }
            });
        }
        final int shownChapterId = adRenderer.getChapterId();
        if (scrollAdapter != null && scrollAdapter.getPageList() != adRenderer) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollAdapter.setPageList(adRenderer);
                    views.wapRecyclerView.scrollToPosition(0);
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.toolbar.setTitle(name);
                offerExpiringCoupons(shownChapterId);
                checkGuidePayTime();
                offerFreeFakePay(shownChapterId);
                refreshBottomBanner();
            }
        });
    }

    @Override
    public List<AdRenderer> getChapterPages() {
        // The chapters laid out on screen: the scrolling list's, else the page reader's.
        List<AdRenderer> chapters = new ArrayList<>();
        AdRenderer shown = scrollAdapter != null ? scrollAdapter.getPageList() : pageLoader == null ? null : pageLoader.getCurrentChapterRenderer();
        if (shown != null) {
            chapters.add(shown);
        }
        return chapters;
    }

    @Override
    public void clearSelection() {
        hideLoading();
    }

    @Override
    public boolean isAdShown() {
        return false;
    }

    @Override
    public void onChapterStart() {
        invalidateView();
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    @Override
    public void onPageChanged() {
        invalidateView();
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.loadProgressBar.setVisibility(View.GONE);
                views.loadContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A page-sized frame in the page background, drawn while a book opens.
     */
    @Override
    public Bitmap getPageBitmap() {
        if (pageBitmap == null) {
            pageBitmap = Bitmap.createBitmap(Math.max(getPageWidth(), 1), Math.max(getPageHeight(), 1), Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(getResources().getColor(R.color.reader_bg_default));
        }
        return pageBitmap;
    }

    /**
     * The chapter progress as seq out of max.
     */
    @Override
    public void invalidateRegion(int seqId, int maxSeqId) {
        scrollTo(maxSeqId, seqId);
    }

    @Override
    public void notifyPageChanged() {
        invalidateView();
    }

    @Override
    public void clearCanvas() {
        Canvas canvas = getShownCanvas();
        if (canvas != null) {
            canvas.drawColor(getResources().getColor(R.color.reader_bg_default));
        }
        invalidateView();
    }

    @Override
    public void showMessage(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReadBookActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setBackgroundColor(@ColorInt final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.readerLayout.setBackgroundColor(color);
            }
        });
    }

    @Override
    public void setBookmarkVisible(boolean visible) {
        this.bookmarkVisible = visible;
    }

    @Override
    public WifiAdRequestDataBean.Story getStoryAd() {
        return null;
    }

    @Override
    public ReportBaseModel getReportModel() {
        return new ReportBaseModel(getExtSourceId(), getPageCode(), bookId, null);
    }

    @Override
    public String getPageCode() {
        return "wkr25";
    }

    @Override
    public String getPvRefer() {
        return getIntent().getStringExtra("from");
    }

    @Override
    public String getBookName() {
        return bookDetail == null ? null : bookDetail.name;
    }
}
