package com.zennora.open.sec;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The copy of the device id on external storage, which outlives the app's own data. Without storage access it
 * reads as null and writes nothing.
 */
final class ExternalUdidStore {

    private static final ExternalUdidStore INSTANCE = new ExternalUdidStore();

    static ExternalUdidStore getInstance() {
        return INSTANCE;
    }

    private File file() {
        return new File(new File(Environment.getExternalStorageDirectory(), ".wkagent"), "udid");
    }

    synchronized String read(Context context) {
        File file = file();
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) Math.min(file.length(), 1024)];
            int length = in.read(buffer);
            return length > 0 ? new String(buffer, 0, length, "UTF-8").trim() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    synchronized void write(Context context, String udid) {
        File file = file();
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(udid.getBytes("UTF-8"));
            }
        } catch (Throwable e) {
            SecLog.error("12");
        }
    }
}
