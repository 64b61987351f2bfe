/*
 * Shows one book's chapter list, with a volume header row before each run of chapters, and runs
 * the download and purchase flows started from its download button. Loading is asynchronous:
 * loadChapters and onRefresh send requests, and the results come back as EventBus events. The
 * handlers rebuild the rows with buildChapterList and hand them to showChapters, which fills the
 * adapter, scrolls and updates the sticky header. BookLeftFreeTimeEvent fills the purchase fields
 * (buyType, hasBuy, inApp, hasLocal, noLocalCount), and onClick reads them to pick the reward-ad
 * dialog, a whole-book download, the e-book panel or the batch-subscribe panel. Three lazily
 * inflated panels each keep a "showing" flag, which isLoaded, onResume and onDestroy check.
 * Chapter ids bought during the session are collected and broadcast once isLoaded finds no panel
 * to close.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.adapter.ChapterListAdapter;
import com.zennora.reader.adapter.ItemDividerDecoration;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookVolumeModel;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.dialog.BatchSubscribeDialog2;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.BookChapterInfoEvent;
import com.zennora.reader.event.BookLeftFreeTimeEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.ChapterListDownloadEvent;
import com.zennora.reader.event.EventTags;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BatchBuyManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.ChapterLoader;
import com.zennora.reader.mvp.presenter.AdCallback2.AdCallbackAdapter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.subscribe.listener.impl.SubscribeCallback;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.RecyclerViewFastScrollBar;
import com.zennora.reader.view.RefreshActionListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.listener.BatchSubscribeCallback;
import com.zennora.reader.view.helper.EpubSubscribeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the refresh listener, the download-button click listener, the adapter's
 * chapter-click listener, the state view's retry listener and a download-progress listener, so all
 * of these callbacks land on this instance.
 */
