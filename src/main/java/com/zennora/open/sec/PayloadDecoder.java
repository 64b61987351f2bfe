package com.zennora.open.sec;

import com.zennora.openapi.common.WKCommon;
import com.zennora.openapi.common.utils.AESUtils;

/**
 * A pushed config's payload is encrypted with the app's AES key.
 */
final class PayloadDecoder {

    /**
     * Returns an empty array when the payload does not decrypt with the app's key.
     */
    static byte[] decode(byte[] payload) {
        try {
            return AESUtils.decrypt(payload, WKCommon.getInstance().getAesKey(), WKCommon.getInstance().getAesIv());
        } catch (Exception e) {
            Logger.warn("#ConfigSDK# payload does not decrypt");
            return new byte[0];
        }
    }
}
