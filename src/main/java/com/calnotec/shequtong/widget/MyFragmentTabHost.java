package com.calnotec.shequtong.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * FragmentTabHost that can be switched to a tab by index from outside.
 */
public class MyFragmentTabHost extends FragmentTabHost {

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 跳转到第index个tab
	 */
	public void skipTab(int index) {
		setCurrentTab(index);
	}
}
