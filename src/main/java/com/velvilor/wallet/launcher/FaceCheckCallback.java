/*
 * Last callback of the face check in the bind-card chain. A zero code moves on to setting the pay
 * password, using the activity, response and caller callback stored in the ticket callback. Any
 * other code goes back to the original caller.
 */
package com.velvilor.wallet.launcher;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;

import java.util.Map;

/**
 * <p>活体检测回调</p>
 */
class FaceCheckCallback implements PayCallback {

    final BioassayTicketCallback ticketCallback;

    FaceCheckCallback(BioassayTicketCallback ticketCallback) {
        this.ticketCallback = ticketCallback;
    }

    @Override
    public void onResult(int resultCode, String reqMap, Map<String, Object> resMap) {
        if (resultCode == 0) { // 活体识别成功
            BindCardCallback bindCardCallback = this.ticketCallback.bindCardCallback;
            BindCardResponse response = this.ticketCallback.bindCardResponse;
            ServiceLauncher.setPayPassword(bindCardCallback.activity, response, bindCardCallback.callback);

        } else { // 活体识别失败
            // The face check's own result code and map are forwarded, but the message is replaced
            // by a fixed face-check-failed text.
            this.ticketCallback.bindCardCallback.callback.onResult(resultCode, "人脸校验失败", resMap);
        }
    }
}
