/*
 * Sets up the shared Universal Image Loader once with default display options, and builds those
 * options. initImageLoader takes its defaults from the one-argument getDisplayImageOptions;
 * callers can build options with another drawable for a single display.
 */
package com.calnotec.shequtong.imageloader;

import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载器的初始化和显示配置
 */
public class InitImageLoader {

	/**
	 * Configures the loader on the first call only; later calls return the same loader.
	 */
	public static synchronized ImageLoader initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// synchronized plus this check mean concurrent first calls configure the loader only once.
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					App.getInstance().getApplicationContext())
					.defaultDisplayImageOptions(getDisplayImageOptions())
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	// 默认配置，加载失败显示默认图片
	public static DisplayImageOptions getDisplayImageOptions() {
		return getDisplayImageOptions(R.drawable.load_error);
	}

	// 加载中、地址为空、加载失败都显示resError
	public static DisplayImageOptions getDisplayImageOptions(int resError) {
		// Results are cached both in memory and on disk, so a URL loaded once can be shown again
		// without a new download.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resError)
				.showImageForEmptyUri(resError)
				.showImageOnFail(resError)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
