/*
 * Sorts the active network into none, Wi-Fi or mobile and, for mobile, attaches the system default
 * proxy host and port, returning a new ApnInfo on every call. One lazily created instance keeps
 * only the application context, so each query reads the live connectivity state rather than a
 * cached one.
 */
package com.priravan.sdk.ad.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * 网络信息，给HttpClient决定是否走移动网络代理
 */
public class NetworkInfoManager {

    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    private static NetworkInfoManager instance;

    private Context context;

    private NetworkInfoManager(Context context) {
        // The application context is kept instead of the caller's, so the singleton never holds on
        // to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized NetworkInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkInfoManager(context);
        }
        return instance;
    }

    /**
     * 没有可用网络为NONE，WIFI不带代理，其余为移动网络，带系统默认代理（没有时为null、-1）
     */
    public ApnInfo getCurrentApnInfo() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is active but not available is reported as NONE, the same as having no
        // network.
        if (null == info || !info.isAvailable()) {
            return new ApnInfo(NetworkType.NONE, null, -1);
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new ApnInfo(NetworkType.WIFI, null, -1);
        }
        // Every type other than Wi-Fi reaches this line, so each of them is reported as MOBILE
        // together with the default proxy.
        return new ApnInfo(NetworkType.MOBILE, Proxy.getDefaultHost(), Proxy.getDefaultPort());
    }
}
