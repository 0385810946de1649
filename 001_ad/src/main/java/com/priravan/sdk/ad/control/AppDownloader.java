/*
 * Starts and tracks APK downloads for a URL and launches the installer once a download has
 * finished. checkAndDown is the entry point. It asks getDownloadState, which polls the system
 * DownloadManager with three status queries matched on the exact request URI. It then shows a
 * toast, hands off to doInstall, or starts a download through DownloadManager or through a browser
 * intent. doInstall checks the finished APK with PackageManager; when the APK cannot be parsed, it
 * removes it and enqueues it again, leaving the new id in redownloadId for checkAndDown to return.
 * Toasts are posted to the activity's UI thread, so callers may run on another thread.
 */
package com.priravan.sdk.ad.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.sdk.ad.main.AdBaseView;
import com.priravan.sdk.ad.util.Logger;

import java.io.File;

public class AppDownloader {
	private Context context;	
	private DownloadManager downloadManager;
	private Activity activity;
	/** The id of the download that doInstall started again for an unusable APK, else -1. */
	private long redownloadId = -1;
	/**
	 * Status codes for getDownloadState. It only ever returns SUCCESSFUL, RUNNING, WAITING (for
	 * pending system downloads) and PAUSED, and PAUSED also covers failed, unknown or absent
	 * downloads.
	 */
	public static final int DOWNLOAD_STATUS_FAILED = 0;
    public static final int DOWNLOAD_STATUS_PAUSED = 1;
    public static final int DOWNLOAD_STATUS_PENDING = 2;
    public static final int DOWNLOAD_STATUS_RUNNING = 3;
    public static final int DOWNLOAD_STATUS_SUCCESSFUL = 4;
    public static final int DOWNLOAD_STATUS_WAITING = 5;

	/**
	 * downloadManager is only fetched on API 9 and up. When it is null every query method returns
	 * false, so getDownloadState reports PAUSED and checkAndDown takes the browser path.
	 */
	public AppDownloader(Activity context) {
		this.context = context;
		this.activity = context;
        if(Build.VERSION.SDK_INT >= 9){
            downloadManager = (DownloadManager) this.context.getSystemService(context.DOWNLOAD_SERVICE);
        }
	}
		
	/**
	 * 检查下载
	 */
	public long checkAndDown(String requestUrl) {
		// Returns the DownloadManager id only when a new system download is enqueued, also when
		// doInstall fetches an unusable APK again, otherwise -1.
		int state = getDownloadState(requestUrl);
		// RUNNING and WAITING stand for the system's running and pending states, so a repeat call
		// while the file is still being fetched only shows a toast and returns -1.
		if (state == AppDownloader.DOWNLOAD_STATUS_RUNNING || state == AppDownloader.DOWNLOAD_STATUS_WAITING) {
			// 正在下载中
			showToast("软件正在下载", Toast.LENGTH_SHORT);
		} else if (state == AppDownloader.DOWNLOAD_STATUS_SUCCESSFUL) {
		    // 下载完成
			redownloadId = -1;
			doInstall(requestUrl);
			return redownloadId;
		} else {				
			// SDK_INT > 8 means API 9, the first level with DownloadManager. Every state except
			// running, pending and successful reaches this branch and starts a new download.
			if(Build.VERSION.SDK_INT > 8){
				showToast("开始下载...", Toast.LENGTH_SHORT);
		        Logger.i("开始下载..." + Build.VERSION.SDK_INT);
				return downloadAppBySys(requestUrl);
			}
		    Logger.i("开始下载..." + Build.VERSION.SDK_INT);
			showToast("开始下载...", Toast.LENGTH_SHORT);
			// Below API 9 the URL is handed to whatever app views it, so there is no download id
			// and the method falls through to return -1.
			downloadAppByIE(requestUrl);
		}
		return -1;
	}	
		
