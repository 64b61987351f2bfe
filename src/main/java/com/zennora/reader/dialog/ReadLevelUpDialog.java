/*
 * Shows a full-screen level-up notice with a countdown that closes it on its own, plus a button
 * that opens UserLevelActivity. showLevelUp converts the level to an icon resource and shows the
 * dialog. show() commits the fragment while allowing state loss and starts a one-second tick on a
 * static main-thread handler, using the dialog as the token. onDestroyView removes those ticks.
 * levelIcon is saved and restored, so a recreated dialog keeps its icon.
 */
package com.zennora.reader.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennora.reader.activity.UserLevelActivity;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DensityUtil;

import java.lang.reflect.Field;
import java.util.Locale;

public class ReadLevelUpDialog extends DialogFragment {
    private int levelIcon;
    private TextView titleView;
    private TextView countDownView;
    /**
     * Holds the seconds left, shown as "N 秒". show() resets it to 6 each time.
     */
    private int countDown = 6;
    /**
     * This handler is shared by all instances. Each tick is posted with its dialog as the token,
     * so removeCallbacksAndMessages(this) clears only that dialog's ticks.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showLevelUp(FragmentManager fm, int level) {
        // A level of 0 or below shows nothing.
        if (level <= 0) {
            return;
        }

        ReadLevelUpDialog dialog = new ReadLevelUpDialog();
        dialog.setLevel(level);
        dialog.show(fm, "read_level_up_dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to run before super.onActivityCreated, because that call sets the
        // dialog's content view.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
        if (window != null) {
            // Applies the transparent background and full-screen size after super, once the dialog
            // window is set up.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the icon, falling back to the current value when the key is absent.
            levelIcon = savedInstanceState.getInt("level_icon", levelIcon);
        }
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_read_user_level_up, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level_icon", levelIcon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Zeroing the count and clearing this dialog's ticks keeps later ticks from touching a
        // destroyed view.
        countDown = 0;
        handler.removeCallbacksAndMessages(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View bgView  = view.findViewById(R.id.view_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        countDownView = view.findViewById(R.id.tv_count_down);
        countDownView.setText(String.format(Locale.getDefault(), "%d 秒", countDown));
        titleView = view.findViewById(R.id.tv_title);

        view.findViewById(R.id.tv_get_benefit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserLevelActivity.class);
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });

        // Places the level icon at 43 by 24 dp at the end of the title.
        Drawable drawable = DeviceUtils.getDrawable(getContext(), levelIcon);
        drawable.setBounds(0, 0, DensityUtil.dp2px(43), DensityUtil.dp2px(24));
        titleView.setCompoundDrawablesRelative(null, null, drawable, null);
    }

    public void setLevel(int level) {
        levelIcon = DeviceUtils.getLevelIconRes(level);
    }

    /**
     * Sets the two DialogFragment flags that show() sets, then adds the fragment with
     * commitAllowingStateLoss, so showing after state has been saved does not throw. If reflection
     * or the commit fails, the regular show is used.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            dismissed.setAccessible(true);
            dismissed.setBoolean(this, false);
            dismissed.setAccessible(false);
            shownByMe.setAccessible(true);
            shownByMe.setBoolean(this, true);
            shownByMe.setAccessible(false);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            super.show(manager, tag);
        }
        countDown = 6;
        // The first tick comes one second after show. Starting at 6, the label counts down to 0
        // after six ticks, and the seventh tick takes the count to -1 and dismisses. The notice
        // therefore lasts about seven seconds.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                countDown--;
                if (countDown < 0) {
                    handler.removeCallbacksAndMessages(ReadLevelUpDialog.this);
                    dismissAllowingStateLoss();
                } else {
                    // The view may not exist yet, or may already be gone, when a tick fires, so
                    // the label is only updated when present.
                    if (countDownView != null) {
                        countDownView.setText(String.format(Locale.getDefault(), "%d 秒", countDown));
                    }
                    // Each tick is rescheduled with the same token, so removing callbacks by token
                    // still catches it.
                    handler.postAtTime(this, ReadLevelUpDialog.this, SystemClock.uptimeMillis() + 1000);
                }
            }
        }, this, SystemClock.uptimeMillis() + 1000);

    }
}
