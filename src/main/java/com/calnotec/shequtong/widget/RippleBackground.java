/*
 * Draws three fading rings behind the layout's children. One repeating animator drives them by
 * storing its 0..1 value, which onDraw reads. Starting while already running does nothing.
 * Stopping discards the animator, and the rings are gone from the next draw.
 */
package com.calnotec.shequtong.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * 扩散动画背景：圆环从中心向外扩散并逐渐变淡，子控件画在上面
 */
public class RippleBackground extends RelativeLayout {

	private static final int RIPPLE_COUNT = 3;
	private static final long RIPPLE_DURATION = 3000;
	private static final int RIPPLE_RGB = 0x2B9AE8;
	private static final int RIPPLE_MAX_ALPHA = 160;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator mAnimator;
	private float mFraction;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A layout skips onDraw by default; without this call the rings would never be drawn.
		setWillNotDraw(false);
	}

	public void startRippleAnimation() {
		if (mAnimator != null) return;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(RIPPLE_DURATION);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	public void stopRippleAnimation() {
		if (mAnimator == null) return;
		mAnimator.cancel();
		mAnimator = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAnimator == null) return;
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			// The rings are spread evenly over one period.
			float f = (mFraction + (float) i / RIPPLE_COUNT) % 1f;
			// Alpha falls linearly as a ring grows: a ring at phase 0.25 gets 120 of 255, and it
			// fades to 0 as it reaches the edge.
			int alpha = (int) (RIPPLE_MAX_ALPHA * (1 - f));
			mPaint.setColor(Color.argb(alpha, Color.red(RIPPLE_RGB), Color.green(RIPPLE_RGB), Color.blue(RIPPLE_RGB)));
			// The circles use the paint's default fill style, are centred in the view, and reach
			// at most half the shorter side.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, mPaint);
		}
	}
}
