package com.zennora.open.sec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;

/**
 * Gathers Wi-Fi and cellular state into JSON strings. Every lookup swallows failures and falls
 * back to a default, so callers never see an exception.
 */
public final class NetworkInfoCollector {
    /**
     * Created lazily by the first getter that needs it and reused afterwards. If creation fails it
     * stays null and the next call retries; meanwhile each getter's catch turns the resulting
     * NullPointerException into its fallback.
     */
    private static TelephonyManager telephonyManager = null;
    /**
     * Indexed by the TelephonyManager phone type constants 0 to 3.
     */
    private static final String[] phoneTypes;

    static {
        phoneTypes = new String[] { "NONE", "GSM", "CDMA", "SIP" };
    }

    private static void initTelephonyManager(final Context context) {
        try {
            telephonyManager = (TelephonyManager)context.getSystemService("phone");
        }
        catch (Throwable t) {}
    }

    /**
     * Returns 0 when no context is available or the lookup fails.
     */
    private static int getNetworkType(Context inst) {
        try {
            if (inst == null) {
                inst = ContextHolder.context;
                if (inst == null) {
                    return 0;
                }
            }
            if (NetworkInfoCollector.telephonyManager == null) {
                initTelephonyManager(inst);
            }
            return NetworkInfoCollector.telephonyManager.getNetworkType();
        }
        catch (Throwable t) {
            return 0;
        }
    }

