/*
 * A bottom sheet that lists share targets in a four-column grid, with a cancel button and a
 * tappable background. setShareData must run before the first show(), because onCreate hands the
 * stored list to the adapter. The callback receives onShare for a tapped target and onCancel when
 * the sheet is cancelled or closed. After onShare the dialog stays open, and the caller decides
 * what happens. The exposure report is sent in onCreate, so it goes out once per instance, on its
 * first display.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.stat.StatReporter;

import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private List<ShareInfoBean> shareList;
    private ShareListener callback;
    private BaseRecyclerAdapter<ShareInfoBean> shareAdapter;
    private int sourcePosition;

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.shelf_dialog);
        this.context = context;
    }

    /**
     * Returns this, so the call can be chained before show().
     */
    public ShareDialog setShareData(int position, List<ShareInfoBean> shareList) {
        this.shareList = shareList;
        this.sourcePosition = position;
        return this;
    }

    public void setCallback(ShareListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastDoubleClick judges too close to the previous one are ignored.
        if (ClickUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.root_view:
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(layoutParams);
        }
        RecyclerView rvShare = findViewById(R.id.rv_share_list);
        TextView cancelView = findViewById(R.id.tv_cancel);
        View nightView = findViewById(R.id.night_view);
        cancelView.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.root_view).setOnClickListener(this);
        // The back key and outside touches arrive here rather than at onClick, so they report
        // onCancel too. The cancel button and background go through onClick and dismiss(), which
        // does not fire this listener, so onCancel is not sent twice.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });

        rvShare.setLayoutManager(new GridLayoutManager(context, 4));
        if (shareAdapter == null) {
            shareAdapter = new BaseRecyclerAdapter<ShareInfoBean>(getContext(), R.layout.item_share) {
                @Override
                public void convert(ViewHolder holder, final int position, final ShareInfoBean item) {
                    ImageView icon = holder.getView(R.id.iv_share);
                    TextView nameView = holder.getView(R.id.tv_share);
                    // A null entry gets no name and no click handler.
                    if (item != null) {
                        // Ids 1 to 3 choose the icon; any other id leaves the icon without a
                        // background but still shows the platform name and responds to taps.
                        switch (item.getId()) {
                        case 1:
                             icon.setBackgroundResource(R.drawable.ic_share_wx);
                            break;
                        case 2:
                           icon.setBackgroundResource(R.drawable.ic_share_timeline);
                            break;
                        case 3:
                            icon.setBackgroundResource(R.drawable.ic_system_share);
                            break;
                        default:
                    }
                        nameView.setText(item.getShare_platform());
                        holder.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null) {
                                    callback.onShare(item);
                                }
                            }
                        });
                    }

                }
            };
        }
        shareAdapter.setData(shareList);
        rvShare.setAdapter(shareAdapter);

        nightView.setVisibility(ReaderConfig2.getInstance().isNightMode() ? View.VISIBLE : View.GONE);
        // The position from setShareData goes into the report.
        StatReporter.getInstance().reportShow("", "wkr59", "wkr7037", "wkr703701", sourcePosition, null, System.currentTimeMillis(), -1, null);
    }



    public interface ShareListener {
        void onShare(ShareInfoBean shareInfoBean);
        void onCancel();
    }
}
