/*
 * Presents a full-width bottom sheet listing an ad's app details and, optionally, its permissions,
 * with a close control and an optional download button. Callers set the ad, the button visibility
 * and the listeners, then call show. show first lets the base class create the views and adapter
 * through onCreate, and only then fills the list from the current ad. Replacing the ad with
 * setAdsBean scrolls back to the top, but the rows change only on the next show. Download and
 * close clicks pass the dialog, the clicked view and the ad to the matching listener.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennora.reader.adapter.AdAppVersionInfoAdapter;
import com.zennora.reader.config.ThemeHelper;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class AdAppVersionInfoDialog extends Dialog {
    private AdAppVersionInfoAdapter adapter;
    private WFADRespBean.DataBean.AdsBean adsBean;
    private RecyclerView recyclerView;
    private View closeView;
    private View downloadButton;
    /**
     * Read once in initViews, so it must be set before the first show to take effect.
     */
    private boolean downloadVisible;
    private AdAppCloseListener closeListener;
    private AdAppDownloadListener downloadListener;

    public AdAppVersionInfoDialog(Context context, WFADRespBean.DataBean.AdsBean adsBean) {
        super(context, R.style.IOSDialogStyle);
        this.adsBean = adsBean;
    }

    /**
     * Builds one header row, then, when the permission style is 1, a title row and one row per
     * permission. For style 1 with three permissions the adapter gets five rows; for any other
     * style it gets just the header. A missing ad or missing app info leaves the current rows
     * untouched.
     */
    private void populateList() {
        if (adsBean == null) return;
        WFADRespBean.DataBean.AdsBean.AdAppInfoBean appInfo = adsBean.getAd_app_info();
        if (appInfo == null) return;
        List<AdAppVersionInfoAdapter.WrapperData> dataList = new ArrayList<>();
        dataList.add(new AdAppVersionInfoAdapter.WrapperData(AdAppVersionInfoAdapter.WrapperData.AdVersionInfoType.HEAD, adsBean));
        if (appInfo.getPermissionStyle() == 1) {
            dataList.add(new AdAppVersionInfoAdapter.WrapperData(AdAppVersionInfoAdapter.WrapperData.AdVersionInfoType.TITLE, "权限列表"));
            List<WFADRespBean.DataBean.AdsBean.PermissionDisplayBean.PermissionKVsBean> permissionKVs = appInfo.getApp_permission().getDisplay_kvs();
            for (WFADRespBean.DataBean.AdsBean.PermissionDisplayBean.PermissionKVsBean permissionKV : permissionKVs) {
                dataList.add(new AdAppVersionInfoAdapter.WrapperData(AdAppVersionInfoAdapter.WrapperData.AdVersionInfoType.PERMISSION, permissionKV));
            }
        }
        adapter.setData(dataList);
    }

    private void initViews() {
        downloadButton = findViewById(R.id.tv_download_now);
        downloadButton.setBackground(ThemeHelper.getButtonBackground());
        recyclerView = findViewById(R.id.ad_app_version_recyclerView);
        closeView = findViewById(R.id.ad_app_version_close);
        recyclerView.setLayoutManager(new WKLinearLayoutManager(getContext()));
        adapter = new AdAppVersionInfoAdapter();
        recyclerView.setAdapter(adapter);

        downloadButton.setVisibility(downloadVisible ? View.VISIBLE : View.GONE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null) {
                    // The listener runs before dismissal, while the dialog is still showing. The
                    // close handler below uses the opposite order.
                    downloadListener.onDownload(AdAppVersionInfoDialog.this, v, adsBean);
                }
                dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose(AdAppVersionInfoDialog.this, v, adsBean);
                }
            }
        });
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        // Only a different instance resets the scroll to the first row; passing the same object
        // again does nothing.
        if (this.adsBean != adsBean) {
            this.adsBean = adsBean;
            if (recyclerView != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        }
    }

    public void setDownloadVisible(boolean downloadVisible) {
        this.downloadVisible = downloadVisible;
    }

    public void setCloseListener(AdAppCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setDownloadListener(AdAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_app_version_info);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // MATCH_PARENT gives a full-width bottom window.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(params);
        }
        initViews();
    }

    @Override
    public void show() {
        // super.show triggers onCreate on the first call, which creates the adapter that
        // populateList relies on, so this order must stay.
        super.show();
        populateList();
    }

    public interface AdAppDownloadListener {
        void onDownload(Dialog dialog, View v, WFADRespBean.DataBean.AdsBean adsBean);
    }

    public interface AdAppCloseListener {
        void onClose(Dialog dialog, View v, WFADRespBean.DataBean.AdsBean adsBean);
    }
}
