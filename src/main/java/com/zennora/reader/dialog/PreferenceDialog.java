/*
 * Presents a three-column list of reading-preference items in a dialog that the user selects,
 * expands and submits, and reports each step to StatReporter. The dialog is built in the
 * constructor. setData then supplies the title, subtitle and adapter data, and stores the report
 * model and scene that show, cancel and the click handlers read. So setData has to come before any
 * of those, or reportModel.getPagecode() is called on null. Selection goes through onItemClick,
 * which is capped by PrefsHelper.getMaxSelectCount. Each selection change reruns
 * updateSubmitState, which wires or unwires the submit button. Closing by button, cancelling and
 * submitting each report different ids and close types. Dismissing resets the adapter state.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.adapter.PreferenceAdapter;
import com.zennora.reader.bean.PerferencesDataWraper;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.PreferenceManager2;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.WKGridLayoutManager;

import java.util.List;

public class PreferenceDialog extends Dialog implements PreferenceAdapter.PreferenceItemListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private WKGridLayoutManager layoutManager;
    private ImageView closeButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView submitView;
    private View nightModeView;
    private PreferenceAdapter adapter;

    /**
     * Supplies the page code sent with every report. It is only assigned in setData.
     */
    private ReportBaseModel reportModel;
    /**
     * Scene passed to setData and reported as "scene" in show.
     */
    private int scene;

    public PreferenceDialog(@NonNull Context context) {
        // The dialog can only be closed through its own controls or the back key, not by touching
        // outside it.
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Three columns, vertical. The adapter reports item and expand clicks back to this dialog. The
     * submit listener is not set here but in updateSubmitState.
     */
    private void setupList() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new WKGridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PreferenceAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initView() {
        setContentView(R.layout.dialog_reading_perferences2);
        recyclerView = findViewById(R.id.recyclerView);
        closeButton = findViewById(com.shengpay.aggregate.R.id.iv_close);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        submitView = findViewById(R.id.tv_submit);
        nightModeView = findViewById(R.id.night_model);
        setupList();
    }

    /**
     * With nothing selected, the submit view is both disabled and stripped of its listener. It is
     * re-wired as soon as one item is selected.
     */
    private void updateSubmitState() {
        if (!adapter.hasSelected()) {
            submitView.setOnClickListener(null);
            submitView.setEnabled(false);
        } else {
            submitView.setOnClickListener(this);
            submitView.setEnabled(true);
        }
    }

    @Override
    public boolean onExpandClick(final PerferencesDataWraper wraper, final int position) {
        if (wraper.getData() instanceof ReaderPerferenceResp.Data.ListBeanX) {
            ReaderPerferenceResp.Data.ListBeanX data = wraper.getData();
            StatParams params = StatParams.create();
            params.put("click_more", data.getId());
            params.put("expand", !wraper.isExpand() ? 1 : 0);
            LogUtil.d("PreferenceHelper", "弹框展开或者关闭: click_more:" + data.getId() + " expand:" + (!wraper.isExpand() ? 1 : 0));
            params.put("fromPageCode", reportModel.getPagecode());
            StatReporter.getInstance().reportNativeClick(null, "wkr59", "wkr5903", "wkr590303", -1, null, System.currentTimeMillis(), -1, params);
        }
        if (wraper.isExpand()) {
            // The collapse path returns PreferenceManager2's result directly and never scrolls.
            return PreferenceManager2.getInstance().collapse(adapter, position, wraper);
        }
        boolean isScrollToTop = PreferenceManager2.getInstance().expand(adapter, position, wraper);
        // When expanding asks for it, the tapped item is scrolled to the top edge (offset 0). This
        // runs 100 ms later on the UI thread, after this call has returned.
        if (isScrollToTop) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    LogUtil.d("PreferenceHelper", "scrollToPosition: " + position);
                }
            }, 100);
        }
        return isScrollToTop;
    }

    @Override
    public void onItemClick(PerferencesDataWraper wraper, int position) {
        // 已达到最多可选个数时，不允许再选新的
        if (PrefsHelper.getMaxSelectCount() > 0 && adapter.getSelectedCount() >= PrefsHelper.getMaxSelectCount() && !wraper.isSelected()) {
            ToastUtil.show("最多选择" + PrefsHelper.getMaxSelectCount() + "个");
            return;
        }
        adapter.toggleSelect(wraper, position);
        updateSubmitState();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Tolerates a null adapter and reports an empty id string in that case.
        String chooseIds = adapter != null ? adapter.getSelectedIds() : "";
        StatParams params = StatParams.create();
        params.put("click_taste", chooseIds);
        params.put("close_type", 0);
        params.put("fromPageCode", reportModel.getPagecode());
        LogUtil.d("PreferenceHelper", "弹框 cancel(): click_taste:" + chooseIds + " close_type:" + 0);
        StatReporter.getInstance().reportNativeClick(null, "wkr59", "wkr5903", "wkr590301", -1, null, System.currentTimeMillis(), -1, params);
        if (adapter != null) {
            adapter.resetState();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d("PreferenceHelper", "弹框 dismiss()");
        if (adapter != null) {
            adapter.resetState();
        }
    }

    public void setData(ReaderPerferenceResp.Data readerPerferenceData, int scene, ReportBaseModel reportModel) {
        // Null data leaves the dialog untouched, including reportModel, which the later show and
        // click paths still need.
        if (readerPerferenceData == null) {
            return;
        }
        this.reportModel = reportModel;
        this.scene = scene;
        titleView.setText(readerPerferenceData.getTitle());
        subtitleView.setText(readerPerferenceData.getSubtitle());
        adapter.setData(PreferenceManager2.getInstance().convertData(readerPerferenceData));
        // After the first layout, the list's current height is written back as a fixed height.
        // Later changes to the adapter content then scroll inside the list instead of resizing the
        // dialog.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                lp.height = recyclerView.getHeight();
                recyclerView.setLayoutParams(lp);
            }
        });
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.shengpay.aggregate.R.id.iv_close) {
            String chooseIds = adapter.getSelectedIds();
            StatParams params = StatParams.create();
            params.put("click_taste", chooseIds);
            params.put("close_type", 1);
            LogUtil.d("PreferenceHelper", "弹框关闭: click_taste:" + chooseIds + " close_type:" + 1);
            params.put("fromPageCode", reportModel.getPagecode());
            StatReporter.getInstance().reportNativeClick(null, "wkr59", "wkr5903", "wkr590301", -1, null, System.currentTimeMillis(), -1, params);
            this.dismiss();
        } else if (id == R.id.tv_submit) {
            List<ReaderPerferenceResp.Data.ListBeanX.ListBean> datas = adapter.getSelectedItems();
            if (datas == null || datas.isEmpty()) {
                return;
            }
            AccountManager.getInstance().syncReaderPreference(datas, null);
            String chooseIds = adapter.getSelectedIds();
            StatParams statParams = new StatParams();
            statParams.put("click_taste", chooseIds);
            LogUtil.d("PreferenceHelper", "弹框提交: click_taste:" + chooseIds);
            statParams.put("fromPageCode", reportModel.getPagecode());
            StatReporter.getInstance().reportNativeClick(null, "wkr59", "wkr5903", "wkr590302", -1, null, System.currentTimeMillis(), -1, statParams);
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
        StatParams params = StatParams.create();
        params.put("is_already_clicked", PreferenceManager2.getInstance().isAlreadyClicked() ? 1 : 0);
        params.put("show_scene", PrefsHelper.getShowScene());
        params.put("scene", scene);
        params.put("fromPageCode", reportModel.getPagecode());
        LogUtil.d("PreferenceHelper", "弹框曝光: is_already_clicked:" + (PreferenceManager2.getInstance().isAlreadyClicked() ? 1 : 0) + " show_scene:" + PrefsHelper.getShowScene());
        StatReporter.getInstance().reportShow(null, "wkr59", "wkr5903", "wkr590302", -1, null, System.currentTimeMillis(), -1, params);
    }
}
