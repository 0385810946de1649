/*
 * Defines a single callback: downSuccess receives the id of a finished system download.
 */
package com.priravan.sdk.ad.control;

/**
 * 下载完成监听，ApkDownloader在系统下载完成时把下载id分发给每个监听
 */
public interface DownloadCompleteListener {

    public void downSuccess(Long id);
}
