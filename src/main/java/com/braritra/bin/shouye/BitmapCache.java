/*
 * In-memory image cache for Volley's ImageLoader, keyed by URL and capped at 8 MiB of pixel data;
 * entries beyond that are dropped least recently used first.
 */
package com.braritra.bin.shouye;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley 图片的内存缓存 */
public class BitmapCache implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> cache;

	public BitmapCache(Context context) {
		cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in bytes; for example a 100 × 100 ARGB_8888 bitmap counts 400 × 100 =
				// 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
