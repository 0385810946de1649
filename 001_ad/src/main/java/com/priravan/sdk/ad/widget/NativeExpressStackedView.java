/*
 * Lays out a feed ad with a large picture: a title of up to two lines, a 189 dp high picture
 * across the full width, and below it a row with the ad mark and a description of up to two lines.
 * The constructor builds the views and then fills them from the AdInfo, using its icon URL for the
 * picture. A touch release reports this view and the event through setlocation before the click
 * reaches loadadUrl, because the touch listener returns false and lets the normal click proceed.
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
 * 信息流广告视图之大图片布局文件
 *
 */
public class NativeExpressStackedView extends NativeExpressBaseLayout implements View.OnClickListener {

	private GifImageView image;
	private TextView titleView;
	private TextView descView;
	private Activity activity;
	private AdInfo adData;

	public NativeExpressStackedView(Activity context, AdInfo adInfo, AzNativeExpressView expressAd) {
		super(context, expressAd);
		this.activity = context;
		this.adData = adInfo;
		initLayout(context);
		bindData();

	}

	private void initLayout(Context context) {
		setOrientation(VERTICAL);
		setPadding(dip2px(12), dip2px(12), dip2px(12), dip2px(12));

		titleView = new TextView(context);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeL);
		titleView.setMaxLines(2);
		titleView.setTextColor(0xff333333);
		LayoutParams titlelp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titlelp.gravity = Gravity.CENTER_VERTICAL;
		// dip2px(0) is 0, and the bottom margin of 12 is raw pixels rather than dp.
		titlelp.setMargins(dip2px(0), 0, 0, 12);
		addView(titleView, titlelp);

		image = new GifImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		titlelp = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(189));
		// A new params object is made here rather than reusing the title's, so the picture does
		// not take the title's margins.
		addView(image, titlelp);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageDrawable(DisplayUtil.getDrawable(context, "azad_adti.png"));
		linearLayout.addView(img, dip2px(28), dip2px(16));
		descView = new TextView(context);
		descView.setTextColor(0xff6E6E6E);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes);
		descView.setMaxLines(2);

		LayoutParams desclp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		desclp.setMargins(dip2px(6), dip2px(0), 0, 0);
		// MATCH_PARENT inside the row lets the description fill the width left after the mark and
		// its 6 dp left margin.
		linearLayout.addView(descView, desclp);

		desclp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		desclp.setMargins(0, dip2px(8), 0, 0);
		addView(linearLayout, desclp);

		this.setOnClickListener(this);

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					nativeExpressView.setlocation(NativeExpressStackedView.this, event);
				}
				return false;
			}
		});
	}

	private void bindData() {
		titleView.setText(adData.getAdTitle());
		descView.setText(adData.getAdDesc());

		DisplayUtil.setImageView(activity, adData.getIconUrl(), image);
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			nativeExpressView.loadadUrl();
		}
	}

}
