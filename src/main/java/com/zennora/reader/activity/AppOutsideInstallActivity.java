/*
 * Shows a bottom-anchored, non-modal window that offers to install the first app in the ad
 * download manager's pending-install list, in one of two layouts chosen by a stored style setting.
 * onCreate configures the window before the layout. setUpContent then finds the views, registers
 * the page with the application object and binds the task, and onNewIntent repeats the view lookup
 * and binding. In style 0 a countdown can run, and its end, like a tap on either banner container,
 * calls installTask, marks the task handled and closes the page. The close buttons, the back key
 * and an install-success event for the same download id end the page without installing, and
 * finish clears the application's reference.
 */
package com.zennora.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.download.task.model.DownloadAdInfo;
import com.zennora.reader.event.AdInstallSuccessEven;
import com.zennora.reader.install.DownloadRecordStore;
import com.zennora.reader.mvp.model.NewDownloadAdStatReportBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.json.JSONObject;

/**
 * 应用外下载安装提示页面
 *
 * 埋点
 * 点击跳转：wkr1250102
 * 关闭按钮：wkr1250101
 * 曝光：wkr1430103
 * */
public class AppOutsideInstallActivity extends BaseActivity {

    /**
     * The task on display. It stays null if bindAd found nothing, and then the timer and click
     * handlers skip all install and stat work.
     */
    private DownloadAdInfo adInfo;
    private View style1Container, style2Container;
    private ImageView style1Icon, style1CloseButton, style2Icon, style2CloseButton;
    private TextView style1Name, style1InstallButton, style2Description;
    private View style2InstallButton;

    /**
     * The total length is read from preferences once, when the activity object is built, and
     * bindAd does not start the timer when that value is 0. Ticks come every 1000 ms.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(PrefsHelper.getOutsideInstallCountdown(), 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            if (style1InstallButton == null) return;
            // Whole seconds left, rounded down, and the label shows one less. For example, 3500 ms
            // gives time 3 and the text "(2)", while anything under 2000 ms switches to the
            // installing label.
            int time = (int) (millisUntilFinished / 1000);
            if (time >= 2) {
                style1InstallButton.setText("立即安装" + " (" + (time - 1) + ")");
            } else {
                style1InstallButton.setText("正在安装");
            }
        }

        @Override
        public void onFinish() {
            // This runs not only when the timer ends but also when either banner container is
            // tapped. The second argument to installTask is fixed at 2, and the task is marked
            // handled in the record store before the page closes.
            if (adInfo != null) {
                long taskId = adInfo.getId();
                AdDownloadManager.getInstance().installTask(taskId, 2);
                DownloadRecordStore.getInstance(WKRApplication.getInstance()).markHandled(taskId);
                finish();
            }
        }
    };

    /**
     * Sends one click event under "wkr12401" with the given button code. A null bean sends an
     * empty JSON object. Any JSON or reporting exception is printed and swallowed, so a stat
     * failure cannot stop the page from closing or installing.
     */
    private void reportAdStat(NewDownloadAdStatReportBean adStatReportBean, String code) {
        try {
            JSONObject object = new JSONObject();
            if (adStatReportBean != null) {
                object.put("uniqid", adStatReportBean.getUniqid());
                object.put("slotId", adStatReportBean.getSlotId());
                object.put("adId", adStatReportBean.getAdId());
                object.put("adPageType", adStatReportBean.getAdPageType());
                object.put("source", adStatReportBean.getSource());
                object.put("adConductType", adStatReportBean.getAdConductType());
                object.put("isBtn", adStatReportBean.isBtn() ? 1 : 0);
                // Taken from the global config rather than from the bean.
                object.put("downloader_type", ReaderConfig2.getInstance().getAdDownloaderConf());
                object.put("creative_type", adStatReportBean.getCreativeType());
                object.put("render_type", adStatReportBean.getRenderType());
                object.put("qid", adStatReportBean.getQid());
                object.put("sid", adStatReportBean.getSid());
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr12401", code, -1, query(), System.currentTimeMillis(), -1, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindAd(Intent intent) {
        // Only the first pending task is used. A null or empty list, or a null first element,
        // closes the page at once.
        List<DownloadAdInfo> tasks = AdDownloadManager.getInstance().getPendingInstallTasks();
        if (tasks == null || tasks.isEmpty() || tasks.get(0) == null) {
            finish();
            return;
        }
        adInfo = tasks.get(0);
        // Stores the time of this showing and increments a stored showing counter before any view
        // is bound.
        PrefsHelper.setOutsideInstallGoInstallDayTimes(System.currentTimeMillis());
        PrefsHelper.setOutsideInstallGoInstallDayCount(PrefsHelper.getOutsideInstallGoInstallDayCount() + 1);
        // onCreate reads the same preference to place the window, so the offset and the layout
        // shown agree only while the value stays unchanged between the two reads.
        if (PrefsHelper.getOutsideInstallStyle() == 0) {
            style1Container.setVisibility(View.VISIBLE);
            style2Container.setVisibility(View.GONE);
            String icon = adInfo.getIconUrl();
            if (!StringUtils.isEmpty(icon)) {
                Glide.with(this).load(icon).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.dm_file_default_icon).error(R.drawable.dm_file_default_icon).into(style1Icon);
            }  else {
                style1Icon.setImageDrawable(getResources().getDrawable(R.drawable.dm_file_default_icon));
            }
            String name = adInfo.getFileName();
            if (!StringUtils.isEmpty(name)) {
                // Removes ".apk" from the file name for display, so "game.apk" shows as "game".
                name = name.replace(".apk", "");
            }
            style1Name.setText(name);
            if (PrefsHelper.getOutsideInstallCountdown() != 0) {
                // Cancel before start so that a re-bind from onNewIntent restarts the count from
                // its full length. Without it, two tick chains would run on the same timer.
                countDownTimer.cancel();
                countDownTimer.start();
            }
        } else {
            style1Container.setVisibility(View.GONE);
            style2Container.setVisibility(View.VISIBLE);
            String icon = adInfo.getIconUrl();
            if (!StringUtils.isEmpty(icon)) {
                Glide.with(this).load(icon).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.dm_file_default_icon).error(R.drawable.dm_file_default_icon).into(style2Icon);
            } else {
                style2Icon.setImageDrawable(getResources().getDrawable(R.drawable.dm_file_default_icon));
            }
            String name = adInfo.getFileName();
            if (!StringUtils.isEmpty(name)) {
                name = name.replace(".apk", "");
            }
            // Style 2 has no countdown. The name is formatted into a description string instead.
            style2Description.setText(String.format(getResources().getString(R.string.outside_dialog_app_description), name));
        }
        // Exposure stat "wkr1430103", sent once per bind with all of the task's report beans.
        AdConductUtil.reportStat(adInfo.getReportBeans(), "wkr1430103", 0, "");
    }

