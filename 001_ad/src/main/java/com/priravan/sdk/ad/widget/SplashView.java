package com.priravan.sdk.ad.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.sdk.ad.info.AdInfo;
import com.priravan.sdk.ad.main.AzSplashAd;
import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.DisplayUtil;

/**
 * 开屏广告视图：全屏广告图，右上角显示剩余秒数，倒计时getDelayTimes()秒后关闭广告
 */
public class SplashView extends RelativeLayout implements View.OnClickListener {

	private AzSplashAd splashAd;
	private GifImageView adImage;
	private TextView countdownView;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int remainSeconds;

	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			remainSeconds--;
			if (remainSeconds > 0) {
				countdownView.setText(remainSeconds + "s");
				handler.postDelayed(this, 1000);
			} else {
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

		remainSeconds = splashAd.getDelayTimes();
		countdownView = new TextView(activity);
		countdownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		countdownView.setTextColor(DisplayUtil.COLOR_WHITE);
		countdownView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
		countdownView.setGravity(Gravity.CENTER);
		countdownView.setText(remainSeconds + "s");
		LayoutParams countP = new LayoutParams(DensityUtils.dip2px(activity, 40), DensityUtils.dip2px(activity, 24));
		countP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		countP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countP.setMargins(0, margin, margin, 0);
		addView(countdownView, countP);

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
		if (v == adImage) {
			splashAd.openAd();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(countdown);
	}
}