public class BookChapterFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener,
        View.OnClickListener, ChapterListAdapter.OnChapterClickListener, StateView.StateListener,
        Loadable, ProgressListener {
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView chapterList;
    private TextView headerTitle;

    private LinearLayout downloadLayout;
    private ImageView downloadIcon;
    private TextView downloadButton;

    private RecyclerViewFastScrollBar fastScrollBar;

    private StateView stateView;

    private AskDialog adDownloadDialog;
    private ReadDownloadAdConfigBean downloadAdConfig;
    /**
     * Set true in onViewCreated and false by a pull-to-refresh. While it is true and the order is
     * ascending, showChapters scrolls to currentIndex (the read chapter) instead of scrollOffset.
     */
    private boolean initialLoad;
    // 书籍id
    private int bookId;
    /**
     * Both recommendation ids come from the fragment arguments and are passed unchanged to the
     * panels, the subscribe request and the reader intent.
     */
    private String upackRecId;
    private String cpackUniRecId;

    /**
     * The fields from here to bookType are overwritten by each BookLeftFreeTimeEvent. buyType 1 or
     * 2 selects the e-book paths in startDownload and showEpubSubscribe; any other value takes the
     * novel path.
     */
    private int buyType;
    private int price;
    /**
     * Together with noLocalCount this picks the button label in updateDownloadButton: 0 gives
     * "download only", a positive noLocalCount gives "update", otherwise the button shows
     * "downloaded" and is disabled.
     */
    private int hasLocal;
    private int noLocalCount;
    /**
     * Set by handleUndownloadedChaptersCountEvent to true when the reported count is zero or a
     * negative value other than -1, and passed to the e-book panel.
     */
    private boolean hasUndownloaded;
    private int hasBuy;
    private int inApp;
    private int bookType;

    private ChapterListAdapter chapterAdapter;
    private List<BookVolumeModel> volumeModels;
    private List<BookChapterModel> chapterModels;

    private BatchSubscribeDialog2 payGuideDialog;
    private LoadingDialog loadingDialog;
    private PaySuccessDialog accountDialog;

    /**
     * 当前阅读章节在列表中的索引
     */
    private int currentIndex = 0;

    /**
     * Time of the last accepted novel download tap; startDownload ignores a second tap within 1000
     * ms of it.
     */
    private long lastLoadTime;

    /**
     * Made unique per instance by the creation timestamp, so handleVoucherList reacts only to
     * voucher responses for batch buys this fragment started.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    /**
     * onRefresh requests page pageNo + 1 of the chapter list.
     */
    private int pageNo = 0;
    /**
     * A chapter id, not a list index; -1 until the read position is resolved in
     * handleLocalloadChapters. It is the starting point for findFirstLockedChapter and the
     * fallback chapter for requestBatchSubscribe.
     */
    private int currentPos = -1;
    /**
     * Cache for getReadChapterId; -1 means not looked up yet, or no read status was stored, in
     * which case the lookup runs again next time.
     */
    private int readId = -1;
    /**
     * Height of the sticky volume header in pixels (30 dp), set in onViewCreated; the scroll
     * listener uses it to push the header up as the next volume row arrives.
     */
    private int headerHeight = 0;
    /**
     * Row index that showChapters scrolls to outside the initial ascending load; reset to 0 by
     * refresh and by a sort toggle, so both return the list to its top.
     */
    private int scrollOffset = 0;
    // 1 正序，2 倒序
    private int sortOrder = 1;
    /**
     * First chapter at or after the read position that is VIP and not bought, found by
     * findFirstLockedChapter; requestBatchSubscribe prices from it when present.
     */
    private BookChapterModel firstVipLockedChapterModel = null;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private boolean batchSubViewShowing = false;
    private VipSubscribeView vipSubscribeView = null;
    private boolean vipSubViewShowing = false;
    /**
     * Created on first use; ids added here by purchase callbacks are posted as a
     * ChapterListDownloadEvent from isLoaded.
     */
    private Set<Integer> downloadedChapterIds = null;
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean epubSubViewShowing = false;
    /**
     * Makes the list-shown statistic in showChapters report at most once per fragment instance,
     * however often the list is rebuilt.
     */
    boolean epubReported = false;
    /**
     * Tri-state cache for isAudioBook: -1 not checked yet, 1 audio, 0 not audio.
     */
    private int isAudioFlag = -1;

    /**
     * Orders chapters by seq_id, ascending when sortOrder is 1 and descending otherwise; e.g. seq
     * 3 against seq 7 returns -1 in ascending order and 1 in descending order, so 7 sorts first
     * when reversed.
     */
    private Comparator<BookChapterModel> chapterComparator = new Comparator<BookChapterModel>() {
        @Override
        public int compare(BookChapterModel o1, BookChapterModel o2) {
            if(o1.seq_id > o2.seq_id) {
                return sortOrder == 1 ? 1 : -1;
            } else if(o1.seq_id < o2.seq_id) {
                return sortOrder == 1 ? -1 : 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Same seq_id ordering as the chapter comparator, applied to volumes so both lists flip
     * direction together.
     */
    private Comparator<BookVolumeModel> volumeComparator = new Comparator<BookVolumeModel>() {
        @Override
        public int compare(BookVolumeModel o1, BookVolumeModel o2) {
            if(o1.seq_id > o2.seq_id) {
                return sortOrder == 1 ? 1 : -1;
            } else if(o1.seq_id < o2.seq_id) {
                return sortOrder == 1 ? -1 : 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * True only when the download-only switch is not closed, the device is a phone or pad, inApp
     * is 1 and buyType is not an excluded type; onClick and updateDownloadButton then use the
     * whole-book download path.
     */
    private boolean needsDownloadOnly() {
        return !ReaderConfigUtil.isDownloadOnlyClose() && (DeviceUtils.isPhone() || DeviceUtils.isPad())
                && inApp == 1 && !BuyTypeChecker.isExcludedBuyType(buyType);
    }

    /**
     * Routing for a download tap after the ad and download-only checks in onClick. E-books
     * (buyType 1 or 2) that are not bought either start a voucher batch buy or open the e-book
     * panel; bought e-books ask for the undownloaded-chapter count, which opens the panel when it
     * arrives. Novels go to the subscribe API or to the batch-subscribe price request.
     */
    private void startDownload() {
        // When the VIP guide dialog is shown, the download waits; confirming the dialog records it
        // as shown and calls this method again, so the second pass continues past this line.
        if (checkVipGuide()) return;
        if (buyType == 1 || buyType == 2) {//电子书
            if (hasBuy == 0) {
                if (ReaderConfigUtil.isUserConfigFlagOn()) {
                    showLoading(null);
                    // The voucher response for this tag reaches handleVoucherList, which hides the
                    // loader and opens the e-book panel with any coupons.
                    BatchBuyManager.getInstance().startBatchBuy(voucherTag, 2, bookId);
                } else {
                    showEpubSubscribe(null);
                }
            } else {
                BookRepository.getInstance().fetchUndownloadedChapterCount(bookId, "BookChapterFragment" + String.valueOf(bookId));
            }
        } else {//小说
            // Debounce: with lastLoadTime 10,000 and a tap at 10,600 the difference of 600 ms is
            // under 1000, so the tap is dropped and lastLoadTime is left alone.
            if (lastLoadTime > 0 && System.currentTimeMillis() - lastLoadTime < 1000L) return;
            lastLoadTime = System.currentTimeMillis();
            if (ReaderConfigUtil.isRemAdButtonEnabled() && inApp == 1) {
                requestSubscribe(bookId);
            } else {
                // The true flag shows a loading dialog, and the "req" tag makes the batch panel
                // open in forced mode once the price response arrives.
                requestBatchSubscribe(true, "bcf_req_batch_subscribe");
            }
        }
    }

    /**
     * Shows the download-only label at once and queues the whole book; the progress then arrives
     * through onProgressChanged, which replaces this label.
     */
    private void showDownloadOnlyState(boolean isAdEntry) {
        downloadButton.setText(R.string.download_only);
        BookSubscribeManager.getInstance().startWholeBookDownload(bookId, "BookChapterFragment", isAdEntry);
    }

    /**
     * Scans chapterModels in their current sort order for the first VIP, unbought chapter at or
     * after the chapter whose id is currentPos. With currentPos 0 or -1 the scan starts at the
     * first chapter. If currentPos is positive but matches no chapter, nothing is found and the
     * field stays null.
     */
    private void findFirstLockedChapter() {
        firstVipLockedChapterModel = null;
        if (chapterModels == null) return;
        // The search is open from the start only when there is no positive read position.
        boolean find = currentPos > 0 ? false : true;
        for (BookChapterModel model : chapterModels) {
            if (!find && currentPos > 0 && model != null && model.id == currentPos) {
                find = true;
            }
            if (find && model != null && model.vip > 0 && model.buy <= 0) {
                firstVipLockedChapterModel = model;
                return;
            }
        }
    }

    /**
     * Looks first at the book detail and then at the bookshelf entry; either one with audio_flag 1
     * marks the book as audio. The answer is cached in isAudioFlag, so a later change to the
     * stored flags is not seen.
     */
    private boolean isAudioBook() {
        if (isAudioFlag >= 0) {
            return isAudioFlag == 1;
        }
        BookDetailModel data = BookRepository.getInstance().getBookDetailSync(getBookId());
        if (data != null && data.getAudio_flag() == 1) {
            isAudioFlag = 1;
        } else {
            BookShelfModel bookShelfModel = BookShelfDao.getInstance().getBook(getBookId());
            if (bookShelfModel != null && bookShelfModel.audio_flag == 1) {
                isAudioFlag = 1;
            } else {
                isAudioFlag = 0;
            }
        }
        return isAudioFlag == 1;
    }

    /**
     * 获取已经阅读的章节
     *
     * @return 章节的id
     */
    private int getReadChapterId() {
        // Reads the stored read status once; audio books use the listening chapter id and others
        // the reading chapter id, so the highlighted position follows the same mode as the chapter
        // click in onChapterClick.
        if (readId == -1) {
            BookReadStatusModel statusModel = BookRepository.getInstance().getReadStatus(bookId);
            if (statusModel == null) {
                readId = -1;
            } else {
                if (isAudioBook()) {
                    readId = statusModel.ting_chapter_id;
                } else {
                    readId = statusModel.chapter_id;
                }
            }
        }
        return readId;
    }

    @Nullable
    private BookVolumeModel findVolumeById(int volumeId) {
        if (volumeModels == null || volumeModels.isEmpty()) return null;

        for (BookVolumeModel vm : volumeModels) {
            if (vm == null) continue;
            if (vm.id == volumeId) {
                return vm;
            }
        }

        return null;
    }

    /**
     * Handles a full (non-incremental) chapter-list download for this book. On success the list is
     * loaded again; on failure the state view switches to retry, whose button calls onRetry.
     */
    private void handleFullDownloadResp(ChapterListDownloadRespBean event) {
        ChapterListDownloadRespBean.DataBean data = event.getData();
        if (data == null || data.getBookId() != bookId) return;

        if (event.getCode() == 0) {
            loadChapters(true, false);
        } else if (event.getCode() == -3) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            stateView.showRetry();
        } else {
            ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
            stateView.showRetry();
        }
    }

    /**
     * Handles the pull-to-refresh download. On success the list is reloaded with remote set to
     * false.
     */
    private void handleIncrementDownloadResp(ChapterListDownloadRespBean event) {
        ChapterListDownloadRespBean.DataBean data = event.getData();
        if (data == null || data.getBookId() != bookId) return;

        if (event.getCode() == 0) {
            loadChapters(false, false);
        } else if (event.getCode() == -3) {
            // Incremental failures keep the current list and only call refreshLayout.finishRefresh(), without
            // switching to the error state.
            ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            refreshLayout.finishRefresh();
        } else {
            ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Hides the e-book panel only if it is marked as showing, and always clears the flag so
     * isLoaded and onResume stop treating it as open.
     */
    private void closeEpubSubscribe() {
        if (epubSubViewShowing) {
            if (epubSubscribeView != null) {
                epubSubscribeView.hideView(null);
            }
            epubSubViewShowing = false;
        }
    }

    /**
     * Must run after rootView is inflated and before anything touches these views; onCreateView
     * calls it right after inflating.
     */
    private void initViews() {
        // 刷新布局
        refreshLayout = rootView.findViewById(R.id.srl_chapter);
        // 列表
        chapterList = rootView.findViewById(R.id.rv_chapter);
        // 悬停头
        headerTitle = rootView.findViewById(R.id.tv_list_header);
        // 下载按钮布局
        downloadLayout = rootView.findViewById(R.id.layout_download);
        downloadLayout.setOnClickListener(this);
        // 下载按钮 - “下载”icon
        downloadIcon = rootView.findViewById(R.id.iv_download);
        // 下载按钮 - “下载”按钮
        downloadButton = rootView.findViewById(R.id.btn_download);
        // 侧边滚动条
        fastScrollBar = rootView.findViewById(R.id.fastScrollBar);
        // 状态布局
        stateView = rootView.findViewById(R.id.stateView);
        // 是否可以下载
        if (UserManager.isDownloadEnabled()) {
            // The download bar is shown only when downloads are enabled for the user; when it is
            // hidden its click handler cannot fire.
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏弹窗
     */
    private void dismissLoading() {
        // Skips the dialog call while the host activity is gone or finishing, since the dialog
        // belongs to that activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    /**
     * Decides whether to show the VIP guide dialog before a download. It shows only on phones, for
     * inApp 1, 2 or 4, while the popup count is below the configured limit, and only if the guide
     * has not been marked as shown. Example: with a count of 2 and a limit of 3 it continues; with
     * 3 and 3 it returns false.
     */
    private boolean checkVipGuide() {
        if (!DeviceUtils.isPhone()) {//仅特定设备
            return false;
        }
        if (inApp != 2 && inApp != 4 && inApp != 1) {//不属于可以弹窗显示的类型
            return false;
        }
        int time = ReaderConfig.getVipPopupCount();
        if (time >= ReaderConfigUtil.getVipBookShowNum()) {
            return false;
        }

        if (!ReaderConfig.hasVipGuideShown()) {
            // Built once and reused; its confirm listener sets the shown flag and starts the
            // download again.
            if (payGuideDialog == null) {
                payGuideDialog = new BatchSubscribeDialog2(getActivity());
                payGuideDialog.setReportData(getExtSourceId(), getStatCode(), "wkr2306", "wkr230601", "wkr230602");
                payGuideDialog.setOnConfirmListener(new BatchSubscribeDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ReaderConfig.setVipGuideShown(true);
                        startDownload();
                    }
                });
            }
            payGuideDialog.show();
            // Returning true tells startDownload to stop for now; the confirm listener resumes it.
            return true;
        }

        return false;
    }

    /**
     * The BOOK_CHAPTER_FRAGMENT tag and the "increment_download" label passed here are the values
     * handleLocalloadChapters and handleChapterListDownload match on.
     */
    private void loadChapters(boolean remote, boolean completeFirst) {
        ChapterDataManager.getInstance().fetchChapterList(remote, completeFirst, bookId, EventTags.BOOK_CHAPTER_FRAGMENT, "increment_download");
    }

    /**
     * Flattens chapterModels into adapter rows, inserting a synthetic volume row (type 1, id and
     * volume_id set to the volume id) each time volume_id changes from the previous chapter.
     * Example: chapters in volumes 5, 5, 7 become [vol 5, ch, ch, vol 7, ch]. Reversed order gives
     * [vol 7, ch, vol 5, ch, ch]. It needs both chapterModels and volumeModels to be set.
     */
    private List<BookChapterModel> buildChapterList() {
        List<BookChapterModel> chapters = new ArrayList<>();
        BookVolumeModel currentVolume = null;
        for (BookChapterModel model : chapterModels) {
            // Audio books list only chapters flagged as audio chapters; the others are skipped
            // before any volume row is added for them.
            if (isAudioBook() && model.is_audio_chapter == 0) {
                continue;
            }
            if(currentVolume == null || currentVolume.id != model.volume_id) {
                currentVolume = null;
                for(BookVolumeModel volume : volumeModels) {
                    if(volume != null && volume.id == model.volume_id) {
                        currentVolume = volume;
                        break;
                    }
                }

                // A chapter whose volume_id is not in volumeModels gets no header row; the lookup
                // then runs again for the next chapter.
                if(currentVolume != null) {
                    BookChapterModel volumeModel = new BookChapterModel();
                    volumeModel.type = 1;
                    volumeModel.volume_id = volumeModel.id = currentVolume.id;
                    volumeModel.name = currentVolume.name;
                    chapters.add(volumeModel);
                }

            }
            chapters.add(model);
        }
        return chapters;
    }

    /**
     * Posted to the button's message queue, so the update runs on the UI thread after pending
     * layout work. A disabled state turns off the bar, icon and button together.
     */
    private void updateDownloadButton(final boolean disableDown) {
        downloadButton.post(new Runnable() {
            @Override
            public void run() {
                if (disableDown) {
                    downloadLayout.setEnabled(false);
                    downloadIcon.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {
                    downloadLayout.setEnabled(true);
                    downloadIcon.setEnabled(true);
                    downloadButton.setEnabled(true);
                    downloadLayout.setClickable(true);
                    // In the download-only or ad-download modes the label follows, in order:
                    // progress in flight (bar made unclickable), nothing local, chapters missing
                    // locally, all downloaded (bar disabled). Other modes always show "download
                    // only".
                    if (needsDownloadOnly() || downloadAdConfig != null) {
                        int progress = BookSubscribeManager.getInstance().getDownloadProgress(bookId);
                        if (progress > 0) {
                            downloadLayout.setClickable(false);
                            downloadButton.setText(String.format(getResources().getString(R.string.downloading_progress_ex), progress));
                        } else if (hasLocal == 0) {
                            downloadButton.setText(R.string.download_only);
                        } else if (noLocalCount > 0) {
                            downloadButton.setText(R.string.download_update);
                        } else {
                            downloadLayout.setEnabled(false);
                            downloadButton.setText(R.string.has_download);
                        }
                    } else {
                        downloadButton.setText(R.string.download_only);
                    }
                }
            }
        });
    }

    private void requestBatchSubscribe(boolean isAutoBuy, String tag) {
        // A user with login state 0 who is offline gets a toast and no request.
        if (UserManager.getLoginState() == 0 && !NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.show(getString(R.string.network_exception_tips), true);
            return;
        }
        if (isAutoBuy) {
            showLoading(null);
        }
        // Prices from the first locked chapter when one is known, otherwise from the read chapter
        // id; the response is handled in handleChapterSubFaceValueList by its tag.
        int id = currentPos;
        if (firstVipLockedChapterModel != null) {
            id = firstVipLockedChapterModel.id;
        }
        BookRepository.getInstance().fetchChapterSubscribeFaceValue(bookId, id, tag);
    }

    /**
     * Sorts both lists in place with the comparators, which read sortOrder, so sortOrder must
     * already be set to the wanted direction.
     */
    private void sortChapters() {
        Collections.sort(volumeModels, volumeComparator);
        Collections.sort(chapterModels, chapterComparator);
    }

    private void showLoading(String message) {
        showLoadingDialog(message, false);
    }

    /**
     * Sets the sticky header title for the target row and scrolls to it. chapterPosition is a row
     * index into the built list that includes volume rows. A negative index only updates the
     * header.
     */
    private void scrollToChapter(List<BookChapterModel> chapters, int chapterPosition, boolean delayScroll) {
        if (chapters == null || chapters.isEmpty()) return;

        // 标题
        int pos = 0;
        BookChapterModel firstModel = chapters.get(0);
        BookChapterModel chapterModel = null;
        if (chapterPosition >= 0 && chapterPosition < chapters.size()) {
            chapterModel = chapters.get(chapterPosition);
        }
        // When the target is in a different volume from the first row, the header takes the
        // nearest volume row at or above the target; if none is found, pos stays 0 and row 0 is
        // used.
        if (chapterModel != null && chapterModel.volume_id != firstModel.volume_id) {
            for (int i = chapterPosition; i >= 0; --i) {
                BookChapterModel tmpModel = chapters.get(i);
                if (tmpModel != null && tmpModel.type == 1) {
                    pos = i;
                    break;
                }
                pos = 0;
            }
        } else {
            pos = 0;
        }
        // The title is read from the adapter, which showChapters has just filled with this same
        // list.
        BookChapterModel tmpModel = chapterAdapter.getItemAt(pos);
        if (tmpModel != null) {
            headerTitle.setText(tmpModel.name);
        }

        if (chapterPosition >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) chapterList.getLayoutManager();
            int itemCount = chapterList.getAdapter().getItemCount();
            // First display: jumps straight to the row before the target. A chapter row is shifted
            // up 26 dp so part of it still shows above the target, and a volume row is aligned to
            // the top. The fast scroll bar is moved to match.
            if (delayScroll) {
                int p = chapterPosition - 1;
                if (p < 0) {
                    p = 0;
                } else if (p > itemCount - 1) {
                    p = itemCount - 1;
                }
                BookChapterModel item = chapterAdapter.getItemAt(p);
                if (item != null && item.type != 1) {
                    manager.scrollToPositionWithOffset(p, -DensityUtil.dp2px(getContext(), 26f));
                } else {
                    manager.scrollToPositionWithOffset(p, 0);
                }
                fastScrollBar.setPosition(p);
            } else {
                // Later displays try to center the target: the jump lands one visible window away
                // and a smooth scroll covers the rest. Example: visible rows 0 to 10 (window 10)
                // and target 40 give p 35, a jump to 25, then a smooth scroll to 45. Target 3
                // gives p -2, clamped to 0, a jump to 20, then a smooth scroll back to 0.
                int firstPos = manager.findFirstCompletelyVisibleItemPosition();
                int lastPos = manager.findLastCompletelyVisibleItemPosition();
                int firstChapterPos = chapterPosition - (lastPos - firstPos) / 2;
                int p = firstChapterPos < 0 ? 0 : (firstChapterPos > itemCount - 1 ? itemCount - 1 : firstChapterPos);
                manager.scrollToPosition(p == 0 ? 2 * (lastPos - firstPos) : p - (lastPos - firstPos));
                if (p > 0) p = p + lastPos - firstPos;
                manager.smoothScrollToPosition(chapterList, null, p);
            }
        }
    }

    /**
     * Opens the batch-subscribe panel with the price data. isTableEmpty and the chapter list come
     * from the background handler, and force is true for the "req" tag.
     */
    private void showBatchSubscribe(final ChapterSubscribeFaceValueRespBean.DataBean data, final boolean isTableEmpty, final boolean force, final List<BookChapterModel> list) {
        BatchSubscribeCallback callback = new BatchSubscribeCallback() {
            @Override
            public void dismissLoading() {
                BookChapterFragment.this.dismissLoading();
            }

            @Override
            public String getStatPageId() {
                return BookChapterFragment.this.getStatCode();
            }

            @Override
            public void onBatchSuccess() {
                BookChapterFragment.this.showAccountDialog();
            }

            @Override
            public void onHidden() {
                batchSubViewShowing = false;
            }

            @Override
            public void setPayInProgress(boolean inProgress) {
            }

            // Purchased chapters are marked bought in the adapter and also stored in
            // downloadedChapterIds, so isLoaded can broadcast them later.
            @Override
            public void onChaptersBought(List<Integer> chapters) {
                if (chapters != null && chapterAdapter != null) {
                    chapterAdapter.markBoughtIds(chapters, 1);
                }
                if (chapters != null) {
                    if (downloadedChapterIds == null) {
                        downloadedChapterIds = new HashSet<>();
                    }
                    for (Integer id : chapters) {
                        downloadedChapterIds.add(id);
                    }
                }
            }

            // Single-chapter version of onChaptersBought; it creates the id set on first use.
            @Override
            public void onChapterReady(int chapter) {
                if (chapterAdapter != null) {
                    chapterAdapter.markBoughtId(chapter, 1);
                }
                if (downloadedChapterIds == null) {
                    downloadedChapterIds = new HashSet<>();
                }
                downloadedChapterIds.add(chapter);
            }

            @Override
            public void showLoading(String message) {
                BookChapterFragment.this.showLoading(message);
            }

            @Override
            public Activity getActivity() {
                return BookChapterFragment.this.getActivity();
            }

            @Override
            public String getStatSourceId() {
                return BookChapterFragment.this.getExtSourceId();
            }

            @Override
            public void startActivityForResult(Intent intent, int code) {
                BookChapterFragment.this.startActivityForResult(intent, code);
            }

            @Override
            public void showVipPage() {
                BookChapterFragment.this.checkVipAndPay("wkr230105");

            }
        };
        // The stub lives in the activity's layout, not in rootView, and can be inflated only once,
        // so the view and its callback are set up on the first call and reused afterwards.
        if (batchSubscribeView == null) {
            ViewStub viewStub = getActivity().findViewById(R.id.viewStub_new_batch_subscribe_chapter);
            batchSubscribeView = (NewChapterBatchSubscribeView) viewStub.inflate();
            batchSubscribeView.setBatchSubscribeListener(callback);
        }
        // Stat ids and the panel data are passed on every call, so a reused panel always shows the
        // latest price response.
        batchSubscribeView.setStatParams(upackRecId, cpackUniRecId);
        batchSubscribeView.bindData("BookChapter", "wkr230201", bookId, currentPos, isTableEmpty, data, force, false, inApp, null, list);
        batchSubViewShowing = true;
    }

    /**
     * Applies a built row list to the adapter and scrolls. firstVipLockedChapterModel is refreshed
     * first from the current chapterModels.
     */
    private void showChapters(final List<BookChapterModel> chapters, final boolean initialFetch) {
        findFirstLockedChapter();
        // When refreshLayout.isRefreshing() is true, the list update is deferred. The listener re-enters this
        // method with the same arguments once the layout reports back after finishRefresh().
        if (refreshLayout.isRefreshing()) {
            // Replaces any earlier listener, so only the latest deferred list is shown when the
            // header finishes.
            refreshLayout.setOnMultiPurposeListener(new RefreshActionListener() {
                @Override
                public void onHeaderFinish(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean success) {
                    showChapters(chapters, initialFetch);
                }
            });
            refreshLayout.finishRefresh();
        } else {
            downloadButton.post(new Runnable() {
                @Override
                public void run() {
                    // If the fragment is not resumed when the runnable runs, this update is
                    // dropped; the next load or sort calls this method again.
                    if (!isResumed()) {
                        return;
                    }

                    if (chapterAdapter == null) {
                        chapterAdapter = new ChapterListAdapter(getContext());
                        chapterAdapter.setOnChapterClickListener(BookChapterFragment.this);
                    }
                    if (chapterList.getAdapter() != chapterAdapter) {
                        chapterList.setAdapter(chapterAdapter);
                    }

                    chapterAdapter.setChapters(chapters, currentPos);
                    LinearLayoutManager lm = (LinearLayoutManager) chapterList.getLayoutManager();
                    // The fast scroll bar is shown only when there are more rows than fit on
                    // screen, measured from the rows currently laid out.
                    if (chapterAdapter.getItemCount() > lm.findLastVisibleItemPosition() - lm.findFirstVisibleItemPosition() + 1) {
                        fastScrollBar.setVisibility(View.VISIBLE);
                    } else {
                        fastScrollBar.setVisibility(View.GONE);
                    }

                    if (sortOrder == 1) {
                        // In ascending order the first display goes to the read chapter; a refresh
                        // and every reversed display use scrollOffset.
                        scrollToChapter(chapters, initialLoad ? currentIndex : scrollOffset, initialFetch);
                    } else {
                        scrollToChapter(chapters, scrollOffset, initialFetch);
                    }
                    if (chapterAdapter.getItemCount() > 0) {
                        stateView.hide();
                        if (!epubReported) {
                            StatReporter.getInstance().reportShow(getExtSourceId(), getStatCode(), "wkr2302", "wkr230201", bookId, query(), System.currentTimeMillis(), -1, null);
                            epubReported = true;
                        }
                    } else {
                        stateView.showNoData();
                    }
                }
            });
        }
    }

    /**
     * One LoadingDialog is created per fragment and reused. An empty or null message shows the
     * plain spinner; canCancel is not read here.
     */
    private void showLoadingDialog(String msg, boolean canCancel) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(msg);
        }
    }

    /**
     * Subscribes through SubscribeApi with this page's stat code and recommendation ids. The
     * callbacks mark chapters bought and record their ids, like the batch panel's callbacks. The
     * parameter shadows the field of the same name; startDownload passes the field.
     */
    private void requestSubscribe(final int bookId) {
        SubscribeApi.Builder builder = new SubscribeApi.Builder(bookId);
        builder.setPageCode("wkr230201");
        builder.setCpackUniRecId(cpackUniRecId);
        builder.setUpackRecId(upackRecId);
        SubscribeApi.Params params = builder.build();
        SubscribeApi.getInstance().subscribe(getActivity(), params, new SubscribeCallback() {
            @Override
            public void onChaptersSubscribed(List<Integer> chapters) {
                super.onChaptersSubscribed(chapters);
                if (chapters != null && chapterAdapter != null) {
                    chapterAdapter.markBoughtIds(chapters, 1);
                }
                if (chapters != null) {
                    if (downloadedChapterIds == null) {
                        downloadedChapterIds = new HashSet<>();
                    }
                    for (Integer id : chapters) {
                        downloadedChapterIds.add(id);
                    }
                }
            }

            @Override
            public void onChapterSubscribed(int chapter) {
                super.onChapterSubscribed(chapter);

                if (chapterAdapter != null) {
                    chapterAdapter.markBoughtId(chapter, 1);
                }
                if (downloadedChapterIds == null) {
                    downloadedChapterIds = new HashSet<>();
                }
                downloadedChapterIds.add(chapter);
            }
        });
    }

    /**
     * Only acts when the panel is marked as showing; it always clears the flag, which is what
     * isLoaded and onResume read.
     */
    private void hideBatchSubscribe() {
        if (batchSubViewShowing) {
            if (batchSubscribeView != null) {
                batchSubscribeView.hideView(null);
            }
            batchSubViewShowing = false;
        }
    }

    /**
     * Shows the current balance after a successful batch purchase; the dialog is reused, and
     * onDestroy dismisses it if it is still showing.
     */
    private void showAccountDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (accountDialog == null) {
            accountDialog = new PaySuccessDialog(activity);
        }
        accountDialog.showDialog(User.getInstance().getBalance(), null, null);
    }

    /**
     * A successful download of this book reloads the chapter list, so download and buy marks come
     * from fresh data. Events for other books and non-zero codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadRespEvent(BookDownloadRespBean event) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        if (event.getCode() == 0) {
            BookDownloadRespBean.DataBean dataBean = event.getData();
            if (dataBean == null || dataBean.getBookId() != bookId) return;
            loadChapters(true, false);
        }
    }

    /**
     * Copies the purchase state from the event and refreshes the button. The book id is not
     * checked here, so each event of this type overwrites these fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookLeftFreeTime(BookLeftFreeTimeEvent event) {
        bookType = event.getBookType();
        hasBuy = event.getHasBuy();
        price = event.getPrice();
        buyType = event.getBuyType();
        inApp = event.getInApp();
        hasLocal = event.getHasLocal();
        noLocalCount = event.getNoLocalCount();
        updateDownloadButton(event.isDisable_dl());
    }

    /**
     * Once the whole book is downloaded, the state matches updateDownloadButton's "all downloaded"
     * case: the bar is disabled and shows "downloaded".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadOnlyEvent(ChapterBatchDownloadOnlyEvent event) {
        if (bookId != event.getBookId()) return;

        hasLocal = 1;
        noLocalCount = 0;
        downloadLayout.setEnabled(false);
        downloadButton.setText(R.string.has_download);
    }

    /**
     * Tells pull-to-refresh responses (tagged "increment_download") from full loads, since their
     * failures are shown differently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterListDownload(ChapterListDownloadRespBean event) {
        if ("increment_download".equals(event.getTag())) {
            handleIncrementDownloadResp(event);
        } else {
            handleFullDownloadResp(event);
        }
    }

    /**
     * Runs on a background thread because it does database lookups. Every UI change is posted with
     * runOnUiThread. Only the two batch-subscribe tags are accepted: "req" opens the panel in
     * forced mode and "ref" in normal mode.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(final ChapterSubscribeFaceValueRespBean response) {
        if (!"bcf_req_batch_subscribe".equals(response.getTag())
                && !"bcf_ref_batch_subscribe".equals(response.getTag())) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (response.getCode() == 0) {
            final ChapterSubscribeFaceValueRespBean.DataBean data = response.getData();
            if (data == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.show(getString(R.string.load_failed_retry), true);
                        hideBatchSubscribe();
                    }
                });
                return;
            }

            final boolean isTableEmpty = BookRepository.getInstance().isChapterTableEmpty(bookId);
            // Finds the seq_id of the chapter the server priced and loads the chapters from there
            // for the panel; an unknown chapter passes seq 0.
            BookChapterModel chapterModel = BookDetailDao.forBook(bookId).getChapterById(data.getChapter_id());
            int curChapterNo = 0;
            if (chapterModel != null) {
                curChapterNo = chapterModel.seq_id;
            }
            final List<BookChapterModel> list = BookDetailDao.forBook(bookId).getChaptersFrom(curChapterNo);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if ("bcf_req_batch_subscribe".equals(response.getTag())) {
                        showBatchSubscribe(data, isTableEmpty, true, list);
                    } else {
                        showBatchSubscribe(data, isTableEmpty, false, list);
                    }
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    // 201000 and 201001 get their own not-found toasts; other codes get the
                    // generic retry toast. Each error closes any open batch panel.
                    switch (response.getCode()) {
                        case 201000:
                            ToastUtil.show(R.string.book_not_found);
                            break;
                        case 201001:
                            ToastUtil.show(R.string.chapter_not_found);
                            break;
                        default:
                            ToastUtil.show(getString(R.string.load_failed_retry), true);
                            break;
                    }
                    hideBatchSubscribe();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocalloadChapters(BookChapterInfoEvent event) {
        if (!EventTags.BOOK_CHAPTER_FRAGMENT.equals(event.getTag())) return;

        chapterModels = event.getBookChapterModels();
        if (chapterModels == null || chapterModels.isEmpty()) {
            showChapters(null, event.isFirstLoad());
            return;
        }
        volumeModels = event.getBookVolumeModels();
        if (sortOrder != 1) {
            sortChapters();
        }
        List<BookChapterModel> chapters = buildChapterList();

        // The read position is resolved only when no positive chapter id is set yet. Example: the
        // stored read chapter id is 42 and the rows are [vol, 40, 41, 42], so currentIndex becomes
        // 3; only chapter rows (type 0) can match.
        if (currentPos < 1 || currentIndex < 0) {
            currentPos = getReadChapterId();
            if (currentPos != -1) {
                for (int i =0; i < chapters.size(); ++i) {
                    BookChapterModel chapterModel = chapters.get(i);
                    if (chapterModel != null && chapterModel.type == 0 && chapterModel.id == currentPos) {
                        currentIndex = i;
                        break;
                    }
                }
            }
        }
        showChapters(chapters, event.isFirstLoad());
    }

    /**
     * Accepts only the count requested by startDownload, whose tag is "BookChapterFragment" plus
     * the book id, and only for this book; it then opens the e-book panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        if (!(("BookChapterFragment" + bookId).equals(event.getTag().toString())) || event.getBookId() != bookId) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing()) return;

        if (loadingDialog != null) {
            dismissLoading();
        }
        int count = event.getCount();
        if (count != -1 && count <= 0) {//未下载的章节个数
            hasUndownloaded = true;
        } else {
            hasUndownloaded = false;
        }
        showEpubSubscribe(null);
    }

    /**
     * Accepts only the two tags sent by checkVipAndPay. The batch tag opens the VIP view as type 1
     * and the e-book tag as type 2, and closing the view reopens the matching panel in onClose.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean event) {
        if (!"wkr230105".equals(event.getTag()) && !"wkr230105_EPUB".equals(event.getTag())) {
            return;
        }

        dismissLoading();
        if (event.getCode() == 0 && event.hasData()) {
            String tag = String.valueOf(event.getTag());
            int vipType = 0;
            if ("wkr230105".equals(tag)) {
                vipType = 1;
            } else if ("wkr230105_EPUB".equals(tag)) {
                vipType = 2;
            }
            showVipSubscribe(event.getData(), vipType);
        } else {
            String msg = null;
            // For -3 the server message is ignored and the generic retry text is shown; other
            // failures show the server message when it is not empty.
            if (event.getCode() != -3) {
                msg = event.getMessage();
            }
            ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.load_failed_retry) : msg);
        }
    }

    /**
     * A failed or empty voucher response still opens the e-book panel, only with a null coupon
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(VoucherListByFieldRespBean event) {
        if (!voucherTag.equals(event.getTag())) return;

        dismissLoading();
        List<CouponBean> list = null;
        if (event.getCode() == 0 && event.hasData()) {
            list = event.getData().getItems();
        }
        showEpubSubscribe(list);
    }

    /**
     * Does nothing unless buyType is 1 or 2. The panel is inflated once from the activity's stub.
     * On each call it gets the current price, buy and download state, the read chapter id and the
     * coupons.
     */
    public void showEpubSubscribe(final List<CouponBean> list) {
        EpubSubscribeHelper callback = new EpubSubscribeHelper() {
            @Override
            public void hideLoading() {
                BookChapterFragment.this.dismissLoading();
            }

            @Override
            public String getPageId() {
                return BookChapterFragment.this.getStatCode();
            }

            @Override
            public void onPanelHidden() {
                epubSubViewShowing = false;
            }

            @Override
            public void onDownloadComplete() {

            }

            @Override
            public void showLoadingTip(String message) {
                BookChapterFragment.this.showLoading(message);
            }

            @Override
            public Activity getActivity() {
                return BookChapterFragment.this.getActivity();
            }

            // A whole-book purchase sets hasBuy so later taps take the bought path, and tells
            // ChapterLoader the book was bought.
            @Override
            public void onWholeBookBought(BuyWholeBookRespBean.DataBean bookBuyInfo, String reqId) {
                ToastUtil.show(getString(R.string.subscribe_success));
                if (buyType == 1 || buyType == 2) {
                    hasBuy = 1;
                    ChapterLoader.getInstance().onBookBought(bookId, reqId);
                }
            }

            @Override
            public void showLoading() {

            }

            @Override
            public String getSourceId() {
                return BookChapterFragment.this.getExtSourceId();
            }

            @Override
            public void startActivityForResult(Intent intent, int code) {
                BookChapterFragment.this.startActivityForResult(intent, code);
            }

            @Override
            public void openVipPage() {
                BookChapterFragment.this.checkVipAndPay("wkr230105_EPUB");
            }
        };
        if (buyType == 1 || buyType == 2) {//电子书
            if (epubSubscribeView == null) {
                ViewStub viewStub = getActivity().findViewById(R.id.viewStub_new_subscribe_epub);
                epubSubscribeView = (NewEpubSubscribeView) viewStub.inflate();
                epubSubscribeView.setEpubSubscribeHelper(callback);
            }
            epubSubscribeView.setStatParams(upackRecId, cpackUniRecId);
            epubSubscribeView.showBookInfo(bookType, bookId, price, 0L, "BookChapter", "wkr70401", readId, inApp, BookMarkUtils.isBoughtFlag(hasBuy), hasUndownloaded, list, null);
            epubSubViewShowing = true;
        }
    }

    /**
     * Closes at most one panel per call, checked in the order batch, e-book, VIP, and returns true
     * when a panel was showing. A batch panel that is purchasing, or an e-book panel that is
     * loading, stays open but the call still returns true.
     */
    @Override
    public boolean isLoaded() {
        if (batchSubViewShowing) {
            if (!(batchSubscribeView != null && batchSubscribeView.isPurchasing())) {
                hideBatchSubscribe();
            }
            return true;
        }
        if (epubSubViewShowing) {
            if (!(epubSubscribeView != null && epubSubscribeView.isLoading())) {
                closeEpubSubscribe();
            }
            return true;
        }

        if (vipSubViewShowing && vipSubscribeView != null) {
            vipSubscribeView.hideWithAnimation();
            vipSubViewShowing = false;
            return true;
        }

        // With no panel open, the chapter ids collected from this session's purchases are posted
        // before returning false.
        if (downloadedChapterIds != null && downloadedChapterIds.size() > 0) {
            ChapterListDownloadEvent event = new ChapterListDownloadEvent();
            List<Integer> ids = new ArrayList<>();
            ids.addAll(downloadedChapterIds);
            event.setDownloadedChapterIds(ids);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }

        return false;
    }

    /**
     * Retry from the error state reloads with remote and completeFirst both true, the same request
     * onActivityCreated sends.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        loadChapters(true, true);
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    protected String getPageName() {
        return "BookChapterFragment";
    }

    @Override
    protected String getStatCode() {
        return "wkr23";
    }

    @Override
    protected boolean isStatPage() {
        return true;
    }

    /**
     * Loads and shows a reward video. When the reward is granted, the book's auto-buy default is
     * turned off, the unlock is reported, the whole book is queued for download and the queued
     * mark is saved. onClick reads that mark and answers later taps with a toast.
     */
    private void showRewardVideo(final int isClose, final int rewardActionType, final int number) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        AdManager.getInstance().reset();
        final VideoPageConfig videoPageConfig = new VideoPageConfig();
        videoPageConfig.setIs_close(isClose);
        videoPageConfig.setRewardActionType(rewardActionType);
        videoPageConfig.setScenes(15);
        AdManager.getInstance().loadRewardVideo(getActivity(), -1, 5, videoPageConfig, new AdCallbackAdapter() {

            @Override
            public void onRequesting(int adSource) {
                super.onRequesting(adSource);
                ToastUtil.show(getString(R.string.requesting_reward_video));
            }

            @Override
            public void onShow(WFADRespBean.DataBean.AdsBean adsBean) {
                super.onShow(adsBean);
                int source = AdManager.getInstance().getRewardAdLoaderType();
                AdManager.getInstance().startEncourageVideo(-1, -1, adsBean, source, videoPageConfig.getRewardActionType(), number, 0, null, videoPageConfig);
            }

            @Override
            public void onLoadFailed(int adSource, WFADRespBean.DataBean.AdsBean adsBean, int type) {
                super.onLoadFailed(adSource, adsBean, type);
            }

            @Override
            public void onSkipped(WFADRespBean.DataBean.AdsBean adsBean, boolean result, int adSource) {
                super.onSkipped(adsBean, result, adSource);
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int adSource) {
                super.onRewarded(adsBean, adSource);
                BookRepository.getInstance().setAutoBuyDefault(bookId, 0);
                AdManager.getInstance().reportEncourageVideoEndWithUnlock(-1, -1, adsBean, AdManager.getInstance().getRewardAdLoaderType(), 0, adSource, videoPageConfig.getRewardActionType(), number, "", 0, null, videoPageConfig);
                showDownloadOnlyState(true);
                PrefsHelper.markDownloadQueued(getBookId());
                ToastUtil.show(getString(R.string.has_join_download_list));
            }
        });
    }


    /**
     * Does nothing unless VIP is open for the account; otherwise it shows the loader and requests
     * the VIP list with pagePos as the tag that handleVipListRequest checks.
     */
    public void checkVipAndPay(String pagePos) {
        if (!UserManager.getUserAccount().isVipOpen()) {
            return;
        }

        showLoading(null);
        AccountManager.getInstance().loadVipList(pagePos, "read");
    }

    /**
     * Inflates the VIP view once and keeps its callback. Giving up with key 2 returns to the
     * e-book buy flow, a successful charge restarts startDownload, and closing with type 1 or 2
     * reopens the batch or e-book panel.
     */
    private void showVipSubscribe(VipListRespBean.DataBean data, int type) {
        if (vipSubscribeView == null) {
            ViewStub viewStub = getActivity().findViewById(R.id.viewStub_buy_vip);
            vipSubscribeView = (VipSubscribeView) viewStub.inflate();
            vipSubscribeView.setVipSubscribeHelper(new VipSubscribeView.VipSubscribeCallback() {
                @Override
                public void onGiveUp(int key) {
                    if (key == 2) {
                        if (ReaderConfigUtil.isUserConfigFlagOn()) {
                            // Inside this callback the one-argument showLoadingDialog is the
                            // callback's own override, which calls the fragment's showLoading.
                            showLoadingDialog(null);
                            BatchBuyManager.getInstance().startBatchBuy(voucherTag, 2, bookId);
                        } else {
                            showEpubSubscribe(null);
                        }
                    }
                }

                @Override
                public void showLoadingDialog(String message) {
                    showLoading(message);
                }

                @Override
                public void hideLoadingDialog() {
                    dismissLoading();
                }

                @Override
                public void onChargeSuccess(int key) {
                    startDownload();
                }

                @Override
                public void onHidden() {
                    vipSubViewShowing = false;
                }

                @Override
                public Activity getActivity() {
                    return BookChapterFragment.this.getActivity();
                }

                @Override
                public String getExtSourceId() {
                    return BookChapterFragment.this.getExtSourceId();
                }

                @Override
                public void startActivityForResult(Intent intent, int code) {
                    BookChapterFragment.this.startActivityForResult(intent, code);
                }

                @Override
                public String getPageCode() {
                    return BookChapterFragment.this.getStatCode();
                }

                @Override
                public void onChargeFailed() {
                }

                @Override
                public void onClose(int type) {
                    if (type == 1) {
                        if (batchSubscribeView != null) {
                            batchSubscribeView.show();
                            batchSubViewShowing = true;
                        }
                    } else if (type == 2) {
                        if (epubSubscribeView != null) {
                            epubSubscribeView.show();
                            epubSubViewShowing = true;
                        }
                    }
                }
            });
        }
        vipSubscribeView.setSourceTags(upackRecId, cpackUniRecId);
        vipSubscribeView.showWithData(data, bookId, 0, inApp, type, "wkr230105");
        vipSubViewShowing = true;
    }

    /**
     * A pull sets the scroll target to the top and requests the next chapter page; the response
     * comes back as an incremental download event.
     */
    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        initialLoad = false;
        scrollOffset = 0;
        ChapterDataManager.getInstance().fetchChapterPage(bookId, pageNo + 1, "cf");
    }

    /**
     * Volume rows and ids below 1 are ignored. The book is added to view history, then audio books
     * open the audio player and others open the reader at that chapter.
     */
    @Override
    public void onChapterClick(BookChapterModel chapter) {
        if (chapter.type == 1 || chapter.id < 1) {
            return;
        }
        BookRepository.getInstance().addViewHistory(bookId);
        if (isAudioBook()) {
            IntentUtil.openAudioChapter(getContext(), bookId, chapter.id);
        } else {
            IntentUtil.openReaderChapter(getContext(), bookId, chapter.id, upackRecId, cpackUniRecId);
        }
    }

    @Override
    public void openNetworkSettings(int position) {
        IntentUtil.openNetworkSetting(this, position, true);
    }

    /**
     * Reads the arguments and starts the first load. A book id of -1, the value used when the key
     * is missing, finishes the activity. A null bundle leaves bookId at its field default of 0,
     * which passes the check.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getInt("book_id", -1);
            upackRecId = bundle.getString("upack_rec_id");
            cpackUniRecId = bundle.getString("cpack_uni_rec_id");
        }

        if (bookId < 0) {
            ToastUtil.show(getContext(), "参数错误");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        if (getActivity() instanceof FragmentCallback) {
            ((FragmentCallback)getActivity()).setListener(this);
        }

        // The ad-download config is read once here; onClick and updateDownloadButton treat a null
        // config as no ad path.
        downloadAdConfig = ReaderConfigUtil.getDownloadBookAfterVideoConfig();
        loadChapters(true, true);
        // Registered here and removed in onDestroy; progress for other books is filtered out in
        // onProgressChanged.
        BookSubscribeManager.getInstance().addProgressListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 205 returns downloaded ("ids") and bought ("buy_ids") chapter lists. They are
        // posted to other listeners first and then marked in the adapter.
        if (requestCode == 205 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Integer> list = data.getIntegerArrayListExtra("ids");
            ArrayList<Integer> buyList = data.getIntegerArrayListExtra("buy_ids");

            ChapterListDownloadEvent event = new ChapterListDownloadEvent();
            if (list != null && !list.isEmpty()) {
                event.setDownloadedChapterIds(list);
            }
            if (buyList != null && !buyList.isEmpty()) {
                event.setBoughtChapterIds(buyList);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

            if (chapterAdapter != null) {
                chapterAdapter.markDownloadedIds(list, 1);
            }
            if (chapterAdapter != null) {
                chapterAdapter.markBoughtIds(buyList, 1);
            }
        } else if (requestCode == IntentUtil.REQUEST_CHARGE && resultCode == Activity.RESULT_OK) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ChangeChoosePayEvent());
        }

        // Every result, handled above or not, is also passed to the state view.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Download bar taps, checked in order: the reward-ad dialog when the book is not in read mode
     * 2, an ad config exists and the shown count is under its limit; then the whole-book
     * download-only path; then startDownload. Any exception is only printed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_download) {
            try {
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatCode(), "wkr2302", "wkr230201", bookId, query(), System.currentTimeMillis(), -1, null);
                if (new ReadConfig(bookId).getReadMode() != 2 && downloadAdConfig != null && PrefsHelper.getDownloadAdShownCount() < downloadAdConfig.getCount()) {
                    // A book already queued by an earlier reward only gets the "joined download
                    // list" toast.
                    if (BookSubscribeManager.getInstance().isDownloadQueued(getBookId())) {
                        ToastUtil.show(getString(R.string.has_join_download_list));
                        return;
                    }
                    final int prizeType = downloadAdConfig.getPrize_type();
                    final int prizeNum = downloadAdConfig.getPrize_num();
                    // Built once; the prize type and number are captured from the config at the
                    // first tap and reused for later dialogs.
                    if (adDownloadDialog == null) {
                        adDownloadDialog = new AskDialog(getActivity());
                        adDownloadDialog.setMessage(getString(R.string.read_ad_download_book_tips));
                        adDownloadDialog.setOkText(getString(R.string.read_ad));
                        adDownloadDialog.setCancelText(getString(R.string.read_ad_cancel));
                        adDownloadDialog.setCallback(new AskDialog.Callback() {
                            @Override
                            public void onOk() {
                                showRewardVideo(1, prizeType, prizeNum);
                                StatReporter.getInstance().reportNativeClick(getExtSourceId(), "wkr224", "wkr22401", "wkr2240102", getBookId(), query(), System.currentTimeMillis(), -1, null);
                            }

                            @Override
                            public void onCancel() {
                                StatReporter.getInstance().reportNativeClick(getExtSourceId(), "wkr224", "wkr22401", "wkr2240101", getBookId(), query(), System.currentTimeMillis(), -1, null);
                            }
                        });
                    }
                    StatReporter.getInstance().reportShow(getExtSourceId(), "wkr224", "wkr22401", "wkr2240102", getBookId(), query(), System.currentTimeMillis(), -1, null);
                    StatReporter.getInstance().reportShow(getExtSourceId(), "wkr224", "wkr22401", "wkr2240101", getBookId(), query(), System.currentTimeMillis(), -1, null);
                    // The show statistics are reported on every qualifying tap, even when the
                    // dialog is already on screen and is not shown again.
                    if (!adDownloadDialog.isShowing()) {
                        adDownloadDialog.show();
                    }
                } else if (needsDownloadOnly()) {
                    showDownloadOnlyState(false);
                } else {
                    startDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the sort toggle to appear.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the menu whose action view toggles between ascending and descending order. Each tap
     * flips sortOrder, updates the label, reports the choice, and re-sorts and rebuilds the loaded
     * rows with the scroll target reset to the top. Before any chapters load, a tap only flips the
     * order, which handleLocalloadChapters then applies.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chapter_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_sort);
        if (menuItem != null && menuItem.getActionView() != null) {
            TextView tv = (TextView) menuItem.getActionView();
            tv.setText(sortOrder == 1 ? getString(R.string.positive_sort) : getString(R.string.reverse_sort));
            try {
                JSONObject data = new JSONObject();
                data.put("sort", sortOrder == 1 ? 1 : 0);
                StatReporter.getInstance().reportShow(getExtSourceId(), getStatCode(), "wkr2303", "wkr230301", getBookId(), query(), System.currentTimeMillis(), -1, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortOrder == 1) {
                        sortOrder = 2;
                    } else {
                        sortOrder = 1;
                    }
                    TextView textView = (TextView) v;
                    textView.setText(sortOrder == 1 ? getString(R.string.positive_sort) : getString(R.string.reverse_sort));
                    try {
                        JSONObject sortJson = new JSONObject();
                        sortJson.put("sort", sortOrder == 1 ? 1 : 0);
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatCode(), "wkr2303", "wkr230301", getBookId(), query(), System.currentTimeMillis(), -1, sortJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (chapterModels != null) {
                        sortChapters();
                        List<BookChapterModel> sortChapters = buildChapterList();
                        scrollOffset = 0;
                        showChapters(sortChapters, false);
                    }
                }
            });
        }
    }

    /**
     * Inflates the layout and binds the views before the state listener is set, because stateView
     * is assigned in initViews; the loading state shows until the first chapters arrive.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_chapter, container, false);
        initViews();
        stateView.setStateListener(this);
        stateView.showLoading();
        return rootView;
    }

    /**
     * Dismisses the balance dialog, detaches the panel callbacks and removes the progress listener
     * added in onActivityCreated before the base class finishes destroying.
     */
    @Override
    public void onDestroy() {
        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
            accountDialog = null;
        }
        if (batchSubscribeView != null) {
            batchSubscribeView.clearCallback();
        }
        if (epubSubscribeView != null) {
            epubSubscribeView.detachHelper();
        }
        if (vipSubscribeView != null) {
            vipSubscribeView.detachCallback();
        }
        BookSubscribeManager.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    /**
     * Ignores progress for other books. While a download runs, the bar is made unclickable and the
     * label shows the percentage, until updateDownloadButton or the completion event sets it
     * again.
     */
    @Override
    public void onProgressChanged(int id, int progress) {
        if (bookId != id) return;
        downloadLayout.setClickable(false);
        downloadButton.setText(String.format(getResources().getString(R.string.downloading_progress_ex), progress));
    }

    /**
     * Only panels marked as showing are told to resume; an open VIP view checks for a pending
     * payment result, e.g. after returning from a charge screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (batchSubViewShowing) {
            if (batchSubscribeView != null) {
                batchSubscribeView.onResume();
            }
        }

        if (epubSubViewShowing) {
            if (epubSubscribeView != null) {
                epubSubscribeView.onResume();
            }
        }

        if (vipSubViewShowing && vipSubscribeView != null) {
            vipSubscribeView.queryPayResultIfNeeded();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets up the list and the sticky volume header. The scroll listener takes the first visible
     * row (or the position stored in its data_position tag) and shows that row's volume name. As
     * the next volume row reaches the top, the header is pushed up by the overlap. Example:
     * headerHeight 90 px and the next volume row's top at 60 px give a translation of -30 px.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialLoad = true;
        headerHeight = DensityUtil.dp2px(getContext(), 30f);
        refreshLayout.setOnRefreshListener(this);
        chapterList.setLayoutManager(new LinearLayoutManager(getContext()));
        chapterList.addItemDecoration(new ItemDividerDecoration(getContext()));
        chapterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (null == chapterAdapter) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                // The fast scroll bar follows the first fully visible row, while the header logic
                // below uses the first partly visible row.
                fastScrollBar.setPosition(firstVisibleItemPosition);
                View firstFullVisibleView = linearLayoutManager.findViewByPosition(firstVisiblePosition);
                // 列表为空时没有可见项
                if (firstFullVisibleView == null) {
                    return;
                }
                Object posObject = firstFullVisibleView.getTag(R.id.data_position);
                int position = posObject != null ? Integer.parseInt(posObject.toString()) : firstVisiblePosition;

                BookChapterModel curModel = chapterAdapter.getItemAt(position);
                if (curModel != null && curModel.type == 1) {
                    headerTitle.setText(curModel.name);
                    headerTitle.setTranslationY(0);
                } else {
                    BookChapterModel nextModel = chapterAdapter.getItemAt(position + 1);
                    if (nextModel != null && nextModel.type == 1) {
                        View nextView = linearLayoutManager.findViewByPosition(firstVisiblePosition + 1);
                        // Once the next volume row has reached the top edge, its name takes over
                        // and the header goes back to its normal position.
                        if (nextView.getTop() <= 0) {
                            headerTitle.setText(nextModel.name);
                            headerTitle.setTranslationY(0);
                        } else {
                            BookVolumeModel volumeModel = findVolumeById(curModel.volume_id);
                            if (volumeModel != null) {
                                headerTitle.setText(volumeModel.name);
                            } else {
                                headerTitle.setText("");
                            }
                            if (nextView.getTop() < headerHeight) {
                                headerTitle.setTranslationY(nextView.getTop() - headerHeight);
                            } else {
                                headerTitle.setTranslationY(0);
                            }
                        }
                    } else {
                        BookVolumeModel volumeModel = findVolumeById(curModel.volume_id);
                        if (volumeModel != null) {
                            headerTitle.setText(volumeModel.name);
                        } else {
                            headerTitle.setText("");
                        }
                        headerTitle.setTranslationY(0);
                    }
                }
            }
        });
        fastScrollBar.setRecyclerView(chapterList);
    }
}
