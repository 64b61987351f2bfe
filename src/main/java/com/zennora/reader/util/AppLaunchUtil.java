package com.zennora.reader.util;

public class AppLaunchUtil {

    public interface LaunchCallback {
    }
}
