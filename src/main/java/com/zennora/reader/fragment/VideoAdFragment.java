/*
 * Runs one full-screen rewarded video ad: onCreate reads the book id, chapter id and page config
 * from the arguments. onViewCreated finds the views, decides when the close button shows, wires
 * the listeners, then calls bindAdView, which fills in the ad info, sets the video path and enters
 * the preparing state. From then on the media player callbacks and the view's play/pause listener
 * move an integer playState through setPlayState, whose handlers swap cover, spinner and timers
 * and send statistics. A Timer-driven ProgressTask posts the countdown to the UI thread while the
 * video plays. The host hears bound, click, skip, complete and close events through
 * AdEventListener, and the ad bean must be in place before the view is created, because
 * onViewCreated returns early without it.
 */
package com.zennora.reader.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.RewardVideoAdCloseBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ThemeHelper;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.cache.VideoProxyCache;
import com.zennora.reader.glide.RoundedCornersTransformation;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdFileResolver;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityUtil;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.AdSettingHolder;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.AdVideoView;
import com.zennora.reader.view.FittableStatusBar;
import com.zennora.reader.view.TouchTrackingView;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoAdFragment extends BaseFragment implements View.OnClickListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = VideoAdFragment.class.getSimpleName();

    private FittableStatusBar statusBar;
    private ViewGroup rootLayout;
    private AdVideoView videoView;
    private ViewGroup timeLayout;
    private TextView timeText;
    private ViewGroup closeLayout;
    private ImageView coverImage;
    private ImageView playPauseImage;
    private ProgressBar progressBar;

    private ViewGroup audioLayout;
    private ImageView audioImage;

    private ViewGroup adLogoInfoLayout;
    private ImageView adLogoImage;
    private TextView adInfoText;

    /**
     * Host callbacks; every call site checks for null, so with no listener set the events are
     * simply dropped.
     */
    private AdEventListener adListener;

    private ViewGroup adInfoGroup;
    private ImageView appIconImage;
    private TextView titleText;
    private TextView contentText;
    private TextView buttonText;
    /**
     * Kept in a field so that onDestroyView can stop the infinite wobble on the end-card button.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * Built on the first early-close attempt and reused afterwards; whether it is showing also
     * decides whether onPrepared reports the resumed position.
     */
    private AskDialog closeDialog;
    /**
     * Captured in onPrepared and null before that, which is why the mute toggle in onClick wraps
     * setVolume in a try/catch.
     */
    private MediaPlayer mediaPlayer;

    private WFADRespBean.DataBean.AdsBean adsBean;
    /**
     * Both ids are -1 when their argument is missing; onCreate then takes chapterId from the page
     * config if one exists.
     */
    private int bookId;
    private int chapterId;
    /**
     * May be null; getOpenStatus, getScenes and the close operator all fall back to 0 in that
     * case.
     */
    private VideoPageConfig pageConfig;
    private LayoutInflater inflater;
    /**
     * End-card stub, inflated at most once on completion, with the result kept in adInfoView.
     */
    private ViewStub adInfoStub;
    private View adInfoView;

    // 0: 默认, 1: 正在prepare, 2: 正在播放, 3: 暂停, 4: 自动播放完成, 5: 播放失败
    private int playState = 0;

    /**
     * Recreated in every startProgressTimer call, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer timer;
    private ProgressTask progressTask;

    private LinearLayout videoTipsLayout;
    private TextView videoTipsText;

    /**
     * Playback position in ms, captured when the view reports a pause; -1 means no pause has
     * happened yet, and onPrepared only seeks when it is above 0.
     */
    private int pausePosition = -1;

    /**
     * True for a pause made through pauseVideo(true) (the play button or the close dialog), false
     * for the lifecycle pause from onPause; it stops onPrepared from auto-starting and onResume
     * from resuming, and handleStatePlaying clears it.
     */
    private boolean paused = false;

    private int videoDuration; // 视频时长, 单位: ms

    private int beginTime; // 'reportPlayBegin' position

    /**
     * Packs the ids and the page config into arguments. The ad bean is not included, so the caller
     * also has to supply it with setAdsBean before the view is created.
     */
    public static VideoAdFragment newInstance(int bookId, int chapterId, VideoPageConfig pageConfig) {
        Bundle args = new Bundle();
        args.putInt("args_bookid", bookId);
        args.putInt("args_chapterid", chapterId);
        args.putSerializable("args_video_page_config", pageConfig);
        VideoAdFragment fragment = new VideoAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only stores the flag and pauses the view; the switch to state 3 and pausePosition come from
     * the view's PlayPauseListener callback set up in bindListeners.
     */
    public void pauseVideo(boolean pause) {
        paused = pause;
        videoView.pause();
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Once playback has finished the close is immediate; before that, a logged-in user
            // with an unused early-close quota closes at once, and everyone else gets the
            // confirmation dialog.
            case R.id.fl_close: {
                // 点击了关闭
                if (playState == 4) {
                    // 自动播放完成, 点击了关闭 -》 回调关闭 广告结束
                    reportSkipClick();
                    doNothing();
                    if (adListener != null) {
                        adListener.onAdClose(adsBean, 0, getOpenStatus(),false);
                    }
                } else {
                    // 未完成播放, 需要弹框提示
                    if (UserManager.getUserAccount() != null && PrefsHelper.getRewardVideoShowClosingFre() > 0) {
                        //当前用户可以提前关闭， 检查关闭 数量
                        final String userId = UserManager.getUserAccount().id;
                        int closedCount = ReaderConfig2.getInstance().getEarlyCloseCount(userId);
                        LogUtil.i(TAG, "当前新用户已经提前关闭次数：" + closedCount + " 服务配置次数：" + PrefsHelper.getRewardVideoShowClosingFre());

                        // Example: quota 3 and a stored count of 2 lets this close through and
                        // stores 3, so the next early close shows the dialog.
                        if (closedCount < PrefsHelper.getRewardVideoShowClosingFre()) {
                            // 当前新用户 提前关闭次数 小于服务配置次数，执行提前关闭
                            reportCloseClick(1);
                            doNothing();
                            reportPlayQuit(1);
                            if (adListener != null) {
                                //存储对应用户的关闭次数
                                ReaderConfig2.getInstance().setEarlyCloseCount(userId, ++closedCount);
                                adListener.onAdClose(adsBean, 0, getOpenStatus(),true);
                            }
                            // Returning here skips showCloseDialog below; this close passes
                            // homeClick = true, unlike the other two close paths.
                            return;
                        }
                    }

                    showCloseDialog();
                }
            }
            break;
            // The root, the play button and the button id all toggle playback: while playing it
            // pauses, and in any other state (preparing, paused, finished or failed) it goes back
            // to state 1 and calls videoView.start.
            case R.id.rl_root:
            case R.id.iv_play_pause:
            case R.id.tv_btn: {
                // 点击了按钮: 暂停或继续播放
                if (playState == 2) {
                    pauseVideo(true);
                } else {
                    setPlayState(1);
                    resumePlayback();
                }
            }
            break;
            case R.id.fl_audio: {
                // 点击了音频
                if (audioImage.isSelected()) {
                    audioImage.setSelected(false);
                    try {
                        mediaPlayer.setVolume(1, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    audioImage.setSelected(true);
                    try {
                        mediaPlayer.setVolume(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * Shows the remaining whole seconds, with both values truncated separately; e.g. duration
     * 15500 and position 3200 give 15 - 3 = 12. The first tick also reveals the time layout, which
     * onViewCreated leaves INVISIBLE.
     */
    private void updateProgress(int progress, long currentPosition, long duration) {
        if (timeText != null) {
            timeText.setText(String.valueOf((int) duration / 1000 - (int) currentPosition / 1000));
        }

        if (timeLayout != null && timeLayout.getVisibility() != View.VISIBLE) {
            timeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enters state 5, stops the countdown and reports the error with the position reached so far;
     * nothing here retries playback.
     */
    private void handlePlayError() {
        LogUtil.d(TAG, "onStateError() -> 播放失败! ");
        playState = 5;
        Toast.makeText(getContext(), "播放失败!", Toast.LENGTH_SHORT).show();
        cancelTimers();
        reportPlayError();
    }

    /**
     * State 0 shows the cover and spinner again and stops the countdown.
     */
    private void handleStateNormal() {
        LogUtil.d(TAG, "onStateNormal() -> 默认状态 ");
        playState = 0;

        coverImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        cancelTimers();
    }

    /**
     * playState is set to 4 first, so that updateAdInfoBean below uses the full duration as end
     * time. The video controls are then swapped for the close button and the end card.
     */
    private void handleStateAutoComplete() {
        LogUtil.d(TAG, "onStateAutoComplete() -> 自动播放完成! ");
        playState = 4;
        cancelTimers();
        showCoverView();
        reportSkipStat();

        closeLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);

        // The bottom ad strip is hidden because the inflated end card shows the same information
        // over the cover.
        adInfoGroup.setVisibility(View.GONE);
        bindAdInfoView();

        // The host is told about completion before updateAdInfoBean runs, so at that moment the
        // bean still holds the values from the last pause or render start.
        if (adListener != null) {
            adListener.onAdComplete(adsBean, getOpenStatus());
        }

        updateAdInfoBean();
        //上报播放完成
        reportPlayCompletion();
    }

    /**
     * Entering playback restarts the 300 ms countdown timer and hides the cover, spinner and play
     * icon; it also clears paused, so a later lifecycle pause can auto-resume.
     */
    private void handleStatePlaying() {
        LogUtil.d(TAG, "onStatePlaying() -> 正在播放! ");

        playState = 2;
        showVideoView();
        startProgressTimer();

        coverImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        playPauseImage.setVisibility(View.GONE);
        paused = false;
    }

    /**
     * Freezes the countdown, refreshes the bean's play times with the pausePosition just captured
     * by the view listener, and sends a pause report.
     */
    private void handleStatePause() {
        LogUtil.d(TAG, "onStatePause() -> 播放暂停! ");
        playState = 3;
        cancelTimers();

        updateAdInfoBean();
        reportPlayPause();
    }

    /**
     * Shown while the player prepares or buffers: the cover and spinner come back and the
     * countdown stops until playback resumes.
     */
    private void handleStatePreparing() {
        LogUtil.d(TAG, "onStatePreparing() -> 正在prepare.....! ");
        playState = 1;

        coverImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        cancelTimers();
    }

    /**
     * Used by onInfo when buffering ends or the first frame renders; it always moves on to the
     * playing state.
     */
    private void handleStatePrepared() {
        LogUtil.d(TAG, "onStatePrepared()");
        setPlayState(2);
    }

    /**
     * Single dispatcher for the state codes; each handler writes playState itself, and any value
     * outside 0 to 5 is ignored.
     */
    private void setPlayState(int state) {
        switch (state) {
            case 0: {
                handleStateNormal();
            }
            break;
            case 5: {
                handlePlayError();
            }
            break;
            case 3: {
                handleStatePause();
            }
            break;
            case 2: {
                handleStatePlaying();
            }
            break;
            case 4: {
                handleStateAutoComplete();
            }
            break;
            case 1: {
                handleStatePreparing();
            }
            break;
        }
    }

    /**
     * Cancels both the timer and its task; either may still be null if playback never reached the
     * playing state.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * A ViewStub can be inflated only once, so later calls reuse the kept view and only bind its
     * content again.
     */
    private void bindAdInfoView() {
        if (adInfoView == null) {
            adInfoView = adInfoStub.inflate();
        }

        bindVideoCoverInfo(adInfoView);
    }

    /**
     * Fills the playing screen from the bean and then starts loading the video. The countdown
     * starts from the declared duration, e.g. 15000 ms shows "15", until ProgressTask replaces it
     * with live values.
     */
    private void bindAdView() {
        WFADRespBean.DataBean.AdsBean.VideoInfoBean videoInfoBean = adsBean.getMaterial().getVideo_info();
        if (videoInfoBean == null) {
            return;
        }
        int time = videoInfoBean.getVideo_duration() / 1000;
        timeText.setText(String.valueOf(time));

        Glide.with(getContext()).load(videoInfoBean.getVideo_cover_url())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverImage);

        WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = adsBean.getAd_app_info();
        if (adAppInfoBean != null && !StringUtils.isEmpty(adAppInfoBean.getApp_icon())) {
            appIconImage.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(adAppInfoBean.getApp_icon())
                    .asBitmap().placeholder(R.color.gray_99_alpha_40)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new RoundedCornersTransformation(getContext(), DensityUtil.dp2px(4), 0))
                    .into(appIconImage);
        } else {
            appIconImage.setVisibility(View.INVISIBLE);
        }

        // -1 means no logo is known for the source: the label then falls back to the plain text
        // with the source name appended, or the whole logo row is hidden when the source is empty.
        int logoResId = AdBitmapUtil.getSourceLogo(adsBean.getSource());
        if (logoResId != -1) {
            adLogoInfoLayout.setVisibility(View.VISIBLE);
            adLogoImage.setImageResource(logoResId);
            String infoText = getResources().getString(AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert);
            adInfoText.setText(infoText);
        } else {
            if (StringUtils.isEmpty(adsBean.getSource())) {
                adLogoInfoLayout.setVisibility(View.GONE);
            } else {
                adLogoInfoLayout.setVisibility(View.VISIBLE);
                adLogoImage.setVisibility(View.GONE);
                String infoText = getResources().getString(AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert);
                infoText += " - " + adsBean.getSource();
                adInfoText.setText(infoText);
            }
        }

        adInfoGroup.setVisibility(View.VISIBLE);

        // The button label is picked in order of priority: a deeplink first, then redirect type,
        // then download type; any other ad hides the bottom strip.
        if (adsBean.getMaterial() != null && !TextUtils.isEmpty(adsBean.getMaterial().getDeeplink_url())) {
            WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
            // Without content text the content line is hidden and the title gets two lines
            // instead.
            titleText.setText(materialBean != null ? materialBean.getTitle() : "");
            if (materialBean == null || StringUtils.isEmpty(materialBean.getContent())) {
                contentText.setVisibility(View.GONE);
                titleText.setLines(2);
            } else {
                contentText.setText(materialBean.getContent());
            }

            buttonText.setText("立即打开");
        } else if (adsBean.isRedirectType()) {
            WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
            titleText.setText(materialBean != null ? materialBean.getTitle() : "");
            if (materialBean == null || StringUtils.isEmpty(materialBean.getContent())) {
                contentText.setVisibility(View.GONE);
                titleText.setLines(2);
            } else {
                contentText.setText(materialBean.getContent());
            }

            buttonText.setText("查看详情");
        } else if (adsBean.isDownloadType()) {
            // For downloads the app name becomes the title and the material title moves into the
            // content line.
            WFADRespBean.DataBean.AdsBean.AdAppInfoBean appInfoBean = adsBean.getAd_app_info();
            titleText.setText(appInfoBean == null ? "" : appInfoBean.getApp_name());
            WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
            contentText.setText(materialBean != null ? materialBean.getTitle() : "");
            buttonText.setText("立即下载");
        } else {
            adInfoGroup.setVisibility(View.GONE);
        }

        String videoPath;
        // Slot id -1 selects a file resolved by AdFileResolver; every other slot streams the video
        // URL through VideoProxyCache.
        if (adsBean.getSlot_id() == -1) {
            videoPath = AdFileResolver.getInstance().getVideoPath(adsBean);
        } else {
            videoPath = VideoProxyCache.getInstance().getProxyUrl(adsBean.getVideoUrl());
        }
        videoView.setVideoPath(videoPath);

        // The preparing state keeps the cover and spinner visible until onInfo or the view
        // listener reports playback.
        setPlayState(1);

        if (adListener != null) {
            adListener.onAdBound(adsBean);
        }

        // The tips row is shown only when the page config carries non-empty tips text.
        if (pageConfig != null && !TextUtils.isEmpty(pageConfig.getVideo_page_tips())) {
            videoTipsLayout.setVisibility(View.VISIBLE);
            videoTipsText.setText(pageConfig.getVideo_page_tips());
        } else {
            videoTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the cover out for the video surface while playing.
     */
    private void showVideoView() {
        coverImage.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Opposite of showVideoView; used on completion so the end card sits over the cover.
     */
    private void showCoverView() {
        coverImage.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    /**
     * Binds the end card. Its local views shadow the fields of the same name and are looked up
     * inside the given root, so the playing-screen views are left alone.
     */
    private void bindVideoCoverInfo(View coverInfoView) {
        ViewGroup coverInfoRoot = coverInfoView.findViewById(R.id.rl_cover_ad_info_root);
        ImageView appIconImage = coverInfoRoot.findViewById(R.id.iv_cover);
        TextView titleText = coverInfoRoot.findViewById(R.id.tv_title);
        TextView contentText = coverInfoRoot.findViewById(com.shengpay.aggregate.R.id.tv_content);
        TextView buttonText = coverInfoRoot.findViewById(R.id.tv_btn);
        ImageView coverImage = coverInfoRoot.findViewById(R.id.ad_image_cover);

        buttonText.setBackground(ThemeHelper.getButtonBackground());

        // Without video info the whole end card is hidden and nothing else gets bound.
        WFADRespBean.DataBean.AdsBean.VideoInfoBean videoInfoBean = adsBean.getMaterial().getVideo_info();
        if (videoInfoBean == null) {
            coverInfoRoot.setVisibility(View.GONE);
            return;
        } else {
            coverInfoRoot.setVisibility(View.VISIBLE);
        }

        int videoCoverWidth = videoInfoBean.getVideo_cover_width();
        int videoCoverHeight = videoInfoBean.getVideo_cover_height();
        LogUtil.d(TAG, "video_cover_width = " + videoCoverWidth + " video_cover_height = " + videoCoverHeight);
        // Sizes of 0 or less are clamped to 1 so the ratio below never divides by zero.
        videoCoverWidth = (videoCoverWidth <= 0 ? 1 : videoCoverWidth);
        videoCoverHeight = (videoCoverHeight <= 0 ? 1 : videoCoverHeight);
        // Only wide covers (ratio above 1.2) or square ones are loaded: e.g. 1280x720 gives 1.78
        // and shows, while 720x1280 gives 0.56 and leaves the image as it was inflated.
        if ((videoCoverWidth * 1.0 / videoCoverHeight) > 1.2f || (videoCoverWidth == videoCoverHeight)) {
            coverImage.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(videoInfoBean.getVideo_cover_url()).asBitmap()
                    .centerCrop().placeholder(R.drawable.icon_bg_video_default_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(coverImage);
        }

        WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = adsBean.getAd_app_info();
        if (adAppInfoBean != null && !StringUtils.isEmpty(adAppInfoBean.getApp_icon())) {
            appIconImage.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(adAppInfoBean.getApp_icon())
                    .asBitmap().placeholder(R.color.gray_99_alpha_40)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new RoundedCornersTransformation(getContext(), DensityUtil.dp2px(4), 0))
                    .into(appIconImage);
        } else {
            appIconImage.setVisibility(View.GONE);
        }

        if (adsBean.getMaterial() != null && !TextUtils.isEmpty(adsBean.getMaterial().getDeeplink_url())) {
            WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();

            titleText.setText(materialBean != null ? materialBean.getTitle() : "");
            if (materialBean == null || StringUtils.isEmpty(materialBean.getContent())) {
                contentText.setVisibility(View.GONE);
                titleText.setLines(2);
            } else {
                contentText.setText(materialBean.getContent());
            }

            buttonText.setText("立即打开");
        } else if (adsBean.isRedirectType()) {
            WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
            titleText.setText(materialBean != null ? materialBean.getTitle() : "");
            if (materialBean == null || StringUtils.isEmpty(materialBean.getContent())) {
                contentText.setVisibility(View.GONE);
                titleText.setLines(2);
            } else {
                contentText.setText(materialBean.getContent());
            }

            buttonText.setText("查看详情");
        } else if (adsBean.isDownloadType()) {
            WFADRespBean.DataBean.AdsBean.AdAppInfoBean appInfoBean = adsBean.getAd_app_info();
            titleText.setText(appInfoBean == null ? "" : appInfoBean.getApp_name());
            WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
            contentText.setText(materialBean != null ? materialBean.getTitle() : "");
            buttonText.setText("立即下载");
        } else {
            coverInfoRoot.setVisibility(View.GONE);
        }

        // The wobble starts no matter which branch ran above, even when the card root was hidden.
        startRotateAnimation(buttonText);

        // A click collects the view's bounds and the press and release points when the button
        // tracks touches, and zeros otherwise. The result is injected into the bean before
        // onAdClick, so the host sees the coordinates.
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfoBean adInfoBean = new AdInfoBean(0, 0, 0, 0);
                if (v instanceof TouchTrackingView) {
                    TouchTrackingView touchTrackingView = (TouchTrackingView) v;
                    Point pointDown = touchTrackingView.getPointDown();
                    Point pointUp = touchTrackingView.getPointUp();

                    adInfoBean = new AdInfoBean(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    adInfoBean.setClickX(pointDown.x);
                    adInfoBean.setClickY(pointDown.y);
                    adInfoBean.setClickUpX(pointUp.x);
                    adInfoBean.setClickUpY(pointUp.y);
                }
                adsBean.injectAdInfoBean(adInfoBean);

                if (adListener != null) {
                    adListener.onAdClick(adsBean);
                }

                reportAdClickEvent();
            }
        });
    }

    /**
     * Returns early while the dialog is already up, so the exposure reports are sent once for each
     * time it is shown. Playback is paused after show, and only when it was playing.
     */
    private void showCloseDialog() {
        if (closeDialog != null && closeDialog.isShowing()) {
            return;
        }
        if (closeDialog == null) {
            closeDialog = new AskDialog(getContext());
        }

        closeDialog.setCanceledOnTouchOutside(false);
        //退出弹窗埋点上报
        reportCloseClick(0);
        //退出弹窗信息曝光
        reportDialogContinueStat();
        reportDialogCloseStat();
        // The message comes from remote config, while the two button labels are fixed here.
        final String readMessage = ReaderConfig2.getInstance().getVideoCloseTip();
        closeDialog.setMessage(readMessage);
        closeDialog.setCancelText("关闭");
        closeDialog.setOkText("继续观看");
        // The ok and cancel callbacks only dismiss and report; resuming is left to the dismiss
        // listener below, which sees state 3 from the earlier pause.
        closeDialog.setCallback(new AskDialog.Callback2() {
            @Override
            public void onOk() {
                // 点击了继续观看
                dismissDialog();
                reportDialogCloseClick();
                reportPausedPosition();
            }

            @Override
            public void onCancel() {
                dismissDialog();
                reportDialogCloseClick();
                reportPausedPosition();
            }

            @Override
            public void onExtra() {
                // 点击了关闭
                doNothing();
                dismissDialog();
                reportDialogContinueClick();
                if (playState != 5 && playState != 1 && playState != 4) {
                    reportPlayQuit(0);
                }
                if (adListener != null) {
                    int operator = pageConfig == null ? 0 : pageConfig.getOperator();
                    adListener.onAdClose(adsBean, operator, getOpenStatus(),false);
                }
            }
        });

        closeDialog.show();
        if (playState == 2) {
            pauseVideo(true);
        }

        // Attached after show but fired on every later dismissal. A paused video goes through
        // preparing and start again; only when the view reports playing right away does it switch
        // to state 2 and move beginTime to the current position.
        closeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoView != null && playState == 3) {
                    setPlayState(1);
                    resumePlayback();
                    if (videoView.isPlaying()) {
                        setPlayState(2);
                        // update play time
                        beginTime = videoView.getCurrentPosition();
                    }
                }
            }
        });
    }

    /**
     * Dismisses only a dialog that is actually showing, so it can run from any callback.
     */
    private void dismissDialog() {
        if (closeDialog != null && closeDialog.isShowing()) {
            closeDialog.dismiss();
        }
    }

    /**
     * Runs on the Timer's background thread. It checks that the fragment is attached and playing
     * or paused, then posts the position reads to the view's UI thread. Example: 3000 of 15000 ms
     * gives progress 20; a duration of 0 is treated as 1 to avoid division by zero.
     */
    public class ProgressTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (isAdded() && videoView != null && (playState == 2
                        || playState == 3)) {
                    videoView.post(new Runnable() {

                        @Override
                        public void run() {
                            long currentPosition = videoView.getCurrentPosition();
                            long duration = videoView.getDuration();
                            int progress = (int) (100 * currentPosition / (duration == 0 ? 1 : duration));
                            updateProgress(progress, currentPosition, duration);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one ticks at a time; the first tick runs at
     * once, then every 300 ms.
     */
    private void startProgressTimer() {
        cancelTimers();
        timer = new Timer();
        progressTask = new ProgressTask();
        timer.schedule(progressTask, 0, 300);
    }

    /**
     * The ten keyframes are spread evenly over one second, so the trailing zeros hold the button
     * still for the last two of nine intervals (about 222 ms) in each loop.
     */
    private void startRotateAnimation(View targetView) {
        rotateAnimator = ObjectAnimator.ofFloat(targetView, "rotation",
                0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f, 0f, 0f);

        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE); // loop
        rotateAnimator.setDuration(1000);
        rotateAnimator.start(); // animator start
    }

    private void cancelRotateAnimator() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Sends the in-view report first, then registers the click targets, the view's play/pause
     * callbacks and this fragment as the media listener for error, prepared, info and completion.
     */
    private void bindListeners() {
        // ad info stat
        reportAdInView();

        rootLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        // Tapping the bottom strip reports onAdSkip rather than onAdClick, after the same
        // touch-geometry injection as the end-card button.
        adInfoGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfoBean adInfoBean = new AdInfoBean(0, 0, 0, 0);
                if (v instanceof TouchTrackingView) {
                    TouchTrackingView touchTrackingView = (TouchTrackingView) v;
                    Point pointDown = touchTrackingView.getPointDown();
                    Point pointUp = touchTrackingView.getPointUp();

                    adInfoBean = new AdInfoBean(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    adInfoBean.setClickX(pointDown.x);
                    adInfoBean.setClickY(pointDown.y);
                    adInfoBean.setClickUpX(pointUp.x);
                    adInfoBean.setClickUpY(pointUp.y);
                }
                adsBean.injectAdInfoBean(adInfoBean);

                if (adListener != null) {
                    adListener.onAdSkip(adsBean);
                }

                reportAdClickEvent();
            }
        });

        videoView.setPlayPauseListener(new AdVideoView.PlayPauseListener() {
            @Override
            public void onPause() {
                // The position is stored before the state change, so the pause report and
                // buildAdInfoBean in handleStatePause use the right end time.
                pausePosition = videoView.getCurrentPosition();
                LogUtil.d(TAG, "onPause() -> mVideoBeginTime = " + beginTime + " mCurrentPositionWithPause = " + pausePosition);
                setPlayState(3);
            }

            @Override
            public void onPlay() {
                setPlayState(2);
            }
        });

        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getStatPageId() {
        return "wkr107";
    }

    /**
     * Natural end of the video; state 4 shows the end card and sends the completion reports.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(4);
    }

    /**
     * An "args_adsbean" argument of the right type replaces a bean set earlier with setAdsBean,
     * and a missing one leaves it as it is. The config cast keeps null as null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        Serializable bean = args.getSerializable("args_adsbean");
        if (bean instanceof WFADRespBean.DataBean.AdsBean) {
            adsBean = (WFADRespBean.DataBean.AdsBean) bean;
        }

        bookId = args.getInt("args_bookid", -1);
        chapterId = args.getInt("args_chapterid", -1);

        Serializable extra = args.getSerializable("args_video_page_config");
        pageConfig = (VideoPageConfig) extra;
        if (chapterId == -1 && pageConfig != null) {
            chapterId = pageConfig.getChapter_id();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a new inflater built from the context, not the one passed in, and keeps it
        // in a field.
        this.inflater = LayoutInflater.from(getContext());
        return this.inflater.inflate(R.layout.fragment_layout_encourage_video_ad, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and the infinite animator so that neither keeps running against views
        // that are gone.
        super.onDestroyView();
        cancelTimers();
        cancelRotateAnimator();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, "onError() -> what = " + what + " extra = " + extra);
        // State 5 stops the countdown and reports the failure; the existing note about the return
        // value stands.
        setPlayState(5);
        // 不要返回true
        return false;
    }

    /**
     * Buffering start sends the screen back to preparing, and buffering end brings it back to
     * playing only from state 1. The first rendered frame also counts as started: it records
     * beginTime, refreshes the bean and sends the begin report just once, guarded by the bean's
     * flag.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, "onInfo() -> what = " + what + " extra = " + extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // 开始缓冲
            LogUtil.d(TAG, "onInfo() -> 正在缓冲...");
            setPlayState(1);
        } else {
            LogUtil.d(TAG, "onInfo() -> 缓冲结束 !");
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playState == 1) {
                handleStatePrepared();
            }
        }

        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // 开始播放
            if (playState == 1) {
                handleStatePrepared();
            }

            try {
                beginTime = mp.getCurrentPosition();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            updateAdInfoBean();

            if (adsBean != null && !adsBean.isReportPlayBegin()) {
                // 上报开始播放
                reportPlayBegin();
            }

        }

        // 不要返回true
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseVideo(false) marks this as a lifecycle pause, which onResume is allowed to undo.
        if (videoView != null && playState == 2) {
            pauseVideo(false);
        }
    }

    /**
     * Runs for every prepare, including a re-prepare after a pause. It restores volume, start,
     * speed and position from the fragment's own state, because the player does not carry them
     * over.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        mp.setVolume(audioImage.isSelected() ? 0 : 1, audioImage.isSelected() ? 0 : 1);

        // A pause made by the user or the dialog survives a re-prepare; the video stays stopped
        // until the play button is tapped.
        if (!paused) {
            mp.start();
        }

        // PlaybackParams needs API 23, so older devices always play at normal speed; a configured
        // speed of 1.0 leaves the player untouched.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AdSettingHolder.getInstance().getAdSetting().getVideo_speed() != 1.0f) {
                PlaybackParams params = new PlaybackParams();
                params.setSpeed(AdSettingHolder.getInstance().getAdSetting().getVideo_speed());
                mp.setPlaybackParams(params);
            }
        }

        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        // The media duration is kept for the completion delay and for the video and end times in
        // buildAdInfoBean.
        videoDuration = mp.getDuration();

        LogUtil.d(TAG, "video width = " + videoWidth + " video height = " + videoHeight);
        videoWidth = (videoWidth <= 0 ? 1 : videoWidth);
        videoHeight = (videoHeight <= 0 ? 1 : videoHeight);
        // This is integer division: a portrait size such as 720x1280 gives 0 and the view is
        // stretched to all four parent edges, while any width at least as large as the height
        // gives 1 or more and keeps its layout.
        if ((videoWidth / videoHeight) < 0.8f) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(params);
        }

        LogUtil.d(TAG, "onInfo() -> mCurrentPositionWithPause = " + pausePosition);
        // After a re-prepare, playback seeks back to the last pause point. The resumed-position
        // report is held back while the close dialog is showing, since its dismissal reports it
        // instead.
        if (pausePosition > 0) {
            mp.seekTo(pausePosition);
            try {
                mediaPlayer.setVolume(audioImage.isSelected() ? 0 : 1,
                        audioImage.isSelected() ? 0 : 1);
            } catch (Exception ignored) {

            }

            if (closeDialog == null || !closeDialog.isShowing()) {
                reportPausedPosition();
            }
        }

        LogUtil.d(TAG, "onPrepared()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a lifecycle pause is undone here, i.e. state 3 with paused false; a pause made by
        // the user or the dialog stays paused after returning to the app.
        if (videoView != null && playState == 3 && !paused) {
            setPlayState(1);
            resumePlayback();
            // isPlaying may still be false right after start; in that case state 1 remains until
            // onInfo or the view listener moves it on.
            if (videoView.isPlaying()) {
                setPlayState(2);
                // update play time
                beginTime = videoView.getCurrentPosition();
                reportPausedPosition();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // report ad start
        reportAdStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // report ad stop
        reportAdStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a bean, material or video info, no view is looked up and nothing is bound; the
        // lifecycle methods then find videoView null and do nothing.
        if (adsBean == null || adsBean.getMaterial() == null || adsBean.getMaterial().getVideo_info() == null) {
            doNothing();
            return;
        }
        statusBar = view.findViewById(R.id.status_bar);
        rootLayout = view.findViewById(R.id.rl_root);
        videoView = view.findViewById(R.id.videoView);
        timeLayout = view.findViewById(R.id.fl_time);
        timeText = view.findViewById(R.id.tv_time);
        closeLayout = view.findViewById(R.id.fl_close);
        ImageView closeImage = view.findViewById(com.shengpay.aggregate.R.id.iv_close);
        coverImage = view.findViewById(R.id.iv_cover);
        playPauseImage = view.findViewById(R.id.iv_play_pause);
        progressBar = view.findViewById(R.id.progressBar);
        audioLayout = view.findViewById(R.id.fl_audio);
        audioImage = view.findViewById(R.id.iv_audio);
        adLogoInfoLayout = view.findViewById(R.id.ll_ad_logo_info);
        adLogoImage = view.findViewById(R.id.iv_ad_logo);
        adInfoText = view.findViewById(R.id.tv_ad_info);
        adInfoStub = view.findViewById(R.id.viewStub_ad_info);

        adInfoGroup = view.findViewById(R.id.rl_adinfo_group);
        appIconImage = view.findViewById(R.id.iv_icon);
        titleText = view.findViewById(R.id.tv_title);
        contentText = view.findViewById(com.shengpay.aggregate.R.id.tv_content);
        buttonText = view.findViewById(R.id.tv_btn);

        videoTipsLayout = view.findViewById(R.id.ll_video_tips);
        videoTipsText = view.findViewById(R.id.tv_video_tips);

        // The button background comes from the current theme.
        buttonText.setBackground(ThemeHelper.getButtonBackground());

        playPauseImage.setVisibility(View.GONE);
        timeLayout.setVisibility(View.INVISIBLE);

        // Status bar cutout padding applies only when the preference is on and the activity's
        // window actually has a cutout.
        statusBar.setCutoutSwitchOn(PrefsHelper.isCutoutFitOn() && ActivityUtil.hasCutout(getActivity()));

        WFADRespBean.DataBean.AdsBean.VideoInfoBean videoInfoBean = adsBean.getMaterial().getVideo_info();
        int videoCoverWidth = videoInfoBean.getVideo_cover_width();
        int videoCoverHeight = videoInfoBean.getVideo_cover_height();
        LogUtil.d(TAG, "video_cover_width = " + videoCoverWidth + " video_cover_height = " + videoCoverHeight);
        videoCoverWidth = (videoCoverWidth <= 0 ? 1 : videoCoverWidth);
        videoCoverHeight = (videoCoverHeight <= 0 ? 1 : videoCoverHeight);
        // Integer division again: 720x1280 gives 0 and the cover is stretched with FIT_XY, while
        // 1280x720 gives 1 and it is fitted with FIT_CENTER.
        if ((videoCoverWidth / videoCoverHeight) < 0.8f) {
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The page config's is_close or the global switch set to 1 makes this flag true; in the
        // final fallback branch a true flag shows the close button.
        boolean hideClose = false;
        if (pageConfig != null) {
            hideClose = pageConfig.getIs_close() == 1;
        }
        if (!hideClose) {
            hideClose = ReaderConfig2.getInstance().getVideoCloseSwitch() == 1;
        }

        // Close button rules in order of priority: the compliance config, then the delay
        // preference, then the flag above. close_show_type is 0 when shown at once, 1 when shown
        // after the delay, 2 when not shown, and 3 when the delay fired after the fragment was
        // detached.
        RewardVideoAdCloseBean bean = ReaderConfigUtil.getRewardVideoAdCloseConfig();
        Log.e("合规弹框","控制数据为"+(bean != null ? bean.toString():"null"));
        if (bean!=null) {
            // The delay is given in seconds, e.g. 5 posts the reveal 5000 ms later on the main
            // handler; the runnable checks isAdded because the fragment may be gone by then.
            if (bean.getLaster_close_ms() > 0) {
                //延时
                closeLayout.setVisibility(View.GONE);
                //默认进入时关闭按钮，需要从bean中读取计划延迟后显示的时间
                WKRApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && closeLayout != null) {
                            closeLayout.setVisibility(View.VISIBLE);
                            reportCloseShow(1);
                        } else {
                            reportCloseShow(3);
                        }

                    }
                }, bean.getLaster_close_ms() * 1000);
            } else {
                if (bean.getHas_close_btn() == 1) {
                    reportCloseShow(0);
                } else {
                    reportCloseShow(2);
                }
                // Without a delay, a close-button value of 1 shows the button immediately, and any
                // other value keeps it hidden for the whole ad.
                closeLayout.setVisibility(bean.getHas_close_btn() == 1 ? View.VISIBLE : View.GONE);
            }
        }
        else if (PrefsHelper.getRewardVideoClosingBtnTime() > 0) {
            //延时
            closeLayout.setVisibility(View.GONE);
            //默认进入时关闭按钮，需要从配置中读取计划延迟后显示的时间
            WKRApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && closeLayout != null) {
                        closeLayout.setVisibility(View.VISIBLE);
                        reportCloseShow(1);
                    } else {
                        reportCloseShow(3);
                    }

                }
            }, PrefsHelper.getRewardVideoClosingBtnTime() * 1000);
        } else {
            if (hideClose) {
                reportCloseShow(0);
            } else {
                reportCloseShow(2);
            }
            closeLayout.setVisibility(hideClose ? View.VISIBLE : View.GONE);
        }
        // Listeners are registered before bindAdView sets the video path, so no prepare or info
        // callback can arrive before this fragment is listening.
        bindListeners();
        bindAdView();
    }

    /**
     * Only starts the view; callers set state 1 before calling it, and the playing state follows
     * through onInfo or the view listener.
     */
    public void resumePlayback() {
        videoView.start();
    }

    private void doNothing() {

    }

    /**
     * Open status and scenes both default to 0 without a page config, and every report uses them.
     */
    private int getOpenStatus() {
        return pageConfig == null ? 0 : pageConfig.getOpen_status();
    }

    private int getScenes() {
        return pageConfig == null ? 0 : pageConfig.getScenes();
    }

    // ===================== stat =======================

    // 视频广告点击上报
    private void reportAdClickEvent() {
        try {
            LogUtil.d(TAG, "onAdReportClickEvent() -> " + adsBean.getAdInfoBean());
            String uniqid = adsBean.getUniqid();
            int slotId = adsBean.getSlot_id();
            String adId = adsBean.getAd_id();
            String source = adsBean.getSource();

            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", uniqid);
            trackExtraObject.put("slotId", slotId);
            trackExtraObject.put("adId", adId);
            trackExtraObject.put("source", source);
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("chapter_id", chapterId);

            reportStatEvent("wkr10701", "wkr1070101", trackExtraObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent when the close button is tapped after completion; reportSkipStat sends the matching
     * exposure for the same module id when completion shows the button.
     */
    private void reportSkipClick() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            reportStatEvent("wkr10701", "wkr1070105", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportSkipStat() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            reportStatEventX("wkr10701", "wkr1070105", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records how the close button was shown, using the close_show_type values chosen in
     * onViewCreated.
     */
    private void reportCloseShow(int closeShowType) {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("close_show_type", closeShowType);
            reportStatEventX("wkr10701", "wkr1070102", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * closeClickType 1 is an early close allowed by the quota, and 0 means the tap opened the
     * confirmation dialog.
     */
    private void reportCloseClick(int closeClickType) {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("close_click_type", closeClickType);
            reportStatEvent("wkr10701", "wkr1070102", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog exposure and click reports go in pairs: this exposure and reportDialogContinueClick
     * share one module id, and reportDialogCloseStat and reportDialogCloseClick share the other.
     */
    private void reportDialogContinueStat() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            reportStatEventX("wkr10701", "wkr1070103", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportDialogContinueClick() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            reportStatEvent("wkr10701", "wkr1070103", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportDialogCloseStat() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            reportStatEventX("wkr10701", "wkr1070104", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportDialogCloseClick() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            reportStatEvent("wkr10701", "wkr1070104", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the bean itself as viewed before sending the exposure; bindListeners calls it once
     * when the view is set up.
     */
    private void reportAdInView() {
        try {
            adsBean.reportInView();
            String uniqid = adsBean.getUniqid();
            int slotId = adsBean.getSlot_id();
            String adId = adsBean.getAd_id();

            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", uniqid);
            trackExtraObject.put("slotId", slotId);
            trackExtraObject.put("adId", adId);
            trackExtraObject.put("source", adsBean.getSource());
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("chapter_id", chapterId);

            reportStatEventX("wkr10701", "wkr1070101", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent on each onStart, so returning to the screen reports again; reportAdStop is its onStop
     * counterpart on a separate event id.
     */
    private void reportAdStart() {
        if (adsBean == null) {
            return;
        }
        try {
            String uniqid = adsBean.getUniqid();
            int slotId = adsBean.getSlot_id();
            String adId = adsBean.getAd_id();
            String source = adsBean.getSource();

            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", uniqid);
            trackExtraObject.put("slotId", slotId);
            trackExtraObject.put("adId", adId);
            trackExtraObject.put("source", source);
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("scenes_type", getScenes());

            reportPlayEvent("wkr27010207", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportAdStop() {
        if (adsBean == null) {
            return;
        }
        try {
            String uniqid = adsBean.getUniqid();
            int slotId = adsBean.getSlot_id();
            String adId = adsBean.getAd_id();
            String source = adsBean.getSource();

            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("uniqid", uniqid);
            trackExtraObject.put("slotId", slotId);
            trackExtraObject.put("adId", adId);
            trackExtraObject.put("source", source);
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("scenes_type", getScenes());

            reportPlayEvent("wkr27010208", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放上报
    private void reportPlayBegin() {
        try {

            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("playStatus", 1);
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("source", adsBean.getSource());
            trackExtraObject.put("location", 2);
            trackExtraObject.put("playDuration", 0);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("chapter_id", chapterId);

            reportPlayEvent("wkr27010205", trackExtraObject);

            adsBean.reportPlayBegin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * playDuration is whole seconds truncated from the current position, e.g. 12750 ms gives 12;
     * if reading the position throws, 0 is sent.
     */
    private void reportPlayError() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("playStatus", 6);
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("source", adsBean.getSource());
            trackExtraObject.put("location", 2);

            int playDuration;
            try {
                playDuration = videoView.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                playDuration = 0;
            }

            trackExtraObject.put("playDuration", playDuration / 1000);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("chapter_id", chapterId);

            reportPlayEvent("wkr27010205", trackExtraObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频广告退出时上报
     *
     * @param closeClickType 1: 直接点击关闭按钮提前关闭, 0: 退出弹窗中关闭
     */
    private void reportPlayQuit(int closeClickType) {
        // The bean is flagged as quit only after the event was built and sent; an exception before
        // that point skips the flag as well.
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("playStatus", 5);
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("source", adsBean.getSource());
            trackExtraObject.put("location", 2);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("close_click_type", closeClickType);
            int playDuration;
            try {
                playDuration = videoView.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                playDuration = 0;
            }
            trackExtraObject.put("playDuration", playDuration / 1000);
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", pageConfig == null ? 0 : pageConfig.getScenes());
            trackExtraObject.put("chapter_id", chapterId);

            reportPlayEvent("wkr27010205", trackExtraObject);

            adsBean.reportPlayQuit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from handleStatePause, so the current position is read right after the view stopped.
     */
    private void reportPlayPause() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("playStatus", 2);
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("source", adsBean.getSource());
            trackExtraObject.put("location", 2);

            int playDuration;
            try {
                playDuration = videoView.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                playDuration = 0;
            }
            trackExtraObject.put("playDuration", playDuration / 1000);

            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("chapter_id", chapterId);

            reportPlayEvent("wkr27010205", trackExtraObject);

            adsBean.reportPlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the saved pausePosition rather than the live position; before any pause -1 / 1000 gives
     * 0.
     */
    private void reportPausedPosition() {
        try {
            JSONObject trackExtraObject = new JSONObject();
            trackExtraObject.put("playStatus", 3);
            trackExtraObject.put("uniqid", adsBean.getUniqid());
            trackExtraObject.put("slotId", adsBean.getSlot_id());
            trackExtraObject.put("adId", adsBean.getAd_id());
            trackExtraObject.put("adType", 1);
            trackExtraObject.put("adPageType", 4);
            trackExtraObject.put("source", adsBean.getSource());
            trackExtraObject.put("location", 2);

            trackExtraObject.put("playDuration", pausePosition / 1000);
            trackExtraObject.put("qid", adsBean.getQid());
            trackExtraObject.put("sid", adsBean.getSid());
            trackExtraObject.put("open_status", getOpenStatus());
            trackExtraObject.put("scenes_type", getScenes());
            trackExtraObject.put("chapter_id", chapterId);

            reportPlayEvent("wkr27010205", trackExtraObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a playback speed other than 1.0 on API 23+, the completion report can be delayed by the
     * time the speed-up saved, capped at 10 s. E.g. 30000 ms at 1.5x gives 30000 - 20000 = 10000;
     * at 2x it would be 15000, clamped to 10000. A speed below 1 gives a negative value and no
     * delay.
     */
    private void reportPlayCompletion() {
        long delay = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AdSettingHolder.getInstance().getAdSetting().getVideo_speed() != 1.0f && videoDuration > 0) {
            if (AdSettingHolder.getInstance().getAdSetting().getIs_report_delay() == 0) {
                delay = 0;
            } else {
                delay = (long) (videoDuration - videoDuration / AdSettingHolder.getInstance().getAdSetting().getVideo_speed());
                LogUtil.debug("播放完成延迟: " + delay);
            }
            if (delay > 0) {
                if (delay > 10000L) {
                    delay = 10000L;
                }
                AdConductUtil.reportPlayComplete(adsBean, chapterId, getOpenStatus(), getScenes(), videoDuration, delay);
            } else {
                AdConductUtil.reportPlayComplete(adsBean, chapterId, getOpenStatus(), getScenes(), videoDuration, 0L);
            }
        } else {
            AdConductUtil.reportPlayComplete(adsBean, chapterId, getOpenStatus(), getScenes(), videoDuration, 0L);
        }
    }

    /**
     * Click channel: the stat page id and extension source come from the base class, together with
     * the book id and the current time.
     */
    private void reportStatEvent(String page_name, String module_name, JSONObject jsonObject) {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageId(),
                page_name,
                module_name,
                bookId, query(),
                System.currentTimeMillis(),
                -1, jsonObject);
    }

    /**
     * Exposure channel with the same arguments as reportStatEvent.
     */
    private void reportStatEventX(String page_name, String module_name, JSONObject jsonObject) {
        StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(),
                page_name,
                module_name,
                bookId, query(),
                System.currentTimeMillis(),
                -1, jsonObject);
    }

    /**
     * Custom-event channel used by every playback report; it is called without the first name that
     * the other two channels take.
     */
    private void reportPlayEvent(String page_name, JSONObject jsonObject) {
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getStatPageId(),
                null,
                page_name,
                bookId, query(),
                System.currentTimeMillis(), jsonObject);
    }

    /**
     * fill ad info bean
     */
    private void updateAdInfoBean() {
        // A single AdInfoBean instance is shared by the bean, its attach detail and its material,
        // so all three carry the same play times.
        try {
            if (adsBean == null) {
                return;
            }

            AdInfoBean adInfoBean = buildAdInfoBean();
            if (adInfoBean == null) {
                return;
            }

            adsBean.setAdInfoBean(adInfoBean);

            if (adsBean.getAttach_detail() != null) {
                adsBean.getAttach_detail().setAdInfoBean(adInfoBean);
            }

            if (adsBean.getMaterial() != null) {
                adsBean.getMaterial().setAdInfoBean(adInfoBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the bean's existing AdInfoBean, which keeps the bounds injected by a click, but zeros
     * the click point. Play time is the full duration once the end is reported; otherwise
     * positions under 200 ms are truncated (150 gives 0) and longer ones are rounded up and
     * capped, e.g. 3200 gives 4 and 15050 out of 15000 gives 15.
     */
    private AdInfoBean buildAdInfoBean() {
        AdInfoBean adInfoBean = adsBean != null && adsBean.getAdInfoBean() !=
                null ? adsBean.getAdInfoBean() : new AdInfoBean(0, 0, 0, 0);
        adInfoBean.setClickX(0);
        adInfoBean.setClickY(0);
        adInfoBean.setVideoTime(videoDuration / 1000);

        if (adsBean != null && adsBean.isReportPlayEnd()) {
            adInfoBean.setPlayTime(videoView.getDuration() / 1000);
        } else {
            if (videoView.getCurrentPosition() < 200) {
                adInfoBean.setPlayTime(videoView.getCurrentPosition() / 1000);
            } else {
                int playTime = (int) Math.ceil(videoView.getCurrentPosition() * 1.0 / 1000);
                if (playTime > videoView.getDuration() / 1000) {
                    playTime = videoView.getDuration() / 1000;
                }
                adInfoBean.setPlayTime(playTime);
            }
        }

        adInfoBean.setPhonePPI(DensityUtil.getPhonePpi());
        adInfoBean.setBeginTime(beginTime / 1000);

        // On completion the end time is the full duration; otherwise it is pausePosition rounded
        // up and capped, and before any pause -1 rounds up to 0.
        if (playState == 4) {
            adInfoBean.setEndTime(videoDuration / 1000);
        } else {
            int endTime = (int) Math.ceil(pausePosition * 1.0 / 1000);
            if (endTime > videoView.getDuration() / 1000) {
                endTime = videoView.getDuration() / 1000;
            }
            adInfoBean.setEndTime(endTime);
        }

        // First frame means playback began within 100 ms of the start; last frame means the last
        // pause was within 100 ms of the end. Type 2 marks a bean whose begin has already been
        // reported.
        adInfoBean.setPlayFirstFrame(beginTime <= 100 ? 1 : 0);
        adInfoBean.setPlayLastFrame((pausePosition >= videoView.getDuration() - 100) ? 1 : 0);
        if (adsBean != null && adsBean.isReportPlayBegin()) {
            adInfoBean.setType(2);
        } else {
            adInfoBean.setType(1);
        }
        adInfoBean.setBehavior(1);
        adInfoBean.setScene(2);
        adInfoBean.setStatus(0);

        return adInfoBean;
    }

    /**
     * Host-side hooks: onAdClose receives homeClick true only for the quota-based early close, and
     * onAdComplete fires from the completion handler before the close button is tapped.
     */
    public interface AdEventListener {
        void onAdBound(WFADRespBean.DataBean.AdsBean adsBean);

        void onAdClose(WFADRespBean.DataBean.AdsBean adsBean, int operator, int openStatus, boolean homeClick);

        void onAdClick(WFADRespBean.DataBean.AdsBean adsBean);

        void onAdSkip(WFADRespBean.DataBean.AdsBean adsBean);

        void onAdComplete(WFADRespBean.DataBean.AdsBean adsBean, int openStatus);
    }
}
