/*
 * Shows a VIP purchase result built from constructor arguments: a title with an optional sign
 * line, and a second text with an optional coupon count plus either an auto-renew note or the VIP
 * end date. All text is built once in onCreate. The close icon is the only view given a click
 * handler, and clicking it dismisses the dialog.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.MoneyUtils;

public class VipSuccessDialog extends Dialog implements View.OnClickListener {
    /**
     * When null, the auto-renew or end-date part of the second text is left out.
     */
    private VipInfoBean vipInfo;
    private int signCount;
    private int couponCount;
    private boolean isNewVipGrant = false;
    private boolean isContinueCharge = false;
    private boolean isAutoRenew = false;

    public VipSuccessDialog(@NonNull Context context, VipInfoBean vipInfo, int signCount, int couponCount, boolean isContinueCharge ,boolean isAutoRenew) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.vipInfo = vipInfo;
        this.signCount = signCount;
        this.couponCount = couponCount;
        this.isContinueCharge = isContinueCharge;
        this.isAutoRenew = isAutoRenew;
    }

    /**
     * Bound only to the close icon, so any click here dismisses.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_success);
        TextView tvTitle = findViewById(R.id.tv_title);
        StringBuilder stringBuilder = new StringBuilder();
        // The first title line is get_vip_success when isNewVipGrant is set; otherwise it is
        // continue_charge_vip_success or congratulations_on_becoming_vip, depending on
        // isContinueCharge.
        if (isNewVipGrant) {
            stringBuilder.append(getContext().getString(R.string.get_vip_success));
        } else {
            if (isContinueCharge) {
                stringBuilder.append(getContext().getString(R.string.continue_charge_vip_success));
            } else {
                stringBuilder.append(getContext().getString(R.string.congratulations_on_becoming_vip));
            }
        }
        // Zero or negative counts add nothing; a signCount of 3 appends a newline and
        // get_sign_format filled with 3.
        if (signCount > 0) {
            stringBuilder.append("\n");
            stringBuilder.append(getContext().getString(R.string.get_sign_format, signCount));
        }
        tvTitle.setText(stringBuilder);
        TextView tvExpireDate = findViewById(R.id.tv_expire_date);
        StringBuilder expireText = new StringBuilder();
        if (couponCount > 0) {
            expireText.append(getContext().getString(R.string.get_coupon_format, couponCount));
        }
        // The newline is added whether or not a coupon line precedes it. With a couponCount of 2
        // and no auto-renew, the text is the coupon line, a newline, then the expiry line with the
        // end time formatted as yyyy-MM-dd.
        if (vipInfo != null) {
            expireText.append("\n");
            // Auto-renewal replaces the end date with a fixed message.
            if (isAutoRenew) {
                expireText.append(getContext().getString(R.string.auto_renew_success_msg));
            } else {
                String date = MoneyUtils.formatDate("yyyy-MM-dd", vipInfo.getVip_endtime());
                expireText.append(getContext().getString(R.string.expiry_date_format, date));
            }
        }
        tvExpireDate.setText(expireText);
        findViewById(com.shengpay.aggregate.R.id.iv_close).setOnClickListener(this);
    }

}
