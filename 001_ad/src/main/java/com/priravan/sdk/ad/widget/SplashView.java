/*
 * Full-screen splash that closes itself. The constructor lays out the image and the mark, starts
 * the image load, then posts a once-a-second countdown on the main-thread Handler that calls
 * closeAzAD when it runs out. When a touch on the image is released, its position goes to
 * setlocation before the click calls openAd. Leaving the window cancels the countdown.
 */
package com.priravan.sdk.ad.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.sdk.ad.info.AdInfo;
import com.priravan.sdk.ad.main.AzSplashAd;
import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.DisplayUtil;

/**
 * 开屏广告视图：全屏广告图，倒计时getDelayTimes()秒后关闭广告
 */
public class SplashView extends RelativeLayout implements View.OnClickListener {

	private AzSplashAd splashAd;
	private GifImageView adImage;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int remainSeconds;

	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			// The count is decremented before the test. With a delay of 3, the ticks at 1 s and 2
			// s leave 2 and 1, and the tick at 3 s reaches 0 and closes. A delay of 0 or less
			// closes on the first tick, after 1 s.
			remainSeconds--;
			if (remainSeconds > 0) {
				handler.postDelayed(this, 1000);
			} else {
				// The countdown does not reschedule itself here, so closeAzAD is called once per
				// countdown.
				splashAd.closeAzAD();
			}
		}
	};

	public SplashView(Activity activity, AdInfo adInfo, AzSplashAd splashAd) {
		super(activity);
		this.splashAd = splashAd;

		adImage = new GifImageView(activity);
		adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(adImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ImageView adMark = new ImageView(activity);
		adMark.setScaleType(ImageView.ScaleType.FIT_XY);
		adMark.setImageDrawable(DisplayUtil.getDrawable(activity, "azad_adti.png"));
		LayoutParams markP = new LayoutParams(DensityUtils.dip2px(activity, 28), DensityUtils.dip2px(activity, 16));
		markP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		markP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int margin = DensityUtils.dip2px(activity, 8);
		markP.setMargins(0, 0, margin, margin);
		addView(adMark, markP);

		// Read only once, in the constructor; a later change to the delay does not affect this
		// view.
		remainSeconds = splashAd.getDelayTimes();

		adImage.setOnClickListener(this);
		// Returning false lets the click still fire; the release position is recorded first.
		adImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SplashView.this.splashAd.setlocation(SplashView.this, event);
				}
				return false;
			}
		});

		DisplayUtil.setImageView(activity, adInfo.getIconUrl(), adImage);
		handler.postDelayed(countdown, 1000);
	}

	@Override
	public void onClick(View v) {
		// Opening the ad leaves the countdown running.
		if (v == adImage) {
			splashAd.openAd();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A detached splash never calls closeAzAD later. If it is attached again, the countdown
		// does not restart.
		handler.removeCallbacks(countdown);
	}
}
