/*
 * Loads images from URLs on background threads and keeps each result in a map of soft references
 * keyed by URL. loadDrawable returns a cached image at once. Otherwise it starts a download,
 * returns null, and later calls the ImageCallback on the caller's thread through a Handler.
 */
package com.jaltevex.businfo.util;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * 异步加载网络图片，已加载的图片缓存在内存中
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim images when memory runs low; a cleared entry simply
	 * leads to a new download.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * @return 缓存中有则直接返回，否则返回null，加载完成后回调imageLoaded
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A null or empty URL returns null and never starts a download or calls the callback.
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Created on the calling thread, so that thread needs a Looper; imageLoaded then runs on
		// it.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				imageCallback.imageLoaded((Drawable) msg.obj);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download is not cached and the callback never fires, so the caller
				// keeps whatever it showed before.
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}).start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Drawable d = Drawable.createFromStream(is, "src");
			is.close();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
