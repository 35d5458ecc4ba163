/*
 * Shows one ImageZoom full-screen, with an optional title, content text and position counter.
 * build() packs the item, its position and the total size into the arguments. onCreate prepares a
 * Volley ImageLoader on the app's request queue with the shared BitmapCache, and onCreateView
 * reads the arguments back and calls showImage. showImage uses GifUtil when the chosen URL
 * contains "gif", the album ImageLoader for local stills, and Volley for network stills scaled to
 * the screen. Taps on a still image go back through onBackPressed, while a click on the gif view
 * finishes the activity.
 */
package com.calnotec.shequtong.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.ImageZoom;
import com.calnotec.shequtong.utils.DisplayUtil;
import com.calnotec.shequtong.utils.GifUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.BitmapCache;
import com.calnotec.shequtong.widget.ProgressBarCircularIndeterminate;
import com.calnotec.shequtong.widget.photoview.PhotoView;
import com.calnotec.shequtong.widget.photoview.PhotoViewAttacher;

import pl.droidsonroids.gif.GifImageView;

/**
 * 放大图片的Fragment
 */

public class ImagePagerFragment extends BaseFragment implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener, View.OnClickListener {
	public static final String EXTRA_POSITION = "position";
	private int mPosition = 0;
	public static final String EXTRA_SIZE = "size";
	private int mSize = 0;
	private ImageZoom mImageZoom;
	/**
	 * Taken from getActivity in onCreate and used for GifUtil; setDefaultImage uses the context
	 * inherited from BaseFragment instead.
	 */
	private Context mContext;
	private PhotoView mZoomImage;
	private GifImageView mGifImage;
	private ProgressBarCircularIndeterminate mLoadProgress;
	private TextView mHeadText;// 标题view
	private TextView mNumText;// 当前图片在第几张位置view
	private TextView mBottomText;// 内容说明view

	private ImageLoader mImageLoader;

	/**
	 * The item goes under "_bundle_parcel_key", the same key initData reads back. Position and
	 * size are stored as given and drive the counter in showImage.
	 */
	public static ImagePagerFragment build(ImageZoom imageZoom, int position, int size) {

		ImagePagerFragment imageFragment = new ImagePagerFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("_bundle_parcel_key", imageZoom);
		bundle.putInt(EXTRA_POSITION, position);
		bundle.putInt(EXTRA_SIZE, size);
		imageFragment.setArguments(bundle);
		return imageFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Each fragment instance uses the app's one request queue.
		RequestQueue queue = App.getInstance().getRequestQueue();
		mImageLoader = new ImageLoader(queue, BitmapCache.getInstance());
	}

	public ImageZoom getImageZoom() {
		return mImageZoom;
	}

	/**
	 * initData overwrites this field from the arguments when the view is created, so a value set
	 * before that is not kept.
	 */
	public void setImageZoom(ImageZoom imageZoom) {
		this.mImageZoom = imageZoom;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_image_pager, null);
		// showImage needs the views that initView binds, so initView must run first.
		initView(view);
		initData();

