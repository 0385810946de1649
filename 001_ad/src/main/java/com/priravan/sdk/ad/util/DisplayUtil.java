/*
 * Converts sizes between pixels, dp and sp using the display metrics, and scales sizes given
 * against a 480-pixel reference to the shorter side of the screen. It also loads images into
 * views. GIF URLs are fetched on the ThreadPool and checked on the UI thread. Other URLs, and GIFs
 * that fail to decode, go through ImageLoader's drawable path, which posts background results to
 * the UI thread. getDrawable builds a Drawable from an asset under "drawable/" and makes a
 * nine-patch drawable for ".9.png" names.
 */
package com.priravan.sdk.ad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.sdk.ad.support.ImageLoader;
import com.priravan.sdk.ad.support.ThreadPool;
import com.priravan.sdk.ad.widget.GifImageView;

import java.io.IOException;
import java.io.InputStream;

public class DisplayUtil {
    public static final int COLOR_WHITE = 0xffffffff;




    /**
     * Divides by density and adds 0.5 before truncating, so positive values round to nearest. For
     * example, 100 px at density 3.0 gives 33.33 + 0.5, which truncates to 33.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Multiplies by density and rounds the same way. For example, 10 dp at density 2.75 gives 27.5
     * + 0.5, which becomes 28 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Uses scaledDensity rather than density, so the result also reflects the user's font-size
     * setting.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Returns the smaller of the display's width and height, so the result is the same in portrait
     * and landscape.
     */
    public static int getShorterSide(Activity context) {
        int width, height;
        Display d = context.getWindowManager().getDefaultDisplay();
        width = d.getWidth();

        height = d.getHeight();
        return (width > height) ? height : width;
    }

    /**
     * Treats a as a size meant for a 480-pixel side and scales it to side b. For example, a = 48
     * with b = 720 gives 48 * 1.5 = 72.
     */
    public static int getspace(int a, int b) {
        return (int) (b * (a / 480.00f));
    }

    /**
     * Same scaling as above, with the side taken from the activity's shorter screen side.
     */
    public static int getspace(int a, Activity context) {
        return (int) (getShorterSide(context) * (a / 480.00f));
    }

    public static void settextType(TextView tx, int textdp, int textcolor) {
        // The view's context must be an Activity, or the cast throws ClassCastException. textdp is
        // scaled like getspace to a pixel size, then converted to sp, because setTextSize with one
        // argument takes sp.
        float textpx = getShorterSide((Activity) tx.getContext()) * (textdp / 480.00f);
        tx.setTextSize(px2sp(tx.getContext(), textpx));
        tx.setTextColor(textcolor);
        tx.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Returns the dots-per-inch bucket, such as 480, not the density multiplier used above.
     */
    public static int getDip(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Only a URL ending in a GIF suffix takes the background download; any other URL goes straight
     * to setImageViewFromUrl. Download failures are only logged, so the view is left unchanged.
     */
    public static void setImageView(final Activity activity, final String url, final GifImageView gifView) {
        if (checkIsGif(url)) {
            Logger.e("---------------" + url);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final byte[] bs = ImageLoader.getInstance(activity).loadGifFromUrl(url);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The decoded Movie serves only as a check that the bytes are a
                                // usable animation; the view receives the raw bytes.
                                Movie movie = Movie.decodeByteArray(bs, 0, bs.length);
                                if (movie != null) {
                                    Logger.e("----movie----   != null");
                                    gifView.setMovieByteArray(bs);
                                } else {
                                    Logger.e("----movie----= null");
                                    // GifImageView is passed where an ImageView is expected, so
                                    // undecodable GIFs are shown as an ordinary drawable.
                                    setImageViewFromUrl(activity, url, gifView);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.e("-" + e);
                    }
                }
            });
        } else {
            setImageViewFromUrl(activity, url, gifView);
        }

    }

    public static boolean checkIsGif(String url) {
        // Only the spellings ".gif", ".Gif" and ".GIF" match, so a URL ending in ".gIf" is treated
        // as a static image.
        if (url.endsWith(".Gif") || url.endsWith(".gif") || url.endsWith(".GIF")) {
            return true;
        }
        return false;
    }

    /**
     * Both callbacks set the same drawable. The background one goes through runOnUiThread because
     * views may only be changed on the UI thread.
     */
    public static void setImageViewFromUrl(final Activity activity, final String url, final ImageView imageView) {
        ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback() {

            @Override
            public void onLoadedFromMemCache(Drawable drawable, String url) {
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onLoadedFromBackground(final Drawable drawable, String url) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        };
        ImageLoader.getInstance(activity).loadDrawable(url, callback);
    }

    public static Drawable getDrawable(Context context, String drawable) {
        InputStream is = null;
        Drawable d = null;
        try {
            TypedValue value = new TypedValue();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int density = metrics.densityDpi;

            is = context.getResources().getAssets().open("drawable/" + drawable);
            if (is == null)
                return null;
            Bitmap bitmap = BitmapUtil.getInstance().InputStream2Bitmap(is);
            if (bitmap == null)
                return null;
            if (drawable.endsWith(".9.png")) {
                // If the bitmap carries no valid nine-patch chunk, null is passed and an empty
                // Rect is used for padding.
                byte[] np = bitmap.getNinePatchChunk();
                if (np == null || !NinePatch.isNinePatchChunk(np)) {
                    np = null;
                }

                d = new NinePatchDrawable(bitmap, np, new Rect(), drawable);
            } else {
                d = new BitmapDrawable(context.getResources(), bitmap);
            }
            return d;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.e(e.toString());
                }
            }
        }
    }

}
