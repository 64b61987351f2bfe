/*
 * Asks the user to pick male or female, in one of two modes chosen by dialogType. With 5, a tap
 * marks the choice and enables a confirm button, and confirm reports getSelectedSex. With any
 * other value, a tap reports the choice and closes at once, with the confirm button hidden. The
 * starting selection comes from the sex stored on User. show toggles a night-mode overlay.
 */
package com.zennora.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.tianman.R;

/**
 * 性别选择弹窗
 */
public class SexSelectDialog2 extends AlertDialog implements View.OnClickListener {
    private View closeButton;
    private View maleButton;
    private View maleIcon;
    private View maleView;
    private View femaleButton;
    private View femaleIcon;
    private View femaleView;
    private View nightModeView;
    private TextView intoStoneButton;

    /**
     * Optional. Each callback is guarded by a null check.
     */
    private SexSelectListener listener;

    /**
     * 弹窗类型，为 5 时需要点击确认按钮提交选择
     */
    private int dialogType;

    public SexSelectDialog2(@NonNull Context context, int dialogType) {
        super(context, R.style.IOSDialogStyle);
        // Touches outside the dialog do not cancel it, so it closes only through the close icon or
        // a choice.
        setCanceledOnTouchOutside(false);

        this.dialogType = dialogType;
    }

    /**
     * Returns 1 when the male icon is selected, 2 when the female icon is selected, and 0 when
     * neither is. The male icon is checked first.
     */
    private int getSelectedSex() {
        if (maleIcon.isSelected()) {
            return 1;
        } else if (femaleIcon.isSelected()) {
            return 2;
        }
        return 0;
    }

    /**
     * Mirrors the stored sex: 1 selects the male views, 2 the female views, and any other value
     * clears both and disables confirm. When User.getInstance() is null nothing changes, and
     * confirm keeps the state from the layout.
     */
    private void syncSexViews() {
        if (User.getInstance() != null) {
            if (User.getInstance().getSex() == 1) {
                maleButton.setSelected(true);
                maleView.setSelected(true);
                femaleButton.setSelected(false);
                femaleView.setSelected(false);

                setConfirmEnabled(true);
            }else if (User.getInstance().getSex() == 2){
                maleButton.setSelected(false);
                maleView.setSelected(false);
                femaleButton.setSelected(true);
                femaleView.setSelected(true);

                setConfirmEnabled(true);
            }else {
                maleButton.setSelected(false);
                maleView.setSelected(false);
                femaleButton.setSelected(false);
                femaleView.setSelected(false);

                setConfirmEnabled(false);
            }
        }
    }

    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            intoStoneButton.setEnabled(true);
        } else {
            intoStoneButton.setEnabled(false);
        }
    }

    public void setListener(SexSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap on male or female either updates the selection (type 5) or reports and dismisses
        // (other types). Confirm is reached only in type 5, because only then is its click
        // listener set.
        switch (v.getId()) {
            case R.id.sex_select_close:
                if (listener != null) listener.onClose();
                dismiss();
                break;
            case R.id.sex_select_male:
                if (dialogType == 5) {
                    maleButton.setSelected(true);
                    maleView.setSelected(true);
                    femaleButton.setSelected(false);
                    femaleView.setSelected(false);

                    // In type 5 the listener hears each tap before confirming, so it can receive
                    // several selections before onSexConfirmed.
                    if (listener != null) listener.onMaleSelected();
                    setConfirmEnabled(true);
                } else {
                    if (listener != null) listener.onMaleSelected();
                    dismiss();
                }
                break;
            case R.id.sex_select_female:
                if (dialogType == 5) {
                    maleButton.setSelected(false);
                    maleView.setSelected(false);
                    femaleButton.setSelected(true);
                    femaleView.setSelected(true);

                    if (listener != null) listener.onFemaleSelected();
                    setConfirmEnabled(true);
                }else {
                    if (listener != null) listener.onFemaleSelected();
                    dismiss();
                }
                break;
            case R.id.sex_select_into_stone:
                if (listener != null) listener.onSexConfirmed(getSelectedSex());
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sex_select_tomato);
        closeButton = findViewById(R.id.sex_select_close);
        maleButton = findViewById(R.id.sex_select_male);
        maleIcon = findViewById(R.id.sex_select_male_iv);
        maleView = findViewById(R.id.sex_select_male_view);
        femaleButton = findViewById(R.id.sex_select_female);
        femaleIcon = findViewById(R.id.sex_select_female_iv);
        femaleView = findViewById(R.id.sex_select_female_view);
        intoStoneButton = findViewById(R.id.sex_select_into_stone);
        nightModeView = findViewById(R.id.sex_select_night_model);

        closeButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        // Fires on every dismiss, so onDismiss always follows onClose, a direct selection or
        // onSexConfirmed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onDismiss();
            }
        });

        // Runs after all views are looked up, because it writes to the button, view and confirm
        // references.
        syncSexViews();

        if (dialogType == 5) {
            intoStoneButton.setVisibility(View.VISIBLE);
            intoStoneButton.setOnClickListener(this);
        } else {
            intoStoneButton.setVisibility(View.GONE);
            // INVISIBLE hides these views but keeps their space in the layout.
            maleView.setVisibility(View.INVISIBLE);
            femaleView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        // The first call to super.show runs onCreate, which looks up nightModeView, so the overlay
        // is checked after it. Before that the reference is still null. The overlay follows the
        // night-mode setting again on every show.
        super.show();

        if (nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
        }
    }
}
