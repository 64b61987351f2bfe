/*
 * Decides whether to prompt for installing a downloaded package, and which one, then shows the
 * prompt. checkPendingInstall fetches the backend list for the "signout" source, drops packages
 * already shown the configured number of times and hands the first remaining one to the caller.
 * isTimeToShow gates on the saved last-show time. Showing a dialog records a show in preferences.
 * In the countdown variant, ForceCountdown ticks travel from the Timer thread through handler,
 * which updates the confirm button and, at zero, starts the install. showForceDialog must run
 * before any countdown message is handled, because it is what sets confirmButton.
 */
package com.zennora.reader.downloadguideinstall.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.downloadguideinstall.GuideInstallInfoBean;
import com.zennora.reader.downloadguideinstall.GuideInstallLogger;
import com.zennora.reader.downloadguideinstall.InstallActionHandler;
import com.zennora.reader.downloadguideinstall.InstallDataSource;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GuideInstallDialog {
    private Context context;
    private InstallActionHandler installHandler;
    private ForceCountdown countdown;
    /**
     * Assigned only in showForceDialog. handler's tick case dereferences it, so it must be set
     * before the first tick arrives.
     */
    private TextView confirmButton;
    // 1: countdown tick, 2: countdown finished, install is started
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int margin = msg.arg1;
                    // The margin is turned into a string for the format argument: a tick of 3 puts
                    // "3" into the xtinstall_confirm_force text.
                    confirmButton.setText(context.getString(R.string.xtinstall_confirm_force, "" + margin));
                    break;

                case 2:
                    if (msg.obj instanceof GuideInstallInfoBean) {
                        // The "signoutforce" tag separates this automatic install from a confirm
                        // tap, which passes "signout".
                        installHandler.install(context, (GuideInstallInfoBean) msg.obj, "signoutforce");
                    }
                    break;
            }
        }
    };
    private InstallDataSource dataSource;


    public GuideInstallDialog(Context context) {
        this.context = context;
        installHandler = new InstallActionHandler();
        dataSource = new InstallDataSource();
        GuideInstallUtils.logDebug("XtInstall init successfully!");
    }

    /**
     * Keeps each bean whose stored pop count for its download id is below the configured maximum.
     * Example with a maximum of 10: a count of 9 is kept and a count of 10 is dropped. A null list
     * yields an empty list.
     */
    private List<GuideInstallInfoBean> filterByShowTimes(List<GuideInstallInfoBean> list) {
        List<GuideInstallInfoBean> validList = new ArrayList<>();
        if (list != null) {
            for (GuideInstallInfoBean bean : list) {
                int max = GuideInstallUtils.getAppShowTime();
                int showTimesInSp = GuideInstallUtils.getPopTimes(String.valueOf(bean.getDownlaodId()), context);
                GuideInstallUtils.logDebug("Get show times in SP value = " + showTimesInSp);
                if (showTimesInSp < max) {
                    validList.add(bean);
                }
            }
        }
        return validList;
    }

    /**
     * Answers the caller asynchronously with code 1 and a bean, or with code 2 and null. Any
     * exception in this callback also gives code 2, including a ClassCastException when obj is not
     * a List.
     */
    public void checkPendingInstall(final AdCallback adCallback) {
        GuideInstallUtils.logDebug("begin get Need-Install-Pkg");
        dataSource.fetchPackages(context, "signout", new AdCallback() {
            @Override
            public void run(int code, String msg, Object obj) {
                try {
                    List<GuideInstallInfoBean> backendList = ((List<GuideInstallInfoBean>) obj);
                    if (backendList != null) {
                        GuideInstallUtils.logDebug("Get need install pkg size " + backendList.size());
                    }

                    List<GuideInstallInfoBean> filteredList = filterByShowTimes(backendList);
                    GuideInstallUtils.logDebug("After filter need-install-pkg size is " + filteredList.size());
                    // Only the first survivor is offered, in the order the backend returned the
                    // list.
                    if (!filteredList.isEmpty()) {
                        adCallback.run(1, "", filteredList.get(0));
                    } else {
                        adCallback.run(2, "", null);
                    }
                } catch (Exception e) {
                    GuideInstallLogger.logException(e);
                    adCallback.run(2, "", null);
                }
            }
        });
    }

    /**
     * A stored date of 0 means no show has been saved yet, so showing is allowed at once.
     * Otherwise the elapsed time must strictly exceed the interval. Example with the default 60000
     * ms: last shown 30 s ago gives false, 61 s ago gives true.
     */
    public boolean isTimeToShow() {
        long showDate = GuideInstallUtils.getLastShowDate(context);
        GuideInstallUtils.logDebug("Get show date in SP = " + new Date(showDate));
        if (showDate > 0) {
            if (System.currentTimeMillis() - showDate > GuideInstallUtils.getQuitIntervalMs()) {
                GuideInstallUtils.logDebug("isTimeToShow true ");
                return true;
            }
            GuideInstallUtils.logDebug("isTimeToShow false ");
            return false;
        } else {
            GuideInstallUtils.logDebug("isTimeToShow true, the showdate is " + showDate);
            return true;
        }
    }

    public void showDialog(final GuideInstallInfoBean info) {
        // When this check passes, the countdown variant is shown and nothing below runs.
        if (InstallSwitch.isSupported()) {
            showForceDialog(info);
            return;
        }

        // The context is cast to Activity here and in the cancel button, so the dialog needs an
        // Activity context.
        if (context == null || ((Activity) context).isFinishing()) {
            GuideInstallUtils.logDebug("Activity is finishing! Let it go!");
            return;
        }

        // The count and the date are saved before the view is built, so filterByShowTimes and
        // isTimeToShow see this show on later calls.
        GuideInstallUtils.incrementPopTimes(String.valueOf(info.getDownlaodId()), context);
        GuideInstallUtils.saveShowDate(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.xtinstall_dialog_activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.xtinstall_dialog, null);
        TextView contentTv = root.findViewById(com.wbl.ad.yzz.R.id.content);
        TextView confirmTv = root.findViewById(R.id.confirm);
        TextView cancelTv = root.findViewById(R.id.cancel);
        final ImageView logoImage = root.findViewById(R.id.app_icon);


        Drawable drawable = GuideInstallUtils.loadAppIcon(context, info.getApkPath());
        logoImage.setImageDrawable(drawable);

        String appName = info.getAppName();
        GuideInstallUtils.logDebug("Get app name from DB is " + appName);
        // Cuts at the first ".apk" and drops it along with everything after it: "Reader.apk"
        // becomes "Reader", and "a.apk.b" becomes "a".
        if (!TextUtils.isEmpty(appName) && appName.contains(".apk")) {
            appName = appName.substring(0, appName.indexOf(".apk"));
        }
        contentTv.setText(context.getString(R.string.xtinstall_content, appName));

        builder.setView(root);
        final AlertDialog dialog = builder.create();

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installHandler.install(context, info, "signout");

                GuideInstallUtils.reportEvent("fudl_install_backsure", InstallActionHandler.buildReportJson(info));
                dialog.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideInstallUtils.reportEvent("fudl_install_backcan", InstallActionHandler.buildReportJson(info));
                // Cancel also finishes the hosting Activity. Compare the force dialog's close
                // icon, which only dismisses.
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });

        // Runs on a back press; touching outside is disabled below. The buttons call dismiss(),
        // which does not cancel the dialog, so they do not send the "backback" event.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                GuideInstallUtils.reportEvent("fudl_install_backback", InstallActionHandler.buildReportJson(info));
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        GuideInstallUtils.reportEvent("fudl_install_backshow", InstallActionHandler.buildReportJson(info));

        // Stretches the dialog to full width. This is applied to the window once show() has set it
        // up.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds the same prompt from a layout with a close icon. When the force switch is on, a
     * countdown rewrites the confirm text every second and at zero installs with "signoutforce"
     * and dismisses. Every user exit stops the countdown first.
     */
    public void showForceDialog(final GuideInstallInfoBean info) {
        if (context == null || ((Activity) context).isFinishing()) {
            GuideInstallUtils.logDebug("Activity is finishing! Let it go!");
            return;
        }

        GuideInstallUtils.incrementPopTimes(String.valueOf(info.getDownlaodId()), context);
        GuideInstallUtils.saveShowDate(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.xtinstall_dialog_activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.xtinstall_dialog_force, null);
        TextView contentTv = root.findViewById(com.wbl.ad.yzz.R.id.content);
        // Stored in the field rather than a local so handler can rewrite its text on each tick.
        confirmButton = root.findViewById(R.id.confirm);
        TextView cancelTv = root.findViewById(R.id.cancel);
        ImageView closeGuide = root.findViewById(R.id.close);
        final ImageView logoImage = root.findViewById(R.id.app_icon);


        Drawable drawable = GuideInstallUtils.loadAppIcon(context, info.getApkPath());
        logoImage.setImageDrawable(drawable);

        String appName = info.getAppName();
        GuideInstallUtils.logDebug("Get app name from DB is " + appName);
        if (!TextUtils.isEmpty(appName) && appName.contains(".apk")) {
            appName = appName.substring(0, appName.indexOf(".apk"));
        }
        contentTv.setText(context.getString(R.string.xtinstall_content, appName));

        builder.setView(root);
        final AlertDialog dialog = builder.create();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop() blocks further ticks, and removeCallbacksAndMessages(null) drops a tick
                // or finish already queued. Without both, a queued finish message could still
                // start a "signoutforce" install after the user's choice.
                if (countdown != null) {
                    countdown.stop();
                }

                handler.removeCallbacksAndMessages(null);

                installHandler.install(context, info, "signout");

                GuideInstallUtils.reportEvent("fudl_install_backsure", InstallActionHandler.buildReportJson(info));
                dialog.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same teardown as confirm, followed by finishing the hosting Activity.
                if (countdown != null) {
                    countdown.stop();
                }

                handler.removeCallbacksAndMessages(null);

                GuideInstallUtils.reportEvent("fudl_install_backcan", InstallActionHandler.buildReportJson(info));
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });

        closeGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only dismisses the dialog and reports "backclix"; the Activity stays open.
                if (countdown != null) {
                    countdown.stop();
                }
                handler.removeCallbacksAndMessages(null);
                GuideInstallUtils.reportEvent("fudl_install_backclix", InstallActionHandler.buildReportJson(info));
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A back press must also stop the countdown, or the auto-install would still fire
                // after the dialog is gone.
                if (countdown != null) {
                    countdown.stop();
                }
                handler.removeCallbacksAndMessages(null);
                GuideInstallUtils.reportEvent("fudl_install_backback", InstallActionHandler.buildReportJson(info));
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        GuideInstallUtils.reportEvent("fudl_install_backshow", InstallActionHandler.buildReportJson(info));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With the switch off, no countdown runs and the buttons act as in the plain dialog.
        if (GuideInstallUtils.isForceSwitchOn()) {
            countdown = new ForceCountdown();
            countdown.setListener(new ForceCountdown.CountdownListener() {
                @Override
                public void onTick(int margin) {
                    // Runs on the Timer thread, so the update is passed to handler instead of
                    // touching the view here.
                    if (context != null) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.arg1 = margin;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFinish() {
                    // The install is queued to handler first and the dialog is then dismissed.
                    // dismiss() does not fire the cancel listener, so no "backback" event is
                    // reported.
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = info;
                    handler.sendMessage(message);

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Started after show(), so the first tick comes about one second after the dialog
            // appears.
            countdown.start();
        }
    }
}
