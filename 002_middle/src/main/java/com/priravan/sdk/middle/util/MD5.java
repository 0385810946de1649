package com.priravan.sdk.middle.util;

import com.priravan.sdk.ad.util.Md5Util;

/**
 * The user centre's name for the ad part's MD5 helper: encodeToString(String | File) gives the
 * lowercase hex digest, or null on failure.
 */
public class MD5 extends Md5Util {
}
