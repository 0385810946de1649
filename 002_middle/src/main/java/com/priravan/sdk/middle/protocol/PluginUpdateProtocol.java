/*
 * Asks the server whether a newer plugin build exists for the given jar version, plugin version,
 * MD5, delta-update permission and timestamp, and parses the answer into an UpdateInfo. The DATA
 * field of a 200 reply is Base64-decoded, decrypted with RSACryption and PUB_KEY, and read as a
 * positional JSON array. Any other code, any parse failure or an incompatible support version
 * yields null.
 */
package com.priravan.sdk.middle.protocol;

import android.content.Context;

import com.priravan.sdk.middle.update.UpdateInfo;
import com.priravan.sdk.ad.util.Base64;
import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.RSACryption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdateProtocol extends MarketJsonProtocol<UpdateInfo> {

	/**
	 * CheckValidProtocol also uses this to decrypt its replies, so changing it affects both
	 * protocols.
	 */
	public final static String PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDb/RJMGYKVMMvL3VaCtxFY9rRndo8K4/gu08mDj7+9vBjBXOO1T7D4CLtOgfuV+ubSUwYJIwRVmIHHq3YIOnPlDSTUyOttQ0XCQ6u2CBKzhZD1mx7EbHkXF/kFzn1vbeLgmpR1sMLZNKkPcblDKckIUvzqAbwgqdn/xPvBwMjqlQIDAQAB";
	
	private final String SDK_JAR_VERSION = "SDK_JAR_VERSION";

	private final String SDK_PLUGIN_VERSION = "SDK_PLUGIN_VERSION";
	private final String SDK_MD5 = "SDK_MD5";
	private final String ALLOW_DELTA_UPDATE = "ALLOW_DELTA_UPDATE";
	private final String TIMESTAMP = "TIMESTAMP";
	
	private int mJarVersionCode;
	private int pluginVersion;
	private String md5;
	private boolean allowDeltaUpdate;
	private long mTimestamp;
	
	
	public PluginUpdateProtocol(Context context, int jarVc, int pluginVersion, String md5, boolean allowDeltaUpdate, long timestamp) {
		
		super(context);
		
		this.pluginVersion = pluginVersion;
		this.md5 = md5;
		this.mJarVersionCode = jarVc;
		this.allowDeltaUpdate = allowDeltaUpdate;
		this.mTimestamp = timestamp;
		
	}

	@Override
	public void createJsonData(org.json.JSONObject json) {
		
		try {
			
			json.put(SDK_JAR_VERSION, mJarVersionCode);
			json.put(SDK_PLUGIN_VERSION, pluginVersion);
			json.put(SDK_MD5, md5);
			json.put(ALLOW_DELTA_UPDATE, allowDeltaUpdate);
			json.put(TIMESTAMP, mTimestamp);
		} catch (JSONException e) {
			LogUtils.e(e);
		}
	}

	@Override
	protected String getkey() {
		return "SDK_PLUGIN_UPDATE";
	}

	@Override
	public UpdateInfo onResponse(int code, JSONObject json) {
		
		// Only a 200 reply is parsed; for example, 304 returns null without reading DATA.
		if (code != CODE_OK) {
			return null;
		}

		try {
			
			String data = json.optString(MarketJsonProtocol.DATA);
			byte[] edData = Base64.decode(data);
			byte[] deData = RSACryption.rsaDecrypt(edData, PUB_KEY);
			
			String newData = new String(deData);

			LogUtils.i("plugin update: " + newData);
			// Indices 0 to 6 are read with getX, which throws when a value is absent, and the
			// catch turns that into null. Indices 7, 8, 10 and 11 use optX and fall back to
			// defaults. A negative version code such as -7 is stored as 7.
			JSONArray array = new JSONArray(newData);
			UpdateInfo info = new UpdateInfo();
			// pkgName
			info.setPkgName("com.priravan.usercenter.plugin");
			// versionName
			info.setVersionName(array.getString(0));
			// versionCode
			info.setVersionCode(Math.abs(array.getInt(1)));
			// downloadUrl
			info.setDownloadUrl(array.getString(2));
			// isDeltaUpdate
			info.setIsDeltaUpdate(array.getInt(3) == 1);
			// deltaUrl
			info.setDeltaUrl(array.getString(4));
			// deltaSize
			info.setDeltaSize(array.getLong(5));
			// size
			info.setSize(array.getLong(6));
			// md5
			info.setMD5(array.optString(7));

			// 是否强制更新
			info.setForceUpdate(array.optInt(8) == 1);

			info.setClientTimestamp(array.optLong(10));

			// 插件的更新包与当前jar使用的兼容版本号
			int supportVer = array.optInt(11, 1);
			// A missing index 11 defaults to 1 and is accepted. Any other value, such as 2, makes
			// the update unusable and returns null.
			if (1 == supportVer) {
				return info;
			} else {
				LogUtils.e("------------------------------");
				LogUtils.e("插件的更新包与当前jar使用的兼容版本号不一致！！！");
				LogUtils.e("------------------------------");
				return null;
			}
			

		} catch (Exception e) {

			LogUtils.e(e);
			return null;
		}

	}

}
