/*
 * Shows a VIP rights list in a dialog: a title row followed by one row per right, built from a
 * VipRightsBean. The constructor and updateRights both build the item list. onCreate, which runs
 * on the first show, inflates the views. After that, each show rebinds a fresh adapter and
 * re-reads night mode, so data passed to updateRights appears on the next show. The list height is
 * capped at two thirds of the screen.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zennora.reader.adapter.VipRightsAdapter;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.VipRightItemBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

import java.util.ArrayList;

public class VipRightsDialog extends Dialog {
    /**
     * Rebuilt whole on each update; the adapter receives this list when it is created.
     */
    private ArrayList<VipRightItemBean> rightItems;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private View nightModeView;

    public VipRightsDialog(@NonNull Context context, VipListRespBean.DataBean.VipRightsBean vipRights) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        rightItems = buildItems(vipRights);
    }

    /**
     * Any exception while reading the bean leaves the list as far as it got. A null vipRights
     * gives an empty list; a null rights list gives only the title row.
     */
    private ArrayList<VipRightItemBean> buildItems(VipListRespBean.DataBean.VipRightsBean vipRights) {
        ArrayList<VipRightItemBean> rightItems = new ArrayList<>();
        try {
            // 0 为标题项，1 为权益项
            rightItems.add(new VipRightItemBean(0, vipRights.getTitle(), vipRights.getDescription(), ""));
            for (int i = 0; i < vipRights.getRights_item().size(); i++) {
                VipListRespBean.DataBean.RightsItemBean itemBean = vipRights.getRights_item().get(i);
                rightItems.add(new VipRightItemBean(1, itemBean.getTitle(), itemBean.getDescription(), itemBean.getPrice()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rightItems;
    }

    /**
     * Only replaces the list; the visible list changes at the next show.
     */
    public void updateRights(VipListRespBean.DataBean.VipRightsBean vipRights){
        rightItems = buildItems(vipRights);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show, after which the views exist for the checks in show.
        setContentView(R.layout.dialog_vip_rights);
        recyclerView = findViewById(R.id.rl_vip_rights);
        closeButton = findViewById(com.shengpay.aggregate.R.id.iv_close);
        nightModeView = findViewById(R.id.night_model);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new RightsLayoutManager(getContext()));
        recyclerView.setAdapter(new VipRightsAdapter(getContext(), rightItems));
    }
    @Override
    public void show() {
        if (nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(new VipRightsAdapter(getContext(), rightItems));
        }
        super.show();
    }

    // 限制列表最大高度为屏幕高度的 2/3
    private class RightsLayoutManager extends LinearLayoutManager {

        public RightsLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
            super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(DensityUtil.getScreenHeight(VipRightsDialog.this.getContext()) * 2/3, View.MeasureSpec.AT_MOST));
        }
    }
}
