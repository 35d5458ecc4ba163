package com.calnotec.shequtong.widget.photoview.gestures;

/**
 * Callback invoked when the user interacts with the {@link PhotoView}
 * 
 */
public interface OnGestureListener {

	/**
	 * The user is currently dragging the view.
	 * 
	 * @param dx
	 *            The change in the user's x coordinate from last event.
	 * @param dy
	 *            The change in the user's y coordinate from last event.
	 */
	public void onDrag(float dx, float dy);

	/**
	 * The user is currently flinging the view
	 * 
	 * @param startX
	 *            The user's x coordinate at start of fling.
	 * @param startY
	 *            The user's y coordinate at start of fling.
	 * @param velocityX
	 *            The velocity of the fling in the x axis
	 * @param velocityY
	 *            The velocity of the fling in the y axis
	 */
	public void onFling(float startX, float startY, float velocityX, float velocityY);

	/**
	 * The user has performed a scaling gesture
	 * 
	 * @param scaleFactor
	 *            The amount to scale the display
	 * @param focusX
	 *            The focus point x coordinate
	 * @param focusY
	 *            The focus point y coordinate
	 */
	public void onScale(float scaleFactor, float focusX, float focusY);
}
