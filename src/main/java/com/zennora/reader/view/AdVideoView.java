package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player of a reward video ad: a VideoView that tells a listener whenever it starts playing
 * and whenever it is paused.
 */
public class AdVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPause();

        void onPlay();
    }

    private PlayPauseListener playPauseListener;

    public AdVideoView(Context context) {
        super(context);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        this.playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    @Override
    public void pause() {
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
        super.pause();
    }
}
