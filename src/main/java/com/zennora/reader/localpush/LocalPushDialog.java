/*
 * Shows a single-book recommendation dialog filled from a LocalPushDataBean and reports its show,
 * read-now and close events to StatReporter. setData must run before the first show, because show
 * triggers onCreate, which reads both the bean and the report model. Read now opens the bean's URL
 * and calls onReadNow; the close icon calls onCloseClick and cancel calls onCancel, and each of
 * these two also reports a close. Each show also sets a night-mode overlay from the reader config.
 */
package com.zennora.reader.localpush;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.view.TomatoImageGroup;

public class LocalPushDialog extends AlertDialog implements View.OnClickListener {

    private LocalPushDataBean data;
    private ReportBaseModel report;

    private DialogListener listener;
    private View nightModelView;

    public LocalPushDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // Touching outside no longer cancels, so cancel() is left to the back key or a direct
        // call.
        setCanceledOnTouchOutside(false);
    }

    /**
     * fromBack is 1 when reached through cancel() and 0 from the close icon; it reads the report
     * model and the book id, so setData must have run.
     */
    private void reportClose(int fromBack) {
        StatParams statParams = StatParams.create();
        statParams.put("from_back", fromBack);
        StatReporter.getInstance().reportNativeClick(report.getExtsourceid(),
                report.getPagecode(),
                "wkr5905",
                "wkr590502",
                -1,
                report.getQuery(),
                System.currentTimeMillis(),
                data.getData().getBook_id(),
                statParams);
    }

    public void setData(LocalPushDataBean data, ReportBaseModel report) {
        this.data = data;
        this.report = report;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
        void onReadNow();

        void onCancel();

        void onCloseClick();
    }

    @Override
    public void cancel() {
        // super.cancel dismisses first; the listener and the close report with fromBack 1 follow.
        super.cancel();
        LogUtil.d("LocalPushUtils", "cancel()");

        if (listener != null) {
            listener.onCancel();
        }
        reportClose(1);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.shengpay.aggregate.R.id.iv_close) {
            // Neither this branch nor the read-now one dismisses the dialog here; closing is left
            // to the listener.
            reportClose(0);
            if (listener != null) {
                listener.onCloseClick();
            }
        } else if (id == R.id.tv_read_now) {
            // The URL opens before the click wkr590501 is reported and the listener is told.
            IntentUtil.openUrl(getContext(), data.getData().getUrl());
            StatReporter.getInstance().reportNativeClick(report.getExtsourceid(),
                    report.getPagecode(),
                    "wkr5905",
                    "wkr590501",
                    -1,
                    report.getQuery(),
                    System.currentTimeMillis(),
                    data.getData().getBook_id(),
                    null);
            if (listener != null) {
                listener.onReadNow();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend_single_book_01);

        // Throws if setData was not called, since data is still null on the first show.
        LocalPushDataBean.DataBean dataBean = data.getData();
        TextView tvTitle = findViewById(R.id.tv_title);
        TomatoImageGroup imageGroup = findViewById(R.id.tomatoImageGroup);
        TextView tvBookName = findViewById(R.id.tv_book_name);
        TextView tvInfo = findViewById(R.id.tv_info);
        TextView tvDesc = findViewById(R.id.tv_desc);
        TextView tvReadNow = findViewById(R.id.tv_read_now);
        View ivClose = findViewById(com.shengpay.aggregate.R.id.iv_close);
        tvTitle.setText(dataBean.getTitle());
        tvBookName.setText(dataBean.getTitle1());
        tvInfo.setText(dataBean.getTitle2());
        tvDesc.setText(dataBean.getDesc());
        tvReadNow.setText(dataBean.getConfirm_text());
        imageGroup.setCover(dataBean.getIcon());
        tvReadNow.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // Set only after setContentView; show() skips the overlay while it is null.
        nightModelView = findViewById(R.id.night_model);

        StatReporter.getInstance().reportShow(report.getExtsourceid(),
                report.getPagecode(),
                "wkr5905",
                "wkr590501",
                -1,
                report.getQuery(),
                System.currentTimeMillis(),
                data.getData().getBook_id(),
                null);
    }

    @Override
    public void show() {
        // The first super.show runs onCreate, so nightModelView is already found when it is
        // checked below.
        super.show();
        if (nightModelView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModelView.setVisibility(View.VISIBLE);
            } else {
                nightModelView.setVisibility(View.GONE);
            }
        }
        LogUtil.d("LocalPushUtils", "show()");
    }
}
