package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of recommended videos, side by side: each shows its cover and text, and a click opens
 * it through the action listener.
 */
public class RecommendVideoHolder extends RecyclerView.ViewHolder {

    protected final BookStoreAdapter2.BookStoreActionListener listener;
    protected final BookStoreAdapter2.BannerVideoListener videoListener;
    private final TextView titleText;
    private final BaseRecyclerAdapter<VideoModel> videoAdapter;
    private NewBookStoreListRespBean.DataBean dataBean;
    private int position;

    public RecommendVideoHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener,
                                BookStoreAdapter2.BannerVideoListener videoListener) {
        super(itemView);
        this.listener = listener;
        this.videoListener = videoListener;
        titleText = itemView.findViewById(R.id.tv_title);
        RecyclerView listView = itemView.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        videoAdapter = new BaseRecyclerAdapter<VideoModel>(itemView.getContext(), R.layout.item_recommend_video) {
            @Override
            public void convert(ViewHolder holder, int pos, VideoModel video) {
                GlideUtils.loadImgFromUrl(context, video.getVideo_cover_url(), (ImageView) holder.getView(R.id.iv_cover));
                holder.setText(R.id.tv_bookname, video.getText());
                holder.setText(R.id.tv_desc, video.getVideo_inner_text());
            }
        };
        videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                onVideoClick(position, videoAdapter.getItem(pos), dataBean);
            }
        });
        listView.setAdapter(videoAdapter);
    }

    protected void onVideoClick(int position, VideoModel video, NewBookStoreListRespBean.DataBean dataBean) {
        if (listener != null && video != null) {
            listener.onVideoItemClick(position, video, dataBean);
        }
    }

    public void bind(int position, NewBookStoreListRespBean.DataBean dataBean) {
        this.position = position;
        this.dataBean = dataBean;
        List<VideoModel> videos = new ArrayList<>();
        if (dataBean != null && dataBean.getList() != null) {
            for (NewBookStoreListRespBean.ListBean listBean : dataBean.getList()) {
                if (listBean != null && listBean.getVideo() != null) {
                    videos.add(listBean.getVideo());
                }
            }
        }
        itemView.setVisibility(videos.isEmpty() ? View.GONE : View.VISIBLE);
        titleText.setText(dataBean == null ? "" : dataBean.getTitle());
        videoAdapter.setData(videos);
    }
}
