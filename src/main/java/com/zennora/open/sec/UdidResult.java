package com.zennora.open.sec;

import android.text.TextUtils;

/**
 * A resolved device id, its value and where it came from (1 the app's own copy, 2 the external copy).
 */
public final class UdidResult {
    public final String udid;
    public final String value;
    public int source;

    public UdidResult(String udid, String value) {
        this.udid = udid;
        this.value = value;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(UdidCodec.parse(udid));
    }
}
