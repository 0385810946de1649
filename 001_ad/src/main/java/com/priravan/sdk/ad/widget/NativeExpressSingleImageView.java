/*
 * Shows a feed ad that is only a picture: a 189 dp high image, cropped to fill, with 12 dp margins
 * and the ad mark at its bottom right. The click and touch listeners sit on the image rather than
 * on this view. As a result, only taps on the picture report a location through setlocation and
 * call loadadUrl.
 */
package com.priravan.sdk.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.sdk.ad.info.AdInfo;
import com.priravan.sdk.ad.main.AzNativeExpressView;
import com.priravan.sdk.ad.util.DisplayUtil;

public class NativeExpressSingleImageView extends NativeExpressBaseLayout implements View.OnClickListener{

	private GifImageView image;
	
	public NativeExpressSingleImageView(Activity context,AdInfo adInfo, AzNativeExpressView expressAd) {
		super(context,expressAd);
		initLayout(context);
		// The URL is applied after initLayout because image is created there.
		DisplayUtil.setImageView(context, adInfo.getIconUrl(), image);

	}

	private void initLayout(Context context) {
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		
		image = new GifImageView(context);
		// CENTER_CROP scales the picture to cover the whole frame, keeping its aspect ratio, and
		// cuts off what overflows.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(189));
		imagelp.setMargins(dip2px(12), dip2px(12 ), dip2px(12), dip2px(12));
		
		image.setOnClickListener(this);
		image.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					nativeExpressView.setlocation(NativeExpressSingleImageView.this, event);
				}
				return false;
			}
		});
		relativeLayout.addView(image, imagelp);
			
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageDrawable(DisplayUtil.getDrawable(context,"azad_adti.png"));
		RelativeLayout.LayoutParams img_p = new RelativeLayout.LayoutParams(dip2px(28),dip2px(16));
		img_p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		img_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The 20 dp margins are measured from the container's edges, so the mark sits inside the
		// image's 12 dp margin.
		img_p.setMargins(0, 0, dip2px(20), dip2px(20));
		relativeLayout.addView(img,img_p);
		
		this.addView(relativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(189)));
	}

	@Override
	public void onClick(View v) {
		if(v == image){
			nativeExpressView.loadadUrl();
		}
	}


}
