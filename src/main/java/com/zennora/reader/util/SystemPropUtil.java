package com.zennora.reader.util;

import java.lang.reflect.Method;

/**
 * Reads a system property; "" when it is not set or cannot be read.
 */
public class SystemPropUtil {

    public static String get(String name) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, name, "");
        } catch (Exception e) {
            return "";
        }
    }
}
