/*
 * Draws a fixed 270-degree arc in a square at the view's top-left corner, with a start angle taken
 * from the uptime clock. It asks for another frame after every draw, so the arc keeps turning. No
 * timer or state is kept; each frame computes its angle afresh from the clock.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 转圈的加载进度条
 */
public class ProgressBarCircularIndeterminate extends View {

	private static final int ARC_COLOR = Color.parseColor("#2B9AE8");
	private static final int STROKE_DIP = 3;

	private Paint mPaint;
	private RectF mRect = new RectF();

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(ARC_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_DIP,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// Insetting by half the stroke keeps the whole stroke inside the square. The square uses
		// the shorter side, so in a wide view the ring sits at the left rather than in the centre.
		mRect.set(half, half, size - half, size - half);
		// One turn every 1.44 s; drawing goes on for as long as the view is shown.
		float start = (SystemClock.uptimeMillis() / 4) % 360;
		canvas.drawArc(mRect, start, 270, false, mPaint);
		postInvalidateOnAnimation();
	}
}
