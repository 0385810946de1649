/*
 * Builds the full-screen interstitial layer: a 300×250 dp box centred in this view, holding the ad
 * picture, a close button at its top right and a small ad mark at its bottom right. Clicks on the
 * picture go to the owning activity's openAd together with the latest touch on the picture. Clicks
 * on the close button or on the area around the box go to closeAd.
 */
package com.priravan.sdk.ad.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.sdk.ad.activity.InterstitialAzADActivity;
import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.DisplayUtil;

/**
 * 插屏广告视图
 *
 */
public class InterstitialAdView extends RelativeLayout implements View.OnClickListener{

	private InterstitialAzADActivity activity;
	private GifImageView adImage;
	private ImageView closeButton;
	private MotionEvent lastTouchEvent;
	
	public InterstitialAdView(InterstitialAzADActivity activity, String url){
		super(activity);
		int adWidth = DisplayUtil.dip2px(activity, 300);
		int adHeight = DisplayUtil.dip2px(activity, 250);
		
		this.activity = activity;		
		RelativeLayout layout = new RelativeLayout(activity);
		
		 RelativeLayout.LayoutParams imagelayoutP = new RelativeLayout.LayoutParams(adWidth, adHeight);
		 imagelayoutP.addRule(RelativeLayout.CENTER_IN_PARENT);
		 addView(layout, imagelayoutP);
		
		 adImage = new GifImageView(activity);
         RelativeLayout.LayoutParams adImageP = new RelativeLayout.LayoutParams(adWidth, adHeight);
         adImageP.addRule(RelativeLayout.CENTER_IN_PARENT);
         layout.addView(adImage, adImageP);
         
         LayoutParams closeParams = new LayoutParams(DensityUtils.dip2px(activity, 20), DensityUtils.dip2px(activity, 20));
         closeParams.setMargins(0, DensityUtils.dip2px(activity, 7), DensityUtils.dip2px(activity, 7), 0);
         closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         closeButton = new ImageView(activity);
         closeButton.setImageDrawable(DisplayUtil.getDrawable(activity, "azad_ic_banner_ad_close_l.png"));
         layout.addView(closeButton, closeParams);
        
        adImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Registering this view too means taps that no clickable child takes, such as those
        // outside the centred box, end in closeAd.
        setOnClickListener(this);
        
        DisplayUtil.setImageView(activity, url, adImage);
        
        adImage.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The framework may recycle the event it passes in, so a copy is taken with
				// MotionEvent.obtain; returning false leaves the event to the view's normal
				// handling, so the click still fires.
				lastTouchEvent = MotionEvent.obtain(event);
				return false;
			}
		});
        
    	  ImageView img = new ImageView(activity);
          img.setScaleType(ImageView.ScaleType.FIT_XY);
          img.setImageDrawable(DisplayUtil.getDrawable(activity,"azad_adti.png"));
          int markWidth = DensityUtils.dip2px(activity, 28);
          int markHeight = DensityUtils.dip2px(activity, 16);
          LayoutParams markParams = new LayoutParams(markWidth, markHeight);
          markParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          int margin = DensityUtils.dip2px(activity, 8);
          markParams.setMargins(0, 0, margin, margin);
          layout.addView(img, markParams);
        
	}
	

	@Override
	public void onClick(View v) {
		if(v == adImage){
			// lastTouchEvent is the copy taken by the touch listener above, which sees the press
			// before the click is delivered.
			activity.openAd(this, lastTouchEvent);
		}else if(v == closeButton || v==this){
			activity.closeAd();
		}
		
	}

}
