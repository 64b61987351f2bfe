/*
 * Shows a privacy-consent dialog built on UserPermissionDialog, using the base layout with its own
 * texts, links and click handling. The constructor fills the base title, message and button texts,
 * and showDialog sets the stat fields before showing. onCreate runs the base setup and then
 * replaces the click listeners on the agreement link, cancel and ok views. Agreeing requires the
 * checkbox: it stores consent, notifies AccountManager, calls onAgree and then dismisses. Every
 * dismissal, including the one after agreeing, ends in privacyListener.onDismiss.
 */
package com.zennora.reader.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ToastUtil;

import org.json.JSONObject;

public class PrivacyPermissionDialog extends UserPermissionDialog {
    private PrivacyPermissionListener privacyListener;
    /**
     * Defaults to 1 when showDialog is not used; it is sent in every stat payload.
     */
    private int type = 1;
    private String fromItemCode;

    /**
     * Builds a new payload on each call; fromitemcode is left out when empty, while type is always
     * included.
     */
    private JSONObject buildStatParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(fromItemCode)) {
                jsonObject.put("fromitemcode", fromItemCode);
            }
            jsonObject.put("type", type);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Private, so instances come only from showDialog. The base setters run before onCreate, so
     * they only store the texts and the base onCreate applies them.
     */
    private PrivacyPermissionDialog(@NonNull Context context, @NonNull PrivacyPermissionListener listener) {
        super(context);
        super.setDialogTitle(context.getString(R.string.privacy_dialog_title));
        super.setMessage(context.getString(R.string.privacy_dialog_message));
        super.setOkText(context.getString(R.string.agree));
        super.setCancelText(context.getString(R.string.think_again));
        this.privacyListener = listener;
    }


    public static void showDialog(@NonNull Context context, int type, String fromItemCode, @NonNull PrivacyPermissionListener listener) {
        PrivacyPermissionDialog dialog = new PrivacyPermissionDialog(context, listener);
        dialog.setFromItemCode(fromItemCode);
        dialog.setType(type);
        dialog.show();
    }

    public PrivacyPermissionDialog setFromItemCode(String fromItemCode) {
        this.fromItemCode = fromItemCode;
        return this;
    }

    public PrivacyPermissionDialog setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Two show events are sent, one for each button identifier, matching the identifiers used
        // by the ok and cancel click reports.
        StatReporter.getInstance().reportShow(null, "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, buildStatParams());
        StatReporter.getInstance().reportShow(null, "wkr135", "wkr13501", "wkr1350102", -1, null, System.currentTimeMillis(), -1, buildStatParams());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the base link text and click target so the link opens the privacy page in
        // WebViewActivity.
        TextView serviceAgreementView = findViewById(R.id.tv_service_agreement);
        serviceAgreementView.setText(R.string.privacy_agreement_link_text);
        serviceAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://reader.example/static/privacy.html");
                intent.putExtra("wkwfreader.intent.action.SKIP_WELCOME", true);
                getContext().startActivity(intent);
            }
        });
        // Setting a listener here replaces the one the base onCreate attached to the same view.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses. The dismiss listener below still notifies privacyListener.
                StatReporter.getInstance().reportNativeClick(null, "wkr135", "wkr13501", "wkr1350102", -1, null, System.currentTimeMillis(), -1, buildStatParams());
                dismiss();
            }
        });
        // The checkbox comes from the base layout; agreeing is refused until it is checked.
        final AppCompatCheckBox agreeCheckBox = findViewById(R.id.service_selected);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is persisted and AccountManager notified before privacyListener.onAgree.
                // dismiss() comes last, so privacyListener sees onAgree before onDismiss.
                if (agreeCheckBox.isChecked()) {
                    ReaderConfig.setPrivacyAgreed(true);
                    AccountManager.getInstance().setPrivacyConf();
                    if (privacyListener != null) {
                        privacyListener.onAgree();
                    }
                    StatReporter.getInstance().reportNativeClick(null, "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, buildStatParams());

                    dismiss();
                } else {
                    // The dialog stays open and shows a toast asking the user to check the box.
                    ToastUtil.show("请勾选并同意《隐私权政策》");
                }

            }
        });
        // Registered in onCreate, so it covers the cancel button, the agree path and any other
        // dismissal of this dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (privacyListener != null) {
                    privacyListener.onDismiss();
                }
            }
        });
    }

    /**
     * onAgree fires only after the checkbox is checked and consent stored; onDismiss fires on
     * every close.
     */
    public interface PrivacyPermissionListener {
        void onAgree();

        void onDismiss();
    }
}
