/*
 * Bookshelf row holder that adds a play indicator for audio books. The indicator is visible when
 * audio_flag is 1, and selected only while AudioPlayerManager's current audio has this book_id and
 * is playing.
 */
package com.zennora.reader.adapter.bookstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.tianman.R;

public class ShelfAudioViewHolder extends ViewHolder {
    private ShelfAudioViewHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * The constructor is private, so this factory is the way to create a holder. The item view is
     * inflated unattached so that the RecyclerView can attach it.
     */
    public static ShelfAudioViewHolder createAudioHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ShelfAudioViewHolder(context, itemView);
    }

    /**
     * 绑定当前item是否为音频播放状态数据
     */
    public void bindAudioState(AudioInfo audioInfo, BookShelfModel bookShelfModel) {
        // Returns early when either argument is null or when getView finds no play view. audioInfo
        // is not read beyond this check; the playing book comes from AudioPlayerManager.
        if (bookShelfModel == null || audioInfo == null) {
            return;
        }
        ImageView imageView = this.getView(R.id.book_shelf_audio_play);
        if (imageView == null) {
            return;
        }
        if (bookShelfModel.audio_flag == 1) {
            imageView.setVisibility(View.VISIBLE);
            AudioInfo info = AudioPlayerManager.getCurrentAudio();
            if (info != null && bookShelfModel.book_id == info.getBookId()) {
                imageView.setSelected(AudioPlayerManager.isPlaying());
            } else {
                imageView.setSelected(false);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
