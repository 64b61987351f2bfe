package com.zennora.open.sec;

import com.zennora.openapi.common.utils.Md5Util;

final class HashUtil {

    static String md5(String text) {
        return Md5Util.md5(text);
    }
}