		return view;
	}

	private void initView(View view) {
		mZoomImage = (PhotoView) view.findViewById(R.id.zoom_image);
		mGifImage = (GifImageView) view.findViewById(R.id.gif_image);
		mLoadProgress = (ProgressBarCircularIndeterminate) view.findViewById(R.id.zoom_progress);
		mHeadText = (TextView) view.findViewById(R.id.headText);
		mNumText = (TextView) view.findViewById(R.id.numText);
		mBottomText = (TextView) view.findViewById(R.id.bottomText);
		
		mGifImage.setOnClickListener(this);
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		mImageZoom = bundle.getParcelable("_bundle_parcel_key");
		mPosition = bundle.getInt(EXTRA_POSITION, mPosition);
		mSize = bundle.getInt(EXTRA_SIZE, mSize);
		boolean isGif = false;
		// 根据图片路径判断是不是gif图
		if (mImageZoom != null) {
			if (isGif(mImageZoom)) {
				isGif = true;
			}
		}
		showImage(isGif);
	}

	public void showImage(boolean isGif) {

		// The counter needs both values to be positive: position 3 with size 5 shows "3/5", while
		// a position or size of 0 hides it.
		if (mSize > 0 && mPosition > 0) {
			// 当前图片为
			mNumText.setVisibility(View.VISIBLE);
			mNumText.setText(mPosition + "/" + mSize);
		} else {
			mNumText.setVisibility(View.GONE);
		}

		// 标题文字
		if (!Tools.isEmpty(mImageZoom.getTitle())) {
			mHeadText.setVisibility(View.VISIBLE);
			mHeadText.setText(mImageZoom.getTitle());
		} else {
			mHeadText.setVisibility(View.INVISIBLE);// 不显示站位
		}
		// 内容文字
		if (!Tools.isEmpty(mImageZoom.getContent())) {
			mBottomText.setVisibility(View.VISIBLE);
			mBottomText.setText(mImageZoom.getContent());
		} else {
			mBottomText.setVisibility(View.GONE);
		}
		
		if (isGif) {// Gif图片加载
			mZoomImage.setVisibility(View.GONE);
			mGifImage.setVisibility(View.VISIBLE);

			String gifPath = null;
			// When getIsLocal() returns 0 the local URL is used, otherwise the network URL. isGif
			// makes the same choice, so detection and loading look at the same string.
			if (mImageZoom.getIsLocal() == 0) {
				gifPath = mImageZoom.getLocalImageUrl();
			} else {
				gifPath = mImageZoom.getNetImageUrl();
			}
			GifUtil.getInstance(mContext).showImage(gifPath, mGifImage, mLoadProgress);

		} else {
			mZoomImage.setVisibility(View.VISIBLE);
			mGifImage.setVisibility(View.GONE);

			mZoomImage.setOnPhotoTapListener(this);
			mZoomImage.setOnViewTapListener(this);

			try {
				if (mImageZoom.getIsLocal() == 0) {
					// The album loader is not given the progress bar, so the bar is hidden before
					// the load starts.
					mLoadProgress.setVisibility(View.GONE);
					com.calnotec.shequtong.widget.album.ImageLoader.getInstance(3, com.calnotec.shequtong.widget.album.ImageLoader.Type.LIFO).loadImage(
							mImageZoom.getLocalImageUrl(), mZoomImage);
				} else {
					// The screen size is passed as Volley's maximum width and height, so the
					// bitmap is decoded no larger than the display.
					int reqWidth = DisplayUtil.getScreenWidth();
					int reqHeight = DisplayUtil.getScreenHeight();
					mImageLoader.get(mImageZoom.getNetImageUrl(),
							getImageListener(mZoomImage, R.drawable.transparent_image, R.drawable.load_error, mLoadProgress), reqWidth, reqHeight);
				}
			} catch (Exception e) {
				// Only exceptions thrown while starting a load land here; a failed network
				// download is reported later through the listener's onErrorResponse.
				mLoadProgress.setVisibility(View.GONE);
				setDefaultImage(mZoomImage, R.drawable.load_error);// 加载失败显示默认图片
			}
		}
	}

	/**
	 * 判断volley图片下载状态
	 * 
	 * @param view
	 * @param defaultImageResId
	 * @param errorImageResId
	 * @param progressBar
	 * @return
	 */
	public ImageLoader.ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId,
			final ProgressBarCircularIndeterminate progressBar) {
		// Volley may call onResponse immediately with a null bitmap when the image is not cached.
		// That call sets the placeholder and leaves the progress bar showing, and a second call
		// carrying the bitmap hides the bar. An error hides the bar and shows the error drawable.
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				setDefaultImage(view, errorImageResId);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					progressBar.setVisibility(View.GONE);
					view.setImageBitmap(response.getBitmap());
				} else {
					setDefaultImage(view, defaultImageResId);
				}

			}
		};
	}

	/**
	 * 设置默认图片
	 * 
	 * @param image
	 * @param id
	 */
	public void setDefaultImage(ImageView image, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		image.setImageBitmap(bitmap);
	}

	// 判断图片是否是Gif
	private boolean isGif(ImageZoom image) {
		// A case-sensitive substring test on the same URL showImage will load, so a URL ending
		// "photo.gif" matches while one ending "PHOTO.GIF" does not.
		boolean flag = false;
		if (image.getIsLocal() == 0) {
			if (image.getLocalImageUrl().contains("gif")) {
				flag = true;
			}
		} else {
			if (image.getNetImageUrl().contains("gif")) {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// A tap inside or outside the photo both hand off to the activity's back handling.
		getActivity().onBackPressed();
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		getActivity().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gif_image:
			// The gif view finishes the whole host activity, unlike the still-image taps, which go
			// through onBackPressed.
			getActivity().finish();
			break;

		default:
			break;
		}
	}

}
