/*
 * Shows one book comment's text in a rounded dark panel and sends analytics when the dialog is
 * shown and when its close icon is tapped. setData may run before or after the views are built, so
 * updateValue writes the text whenever both the view and the comment exist. The index from setData
 * travels as "more_index" in both reports, and the report model falls back to a default when none
 * was supplied.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.config.ReaderConfig2;

import java.util.Arrays;

public class CommentDialog extends Dialog implements View.OnClickListener {
    /**
     * Index from setData, sent as the more_index stat param; 0 if setData was never called.
     */
    private int position;

    private TextView contentView;
    private View nightView;
    private BookDetailRespBean.DataBean.CommentItemBean comment;

    private ShapeDrawable background;
    /**
     * Eight corner radii, two per corner; onCreate fills them with 16dp before setBackground
     * builds the shape from this array.
     */
    private final float[] radii = new float[8];

    private ReportBaseModel reportModel;

    /**
     * Falls back to the default model so the report calls have a model whether setData was skipped
     * or given null.
     */
    private ReportBaseModel getReportModel() {
        if (reportModel == null) {
            reportModel = ReportBaseModel.getDefault();
        }
        return reportModel;
    }

    public CommentDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the rounded drawable only once and just recolors it on later calls.
     */
    private void setBackground(View v, @ColorInt int color) {
        if (background == null) {
            RoundRectShape rr = new RoundRectShape(radii, null, null);
            background = new ShapeDrawable(rr);
        }
        background.getPaint().setColor(color);
        background.getPaint().setStyle(Paint.Style.FILL);
        v.setBackground(background);
    }

    /**
     * Does nothing until both the inflated view and a comment exist, so whichever of setData and
     * onCreate runs second fills the text.
     */
    private void updateValue() {
        if (contentView != null && comment != null){
            contentView.setText(comment.getComment_content());
        }
    }

    public void setData(BookDetailRespBean.DataBean.CommentItemBean comment, int index, ReportBaseModel reportModel) {
        this.comment = comment;
        this.reportModel = reportModel;
        this.position = index;
        updateValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_read_comment);

        nightView = findViewById(R.id.night_view);

        Arrays.fill(radii, DensityUtil.dp2px(16f));
        View flContent = findViewById(R.id.fl_content);
        setBackground(flContent, Color.parseColor("#F72D2D2D"));

        findViewById(com.shengpay.aggregate.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the click with the same codes as the show report.
                dismiss();
                StatParams statParams = StatParams.create();
                statParams.put("more_index", position);
                StatReporter.getInstance().reportNativeClick(getReportModel().getExtsourceid(),
                        getReportModel().getPagecode(),
                        "wkr250131",
                        "wkr25013101",
                        getReportModel().getBookid(),
                        getReportModel().getQuery(),
                        System.currentTimeMillis(),
                        -1, statParams);
            }
        });
        contentView = findViewById(com.shengpay.aggregate.R.id.tv_content);
        updateValue();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first use, which is what makes nightView non-null for the
        // next line.
        super.show();

        // Re-evaluated on each show, so a night-mode change between shows is picked up.
        nightView.setVisibility(ReaderConfig2.getInstance().isNightMode() ? View.VISIBLE : View.GONE);

        StatParams statParams = StatParams.create();
        statParams.put("more_index", position);
        StatReporter.getInstance().reportShow(getReportModel().getExtsourceid(),
                getReportModel().getPagecode(),
                "wkr250131",
                "wkr25013101",
                getReportModel().getBookid(),
                getReportModel().getQuery(),
                System.currentTimeMillis(),
                -1, statParams);
    }

    @Override
    public void onClick(View v) {

    }
}
