/*
 * Keeps one shared loader made of three parts. A fixed-size thread pool decodes files, sampled to
 * the target view's size. A memory cache holds the results, capped at an eighth of the heap. A
 * handler on the main looper hands each bitmap back to its view. The view's tag ties a request to
 * its view, so a view only shows the most recent path set on it. Cache hits are shown at once, on
 * the calling thread.
 */
package com.calnotec.shequtong.widget.album;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.calnotec.shequtong.utils.BitmapUtil;

/**
 * 本地图片加载：在线程池里按控件大小采样解码，结果缓存在内存并回到主线程显示
 */
public class ImageLoader {

	/**
	 * 排队的图片后进先出（最近请求的先加载）
	 */
	public enum Type {
		LIFO
	}

	private static ImageLoader mInstance;

	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount) {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// sizeOf counts bytes, matching a maxSize given in bytes. For example, a 256 MB heap
		// allows 32 MB of bitmaps, and beyond that the least recently used entries are evicted.
		mLruCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable runnable) {
				// ThreadPoolExecutor queues tasks through offer, so putting each new task at the
				// head makes a free thread take the newest request first.
				return offerFirst(runnable);
			}
		};
		// With the core size equal to the maximum and an unbounded deque, the pool stays at
		// threadCount threads and does not reject tasks for lack of room.
		mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	/**
	 * The first call fixes the thread count.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount);
		}
		return mInstance;
	}

	/**
	 * 加载本地图片到imageView。The view's tag is set to the path, so a view reused for another
	 * path before the decode ends does not get this picture.
	 */
	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap bitmap = mLruCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		// Before layout the view reports 0, so the screen size is used as the decode target
		// instead.
		final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : dm.widthPixels;
		final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : dm.heightPixels;
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = BitmapUtil.decode(path, reqWidth, reqHeight);
				// A failed decode is neither cached nor shown, so the next request for the same
				// path tries again.
				if (bm == null) return;
				// LruCache's methods are synchronized, so pool threads can put entries while the
				// main thread reads.
				mLruCache.put(path, bm);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}
}