		/**
		 * Uses runOnUiThread so it can be called from a worker thread; with no activity it does
		 * nothing.
		 */
		private void showToast(final String message, final int duration) {    
		    if (activity != null) {    
		        activity.runOnUiThread(new Runnable() { 
		        @Override    
		        public void run() {    
		        	Toast.makeText(activity, message,Toast.LENGTH_SHORT).show();    
		        }    
		        });    
		    }    
		}
		
		 /**
		  * Opens the URL with an ACTION_VIEW intent in a new task and leaves the download to the
		  * app that handles it. A URL not starting with "http" (which still admits "https") is
		  * dropped without a toast. A null URL throws inside the try and ends in the failure
		  * toast.
		  */
		 public void downloadAppByIE(String requestUrl) {
		        try {
		            Intent i = new Intent();     
		            i.setAction(Intent.ACTION_VIEW);  
		            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
		            if (!requestUrl.startsWith("http"))
		                return;  

		                i.setData(Uri.parse(requestUrl)); 
		            context.startActivity(i);
		        } catch (Exception e) {
		            Logger.e(e);
		            showToast("下载失败", Toast.LENGTH_SHORT);
		        }
		    }
			
			@TargetApi(9)
				@SuppressLint("NewApi")
		    public long downloadAppBySys(String requestUrl) {
		        try {

		            // Any failure here, such as a null downloadManager or a URI that Request
		            // rejects, is logged and gives -1.
		            Uri uri = Uri.parse(requestUrl);
		            Request request = new Request(uri);
		            request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI); 
		            request.setAllowedOverRoaming(false); 
		            request.setShowRunningNotification(true);
		            request.setVisibleInDownloadsUi(true);             
		            request.setMimeType("application/vnd.android.package-archive");
		            // The file name is the URL's hashCode in decimal, so the same URL always maps
		            // to the same name; for example, a hash of -42 gives "-42.apk".
		            String fileName = String.valueOf(requestUrl.hashCode());
		            request.setDestinationInExternalPublicDir(AdBaseView.downloadPath, fileName+ ".apk");
		            // Shows the notification while the download runs and keeps it after
		            // completion.
		            request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		            
		            return downloadManager.enqueue(request);
		        } catch (Exception e) {
		            Logger.e(e);
		        }
		        return -1;   
		    }
			
			/**
			 * The checks run in a fixed order with successful first, so a URL that has both a
			 * finished row and a running row reports SUCCESSFUL. Each check runs its own query, so
			 * the result is a snapshot that can change between calls.
			 */
			public  int getDownloadState(String requestUrl) {
		    	if(isDownloadSuccessful(requestUrl)){
		    	 	return AppDownloader.DOWNLOAD_STATUS_SUCCESSFUL;
		    	}
		    	else if(isDownloadRunning(requestUrl)){
		    		return AppDownloader.DOWNLOAD_STATUS_RUNNING;
		    	}
		    	else if(isDownloadPending(requestUrl)){
		    		return AppDownloader.DOWNLOAD_STATUS_WAITING;
		    	}
		    	else return AppDownloader.DOWNLOAD_STATUS_PAUSED;		
		    }

				/**
				 * Scans every successful row and compares COLUMN_URI to the URL with exact string
				 * equality, so a URL that differs only in case or a trailing slash does not match.
				 * The first match wins, and query errors are logged and give false.
				 */
				public boolean isDownloadSuccessful(String url) {
					if (TextUtils.isEmpty(url)) return false; 

					Cursor cursor = null;
					if (null == downloadManager) return false;
					try {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
						cursor = downloadManager.query(query);

						if (cursor == null)
							return false;
						int uri_Col = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

						while(cursor.moveToNext()) {
							Logger.d("已完成的下载地址：" + cursor.getString(uri_Col));
							if (url.equals(cursor.getString(uri_Col))) {
								cursor.close();
								return true;
							}
						}
						cursor.close();
						// Setting the cursor to null after closing it tells the finally block that
						// it is already closed.
						cursor = null;
					} catch (Exception e) {
						Logger.e(e);
					} finally {
						if (cursor != null)
							cursor.close();
					}
			
					return false;
				}

				@SuppressLint("NewApi")
				public boolean isDownloadRunning(String url) {
					if (TextUtils.isEmpty(url)) return false; 

					Cursor cursor = null;
					if (null == downloadManager) return false;
					try {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
						cursor = downloadManager.query(query);
						if (cursor == null)
							return false;

						int uri_Col = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

						while(cursor.moveToNext()) {
							if (url.equals(cursor.getString(uri_Col))) {
								cursor.close();
								return true;
							}
						}
						cursor.close();
						cursor = null;
					} catch (Exception e) {
						Logger.e(e);
					} finally {
						if (cursor != null)
							cursor.close();
					}
			
					return false;
				}

				@SuppressLint("NewApi")
				public boolean isDownloadPending(String url) {
					Cursor cursor = null;
					if (TextUtils.isEmpty(url)) return false; 
					if (null == downloadManager) return false;
					try {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterByStatus(DownloadManager.STATUS_PENDING);

						cursor = downloadManager.query(query);
						if (cursor == null)
							return false;

						int uri_Col = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

						while(cursor.moveToNext()) {
							if (url.equals(cursor.getString(uri_Col))) {
								cursor.close();
								return true;
							}
						}
						cursor.close();
						cursor = null;
					} catch (Exception e) {
						Logger.e(e);
					} finally {
						if (cursor != null)
							cursor.close();
					}
					return false;
				}
				
				@SuppressLint("NewApi")
				public boolean doInstall(String url) {
					if (TextUtils.isEmpty(url)) return false; 
					if (null == downloadManager) return false;

					Cursor cursor = null;
					try {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

						cursor = downloadManager.query(query);
						if (cursor == null)
							return false;
						int uri_Col = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
						int localUri_Col = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
						int id_Col = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
						while(cursor.moveToNext()) {
							if (!url.equals(cursor.getString(uri_Col)))
								continue;

							String apkFilePath = cursor.getString(localUri_Col).substring(7, cursor.getString(localUri_Col).length());

							// 检测已下载的apk文件是否可用
							PackageManager pManager = context.getPackageManager();
							// A null PackageInfo means the archive cannot be parsed, for example a
							// truncated or non-APK file.
							PackageInfo pInfo = pManager.getPackageArchiveInfo(apkFilePath, 0);
							boolean apkFileAvailable = (null != pInfo);
							if (!apkFileAvailable) {
								// 删除已下载的无效安装文件
								long downloadId = cursor.getLong(id_Col);
					            // Removing the row also removes its file, so the next successful
					            // query will not find the broken copy again.
					            downloadManager.remove(downloadId);

					            if(Build.VERSION.SDK_INT > 8){
						            showToast("开始下载...", Toast.LENGTH_SHORT);
					            	redownloadId = downloadAppBySys(url);
					            } else {
					            	showToast("开始下载...", Toast.LENGTH_SHORT);
					            	downloadAppByIE(url);
					            }
					            // Returns false even though a new download has started;
					            // checkAndDown reads redownloadId to get its id.
					            return false;
							}
							Intent i = new Intent(Intent.ACTION_VIEW);
							if (context.getApplicationInfo().targetSdkVersion >= 24 && Build.VERSION.SDK_INT>=24) {
								i.setDataAndType(FileProvider.getUriForFile(context, AdBaseView.fileProviderAuthority,new File(apkFilePath)), "application/vnd.android.package-archive");
								i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							} else {
								i.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
							}
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
							context.startActivity(i);
							return true;
						}
						cursor.close();
						cursor = null;
					} catch (Exception e) {
						Logger.e(e);
					} finally {
						if (cursor != null)
							cursor.close();
					}

					return false;
				}
}