    private void initView() {
        style1Container = findViewById(R.id.outside_banner_install_style1);
        style1Icon = findViewById(R.id.style1_app_icon);
        style1Name = findViewById(R.id.style1_app_name);
        style1InstallButton = findViewById(R.id.style1_app_install_btn);
        style1CloseButton = findViewById(R.id.style1_app_close);

        style2Container = findViewById(R.id.outside_banner_install_style2);
        style2CloseButton = findViewById(R.id.style2_app_close);
        style2Icon = findViewById(R.id.style2_app_icon);
        style2Description = findViewById(R.id.style2_app_description);
        style2InstallButton = findViewById(R.id.style2_app_install);

        // Style-1 close first stops the countdown, so onFinish cannot install after the user
        // declined. It then reports one close event per report bean, or a single bean-less event
        // when the list is null or empty.
        style1CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                if (adInfo != null) {
                    List<NewDownloadAdStatReportBean> adStatList = adInfo.getReportBeans();
                    if (adStatList != null && !adStatList.isEmpty()) {
                        for (NewDownloadAdStatReportBean adStatReportBean : adStatList) {
                            reportAdStat(adStatReportBean, "wkr1250101");
                        }
                    } else {
                        reportAdStat(null, "wkr1250101");
                    }
                }
                finish();
            }
        });
        // A tap on the style-1 banner reports a jump event per bean, then cancels the timer and
        // runs its onFinish at once. Installation therefore starts without waiting for the count
        // to end.
        style1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adInfo != null) {
                    List<NewDownloadAdStatReportBean> adStatList = adInfo.getReportBeans();
                    if (adStatList != null && !adStatList.isEmpty()) {
                        for (NewDownloadAdStatReportBean adStatReportBean : adStatList) {
                            reportAdStat(adStatReportBean, "wkr1250102");
                        }
                    } else {
                        reportAdStat(null, "wkr1250102");
                    }
                }
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
        // Style-2 close only finishes the page.
        style2CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        style2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the style-2 banner installs at once through the same onFinish path.
                countDownTimer.onFinish();
            }
        });
    }

    @Override
    protected void setUpContent() {
        initView();
        // The application holds this reference until finish clears it.
        WKRApplication.getInstance().setOutsideInstallActivity(this);
        bindAd(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.d("hanji", "AppOutsideInstallActivity--->finish");
        // Cleared after super.finish, so the application stops referring to a page that is
        // closing.
        WKRApplication.getInstance().setOutsideInstallActivity(null);
    }

    @Override
    public void onBackPressed() {
        // Cancelled so the timer cannot install after the user has backed out.
        countDownTimer.cancel();
        super.onBackPressed();
    }

    /** The app this page offers was installed: nothing is left to offer. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInstallSuccess(AdInstallSuccessEven event) {
        // Matches on download id, so success events for other tasks leave the page open.
        if (adInfo != null && event.getDownloadId() == adInfo.getId()) {
            countDownTimer.cancel();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is set up before super.onCreate and the layout. FLAG_NOT_TOUCH_MODAL lets
        // touches outside this window reach the windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH
        // still reports them to this window as outside touches.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.BOTTOM;
        if (PrefsHelper.getOutsideInstallStyle() == 0) {
            // Style 0 sits 66 dp above the bottom edge, while style 2 stays flush with it.
            params.y = DensityUtil.dp2px(66f);
        }
        getWindow().addFlags(params.flags);
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_app_outside_install);
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so the window spans the screen width but is only as tall as
        // its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Looks the views up again, then rebinds their listeners and content from the current
        // pending list.
        initView();
        bindAd(intent);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected String getPageCode() {
        return "wkr125";
    }
}
