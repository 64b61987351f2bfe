package com.zennora.reader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.bean.ReadOpenSlowBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.dialog.BookLongDescriptionDialog;
import com.zennora.reader.dialog.ChapterTextLinkDialog;
import com.zennora.reader.dialog.CouponExpireDialog;
import com.zennora.reader.dialog.GetVipDialog;
import com.zennora.reader.dialog.FontChangeDialog;
import com.zennora.reader.dialog.IntroDialog;
import com.zennora.reader.dialog.LevelToastDialog;
import com.zennora.reader.dialog.MoreSettingPopup;
import com.zennora.reader.dialog.NetworkSlowTipDialog;
import com.zennora.reader.dialog.ReadLevelUpDialog;
import com.zennora.reader.dialog.RedPacketDialog;
import com.zennora.reader.dialog.ShareDialog;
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
import com.zennora.reader.engine.readtime.ReadTimeTracker;
import com.zennora.reader.event.ChapterEndRefreshEvent;
import com.zennora.reader.event.RedPacketNeedQueryEvent;
import com.zennora.reader.event.UserLevelChangedEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.QuitBookInfoBean;
import com.zennora.reader.mvp.model.RespBean.QuitRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.RedPacketStatusRespBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.FontDownloadManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.ReaderPageViews;
import com.zennora.reader.mvp.presenter.RedPacketController;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.view.ReadView;
import com.zennora.reader.view.animation.AnimationProvider;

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
    // The batch buy the coupon-expire dialog starts, with the coupons about to expire.
    private static final String COUPON_TAG = "READ_COUPON_SUBSCRIBE";
    private static final String RED_PACKET_TAG = "ReadBookActivity.redPacket";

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
    private int couponExpireShows;
    private int couponChapterId;

    private final ReaderCallback readerCallback = new ReaderCallback() {
        @Override
        public void onBookDetailLoaded(BookDetailModel detail) {
            bookDetail = detail;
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
        views.toolbar.setVisibility(View.GONE);
        views.bottomLayout.setVisibility(View.GONE);
        initMenu(layout);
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

    private void readIntent(Intent intent) {
        bookId = intent.getIntExtra("bookid", 0);
        chapterId = intent.getIntExtra("chapterid", 0);
        chapterOffset = intent.getIntExtra("chapter_offset", 0);
    }

    private void openBook() {
        BookShelfModel shelfBook = PickupPresenter.getInstance().getShelfBook(bookId);
        pageLoader = new BookPageLoader(bookId, shelfBook, this, readerCallback, null);
        readTimeTracker = new ReadTimeTracker(bookId);
        readTimeTracker.setBookEngine(pageLoader);
        shownPage = null;
        pageLoader.openBook(chapterId, chapterOffset, false, false, true, false);
        // What to offer on leaving the book.
        quitRecommend = null;
        BookRepository.getInstance().fetchQuitRecommend(bookId, 0);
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
                        pageLoader.refreshCurrentPage2();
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
     * Leaving a book that is not on the shelf asks first whether to add it.
     */
    @Override
    public void onBackPressed() {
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
     * Coupons about to expire, as the chapter's answer reports them, are offered for the next
     * chapters once a chapter shows, as many times as the config allows.
     */
    private void offerExpiringCoupons(final int shownChapterId) {
        final CouponExpireData coupon = pageLoader == null ? null : pageLoader.getCouponData();
        if (coupon == null || coupon.getWill_expire_point() <= 0 || shownChapterId == couponChapterId
                || couponExpireShows >= ReaderConfigUtil.getCouponExpireShowTimes() || isFinishing()) {
            return;
        }
        couponChapterId = shownChapterId;
        couponExpireShows++;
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
        AdRenderer chapter = pageLoader.getCurrentChapter3();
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
                AdManager.getInstance().showRewardVideo(ReadBookActivity.this, ad.getSlotId(), "read_remove_ad", true, null, null);
            }

            @Override
            public void onCloseAdClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onCancel5(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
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
     * Reading time counted so far is reported when the reader leaves the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (readTimeTracker != null) {
            readTimeTracker.flush();
        }
    }

    @Override
    protected void onDestroy() {
        if (readTimeTracker != null) {
            readTimeTracker.stop();
            readTimeTracker = null;
        }
        if (pageLoader != null) {
            pageLoader.release();
            pageLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public int getBookId() {
        return bookId;
    }

    public BookPageLoader getPageLoader() {
        return pageLoader;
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
                    pageLoader.initReadPosition();
                }
            }
        });
        layout.findViewById(R.id.next_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageLoader != null && pageLoader.hasNextChapterInRange()) {
                    pageLoader.reload();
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
                views.nightModeText.setText(nightMode ? R.string.read_day_mode : R.string.read_setting_night);
                if (pageLoader != null) {
                    pageLoader.setNightMode(nightMode);
                    pageLoader.setReadTheme(nightMode ? 1 : 0);
                    pageLoader.refreshThemeColors(true);
                }
            }
        });
        views.fontSizeText.setText(String.valueOf(ReaderConfig2.getInstance().getFontSize()));
        views.fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeTextSize(seekBar.getProgress() + getResources().getInteger(R.integer.reading_min_unbought_text_sp_size));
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
                showMoreSetting(v);
            }
        });
    }

    /**
     * The text size, in sp, is stored and the open chapter is laid out again with it.
     */
    private void changeTextSize(int sp) {
        ReaderConfig2.getInstance().setFontSpSize(sp);
        views.fontSizeText.setText(String.valueOf(sp));
        if (pageLoader != null) {
            pageLoader.scheduleScroll(DensityUtil.sp2px(this, sp));
        }
    }

    private void applySelectedFont() {
        if (pageLoader == null) {
            return;
        }
        FontInfoModel font = FontDownloadManager.getInstance().getFontById(ReaderConfig2.getInstance().getReadFontStyleId());
        Typeface typeface = null;
        if (font != null && font.getId() != 0 && new File(font.getTTFFilePath()).exists()) {
            typeface = Typeface.createFromFile(font.getTTFFilePath());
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
        new MoreSettingPopup(this).showForBook(anchor, anchor, bookDetail, bookmarkVisible, false, autoBuy, true, shareInfoList,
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

    public boolean onScrollPageTouch(int position, AdRenderer chapter, PageItem page, float x, float y) {
        return pageLoader != null && onPageTap(page, x, y);
    }

    public void onPageBlankClick() {
        toggleMenu();
    }

    private boolean onPageTap(PageItem page, float x, float y) {
        if (pageLoader.isTouchOnBottomLayout(page, x, y)) {
            buyCurrentChapter();
            return true;
        }
        if (pageLoader.isTapOnBottomLayout(page, x, y)) {
            Intent intent = new Intent(this, BookChapterActivity.class);
            intent.putExtra("book_id", bookId);
            startActivity(intent);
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
            pageLoader.refreshCurrentPage2();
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
        ChapterBannerBookModel banner = pageLoader.getBannerAt(page, x, y);
        if (banner != null) {
            BookLongDescriptionDialog dialog = new BookLongDescriptionDialog(this);
            dialog.setDescription(banner.getId(), banner.getDescription());
            dialog.applyTheme(pageLoader.getThemeResource());
            dialog.show();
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
            }
            readTimeTracker.onPageEnter(pageItem);
            shownPage = pageItem;
        }
        final String name = adRenderer.getChapterName();
        final int shownChapterId = adRenderer.getChapterId();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.toolbar.setTitle(name);
                offerExpiringCoupons(shownChapterId);
            }
        });
    }

    @Override
    public List<AdRenderer> getChapterPages() {
        return new ArrayList<>();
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
        return null;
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
