/*
 * Holds the picture in a single matrix that starts at the smallest scale covering the frame,
 * centred in the view. Any change of padding, height, drawable or view size rebuilds the matrix
 * and drops the user's zoom. Drags and pinches from ScaleDragDetector change the same matrix, and
 * after each one checkBorder shifts it so the frame stays covered. clip renders the whole view
 * into a bitmap and cuts out the frame, using the same vertical centring as ClipImageBorderView.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calnotec.shequtong.widget.photoview.gestures.GestureDetector;
import com.calnotec.shequtong.widget.photoview.gestures.OnGestureListener;
import com.calnotec.shequtong.widget.photoview.gestures.ScaleDragDetector;

/**
 * The zoomable, draggable picture under ClipImageBorderView's frame. The frame is centred
 * vertically, mHorizontalPadding from the left and right edges and mBorderViewHeight high.
 * The picture always covers the frame.
 */
public class ClipZoomImageView extends ImageView implements OnGestureListener
{
	/**
	 * The upper zoom bound is a multiple of mMinScale, not an absolute scale.
	 */
	private static final float MAX_SCALE_TIMES = 4.0f;

	private int mHorizontalPadding;
	private int mBorderViewHeight;
	private float mMinScale;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;

	public ClipZoomImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new ScaleDragDetector(context);
		mGestureDetector.setOnGestureListener(this);
	}

	public void setHorizontalPadding(int horizontalPadding)
	{
		mHorizontalPadding = horizontalPadding;
		initMatrix();
	}

	public void setBorderViewHeight(int height)
	{
		mBorderViewHeight = height;
		initMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		initMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		initMatrix();
	}

	private float getFrameTop()
	{
		return (getHeight() - mBorderViewHeight) / 2;
	}

	/**
	 * Smallest scale that covers the frame, centred in the view.
	 */
	private void initMatrix()
	{
		Drawable d = getDrawable();
		// Before layout, or without a drawable that has a size, nothing is built; the next setter,
		// drawable or size change tries again.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Taking the larger ratio makes both sides at least as large as the frame. Example: a view
		// 1080 wide with padding 40 gives a frame 1000 wide; with a frame 600 high, a 2000x800
		// picture gets max(0.5, 0.75) = 0.75 and shows as 1500x600.
		mMinScale = Math.max((getWidth() - mHorizontalPadding * 2) / (float) dw, mBorderViewHeight / (float) dh);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		// The frame is also centred in the view, so a picture at least as large as the frame and
		// centred the same way covers it.
		mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are declined while there is no drawable, so checkBorder never runs without one.
		if (getDrawable() == null)
			return false;
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onDrag(float dx, float dy)
	{
		mMatrix.postTranslate(dx, dy);
		checkBorder();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY)
	{
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY)
	{
		mMatrix.getValues(mValues);
		float scale = mValues[Matrix.MSCALE_X];
		// The resulting scale is clamped to mMinScale..4×mMinScale, and the matrix is then scaled
		// by target/scale so it lands exactly on target; at a limit the ratio is 1 and nothing
		// changes. Only MSCALE_X is read because scaling is always uniform and nothing rotates the
		// matrix.
		float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_TIMES, scale * scaleFactor));
		mMatrix.postScale(target / scale, target / scale, focusX, focusY);
		checkBorder();
	}

	/**
	 * Moves the picture back so no edge of it lies inside the frame.
	 */
	private void checkBorder()
	{
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float left = mHorizontalPadding;
		float right = getWidth() - mHorizontalPadding;
		float top = getFrameTop();
		float bottom = top + mBorderViewHeight;
		float dx = 0, dy = 0;
		// Only one side per axis needs correcting: the scale never drops below mMinScale, so the
		// picture is at least as large as the frame and cannot leave a gap on both sides. Example:
		// with the frame's left at 40 and the picture's left at 70, dx is -30.
		if (rect.left > left)
			dx = left - rect.left;
		else if (rect.right < right)
			dx = right - rect.right;
		if (rect.top > top)
			dy = top - rect.top;
		else if (rect.bottom < bottom)
			dy = bottom - rect.bottom;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Returns what is shown inside the frame: (view width - 2 * padding) x border height pixels.
	 */
	public Bitmap clip()
	{
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing into a bitmap of the view's size captures the picture as currently transformed,
		// in view pixels. The result's size therefore depends on the view, not on the source
		// picture's resolution.
		draw(new Canvas(bitmap));
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, (int) getFrameTop(),
				getWidth() - 2 * mHorizontalPadding, mBorderViewHeight);
	}
}
