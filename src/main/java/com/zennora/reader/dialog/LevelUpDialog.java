/*
 * Announces a new user level in a square, transparent dialog that closes itself after three
 * seconds. showLevelUp stores the level on a new instance before showing it, so onViewCreated can
 * format it into the tip text with the level part coloured. Each instance has its own handler for
 * the timed dismissal, and onDismiss clears it.
 */
package com.zennora.reader.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

public class LevelUpDialog extends DialogFragment {
    private Handler handler = new Handler(Looper.getMainLooper());

    private int level;

    private TextView tipsView;

    /**
     * Must be called before show, because onViewCreated reads this field.
     */
    private void setLevel(int level) {
        this.level = level;
    }

    public static void showLevelUp(FragmentManager manager, int level) {
        LevelUpDialog dialog = new LevelUpDialog();
        dialog.setLevel(level);
        dialog.show(manager, "level_up_dialog");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_level_up, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Must come before super.onActivityCreated, which sets the dialog's content.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        super.onActivityCreated(savedInstanceState);

        if (window != null) {
            int wh = DensityUtil.getScreenWidth(getContext());
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Width and height both equal the screen width, which makes the window square.
            window.setLayout(wh, wh);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.IOSDialogStyle);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the pending auto-dismiss when the dialog closes earlier.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tipsView = view.findViewById(R.id.tv_tips);
        String levelText = String.valueOf(level);
        SpannableString spannableString = new SpannableString(getString(R.string.user_level_up_tips_format, level)) ;
        // Colours the last 2 + digit-count characters, which assumes the formatted tip ends with
        // the level followed by two more characters; for example, level 12 colours the final four.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FEDB7C")),
                spannableString.length()-2-levelText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(spannableString);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Closes with state loss allowed so it still works if the activity has saved its state by
        // then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LevelUpDialog.this.dismissAllowingStateLoss();
            }
        }, 3000);
    }
}
