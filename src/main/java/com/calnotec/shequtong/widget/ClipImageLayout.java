/*
 * Stacks a zoomable image view under a crop-border overlay, both filling this layout, and keeps
 * their horizontal padding and border height in step. Sizes start from fixed dip defaults
 * converted to pixels; each setter pushes the new value to both children and then requests layout.
 * Callers load a picture with setPicBitmap and get the cropped bitmap from clip(), which the zoom
 * view produces.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	private int mHorizontalPadding;
	private static final int DEFAULT_HORIZONTAL_PADDING_DIP = 10;
	private static final int DEFAULT_BORDER_VIEW_HEIGHT_DIP = 183;
	private int mBorderViewHeight;
	private int mBorderViewWidth;

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);

		ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mZoomImageView, lp);
		// The border view is added second, so it draws over the image.
		this.addView(mClipImageView, lp);

		// 10 dip in pixels, e.g. 30 px at density 3.
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HORIZONTAL_PADDING_DIP,
				getResources().getDisplayMetrics());
		
		// 183 dip in pixels, e.g. 549 px at density 3.
		mBorderViewHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BORDER_VIEW_HEIGHT_DIP,
				getResources().getDisplayMetrics());
		
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mZoomImageView.setBorderViewHeight(mBorderViewHeight);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setBorderViewHeight(mBorderViewHeight);
		
		// Computed from the screen width. Example: 1080 px at density 3 gives padding 30 and width
		// 1020. setHorizontalPadding recomputes it.
		mBorderViewWidth = getResources().getDisplayMetrics().widthPixels - mHorizontalPadding * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setHorizontalPadding(int horizontalPadding)
	{
		mHorizontalPadding = horizontalPadding;
		// Measured from the full screen width rather than this view's own width, e.g. 1080 - 2 *
		// 40 = 1000 for a 40 px padding.
		mBorderViewWidth = getResources().getDisplayMetrics().widthPixels - mHorizontalPadding * 2;
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
		requestLayout();
	}
	
	public void setBorderViewHeight(int height)
	{
		// The border width is left as it was, since it depends only on padding.
		mBorderViewHeight = height;
		mZoomImageView.setBorderViewHeight(mBorderViewHeight);
		mClipImageView.setBorderViewHeight(mBorderViewHeight);
		requestLayout();
	}

	public void setPicBitmap(Bitmap bmp)
	{
		mZoomImageView.setImageBitmap(bmp);
	}

	public int getBorderViewWidth()
	{
		return mBorderViewWidth;
	}
	
	public int getBorderViewHeight()
	{
		return mBorderViewHeight;
	}

	public Bitmap clip()
	{
		// The crop is computed by the zoom view from the padding and border height it was given.
		return mZoomImageView.clip();
	}
}
