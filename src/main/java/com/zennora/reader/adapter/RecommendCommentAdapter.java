/*
 * Shows recommended comments, each with the commenter's avatar, nickname and text. setComments
 * keeps the caller's list and refreshes everything, while getComment guards positions so binding
 * skips any out-of-range index. Avatars load from URL through GlideUtils, with default_avatar used
 * when the URL is null or empty.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RecommendCommentInfoBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.CircleImageView;

import java.util.List;

/**
 * Typed on its own holder so binding reaches the holder's fields without casts.
 */
public class RecommendCommentAdapter extends RecyclerView.Adapter<RecommendCommentAdapter.CommentViewHolder> {
    /**
     * The caller's list, held by reference; the caller's later changes show up on the next
     * refresh.
     */
    private List<RecommendCommentInfoBean> comments;
    private Context context;

    public RecommendCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public RecommendCommentInfoBean getComment(int position) {
        // Valid range is 0 to count minus 1; with no comments the count is 0, so every position
        // returns null.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return comments.get(position);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        RecommendCommentInfoBean comment = getComment(position);
        if (comment == null) {
            return;
        }
        // The user must be present; a null or empty avatar URL sets the default image directly so
        // a recycled view does not keep the previous avatar.
        if (comment.getUser().getAvatar() == null || comment.getUser().getAvatar().isEmpty()) {
            holder.avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            GlideUtils.loadImgFromUrl(context, comment.getUser().getAvatar(), holder.avatarView);
        }
        holder.contentView.setText(comment.getContent());
        holder.nameView.setText(comment.getUser().getNickname());
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; the RecyclerView attaches
        // it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comment_mark, parent, false);
        CommentViewHolder holder = new CommentViewHolder(itemView);
        return holder;
    }

    public void setComments(List<RecommendCommentInfoBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Holds only views, as public fields read directly by onBindViewHolder.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public TextView contentView;
        public TextView nameView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            contentView = itemView.findViewById(R.id.tv_content);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
