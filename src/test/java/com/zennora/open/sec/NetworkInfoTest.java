package com.zennora.open.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The network and Wi-Fi collectors of the risk module's triggers (the hotspot scan is off in every config it gets),
 * read through Robolectric's system services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkInfoTest {

    private Application app;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.context = app;
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scan("00:11:22:33:44:55", "home", 2437, -50)));
    }

    @Test
    public void wifiAndCellSnapshotsDescribeTheConnectionOnlyWithLocationPermission() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-50);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4001, 52);
        shadowOf(telephony).setCellLocation(cell);

        JSONObject wifi = new JSONObject(new WifiInfoKey().get());
        assertEquals(true, wifi.getBoolean("av"));
        assertFalse(wifi.has("con"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE);
        wifi = new JSONObject(new WifiInfoKey().get());
        assertEquals(true, wifi.getBoolean("con"));
        assertEquals("00:11:22:33:44:55", wifi.getString("id"));
        assertEquals(2437, wifi.getInt("fq"));
        assertEquals(6, wifi.getInt("ch"));

        JSONObject mobile = new JSONObject(new CellInfoKey().get());
        assertEquals(true, mobile.getBoolean("av"));
        assertEquals(4001, mobile.getInt("cell_sysId"));
        assertEquals(52, mobile.getInt("cell_netId"));
    }

    private static ScanResult scan(String bssid, String ssid, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.frequency = frequency;
        result.level = level;
        return result;
    }
}
