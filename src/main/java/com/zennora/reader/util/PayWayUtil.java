package com.zennora.reader.util;

public class PayWayUtil {

    public static class PayResult {
    }
}
