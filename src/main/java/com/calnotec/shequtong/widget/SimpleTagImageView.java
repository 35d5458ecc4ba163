/*
 * Draws the picture, then, when the tag is on, a filled box in the top-left corner with a fixed
 * string in white on it. The box is sized to the string plus padding on each side. It is
 * recomputed on every draw from the text paint's metrics; setTagEnable is the only state change
 * and it triggers a redraw.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.Tools;

/**
 * 图片左上角可显示标签的ImageView
 */
public class SimpleTagImageView extends ImageView {

	private static final int TAG_COLOR = Color.parseColor("#FF8A00");
	private static final int TAG_TEXT_SIZE_SP = 12;
	private static final int TAG_PADDING_DIP = 4;

	private boolean mTagEnable = false;
	private Paint mTagPaint;
	private Paint mTextPaint;
	private int mPadding;

	public SimpleTagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPadding = Tools.dpToPx(TAG_PADDING_DIP, getResources());
		mTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTagPaint.setColor(TAG_COLOR);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TAG_TEXT_SIZE_SP,
				getResources().getDisplayMetrics()));
	}

	/**
	 * 显示或隐藏标签
	 */
	public void setTagEnable(boolean enable) {
		mTagEnable = enable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mTagEnable) return;
		String text = getResources().getString(R.string.simple_tag_text);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float width = mTextPaint.measureText(text) + mPadding * 2;
		// The height is the full font height plus padding on both sides; e.g. with ascent -28,
		// descent 7 and padding 8 it is 51 px.
		float height = fm.descent - fm.ascent + mPadding * 2;
		canvas.drawRect(0, 0, width, height, mTagPaint);
		// The baseline sits mPadding minus ascent below the top, so the tops of the tallest glyphs
		// land mPadding below the box's top edge.
		canvas.drawText(text, mPadding, mPadding - fm.ascent, mTextPaint);
	}
}
