package com.calnotec.shequtong.widget.photoview.gestures;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a view is being
 * touched in some way.
 */
public interface GestureDetector {

	/**
	 * Analyzes the given motion event and if applicable triggers the
	 * appropriate callbacks on the {@link OnGestureListener} supplied.
	 * 
	 * @param event
	 * @return true to indicate the event was handled.
	 */
	public boolean onTouchEvent(MotionEvent event);

	/**
	 * @param onGestureListener
	 *            to invoke when detector finds gestures.
	 */
	public void setOnGestureListener(OnGestureListener onGestureListener);

	/**
	 * Return true if the event is currently scaling, false if scaling is
	 * finished. To be used to inform double click systems of a potential-scale.
	 * 
	 * @return whether scaling is in progress
	 */
	public boolean isScaling();

}
