package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * The video of a page's video ad, laid over the ad's place on the page. It plays while it is
 * shown, and for the click report it tells where the finger went down and up and how far the video
 * had played.
 */
public class AdCustomVideo extends FrameLayout {

    private final VideoView videoView;
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private int beginPosition;
    private String videoUrl;

    public AdCustomVideo(Context context) {
        this(context, null);
    }

    public AdCustomVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the ad's video (in the given place on the page; type 2 is the reader's page) and
     * prepares it.
     */
    public void setVideoAd(WFADRespBean.DataBean.AdsBean ad, Rect rect, int type) {
        String url = null;
        if (ad != null && ad.getMaterial() != null && ad.getMaterial().getVideo_info() != null) {
            url = ad.getMaterial().getVideo_info().getVideo_url();
        }
        if (TextUtils.isEmpty(url) || url.equals(videoUrl)) {
            return;
        }
        videoUrl = url;
        beginPosition = 0;
        videoView.setVideoPath(url);
    }

    /** Plays the video while shown and pauses it while hidden. */
    public void setAdCustomVideoViewShow(boolean show) {
        if (videoUrl == null) {
            return;
        }
        if (show) {
            beginPosition = videoView.getCurrentPosition();
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public int getVideoIndex() {
        return videoView.getCurrentPosition();
    }

    public int getVideoDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The click report's video part: the touch points and the play times in seconds.
     */
    public AdInfoBean getVideoAdInfoBean() {
        if (videoUrl == null) {
            return null;
        }
        AdInfoBean bean = new AdInfoBean(downX, downY, upX, upY);
        int duration = Math.max(0, videoView.getDuration());
        int position = Math.max(0, videoView.getCurrentPosition());
        bean.setVideoTime(duration / 1000);
        bean.setPlayTime(position / 1000);
        bean.setBeginTime(beginPosition / 1000);
        bean.setEndTime(position / 1000);
        bean.setPlayFirstFrame(beginPosition == 0 ? 1 : 0);
        bean.setPlayLastFrame(duration > 0 && position >= duration - 100 ? 1 : 0);
        return bean;
    }
}
