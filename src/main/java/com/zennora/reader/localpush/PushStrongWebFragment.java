/*
 * Shows a strong push reminder as a web page in a WebView, using the URL from a
 * PushStrongRemindRespBean.DataBean. The container stays invisible until the page finishes without
 * error; only then is the show logged, the id added to show history and the auto-close timer
 * started. A link click inside the page logs a click and ends the host, a load error logs its
 * details and ends it, and the close button, back key and timer end it with close stats. Bundle
 * keys from newInstance are read back in onCreateView and written again in onSaveInstanceState.
 */
package com.zennora.reader.localpush;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AppShowTracker;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.webview.BaseWebViewClient;
import com.zennora.reader.util.webview.WebViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStrongWebFragment extends LocalPushFragment {

    private FrameLayout container;
    private WebView webView;

    private String url;
    /**
     * Started from reportShow after a clean load, and cancelled in onDestroy so it cannot end the
     * host later.
     */
    private CountDownTimer countDownTimer;

    private int showStyle;
    private int showType;
    /**
     * When non-zero, stats report the milliseconds elapsed since this value as duration.
     */
    private long matchTime;
    private PushStrongRemindRespBean.DataBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read after saved state, so a key present in both keeps the argument's
        // value.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        }

        if (getArguments() != null) {
            readArguments(getArguments());
        }

        int showLayoutId;
        showLayoutId = R.layout.fragment_layout_web_container;
        final View view = inflater.inflate(showLayoutId, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and the WebView destroyed before super.onDestroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        WebViewHelper.destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView stays null when onViewCreated ended early, hence the checks here and in
        // onResume.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Only keys that are present overwrite a field.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("show_location")) {
            showStyle = bundle.getInt("show_location", 0);
        }
        if (bundle.containsKey("show_data")) {
            data = (PushStrongRemindRespBean.DataBean) bundle.getSerializable("show_data");
        }
        if (bundle.containsKey("type")) {
            showType = bundle.getInt("type", 0);
        }
        if (bundle.containsKey("matchTime")){
            matchTime = bundle.getLong("matchTime",0);
        }
    }


    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed; the close is handled on key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back logs the close event with fromkey 1 but, unlike the close button, sends no
            // push_close_type report.
            final StatParams statParams = buildStatParams("");
            statParams.put("fromkey", 1);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    "wkr15301",
                    "wkr27010463",
                    -1, query(), System.currentTimeMillis(), statParams);
            finishHost();
            reportExtInfo(2, data.getExt());
            return true;
        }
        return super.handleKeyUp(keyCode, event);
    }

    @Override
    protected boolean isImmersive() {
        return false;
    }

    @Override
    protected String getTagName() {
        return "PushStrongWebFragment";
    }

    @Override
    protected String getPageCode() {
        return "wkr153";
    }

    /**
     * eventType is added only when non-empty; for example matchTime 2000 and the clock at 9000
     * give duration 7000.
     */
    private StatParams buildStatParams(String eventType) {
        final StatParams statParams = new StatParams();
        statParams.put("id", data.getId());
        statParams.put("style", showStyle);
        statParams.put("url", data.getUrl());
        statParams.put("type", showType);
        statParams.put("max_show_time", data.getMax_show_time());
        if (!StringUtils.isEmpty(eventType)) {
            statParams.put("eventtype", eventType);
        }
        if (matchTime != 0) {
            statParams.put("duration", (System.currentTimeMillis() - matchTime));
        }
        return statParams;
    }

    /**
     * Returns the base type; keys written here match readArguments and onSaveInstanceState.
     */
    public static LocalPushFragment newInstance(int showStyle, PushStrongRemindRespBean.DataBean data, int type, long matchTime) {
        Bundle args = new Bundle();
        args.putInt("show_location", showStyle);
        args.putSerializable("show_data", data);
        args.putInt("type", type);
        args.putLong("matchTime", matchTime);
        PushStrongWebFragment fragment = new PushStrongWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * maxShowTime is used as milliseconds; zero or less leaves the page open until another exit,
     * and a repeat call reuses the existing timer.
     */
    public void startCountDown(int maxShowTime) {
        if (maxShowTime <= 0) {
            return;
        }
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(maxShowTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    finishHost();
                    reportCloseType(3);
                }
            };
        }
        countDownTimer.start();
    }

    private void reportShow() {
        StatReporter.getInstance().reportCustomEvent(null, getPageCode(),
                "wkr15301",
                "wkr27010461",
                -1, null, System.currentTimeMillis(), buildStatParams("show"));
        // Appends the id and a comma to the stored history, so "12," with id 34 becomes "12,34,".
        PrefsHelper.setStrongRemindShowHistory(PrefsHelper.getStrongRemindShowHistory() + data.getId() + ",");
        AppShowTracker.recordLocalPushShow();
        final JSONObject jsonObject = AppShowTracker.toJsonObject(data.getExt(), null);
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010533", -1, null, System.currentTimeMillis(), jsonObject);
        reportExtInfo(0, data.getExt());
        startCountDown(data.getMax_show_time());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without data or a valid URL there is nothing to load, so the host ends before any
        // WebView is made.
        if (data == null) {
            finishHost();
            return;
        }
        container = view.findViewById(R.id.fl_web_container);
        // Hidden until onPageFinished sees no error, so a failed page is never shown.
        container.setVisibility(View.INVISIBLE);
        url = data.getUrl();
        if (!WebViewHelper.isValidUrl(url)) {
            finishHost();
            return;
        }
        webView = WebViewHelper.createWebView(url);
        // Only passes progress on to the default handler.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new BaseWebViewClient(null) {
            @Override
            protected void onUrlClick(WebView view, String url) {
                super.onUrlClick(view, url);
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                        "wkr15301",
                        "wkr27010461",
                        -1, query(), System.currentTimeMillis(), buildStatParams("click"));
                final JSONObject jsonObject = AppShowTracker.toJsonObject(data.getExt(), null);
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010534", -1, null, System.currentTimeMillis(), jsonObject);
                finishHost();
                reportExtInfo(1, data.getExt());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // hasError comes from BaseWebViewClient; on a clean finish the container is shown,
                // a load event with style, type and matchTime is sent, and reportShow starts the
                // timer.
                if (!hasError()) {
                    LogUtil.d("PushStrongWebFragment", "onPageFinished() >> " + url);
                    container.setVisibility(View.VISIBLE);
                    StatParams statParams = StatParams.create();
                    statParams.put("style", showStyle);
                    statParams.put("type", showType);
                    statParams.put("matchTime", matchTime);
                    StatReporter.getInstance().reportCustomEvent(null, null,null, "wkr27010567", -1, null, System.currentTimeMillis(), statParams);
                    reportShow();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //当webview加载出错时关闭webview所在的页面
                StatParams statParams = StatParams.create();
                statParams.put("style", showStyle);
                statParams.put("type", showType);
                statParams.put("matchTime", matchTime);
                statParams.put("errorCode", errorCode);
                statParams.put("errorDescription", description);
                statParams.put("failingUrl", failingUrl);
                StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010566", -1, null, System.currentTimeMillis(), statParams);
                LogUtil.d("PushStrongWebFragment", "onReceivedError() >> errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
                finishHost();
            }
        });
        webView.loadUrl(url);
        WebViewHelper.configureWebView(webView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the WebView under the container's other children, so views declared in the
        // layout draw above it.
        container.addView(webView, 0, params);

        // The close button is bound only after the WebView is set up, so the early returns above
        // leave it unbound.
        view.findViewById(R.id.story_remind_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                        "wkr15301",
                        "wkr27010463",
                        -1, query(), System.currentTimeMillis(), buildStatParams(""));
                reportCloseType(0);
                finishHost();
                reportExtInfo(2, data.getExt());
            }
        });
    }

    @Override
    public void finishHost() {
        // Clears the application's reference to the reminder activity before finishing.
        WKRApplication.getInstance().setPushStrongRemindActivity(null);
        super.finishHost();
    }

    @Override
    public void onPushShown() {
        super.onPushShown();
        // Logs close type 1 after the superclass handling.
        reportCloseType(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (data != null) {
            outState.putSerializable("show_data", data);
        }
        outState.putInt("type", showType);
        outState.putLong("matchTime", matchTime);
        outState.putInt("show_location", showStyle);
    }

    /**
     * Close types used here are 0 for the close button, 1 from onPushShown and 3 from the timer; a
     * JSON error drops the report.
     */
    private void reportCloseType(int closeType) {
        try {
            JSONObject jsonObject = AppShowTracker.toJsonObject(data.getExt(), null);
            jsonObject.put("push_close_type", closeType);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010535", -1, null, System.currentTimeMillis(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
