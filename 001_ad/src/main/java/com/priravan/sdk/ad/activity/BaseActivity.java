/*
 * Base for the SDK's screens. A Handler created with the activity passes every message to the
 * overridable onHandlerMessage hook, and the sendMessage and post helpers queue work onto that
 * Handler. Resources are looked up by name in the host package instead of through generated ids.
 * An image from a URL is shown in one of two ways: a GIF is downloaded on the thread pool and
 * decoded on the UI thread, and anything else is loaded as a drawable through ImageLoader, whose
 * callbacks may arrive on a background thread and are moved back before touching the view.
 */
package com.priravan.sdk.ad.activity;

import android.app.Activity;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.priravan.sdk.ad.support.ImageLoader;
import com.priravan.sdk.ad.support.ThreadPool;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.GifImageView;

public class BaseActivity extends Activity {

    /**
     * Bound to the looper of the thread that constructs the activity. Every message, whatever its
     * what code, goes to onHandlerMessage after the default handling.
     */
    Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    onHandlerMessage(msg);
	}
    };

    public void sendMessage(int what, Object obj) {
	handler.obtainMessage(what, obj).sendToTarget();
    }

    public void sendMessage(int what) {
	handler.sendEmptyMessage(what);
    }

    public void sendMessage(int what, int arg1, int arg2) {
        handler.obtainMessage(what, arg1, arg2).sendToTarget();
    }
    
    /**
     * Empty by default; subclasses override it to react to the codes they send, and it runs on the
     * handler's thread.
     */
    protected void onHandlerMessage(Message msg) {

    }

    public void post(Runnable run) {
	handler.post(run);
    }

    public void postDelayed(Runnable run, long delayTime) {
	handler.postDelayed(run, delayTime);
    }

    public int getDrawableId(String name) {
	return getResourceId("drawable", name);
    }

    public int getLayoutId(String name) {
	return getResourceId("layout", name);
    }

    public int getStyle(String name) {
	return getResourceId("style", name);
    }

    public View findViewByName(View view, String name) {
	return view.findViewById(getResourceId("id", name));
    }
    
    /**
     * Resolves through getIdentifier against this package, so it returns 0 when no resource of
     * that type and name exists. getDrawableId, getLayoutId, getStyle and findViewByName all go
     * through here.
     */
    protected int getResourceId(String typeName, String name) {
	return getResources().getIdentifier(name, typeName, getPackageName());
    }

    /**
     * Matches only the three suffix spellings .gif, .Gif and .GIF. For example "a/b.GIF" is true,
     * while "a/b.gIf" is false and takes the drawable path.
     */
    public boolean checkIsGif(String url) {
    	boolean result = false;
    	if(url.endsWith(".Gif")||url.endsWith(".gif") || url.endsWith(".GIF")) {
    		result = true;
    		Logger.e("----is gif----------true");
    	}
    	else {
    		Logger.e("----is gif----------false");
    	}
    	
    	return result;
    }

    // Loads a GIF as a movie; falls back to a plain drawable if it cannot be decoded
    public void setImageView(final String url, final GifImageView imageView) {
    	// The download runs on the thread pool, and Movie decoding and the view update are posted
    	// to the UI thread because views may only be touched there.
    	if(checkIsGif(url)) {
    		ThreadPool.execute(new Runnable() {
    			@Override
    			public void run() {
    				byte[] bytes = null;
					try {
						bytes = ImageLoader.getInstance(BaseActivity.this).loadGifFromUrl(url);
						final byte[] gifBytes = bytes;
						BaseActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Movie movie = null;
								// A null movie means the bytes are not a decodable GIF, so the
								// same URL is loaded again as an ordinary drawable.
								movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
								if (movie != null) {
									Logger.e("----movie----= null" + null);
									imageView.setMovieByteArray(gifBytes);
								}  else {
									Logger.e("----movie----= null");
									setImageViewFromUrl(url, imageView);
								}
							}
						});
					} catch (Exception e) {
						// A failed download is only logged, and the view keeps whatever it showed
						// before.
						Logger.e("-"+e);
					}
    			}
			});
    	}
    	else {
    		setImageViewFromUrl(url, imageView);
    	}
    }
    
    public void setImageViewFromUrl(final String url, final ImageView imageView) {
    	// The memory-cache callback sets the drawable directly on the calling thread, while the
    	// background callback posts to the UI thread first.
    	ImageLoader.ImageLoadCallback loadCb = new ImageLoader.ImageLoadCallback() {
			@Override
			public void onLoadedFromMemCache(final Drawable drawable,
					String url) {
				imageView.setImageDrawable(drawable);
			}

			@Override
			public void onLoadedFromBackground(final Drawable drawable,
					String url) {
				BaseActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						imageView.setImageDrawable(drawable);
					}
				});
			}
		};
		ImageLoader.getInstance(BaseActivity.this).loadDrawable(url, loadCb);
    }

}
