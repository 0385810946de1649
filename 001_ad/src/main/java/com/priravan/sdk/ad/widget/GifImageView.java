/*
 * Animates by redrawing: setMovieByteArray stores a decoded Movie, and each onDraw picks the frame
 * for the time since the first draw and then invalidates to ask for the next one. Until a movie is
 * set, ImageView draws as usual.
 */
package com.priravan.sdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

/**
 * 可播放gif的ImageView：setMovieByteArray给出能解码的gif时循环播放，否则按普通ImageView显示
 */
public class GifImageView extends ImageView {

	/** gif没有时长信息时按1秒一轮播放 */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie movie;
	private long movieStart;

	public GifImageView(Context context) {
		super(context);
	}

	/**
	 * 解码gif字节并开始播放；解码失败时保持原有的ImageView显示
	 */
	public void setMovieByteArray(byte[] bytes) {
		// bytes must not be null; an array that cannot be decoded leaves any earlier movie in
		// place.
		Movie decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
		if (decoded == null) {
			return;
		}
		movie = decoded;
		movieStart = 0;
		// Movie只能画在软件绘制的画布上
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		if (duration <= 0) {
			duration = DEFAULT_MOVIE_DURATION;
		}
		// Loops by taking the elapsed time modulo the length: 2500 ms into a 1000 ms gif shows the
		// frame at 500 ms.
		movie.setTime((int) ((now - movieStart) % duration));

		// 按视图大小缩放gif
		int movieWidth = movie.width();
		int movieHeight = movie.height();
		canvas.save();
		// Stretches each axis independently and ignores the view's scale type; scaling is skipped
		// until both sizes are known.
		if (movieWidth > 0 && movieHeight > 0 && getWidth() > 0 && getHeight() > 0) {
			canvas.scale((float) getWidth() / movieWidth, (float) getHeight() / movieHeight);
		}
		movie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
