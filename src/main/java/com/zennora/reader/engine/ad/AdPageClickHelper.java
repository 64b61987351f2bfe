/*
 * Decides whether a tap on a chapter ad page counts as a real click and, when it does, asks the
 * user to confirm before the ad opens. A duration/area rule is written to SharedPreferences by
 * saveClickEvent and read lazily by isClickValid. The touch path is recordTouch, which stores the
 * down point and the touched ad, followed by isClickValid, which tests that point against a region
 * built from the ad's bounds. showConfirmDialog then reuses one AskDialog per activity and routes
 * its buttons to an AdClickListener. All of this state lives in one process-wide instance that
 * holds the application context.
 */
package com.zennora.reader.engine.ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;

import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.AdSingleNewPage;
import com.zennora.reader.view.AdSingleNewPageV2;
import com.zennora.reader.view.AdSinglePageBase;

import org.json.JSONObject;

/**
 * 章节广告点击事件
 */
public class AdPageClickHelper {
    /**
     * Lazily created singleton; the Context passed on the first call is the one whose application
     * context is kept.
     */
    private static AdPageClickHelper instance;
    private Context context = null;
    /**
     * Rule cached after the first successful load; saveClickEvent writes only to preferences, so a
     * later save does not replace a rule already cached here.
     */
    private ConfigRespBean.AdPageClickEvent clickEvent = null;
    /**
     * Down point from recordTouch; -1 means no touch is pending, and isClickValid rejects negative
     * coordinates.
     */
    private float downX = -1, downY = -1;
    private AdController touchedAd = null;
    private Rect clickArea = null;
    private AskDialog confirmDialog = null;
    private SharedPreferences prefs = null;

