/*
 * Asks the server whether the installed plugin, identified by jar version, plugin version, MD5 and
 * signature value, is valid, and turns the reply into a Boolean. createJsonData adds these fields
 * to the base envelope. onResponse Base64-decodes the DATA field, decrypts it with RSACryption and
 * the update protocol's PUB_KEY, and reads the resulting JSON object.
 */
package com.priravan.sdk.middle.protocol;

import android.content.Context;

import com.priravan.sdk.ad.util.Base64;
import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.RSACryption;

import org.json.JSONObject;

public class CheckValidProtocol extends MarketJsonProtocol<Boolean> {

	private final String KEY = "CHECK_PLUGIN_VALID";
	private final String SDK_JAR_VERSION = "SDK_JAR_VERSION";
	private final String SDK_PLUGIN_VERSION = "SDK_PLUGIN_VERSION";
	private final String GAME_PKGNAME = "GAME_PKGNAME";
	private final String SDK_MD5 = "SDK_MD5";
	private final String VALID = "VALID";
	private final String SIGN_VALUE = "SIGN_VALUE";

	private int mPluginVer;
	private int mJarVer;
	private String mPluginMD5;
	private String mSign;

	public CheckValidProtocol(Context context, int jarVer, int ver, String md5,
			String sign) {
		super(context);
		this.mPluginVer = ver;
		this.mPluginMD5 = md5;
		this.mJarVer = jarVer;
		this.mSign = sign;
	}

	@Override
	public void createJsonData(JSONObject json) throws Exception {

		json.put(SDK_JAR_VERSION, mJarVer);
		json.put(SDK_PLUGIN_VERSION, mPluginVer);
		json.put(SDK_MD5, mPluginMD5);
		json.put(GAME_PKGNAME, mContext.getPackageName());
		json.put(SIGN_VALUE, mSign);
	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	public Boolean onResponse(int code, JSONObject json) throws Exception {

		boolean bRet = true;

		try {

			String data = json.optString(MarketJsonProtocol.DATA);
			byte[] dataEncy = Base64.decode(data);
			dataEncy = RSACryption.rsaDecrypt(dataEncy, PluginUpdateProtocol.PUB_KEY);

			String newData = new String(dataEncy);
			LogUtils.i("check plugin valid response: " + newData);

			json = new JSONObject(newData);

			String sign = json.optString(SIGN_VALUE);

			// The reply must echo the same SIGN_VALUE that was sent. A null mSign throws here, and
			// the catch turns that into false.
			if (!this.mSign.equals(sign)) {
				bRet = false;
			}

			// 0 means the plugin is valid
			int valid = json.optInt(VALID);

			if (valid != 0) {
				bRet = false;
			}

		} catch (Exception e) {
			// Any failure to decode, decrypt or parse counts as invalid, so true comes back only
			// when both the signature check and the VALID check pass.
			bRet = false;
			LogUtils.e(e);
		}

		return bRet;
	}

}
