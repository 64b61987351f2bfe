/*
 * Shows a slow-network popup whose two buttons both go to a click listener supplied by the caller.
 * The dialog never dismisses itself on either button, so that listener decides what happens next.
 * Exposure reports are sent in onCreate, which runs only on the first show() of an instance, so
 * showing the same instance again sends none.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

import java.util.Arrays;

public class NetworkSlowTipDialog extends Dialog {
    View.OnClickListener clickListener;
    private ReportBaseModel reportModel;
    private TextView setNetworkView;
    private TextView retryView;
    private final float[] cornerRadii = new float[8];


    public NetworkSlowTipDialog(@NonNull Context context, View.OnClickListener clickListener,ReportBaseModel reportBaseModel) {
        super(context, R.style.IOSDialogStyle);
        this.clickListener = clickListener;
        this.reportModel = reportBaseModel;
    }

    /**
     * Falls back to ReportBaseModel.getDefault() when the constructor got null, and caches that
     * model so later calls reuse it.
     */
    private ReportBaseModel getReportModel() {
        if (reportModel == null) {
            reportModel = ReportBaseModel.getDefault();
        }
        return reportModel;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_network_slowtip);
        setNetworkView = findViewById(R.id.set_network_tv);
        retryView = findViewById(R.id.retry_tv);

        Arrays.fill(cornerRadii, DensityUtil.dp2px(16.0F));

        // Both buttons share one listener, which receives the clicked view and must tell the
        // buttons apart itself.
        setNetworkView.setOnClickListener(clickListener);
        retryView.setOnClickListener(clickListener);
        // Failures while reporting are caught, so they cannot stop the dialog from being built.
        try {
            StatReporter.getInstance().reportShow(getReportModel().getExtsourceid(), getReportModel().getPagecode(), "wkr250146", "wkr25014601", getReportModel().getBookid(), null, System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(getReportModel().getExtsourceid(), getReportModel().getPagecode(), "wkr250146", "wkr25014602", getReportModel().getBookid(), null, System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(getReportModel().getExtsourceid(), getReportModel().getPagecode(), "wkr250146", "wkr25014603", getReportModel().getBookid(), null, System.currentTimeMillis(), -1, null);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
