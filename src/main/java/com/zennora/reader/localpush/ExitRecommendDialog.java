/*
 * Shows a bottom-anchored dialog that recommends either one app or up to three apps, using the
 * data passed to setData. onCreate reads that data once and chooses the layout from its style
 * field. That choice sets multiApp, which onClick and both stat reports then read. Each tap goes
 * through onClick to an ExitRecommendListener callback and is reported through StatReporter
 * together with the style flag. setData has to run before the first show, because Dialog builds
 * its content during that first show. show additionally records an in-app show when show_in_app is
 * 2.
 */
package com.zennora.reader.localpush;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AppShowTracker;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 推荐下载弹框
 */
public class ExitRecommendDialog extends Dialog implements View.OnClickListener {


    /**
     * False until onCreate sees a non-zero style. Every stat report sends this value as "style",
     * and the ok and cancel buttons behave differently depending on it.
     */
    private boolean multiApp;
    private LocalPushDataBean.DataBean data;
    private ExitRecommendListener listener;
    /**
     * Assigned only in the single style, and only when the first app entry is non-null. While it
     * stays null, the container click and the single-style ok button do nothing.
     */
    private LocalPushDataBean.AppInfo singleAppInfo;
    /**
     * Assigned only in the multi style, from entry 0 of the app list.
     */
    private LocalPushDataBean.AppInfo firstAppInfo;
    /**
     * Assigned only when the list has at least two entries. Otherwise it stays null, so taps on
     * the second icon slot are ignored.
     */
    private LocalPushDataBean.AppInfo secondAppInfo;
    /**
     * Assigned only when the list has at least three entries. As with the second slot, a null
     * value makes its icon tap a no-op.
     */
    private LocalPushDataBean.AppInfo thirdAppInfo;

    /**
     * multiApp starts as false, so the stat reports send style=false until onCreate has chosen the
     * multi layout.
     */
    public ExitRecommendDialog(@NonNull Context context) {
        super(context, R.style.shelf_dialog);
        multiApp = false;
    }

