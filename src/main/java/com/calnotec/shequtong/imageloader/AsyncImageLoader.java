/*
 * Loads images from URLs into ImageView widgets through the Universal Image Loader instance
 * returned by InitImageLoader, applying one DisplayImageOptions set that is fixed when the object
 * is built. Each displayImage overload forwards to that loader with those options. They differ
 * only in which listener, if any, receives the load events.
 */
package com.calnotec.shequtong.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AsyncImageLoader {

	private Context context;
	/**
	 * The loader is obtained at field initialisation, so it exists before either constructor
	 * assigns the options.
	 */
	ImageLoader imageLoader = InitImageLoader.initImageLoader();
	DisplayImageOptions options;

	// 默认图片，显示默认的
	public AsyncImageLoader() {
		options = InitImageLoader.getDisplayImageOptions();
	}

	// 图片显示，显示配置好的图片
	public AsyncImageLoader(int resError) {
		// resError is handed to InitImageLoader to build the options, and every later display call
		// on this instance uses them.
		options = InitImageLoader.getDisplayImageOptions(resError);
	}

	/**
	 * @param url
	 *            网络URL
	 * @param image
	 */
	public void displayImage(String url, ImageView image) {
		imageLoader.displayImage(url, image, options);

	}

	/**
	 * 支持回调方法 {MyImageLoaderListener} 可监听下载进度，下载完成回调，下载失败回调
	 * 
	 * @param url
	 * @param image
	 * @param myImageLoaderListener
	 */
	public void displayImage(String url, ImageView image,
			MyImageLoaderListener myImageLoaderListener) {
		imageLoader.displayImage(url, image, options, myImageLoaderListener);

	}

	public void displayImage(String url, ImageView image,
			SimpleImageLoadingListener simpleImageLoadingListener) {
		imageLoader.displayImage(url, image, options, simpleImageLoadingListener);

	}


}
