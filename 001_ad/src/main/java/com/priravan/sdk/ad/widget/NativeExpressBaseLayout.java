/*
 * Base for the feed ad layouts: keeps the AzNativeExpressView they report to and their text sizes
 * in dp.
 */
package com.priravan.sdk.ad.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.priravan.sdk.ad.main.AzNativeExpressView;

/**
 * 封装信息流父布局文件
 *
 */
public class NativeExpressBaseLayout extends LinearLayout{

	public AzNativeExpressView nativeExpressView;
	
	public final float textSizeL = 18;
	public final float textSizes = 14;
	public final float textSizes12 = 12;
	
	public NativeExpressBaseLayout(Context context, AzNativeExpressView expressAd) {
		super(context);
		nativeExpressView = expressAd;
	}

	public int dip2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
		// plus 0.5 gives 11.
		return (int) (dpValue * scale + 0.5f);		
	}

}