    private static boolean isWifiConnected(Context inst) {
        try {
            if (inst == null) {
                inst = ContextHolder.context;
                if (inst == null) {
                    return false;
                }
            }
            // Without ACCESS_NETWORK_STATE the answer is false rather than an error.
            if (SystemCheck.hasPermission(inst, "android.permission.ACCESS_NETWORK_STATE")) {
                final NetworkInfo activeNetworkInfo = ((ConnectivityManager)inst.getSystemService("connectivity")).getActiveNetworkInfo();
                // Type 1 is ConnectivityManager.TYPE_WIFI, so a connected mobile network counts as
                // false.
                if (activeNetworkInfo != null && 1 == activeNetworkInfo.getType() && activeNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }
        catch (Throwable t) {}
        return false;
    }

    /**
     * This getter does not fall back to ContextHolder, so a null context ends in the catch. -998
     * marks any failure and differs from the real SIM states.
     */
    private static int getSimState(final Context context) {
        try {
            if (NetworkInfoCollector.telephonyManager == null) {
                initTelephonyManager(context);
            }
            return NetworkInfoCollector.telephonyManager.getSimState();
        }
        catch (Throwable t) {
            return -998;
        }
    }

    private static boolean isSimReady(final Context context) {
        try {
            if (NetworkInfoCollector.telephonyManager == null) {
                initTelephonyManager(context);
            }
            // 5 is SIM_STATE_READY.
            if (NetworkInfoCollector.telephonyManager.getSimState() == 5) {
                return true;
            }
        }
        catch (Throwable t) {}
        return false;
    }

    private static boolean isMobileDataConnected(Context inst) {
        try {
            if (inst == null) {
                inst = ContextHolder.context;
                if (inst == null) {
                    return false;
                }
            }
            if (NetworkInfoCollector.telephonyManager == null) {
                initTelephonyManager(inst);
            }
            // 2 is TelephonyManager.DATA_CONNECTED; connecting or suspended states count as false.
            if (NetworkInfoCollector.telephonyManager.getDataState() == 2) {
                return true;
            }
        }
        catch (Throwable t) {}
        return false;
    }

    /**
     * Returns null on failure, and the caller's put then leaves the key out.
     */
    private static String getNetworkOperator(final Context context) {
        try {
            if (NetworkInfoCollector.telephonyManager == null) {
                initTelephonyManager(context);
            }
            return NetworkInfoCollector.telephonyManager.getNetworkOperator();
        }
        catch (Throwable t) {
            return null;
        }
    }

    private static String getNetworkCountryIso(final Context context) {
        try {
            if (NetworkInfoCollector.telephonyManager == null) {
                initTelephonyManager(context);
            }
            return NetworkInfoCollector.telephonyManager.getNetworkCountryIso();
        }
        catch (Throwable t) {
            return null;
        }
    }

    private static String getNetworkOperatorName(final Context context) {
        try {
            if (NetworkInfoCollector.telephonyManager == null) {
                initTelephonyManager(context);
            }
            return NetworkInfoCollector.telephonyManager.getNetworkOperatorName();
        }
        catch (Throwable t) {
            return null;
        }
    }

    /**
     * Builds the Wi-Fi snapshot. Without a context it returns "{}". Without location permission
     * only "av" is filled. A failure keeps whatever keys were already written.
     */
    public static String getWifiInfoJson() {
        final Boolean yes = true;
        final Boolean no = false;
        final JSONObject jsonObject = new JSONObject();
        final Context appContext = ContextHolder.context;
        if (appContext == null) {
            return jsonObject.toString();
        }
        try {
            final WifiManager wifiManager = (WifiManager)appContext.getSystemService("wifi");
            if (wifiManager.isWifiEnabled()) {
                jsonObject.putOpt("av", yes);
            }
            else {
                jsonObject.putOpt("av", no);
            }
            // "av" is written before this check so it is reported even without location
            // permission.
            if (!SystemCheck.hasLocationPermission(appContext)) {
                return jsonObject.toString();
            }
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (isWifiConnected(appContext)) {
                jsonObject.putOpt("con", yes);
            }
            else {
                jsonObject.putOpt("con", no);
            }
            if (SystemCheck.hasLocationPermission(appContext)) {
                // Connection details are only written when a BSSID is known. Otherwise the object
                // holds just "av", "con" and "proxy".
                if (connectionInfo != null && connectionInfo.getBSSID() != null) {
                    final String bssid = connectionInfo.getBSSID();
                    try {
                        jsonObject.putOpt("n", connectionInfo.getSSID());
                        jsonObject.putOpt("id", bssid);
                        jsonObject.putOpt("lvl", connectionInfo.getRssi());
                        jsonObject.putOpt("hn", connectionInfo.getHiddenSSID());
                        jsonObject.putOpt("spd", connectionInfo.getLinkSpeed());
                        jsonObject.putOpt("netId", connectionInfo.getNetworkId());
                        jsonObject.putOpt("mac", connectionInfo.getMacAddress());
                        // The frequency is -1 when the connected network is absent from the scan
                        // results and -998 on failure. Neither matches a case, so "ch" stays -1.
                        final int wifiFrequency = getWifiFrequency(wifiManager);
                        int channel = -1;
                        // 2.4 GHz channels follow (f - 2407) / 5, so 2437 gives 6; 2484 is the
                        // exception and maps to channel 14. 5 GHz channels follow (f - 5000) / 5,
                        // so 5745 gives 149. Frequencies not listed map to -1.
                        switch (wifiFrequency) {
                        case 5825: {
                            channel = 165;
                            break;
                        }
                        case 5805: {
                            channel = 161;
                            break;
                        }
                        case 5785: {
                            channel = 157;
                            break;
                        }
                        case 5765: {
                            channel = 153;
                            break;
                        }
                        case 5745: {
                            channel = 149;
                            break;
                        }
                        case 2484: {
                            channel = 14;
                            break;
                        }
                        case 2472: {
                            channel = 13;
                            break;
                        }
                        case 2467: {
                            channel = 12;
                            break;
                        }
                        case 2462: {
                            channel = 11;
                            break;
                        }
                        case 2457: {
                            channel = 10;
                            break;
                        }
                        case 2452: {
                            channel = 9;
                            break;
                        }
                        case 2447: {
                            channel = 8;
                            break;
                        }
                        case 2442: {
                            channel = 7;
                            break;
                        }
                        case 2437: {
                            channel = 6;
                            break;
                        }
                        case 2432: {
                            channel = 5;
                            break;
                        }
                        case 2427: {
                            channel = 4;
                            break;
                        }
                        case 2422: {
                            channel = 3;
                            break;
                        }
                        case 2417: {
                            channel = 2;
                            break;
                        }
                        case 2412: {
                            channel = 1;
                            break;
                        }
                        }
                        jsonObject.putOpt("ch", channel);
                        jsonObject.putOpt("fq", wifiFrequency);
                        final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                        if (dhcpInfo != null) {
                            // DhcpInfo fields are stored as the raw ints the platform reports, not
                            // as dotted strings.
                            jsonObject.putOpt("dhcp_dns1", dhcpInfo.dns1);
                            jsonObject.putOpt("dhcp_dns2", dhcpInfo.dns2);
                            jsonObject.putOpt("dhcp_gw", dhcpInfo.gateway);
                            jsonObject.putOpt("dhcp_ip", dhcpInfo.ipAddress);
                            jsonObject.putOpt("dhcp_m", dhcpInfo.netmask);
                            jsonObject.putOpt("dhcp_sadd", dhcpInfo.serverAddress);
                            jsonObject.putOpt("dhcp_ldur", dhcpInfo.leaseDuration);
                        }
                    }
                    catch (Throwable t) {}
                }
            }
            // A failure inside the connection block is caught there, so "proxy" is still added.
            // String concatenation writes an unset host as "null".
            jsonObject.putOpt("proxy", Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort());
        }
        catch (Throwable t2) {}
        return jsonObject.toString();
    }

    /**
     * Returns "" without a context, "-999" when a SecurityException escapes, "-998" for any other
     * failure, and otherwise the JSON text. Fields added with put are dropped when their getter
     * returns null.
     */
    @SuppressLint({ "WrongConstant" })
    public static String getCellInfoJson() {
        try {
            final Context appContext = ContextHolder.context;
            if (appContext == null) {
                return "";
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("av", isSimReady(ContextHolder.context));
            jsonObject.putOpt("st", getSimState(ContextHolder.context));
            jsonObject.putOpt("con", isMobileDataConnected(ContextHolder.context));
            jsonObject.put("nett", getNetworkType(appContext));
            jsonObject.put("mcc", getNetworkOperator(appContext));
            jsonObject.put("opn", getNetworkOperatorName(appContext));
            jsonObject.put("netiso", getNetworkCountryIso(appContext));
            // Phone type and cell location are only read with location permission. The location
            // also needs SystemCheck.cellLocationAllowed.
            if (SystemCheck.hasLocationPermission(appContext)) {
                if (NetworkInfoCollector.telephonyManager == null) {
                    initTelephonyManager(appContext);
                }
                final int phoneType = NetworkInfoCollector.telephonyManager.getPhoneType();
                String s;
                // Types outside the table are reported as their number, so 7 becomes "7".
                if (phoneType >= 0 && phoneType < NetworkInfoCollector.phoneTypes.length) {
                    s = NetworkInfoCollector.phoneTypes[phoneType];
                }
                else {
                    s = String.valueOf(phoneType);
                }
                jsonObject.putOpt("cell_t", s);
                if (SystemCheck.cellLocationAllowed) {
                    final CellLocation cellLocation = NetworkInfoCollector.telephonyManager.getCellLocation();
                    if (cellLocation instanceof GsmCellLocation) {
                        final GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
                        if (gsmCellLocation != null) {
                            jsonObject.put("cell_sysId", gsmCellLocation.getLac());
                            jsonObject.put("cell_netId", gsmCellLocation.getCid());
                            // The primary scrambling code is read only from API level 9, where
                            // GsmCellLocation.getPsc exists.
                            if (SystemCheck.isSdkAtLeast(9)) {
                                jsonObject.put("cell_bsId", gsmCellLocation.getPsc());
                            }
                        }
                    }
                    else if (cellLocation instanceof CdmaCellLocation) {
                        final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)cellLocation;
                        if (cdmaCellLocation != null) {
                            // CDMA identifiers use the keys "sysId" and "netId", unlike the
                            // "cell_" keys of the GSM branch.
                            jsonObject.put("sysId", cdmaCellLocation.getSystemId());
                            jsonObject.put("netId", cdmaCellLocation.getNetworkId());
                            jsonObject.put("cell_bsId", cdmaCellLocation.getBaseStationId());
                            jsonObject.put("cell_bslat", cdmaCellLocation.getBaseStationLatitude());
                            jsonObject.put("cell_bslng", cdmaCellLocation.getBaseStationLongitude());
                        }
                    }
                }
            }
            jsonObject.putOpt("proxy", Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort());
            return jsonObject.toString();
        }
        catch (SecurityException ex) {
            return "-999";
        }
        catch (Throwable t) {
            return "-998";
        }
    }

    /**
     * Finds the scan result that matches both the BSSID and the SSID of the current connection.
     */
    private static int getWifiFrequency(final WifiManager wifiManager) {
        try {
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            for (final ScanResult scanResult : wifiManager.getScanResults()) {
                if (scanResult.BSSID.equalsIgnoreCase(connectionInfo.getBSSID())) {
                    // getSSID wraps names in double quotes, and substring drops the first and last
                    // character, so "\"home\"" compares as home.
                    if (scanResult.SSID.equalsIgnoreCase(connectionInfo.getSSID().substring(1, connectionInfo.getSSID().length() - 1))) {
                        return scanResult.frequency;
                    }
                    continue;
                }
            }
            return -1;
        }
        catch (Exception ex) {
            return -998;
        }
    }
}
