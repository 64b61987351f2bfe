package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;

/**
 * The recommended videos of a section whose click plays the video.
 */
public class RecommendVideoHolder2 extends RecommendVideoHolder {

    public RecommendVideoHolder2(View itemView, BookStoreAdapter2.BookStoreActionListener listener,
                                 BookStoreAdapter2.BannerVideoListener videoListener) {
        super(itemView, listener, videoListener);
    }

    @Override
    protected void onVideoClick(int position, VideoModel video, NewBookStoreListRespBean.DataBean dataBean) {
        if (listener != null && video != null) {
            listener.onVideoPlay(position, video, dataBean);
        }
    }
}
