/*
 * Starts APK downloads through AppDownloader and reacts to the system download-complete broadcast.
 * The constructor registers a receiver on the given context. Each broadcast's download id goes to
 * every listener that downApk added. If that id is one downApk recorded, the finished file is
 * looked up in DownloadManager and an install activity is started. On API 24+, when the app also
 * targets 24+, the file is wrapped in a FileProvider content URI with read permission granted;
 * otherwise a file URI is used.
 */
package com.priravan.sdk.ad.control;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.priravan.sdk.ad.main.AdBaseView;
import com.priravan.sdk.ad.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkDownloader {

    /**
     * Registered in the constructor and never unregistered in this class, so it stays active for
     * as long as that context lives.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Each downApk call adds one listener and none are removed, so every listener hears every
     * later completion, including completions of other downloads.
     */
    private List<DownloadCompleteListener> downloadListeners ;
    public Context context;

    public ApkDownloader(Context context) {
        downloadListeners = new ArrayList<DownloadCompleteListener>();
        this.context = context;
        // The filter includes only ACTION_DOWNLOAD_COMPLETE, so this registration never delivers
        // the notification-clicked branch below.
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    handleDownloadComplete(intent,context);
                    Logger.e("----下载完成");
                } else if (intent.getAction().equals(
                        DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                    // 通知点击暂不处理
                }

            }
        };
        context.registerReceiver(downloadReceiver, filter);
    }

    public static ApkDownloader instance;

    /**
     * Keeps the first context passed in; contexts given on later calls are ignored.
     */
    public static ApkDownloader getInstance(Context context) {
        if (instance == null)
            instance = new ApkDownloader(context);
        return instance;
    }

    /**
     * Ids returned by downApk; only broadcasts carrying one of these ids lead to the install
     * prompt.
     */
    private List<Long> completedIds = new ArrayList<Long>();

    private void handleDownloadComplete(Intent intent,Context context) {
        // Defaults to -1 when the broadcast lacks the extra, and -1 matches no recorded id because
        // only positive ids are stored.
        long downloadId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        //分发
        for (int i = 0; i < downloadListeners.size(); i++) {
            DownloadCompleteListener dl = downloadListeners.get(i);
            // Runs for every completed id, before checking whether the download belongs to this
            // class.
            dl.downSuccess(downloadId);
        }
        if (completedIds != null && completedIds.size() > 0) {
            for (int i = 0; i < completedIds.size(); i++) {
                // Comparing the stored Long with a long unboxes it, so the ids compare
                // numerically.
                if (completedIds.get(i) == downloadId) {
                    DownloadManager downloadManager = (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE);

                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    Uri privateUri = downloadManager.getUriForDownloadedFile(downloadId);
                    DownloadManager.Query query = null;
                    Cursor c = null;
                    String fileName = null;
                    try {
                        query = new DownloadManager.Query();
                        // Filtering by successful status means a failed download yields no row,
                        // and the method returns without prompting.
                        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                        query.setFilterById(downloadId);
                        c = downloadManager.query(query);
                        if (c == null || !c.moveToFirst()) {
                            // The finally block below still closes a non-null cursor after this
                            // return.
                            return;
                        }
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        long rowId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                        if (this.context.getApplicationInfo().targetSdkVersion >= 24 && Build.VERSION.SDK_INT >= 24) {
                            String fileUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (fileUriString != null) {
                                fileName = Uri.parse(fileUriString).getPath();
                            }
                        } else {
                            if (downloadId == rowId) {
                                fileName = c.getString(columnIndex).substring(7, c.getString(columnIndex).length());
                                privateUri = Uri.parse("file://" + fileName);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    if (this.context.getApplicationInfo().targetSdkVersion >= 24 && Build.VERSION.SDK_INT >= 24) {
                        // The authority comes from AdBaseView and must match a FileProvider
                        // declared for the app.
                        promptInstall.setDataAndType(FileProvider.getUriForFile(context, AdBaseView.fileProviderAuthority, new File(fileName)), "application/vnd.android.package-archive");
                        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        promptInstall.setDataAndType(privateUri, "application/vnd.android.package-archive");
                    }
                    // NEW_TASK is required because the context used here need not be an Activity.
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(promptInstall);
                }
            }
        }

    }
    
    
    

    public long downApk(String url, Activity activity,DownloadCompleteListener dl) {
        downloadListeners.add(dl);
        AppDownloader appDownloader = new AppDownloader(activity);
        // A non-positive id is treated as no download started and is not tracked for the install
        // prompt.
        long refId = appDownloader.checkAndDown(url);
        if (refId > 0)
            completedIds.add(refId);
        return refId;
    }
}
