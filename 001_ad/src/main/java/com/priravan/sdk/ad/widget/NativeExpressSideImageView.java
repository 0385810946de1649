/*
 * Lays out a feed ad as a row: a text column on the left that takes all leftover width, and a
 * 130×82 dp picture on the right. The column stacks a title of up to two lines, a stretching
 * spacer, and a bottom row with the ad mark and a one-line description, so that row sits at the
 * bottom edge of the 82 dp height. A touch release reports the touch through setlocation, and the
 * click then calls loadadUrl.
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

/**
 * 信息流广告视图之图片在右侧
 *
 */
public class NativeExpressSideImageView extends NativeExpressBaseLayout implements View.OnClickListener{

	private GifImageView image;
	private TextView titleView;
	private TextView descView;
	private AdInfo adData;
	private Activity activity;
	
	public NativeExpressSideImageView(Activity context,AdInfo adInfo, AzNativeExpressView expressAd) {
		super(context,expressAd);
		activity= context;
		adData = adInfo;
		initLayout(context);
		bindData();
	}

	private void initLayout(Context context) {
		setOrientation(HORIZONTAL);
		setPadding(dip2px(12), dip2px(12), dip2px(12), dip2px(12));
		
		LinearLayout textColumn = new LinearLayout(context);
		textColumn.setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeL);
		titleView.setMaxLines(2);
		titleView.setTextColor(0xff333333);
		LayoutParams titlelp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titlelp.setMargins(0, 0, 0, 10);
		textColumn.addView(titleView, titlelp);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageDrawable(DisplayUtil.getDrawable(context,"azad_adti.png"));
		linearLayout.addView(img,dip2px(28),dip2px(16));
		
		LayoutParams desclp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		desclp.setMargins(dip2px(7), 0, 0, 0);
		descView = new TextView(context);
		descView.setTextColor(0xff6E6E6E);
		descView.setLines(1);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes12);
		
		View spacer = new View(context);
		// With height 0 and weight 1 in the vertical column, the spacer takes whatever height the
		// title and the bottom row leave, pushing the row down.
		LayoutParams spacerlp = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		spacerlp.weight = 1;
		
		linearLayout.addView(descView,desclp);
		textColumn.addView(spacer, spacerlp);
		
		textColumn.addView(linearLayout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		// Width 0 with weight 1 gives the column all the width left after the fixed 130 dp
		// picture.
		titlelp = new LayoutParams(0, dip2px(82));
		titlelp.setMargins(0, 0, dip2px(25), 0);
		titlelp.weight =1;
		// This replaces the 25 dp right margin set two lines above, so the gap before the picture
		// is 10 raw pixels.
		titlelp.rightMargin = 10;
		addView(textColumn, titlelp);
		
		image = new GifImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		titlelp = new LayoutParams(dip2px(130), dip2px(82));
		addView(image, titlelp);
		
		this.setOnClickListener(this);
		
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					nativeExpressView.setlocation(NativeExpressSideImageView.this, event);
				}
				return false;
			}
		});
	}

	/**
	 * Runs only after initLayout, since it writes into the views that method creates.
	 */
	private void bindData() {
		titleView.setText(adData.getAdTitle());
		descView.setText(adData.getAdDesc());
		
		DisplayUtil.setImageView(activity, adData.getIconUrl(), image);
	}

	@Override
	public void onClick(View v) {
		if(v == this){
			nativeExpressView.loadadUrl();
		}
	}


}
