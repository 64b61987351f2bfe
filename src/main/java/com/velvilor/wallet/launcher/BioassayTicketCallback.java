/*
 * Handles the bioassay ticket response in the bind-card chain. A non-empty ticket starts face
 * checking with a FaceCheckCallback. A null resultObject or an empty ticket skips straight to
 * setting the pay password. The two fields carry the bind context forward, and FaceCheckCallback
 * reads them back through its ticketCallback.
 */
package com.velvilor.wallet.launcher;

import android.support.annotation.NonNull;

import com.velvilor.core.net.NetCallback;
import com.velvilor.wallet.api.WalletSdk;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.response.SPBioassayTicketRespone;

import sp.core.common.base.SPError;
import sp.core.common.util.SPStringUtils;

/**
 * <p>获取生物校验ticket的请求回调</p>
 */
class BioassayTicketCallback extends NetCallback<SPBioassayTicketRespone> {

    final BindCardCallback bindCardCallback;
    final BindCardResponse bindCardResponse;

    BioassayTicketCallback(BindCardCallback callback, BindCardResponse response) {
        bindCardCallback = callback;
        bindCardResponse = response;
    }

    @Override
    public void onSuccess(@NonNull SPBioassayTicketRespone result, Object tag) {
        SPBioassayTicketRespone.ResultObject resultObject = result.resultObject;
        if (resultObject != null && !SPStringUtils.isEmpty(resultObject.getBioassayTicket())) {
            WalletSdk.startFaceCheck(bindCardCallback.activity,
                    result.resultObject.getBioassayTicket(), new FaceCheckCallback(this));
        } else {
            ServiceLauncher.setPayPassword(bindCardCallback.activity, bindCardResponse, bindCardCallback.callback);
        }
    }

    @Override
    public boolean onFail(@NonNull SPError rspError, Object tag) {
        // A network failure goes to the original caller. Its error code is parsed as an int and
        // its message is placed in the reqMap slot, and only then does the base class's failure
        // handling run and supply the return value.
        bindCardCallback.callback.onResult(Integer.parseInt(rspError.getCode()), rspError.getMessage(), null);
        return super.onFail(rspError, tag);
    }
}
