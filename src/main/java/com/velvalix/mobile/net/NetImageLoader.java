/*
 * Loads images from URLs into ImageViews in the background, using a soft-reference cache shared by
 * all loaders. loadDrawable records the position each view was last asked for and serves cache
 * hits at once. Otherwise it downloads on a pool thread and posts the result to a Handler. The
 * Handler delivers the image only if the view still maps to the same position, so a reused list
 * row does not show an older image. getDrawable chains getRequest and getFileNameByPath.
 */
package com.velvalix.mobile.net;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetImageLoader {
	private static final String TAG = "NetImageLoader";
	/**
	 * Static, so shared by all loaders. Soft references can be cleared under memory pressure, in
	 * which case a cached key no longer yields a drawable and the image is downloaded again.
	 */
	private static Map<String, SoftReference<Drawable>> mImageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	private ThreadPoolExecutor mThreadPool = null;
	/**
	 * Last position requested for each view; the Handler compares against it before delivering.
	 */
	private Map<ImageView, Integer> map = new HashMap<ImageView, Integer>();

	/**
	 * 方法描述:构造方法，初始化线程池
	 *
	 */

	public NetImageLoader() {
		// 5 core threads, up to 10, and a queue of 32. When all are full, DiscardOldestPolicy
		// drops the oldest queued load so newer requests run.
		mThreadPool = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(32),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * 方法描述:加载图片的实现方法
	 *
	 * @param { imageUrl 图片的网络地址，imageView 显示图片的控件, complete 加载完成回调,
	 *        position 图片所在的位置，用于判断控件是否已被复用}
	 */

	public void loadDrawable(final String imageUrl, final ImageView imageView,
			final Complete complete, final int position) {
		Log.i(TAG, "image url: " + imageUrl);
		if (imageUrl == null || imageView == null) {
			return;
		}
		// Recorded before the cache check, so even a cache hit makes any pending older download
		// for this view be ignored.
		map.put(imageView, position);
		if (mImageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = mImageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					complete.complete(drawable, imageView);
					return;
				}
			}
		}
		// A Handler built without a Looper binds to the calling thread's Looper, so loadDrawable
		// must be called on a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Integer i = map.get(imageView);
				if (i != null && i.intValue() == position) {
					complete.complete((Drawable) message.obj, imageView);
				}
			}
		};
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Drawable drawable = getDrawable(imageUrl);
					mImageCache.put(imageUrl,
							new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 方法描述:加载图片实现方法
	 *
	 * @param path 图片的网络地址
	 * @throws Exception
	 * @return Drawable
	 */
	public Drawable getDrawable(String path) throws OutOfMemoryError,
			Exception {
		Log.i(TAG, "文件名字：" + path);
		// getRequest returns null for any response other than 200, and that null stream is passed
		// on here.
		return Drawable.createFromStream(getRequest(path),
				getFileNameByPath(path));
	}

	/**
	 * 方法描述:获取输入流，请求失败时返回null
	 * 
	 * @param path
	 * @throws Exception
	 * @return InputStream
	 */
	public InputStream getRequest(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		InputStream inStream = null;
		if (conn.getResponseCode() == 200) {
			inStream = conn.getInputStream();
		}

		return inStream;
	}

	/**
	 * 从路径中获取图片名称
	 * 
	 * @param path
	 * @return 图片名称
	 */
	public static String getFileNameByPath(String path) {
		String name = null;
		try {
			// Takes the text between the last slash and the last dot; for example, "img/a b.png"
			// gives "a b". A path with no dot after the last slash makes substring throw, which is
			// caught and yields null.
			String lastPath = path.substring(path.lastIndexOf("/") + 1,
					path.lastIndexOf("."));
			// The pattern removes all whitespace, so "a b" becomes "ab".
			name = lastPath.replaceAll("\\s*", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 完成
	 */
	public interface Complete {
		/**
		 * 完成
		 * 
		 * @param drawble
		 * @param targetImageView
		 */
		void complete(Drawable drawble, ImageView targetImageView);
	}
}
