/*
 * Tells whether the device is on mobile data or on Wi-Fi from the active network's type and
 * connected state; the Wi-Fi check also requires the Wi-Fi radio to be on. Each getInstance call
 * builds a new object, and each one also overwrites the static wifiManager that every instance
 * reads.
 */
package com.priravan.sdk.middle.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Tells which kind of network is active. A light wrapper, made anew per call, so it always reads
 * the current state of the given context's services.
 */
public class Connectivity {

    /**
     * Public and static, and replaced by every new instance, so isWifiConnected uses whichever
     * manager was stored last.
     */
    public static WifiManager wifiManager;

    private ConnectivityManager mConnectivityManager;

    private Connectivity(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi service comes from the application context, while the connectivity service
        // comes from the context exactly as it was passed in.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static Connectivity getInstance(Context context) {
        return new Connectivity(context);
    }

    /**
     * Null when there is no active network.
     */
    public NetworkInfo getActiveNetworkInfo() {
        return mConnectivityManager.getActiveNetworkInfo();
    }

    /**
     * True when the active network is a connected mobile (cellular) one.
     */
    public boolean isMobileConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
    }

    /**
     * True when the active network is a connected Wi-Fi one and Wi-Fi is switched on.
     */
    public boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()
                && wifiManager != null && wifiManager.isWifiEnabled();
    }
}
