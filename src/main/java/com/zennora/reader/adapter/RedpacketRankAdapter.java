package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RedpackReceiveHeaderBean;
import com.zennora.reader.mvp.model.RedpackSendHeaderBean;
import com.zennora.reader.mvp.model.RedpactReaderBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The red packets the user received or sent: a header with the user and the totals (type 1 for
 * received, 2 for sent), one row per packet (type 0), or a line saying there is none (type 3).
 */
public class RedpacketRankAdapter extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_PACKET = 0;
    private static final int TYPE_RECEIVE_HEADER = 1;
    private static final int TYPE_SEND_HEADER = 2;
    private static final int TYPE_EMPTY = 3;

    private final Context context;
    private final List<DataWrapperItem> items = new ArrayList<>();

    public RedpacketRankAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<DataWrapperItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_RECEIVE_HEADER || viewType == TYPE_SEND_HEADER) {
            layout = R.layout.item_redpacket_header;
        } else if (viewType == TYPE_EMPTY) {
            layout = R.layout.item_section_title;
        } else {
            layout = R.layout.item_reward_rank_list;
        }
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataWrapperItem item = items.get(position);
        if (item.type == TYPE_RECEIVE_HEADER) {
            RedpackReceiveHeaderBean header = (RedpackReceiveHeaderBean) item.data;
            bindHeader(holder, header.avatar, header.name, header.point);
            holder.setText(R.id.tv_info, context.getString(R.string.redpacket_receive_info, header.receiveNum, header.bestluckNum));
        } else if (item.type == TYPE_SEND_HEADER) {
            RedpackSendHeaderBean header = (RedpackSendHeaderBean) item.data;
            bindHeader(holder, header.avatar, header.name, header.point);
            holder.setText(R.id.tv_info, context.getString(R.string.redpacket_send_info, header.totalSendNum));
        } else if (item.type == TYPE_EMPTY) {
            holder.setText(R.id.tv_title, context.getString(R.string.redpacket_empty));
        } else {
            RedpactReaderBean packet = (RedpactReaderBean) item.data;
            holder.setText(R.id.rank_tv, packet.time);
            holder.setText(R.id.nick_name, packet.nick_name);
            holder.setText(R.id.point_tv, context.getString(R.string.redpacket_point, String.valueOf(packet.point)));
            loadAvatar(holder, packet.avatar);
            holder.setVisibility(R.id.icon_vip_around, View.GONE);
            holder.setVisibility(R.id.userlevel_logo, View.GONE);
        }
    }

    private void bindHeader(ViewHolder holder, String avatar, String name, String point) {
        loadAvatar(holder, avatar);
        holder.setText(R.id.nick_name, name);
        holder.setText(R.id.point_tv, context.getString(R.string.redpacket_point, point));
    }

    private void loadAvatar(ViewHolder holder, String avatar) {
        ImageView view = holder.getView(R.id.iv_avatar);
        if (TextUtils.isEmpty(avatar)) {
            view.setImageResource(R.drawable.default_avatar);
        } else {
            GlideUtils.loadImgFromUrlAsBitmap(context, avatar, view, R.drawable.default_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