    public static AdPageClickHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AdPageClickHelper.class) {
                if (instance == null) {
                    instance = new AdPageClickHelper(context);
                }
            }
        }
        return instance;
    }

    private AdPageClickHelper(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("adPageClickEvent", Context.MODE_PRIVATE);
    }

    /**
     * Parses the stored JSON into a rule, returning null when nothing is stored or parsing throws;
     * a missing key reads as 0 through optInt.
     */
    private ConfigRespBean.AdPageClickEvent loadClickEvent() {
        String pageClickEventInfo = prefs.getString("page_ad_click_event_sp", null);
        try {
            if (!TextUtils.isEmpty(pageClickEventInfo)) {
                JSONObject jsonObject = new JSONObject(pageClickEventInfo);
                int duration = jsonObject.optInt("duration");
                int area = jsonObject.optInt("area");

                ConfigRespBean.AdPageClickEvent event = new ConfigRespBean.AdPageClickEvent();
                event.setDuration(duration);
                event.setArea(area);

                return event;
            }
        } catch (Exception e) {}

        return null;
    }

    /**
     * The region runs from the ad's left to its right edge and from its top down to the close
     * button's top, which is taken in the ad view's own coordinates. With top 200 and close-button
     * top 900, bottom is 1100. For any other view type the close rect stays empty, so the region
     * has zero height.
     */
    private Rect buildClickArea(PageSingleAd pageAd) {
        Rect rect = new Rect();
        int right = (int) pageAd.getAdRight();
        int top = (int) pageAd.getAdTop();
        int left = (int) pageAd.getAdLeft();
        Rect closeRect = new Rect();
        AdSinglePageBase adPageV = pageAd.getAdPageView();
        if (adPageV instanceof AdSingleNewPage) {
            closeRect = ((AdSingleNewPage) adPageV).getCloseButtonClickArea();
        } else if (adPageV instanceof AdSingleNewPageV2) {
            closeRect = ((AdSingleNewPageV2) adPageV).getCloseButtonClickArea();
        }
        int bottom = top + closeRect.top;
        rect.right = right;
        rect.top = top;
        rect.left = left;
        rect.bottom = bottom;
        return rect;
    }

    /**
     * Save the click event.
     */
    public void saveClickEvent(ConfigRespBean.AdPageClickEvent clickEvent) {
        // A null rule is ignored, leaving any stored rule in place.
        if (clickEvent == null) {
            return;
        }

        int duration = clickEvent.getDuration();
        int area = clickEvent.getArea();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("duration", duration);
            jsonObject.put("area", area);
            String eventJsonStr = jsonObject.toString();
            prefs.edit()
                    .putString("page_ad_click_event_sp", eventJsonStr)
                    .apply();
        } catch (Exception e) {}
    }

    /**
     * Must be called on touch-down before isClickValid, which clears these values after reaching
     * most of its decisions.
     */
    public void recordTouch(float downX, float downY, AdController touchedAd) {
        this.downX = downX;
        this.downY = downY;
        this.touchedAd = touchedAd;
    }

    /**
     * 判定点击事件是否有效.
     * 下发区域和有效点击时长
     */
    public boolean isClickValid(WFADRespBean.DataBean.AdsBean ad) {
        // Lazy load; while nothing is stored, each call retries the read.
        if (clickEvent == null) {
            clickEvent = loadClickEvent();
        }

        // These early rejections return without resetTouch, so the recorded touch survives them.
        if (clickEvent == null) {
            return false;
        }

        if (!(touchedAd instanceof PageSingleAd)) {
            return false;
        }

        if (downY < 0 || downX < 0 || ad == null) {
            return false;
        }

        int duration = clickEvent.getDuration();
        int area = clickEvent.getArea();

        PageSingleAd pageAd = (PageSingleAd) touchedAd;
        // Built from the touched ad for each check.
        clickArea = buildClickArea(pageAd);

        // Duration -1 means only the region matters: any point inside it is valid.
        if (duration == -1) {
            if (downX <= clickArea.right && downX >= clickArea.left) {
                if (downY <= clickArea.bottom && downY >= clickArea.top) {
                    resetTouch();
                    return true;
                }
            }
        } else if (duration > 0 && area > 0) { // 时长或者区域控制
            if (downX <= clickArea.right && downX >= clickArea.left) {
                if (downY <= clickArea.bottom && downY >= clickArea.top) {

                    long nowTimeMillis = System.currentTimeMillis();
                    long inviewTimeMillis = ad.getInviewTime();
                    // Integer seconds since the ad's in-view time; for example, 4500 ms elapsed
                    // gives 4, which passes when duration is 5.
                    int diffSeconds = (int) ((nowTimeMillis - inviewTimeMillis) / 1000L);
                    if (diffSeconds < duration) {// 通过时长的方式
                        resetTouch();
                        return true;
                    } else {// 区域判断
                        int areaWidth = clickArea.right - clickArea.left;
                        int areaHeight = clickArea.bottom - clickArea.top;
                        // Example: a 1000×600 region with area 4 gives 250 and 150. The middle
                        // rectangle from left+250 to left+750 and top+150 to top+450 rejects the
                        // tap, while the border around it accepts.
                        int cutWidth = areaWidth / area;
                        int cutHeight = areaHeight / area;
                        int upperInvalidAreaBottom = clickArea.top + cutHeight;
                        int downInvalidAreaTop = clickArea.top + areaHeight - cutHeight;
                        int leftInvalidAreaRight = clickArea.left + cutWidth;
                        int rightInvalidAreaLeft = clickArea.left + areaWidth - cutWidth;

                        if (downX <= rightInvalidAreaLeft && downX >= leftInvalidAreaRight) {
                            if (downY <= downInvalidAreaTop && downY >= upperInvalidAreaBottom) {
                                resetTouch();
                                return false;
                            }
                        }
                        resetTouch();
                        return true;
                    }
                }
            }
            resetTouch();
            return false;
        }

        // Any other rule (duration 0, below -1, or area ≤ 0 with a positive duration) rejects
        // every tap.
        resetTouch();
        return false;
    }

    /**
     * Reset touch(down) coordinate and touched ad.
     */
    private void resetTouch() {
        downY = -1;
        downX = -1;
        touchedAd = null;
    }

    /**
     * Show ad page click dialog.
     *
     * @param downloadType  1-app, 3-download, otherwise detail page
     */
    public void showConfirmDialog(int downloadType, Activity activity, WFADRespBean.DataBean.AdsBean ad, AdClickListener confirmDialogClickListener){
        // A dialog is created per activity and reused. An open one is dismissed first, which fires
        // onDismissed.
        if(ad == null || confirmDialogClickListener == null){
            return;
        }

        if(confirmDialog != null && confirmDialog.isShowing()){
            confirmDialog.dismiss();
        }

        // A new dialog is built when none exists or the owner activity differs; button labels come
        // from the application context's resources.
        if (confirmDialog == null || confirmDialog.getOwnerActivity() != activity) {
            AskDialog dialog = new AskDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setOkText(context.getResources().getString(R.string.ok));
            dialog.setCancelText(context.getResources().getString(R.string.cancel));
            confirmDialog = dialog;
        }
        // Both the listener and the callback are replaced on every call so they refer to the
        // current ad and listener.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialogClickListener.onDismissed(ad,dialog);
            }
        });

        // OK maps to onOpenDetail, Cancel to onCancel, and the extra button to onConfirm.
        confirmDialog.setCallback(new AskDialog.Callback2() {
            @Override
            public void onOk() {
                if(confirmDialogClickListener!= null){
                    confirmDialogClickListener.onOpenDetail(ad);
                }
            }

            @Override
            public void onCancel() {
                if(confirmDialogClickListener!= null){
                    confirmDialogClickListener.onCancel(ad);
                }
            }

            @Override
            public void onExtra() {
                if(confirmDialogClickListener!= null){
                    confirmDialogClickListener.onConfirm(ad);
                }
            }
        });

        // Type 1 asks to open the app and 3 to download it; every other value, including 0 and 2,
        // keeps the detail-page question.
        String dialogMsg = "是否立即进入详情页";
        if (downloadType == 0) {
            dialogMsg = "是否立即进入详情页";
        } else if (downloadType == 1) {
            dialogMsg = "是否立即打开应用";
        } else if (downloadType == 2) {
            dialogMsg = "是否立即进入详情页";
        } else if (downloadType == 3) {
            dialogMsg = "是否立即下载应用";
        }

        confirmDialog.setMessage(dialogMsg);
        confirmDialog.show();
        // onShown fires after show() returns.
        if(confirmDialogClickListener!= null){
            confirmDialogClickListener.onShown(ad);
        }
    }

    public interface AdClickListener {
        void onConfirm(WFADRespBean.DataBean.AdsBean ad);

        void onDismissed(WFADRespBean.DataBean.AdsBean ad, DialogInterface dialog);

        void onCancel(WFADRespBean.DataBean.AdsBean ad);

        void onOpenDetail(WFADRespBean.DataBean.AdsBean ad);

        void onShown(WFADRespBean.DataBean.AdsBean ad);
    }
}
