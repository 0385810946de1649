/*
 * Reports an exception message and the ROM version to the server under KEY_EXCEPTION. The reply is
 * ignored, so callers only learn the code returned by request().
 */
package com.priravan.sdk.middle.protocol;

import android.content.Context;

import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.SysUtils;

import org.json.JSONObject;

public class ExceptionProtocol extends MarketJsonProtocol {
	
	public static final String KEY = "KEY_EXCEPTION";
	
	public static final String EXCEPTION = "EXCEPTION";
	public static final String ROMVERSION = "ROMVERSION";
	
	private String mException;

	public ExceptionProtocol(Context context,String exception) {
		super(context);
		
		this.mException = exception;
	}

	@Override
	public void createJsonData(JSONObject json) {
		
		try {
			//exceptionmsg
			json.put(EXCEPTION, mException);
			
			//romversion
			json.put(ROMVERSION, SysUtils.getRomversion());
			
		} catch (Exception e) {
			// JSON errors are logged and swallowed, so the request is still sent, carrying only
			// the base envelope fields.
			LogUtils.e(e);
		}

	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	public Object onResponse(int code, JSONObject json) {
		return null;
	}

}
