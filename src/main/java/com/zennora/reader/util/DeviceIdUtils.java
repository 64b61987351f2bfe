package com.zennora.reader.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennora.openapi.common.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * The ids of this device the auth call and the reports send. Hardware ids need the phone
 * permission; without it they are "".
 */
public class DeviceIdUtils {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String imei(Context context, int slot) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : (slot < 0 ? tm.getDeviceId() : tm.getImei(slot));
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        return imei(context, -1);
    }

    public static String getImei1(Context context) {
        return imei(context, 0);
    }

    public static String getImei2(Context context) {
        return imei(context, 1);
    }

    /**
     * MD5 of the android id, the first form of the app's device id.
     */
    public static String getDeviceIdV1(Context context) {
        return md5(getAndroidId(context));
    }

    /**
     * MD5 of the android id with the device's maker and model.
     */
    public static String getDeviceIdV2(Context context) {
        return md5(getAndroidId(context) + Build.MANUFACTURER + Build.MODEL);
    }

    /**
     * An id kept in a file under root, so it outlives the app's own data: made once.
     */
    public static String getLocalId(Context context, String root) {
        if (TextUtils.isEmpty(root)) {
            return getDeviceIdV1(context);
        }
        String path = root + File.separator + ".local_id";
        String id = FileUtil2.readString(path).trim();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            FileUtil2.writeString(id, path, false);
        }
        return id;
    }

    /**
     * The device facts of the auth request as JSON text.
     */
    public static String getDeviceInfo(Context context, String appKey) {
        JSONObject info = new JSONObject();
        try {
            info.put("app_key", appKey);
            info.put("android_id", getAndroidId(context));
            info.put("device_id", getDeviceIdV2(context));
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            return "";
        }
        return info.toString();
    }

    private static String md5(String text) {
        return Md5Util.md5(text);
    }
}
