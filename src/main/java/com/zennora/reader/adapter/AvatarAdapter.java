/*
 * Shows a grid of avatar images grouped under heading rows, and reports taps on any avatar other
 * than the selected one. An entry with an empty id is a heading and any other entry is an avatar.
 * getItemViewType turns that into type 1 or 2, onCreateViewHolder inflates the matching holder,
 * and the span lookup set in onAttachedToRecyclerView lets a heading fill a whole grid row. The
 * list and the selected URL are set from outside. The avatar holder compares each entry's
 * URL-decoded url with selectedUrl, both to draw the selection marks and to decide whether a tap
 * reaches the listener.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.tianman.R;

import java.net.URLDecoder;
import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<AvatarInfoBean> avatars;
    private OnAvatarClickListener listener;
    /**
     * Decoded URL of the current avatar; a row whose decoded url equals it shows the selection
     * marks, and tapping that row does nothing.
     */
    private String selectedUrl;

    public AvatarAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Zero until setAvatars has been given a non-null list.
        return avatars != null ? avatars.size() : 0;
    }

    @Override
    public int getItemViewType(int position){
        // Type 1 is a heading (empty id) and type 2 an avatar; if the list is null or the position
        // is out of range, the exception is caught and the row falls back to type 2.
        try{
            boolean isTag = TextUtils.isEmpty(avatars.get(position).id);
            return isTag ? 1 : 2;
        }catch (Throwable t){
            t.printStackTrace();
        }
        return 2;
    }

    /**
     * A null argument keeps the current list, and the adapter is not notified, so the caller
     * refreshes the view after changing the list.
     */
    public void setAvatars(List<AvatarInfoBean> avatars){
        if(avatars != null){
            this.avatars = avatars;
        }
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener){
        this.listener =  listener;
    }

    /**
     * Only stores the value; visible rows show the change when they are bound again.
     */
    public void setSelectedUrl(String url){
        this.selectedUrl = url;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With a four-column grid, a heading gets span 4 and an avatar span 1, so every heading
        // sits on a row of its own and the avatars after it start a new row.
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if(manager instanceof GridLayoutManager){
            GridLayoutManager gridLayoutManager = (GridLayoutManager)manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (TextUtils.isEmpty(avatars.get(position).id)) {
                        return gridLayoutManager.getSpanCount(); //占据一整行
                    }
                    return 1; //占据一列
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AvatarViewHolder){
            AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
            viewHolder.bind(position,avatars.get(position));
        }else if (holder instanceof TagViewHolder){
            TagViewHolder viewHolder = (TagViewHolder) holder;
            viewHolder.bind(position, avatars.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only produces 1 or 2, so these two cases cover every row; any other
        // value would return a null holder.
        switch (viewType){
            case 1:
                View view1 = inflater.inflate(R.layout.item_avatar_tag, parent, false);
                viewHolder = new TagViewHolder(view1);
                break;
            case 2:
                View view2 = inflater.inflate(R.layout.item_avatar_image, parent, false);
                viewHolder = new AvatarViewHolder(view2);
                break;
        }
        return viewHolder;
    }

    public interface OnAvatarClickListener{
        void onAvatarClick(AvatarInfoBean avatarInfoBean);
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder{

        ImageView avatarView;
        View selectCircle;
        View selectIcon;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_iv);
            selectCircle = itemView.findViewById(R.id.sel_circle);
            selectIcon = itemView.findViewById(R.id.sel_icon);
        }

        public void bind(int position, final AvatarInfoBean bean){
            // Setting the default first keeps a recycled row from showing the previous avatar
            // while the new image loads, and leaves the default in place when url is empty.
            avatarView.setImageResource(R.drawable.default_avatar);
            if (!TextUtils.isEmpty(bean.url)) {
                String avatarPath = URLDecoder.decode(bean.url);
                if (!TextUtils.isEmpty(avatarPath)) {
                    GlideUtils.loadImgFromUrlAsBitmap(context,
                            avatarPath,
                            this.avatarView, R.drawable.default_avatar);
                }
            }
            // Both marks are shown together only when the decoded url matches selectedUrl; an
            // entry without a url is never marked.
            if(!TextUtils.isEmpty(bean.url)){
                String url = URLDecoder.decode(bean.url);
                if(TextUtils.equals(selectedUrl, url)){
                    selectCircle.setVisibility(View.VISIBLE);
                    selectIcon.setVisibility(View.VISIBLE);
                }else {
                    selectCircle.setVisibility(View.INVISIBLE);
                    selectIcon.setVisibility(View.INVISIBLE);
                }
            }else {
                selectCircle.setVisibility(View.INVISIBLE);
                selectIcon.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the decoded URL is compared with selectedUrl. Tapping the
                    // current avatar, or tapping with no listener set, does nothing.
                    String url = TextUtils.isEmpty(bean.url) ? bean.url : URLDecoder.decode(bean.url);
                    if(listener != null && !TextUtils.equals(selectedUrl, url)){
                        listener.onAvatarClick(bean);
                    }
                }
            });
        }
    }

    public class TagViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;

        public TagViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
        }

        public void bind(int position, AvatarInfoBean bean){
            // A heading row only shows the group name and gets no click handler.
            nameView.setText(bean.group_name);
        }
    }
}
