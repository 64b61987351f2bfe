/*
 * Dialog shown after a payment check, with a message chosen by resultType and with cancel and
 * confirm buttons. setResultType may be called before or after onCreate: before, the value is
 * stored and onCreate applies it; after, it updates the message at once. Each button calls its
 * listener method and then dismisses. The night-mode mask is set in onCreate and again on every
 * show.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

/**
 * 充值验证弹框
 */

public class PayCheckDialog extends Dialog {
    private TextView msgTv;
    private TextView cancelTv;
    private TextView okTv;
    private View nightMaskView;

    private PayCheckListener listener;
    /**
     * 2 selects the auto-renew tips at 14dip; any other value selects the query-failed message at
     * 16dip.
     */
    private int resultType = 1;//1: 查询失败提示 2: 自动续费查询提示
    public interface PayCheckListener{
        void onCancel();
        void onConfirm();
    }

    public PayCheckDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // Outside taps do not close it. The back key still cancels, and with no cancel listener
        // set, neither callback fires then.
        setCanceledOnTouchOutside(false);
    }

    public PayCheckDialog setListener(PayCheckListener listener) {
        this.listener = listener;
        return this;
    }

    public PayCheckDialog setResultType(int resultType) {
        this.resultType = resultType;
        // msgTv is null until onCreate, so an early call only stores the type.
        if(msgTv!=null){
            if(resultType==2){
                msgTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                msgTv.setText(R.string.auto_renew_query_charge_result_tips);
            }else{
                msgTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                msgTv.setText(R.string.query_charge_result_failed);
            }
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_check_dialog);

        msgTv=findViewById(R.id.msg);
        if(resultType==2){
            msgTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            msgTv.setText(R.string.auto_renew_query_charge_result_tips);
        }else{
            msgTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            msgTv.setText(R.string.query_charge_result_failed);
        }
        cancelTv=findViewById(R.id.cancel);
        okTv=findViewById(R.id.ok);

        nightMaskView = findViewById(R.id.night_model);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before dismissal; without one, the button just closes the
                // dialog.
                if(listener!=null){
                    listener.onCancel();
                }
                dismiss();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        if (ReaderConfig2.getInstance().isNightMode()) {
            nightMaskView.setVisibility(View.VISIBLE);
        } else {
            nightMaskView.setVisibility(View.GONE);
        }
    }


    @Override
    public void show() {
        // super.show runs onCreate on first display, so nightMaskView exists here. Rechecking
        // keeps the mask in step if night mode changed between shows.
        super.show();
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightMaskView.setVisibility(View.VISIBLE);
        } else {
            nightMaskView.setVisibility(View.GONE);
        }
    }
}
