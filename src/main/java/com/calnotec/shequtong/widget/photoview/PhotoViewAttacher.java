package com.calnotec.shequtong.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.calnotec.shequtong.widget.photoview.gestures.GestureDetector;
import com.calnotec.shequtong.widget.photoview.gestures.OnGestureListener;
import com.calnotec.shequtong.widget.photoview.gestures.ScaleDragDetector;

/**
 * Makes an ImageView zoomable (pinch, double tap) and draggable, and reports taps.
 * The picture is first fitted to the view; the user's zoom and drag are kept in a second
 * matrix and never let the picture leave an edge gap while it is larger than the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mTapDetector;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);

		mTapDetector = new android.view.GestureDetector(imageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						onTap(e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Steps through 1x, 2x, 3x and back to 1x, around the tapped point.
						float scale = getScale();
						float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
						mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
						checkAndDisplayMatrix();
						return true;
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Fits a new picture or a new view size again, dropping the user's zoom.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		if (d == null || viewWidth == 0 || viewHeight == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) return null;
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * Centres the picture on an axis where it is smaller than the view, and otherwise closes any
	 * gap at an edge; then shows it.
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) return;
		float dx = fit(rect.left, rect.right, mImageView.getWidth());
		float dy = fit(rect.top, rect.bottom, mImageView.getHeight());
		mSuppMatrix.postTranslate(dx, dy);
		getDisplayRect();
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float fit(float start, float end, int viewSize) {
		if (end - start <= viewSize) return (viewSize - (end - start)) / 2 - start;
		if (start > 0) return -start;
		if (end < viewSize) return viewSize - end;
		return 0;
	}

	private void onTap(float x, float y) {
		RectF rect = getDisplayRect();
		if (mPhotoTapListener != null && rect != null && rect.contains(x, y)) {
			// Position within the picture, 0..1 on each axis.
			mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
		} else if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, x, y);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) return false;
		ViewParent parent = mImageView.getParent();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// Holds the touch until onDrag finds the picture at an edge.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mTapDetector.onTouchEvent(ev);
		mScaleDragDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		// At the left or right edge a further sideways drag goes to the parent (e.g. a ViewPager).
		RectF rect = getDisplayRect();
		ViewParent parent = mImageView.getParent();
		if (parent != null && rect != null && !mScaleDragDetector.isScaling()
				&& ((dx >= 1f && rect.left >= -0.5f) || (dx <= -1f && rect.right <= mImageView.getWidth() + 0.5f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// No fling: the picture stays where the drag left it.
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		checkAndDisplayMatrix();
	}

	/**
	 * Called with the tap's position within the picture (0..1 on each axis).
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Called for a tap outside the picture, with view coordinates.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
