/*
 * Vertical stack of three views built in code: a centred single-line title bar 48 dp high, a 3 dp
 * horizontal progress bar with a range of 0 to 100, and a WebView that takes the remaining height.
 * It only lays these out; callers load pages and update the title and progress through the
 * accessors.
 */
package com.priravan.sdk.ad.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.DisplayUtil;

/**
 * 网页广告页面：标题栏、加载进度条和WebView
 */
public class WebContentView extends LinearLayout {

	private TextView tvTitle;
	private ProgressBar progressBar;
	private WebView webView;

	public WebContentView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(DisplayUtil.COLOR_WHITE);

		tvTitle = new TextView(activity);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvTitle.setTextColor(0xff333333);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		int padding = DensityUtils.dip2px(activity, 12);
		tvTitle.setPadding(padding, 0, padding, 0);
		addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 48)));

		// The horizontal style attribute turns the default spinner into a bar, and a maximum of
		// 100 matches WebView's progress range of 0 to 100.
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 3)));

		webView = new WebView(activity);
		// A height of 0 with weight 1 gives the WebView all the space left below the title and the
		// bar.
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setTvTitle(String title) {
		tvTitle.setText(title);
	}
}
