/*
 * Keeps four separate caches of loaded pictures (icons, GIF movies, downloads and full images),
 * each made of a synchronized map from key to a weak reference plus a bounded RecentKeepQueue. The
 * maps alone let the garbage collector drop a picture at any time, so getters return null both for
 * an absent key and for a collected value. The keep methods put the picture object itself into its
 * family's queue, whose array holds strong references, so the most recently kept pictures stay
 * reachable until pushed out. Queue access is guarded by locking on the queue object, because
 * RingBuffer has no locking of its own.
 */
package com.priravan.sdk.ad.widget;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载图片时的缓存，保存已经加载完成的图片及缓存图片
 *
 */
public class ImageCache {

	/**
	 * Each size sets both the initial capacity of a map and the fixed length of the matching keep
	 * queue; only the queue is bounded by it, and the map grows as keys are added.
	 */
	public final static int DEFAULT_IMAGE_CACHE_SIZE = 10;//图片缓存最大大小
	public final static int DEFAULT_ICON_CACHE_SIZE = 100; //图标缓存最大大小
	public final static int DEFAULT_DOWNLOAD_CACHE_SIZE = 100;//下载图片缓存最大大小
	public final static int DEFAULT_GIF_ICON_CACHE_SIZE = 100;//gif图片缓存最大大小
 
	/**
	 * Because values are wrapped in WeakReference, a key can remain after its picture is
	 * collected, mapping to a reference whose get() returns null.
	 */
	public static final Map<Object, WeakReference<Drawable>> sIconCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(DEFAULT_ICON_CACHE_SIZE));
 	public static final Map<Object, WeakReference<Movie>> sGifIconCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Movie>>(DEFAULT_GIF_ICON_CACHE_SIZE));
 	private static final Map<Object, WeakReference<Drawable>> downloadCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(DEFAULT_DOWNLOAD_CACHE_SIZE));
	public static final Map<Object, WeakReference<Drawable>> sImageCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(DEFAULT_IMAGE_CACHE_SIZE));
	
	
	private static final RecentKeepQueue iconLruCache = new RecentKeepQueue(DEFAULT_ICON_CACHE_SIZE);
	private static final RecentKeepQueue gifIconLruCache = new RecentKeepQueue(DEFAULT_GIF_ICON_CACHE_SIZE);
 
	private static final RecentKeepQueue downloadLruCache = new RecentKeepQueue(DEFAULT_DOWNLOAD_CACHE_SIZE);
	private static final RecentKeepQueue imageLruCache = new RecentKeepQueue(DEFAULT_IMAGE_CACHE_SIZE);
	
	
	/**
	 * 释放所有缓存内容
	 */
	public static void clear() {
		// Each family is cleared under its own queue lock, so a concurrent remove for that family
		// cannot run between clearing the queue and clearing the map.
		synchronized (iconLruCache) {
			iconLruCache.clear();
			sIconCache.clear();
		}
		synchronized (gifIconLruCache) {
			gifIconLruCache.clear();
			sGifIconCache.clear();
		}
		
		synchronized (downloadLruCache) {
			downloadLruCache.clear();
			downloadCache.clear();
		}
		
		synchronized (imageLruCache) {
			imageLruCache.clear();
			sImageCache.clear();
		}
	}

	/**
	 * 保存图片信息
	 */
	public static void putIcon(final Object key, final Drawable value) {
		sIconCache.put(key, new WeakReference<Drawable>(value));
	}

	/**
	 * 得到图片信息
	 */
	public static Drawable getIcon(final Object key) {
		Drawable result = null;
		if (sIconCache.containsKey(key)) {
			WeakReference<Drawable> weakRef = sIconCache.get(key);
			if (null != weakRef) {
				result = weakRef.get();
			}
		}
		return result;
	}

	/**
	 * 将图片放到最近使用队列的尾部
	 */
	public static void keepIcon(Drawable element) {
		synchronized (iconLruCache) {
			// keep takes the picture, not its key; keeping the same object again moves it to the
			// newest position instead of adding a second entry, and once the queue holds 100
			// pictures the oldest is dropped.
			iconLruCache.keep(element);
		}
	}
	
	/**
	 * 删除指定的图片
	 */
	public static void removeIcon(Object key) {
		synchronized (iconLruCache) {
			iconLruCache.remove(key);
			sIconCache.remove(key);
		}
	}

	
	public static void putGifIcon(final Object key, final Movie value) {
		sGifIconCache.put(key, new WeakReference<Movie>(value));
	}

	public static Movie getGifIcon(final Object key) {
		Movie result = null;
		if (sGifIconCache.containsKey(key)) {
			WeakReference<Movie> weakRef = sGifIconCache.get(key);
			if (null != weakRef) {
				result = weakRef.get();
			}
		}
		return result;
	}

	public static void keepGifIcon(Movie element) {
		synchronized (gifIconLruCache) {
			gifIconLruCache.keep(element);
		}
	}
	
	public static void removeGifIcon(Object key) {
		synchronized (gifIconLruCache) {
			gifIconLruCache.remove(key);
			sGifIconCache.remove(key);
		}
	}
	
	/**
	 * 判断缓存中是否存在key对应的图片
	 */
	public static boolean containsDownLoadKey(Object key){
		return downloadCache.containsKey(key);
	}

	/**
	 * 保存图片到下载缓存中
	 */
	public static void putDownLoad(final Object key, final Drawable value) {
		downloadCache.put(key, new WeakReference<Drawable>(value));
	}

	/**
	 * 得到缓存中的图片信息
	 */
	public static Drawable getDownLoad(final Object key) {
		Drawable result = null;
		WeakReference<Drawable> weakRef = downloadCache.get(key);
		if (null != weakRef) {
			result = weakRef.get();
		}
		return result;
	}

	/**
	 * 将图片放到最近使用队列的尾部
	 */
	public static void keepDownLoad(Drawable element) {
		synchronized (downloadLruCache) {
			downloadLruCache.keep(element);
		}
	}
	
	/**
	 * 保存图片信息
	 */
	public static void putImage(final Object key, final Drawable value) {
		sImageCache.put(key, new WeakReference<Drawable>(value));
	}

	/**
	 * 得到图片信息
	 */
	public static Drawable getImage(final Object key) {
		Drawable result = null;
		WeakReference<Drawable> weakRef = sImageCache.get(key);
		if (null != weakRef) {
			result = weakRef.get();
		}
		return result;
	}
	
	/**
	 * 将图片放到最近使用队列的尾部
	 */
	public static void keepImage(Drawable element) {
		synchronized (imageLruCache) {
			imageLruCache.keep(element);
		}
	}
	
	/**
	 * 删除指定的图片
	 */
	public static void removeImage(Object key) {
		synchronized (imageLruCache) {
			imageLruCache.remove(key);
			sImageCache.remove(key);
		}
	}

	private static class RecentKeepQueue extends RingBuffer<Object> {
		public RecentKeepQueue(int size) {
			super(size);
		}

		/**
		 * Removing first and then offering moves an element already present to the tail, the
		 * newest slot; a null element is ignored by both calls. With size 2 holding [a, b],
		 * keep(a) gives [b, a], then keep(c) overwrites the oldest and gives [a, c].
		 */
		public void keep(Object element) {
			this.remove(element);
			this.offer(element);
		}
	}
}
