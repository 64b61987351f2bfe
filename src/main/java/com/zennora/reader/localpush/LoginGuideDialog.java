/*
 * Shows a login prompt for a local push. setPushInfo must be called before show, because onCreate
 * reads pushData straight away. pushType 19 or 20 decides the title styling and which one-time
 * login flag a tap uses. Every show, login tap and dismissal is reported with local_push_type. The
 * agreement line is put together from string resources, with clickable spans that open
 * WebViewActivity, and which spans it gets depends on the login type reported by LoginHelper. Back
 * presses are swallowed and outside touches do not cancel, so the dialog closes through the close
 * icon or the login button.
 */
package com.zennora.reader.localpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.activity.login.LoginHelper;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AppShowTracker;
import com.zennora.reader.util.CacheManager;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.view.LinkClickableSpan;

/**
 * 登录引导弹框
 */
public class LoginGuideDialog extends AlertDialog implements View.OnClickListener {
    private Activity activity;
    private TextView loginView;
    private TextView reminderView;
    private ImageView closeView;
    private LocalPushDataBean pushData;
    private int pushType;
    private TextView titleView;
    private TextView updateTitleView;
    private View nightModeView;

    public LoginGuideDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // The cast means that passing a context which is not an Activity throws
        // ClassCastException. The activity is later used to start the login flow and the web
        // pages.
        this.activity = (Activity) context;
        setCanceledOnTouchOutside(false);
    }


    /**
     * Builds the agreement line by joining string resources in a fixed order. Each link span's
     * offsets are running sums of the piece lengths. For example, if loginAgree has length 5, the
     * operator policy 10 and ji 1, the policy span covers [5,15) and the agreement span starts at
     * 16. Reordering the appends without updating the offsets would misplace the links.
     */
    private void setupAgreementText() {
        int loginType = LoginHelper.getInstance(activity).getLoginType();
        reminderView.setClickable(true);
        reminderView.setHighlightColor(Color.TRANSPARENT);
        // Spans only receive taps when LinkMovementMethod is set. The transparent highlight color
        // stops the tapped link from being tinted.
        reminderView.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置具体的运营商点击事件
        String loginAgree = WKRApplication.getInstance().getString(R.string.login_agree);
        String cmcc = WKRApplication.getInstance().getString(R.string.cmcc_policy);
        String unicom = WKRApplication.getInstance().getString(R.string.unicom_policy);
        String and = WKRApplication.getInstance().getString(R.string.and);
        String ji = WKRApplication.getInstance().getString(R.string.ji);
        String loginAgreement = WKRApplication.getInstance().getString(R.string.login_agreement);
        String loginCopyRight = WKRApplication.getInstance().getString(R.string.login_copyright);
        // Login type 1 adds the cmcc_policy piece with its own link, and type 4 adds unicom_policy
        // instead. Any other type gets only the agreement and privacy links.
        if (loginType == 1) {
            StringBuilder ss = new StringBuilder();
            ss.append(loginAgree).append(cmcc).append(ji).append(loginAgreement)
                    .append(and).append(loginCopyRight);
            SpannableString spannableString = new SpannableString(ss);
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://wap.cmpassport.com/resources/html/contract.html");
                    activity.startActivity(intent);
                }
            }), loginAgree.length(), loginAgree.length() + cmcc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://docs.example/static/read/i/user_agreement.html");
                    activity.startActivity(intent);
                }
            }), loginAgree.length() + cmcc.length() + ji.length(), loginAgree.length() + cmcc.length() + ji.length() + loginAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The last span runs to the end of the builder, so it covers the whole loginCopyRight
            // piece. The and and ji pieces between the links stay plain text.
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://docs.example/static/read/i/privacy.html");
                    activity.startActivity(intent);
                }
            }), loginAgree.length() + cmcc.length() + ji.length() + loginAgreement.length() + and.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            reminderView.setText(spannableString);

        } else if (loginType == 4) {
            StringBuilder ss = new StringBuilder();
            ss.append(loginAgree).append(unicom).append(ji).append(loginAgreement)
                    .append(and).append(loginCopyRight);
            SpannableString spannableString = new SpannableString(ss);
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                    activity.startActivity(intent);
                }
            }), loginAgree.length(), loginAgree.length() + unicom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://docs.example/static/read/i/user_agreement.html");
                    activity.startActivity(intent);
                }
            }), loginAgree.length() + unicom.length() + ji.length(), loginAgree.length() + unicom.length() + ji.length() + loginAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://docs.example/static/read/i/privacy.html");
                    activity.startActivity(intent);
                }
            }), loginAgree.length() + unicom.length() + ji.length() + loginAgreement.length() + and.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            reminderView.setText(spannableString);

        } else {
            // There is no operator piece here, so the offsets skip that length: the agreement span
            // begins right after loginAgree.
            StringBuilder ss = new StringBuilder();
            ss.append(loginAgree).append(loginAgreement)
                    .append(and).append(loginCopyRight);
            SpannableString spannableString = new SpannableString(ss);
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://docs.example/static/read/i/user_agreement.html");
                    activity.startActivity(intent);
                }
            }), loginAgree.length(), loginAgree.length() + loginAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LinkClickableSpan(WKRApplication.getInstance().getResources().getColor(R.color.gray_99), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WKRApplication.getInstance(), WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://docs.example/static/read/i/privacy.html");
                    activity.startActivity(intent);
                }
            }), loginAgree.length() + loginAgreement.length() + and.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            reminderView.setText(spannableString);

        }
    }

    /**
     * from_back is 1 when the dismissal comes through cancel() and 0 when it comes from the close
     * icon.
     */
    private void reportDismiss(int from_back){
        StatParams statParams = StatParams.create();
        statParams.put("from_back", from_back);
        statParams.put("local_push_type", pushType);
        StatReporter.getInstance().reportNativeClick("","wkr199","wkr19901","wkr1990103",-1,null,System.currentTimeMillis(),-1,statParams);
    }

    /**
     * Reports only after super.cancel has run. With back and outside touches blocked, this fires
     * only when cancel() is called directly.
     */
    @Override
    public void cancel() {
        super.cancel();
        LogUtil.d("LocalPushUtils","cancel()");
        reportDismiss(1);
    }

    public void setPushInfo(int pushType, LocalPushDataBean pushData) {
        this.pushType = pushType;
        this.pushData = pushData;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon uses dismiss, which does not go through cancel(), so this dismissal is
        // reported here with from_back 0 and not counted twice.
        if (id == com.shengpay.aggregate.R.id.iv_close) {
            dismiss();
            reportDismiss(0);
        } else if (id == R.id.tv_login) {
            // Both flags are read before either can be set, so the stat below reports the value
            // from before this tap. For example, a first tap with pushType 19 reads 0, sets the
            // flag, starts login mode 0 and reports login_type 0.
            int loginType19 = PrefsHelper.getFloatPushLoginFlag();
            int loginType20= PrefsHelper.getBkgPushLoginFlag();

            // The LoginHelper flow is used only the first time for each push type. Later taps, and
            // any pushType other than 19 or 20, clear the cache and run the LoginEntry login after
            // setting the report context.
            if (19 == pushType && loginType19 == 0){
                PrefsHelper.setFloatPushLoginFlag(true);
                LoginHelper.getInstance(activity).startLogin(0);
            }else if (20 == pushType && loginType20 == 0){
                PrefsHelper.setBkgPushLoginFlag(true);
                LoginHelper.getInstance(activity).startLogin(1);
            }else{
                StatReporter.getInstance().setReportContext("",pushType  == 19 ? "wkr199" : "wkr199_01","wkr19901",  "wkr1990102");
                CacheManager.getInstance().clear();
                new LoginEntry.Builder().pageCode(pushType  == 19 ? "wkr199" : "wkr199_01").build().wifiLogin(WKRApplication.getInstance());
            }

            // The dialog closes whichever login path was taken, and the tap report is sent
            // afterwards.
            dismiss();

            StatParams statParams = new StatParams();
            // Any pushType other than 19 reports the flag that was read for 20.
            statParams.put("login_type",pushType  == 19 ? loginType19  : loginType20);
            statParams.put("local_push_type", pushType);
            StatReporter.getInstance().reportNativeClick("","wkr199","wkr19901",  "wkr1990102",-1,null,System.currentTimeMillis(),-1,statParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_guide);
        // pushData is dereferenced here without a check, so setPushInfo has to have run before the
        // first show.
        LocalPushDataBean.DataBean data = pushData.getData();

        updateTitleView = findViewById(R.id.tv_update_title);
        titleView = findViewById(R.id.tv_title);
        loginView = findViewById(R.id.tv_login);
        reminderView = findViewById(R.id.tv_reminder);
        closeView = findViewById(com.shengpay.aggregate.R.id.iv_close);
        nightModeView = findViewById(R.id.night_model);

        titleView.setText(data.getTitle());
        loginView.setText(data.getConfirm_text());

        // Type 20 shows the extra second title and sets the main title to normal weight; every
        // other type hides it and makes the main title bold.
        if(pushType == 20){
            updateTitleView.setVisibility(View.VISIBLE);
            updateTitleView.setText(data.getTitle1());
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }else{
            updateTitleView.setVisibility(View.GONE);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        setupAgreementText();
        loginView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Consumes the back key on both down and up, so back never cancels or dismisses this
        // dialog.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // Runs once per dialog instance, on its first show, because onCreate runs only then.
        StatParams statParams = new StatParams();
        statParams.put("local_push_type",pushType);
        StatReporter.getInstance().reportShow("","wkr199","wkr19901",  "wkr1990101", -1, "",
                System.currentTimeMillis(), -1, statParams);

    }

    @Override
    public void show() {
        super.show();

        // nightModeView is assigned in onCreate, which super.show triggers on the first show. The
        // check is repeated on every show, so the overlay follows the current night mode setting.
        if(nightModeView != null){
            if(ReaderConfig2.getInstance().isNightMode()){
                nightModeView.setVisibility(View.VISIBLE);
            }else{
                nightModeView.setVisibility(View.GONE);
            }
        }

        LogUtil.d("LocalPushUtils","show()");
        // Records an in-app show only when the payload's show_in_app is 2. A missing payload or
        // missing data records nothing.
        if (pushData != null && pushData.getData()!= null && pushData.getData().getShow_in_app() == 2) {
            AppShowTracker.recordInAppShow();
        }
    }
}
