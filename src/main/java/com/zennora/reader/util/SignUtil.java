package com.zennora.reader.util;

import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.config.User;

/**
 * Signs data a web page hands over with the key the auth call gave this device.
 */
public class SignUtil {

    public static String sign(String data) {
        return Md5Util.md5((data == null ? "" : data) + User.getInstance().getKey());
    }
}
