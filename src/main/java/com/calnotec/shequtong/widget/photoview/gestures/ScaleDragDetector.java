/*
 * Every event goes first to the platform scale detector. Then the centre of the fingers that
 * remain down is compared with the last centre to produce drags. A drag starts only once that
 * centre has moved a touch slop from its last reset. A fling is reported on lift only after a drag
 * and only above the minimum fling velocity. The velocity tracker lives from ACTION_DOWN until
 * ACTION_UP or ACTION_CANCEL recycles it.
 */
package com.calnotec.shequtong.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Reports pinch (via android's ScaleGestureDetector), drag and fling to an
 * {@link OnGestureListener}. The drag follows the centre of all fingers down,
 * so adding or lifting a finger does not make the picture jump.
 */
public class ScaleDragDetector implements GestureDetector {

	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private OnGestureListener mListener;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	private float mLastTouchX;
	private float mLastTouchY;

	public ScaleDragDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				// Unusable factors are kept away from the listener's matrix. Returning false lets
				// the detector keep accumulating until it can report a usable factor.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
					return false;
				if (mListener != null)
					mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setOnGestureListener(OnGestureListener onGestureListener) {
		mListener = onGestureListener;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);

		// Centre of the fingers that stay down.
		int action = ev.getActionMasked();
		// During ACTION_POINTER_UP the lifting finger is still in the event, so it is skipped here
		// to keep it out of the centre.
		int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i == skipIndex) continue;
			sumX += ev.getX(i);
			sumY += ev.getY(i);
			count++;
		}
		// Example: fingers at (100, 200) and (300, 400) give (200, 300); on the second finger's
		// pointer up the centre becomes the first finger's position, (100, 200).
		float x = count > 0 ? sumX / count : ev.getX();
		float y = count > 0 ? sumY / count : ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = x;
			mLastTouchY = y;
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Resetting the baseline when a finger joins or leaves turns the centre's sudden jump
			// into no movement.
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			if (!mIsDragging) {
				// The baseline does not move until the slop is passed, so the distance is measured
				// from the down point, and the first onDrag delivers it all at once. Example: with
				// a slop of 16 px, a move of 10 px gives nothing, and reaching 20 px gives a drag
				// of 20.
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				if (mListener != null) mListener.onDrag(dx, dy);
				mLastTouchX = x;
				mLastTouchY = y;
			}
			if (mVelocityTracker != null) mVelocityTracker.addMovement(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null && mListener != null) {
				mVelocityTracker.addMovement(ev);
				// 1000 gives velocities in pixels per second, the same unit as the scaled minimum
				// fling velocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vX = mVelocityTracker.getXVelocity();
				float vY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
					// The start passed is the last drag baseline, not the lift position.
					mListener.onFling(mLastTouchX, mLastTouchY, vX, vY);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			// Clearing the flag means the next gesture must pass the slop again before it drags.
			mIsDragging = false;
			break;
		}
		// The event is always consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
