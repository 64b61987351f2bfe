/*
 * A bottom sheet for picking male or female, which holds the choice as 1, 2, or -1 for none.
 * onCreate finds the views, then loads the user's stored sex through setSex. setSex recolors both
 * options and makes the confirm button clickable only once a choice exists. Tapping an option
 * updates the choice and notifies the listener. Close and confirm notify the listener and dismiss,
 * and every dismissal ends with the listener's onDismiss.
 */
package com.zennora.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.tianman.R;

public class SexSelectDialog3 extends AlertDialog implements View.OnClickListener {
    private SexSelectListener listener;
    private ImageView maleHeadView;
    private ImageView femaleHeadView;
    private TextView maleNameView;
    private TextView femaleNameView;
    /**
     * 1 for male, 2 for female, -1 when nothing is chosen; setSex maps any other input to -1.
     */
    private int sex = -1;
    private View nightView;
    private TextView confirmView;

    public SexSelectDialog3(@NonNull Context context) {
        super(context, R.style.new_sex_dialog);
        setCanceledOnTouchOutside(false);
    }

    private int getSelectedSex() {
        return sex;
    }

    /**
     * When there is no user, setSex is skipped, so the confirm button gets no click listener and
     * stays inert.
     */
    private void syncSexFromUser() {
        if (User.getInstance() != null) {
            setSex(User.getInstance().getSex());
        }
    }

    /**
     * Uses views found in onCreate, so it must only be called after the dialog has been created.
     * Passing 1 or 2 highlights that option and dims the other; any other value dims both.
     */
    public void setSex(int sex) {
        if (sex == 1) {
            maleHeadView.setImageResource(R.drawable.ic_sex_male);
            maleNameView.setTextColor(getContext().getResources().getColor(R.color.red_main));
            femaleHeadView.setImageResource(R.drawable.ic_sex_female_un);
            femaleNameView.setTextColor(getContext().getResources().getColor(R.color.black_main));
            this.sex = 1;
            confirmView.setTextColor(getContext().getResources().getColor(R.color.black_main));
            // The confirm button gets a listener only here and in the female branch, and the last
            // branch removes it, so a tap on confirm can only report 1 or 2.
            confirmView.setOnClickListener(this);
        } else if (sex == 2) {
            maleHeadView.setImageResource(R.drawable.ic_sex_male_un);
            maleNameView.setTextColor(getContext().getResources().getColor(R.color.black_main));
            femaleHeadView.setImageResource(R.drawable.ic_sex_female);
            femaleNameView.setTextColor(getContext().getResources().getColor(R.color.red_main));
            this.sex = 2;
            confirmView.setTextColor(getContext().getResources().getColor(R.color.black_main));
            confirmView.setOnClickListener(this);
        } else {
            maleHeadView.setImageResource(R.drawable.ic_sex_male_un);
            maleNameView.setTextColor(getContext().getResources().getColor(R.color.black_main));
            femaleHeadView.setImageResource(R.drawable.ic_sex_female_un);
            femaleNameView.setTextColor(getContext().getResources().getColor(R.color.black_main));
            this.sex = -1;
            confirmView.setTextColor(getContext().getResources().getColor(R.color.gray_99));
            confirmView.setOnClickListener(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sex_select_toutiao);
        Window window = getWindow();
        // Pins the window to the bottom at full width and clears the decor padding, so the sheet
        // reaches both screen edges.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        View maleLayout = findViewById(R.id.rl_male);
        maleHeadView = findViewById(R.id.iv_male_head);
        maleNameView = findViewById(R.id.tv_male);

        View femaleLayout = findViewById(R.id.rl_female);
        femaleHeadView = findViewById(R.id.iv_female_head);
        femaleNameView = findViewById(R.id.tv_female);
        confirmView = findViewById(R.id.tv_confirm);
        ImageView close = findViewById(R.id.iv_close);

        nightView = findViewById(R.id.sex_select_night_model);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightView.setVisibility(View.VISIBLE);
        } else {
            nightView.setVisibility(View.GONE);
        }

        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        close.setOnClickListener(this);

        // Fires on every dismissal, including those from close and confirm, so the listener hears
        // onClose or onSexConfirmed first and onDismiss after.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // Runs last because setSex needs every view found above.
        syncSexFromUser();
    }


    public void setListener(SexSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_male:
                setSex(1);
                if (null != listener) {
                    listener.onMaleSelected();
                }
                break;
            case R.id.rl_female:
                setSex(2);
                if (null != listener) {
                    listener.onFemaleSelected();
                }
                break;
            case R.id.sex_select_close:
            case R.id.iv_close:
                if (null != listener) {
                    listener.onClose();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
            case R.id.sex_select_into_stone:
                if (null != listener) {
                    listener.onSexConfirmed(getSelectedSex());
                }
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
        // On the first call onCreate has just set the overlay; this refresh matters for later
        // calls, when night mode may have changed.
        if (nightView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        }
    }
}
