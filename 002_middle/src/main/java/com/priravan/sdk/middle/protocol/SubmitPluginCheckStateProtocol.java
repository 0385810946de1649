/*
 * Reports the outcome of a plugin check to the server under SUBMIT_PLUGIN_CHECK_STATE: the jar
 * version, the old plugin's version, MD5 and state, and the new plugin's version and MD5. The
 * reply body is not parsed, so getData() stays null and only the code from request() reflects the
 * outcome.
 */
package com.priravan.sdk.middle.protocol;

import android.content.Context;

import org.json.JSONObject;

public class SubmitPluginCheckStateProtocol extends MarketJsonProtocol<Object> {
	
	private static final String KEY = "SUBMIT_PLUGIN_CHECK_STATE";
	private static final String OLD_JAR_VER = "OLD_JAR_VER";
	private static final String OLD_PLUGIN_VER = "OLD_PLUGIN_VER";
	private static final String OLD_PLUGIN_MD5 = "OLD_PLUGIN_MD5";
	private static final String OLD_PLUGIN_STATE = "OLD_PLUGIN_STATE";
	private static final String NEW_PLUGIN_VER = "NEW_PLUGIN_VER";
	private static final String NEW_PLUGIN_MD5 = "NEW_PLUGIN_MD5";
	
	private int mJarVer;
	private int mOldPluginVer;
	private String mOldPluginMd5;
	private int mNewPluginVer;
	private String mNewPluginMd5;
	private int mPluginState;
	
	public SubmitPluginCheckStateProtocol(Context context, int jarver, int oldPluginVer, String oldMd5,int newPluginVer, String newMd5, int pluginState) {
		super(context);
		
		this.mJarVer = jarver;
		this.mOldPluginVer = oldPluginVer;
		this.mOldPluginMd5 = oldMd5;
		this.mNewPluginVer = newPluginVer;
		this.mNewPluginMd5 = newMd5;
		this.mPluginState = pluginState;
	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	public void createJsonData(JSONObject json) throws Exception {
		
		// The single jar version is sent under OLD_JAR_VER, and no field carries a new jar
		// version.
		json.put(OLD_JAR_VER, this.mJarVer);
		json.put(OLD_PLUGIN_VER, mOldPluginVer);
		json.put(OLD_PLUGIN_MD5, mOldPluginMd5);
		json.put(OLD_PLUGIN_STATE, mPluginState);
		json.put(NEW_PLUGIN_VER, mNewPluginVer);
		json.put(NEW_PLUGIN_MD5,mNewPluginMd5);
	}

	@Override
	public Object onResponse(int code, JSONObject response) {
		return null;
	}

}
