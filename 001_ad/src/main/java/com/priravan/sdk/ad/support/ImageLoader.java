/*
 * Fetches ad images by URL and keeps the decoded ones in ImageCache's download cache, so a second
 * request for the same URL skips the network. downloadBitmap does the blocking work. loadDrawable
 * wraps it: it answers at once from the cache, or else runs the download on ThreadPool and calls
 * back from that worker thread. loadGifFromUrl skips the cache entirely and returns the raw bytes
 * read from the response stream.
 */
package com.priravan.sdk.ad.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.priravan.sdk.ad.http.HttpRequestHelper;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 广告图片加载：静态图解码成Drawable放进ImageCache的下载缓存，gif图取原始字节
 */
public class ImageLoader {

    private static ImageLoader instance;

    private Context context;

    public interface ImageLoadCallback {

        /**
         * 缓存中已有，在调用loadDrawable的线程上回调
         */
        public void onLoadedFromMemCache(Drawable drawable, String url);

        /**
         * 从网络加载完成，在后台线程上回调
         */
        public void onLoadedFromBackground(Drawable drawable, String url);
    }

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * 下载图片并放进缓存（已缓存时直接返回），需在后台线程调用；地址为空或下载失败返回null
     */
    public Drawable downloadBitmap(String url) {
        // A null or empty URL returns null before the cache or the network is touched.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Drawable drawable = ImageCache.getDownLoad(url);
        if (drawable != null) {
            return drawable;
        }
        // This call blocks on the network. A null bitmap is passed back as null and nothing is
        // cached, so the next call for that URL tries the network again.
        Bitmap bitmap = new HttpRequestHelper(context).downloadImage(url);
        if (bitmap == null) {
            return null;
        }
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The URL is the cache key. Nothing here stops two threads that both miss on the same URL
        // from downloading it twice.
        ImageCache.putDownLoad(url, drawable);
        ImageCache.keepDownLoad(drawable);
        return drawable;
    }

    /**
     * 缓存中有则立即回调onLoadedFromMemCache，否则在线程池中下载，成功后回调onLoadedFromBackground
     */
    public void loadDrawable(final String url, final ImageLoadCallback callback) {
        // On a cache hit the callback runs synchronously on the calling thread and no task is
        // queued.
        Drawable cached = ImageCache.getDownLoad(url);
        if (cached != null) {
            callback.onLoadedFromMemCache(cached, url);
            return;
        }
        // On a miss, onLoadedFromBackground is later called on a pool thread, so it must not touch
        // views directly.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = downloadBitmap(url);
                // When the download fails, no callback is made at all, so the caller cannot tell a
                // failed load from one that is still running.
                if (drawable != null) {
                    callback.onLoadedFromBackground(drawable, url);
                }
            }
        });
    }

    /**
     * 取gif图的原始字节，需在后台线程调用；下载失败时抛出IOException
     */
    public byte[] loadGifFromUrl(String url) throws IOException {
        Object[] download = HttpRequestHelper.downloadGet(context, url);
        // download[0] must be the response stream; a null array or a null stream becomes an
        // IOException for the caller.
        if (download == null || download[0] == null) {
            throw new IOException("gif download failed: " + url);
        }
        InputStream in = (InputStream) download[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Copies the stream in 4 KB chunks until read returns -1, so the whole gif ends up in
            // memory; a 300 KB file gives a 300 KB array.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            // Closes the stream even if a read throws, and the exception still reaches the caller.
            in.close();
        }
        byte[] bytes = out.toByteArray();
        Logger.e("gif loaded " + bytes.length + " bytes: " + url);
        return bytes;
    }
}
