/*
 * Builds the banner's view tree in code and sends its input back to AzBannerAd. The ad image, a
 * bottom-right mark and a top-right close button are stacked in one FrameLayout. When a touch on
 * the image is released, its position goes to setlocation before the click calls openAd. The close
 * button removes the banner from its parent and then calls closeAzAD.
 */
package com.priravan.sdk.ad.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priravan.sdk.ad.info.AdInfo;
import com.priravan.sdk.ad.main.AzBannerAd;
import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.DisplayUtil;

/**
 * 横幅广告视图：320x50 dp的广告图，右上角关闭按钮，右下角广告标识
 */
public class AdBannerView extends FrameLayout implements View.OnClickListener {

	/**
	 * The controller that receives every click, every close and the touch position.
	 */
	private AzBannerAd bannerAd;
	private GifImageView adImage;
	private ImageView closeButton;

	public AdBannerView(Activity activity, AdInfo adInfo, AzBannerAd bannerAd) {
		super(activity);
		this.bannerAd = bannerAd;

		adImage = new GifImageView(activity);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams imageP = new LayoutParams(DisplayUtil.dip2px(activity, 320), DisplayUtil.dip2px(activity, 50));
		addView(adImage, imageP);

		ImageView adMark = new ImageView(activity);
		adMark.setScaleType(ImageView.ScaleType.FIT_XY);
		adMark.setImageDrawable(DisplayUtil.getDrawable(activity, "azad_adti.png"));
		LayoutParams markP = new LayoutParams(DensityUtils.dip2px(activity, 28), DensityUtils.dip2px(activity, 16), Gravity.BOTTOM | Gravity.RIGHT);
		markP.setMargins(0, 0, DensityUtils.dip2px(activity, 2), DensityUtils.dip2px(activity, 2));
		// In a FrameLayout, children added later draw above earlier ones, so the mark and the
		// close button sit on top of the ad image.
		addView(adMark, markP);

		closeButton = new ImageView(activity);
		closeButton.setImageDrawable(DisplayUtil.getDrawable(activity, "azad_ic_banner_ad_close_l.png"));
		LayoutParams closeP = new LayoutParams(DensityUtils.dip2px(activity, 16), DensityUtils.dip2px(activity, 16), Gravity.TOP | Gravity.RIGHT);
		closeP.setMargins(0, DensityUtils.dip2px(activity, 2), DensityUtils.dip2px(activity, 2), 0);
		addView(closeButton, closeP);

		// The mark has no listener and is not clickable, so a tap on it passes to the image
		// underneath and counts as an ad click.
		adImage.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// Returning false lets the click still fire; the release position is recorded first.
		adImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only the release is recorded; down and move events are ignored.
					AdBannerView.this.bannerAd.setlocation(AdBannerView.this, event);
				}
				return false;
			}
		});

		DisplayUtil.setImageView(activity, adInfo.getIconUrl(), adImage);
	}

	@Override
	public void onClick(View v) {
		// One onClick serves both listeners and tells them apart by comparing view references.
		if (v == adImage) {
			bannerAd.openAd();
		} else if (v == closeButton) {
			// A root view given by the game stays in place, so the banner takes itself out of it.
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}
			// closeAzAD runs after the removal, and it runs even when the banner had no parent.
			bannerAd.closeAzAD();
		}
	}
}
