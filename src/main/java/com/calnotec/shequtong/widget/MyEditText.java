/*
 * An EditText that adds nothing of its own; it only passes its XML attributes to the platform
 * class.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