    /**
     * Sends a click event whose JSON extra carries the style flag, app title and package name.
     * Button actions that are not tied to an app pass empty strings. Any exception is caught and
     * printed so a reporting failure never interrupts the click that triggered it.
     */
    private void reportAppEvent(String appTitle, String pageCode,String pkgName){
        try{
            JSONObject json = new JSONObject();
            json.put("style",multiApp);
            json.put("app_name",appTitle);
            json.put("package_name",pkgName);
            StatReporter.getInstance().reportNativeClick("","wkr59","wkr5902",pageCode,-1,null,System.currentTimeMillis(),-1,json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called at the end of onCreate, after the layout choice. The reported style therefore matches
     * what is on screen: a style-0 payload reports false.
     */
    private void reportShow(){
        try{
            JSONObject json = new JSONObject();
            json.put("style",multiApp);
            StatReporter.getInstance().reportShow("","wkr59","wkr5902","wkr590205",-1,null,System.currentTimeMillis(),-1,json);
        }catch (Exception e){

        }
    }

    /**
     * Returns this so it can be chained before show(). Once onCreate has run, a later call no
     * longer changes the views.
     */
    public ExitRecommendDialog setData(LocalPushDataBean.DataBean data) {
        this.data = data;
        return this;
    }

    /**
     * Every callback is guarded by a null check, so leaving the listener unset makes every tap do
     * nothing, reports included.
     */
    public void setListener(ExitRecommendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtils counts as a fast double click, so a quick second tap cannot
        // fire the callback and report twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            // The whole single-app row acts as the selection target. It passes the app's package,
            // download, deeplink, title and H5 values to the listener.
            case R.id.ll_single_app_container:
                if (listener != null && singleAppInfo != null) {
                    listener.onAppSelected(singleAppInfo.getPkg(), singleAppInfo.getDownload_url(),
                            singleAppInfo.getDeeplink_url(), singleAppInfo.getTitle(), singleAppInfo.getH5_url());
                    reportAppEvent(singleAppInfo.getTitle(),"wkr590207",singleAppInfo.getPkg());
                }
                break;

            // The multi-style icons are the tap targets; the app name texts below them have no
            // listener.
            case R.id.iv_app_icon1:
                if (listener != null && firstAppInfo != null) {
                    listener.onAppSelected(firstAppInfo.getPkg(), firstAppInfo.getDownload_url(),
                            firstAppInfo.getDeeplink_url(), firstAppInfo.getTitle(), firstAppInfo.getH5_url());
                    reportAppEvent(firstAppInfo.getTitle(),"wkr590207",firstAppInfo.getPkg());
                }

                break;

            case R.id.iv_app_icon2:
                if (listener != null && secondAppInfo != null) {
                    listener.onAppSelected(secondAppInfo.getPkg(), secondAppInfo.getDownload_url(),
                            secondAppInfo.getDeeplink_url(), secondAppInfo.getTitle(), secondAppInfo.getH5_url());
                    reportAppEvent(secondAppInfo.getTitle(),"wkr590207",secondAppInfo.getPkg());
                }
                break;

            case R.id.iv_app_icon3:
                if (listener != null && thirdAppInfo != null) {
                    listener.onAppSelected(thirdAppInfo.getPkg(), thirdAppInfo.getDownload_url(),
                            thirdAppInfo.getDeeplink_url(), thirdAppInfo.getTitle(), thirdAppInfo.getH5_url());
                    reportAppEvent(thirdAppInfo.getTitle(),"wkr590207",thirdAppInfo.getPkg());
                }
                break;

            // In the multi style, ok is a generic confirm with no app attached. In the single
            // style, it behaves exactly like tapping the app row.
            case R.id.tv_ok: //下载
                if (listener != null){
                    if (multiApp) {
                        listener.onConfirm();
                        reportAppEvent("","wkr590208","");
                    } else {
                        if (singleAppInfo != null){
                            listener.onAppSelected(singleAppInfo.getPkg(), singleAppInfo.getDownload_url(),
                                    singleAppInfo.getDeeplink_url(), singleAppInfo.getTitle(), singleAppInfo.getH5_url());
                            reportAppEvent(singleAppInfo.getTitle(),"wkr590207",singleAppInfo.getPkg());
                        }
                    }
                }
                break;

            // In the single style, cancel calls onConfirm rather than onCancel. It reports under
            // the same page code as the multi-style ok and includes the app's title and package
            // when one is known.
            case R.id.tv_cancel:
                if (listener != null) {
                    if (multiApp) {
                        listener.onCancel();
                        reportAppEvent("","wkr590209","");
                    } else {
                        listener.onConfirm();
                        if (singleAppInfo != null) {
                            reportAppEvent(singleAppInfo.getTitle(),"wkr590208",singleAppInfo.getPkg());
                        } else {
                            reportAppEvent("","wkr590208","");
                        }
                    }
                }
                break;

            // A tap on the root view, the area around the panel, is treated as cancel.
            case R.id.root_view:
                if (listener != null) {
                    listener.onCancel();
                    reportAppEvent("","wkr590209","");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_recommend_apps);
        // Stretches the window to full width and pins it to the bottom edge. Without this, the
        // theme's default size and centering would apply.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(lp);
        }
        TextView tvTitle = findViewById(R.id.tv_exit_reminder);
        TextView tvTitle1 = findViewById(R.id.tv_exit_sub_reminder);

        RelativeLayout rlContainer = findViewById(R.id.rl_middle_container);
        /**
         * 单个APP样式
         */
        LinearLayout singleAppContainer = findViewById(R.id.ll_single_app_container);
        // This icon id comes from a different R class than the other views in this layout.
        ImageView imageViewIcon = findViewById(com.wbl.ad.yzz.R.id.iv_app_icon);
        TextView tvAppTitle = findViewById(R.id.tv_app_title);
        TextView tvAppSubTitle = findViewById(R.id.tv_app_subtitle);

        /**
         * 多个APP样式
         */
        LinearLayout multiAppContainer = findViewById(R.id.ll_multi_app_container);
        LinearLayout llApp1Container = findViewById(R.id.ll_app1);
        LinearLayout llApp2Container = findViewById(R.id.ll_app2);
        LinearLayout llApp3Container = findViewById(R.id.ll_app3);
        ImageView imageViewAppIcon1 = findViewById(R.id.iv_app_icon1);
        ImageView imageViewAppIcon2 = findViewById(R.id.iv_app_icon2);
        ImageView imageViewAppIcon3 = findViewById(R.id.iv_app_icon3);

        TextView tvAppName1 = findViewById(R.id.tv_app_name1);
        TextView tvAppName2 = findViewById(R.id.tv_app_name2);
        TextView tvAppName3 = findViewById(R.id.tv_app_name3);

        TextView tvBtnOk = findViewById(R.id.tv_ok);
        TextView tvBtnCancel = findViewById(R.id.tv_cancel);

        View vNightMode = findViewById(R.id.night_view);

        singleAppContainer.setOnClickListener(this);
        imageViewAppIcon1.setOnClickListener(this);
        imageViewAppIcon2.setOnClickListener(this);
        imageViewAppIcon3.setOnClickListener(this);
        tvBtnOk.setOnClickListener(this);
        tvBtnCancel.setOnClickListener(this);
        // Allows outside touches to cancel the dialog. A cancel like that, or a back press,
        // reaches the OnCancelListener registered below.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.root_view).setOnClickListener(this);

        // Handles a cancel that did not come from a button (back key or outside touch), reporting
        // it the same way as the root view tap.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                    reportAppEvent("","wkr590209","");
                }
            }
        });

        // When data is null, the views keep their layout defaults. Only the night overlay and the
        // show report still run.
        if (data != null) {
            tvTitle.setText(data.getTitle());

            //单个APP样式
            if (data.getStyle() == 0) {
                multiApp = false;
                tvTitle1.setVisibility(View.GONE);
                singleAppContainer.setVisibility(View.VISIBLE);
                multiAppContainer.setVisibility(View.GONE);
                // Only the first entry is used, and any further entries are ignored. With an empty
                // list, or a null first entry, the row stays visible but cannot be tapped and the
                // subtitle is not hidden.
                if (data.getApps() != null && !data.getApps().isEmpty() && data.getApps().get(0) != null) {
                    singleAppInfo = data.getApps().get(0);
                    // An empty icon URL hides the icon instead of leaving an empty slot.
                    // DiskCacheStrategy.ALL makes Glide cache both the source image and the
                    // center-cropped result.
                    if (!StringUtils.isEmpty(singleAppInfo.getIcon())) {
                        imageViewIcon.setVisibility(View.VISIBLE);
                        Glide.with(getContext())
                                .load(singleAppInfo.getIcon())
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageViewIcon);
                    } else {
                        imageViewIcon.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(singleAppInfo.getTitle())) {
                        tvAppTitle.setVisibility(View.VISIBLE);
                        tvAppTitle.setText(singleAppInfo.getTitle());
                    } else {
                        tvAppTitle.setVisibility(View.GONE);
                    }
                    // The subtitle is always hidden in this style, whatever the data contains.
                    tvAppSubTitle.setVisibility(View.GONE);
                }

            } else {
                multiApp = true;
                tvTitle1.setVisibility(View.VISIBLE);
                singleAppContainer.setVisibility(View.GONE);
                multiAppContainer.setVisibility(View.VISIBLE);
                // The second title line is shown only in the multi style.
                tvTitle1.setText(data.getTitle1());
                List<LocalPushDataBean.AppInfo> appInfos = data.getApps();
                // With a null or empty list, all three slots keep their layout state and every
                // icon tap is ignored.
                if (appInfos != null && !appInfos.isEmpty()) {
                    //多个APP样式
                    firstAppInfo = appInfos.get(0);
                    // Slot one's container is never hidden. A null first entry leaves it showing
                    // the layout defaults.
                    if (firstAppInfo != null) {
                        if (!StringUtils.isEmpty(firstAppInfo.getIcon())) {
                            imageViewAppIcon1.setVisibility(View.VISIBLE);
                            Glide.with(getContext())
                                    .load(firstAppInfo.getIcon())
                                    .asBitmap()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imageViewAppIcon1);
                        } else {
                            imageViewAppIcon1.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(firstAppInfo.getTitle())) {
                            tvAppName1.setVisibility(View.VISIBLE);
                            tvAppName1.setText(firstAppInfo.getTitle());
                        } else {
                            tvAppName1.setVisibility(View.GONE);
                        }
                    }
                    // Missing slots use INVISIBLE rather than GONE, so they still take up space.
                    // For example, two apps make slot three invisible while slots one and two stay
                    // where they would be with three.
                    if (appInfos.size() >= 2) {
                        llApp2Container.setVisibility(View.VISIBLE);
                        secondAppInfo = appInfos.get(1);
                        if (secondAppInfo != null) {
                            if (!StringUtils.isEmpty(secondAppInfo.getIcon())) {
                                imageViewAppIcon2.setVisibility(View.VISIBLE);
                                Glide.with(getContext())
                                        .load(secondAppInfo.getIcon())
                                        .asBitmap()
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(imageViewAppIcon2);
                            } else {
                                imageViewAppIcon2.setVisibility(View.GONE);
                            }
                            if (!StringUtils.isEmpty(secondAppInfo.getTitle())) {
                                tvAppName2.setVisibility(View.VISIBLE);
                                tvAppName2.setText(secondAppInfo.getTitle());
                            } else {
                                tvAppName2.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        llApp2Container.setVisibility(View.INVISIBLE);
                    }
                    // Any entries beyond the third are ignored.
                    if (appInfos.size() >= 3) {
                        llApp3Container.setVisibility(View.VISIBLE);
                        thirdAppInfo = appInfos.get(2);
                        if (thirdAppInfo != null) {
                            if (!StringUtils.isEmpty(thirdAppInfo.getIcon())) {
                                imageViewAppIcon3.setVisibility(View.VISIBLE);
                                Glide.with(getContext())
                                        .load(thirdAppInfo.getIcon())
                                        .asBitmap()
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(imageViewAppIcon3);
                            } else {
                                imageViewAppIcon3.setVisibility(View.GONE);
                            }
                            if (!StringUtils.isEmpty(thirdAppInfo.getTitle())) {
                                tvAppName3.setVisibility(View.VISIBLE);
                                tvAppName3.setText(thirdAppInfo.getTitle());
                            } else {
                                tvAppName3.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        llApp3Container.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The button labels come from the payload in both styles.
            tvBtnCancel.setText(data.getCancel_text());
            tvBtnOk.setText(data.getConfirm_text());
        }
        // Shows the dim overlay when the reader is in night mode. This is checked only when the
        // dialog is created, so the overlay does not follow later mode changes.
        vNightMode.setVisibility(ReaderConfig2.getInstance().isNightMode() ? View.VISIBLE : View.GONE);

        // Runs once per dialog instance, because it is in onCreate.
        reportShow();
    }

    /**
     * super.show runs first, so on the first show the content has already been built. The
     * show_in_app check runs on every call, and a data-less dialog records nothing.
     */
    @Override
    public void show() {
        super.show();
        if (data != null && data.getShow_in_app() == 2) {
            AppShowTracker.recordInAppShow();
        }
    }

    /**
     * Receives the dialog's outcomes: a generic confirm, a chosen app with its link values, or a
     * cancel.
     */
    public interface ExitRecommendListener {
        void onConfirm();

        void onAppSelected(String pkgName, String downloadUrl, String deeplinkUrl, String title, String h5Url);

        void onCancel();
    }
}
