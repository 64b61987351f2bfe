/*
 * Shows an updated-policy prompt that the user can leave only through its two buttons. onCreate
 * sets the layout and the window animation, fills the title with text that includes a tappable
 * underlined part, and lists the given item strings in a vertical list. Taps on the buttons hand
 * the button's label to the PrivacyCallback. The dialog never dismisses itself on these taps, so
 * the callback's owner decides what happens next.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.activity.PolicyWebViewActivity;
import com.zennora.reader.adapter.PrivacyContentAdapter;
import com.zennora.reader.tianman.R;

import java.util.List;

public class PrivacyUpdateDialog extends Dialog implements View.OnClickListener {

    private TextView agreeButton;
    private TextView cancelButton;
    private LinearLayout privacyContainer;
    private RecyclerView contentRecyclerView;
    private Context context = null;
    private NestedScrollView contentScrollView;
    private View shadeView;
    private TextView titleView;
    private List<String> items;
    /**
     * With no callback set, button taps do nothing.
     */
    private PrivacyCallback callback;

    public PrivacyUpdateDialog(@NonNull Context context, List<String> items) {
        super(context, R.style.IOSDialogStyle);
        this.context = context;
        this.items = items;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_agreement_privacy);
        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.privacy_dialog_animation);
        }
        contentScrollView = findViewById(R.id.privacy_content_scroll);
        shadeView = findViewById(R.id.v_shade);
        privacyContainer = findViewById(R.id.ll_privacy_container_new);
        contentRecyclerView = findViewById(R.id.content_recycler_view);
        agreeButton = findViewById(R.id.privacy_agree_new);
        cancelButton = findViewById(R.id.privacy_cancel_new);
        titleView = findViewById(R.id.privacy_content_title_tv);

        agreeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        contentScrollView.setVisibility(View.VISIBLE);

        // The title is the app name followed by three resource texts, and only the middle text is
        // clickable.
        titleView.setText(buildPrivacyText());
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyContainer.setVisibility(View.VISIBLE);
        shadeView.setVisibility(View.VISIBLE);

        LinearLayoutManager ll = new LinearLayoutManager(context);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        contentRecyclerView.setLayoutManager(ll);
        contentRecyclerView.setAnimation(null);
        PrivacyContentAdapter adapter = new PrivacyContentAdapter(context, items);
        contentRecyclerView.setAdapter(adapter);

        // Together with the empty onBackPressed and no closing on outside touch, neither the back
        // key nor an outside tap closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private SpannableStringBuilder buildPrivacyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getResources().getString(R.string.app_name));
        builder.append(context.getResources().getString(R.string.privacy_update_title_tips1));

        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.privacy_update_title_tips2));
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A tap on the underlined part starts PolicyWebViewActivity with a page address in an
        // intent extra.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PolicyWebViewActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://reader.example/static/privacy.html");
                context.startActivity(intent);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Covers the same range as the underline and click spans, so the whole linked part is
        // styled alike.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(spannableString);
        builder.append(context.getResources().getString(R.string.privacy_update_title_tips3));
        return builder;
    }

    public PrivacyUpdateDialog setCallback(PrivacyCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Left empty so that the back key does nothing.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Because the dialog cannot be canceled by the user, this runs only when code calls cancel();
     * it then reports the cancel label as if that button were tapped.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (callback != null) {
            callback.onCancel(cancelButton.getText().toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (callback == null) {
            return;
        }
        // Neither case dismisses the dialog, so the callback must close it if needed.
        switch (view.getId()) {
            case R.id.privacy_cancel_new:
                callback.onCancel(cancelButton.getText().toString());
                break;
            case R.id.privacy_agree_new:
                callback.onAgree(agreeButton.getText().toString());
                break;
        }
    }

    /**
     * Each method receives the text currently shown on the tapped button.
     */
    public interface PrivacyCallback {
        void onCancel(String cancelButton);

        void onAgree(String agreeButton);
    }
}
