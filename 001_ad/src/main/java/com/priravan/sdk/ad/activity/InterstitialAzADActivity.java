/*
 * Full-screen activity that shows an InterstitialAdView built from the icon URL in its launch
 * intent and reports the user's choice to InterAdDispatcher. closeAd and openAd send the close or
 * click event keyed by the tip-time extra and then finish. Back presses are swallowed, and a
 * second onResume also finishes the screen.
 */
package com.priravan.sdk.ad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.sdk.ad.control.InterAdDispatcher;
import com.priravan.sdk.ad.control.InterAdListener;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.InterstitialAdView;

public class InterstitialAzADActivity extends BaseActivity {
	private InterstitialAdView adView;
	private long adId;
	private long tipTime;
	private String iconUrl;
	private boolean hasResumed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasResumed = false;
		Intent intent = getIntent();
		if(intent == null) {
			finish();
			return;
		}
		// Both extras default to 0 when absent, and only tipTime is passed on to the dispatcher.
		adId = intent.getLongExtra("INTER_AD_ADID", 0l);
		tipTime = intent.getLongExtra("INTER_AD_TIP_TIME", 0l);
		Logger.e("---intent---adid---"+adId+"======="+tipTime);
		iconUrl = intent.getStringExtra("INTER_AD_ICONURL");
		adView = new InterstitialAdView(this, iconUrl);
		setContentView(adView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows creation. Any later one means the user left and came back, so
		// the ad closes without a callback.
		if(hasResumed) {
			finish();
		}
		hasResumed = true;
	}
	
	@Override
	public void onBackPressed() {}
	
	public void closeAd() {
		InterAdDispatcher.getInstance().callback(tipTime, InterAdListener.INTER_AD_CLOSE,null,null);
		finish();
	}
	
	public void openAd(View view, MotionEvent event) {
		InterAdDispatcher.getInstance().callback(tipTime,InterAdListener.INTER_AD_CLIK,view,event);
		finish();
	}
}
