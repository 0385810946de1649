/*
 * Callback contract for interstitial-ad events; the constants are the type codes, close and click,
 * passed as the type argument.
 */
package com.priravan.sdk.ad.control;

import android.view.MotionEvent;
import android.view.View;

public interface InterAdListener {
    public static final int INTER_AD_CLOSE = 1;
    public static final int INTER_AD_CLIK = 2;

    public void interCallByid(long id, int type, View view, MotionEvent event);


}
