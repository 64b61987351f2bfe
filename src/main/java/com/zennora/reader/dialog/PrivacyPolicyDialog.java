/*
 * Shows a policy dialog whose message is either custom plain text or a default text with two
 * tappable link spans. Setters called before show only store values, and onCreate inflates the
 * layout, binds the views and applies them; setDialogTitle also updates the view once it exists.
 * Back press and outside taps are ignored, so the two buttons are the only way to close it. Each
 * button dismisses first and then reports agree or cancel to the listener.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.tianman.R;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView agreeButton;

    private PrivacyPolicyListener listener;
    private String message;
    private String title;
    private TextView askMessageView;
    private TextView titleView;
    private LinearLayout containerLayout;
    /**
     * Applied in onCreate only when positive, so 0 keeps the layout's own text style.
     */
    private int textAppearanceRes;
    private Context context;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        this.context = context;
        // Together with the empty onBackPressed, this leaves only the two buttons to close the
        // dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Marks the first occurrence of each of two resource strings in the message; a marker that is
     * absent gets no span. Each marked range is underlined, black, bold and clickable, and opens
     * its page through ACTION_VIEW.
     */
    private SpannableString buildLinkText(String message) {
        SpannableString spannableString = new SpannableString(message);
        String agreementSymbol = context.getResources().getString(R.string.about_us_agreement_symbol);
        int start = message.indexOf(agreementSymbol);
        if (start >= 0) {
            int end = start + agreementSymbol.length();
            spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse("https://reader.example/static/user_agreement.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            };
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.TRANSPARENT);
            spannableString.setSpan(backgroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The second marked range opens the privacy page.
        String privacySymbol = context.getResources().getString(R.string.about_us_copyright_symbol);
        start = message.indexOf(privacySymbol);
        if (start >= 0) {
            int end = start + privacySymbol.length();
            spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse("https://reader.example/static/privacy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            };
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.TRANSPARENT);
            spannableString.setSpan(backgroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_policy_ask);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.privacy_dialog_animation);
        }
        titleView = findViewById(R.id.tv_title);
        askMessageView = findViewById(R.id.tv_ask_message);
        containerLayout = findViewById(R.id.ll_privacy_container_new);
        agreeButton = findViewById(R.id.privacy_agree_new);
        cancelButton = findViewById(R.id.privacy_cancel_new);
        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        // A custom message is shown as plain text with no links; only the default text gets spans.
        if (!TextUtils.isEmpty(message)) {
            askMessageView.setText(message);
        } else {
            SpannableString spannableString = buildLinkText(context.getResources().getString(R.string.privacy_second_content_tips));
            askMessageView.setText(spannableString);
            // Highlight 0 avoids a coloured flash on tap, and LinkMovementMethod is what lets the
            // ClickableSpans receive taps.
            askMessageView.setHighlightColor(0);
            askMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (textAppearanceRes > 0) {
            TextViewCompat.setTextAppearance(askMessageView, textAppearanceRes);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        containerLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Left empty so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public PrivacyPolicyDialog setListener(PrivacyPolicyListener listener) {
        this.listener = listener;
        return this;
    }

    public PrivacyPolicyDialog setDialogTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener check, so a click always closes it even
        // without a listener.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.privacy_cancel_new:
                listener.onCancel(this);
                break;
            case R.id.privacy_agree_new:
                listener.onAgree(this);
                break;
            default:
                break;
        }
    }

    public interface PrivacyPolicyListener {
        void onAgree(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}
