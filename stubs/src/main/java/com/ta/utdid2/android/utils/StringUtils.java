// Stand-in for the string helper of the device-id library the payment SDKs bring along.
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() <= 0;
	}
}
