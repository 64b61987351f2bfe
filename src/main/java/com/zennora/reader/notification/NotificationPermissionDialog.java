/*
 * Dialog that asks the user to enable notifications, built from a server-provided DataBean that
 * supplies its title, split subtitle, button text and up to three tip rows. A static instance lets
 * showDialog reuse one dialog per activity and lets dismissCurrent close it from anywhere. Each
 * show reports the dialog and its two buttons as seen and notifies the listener. The settings
 * button opens notification settings without closing the dialog. The close button dismisses it,
 * which calls the listener's onDismiss.
 */
package com.zennora.reader.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.permission.NotificationPermissionHelper;
import com.zennora.reader.mvp.model.RespBean.NotificationPermissionInfoRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;

/**
 * Permission prompt shown as a single shared instance. The static field keeps the last dialog
 * built, so later showDialog calls from the same activity reuse it.
 */
public class NotificationPermissionDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the last dialog built by showDialog and is not cleared on dismiss, so it keeps
     * referencing that dialog and its activity.
     */
    private static NotificationPermissionDialog instance;
    private Activity activity;
    private NotificationPermissionListener listener;
    private NotificationPermissionInfoRespBean.DataBean data;

    public NotificationPermissionDialog(@NonNull Context context, Activity activity, NotificationPermissionListener listener, NotificationPermissionInfoRespBean.DataBean data) {
        super(context, R.style.IOSDialogStyle);
        this.activity = activity;
        this.listener = listener;
        this.data = data;
        setCanceledOnTouchOutside(false);
        // Dismissal by any path, including dismissCurrent, reaches the listener given here.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Dismisses the shared instance, and does nothing before the first showDialog.
     */
    public static void dismissCurrent() {
        if (instance != null) {
            instance.dismiss();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_goto_setting).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * 设置模块文案
     */
    private void bindTip(NotificationPermissionInfoRespBean.Tip tip, @IdRes int tvTitleId, @IdRes int tvSubTile) {
        TextView tvTitle = findViewById(tvTitleId);
        TextView tvSubTitle = findViewById(tvSubTile);
        // A null tip hides both of its text views, while a non-null tip only sets the text and
        // leaves visibility as the layout defines it.
        if (tip == null) {
            tvTitle.setVisibility(View.GONE);
            tvSubTitle.setVisibility(View.GONE);
            return;
        }
        tvTitle.setText(tip.title);
        tvSubTitle.setText(tip.content);
    }


    /**
     * The data and listener are used only when a new instance is built. Once an instance exists
     * for the same activity, these arguments are ignored and the existing dialog is shown again.
     */
    public static void showDialog(@NonNull Activity activity, NotificationPermissionInfoRespBean.DataBean data, NotificationPermissionListener listener) {
        // The activity is compared by reference, so a recreated activity gets a fresh dialog.
        if (instance == null || instance.activity != activity) {
            instance = new NotificationPermissionDialog(activity, activity, listener, data);
        }
        instance.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goto_setting:
                // Opens settings with request code 1110 and reports the click; the dialog stays
                // open.
                NotificationPermissionHelper.openSettings(activity, 1110);
                StatReporter.getInstance().reportNativeClick(null, null, null, "wkr5901802", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.iv_close:
                StatReporter.getInstance().reportNativeClick(null, null, null, "wkr5901803", -1, null, System.currentTimeMillis(), -1, null);
                // Closes through the shared instance rather than this, so it dismisses the dialog
                // that showDialog built last.
                dismissCurrent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_permission);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSubTitle = findViewById(R.id.tv_tip);
        TextView tvTip = findViewById(R.id.tv_tip_dec);
        TextView tvSettingBtn = findViewById(R.id.tv_goto_setting);
        String subTitle = data.sub_title;
        // sub_title must be non-null and at least ten characters long; the last ten characters go
        // to tvTip and the rest to tvSubTitle, so a 25-character string splits into 15 and 10.
        String tip1 = subTitle.substring(0, subTitle.length() - 10);
        String tip2 = data.sub_title.substring(data.sub_title.length() - 10);
        tvTitle.setText(data.title);
        tvSubTitle.setText(tip1);
        tvTip.setText(tip2);
        tvSettingBtn.setText(data.btn_txt);
        if (data.tips != null) {
            // Only the first three tips are bound; the default case skips extra entries, and rows
            // beyond the list size keep their layout content.
            for (int i = 0; i < data.tips.size(); i++) {
                NotificationPermissionInfoRespBean.Tip tip = data.tips.get(i);
                switch (i) {
                    case 0:
                        bindTip(tip, R.id.tv_tip_info_one, R.id.tv_tip_info_one_dec);
                        break;
                    case 1:
                        bindTip(tip, R.id.tv_tip_info_two, R.id.tv_tip_info_two_dec);
                        break;
                    case 2:
                        bindTip(tip, R.id.tv_tip_info_three, R.id.tv_tip_info_three_dec);
                        break;
                    default:
                        break;
                }
            }
        }
        bindClickListeners();
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show, including a re-show of a reused instance; an exception from the
        // listener or from reporting is printed and the dialog stays shown.
        try {
            if (listener != null) {
                listener.onShow();
            }
            StatReporter.getInstance().reportShow(null, null, null, "wkr5901801", -1, null, System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(null, null, null, "wkr5901802", -1, null, System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(null, null, null, "wkr5901803", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface NotificationPermissionListener {

        void onShow();

        void onDismiss();
    }

}
