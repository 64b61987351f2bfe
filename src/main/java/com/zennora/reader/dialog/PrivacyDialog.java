/*
 * Privacy consent dialog whose two texts contain clickable markers that open the user agreement
 * and privacy pages through ACTION_VIEW intents. onCreate fills the title through
 * buildAgreementSpan and the body through buildPrivacySpan, which differ only in the string
 * resources they search for. The back key and outside taps cannot close the dialog. The agree and
 * cancel buttons only report to the PrivacyListener, passing their own label, and do not close the
 * dialog themselves.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennora.reader.tianman.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private PrivacyListener listener;
    private TextView titleTv;
    private TextView urlTv;
    private ScrollView contentScroll;
    private TextView agreeButton;
    private TextView cancelButton;

    /**
     * Kept for resource lookups and for starting the view intents from the link spans.
     */
    private Context context = null;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    private SpannableString buildAgreementSpan(String str) {
        //构造隐私协议部分
        SpannableString spannableString = new SpannableString(str);
        String protocal = context.getResources().getString(R.string.about_us_agreement_symbol);
        // Only the first occurrence is matched; later repeats stay unstyled.
        int pstart = str.indexOf(protocal);
        if (pstart >= 0) {
            spannableString.setSpan(new UnderlineSpan(), pstart, pstart + protocal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The agreement marker opens the user agreement page.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = "https://pages.reader.example/static/read/i/user_agreement.html";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }, pstart, pstart + protocal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), pstart, pstart + protocal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), pstart, pstart + protocal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), pstart, pstart + protocal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String domain = context.getResources().getString(R.string.about_us_copyright_symbol);
        int dstart = str.indexOf(domain);
        if (dstart >= 0) {
            spannableString.setSpan(new UnderlineSpan(), dstart, dstart + domain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = "https://pages.reader.example/static/read/i/privacy.html";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }, dstart, dstart + domain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), dstart, dstart + domain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), dstart, dstart + domain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), dstart, dstart + domain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Same styling as buildAgreementSpan, but it searches for the about_us_agreement and
     * about_us_copyright strings rather than their _symbol variants. The first opens the user
     * agreement page and the second the privacy page.
     */
    private SpannableString buildPrivacySpan(String str) {
        //构造隐私协议部分
        SpannableString spannableString = new SpannableString(str);
        String policy = context.getResources().getString(R.string.about_us_agreement);
        int pstart = str.indexOf(policy);
        if (pstart >= 0) {
            spannableString.setSpan(new UnderlineSpan(), pstart, pstart + policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = "https://pages.reader.example/static/read/i/user_agreement.html";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }, pstart, pstart + policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), pstart, pstart + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), pstart, pstart + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), pstart, pstart + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String domain = context.getResources().getString(R.string.about_us_copyright);
        int dstart = str.indexOf(domain);
        if (dstart >= 0) {
            spannableString.setSpan(new UnderlineSpan(), dstart, dstart + domain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = "https://pages.reader.example/static/read/i/privacy.html";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }, dstart, dstart + domain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), dstart, dstart + domain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), dstart, dstart + domain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), dstart, dstart + domain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public PrivacyDialog setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (null != listener) {
            listener.onCancel(cancelButton.getText().toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (null == listener) {
            return;
        }
        switch (view.getId()) {
            case R.id.privacy_cancel_new:
                listener.onCancel(cancelButton.getText().toString());
                break;
            case R.id.privacy_agree_new:
                listener.onAgree(agreeButton.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_privacy);
        Window dlgWin = getWindow();
        if (dlgWin != null) {
            dlgWin.setWindowAnimations(R.style.privacy_dialog_animation);
        }

        titleTv = findViewById(R.id.privacy_title_tv);
        urlTv = findViewById(R.id.privacy_url_tv);
        contentScroll = findViewById(R.id.privacy_content_scroll);
        agreeButton = findViewById(R.id.privacy_agree_new);
        cancelButton = findViewById(R.id.privacy_cancel_new);
        agreeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        contentScroll.setVisibility(View.VISIBLE);
        String title = context.getString(R.string.privacy_title_tips);
        titleTv.setText(buildAgreementSpan(title));
        // A transparent highlight hides the flash over tapped links. LinkMovementMethod is what
        // passes taps to the ClickableSpans; without it, the links would not react.
        titleTv.setHighlightColor(Color.TRANSPARENT);
        titleTv.setMovementMethod(LinkMovementMethod.getInstance());
        String content = context.getString(R.string.privacy_url_tips);
        urlTv.setText(buildPrivacySpan(content));
        urlTv.setHighlightColor(Color.TRANSPARENT);
        urlTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Set after the layout is built, so neither the back key nor outside taps cancel the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 回调接口
     */
    public interface PrivacyListener {
        /**
         * 取消
         */
        void onCancel(String extra);

        /**
         * 同意
         */
        void onAgree(String extra);
    }


    @Override
    public void onBackPressed() {
        // 重写此函数，屏蔽后退键
    }
}
