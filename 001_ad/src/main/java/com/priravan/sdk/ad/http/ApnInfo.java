/*
 * Holds a network type, a proxy host and a proxy port, all set once in the constructor and never
 * reassigned; NetworkInfoManager.getCurrentApnInfo builds a new one per call.
 */
package com.priravan.sdk.ad.http;

/**
 * 当前接入点信息：网络类型及移动网络的代理
 */
public class ApnInfo {

    private NetworkInfoManager.NetworkType netType;

    /**
     * Null for NONE and WIFI; for MOBILE it is the system default host, which may itself be null.
     */
    private String proxy;

    /** 代理端口，-1表示未设置 */
    private int port;

    public ApnInfo(NetworkInfoManager.NetworkType netType, String proxy, int port) {
        this.netType = netType;
        this.proxy = proxy;
        this.port = port;
    }

    public NetworkInfoManager.NetworkType getNetType() {
        return netType;
    }

    public String getProxy() {
        return proxy;
    }

    public int getPort() {
        return port;
    }
}
