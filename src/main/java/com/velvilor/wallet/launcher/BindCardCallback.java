/*
 * Wraps the caller's PayCallback so that a successful card bind continues into a bioassay ticket
 * request instead of returning, while non-zero results pass straight through.
 * BioassayTicketCallback and FaceCheckCallback later read its activity and callback fields.
 */
package com.velvilor.wallet.launcher;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.framework.request.BioassayTicketRequest;

import java.util.Map;

/**
 * <p>绑卡回调</p>
 */
final class BindCardCallback implements PayCallback {

    final Activity activity;
    final PayCallback callback;

    BindCardCallback(Activity act, PayCallback payCallback) {
        activity = act;
        callback = payCallback;
    }

    @Override
    public void onResult(int resultCode, String reqMap, @Nullable Map<String, Object> resMap) {
        if (resultCode == 0) { // 绑卡成功
            // If a success has no map, or has no BindCardResponse under KEY_CALLBACK_DATA, the
            // chain stops here and the wrapped callback is not called.
            if (resMap == null) return;
            Object obj = resMap.get("KEY_CALLBACK_DATA");
            if (obj instanceof BindCardResponse) {
                new BioassayTicketRequest().buildNetCall().enqueue(new BioassayTicketCallback(this, (BindCardResponse) obj));
            }

        } else { // 绑卡失败
            this.callback.onResult(resultCode, reqMap, resMap);
        }
    }
}
