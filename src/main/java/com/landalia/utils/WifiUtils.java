/*
 * Wraps the application's WifiManager and ConnectivityManager to check connections, scan, and add
 * or remove saved networks. getInstance caches one instance and rebuilds it when the system Wi-Fi
 * service object changes. The static isWifiConnected and isMobileConnected use the Context they
 * are passed. Network names are compared without quotes through unquote, while connectWifi writes
 * them quoted, as the framework stores them.
 */
package com.landalia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.landalia.global.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: the network it is on, the scan list, joining and leaving a network.
 * Encryption types are those of the add-device screens: 0 open, 1 WEP, 2 WPA.
 */
public class WifiUtils {
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static WifiUtils instance;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    /** Follows the running application, so the managers are those of MyApp.app. */
    public static synchronized WifiUtils getInstance() {
        // Compares by reference with the current WIFI_SERVICE object; if it differs, both managers
        // are fetched again, otherwise the cached ones are reused.
        if (instance == null || instance.wifiManager != MyApp.app.getSystemService(Context.WIFI_SERVICE)) {
            instance = new WifiUtils();
            instance.wifiManager = (WifiManager) MyApp.app.getSystemService(Context.WIFI_SERVICE);
            instance.connectivityManager = (ConnectivityManager) MyApp.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return instance;
    }

    public static boolean isWifiConnected(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isActiveType(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only the active network counts, so with both Wi-Fi and mobile up, just the type the
        // system routes through returns true.
        return info != null && info.isConnected() && info.getType() == type;
    }

    /** the phone has a working network connection */
    public boolean isConnectNetwork() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public WifiInfo getConnectWifiInfo() {
        // Passes the raw WifiInfo through, with the SSID still in its quoted form.
        return wifiManager.getConnectionInfo();
    }

    /** name of the Wi-Fi the phone is on, without quotes; "" when none */
    public String getConnectWifiName() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return "";
        }
        String ssid = unquote(info.getSSID());
        // The system reports "<unknown ssid>" when the name can't be read; that case and null both
        // give "".
        return ssid == null || UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    public boolean isConnectWifi(String ssid) {
        // An empty name never matches, so isConnectWifi("") is false even when no network is
        // joined and the current name is also "".
        return !TextUtils.isEmpty(ssid) && ssid.equals(getConnectWifiName());
    }

    /** the phone is on a device's own hotspot */
    public boolean isConnectAP() {
        return ApUtils.isApWifi(getConnectWifiName());
    }

    /** starts a scan and returns the latest results */
    public List<ScanResult> getLists() {
        // Scanning needs Wi-Fi on, so it is switched on first. startScan is asynchronous, so the
        // results may come from an earlier scan; a null list becomes an empty one.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * Joins a network; an empty password joins it as an open network. A saved configuration of
     * the same name is replaced.
     */
    public void connectWifi(String ssid, String password, int type) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Removing the saved entry first keeps an old password or key type from being reused for
        // this name.
        WifiConfiguration old = findConfiguration(ssid);
        if (old != null) {
            wifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        // Plain-text SSIDs and keys are given in quotes, so Home becomes "Home" with quotes.
        config.SSID = "\"" + ssid + "\"";
        // An empty password makes the network open whatever type says. Any type other than 0 or 1
        // is treated as WPA, so type 2 and type 5 behave alike.
        if (TextUtils.isEmpty(password) || type == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 1) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when it rejects the configuration, and then nothing is enabled;
        // enableNetwork with true disables the other saved networks so the phone joins this one.
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    /** leaves the network and forgets it, when the phone is on it */
    public void disConnectWifi(String ssid) {
        // Acts only when the phone is on this network; otherwise nothing is disabled, removed or
        // disconnected.
        if (!isConnectWifi(ssid)) {
            return;
        }
        WifiConfiguration config = findConfiguration(ssid);
        if (config != null) {
            wifiManager.disableNetwork(config.networkId);
            wifiManager.removeNetwork(config.networkId);
        }
        wifiManager.disconnect();
    }

    /**
     * Does the same as disConnectWifi.
     */
    public void DisConnectWifi(String ssid) {
        disConnectWifi(ssid);
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // Saved SSIDs are held quoted, so they are unquoted before they are compared with the
            // plain name.
            if (ssid.equals(unquote(config.SSID))) {
                return config;
            }
        }
        return null;
    }

    private static String unquote(String ssid) {
        // The length check leaves a lone quote character unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
