/*
 * Lays out a feed ad as a vertical stack: a 189 dp high picture across the full width, a one-line
 * title, then a row with the ad mark and a description. The constructor builds the views before
 * bindData fills them, since bindData writes into the fields that initLayout creates. Releasing a
 * touch first reports this view and the event to the shared AzNativeExpressView through
 * setlocation, and the click that follows calls its loadadUrl.
 */
package com.priravan.sdk.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.sdk.ad.info.AdInfo;
import com.priravan.sdk.ad.main.AzNativeExpressView;
import com.priravan.sdk.ad.util.DisplayUtil;
import com.priravan.sdk.ad.util.Logger;

public class NativeExpressBannerView extends NativeExpressBaseLayout implements View.OnClickListener{

	private GifImageView image;
	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;
	private Activity activity;
	
	private AdInfo adData;
	public NativeExpressBannerView(Activity context,AdInfo adInfo, AzNativeExpressView expressAd) {
		super(context,expressAd);
		this.adData = adInfo;
		this.activity= context;
		initLayout(context);
		bindData();
	}

	private void initLayout(Context context) {
		setPadding(dip2px(12), dip2px(12), dip2px(12), dip2px(12));
		
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams imagelayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(189));
		
		image  = new GifImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(image,imagelayoutparams);
		
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeL);
		titleView.setTextColor(0xff333333);
		titleView.setLines(1);
		LinearLayout.LayoutParams titleparams  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleparams.gravity = Gravity.CENTER_VERTICAL;
		// These margins are raw pixels, not passed through dip2px, so their size on screen changes
		// with density.
		titleparams.setMargins(0, 9, 0, 10);
		addView(titleView, titleparams);
		
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams subtitleparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subtitleparams.gravity = Gravity.CENTER_VERTICAL;
		
		subtitleView = new TextView(context);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes12);
		subtitleView.setTextColor(0xff6E6E6E);
		
		iconView = new ImageView(activity);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		iconView.setImageDrawable(DisplayUtil.getDrawable(activity,"azad_adti.png"));
		linearLayout.addView(iconView,dip2px(28),dip2px(16));
		
		subtitleparams.setMargins(dip2px(7), 0, 0, 0);
		linearLayout.addView(subtitleView, subtitleparams);
		
		// The row is added with the same titleparams object as the title, so it takes its full
		// width and its 9 and 10 pixel margins.
		this.addView(linearLayout, titleparams);
		
		this.setOnClickListener(this);
		
		// The touch listener runs before the view's own touch handling, which delivers the click
		// on release, so setlocation is called ahead of loadadUrl; returning false keeps that
		// click working.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					nativeExpressView.setlocation(NativeExpressBannerView.this, event);
				}
				return false;
			}
		});
	}

	private void bindData() {
		titleView.setText(adData.getAdTitle());
		subtitleView.setText(adData.getAdDesc());
		Logger.e("原生图片地址---"+adData.getIconUrl());
		// The icon URL feeds the large picture here; the mark in the row comes from a fixed asset.
		DisplayUtil.setImageView(activity, adData.getIconUrl(), image);
	}

	@Override
	public void onClick(View v) {
		if(v == this){
			nativeExpressView.loadadUrl();
		}
	}


}
