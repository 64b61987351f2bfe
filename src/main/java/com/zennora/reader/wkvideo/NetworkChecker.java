package com.zennora.reader.wkvideo;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plays the videos of a list only where it is fine to: on wifi, the first player fully on screen
 * starts by itself; leaving the page pauses the visible players and coming back resumes them; a
 * player scrolled out of the list is released.
 */
public class NetworkChecker {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static Jzvd playerAt(RecyclerView recyclerView, int position, int playerId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return null;
        }
        View view = holder.itemView.findViewById(playerId);
        return view instanceof Jzvd ? (Jzvd) view : null;
    }

    private static boolean isFullyVisible(View view) {
        Rect rect = new Rect();
        return view.getLocalVisibleRect(rect) && rect.height() >= view.getHeight() && view.getHeight() > 0;
    }

    /**
     * On wifi, starts the first player between the positions that is wholly on screen, unless a
     * player there is already going.
     */
    public static void autoPlayVisibleVideo(RecyclerView recyclerView, int first, int last, int playerId) {
        if (recyclerView == null || first < 0 || !isWifiConnected(recyclerView.getContext())) {
            return;
        }
        for (int position = first; position <= last; position++) {
            Jzvd player = playerAt(recyclerView, position, playerId);
            if (player == null || !isFullyVisible(player)) {
                continue;
            }
            if (player.currentState == Jzvd.STATE_PLAYING || player.currentState == Jzvd.STATE_PREPARING) {
                return;
            }
            if (player.currentState == Jzvd.STATE_NORMAL && player.dataSource != null && player.dataSource.getCurrentUrl() != null) {
                player.startVideo();
                return;
            }
        }
    }

    /**
     * Back on the page: resumes the visible players paused by {@link #pauseVisibleVideos}, or
     * starts one as {@link #autoPlayVisibleVideo} does.
     */
    public static void playVisibleVideo(RecyclerView recyclerView, int first, int last, int playerId) {
        if (recyclerView == null || first < 0) {
            return;
        }
        for (int position = first; position <= last; position++) {
            Jzvd player = playerAt(recyclerView, position, playerId);
            if (player != null && player.waitingToResume && player.currentState == Jzvd.STATE_PAUSE) {
                player.waitingToResume = false;
                player.resumeVideo();
                return;
            }
        }
        autoPlayVisibleVideo(recyclerView, first, last, playerId);
    }

    /**
     * Leaving the page: pauses the visible players that play and marks them to be resumed.
     */
    public static void pauseVisibleVideos(RecyclerView recyclerView, int first, int last, int playerId) {
        if (recyclerView == null || first < 0) {
            return;
        }
        for (int position = first; position <= last; position++) {
            Jzvd player = playerAt(recyclerView, position, playerId);
            if (player != null && player.currentState == Jzvd.STATE_PLAYING) {
                player.pauseVideo();
                player.waitingToResume = true;
            } else if (player != null && player.currentState == Jzvd.STATE_PREPARING) {
                Jzvd.releaseAllVideos();
            }
        }
    }

    /**
     * A list row left the screen: its player, if it is the one playing, is released.
     */
    public static void releaseDetachedVideo(View row, int playerId) {
        View view = row.findViewById(playerId);
        if (view instanceof Jzvd && view == ScreenHelper.getCurrentPlayer()) {
            Jzvd.releaseAllVideos();
        }
    }
}
