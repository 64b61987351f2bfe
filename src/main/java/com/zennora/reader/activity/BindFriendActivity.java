/*
 * Screen where the user enters a friend's invite code to bind to that friend. On open it pre-fills
 * the code field from the clipboard, and the submit button stays enabled only while the trimmed
 * text is at least 6 characters long. A submit sends the code through AccountManager with this
 * class's tag and shows a loading dialog. The result comes back later as a BindFriendRespBean on
 * the EventBus main thread; success opens a reward dialog, failure shows a toast, and both
 * outcomes report a stat event.
 */
package com.zennora.reader.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.cashout.BindFriendSuccessDialog;
import com.zennora.reader.mvp.model.RespBean.BindFriendRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/bindfriend")
public class BindFriendActivity extends BaseActivity implements View.OnClickListener {
    private EditText editCode;
    private TextView submitView;
    private TextView introView;
    /**
     * Created on the first showLoading call and reused after that, so it stays null until a submit
     * has happened.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * The request is tagged with this class's simple name. handleBindFriendResult drops any
     * BindFriendRespBean whose tag differs, so responses meant for other callers of bindFriend
     * are ignored.
     */
    private void submitBindCode(String code) {
        // An empty message makes showLoading use the dialog's plain spinner instead of
        // showLoading(msg).
        showLoading("");
        AccountManager.getInstance().bindFriend(code, BindFriendActivity.class.getSimpleName());
    }

    /**
     * Only the first clip item is read, and its text is run through StringUtils.normalize. If
     * there is no clipboard service, no clip, or no items, the field is set to an empty string.
     * Any exception, such as one from an item with no text, is caught and logged, and the field is
     * left as it was.
     */
    private void pasteFromClipboard() {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context
                    .CLIPBOARD_SERVICE);
            String code = "";
            if (cm != null) {
                ClipData clipData = cm.getPrimaryClip();
                if (clipData != null) {
                    int count = clipData.getItemCount();
                    if (count > 0) {
                        ClipData.Item cd = clipData.getItemAt(0);
                        String result = cd.getText().toString();
                        code = StringUtils.normalize(result);
                    }
                }
            }
            // setText fires the TextWatcher attached in initView, so a pasted code of 6 or more
            // characters enables submit right away.
            editCode.setText(code);
            editCode.setSelection(code.length());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The invite button opens actionUrl only when it is non-empty; otherwise the click does
     * nothing. Closing the dialog needs no extra handling here.
     */
    private void showBindSuccessDialog(String money, final String actionUrl) {
        BindFriendSuccessDialog dialog = new BindFriendSuccessDialog(this);
        dialog.setAmount(money);
        dialog.setListener(new BindFriendSuccessDialog.BindFriendListener() {
            @Override
            public void onInviteClick() {
                if (StringUtils.isEmpty(actionUrl)) {
                    return;
                }
                
                IntentUtil.openUrl(BindFriendActivity.this, actionUrl);
            }

            @Override
            public void onCloseClick() {

            }
        });
        dialog.show();
    }

    private void dismissLoading() {
        // Once the activity is finishing, the dialog is left alone.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading(String msg) {
        // No dialog is shown or created while the activity is finishing.
        if (this.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(msg);
        }
    }

    private void initView() {
        editCode = findViewById(R.id.et_code);
        submitView = findViewById(R.id.tv_submit);
        introView = findViewById(R.id.tv_intro);
        submitView.setOnClickListener(this);
        // Submit starts disabled and only the watcher below turns it on.
        submitView.setEnabled(false);
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace is trimmed before counting, so "  abc123 " counts 6 characters and
                // enables submit, while "abc12" does not.
                if (s.toString().trim().length() >= 6) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }
        });

        String introHtml = "温馨提示：<br> <br>1.下载软件后的10天内可以输入邀请码，超过时间不能输入。<br> <br>2. 一个手机只能输入一次邀请码。已输入过邀请码的手机，切换账号也无法输入其他邀请码。<br> <br>3.使用App分身软件、高危手机号等非正常用户不能输入邀请码，且会被系统记录。";
        introView.setText(Html.fromHtml(introHtml));
        // Reports a page-show stat with the same page code that getPageCode returns.
        StatReporter.getInstance().reportShow(getExtSourceId(), "wkr184",
                "wkr18401", "wkr1840101", -1, null, System.currentTimeMillis(), -1, null);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_bind_friend);
        initView();
        // Must run after initView so that editCode is bound and the watcher is already attached.
        pasteFromClipboard();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.bind_friend_title));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr184";
    }

    @Override
    protected boolean isImmersiveEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindFriendResult(BindFriendRespBean respBean) {
        
        // The loading dialog is dismissed before the tag check, so a response tagged for another
        // caller also hides it.
        dismissLoading();
        if (!BindFriendActivity.class.getSimpleName().equals(respBean.getTag())) {
            return;
        }
        // Reported status: 0 only when the code is 0 and data is present; otherwise -1.
        int success = -1;
        if (respBean.hasData() && respBean.getCode() == 0) {
            showBindSuccessDialog(MoneyUtils.format(respBean.getData().getOnline_amount()),
                    respBean.getData().getAction_url());
            success = 0;
        }
        // Code -3 shows the network tip. Any other non-zero code shows the server message, or a
        // generic retry text when that message is empty. Code 0 without data shows no dialog and
        // no toast, and still reports -1.
        if (respBean.getCode() == -3) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else if (respBean.getCode() != 0) {
            String msg = TextUtils.isEmpty(respBean.getMessage()) ?
                    getString(R.string.load_failed_retry) : respBean.getMessage();
            ToastUtil.show(WKRApplication.getInstance(), msg);
        }
        // The stat report is wrapped so that a JSON failure cannot break result handling.
        try {
            JSONObject extObj = new JSONObject();
            extObj.put("fromitemcode", "wkr1740301");
            extObj.put("status", success);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr27",
                    "wkr2701", "wkr27010516", -1, null, System.currentTimeMillis(), extObj);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast are dropped, which keeps duplicate bind requests from being
        // sent.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tv_submit) {

            StatReporter.getInstance().reportNativeClick(getExtSourceId(), "wkr184",
                    "wkr18401", "wkr1840101", -1, null, System.currentTimeMillis(), -1, null);
            // The trimmed text is sent, matching the length rule that enabled the button.
            submitBindCode(editCode.getText().toString().trim());
        }
    }
}
