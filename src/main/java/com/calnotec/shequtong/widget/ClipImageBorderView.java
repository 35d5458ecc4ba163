/*
 * Draws a dimming overlay with a clear window and a thin white outline around it. The window's
 * size comes from two setters, and each setter redraws. The window is centred on the view's height
 * at draw time, so it lines up with the frame ClipZoomImageView computes from the same padding and
 * height.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.calnotec.shequtong.utils.Tools;

/**
 * The fixed crop frame drawn over ClipZoomImageView: centred vertically, mHorizontalPadding from
 * the left and right edges, mBorderViewHeight high. Outside it the picture is dimmed.
 */
public class ClipImageBorderView extends View
{
	private static final int BORDER_WIDTH_DIP = 1;

	private int mHorizontalPadding;
	private int mBorderViewHeight;
	private int mBorderWidth;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageBorderView(Context context)
	{
		super(context);
		mBorderWidth = Tools.dpToPx(BORDER_WIDTH_DIP, getResources());
	}

	public void setHorizontalPadding(int horizontalPadding)
	{
		mHorizontalPadding = horizontalPadding;
		invalidate();
	}

	public void setBorderViewHeight(int height)
	{
		mBorderViewHeight = height;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = getWidth();
		// Integer division: with a view 1001 px high and a 600 px window, top is 200 and bottom
		// 800, so 201 px are dimmed below the window and 200 above it.
		int top = (getHeight() - mBorderViewHeight) / 2;
		int bottom = top + mBorderViewHeight;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#AA000000"));
		// The four fills cover the areas above, below, left of and right of the window without
		// overlapping, so the shade is applied once at every point.
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, bottom, width, getHeight(), mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, bottom, mPaint);
		canvas.drawRect(width - mHorizontalPadding, top, width, bottom, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, bottom, mPaint);
	}
}
