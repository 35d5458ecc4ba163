/*
 * Hands all zoom, drag and tap handling to a PhotoViewAttacher, which installs itself as this
 * view's touch listener. Whenever the drawable or the view size changes, the view re-fits the
 * picture through the attacher. The two listener setters only pass through to it.
 */
package com.calnotec.shequtong.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、拖动的ImageView
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Null while ImageView's constructor sets an XML src.
		if (mAttacher != null) mAttacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// update refits from scratch, so a size change also drops any zoom.
		mAttacher.update();
	}
}
