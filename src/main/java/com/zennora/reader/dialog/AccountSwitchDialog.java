/*
 * Shows a message dialog whose text can carry a bolded keyword, with a close icon and an
 * online-chat link that opens a web page and reports a statistics click. The message may be set
 * before or after the layout exists, because setMessage and onCreate both go through
 * updateMessage, which does nothing while either the text or the view is missing. Each show
 * refreshes the night-mode overlay and reports a show event. Both reports use page and event codes
 * chosen from the source passed to the constructor.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;

public class AccountSwitchDialog extends Dialog implements View.OnClickListener {
    private String message;
    private TextView messageView;
    private View nightModeView;
    /**
     * Optional chat page address. When it is empty the click falls back to a built-in address.
     * Query parameters are appended with '&', so a custom value is expected to already carry a
     * query string.
     */
    private String chatUrl;

    private String source;

    public AccountSwitchDialog(@NonNull Context context, String source) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
        this.source = source;
    }

    /**
     * Picks one of two event codes by source. The source must be non-null, because a switch on a
     * null String throws a NullPointerException.
     */
    private String getEventCode() {
        switch (source) {
            case "wkr12":
                return "wkr120501";
            default:
                return "wkr40501";
        }
    }

    private String getPageCode() {
        switch (source) {
            case "wkr12":
                return "wkr1205";
            default:
                return "wkr405";
        }
    }

    private void updateMessage() {
        if (!TextUtils.isEmpty(message) && messageView != null) {
            if (message.contains("余额")) {
                // Only the first occurrence is bolded, and the span covers two characters to match
                // the two-character keyword. With the keyword at index 3, the span runs from 3 to
                // 5.
                int beginIndex = message.indexOf("余额");
                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, beginIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageView.setText(spannableString);
            } else {
                messageView.setText(message);
            }
        }
    }

    public AccountSwitchDialog setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
        return this;
    }

    public AccountSwitchDialog setMessage(String message) {
        this.message = message;
        updateMessage();
        return this;
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first, so the close icon, which has no case below, only closes the
        // dialog.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_online_chat:
                try {
                    Context context = getContext();
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", (StringUtils.isEmpty(chatUrl) ? "https://chat.example/kefu?_type=wpa&qidian=true" : chatUrl) + "&qidian_ex1=" + "TD0801" + "&qidian_ex2=" + UserManager.getUserId() + "&wpaShowItemId=123");

                    getContext().startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                StatReporter.getInstance().reportNativeClick(null, source, getPageCode(), getEventCode(), -1, null, System.currentTimeMillis(), -1, null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account_switch);
        messageView = findViewById(R.id.tv_message);
        findViewById(R.id.tv_online_chat).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        nightModeView = findViewById(R.id.night_model);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
        updateMessage();
    }

    @Override
    public void show() {
        // The overlay view exists only after onCreate, which runs during the first super.show and
        // sets the overlay itself. Later shows refresh it here in case the mode changed.
        if (nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
        }
        super.show();
        StatReporter.getInstance().reportShow(null, source, getPageCode(), getEventCode(), -1, null, System.currentTimeMillis(), -1, null);
    }
}
