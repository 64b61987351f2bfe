/*
 * Ranking-list row holder that adds a play indicator for audio books. The indicator appears only
 * for items with audio_flag 1. It is selected while AudioPlayerManager's current audio has the
 * same book id and is playing, and deselected otherwise.
 */
package com.zennora.reader.adapter.bookstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.mvp.model.RespBean.RankListRespBean;
import com.zennora.reader.tianman.R;

public class RankAudioViewHolder extends ViewHolder {
    private RankAudioViewHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * The constructor is private, so this factory is the way to obtain a holder. Inflating with
     * attachToRoot false leaves attaching the view to the RecyclerView.
     */
    public static RankAudioViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RankAudioViewHolder(context, itemView);
    }

    /**
     * 绑定当前item是否为音频播放状态数据
     */
    public void bindAudioState(AudioInfo audioInfo, RankListRespBean.DataBean.ItemsBean itemsBean) {
        // A null audioInfo also leaves the indicator untouched. Beyond this check, the playing
        // book is read from AudioPlayerManager, not from this argument.
        if (itemsBean == null || audioInfo == null) {
            return;
        }
        ImageView imageView = this.getView(R.id.tv_book_audio_play);
        if (imageView == null) {
            return;
        }
        if (itemsBean.getAudio_flag() == 1) {
            imageView.setVisibility(View.VISIBLE);
            AudioInfo info = AudioPlayerManager.getCurrentAudio();
            if (info != null && itemsBean.getId() == info.getBookId()) {
                imageView.setSelected(AudioPlayerManager.isPlaying());
            } else {
                imageView.setSelected(false);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
