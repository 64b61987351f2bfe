package com.zennora.open.sec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.zennora.openapi.common.permission.RomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Triggers a Wi-Fi scan and reports up to 20 nearby access points, strongest first, as JSON text.
 */
public final class WifiScanner implements StringProvider {

    /**
     * Holds the task queued by the latest scan broadcast. A newer broadcast replaces it if it has
     * not run yet.
     */
    private static ScanTask pendingTask;

    public static final class ScanTask implements Runnable {
        Context context;
        private Object lock;
        BroadcastReceiver receiver;

        public ScanTask(Context context, Object lock, BroadcastReceiver broadcastReceiver) {
            this.context = context;
            this.lock = lock;
            this.receiver = broadcastReceiver;
        }

        /**
         * Wakes the thread waiting in get, then unregisters the receiver. notifyAll must be called
         * while holding the lock.
         */
        @Override
        public final void run() {
            try {
                synchronized (lock) {
                    try {
                        lock.notifyAll();
                    } catch (Throwable ignored) {
                    }
                    this.context.unregisterReceiver(this.receiver);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final String getKey() {
        return "hots";
    }

    /**
     * Returns null without a context and "-999" when the location permission gate fails. Returns
     * "-998" when scanning is unavailable, results are null or anything throws.
     */
    public final String get() {
        final Context appContext = ContextHolder.context;
        if (appContext == null) {
            return null;
        }
        int i = Build.VERSION.SDK_INT;
        // Up to API 23 location permission is required. On Oppo and Vivo devices it is required at
        // every level.
        if ((i > 23 || SystemCheck.hasLocationPermission(appContext)) && ((!RomUtil.isOppo() && !RomUtil.isVivo()) || SystemCheck.hasLocationPermission(appContext))) {
            try {
                WifiManager wifiManager = (WifiManager) appContext.getSystemService("wifi");
                if (wifiManager.isWifiEnabled() || (i >= 18 && wifiManager.isScanAlwaysAvailable())) {
                    if (SystemCheck.hasPermission(appContext, "android.permission.CHANGE_WIFI_STATE")) {
                        try {
                            final Object scanLock = new Object();
                            final BroadcastReceiver[] broadcastReceiverArr = new BroadcastReceiver[]{null};
                            IntentFilter intentFilter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
                            BroadcastReceiver scanReceiver = new BroadcastReceiver() {

                                @Override
                                public final void onReceive(Context receiverContext, Intent intent) {
                                    broadcastReceiverArr[0] = this;
                                    try {
                                        // Only a task that is still queued is dropped here, so at
                                        // most one pending task notifies and unregisters.
                                        if (pendingTask != null && BackgroundExecutor.executor.remove(pendingTask)) {
                                            ScanTask scanTask = pendingTask;
                                            if (scanTask.receiver != null) {
                                                try {
                                                    scanTask.context.unregisterReceiver(scanTask.receiver);
                                                } catch (Throwable ignored) {
                                                }
                                            }
                                        }
                                        pendingTask = new ScanTask(appContext, scanLock, broadcastReceiverArr[0]);
                                        BackgroundExecutor.executor.execute(pendingTask);
                                    } catch (Throwable e) {
                                        BroadcastReceiver broadcastReceiver = broadcastReceiverArr[0];
                                        if (broadcastReceiver != null) {
                                            appContext.unregisterReceiver(broadcastReceiver);
                                        }
                                    }
                                }
                            };
                            appContext.registerReceiver(scanReceiver, intentFilter);
                            wifiManager.startScan();
                            synchronized (scanLock) {
                                // Waits at most 2000 ms. On timeout the code still reads whatever
                                // results the system already holds.
                                scanLock.wait(2000);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    // Also reached without CHANGE_WIFI_STATE, in which case cached results are
                    // used without a fresh scan.
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    if (scanResults == null) {
                        return "-998";
                    }
                    ArrayList arrayList = new ArrayList();
                    for (ScanResult scanResult : scanResults) {
                        // Access points weaker than -85 dBm are left out.
                        if (scanResult.level >= -85) {
                            JSONObject jSONObject = new JSONObject();
                            try {
                                jSONObject.put("id", scanResult.BSSID);
                                jSONObject.put("n", scanResult.SSID);
                                jSONObject.put("lvl", scanResult.level);
                                jSONObject.put("fq", scanResult.frequency);
                                if (SystemCheck.isSdkAtLeast(17)) {
                                    jSONObject.put("ts", scanResult.timestamp);
                                    // timestamp is microseconds since boot, and now minus
                                    // elapsedRealtime is the wall-clock boot time. So 1,000,000 -
                                    // 400,000 + 350,000,000 / 1000 = 950,000 ms.
                                    jSONObject.put("sTs", System.currentTimeMillis() - SystemClock.elapsedRealtime() + (scanResult.timestamp / 1000));
                                }
                                arrayList.add(jSONObject);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    // A null from sortAndLimitResults makes toString throw, and the catch turns
                    // that into "-998".
                    return sortAndLimitResults(arrayList).toString();
                }
            } catch (Throwable ignored) {
            }
            return "-998";
        }
        return "-999";
    }

    /**
     * Sorts by "lvl" descending and keeps the first 20. Returns null when sorting fails.
     */
    private static JSONArray sortAndLimitResults(ArrayList arrayList) {
        try {
            Collections.sort(arrayList, new Comparator<Object>() {
                @Override
                public final int compare(Object first, Object second) {
                    try {
                        try {
                            // Subtracting dBm levels cannot overflow. Entries without "lvl"
                            // compare as equal.
                            return ((JSONObject) second).getInt("lvl") - ((JSONObject) first).getInt("lvl");
                        } catch (Throwable e) {
                            return 0;
                        }
                    } catch (Throwable e2) {
                        return 0;
                    }
                }
            });
            return new JSONArray(arrayList.subList(0, arrayList.size() > 20 ? 20 : arrayList.size()));
        } catch (Throwable e) {
            return null;
        }
    }
}
