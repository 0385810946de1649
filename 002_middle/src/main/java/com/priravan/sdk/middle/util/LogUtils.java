/*
 * setTag rewrites Logger's single static tag, so the output of every logger changes with it.
 */
package com.priravan.sdk.middle.util;

import com.priravan.sdk.ad.util.Logger;

/**
 * The user centre's logger: the ad part's Logger, with a settable tag.
 */
public class LogUtils extends Logger {

    public static void setTag(String tag) {
        Logger.tag = tag;
    }
}
