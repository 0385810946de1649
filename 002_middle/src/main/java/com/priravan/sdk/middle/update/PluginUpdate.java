/*
 * Checks the server for a newer plugin build, then installs a matching copy already in the
 * external Download folder, opens an update screen, or starts a background download through the
 * SDK's reflective invoke. checkPluginUpdate drives the flow: it sends a PluginUpdateProtocol
 * request stamped with the current time, rejects replies whose echoed timestamp differs, and then
 * tries checkPluginFile before choosing between the screen and download. checkPluginFile copies
 * the found file to a temporary file beside the plugin path, checks its MD5 and the support_ver
 * meta-data, then moves it into place. mUpdateInfo is set by checkPluginUpdate and read by the
 * reporting thread, so a report can only be sent after a reply has been stored.
 */
package com.priravan.sdk.middle.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.plugin.framework.BySDKLibInvoke;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.manage.AgencyActivity;
import com.priravan.sdk.middle.manage.AnzhiSDK;
import com.priravan.sdk.middle.net.Connectivity;
import com.priravan.sdk.middle.protocol.MarketJsonProtocol;
import com.priravan.sdk.middle.protocol.PluginUpdateProtocol;
import com.priravan.sdk.middle.protocol.SubmitPluginCheckStateProtocol;
import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.MD5;
import com.priravan.sdk.middle.util.SysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PluginUpdate {
	/**无效的下载状态(下载管理器正常情况下的合法取值都是非负数)*/
	public static final int STATE_INVALID = -1;
	/**未下载*/
	public static final int STATE_NONE = 0;
	/**正在下载*/
	public static final int STATE_DOWNLOADING = 1;
	/**已添加到下载队列中，处于等待状态*/
	public static final int STATE_WAITING = 2;
	/**停止(暂停)状态*/
	public static final int STATE_PAUSED = 3;
	/**下载失败状态*/
	public static final int STATE_FAILED = 4;
	/**下载完成状态*/
	public static final int STATE_DOWNLOADED = 5;
	
	/**
	 * Set only from a successful reply in checkPluginUpdate; getUpdateInfo returns null until
	 * then.
	 */
	private Context mContext;
	private UpdateInfo mUpdateInfo;
	private String mPluginPkg;
	//获取插件管理器
    private PluginManager mPluginMgr;
    /**
     * Versions and MD5 of the jar and plugin now in use, sent with both the update request and the
     * state report.
     */
    private int mJarVc;
    private int mOldPluginVc;
	private String mOldPluginMd5;
	
	public PluginUpdate(Context context, int jarVc, String pluginPkgName, int oldPluginVC, String oldPluginMd5) {
		mContext = context;
		mJarVc = jarVc;
		mPluginPkg = pluginPkgName;
		mOldPluginVc = oldPluginVC;
		mOldPluginMd5 = oldPluginMd5;
		mPluginMgr = PluginManager.getInstance(context);
	}
	
	public UpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}
	
	/**
	 * 检查插件更新
	 * @return -1 返回数据无效, 0 插件文件已存在, 1 请求失败或无需处理, 2 非强制更新, 3 强制更新
	 */
	public int checkPluginUpdate() {
		// The server must echo this value back; for example, sending 1000 and receiving 999 makes
		// the method report state -1 and return -1.
		long timestamp = System.currentTimeMillis();
		PluginUpdateProtocol p = new PluginUpdateProtocol(mContext, mJarVc, mOldPluginVc, mOldPluginMd5, true, timestamp);
		int code = p.request();
		if (code == MarketJsonProtocol.CODE_OK) {
			try {
				mUpdateInfo = p.getData();
				if (mUpdateInfo!=null) {
					if (timestamp != mUpdateInfo.getClientTimestamp()) {
						submitPluginDownState(-1);
						return -1;
					}
					// A verified local file wins over any download, and the result is reported as
					// state 0.
					if (checkPluginFile(mUpdateInfo,mContext)) {
						//插件已存在,提交上报信息
						submitPluginDownState(0);
						return 0;
					} else {
						// A forced update is skipped when its version equals plugin_update_ver in
						// azuc_config.xml; the stored default of -1 only matches a server version
						// of -1.
						if (getPluginUpdatedVer() == mUpdateInfo.getVersionCode() && mUpdateInfo.isForceUpdate()) {
							Log.w("Anzhi_sdk_lib", "Plugin is updated!! ver: "+ mUpdateInfo.getVersionCode());
							return 1;
						} else {
							// On mobile data or for a forced update the user is shown the update
							// screen, with the silent flag cleared before the info is parcelled;
							// on other networks the download starts with no screen.
							boolean isMobile = Connectivity.getInstance(mContext).isMobileConnected();
							if (isMobile || mUpdateInfo.isForceUpdate()) {
								//移动网络或强制更新时,打开插件更新界面
								mUpdateInfo.setSilent(false);
								Intent intent = new Intent(mContext,AgencyActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("EXTRA_INFO", mUpdateInfo);
								intent.putExtra("EXTRA_SWITCH", true);
								intent.putExtra("EXTRA_SWITCH_ACTIVITY", "PLUGIN_UPDATE_ACTIVITY");
								mContext.startActivity(intent);
							} else {
								download(mUpdateInfo, mPluginPkg);
							}
							// The return value depends only on the force flag, whichever path was
							// taken above.
							if (mUpdateInfo.isForceUpdate()) {
								// 返回强制更新状态
								return 3;
							}
							return 2;
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including from the intent or download call, ends in the generic
				// result 1.
				LogUtils.e(e);
			}
		}
		return 1;
	}
	
	/**
	 * The values must stay in the same order as the Class array. The first long is the negated
	 * versionCode (57 becomes -57), and this object is passed last as the Object argument.
	 */
	public void download(UpdateInfo updateInfo,String pluginPkg) {
		AnzhiSDK.getInstance().invoke("updatePlugin", 
				new Class[]{long.class,String.class,String.class,boolean.class,String.class,long.class,long.class,int.class,String.class,String.class,boolean.class,boolean.class,Object.class}, 
				new Object[]{(long)-updateInfo.getVersionCode(), 
				pluginPkg, 
				updateInfo.getDownUrl(),
				updateInfo.isDeltaUpdate(),
				updateInfo.getDeltaurl(),
				updateInfo.getSize(),
				updateInfo.getDeltasize(),
				updateInfo.getVersionCode(),
				updateInfo.getVersionName(),
				updateInfo.getMD5(),
				updateInfo.isForceUpdate(),
				true,
				this});
	}
	
	/**
	 * 检查该插件文件是否存在于SD卡Download路径下且MD5校验成功,成功则拷贝到插件目录
	 * @param updateInfo
	 * @param mContext
	 * @return
	 */
	private boolean checkPluginFile(UpdateInfo updateInfo, Context mContext) {
		if (SysUtils.isSDCardAvailable()) {
			// For versionCode 57 this gives <external storage>/Download/azuc_plugin_57.
			String pluginPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"Download/azuc_plugin_"+updateInfo.getVersionCode();
			File f = new File(pluginPath);
			if (f!=null && f.exists()) {
				// All paths here come from PluginManager for the fixed package name, not from
				// mPluginPkg.
				String insidePath = mPluginMgr.getPluginPath("com.priravan.usercenter.plugin");
				//先将SD卡中的插件拷贝到插件目录下的临时文件,后续的校验与安装都基于该副本
				File tmpFile = new File(insidePath + ".tmp");
				LogUtils.d("copy SD plugin to cache start!");
				// Every failure path from here on deletes tmpFile, so no partial copy stays next
				// to the plugin.
				if (!copyFile(f, tmpFile)) {
					tmpFile.delete();
					return false;
				}
				String md5 = MD5.encodeToString(tmpFile);
				// An empty digest counts as an unreadable file and the local copy is not used.
				if(TextUtils.isEmpty(md5)){
					tmpFile.delete();
					return false;
				}
				LogUtils.i("sdcard exists plugin file md5="+md5+", online plugin md5="+updateInfo.getMD5());
				// On an MD5 mismatch the SD card file is kept and the method falls through to
				// return false.
				if (!md5.equals(updateInfo.getMD5())) {
					tmpFile.delete();
				} else {
					boolean isCompatible = true;
					try {
						//先检查apk的插件兼容性
						PackageInfo pkgInfo = mContext.getPackageManager().getPackageArchiveInfo(tmpFile.getAbsolutePath(), PackageManager.GET_META_DATA);
						// The meta-data check runs only when the archive parses on SDK levels
						// above 8; otherwise the file is treated as compatible. If meta-data
						// exists without support_ver, Bundle.getInt yields 0, which fails the
						// check.
						if(Build.VERSION.SDK_INT>8 && pkgInfo!=null && pkgInfo.applicationInfo!=null){
							Bundle metaData = pkgInfo.applicationInfo.metaData;
							if(metaData!=null){
								//读取兼容版本号
								int supportVer = metaData.getInt("support_ver");
								Log.i("Anzhi_sdk_lib", "supportVer="+supportVer);
								if(supportVer!=1){
									//SD卡中的插件与JAR所支持的兼容版本号不统一
									isCompatible = false;
									Log.e("Anzhi_sdk_lib", "SD卡中的插件与JAR所支持的兼容版本号不统一!!");
								}
							}
						}
					} catch (Exception e) {
						//解析失败时删除该插件文件
						f.delete();
						tmpFile.delete();
						isCompatible = false;
						LogUtils.e(e);
					}
					if(!isCompatible){
						tmpFile.delete();
						return false;
					}
					// The installed plugin is removed before the move, so a failed move leaves no
					// plugin at that path.
					File old = new File(insidePath);
					if(old.exists()) {
						old.delete();
					}
					File desFile = new File(mPluginMgr.getPluginPath("com.priravan.usercenter.plugin"));
					if(tmpFile.exists()) {
						//先将旧的dex文件删除
						File dexFile = new File(mPluginMgr.getPluginDexPath("com.priravan.usercenter.plugin"));
						// The result is only logged; a dex file that fails to delete does not stop
						// the install.
						boolean delOk = dexFile.delete();
						LogUtils.d("del old dex file: " + delOk);
						// When renameTo fails, the bytes are copied instead and the temporary file
						// is removed either way.
						if (!tmpFile.renameTo(desFile)) {
							boolean copyOk = copyFile(tmpFile, desFile);
							tmpFile.delete();
							if (!copyOk) {
								return false;
							}
						}
						LogUtils.d("copy SD plugin to cache complete!");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies in 4 KB chunks and overwrites desFile. Any exception returns false and may leave a
	 * partial desFile, which callers delete. Both streams are closed in finally, even after a
	 * failure.
	 */
	private boolean copyFile(File srcFile, File desFile) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(desFile);
			byte[] buffer = new byte[1024*4];
			int len = 0;
			while((len = fis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			LogUtils.e(e);
			return false;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}
	
	/**
	 * 暂停插件下载
	 * @param aid
	 */
	protected void pausePluginDownload(long aid) {
		// Forwards to the SDK's pauseUpdatePlugin with this context and the given id.
		AnzhiSDK.getInstance().invoke("pauseUpdatePlugin", 
				new Class[]{Context.class,long.class}, 
				new Object[]{mContext,aid});
	}
	
	/**
	 * 下载任务创建时回调
	 * @param id 该下载请求的id
	 */
	@BySDKLibInvoke
	public void onDownloadCreated(long id) {
		
	}

	/**
	 * Called upon state change of the downloading task
	 * @param id The download request's id
	 * @param state <p>Possible values are
	 *            {@link #STATE_DOWNLOADING},
	 *            {@link #STATE_WAITING},
	 *            {@link #STATE_PAUSED},
	 *            {@link #STATE_FAILED} and
	 *            {@link #STATE_DOWNLOADED}.</p>
	 */
	@BySDKLibInvoke
	public void onDownloadStateChanged(long id, int state) {
	}

	/**
	 * Called upon download progress
	 * @param id
	 * @param read 该下载请求已下载的大小
	 * @param total 该下载请求的总大小，未知时为-1
	 */
	@BySDKLibInvoke
	public void onDownloadProgressed(long id, long read, long total) {
		
	}
	
	/**
	 * Called when the download task is deleted
	 * @param id The download request's id
	 */
	@BySDKLibInvoke
	public void onDownloadDeleted(long id) {
		
	}
	
	/**
	 * 在子线程中向服务器提交插件检查状态
	 * @param state 插件当前状态
	 */
	private void submitPluginDownState(final int state) {
		// Sends the report on a new thread without waiting for it or reading the result. The
		// thread dereferences mUpdateInfo, so callers must have set it first.
		new Thread(){
			@Override
			public void run() {
				SubmitPluginCheckStateProtocol p = new SubmitPluginCheckStateProtocol(mContext, mJarVc, mOldPluginVc, mOldPluginMd5, mUpdateInfo.getVersionCode(), mUpdateInfo.getMD5(), state);
				p.request();
			}
		}.start();
	}
	
	private int getPluginUpdatedVer(){
		SharedPreferences sp = mContext.getSharedPreferences("azuc_config.xml", Context.MODE_PRIVATE);
		// Returns -1 when no update version has been stored.
		return sp.getInt("plugin_update_ver", -1);
	}
}
