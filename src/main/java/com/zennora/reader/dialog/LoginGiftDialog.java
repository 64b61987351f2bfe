/*
 * Offers a login gift with close, cancel and agree buttons. Close and cancel dismiss the dialog
 * and forward to ActionListener. Agree dismisses it, reports a click under the statSource and
 * statId set beforehand, and starts login when the dialog was built from a live Activity and the
 * user is not logged in. The night overlay is applied in onCreate and refreshed before each later
 * show.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;

public class LoginGiftDialog extends Dialog implements View.OnClickListener {

    private View closeButton;

    private View cancelButton;

    private View agreeButton;

    private View nightModelView;

    private ActionListener listener = null;
    /**
     * Passed to the click report; stays -1 unless setStatId is called.
     */
    private int statId = -1;


    /**
     * 来源PageCode
     */
    private String statSource;

    /**
     * Set only when the constructing context is an Activity; otherwise agree reports the click but
     * never opens login.
     */
    private  Activity activity = null;

    public LoginGiftDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        setCanceledOnTouchOutside(false);
    }

    public LoginGiftDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void setStatId(int id) {
        this.statId = id;
    }

    /**
     * Cancellation, such as by the back key, also ends in onCloseClick. The close button calls
     * dismiss() rather than cancel(), so it fires the callback only once.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener no button reacts, agree included, and the dialog stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                listener.onCloseClick();
                break;
            case R.id.cancel_btn:
                dismiss();
                listener.onCancelClick();
                break;
            case R.id.agree_btn:
                dismiss();
                handleAgree();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiver_login_gift_dialog);
        nightModelView = findViewById(R.id.night_model);
        closeButton = findViewById(R.id.close_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        agreeButton = findViewById(R.id.agree_btn);

        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // On the first show onCreate has not run yet, so nightModelView is null and onCreate
        // applies the overlay itself; later shows refresh it before the window appears.
        if (nightModelView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModelView.setVisibility(View.VISIBLE);
            } else {
                nightModelView.setVisibility(View.GONE);
            }
        }
        super.show();
    }

    public void setStatSource(String statSource){
        this.statSource = statSource;
    }

    /**
     * The click is reported on every agree tap. The report context is set with the same source and
     * codes just before startLogin, and only when login is actually started.
     */
    private void handleAgree(){
        StatReporter.getInstance().reportNativeClick(statSource,"wkr117", "wkr11701",
                "wkr1170102",statId,null,System.currentTimeMillis(),-1,null);

        if (activity != null && !activity.isFinishing() && !DeviceUtils.isLoggedIn()) {
            StatReporter.getInstance().setReportContext(statSource,"wkr117", "wkr11701",
                    "wkr1170102");
            DeviceUtils.startLogin(activity);
        }
    }

    public interface ActionListener {
        void onCloseClick();

        void onCancelClick();
    }
}
