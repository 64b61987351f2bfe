package com.zennora.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What an advertised app is: its icon, name and version first, then the title of its permissions
 * and one row per permission with what it is for.
 */
public class AdAppVersionInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

    /** One row: the app (HEAD), a title (TITLE) or a permission (PERMISSION). */
    public static class WrapperData {
        public enum AdVersionInfoType {
            HEAD, TITLE, PERMISSION
        }

        private final AdVersionInfoType type;
        private final Object data;

        public WrapperData(AdVersionInfoType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private final List<WrapperData> items = new ArrayList<>();

    public void setData(List<WrapperData> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == WrapperData.AdVersionInfoType.TITLE.ordinal()
                ? R.layout.item_section_title : R.layout.item_ad_app_version_info;
        return new ViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WrapperData item = items.get(position);
        switch (item.type) {
            case HEAD: {
                WFADRespBean.DataBean.AdsBean.AdAppInfoBean app = ((WFADRespBean.DataBean.AdsBean) item.data).getAd_app_info();
                GlideUtils.loadImgFromUrl(holder.itemView.getContext(), app.getApp_icon(), (ImageView) holder.getView(R.id.iv_icon));
                holder.setText(R.id.tv_title, app.getApp_name());
                holder.setText(R.id.tv_desc, app.getApp_version());
                break;
            }
            case TITLE:
                holder.setText(R.id.tv_title, (String) item.data);
                break;
            default: {
                WFADRespBean.DataBean.AdsBean.PermissionDisplayBean.PermissionKVsBean permission =
                        (WFADRespBean.DataBean.AdsBean.PermissionDisplayBean.PermissionKVsBean) item.data;
                holder.setVisibility(R.id.iv_icon, View.GONE);
                holder.setText(R.id.tv_title, permission.getKey());
                holder.setText(R.id.tv_desc, permission.getValue());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
